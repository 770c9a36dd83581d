/*
 * Adapts a MonitorTable to CellGrid for the net change renderer. Each lookup fetches the row's
 * quote from the table's quote data and returns its format character or its underlying contract. A
 * row with no quote gives a blank or null. Column indices are ignored, and every cell reports as
 * occupied.
 */
package CVS.monitor.ui;

import CVS.contract.Contract;
import CVS.quotes.QuoteModel;
import CVS.text.CellGrid;

import java.util.Objects;

class MonitorTableDelegate
	implements CellGrid
{
	final MonitorTable table;

	MonitorTableDelegate( MonitorTable table )
	{
		Objects.requireNonNull( table );
		this.table = table;
	}

	@Override
	public char getChar( int rowIndex, int columnIndex )
	{
		final QuoteModel model = table.model.getQuoteData().getQuote( rowIndex ).getQuote();
		if( model != null )
		{
			return model.getFormatChar();
		}

		return ' ';
	}

	@Override
	public boolean isOccupied( int rowIndex, int columnIndex )
	{
		return true;
	}

	@Override
	public Contract getCell( int row, int column )
	{
		final QuoteModel model = table.model.getQuoteData().getQuote( row ).getQuote();
		if( model != null )
		{
			return model.getUnderlying();
		}

		return null;
	}
}
