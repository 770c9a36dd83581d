/*
 * Carries the row and column of a clicked cell, with its contract, as the menu target that
 * ContractActions casts and reads.
 */
package CVS.quotes.monitor;

import CVS.contextmenu.MenuTarget;
import CVS.contract.Contract;

class CellPosition implements MenuTarget
{
	private int row;
	private int column;
	private Contract source;

	public CellPosition(int row, int column, Contract source)
	{
		this.row = row;
		this.column = column;
		this.source = source;
	}

	public int getRow()
	{
		return row;
	}

	public int getColumn()
	{
		return column;
	}
}
