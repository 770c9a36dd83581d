/*
 * Relays data-model notifications to the table model, always by posting fireTable calls with
 * SwingUtils.invokeLater instead of firing on the notifying thread. onReset fires rows 0 to the
 * instrument count, which MonitorTable.tableChanged treats as its resize trigger.
 * onInstrumentsChanged computes index statistics on the calling thread before posting.
 */
package CVS.monitor.ui;

import CVS.monitor.model.MonitorListener;
import CVS.util.SwingUtils;

import java.util.IntSummaryStatistics;
import java.util.List;
import java.util.Objects;

final class MonitorTableListener
	implements MonitorListener
{
	final MonitorTableModel model;

	MonitorTableListener( MonitorTableModel model )
	{
		Objects.requireNonNull( model );
		this.model = model;
	}

	@Override
	public void onReset()
	{
		SwingUtils.invokeLater( () -> model.fireTableRowsUpdated( 0, model.quoteData.getInstrumentList().size() ) );
	}

	@Override
	public void onUpdate()
	{
		SwingUtils.invokeLater( model::fireTableDataChanged );
	}

	@Override
	public void onInstrumentsChanged( List updates )
	{
		// An update not found in the instrument list maps to -1. An empty list gives a minimum of
		// Integer.MAX_VALUE and a maximum of Integer.MIN_VALUE.
		final IntSummaryStatistics stats = updates.stream()
		                                          .mapToInt( ( meta ) -> model.quoteData.getInstrumentList().indexOf( meta ) )
		                                          .summaryStatistics();

		SwingUtils.invokeLater( () -> model.fireTableRowsUpdated( stats.getMin(), stats.getMax() ) );
	}
}
