/*
 * Two constants, APPEND and OVERRIDE, naming how values are combined.
 */
package CVS.marketmaker.orders;

public enum CombineMode {
	APPEND, OVERRIDE;
}
