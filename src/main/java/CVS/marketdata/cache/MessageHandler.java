/*
 * Callback contract for receiving one FIX response message at a time.
 */
package CVS.marketdata.cache;

import CVS.fix.codes.FixResponse;

interface MessageHandler {
	public void onMessage(FixResponse fix);
}
