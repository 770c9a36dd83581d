package CVS.orderentry3;

import CVS.ComponentsV2.model.TableModelBase;
import CVS.orderentry2.NetPosition;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * This is the model for the table that shows the position information.
 */

public class PositionTableModel extends TableModelBase {

    /**
     * Guards dispose() so the lists are released only once.
     */
    private boolean disposed = false;

	/**
	 * the column headers
	 */
	private CVS.collections.ObjectList positions;
	  
	/**
	 * the widths of the columns
	 */
	private CVS.collections.ObjectList widths;
	  
	/**
	 * the columns in this table
	 */
	private DefaultTableColumnModel columnModel;

	/**
	 * the info for the Column0(Instrument) 
	 */
	private CVS.collections.ObjectList column0Values; 

	/**
	 * the info for the Column1 (PROFIT / LOSS )
	 */
	private CVS.collections.ObjectList column1Values;

	  
	/**
	 * the info for the Column2 ( TODAY'S PROFIT /LOSS )
	 */
	private CVS.collections.ObjectList column2Values;

	  
	/**
	 * the info for the Column3(Side) 
	 */
	private CVS.collections.ObjectList column3Values;

	  
	/**
	 * the info for the Column4(OPTION VALUE)
	 */
	private CVS.collections.ObjectList column4Values;

	  
	/**
	 * constructor  
	 */
	  
	public PositionTableModel(CVS.collections.ObjectList headers, CVS.collections.ObjectList widths) 
	{
		// initialize the locals
		this.positions = headers;
		this.widths = widths;
		columnModel = new DefaultTableColumnModel();
		// Builds one column per header, with model index i so that view column i reads getValueAt
		// column i. The widths list must hold an Integer at every header index.
		for (int i = 0; i < headers.size(); i++) 
		{
			TableColumn column = new TableColumn(i, ((Integer)widths.get(i)).intValue());
			column.setHeaderValue(headers.get(i));
			columnModel.addColumn(column);
		}
		
		// Tells listeners the column set changed once the column model is built.
		fireTableStructureChanged();
        
		// make the object arrays for the column values
		this.column0Values = new CVS.collections.ObjectList(); 
		this.column1Values = new CVS.collections.ObjectList();
		this.column2Values = new CVS.collections.ObjectList();
		this.column3Values = new CVS.collections.ObjectList();
		this.column4Values = new CVS.collections.ObjectList();
	}

	public void dispose() 
	{
		// A repeat call returns here, so each list is released at most once.
		if (isDisposed()) 
		{
			return;
		}
		disposed = true;
		positions.release();
		widths.release();
		column0Values.release();
		column1Values.release();
		column2Values.release();
		column3Values.release();
		column4Values.release();
	}

	public boolean isDisposed() 
	{
		return disposed;
	}
	  
	/**
	 * herein you return the number of columns
	 * @return the number of columns in this table
	 */
	@Override
	public int getColumnCount() 
	{
		// The column count follows the header list, not the five value lists. Any column past
		// index 4 shows an empty string from getValueAt.
		return positions.size();
	}
	  
	/**
	 * return the column name (Column header) at the specified column index 
	 * @param column The index of the column for which the name is required
	 * @return The name of the column as a string
	 */
	@Override
	public String getColumnName(int column) 
	{
		// With no headers this returns an empty string instead of indexing an empty list.
		if (positions.size() == 0) 
		{
			return "";
		}
		else 
		{
			return ((String) positions.get(column)).toString();
		}
	}
	
	/**
	 * @return the number of rows
	 */
	@Override
	public int getRowCount() 
	{
		// we just return the number of rows from one of the objectlists (rows spanning the obj arrays )
		return column0Values.size();	
	}

	/**
	 * return the Value of the object at the specified row and the specified column 
	 * @param row The row index of the cell to be retrieved
	 * @param column the column index of the cell to be retrieved
	 */
	@Override
	public Object getValueAt(int row, int column)
	{
		// set the columns info
		if (column == 0)
			return column0Values.get(row);
		else if (column == 1) 
			return column1Values.get(row);
		else if (column == 2)
			return column2Values.get(row);
		else if (column == 3)
			return column3Values.get(row);
		else if (column == 4) 
			return column4Values.get(row);
		else
			return "";
	}

