/*
 * Per-page quote ROI or a fixed value; only XML "value" selects fixed.
 */
package CVS.whatif;

public enum RoiType {FUNCTION_OF_EXPIRATION_DATE, FIXED_VALUE}
