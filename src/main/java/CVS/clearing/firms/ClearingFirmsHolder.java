/*
 * Holds the single ClearingFirms instance, built on first class access.
 */
package CVS.clearing.firms;

class ClearingFirmsHolder {
	
	static ClearingFirms instance = new ClearingFirms();
}
