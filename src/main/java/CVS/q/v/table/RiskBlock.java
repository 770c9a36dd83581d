/*
 * Holds one position type's section: its offsets, its size, a cell grid and per-column totals.
 */
package CVS.q.v.table;

import CVS.pricing.columns.PositionType;

class RiskBlock
{
	public PositionType kind;
	public int rowOffset;
	public int columnOffset;
	public int rowCount;
	public int columnCount;

	public FieldValue[][] cells; 
	public FieldValue[] totals;

}
