/*
 * Fixed bundle of a certificate validation result, whether it was accepted, and a cached flag, all
 * given by the caller.
 */
package CVS.connection;

import CVS.remote.certificates.ValidationResult;

public class ValidationOutcome {
	
	private ValidationResult result;
	
	private boolean accepted;
	
	private boolean cached;
	
	public ValidationOutcome( ValidationResult result, boolean accepted, boolean cached ) {
		this.result = result;
		this.accepted = accepted;
		this.cached = cached;
	}
	
	public boolean isAccepted() {
		return accepted;
	}
	
	public boolean isCached() {
		return cached;
	}
	
	public ValidationResult getResult() {
		return result;
	}

}