	/**
	 * add the given positions to this table as rows of column values
	 * @param positions The values to set
	 */
	public void setPositions(CVS.collections.ObjectListView positions) 
	{
		// All five values for a row are computed before any is added, so a failure while computing
		// leaves no half-filled row. Rows added before the failure remain. Rows are appended to
		// the existing lists, and positions with no contract add no row.
		try 
		{
			// for each item in the position
			for (int i = 0; i < positions.size(); i++) 
			{
				// loop through the positions
				NetPosition position = (NetPosition)positions.get(i);
				// has to have something to work with
				if (position.getInstrument() != null)
				{
					// Column 0  
					String contractName = position.getInstrument().toString();
					// price symbol used to format the side value
					char priceSymbol = position.getInstrument().getPriceSymbol();
					double bookvalue = position.getFirstValue();
					// use the underlying's currency for TAS contracts
					CVS.contract.Money currency = position.getInstrument().getCurrency();
					// For TAS contracts, both profit and loss columns are formatted in the
					// underlying's currency.
					if (CVS.contract.ContractFactory.getInstance().isTasContract(position.getInstrument()))
					{
						currency = CVS.order.entry3.ContractUtil.getUnderlying(position.getInstrument());
					}
					// Column 1 PROFIT LOSS
					String pandlone = currency.format(CVS.order.entry3.ContractUtil.profitLossForPosition(position, bookvalue));
					// Column 2 ( TODAY'S PROFIT / LOSS )
					String todaypandl = currency.format(CVS.order.entry3.ContractUtil.profitLossForPosition(position,
									position.getSecondValue()));
					// Column 3 Side  
					double sidevalue = position.getSideValue(position.getSide());
					double sidevalue1 = sidevalue;
					String sideValue = CVS.contract.PriceCodec.formatValue(priceSymbol, sidevalue1);
                                        // OptionValue 
					String optionValue = getOptionMarketValue(position, currency, sidevalue);
					// Adding these values to the column's values
					//Column 0  
					if (contractName != null && !contractName.equals("")) 
					{
						// Each kept position adds exactly one entry to each of the five lists.
						// That keeps the lists the same length, which getRowCount relies on by
						// reading only column0Values.
						column0Values.add(contractName);
					} 
					else 
					{
						column0Values.add("");
					}
					// Column 1 PROFIT LOSS 
					if (pandlone != null && !pandlone.equals("")) 
					{
						column1Values.add(pandlone);
					} 
					else 
					{
						column1Values.add("");
					}
					// Column 2 ( TODAY'S PROFIT / LOSS )
					if (todaypandl != null && !todaypandl.equals("")) 
					{
						column2Values.add(todaypandl);
					} 
					else 
					{
						column2Values.add("");
					}
					// Column 3  Side. 
					if (sideValue != null && !sideValue.equals("")) 
					{
						column3Values.add(sideValue);
					} 
					else 
					{
						column3Values.add("");
					}
					// Column 4  Option Market Value. 
					if (optionValue != null && !optionValue.equals("")) 
					{
						column4Values.add(optionValue);
					} 
					else 
					{
						column4Values.add("");
					}
				}
			}
		}
		catch (Throwable tr) 
		{
			CVS.util.ErrorReporter.report(tr, getClass(), "setPositions");
		}
	}
     
    /**
	 * Compute the option market value of a position, formatted in the given currency
	 * @param position the NetPosition on which to operate
	 * @param currency the currency used for formatting
	 * @param sideValue the side value of the position
	 * @return The formated value or null if it can't be done.
	 */
	private String getOptionMarketValue(NetPosition position, CVS.contract.Money currency, double sideValue)
	{	
		// Any failure is reported and ends in the null return below, which setPositions shows as
		// an empty cell.
		try
		{
			// reference this just to initialize
			CVS.contract.ContractFactory.getInstance();
			// get the contract of the position
			CVS.contract.Contract contract = position.getInstrument();
			
			/*
			 * Use the market value unless the panel settings ask for the
			 * theoretical fair value of option positions.
			 */
			
			boolean marketValue = true;
			
			// check the panel settings ==> for the option value calculation
			if (position.isOptionPosition())
			{
				// Only option positions read this setting, and only the exact text "Use Fair
				// Value" switches to the theoretical value.
				if (((String)CVS.orderentry.OrderEntrySettings.getInstance().getValue("For the Option Value Calculation")).equals("Use Fair Value"))
					marketValue = false;
			}
			
			// The value is the currency amount times the side value, e.g. an amount of 50 and a
			// side value of 2.5 format 125.
			if (marketValue)
			{
				// Use the market price sided
				return currency.format(currency.getAmount() * sideValue);
			}
			else
			{
				// Use theoretical fair value
				double mFairValue = Double.NaN;

				// the theoretical computer
				CVS.pricing2.TheoreticalComputer theo = null;

				// use the computer
				theo = CVS.pricing2.ComputerCache.getInstance().getComputer(contract);
				// if the computer is null then we can't get the fair value
				if (theo == null)
					return null;
				else
					mFairValue = theo.getTheoreticalValue() * currency.getAmount();
				
				// A NaN fair value gives null, so the cell is left empty instead of showing NaN.
				if (Double.isNaN(mFairValue))
					return null;
				else
					return currency.format(mFairValue);
			}
		}
		catch (Throwable tr)
		{
			CVS.util.ErrorReporter.report(tr, getClass(), "getOptionMarketValue");
		}
		return null;
	}
	  
	// Getter for the column model
	public DefaultTableColumnModel getColumnModel() 
	{
		return columnModel;
	}
	  
}
