/* STAND-IN for the NetApp Manageability SDK (not served by any registry): an answer that could not be read. */
package netapp.manage;

public class NaProtocolException extends Exception {

	public NaProtocolException(String message, Throwable cause) {
		super(message, cause);
	}
}
