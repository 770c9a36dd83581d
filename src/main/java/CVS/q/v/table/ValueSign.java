/*
 * Direction of a cell value; RiskMatrixModel sets it from quantity signs.
 */
package CVS.q.v.table;

public enum ValueSign
{
	NEUTRAL,
	POSITIVE,
	NEGATIVE
}
