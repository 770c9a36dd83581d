/*
 * Table model whose columns come from the given column model and whose cells come from a
 * MonitorDataModel. getValueAt reads the column's identifier and asks the data model for that row
 * and key, so column count and names track the column model directly. The constructor binds a
 * MonitorTableListener to this model, so data changes come back as table events. The other methods
 * pass straight through to the data model.
 */
package CVS.monitor.ui;

import CVS.ComponentsV2.model.BaseTableModel;
import CVS.equities.monitor.settings.FilterSettings;
import CVS.monitor.model.MonitorDataModel;
import CVS.quotes.BidAskMode;

import java.util.List;
import java.util.StringJoiner;

import javax.swing.table.DefaultTableColumnModel;

public class MonitorTableModel
	extends BaseTableModel
{
	final MonitorDataModel quoteData;
	private final DefaultTableColumnModel columnModel;

	public MonitorTableModel( List instruments, DefaultTableColumnModel columnModel )
	{
		// The column model is assigned before the data model is created, in case creating it
		// already calls back into this table model.
		this.columnModel = columnModel;

		final MonitorTableListener instrumentListener = new MonitorTableListener( this );
		quoteData = new MonitorDataModel( instruments, instrumentListener );
	}

	public void releaseData()
	{
		quoteData.release();
	}

	@Override
	public int getRowCount()
	{
		// quoteData is null until the constructor finishes, so calls made before then report zero
		// rows.
		return quoteData == null ? 0 : quoteData.getRowCount();
	}

	@Override
	public int getColumnCount()
	{
		return columnModel.getColumnCount();
	}

	@Override
	public String getColumnName( int column )
	{
		// Header values must be Strings; the table sets them from the column labels in
		// applyColumnLayout.
		return (String) columnModel.getColumn( column ).getHeaderValue();
	}

	@Override
	public Object getValueAt( int rowIndex, int columnIndex )
	{
		final String identifier = (String) columnModel.getColumn( columnIndex ).getIdentifier();
		return quoteData.getValue( rowIndex, identifier );
	}

	public void reloadData()
	{
		quoteData.releaseQuoteModel();
	}

	public void setWatchList( BidAskMode source )
	{
		quoteData.setQuoteSource( source );
	}

	public void applyColumnLayout( FilterSettings filterSetting )
	{
		this.quoteData.setFilter( filterSetting );
	}

	@Override
	public String toString()
	{
		return new StringJoiner( ", ", MonitorTableModel.class.getSimpleName() + "[", "]" )
				.add( "model=" + quoteData )
				.toString();
	}

	public MonitorDataModel getQuoteData()
	{
		return this.quoteData;
	}
}
