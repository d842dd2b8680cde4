/* STAND-IN for the NetApp Manageability SDK (not served by any registry): the storage system refused the login. */
package netapp.manage;

public class NaAuthenticationException extends Exception {

	public NaAuthenticationException(String message) {
		super(message);
	}
}
