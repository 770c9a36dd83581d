/*
 * Rebuilds the order-entry status item's content for the current trading mode. It clears the
 * content panel and refreshes the trackers of both views. It then installs the paper view in paper
 * mode, or the live view in any other mode, and reapplies the default font, updates the status and
 * repaints.
 */
package CVS.M.orderentry;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.order.TradingMode;
import CVS.M.pages.QuantityLabel;
import CVS.orderentry.OrderEntryController;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;

import java.awt.BorderLayout;

class RefreshViewTask extends RunnableTask
{
	final ServerStateListener listener;

	RefreshViewTask( ServerStateListener listener )
	{
		this.listener = listener;
	}

	@Override
	public void execute()
	{
		try
		{
			// Everything is removed first, so that only the view added below remains in the panel.
			listener.owner.contentPanel.removeAll();

			QuantityLabel paperLabel = listener.owner.paperView.getActiveItem();
			if( paperLabel != null )
				paperLabel.getTracker().refresh();

			QuantityLabel liveLabel = listener.owner.liveView.getActiveItem();
			if( liveLabel != null )
				liveLabel.getTracker().refresh();

			TradingMode tm = OrderEntryController.getInstance().getTradingMode();
			if( tm == TradingMode.PAPER )
				listener.owner.activeView = listener.owner.paperView;
			else
				listener.owner.activeView = listener.owner.liveView;

			// The panel is validated after the new view is added. The font and status are then
			// applied to that laid-out view.
			listener.owner.contentPanel.add( listener.owner.activeView.getContentPane(), BorderLayout.CENTER );
			listener.owner.contentPanel.validate();
			listener.owner.applyFont( FontFactory.getDefaultFontByStyle( FontStyle.STYLE_PLAIN ) );
			listener.owner.activeView.updateStatus();
			
			listener.owner.repaint();
		}
		catch( Throwable t1 )
		{
			ErrorReporter.report( t1, getClass(), "exception when switching between OE views" );
		}
	}
}
