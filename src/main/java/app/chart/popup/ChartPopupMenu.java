/*
 * Context menu with two copy items for a chart. Both items use a CopyMenuAction whose command
 * string is routed back to onMenuAction, which copies with every indicator for 'copy all' and
 * without for 'copy chart'. When the menu hides or is canceled, a DisposeMenuTask is queued that
 * clears the items and the chart, data and mapper references.
 */
package app.chart.popup;

import CVS.ComponentsV2.FallbackFont;
import CVS.chart.AbstractChart;
import CVS.chart.CharMapper;
import CVS.chart.IndicatorsContainer;
import CVS.chart.table.ChartClipboard;
import CVS.i18n.Messages;
import CVS.util.SwingUtils;

import java.awt.Font;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class ChartPopupMenu extends JPopupMenu implements PopupMenuListener {

	private JMenuItem copyAllItem;
	private JMenuItem copyChartItem;
	/**
	 * Set by dispose so repeated disposal, e.g. from both cancel and hide, does nothing.
	 */
	private boolean disposed;

	// copy environment
	private AbstractChart chart;
	private IndicatorsContainer data;
	private CharMapper context;

	public ChartPopupMenu(AbstractChart container, IndicatorsContainer data, CharMapper context) {
		this.chart = container;
		this.data = data;
		this.context = context;
		Font font = FallbackFont.getFont("Arial");
		setFont(font);

		String title = Messages.getMessage("Charts", "id_copy_all");
		String cmd = "Copy all to clipboard";
		CopyMenuAction copyAction = new CopyMenuAction(this, title, cmd);
		this.copyAllItem = new JMenuItem(copyAction);
		this.copyAllItem.setFont(font);
		add(this.copyAllItem);

		title = Messages.getMessage("Charts", "id_copy_chart");
		cmd = "Copy chart to clipboard";
		copyAction = new CopyMenuAction(this, title, cmd);
		this.copyChartItem = new JMenuItem(copyAction);
		this.copyChartItem.setFont(font);
		add(this.copyChartItem);

		// Fixes the width at 150 while keeping the current height.
		setSize(150, getHeight());
		addPopupMenuListener(this);
	}

	public void dispose() {
		if(this.disposed) {
			return;
		}
		this.disposed = true;
		if(this.copyAllItem != null) {
			this.copyAllItem.removeAll();
			this.copyAllItem = null;
		}
		if(this.copyChartItem != null) {
			this.copyChartItem.removeAll();
			this.copyChartItem = null;
		}
		this.chart = null;
		this.data = null;
		this.context = null;
		removePopupMenuListener(this);
	}

	/**
	 * Commands must match the strings set in the constructor; unknown commands, and calls after
	 * dispose when the references are null, do nothing.
	 */
	final void onMenuAction(String cmd) {
		if(cmd.equals("Copy all to clipboard")) {
			if(this.chart != null && this.data != null && this.context != null) {
				ChartClipboard.copyToClipboard(this.chart, this.data, this.context, true);
			}
		} else if(cmd.equals("Copy chart to clipboard")) {
			if(this.chart != null && this.data != null && this.context != null) {
				ChartClipboard.copyToClipboard(this.chart, this.data, this.context, false);
			}
		}
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent pme) {
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent pme) {
		SwingUtils.invokeLater(new DisposeMenuTask(this));
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent pme) {
		// Cancel takes the same disposal path as hiding.
		popupMenuWillBecomeInvisible(pme);
	}
}
