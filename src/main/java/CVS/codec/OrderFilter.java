package CVS.codec;

import CVS.fix.codes.FixResponse;

/**
 * Decides whether a FIX message is accepted.
 */
public interface OrderFilter {
	/**
	 * @param response the FIX message
	 * @return true to accept it
	 */
	public boolean accepts(FixResponse response);
}
