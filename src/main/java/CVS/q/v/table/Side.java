/*
 * Two modes that RiskPanel passes on to ProductTabs.setMode.
 */
package CVS.q.v.table;

public enum Side
{
	FORE,
	BACK
}
