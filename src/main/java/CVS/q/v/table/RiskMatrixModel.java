/*
 * Holds a precomputed grid of FieldValue cells for the risk table. refresh rebuilds it wholesale
 * (onDataChanged calls refresh), and onPositionUpdated patches it one row at a time. rebuild walks
 * PositionType.values() in order, so blocks[i] belongs to the type with ordinal i, and
 * onPositionUpdated relies on that. The synchronized getters only read cached labels and signs, so
 * rendering does no computation. After release, the cell and total getters return null or NEUTRAL.
 */
package CVS.q.v.table;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.contract.PriceCodec;
import CVS.look.settings2.LookSettings;
import CVS.look.settings2.NumberKey;
import CVS.order.Side;
import CVS.pricing.columns.ColumnType;
import CVS.pricing.columns.PositionType;
import CVS.q.v.positions.Position2;
import CVS.q.v.positions.RiskFactor;
import CVS.util.ErrorReporter;

/**
 * Matrix-based values model for the risk tables.
 * It builds one risk block per position type, caching the derived values
 * and formatted labels, and exposes row counts, column counts, cell text
 * and cell signs.
 */

class RiskMatrixModel 
extends LifecycleObject
implements GridListener{

	/**
	 * One block per PositionType, indexed by ordinal. rebuild replaces the whole array, and
	 * release sets it to null.
	 */
	private RiskBlock[] blocks;
	private GridModel positions;
	private PositionModel store;
	private PositionStoreListener storeListener;
	/**
	 * Sums over all blocks, set together at the end of rebuild.
	 */
	private int rowCount;
	private int columnCount;
	private LookSettings settings;
	
	
public RiskMatrixModel(GridModel positions,PositionModel store, LookSettings settings) {
	this.positions=positions;
	this.store=store;
	this.settings=settings;
	// The store listener is added before the first rebuild, and the grid listener only after it.
	// That rebuild gives valid counts before any getter is called.
	this.storeListener=new PositionStoreListener(this);
	this.store.addListener(storeListener);
	this.rowCount=0;
	this.columnCount=0;
	rebuild(this.store);
	positions.addListener(this);
}

@Override
public synchronized void release() {
	// A second release does nothing.
	if(isReleased2())
		return;
	this.blocks=null;
	positions.removeListener(this);
	this.positions=null;
	if(store!=null)
	{
		store.removeListener(storeListener);
		store=null;
	}
	settings=null;
	super.release();
}

public GridModel getPositions() {
	return positions;
}

private RiskBlock createBlock(PositionType kind,int rowOffset,int columnOffset)
{
	RiskBlock block = new RiskBlock();
	block.kind=kind;
	block.rowOffset=rowOffset;
	block.columnOffset=columnOffset;
	// Provisional count; fillBlock sets the final row and column counts.
	block.rowCount=  0;
	block.columnCount= positions.getColumns().size();
	return block;
	
}

public synchronized int getRowCount() {
	return rowCount;
}

public synchronized int getColumnCount() {
	return columnCount;
}
public synchronized String getCellText(int row ,int column)
{
	String text=null;
	if(!isReleased2())
	{
	// Null when released or when no block covers the cell.
	FieldValue fieldValue=findCell(row,column);
	if(fieldValue!=null)
	text=fieldValue.label;
	}
	return text;
}
public synchronized ValueSign getCellSign(int row ,int column)
{
	ValueSign sign=ValueSign.NEUTRAL;
	if(!isReleased2())
	{
		FieldValue fieldValue=findCell(row,column);
		if(fieldValue!=null)
		sign=fieldValue.source;
		
	}
	return sign;
}
/**
 * Returns the cell from the first block whose row and column ranges both contain the point,
 * indexed relative to that block's offsets. For example, row 7 in a block at rowOffset 5 reads
 * cells[2].
 */
private FieldValue findCell(int row,int column)
{
	RiskBlock findedBlock=null;
	RiskBlock[] blocks=this.blocks;
	
	if(blocks!=null)
	{
		for(int i=0;i<blocks.length;i++)
		{
			RiskBlock currentBlock=blocks[i];
			if(currentBlock.rowOffset<=row && row<currentBlock.rowOffset+currentBlock.rowCount
				&& currentBlock.columnOffset<=column && column <currentBlock.columnOffset+currentBlock.columnCount)
			{
				findedBlock=currentBlock;
				break;
			}
		}
	}
	
	if(findedBlock!=null)
	{
		int rowIndex=row-findedBlock.rowOffset;
		int columnIndex=column-findedBlock.columnOffset;
		return findedBlock.cells[rowIndex][columnIndex];
	}
	return null;
}

public synchronized String getTotalText(int column) {
	String text=null;
	if(!isReleased2())
	{
		FieldValue fieldCell=findTotal(column);
		if(fieldCell!=null)
			text=fieldCell.label;
	}
	return text;
}

/**
 * Matches on the column only: the first block whose column range holds it supplies the total.
 */
private FieldValue findTotal(int column)
{
	RiskBlock findedBlock=null;
	RiskBlock[] blocks=this.blocks;
	
	if(blocks!=null)
	{
		for(int i=0;i<blocks.length;i++)
		{
			RiskBlock currentBlock=blocks[i];
			if( currentBlock.columnOffset<=column && column <currentBlock.columnOffset+currentBlock.columnCount)
			{
				findedBlock=currentBlock;
				break;
			}
		}
	}
	
	if(findedBlock!=null)
	{
		int columnIndex=column-findedBlock.columnOffset;
		return findedBlock.totals[columnIndex];
	}
	return null;
}	
	
private void rebuild(PositionModel store)
{
	  // New blocks are built in a local array and published only after every block is filled. A
	  // failure partway is reported and leaves the previous blocks and counts in place.
	  try {
		  int newRowCount=0;
		  int newColumnCount=0;
		  GridModel positions=this.positions;
		  // When released or without a grid, blocks stay as they are but both counts become 0.
		  if(!isReleased2() && positions!=null)
		  {
			  PositionType[] positionsType=PositionType.values();
			  RiskBlock[] rowOffset = new RiskBlock[positionsType.length];
			  for(int i = 0; i<positionsType.length; i++)
			  {
				  PositionType kind=positionsType[i];
				  // Each block starts at the running row and column totals of the blocks before
				  // it. For example, if the first type has 2 positions and there are 3 columns,
				  // the second block starts at row 2, column 3.
				  rowOffset[i]=createBlock(kind,newRowCount,newColumnCount);
				  ObjectListView columns=positions.getColumns();
				  Position2[] group= store.positionsIn(kind);
				  fillBlock(rowOffset[i],columns,group);
				  newRowCount+= rowOffset[i].rowCount;
				  newColumnCount+=rowOffset[i].columnCount;
			  }
			  this.blocks=rowOffset;	  
		  }
		  this.rowCount=newRowCount;
		  this.columnCount=newColumnCount;
	} 
	catch (Throwable e) {
		ErrorReporter.report(e, getClass(), "PRM - rebuild values model");
	}
}

/**
 * Fills one cell in place according to its column type. A type not matched below leaves the cell
 * as it was constructed.
 */
private void fillCell(PositionType kind,Position2 pos,ColumnType col, FieldValue cell)
{
	// "Quantity" column (both Quantity and Adjusted Quantity go here)
	if(col==ColumnType.QUANTITY || col==ColumnType.ADJUSTED_QUANTITY )
	{
		int qty=signedQuantity(pos,col);
		cell.amount=qty;
		// Futures show the signed quantity with an explicit plus. Other kinds show only the size,
		// and the sign survives in source. A sell of 5 gives "-5" for futures and "5" otherwise,
		// both NEGATIVE.
		if(kind==PositionType.FUTURES)
			cell.label=(qty> 0? "+" + String.valueOf(qty): String.valueOf(qty));
		else
			cell.label=String.valueOf(Math.abs(qty));  // no "+"/"-"
		
		if (qty >0)
			cell.source=ValueSign.POSITIVE;  
		else if (qty <0)
			cell.source=ValueSign.NEGATIVE; 
		else
			cell.source=ValueSign.NEUTRAL; 
	}
	// numeric columns: Delta, Gamma, Theta, Vega, Rho, Volatility
	else if(col==ColumnType.DELTA || col==ColumnType.GAMMA || col==ColumnType.THETA
		|| col==ColumnType.VEGA || col==ColumnType.RHO || col==ColumnType.VOLATILITY)
	{
		double val=measure(pos, col);
		cell.amount=val;
		cell.label=formatMeasure(val, col);
		cell.source=ValueSign.NEUTRAL;
	}
	// Fair Value -> priced value
	else if(col==ColumnType.FAIR_VALUE)
	{
		double fair=measure(pos, col);
		cell.amount=fair;
		cell.label=PriceCodec.formatValue(pos.getInstrument().getPriceSymbol(), fair);
		cell.source=ValueSign.NEUTRAL;
	}
}
	/**
	 * Unlike cells, the quantity total shows only a minus sign when negative, and every total is
	 * NEUTRAL.
	 */
	private void fillTotalCell(PositionType kind,Position2[] group,ColumnType col, FieldValue t)
	{
		
		// "Quantity" column (both Quantity and Adjusted Quantity go here)
		if(col==ColumnType.QUANTITY || col==ColumnType.ADJUSTED_QUANTITY )
		{
			// Signed sum, so buys of 3 and sells of 5 total -2.
			int sum=0;
			for(int i=0;i<group.length;i++)
			{
				Position2 p=group[i];
				int qty=signedQuantity(p,col);
				sum+=qty;
			}
			t.amount=sum;
			t.label=String.valueOf(sum);
			t.source=ValueSign.NEUTRAL;
		}
		// numeric columns: Delta, Gamma, Theta, Vega, Rho, Volatility
		else if(col==ColumnType.DELTA || col==ColumnType.GAMMA || col==ColumnType.THETA
			|| col==ColumnType.VEGA || col==ColumnType.RHO || col==ColumnType.VOLATILITY)
		{
			// Size-weighted average, not a sum.
			double val=aggregate(group, col);
			t.amount=val;
			t.label=formatMeasure(val, col);
			t.source=ValueSign.NEUTRAL;
		}
		// Fair Value -> priced value
		else if(col==ColumnType.FAIR_VALUE)
		{
			// The price code comes from the first position. An empty group uses the product's price
			// code, and '0' remains only when store is null.
			char dec ='0';
			if(group.length>0)
				dec=group[0].getInstrument().getPriceSymbol();
			else if(store!=null) {
				dec=store.getAccount().getSource().getRateCode();
			}
	
			double fair=aggregate(group, col);
			t.amount=fair;
			t.label=PriceCodec.formatValue(dec, fair);
			t.source=ValueSign.NEUTRAL;
		}
	}
	
	/**
	 * Weights each value by the unsigned size from getSize and skips NaN values along with their
	 * weights. Sizes 2 and 3 with deltas 0.5 and 0.2 give (1.0+0.6)/5 = 0.32. If the second delta
	 * were NaN, the result would be 0.5.
	 */
	private double aggregate(Position2[] positions, ColumnType col)
	{
		
		// quantity-weighted average, NaN values are skipped
		double weightedSum=0;
		double baseQty=0;

		for(int i=0; i<positions.length ; i++)
		{
			Position2 position=positions[i];
			int qty= position.getSize();
			double value=measure(position, col);
			if (!Double.isNaN(value))
			{
				baseQty+=qty;
				weightedSum+=qty*value;
			}	
			
		}
		// An empty group, or one where every value is NaN, gives 0 instead of dividing by zero.
		if( Double.compare(baseQty, 0)==0)
			return 0;
		
		return weightedSum/baseQty;

	}
	
	/**
	 * Allocates new cells, with a row per position and a column per entry in the grid's column
	 * list. Each column must be a Quantity, or the cast throws and the whole rebuild is reported
	 * as failed.
	 */
	private void fillBlock(RiskBlock block,ObjectListView column,Position2[] group) {
		
		block.cells = new FieldValue[group.length][column.size()];
		for(int row=0;row<group.length;row++)
		{
			Position2 pos=group[row];
			for(int columnIndex=0;columnIndex<column.size();columnIndex++)
			{
				Quantity quantity=(Quantity) column.get(columnIndex);
				ColumnType pricing =quantity.getPricing();
				FieldValue cell=new FieldValue(this);
				fillCell(block.kind,pos,pricing,cell);
				block.cells[row][columnIndex] = cell;
			}
			
		}
		block.rowCount=group.length;
		block.columnCount = column.size();
		// Totals are built even for an empty group, so a block with no rows still supplies totals.
		block.totals = new FieldValue[column.size()];
		for(int columnIndex=0;columnIndex<column.size();columnIndex++)
		{
			Quantity quantity=(Quantity) column.get(columnIndex);
			ColumnType pricing =quantity.getPricing();
			FieldValue totalCell = new FieldValue(this);
			fillTotalCell(block.kind, group, pricing, totalCell);
			block.totals[columnIndex]=totalCell;
		}
		
		
		
	}
	
	
	/**
	 * Maps a column to the matching RiskFactor value. Any other column gives NaN, which aggregate
	 * skips.
	 */
	private double measure(Position2 position, ColumnType column) {
		
		if(column==ColumnType.DELTA)
			return position.getGreek(RiskFactor.DELTA);

		if(column==ColumnType.GAMMA)
			return position.getGreek(RiskFactor.GAMMA);

		if(column==ColumnType.THETA)
			return position.getGreek(RiskFactor.THETA);

		if(column==ColumnType.VEGA)
			return position.getGreek(RiskFactor.VEGA);

		if(column==ColumnType.RHO)
			return position.getGreek(RiskFactor.RHO);

		if(column==ColumnType.FAIR_VALUE)
			return position.getGreek(RiskFactor.FAIR);

		if(column==ColumnType.VOLATILITY)
			return position.getGreek(RiskFactor.VOLATILITY);

		return Double.NaN;
		
	}
	
	private String formatMeasure(double value, ColumnType column) {
		
		// Read once into a local. Null settings, as after release, or an unlisted column give "-".
		LookSettings settings=this.settings;
		if(settings!=null) {
			if(column==ColumnType.DELTA || column==ColumnType.GAMMA || column==ColumnType.THETA || column==ColumnType.VEGA || column==ColumnType.RHO)
				return	PriceCodec.formatValue((char)('0' +settings.getNumber(NumberKey.GREEK_DECIMALS)),value);	
			
			if(column==ColumnType.VOLATILITY)
				return PriceCodec.formatValue('2', value*100)+ "%";	
		}
				
		return "-";

	}
	/**
	 * Sells count negative. The adjusted form scales by delta and rounds with Math.round, so a
	 * sell of 10 at delta 0.45 gives round(-4.5) = -4. Other columns give 0.
	 */
	private int signedQuantity(Position2 pos, ColumnType col) {
		
		if (col==ColumnType.QUANTITY)
			return (pos.getSide() == Side.BUY) ? pos.getSize() : -pos.getSize();
		else if (col==ColumnType.ADJUSTED_QUANTITY)
		{
			double delta = pos.getGreek(RiskFactor.DELTA);
			int qty = (pos.getSide() == Side.BUY) ? pos.getSize() : -pos.getSize();
			return (int) Math.round(qty * delta);
		}
		return 0;
	}
	
	
	/**
	 * Does nothing after release, when store is null.
	 */
	final synchronized void refresh()
	{
		if(store!=null)
			rebuild(this.store);
	}
	/**
	 * Recomputes one position's row in place, then its block's totals, without a full rebuild. The
	 * row is found from the position's category and its index within it, which assumes blocks were
	 * built in ordinal order.
	 */
	final synchronized void onPositionUpdated(Position2 position)
	{
		if(store!=null && positions!=null) {
			try {
				PositionType positionType=store.categoryOf(position);
				int index=store.indexInCategory(position, positionType);
				// A negative index means the store does not list the position in that category, so
				// nothing changes.
				if(index>=0)
				{
					RiskBlock block= blocks[positionType.ordinal()];
					FieldValue[] cells =block.cells[index];
					ObjectListView columns = positions.getColumns();
					// Locks the column list while reading it by index.
					synchronized (columns.getList()){
						for(int columnIndex=0;columnIndex<columns.size();columnIndex++)
						{
							Quantity column= (Quantity)columns.get(columnIndex);
							ColumnType pricing =column.getPricing();
							FieldValue cell= cells[columnIndex];
							fillCell(block.kind,position,pricing,cell);	
						}
					}
					// Totals are recomputed from the whole current group, since one changed row
					// can move the sum and the weighted averages.
					Position2[] group= store.positionsIn(positionType);
					synchronized (columns.getList()){
						for(int columnIndex=0;columnIndex<columns.size();columnIndex++)
						{
							Quantity column=(Quantity) columns.get(columnIndex);
							ColumnType pricing =column.getPricing();
							FieldValue cell= block.totals[columnIndex];
							fillTotalCell(block.kind,group,pricing,cell);	
						}
					}
				}
			}
			catch (Throwable e) {
				// Failures are reported rather than thrown to the caller.
				ErrorReporter.report(e, getClass(), "PRM - do when position updated");
			}
		}
			
	}

	@Override
	public void onDataChanged() {
		refresh();
		
	}



	/**
	 * New settings are used only when labels are next built. Cached labels keep the old format
	 * until a rebuild or update.
	 */
	public void setSettings(LookSettings settings) {
		this.settings = settings;
	}

}
