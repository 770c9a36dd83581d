package zennevio;

import CVS.contract.Strategy;

/**
 * UDS resolution response providing detailed success or failure information.
 */
public class UdsResponse {

	/**
	 * Starts as rejected. rejectReason and message stay null unless they are set.
	 */
	public boolean accepted = false;
	
	public RejectReason	rejectReason;
	
	public String message;

	/**
	 * The strategy the UDS is resolved to.
	 */
	public Strategy strategy = null;

}
