package zennevio;

import CVS.quotes.UdsRequest;
import CVS.r.api.SessionException;

/**
 * Interface for method to resolve a UDS.
 */
public interface UdsResolver {
	
	/**
	 * Implementations may throw SessionException instead of returning a response.
	 */
	public UdsResponse resolve(UdsRequest uds) throws SessionException;

}
