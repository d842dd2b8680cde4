/* STAND-IN for the NetApp Manageability SDK (not served by any registry): an API call the storage system refused. */
package netapp.manage;

public class NaAPIFailedException extends Exception {

	private final String reason;

	public NaAPIFailedException(String reason) {
		super(reason);
		this.reason = reason;
	}

	public String getReason() {
		return reason;
	}
}
