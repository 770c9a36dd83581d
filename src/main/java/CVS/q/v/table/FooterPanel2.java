/*
 * Footer strip of a table: row labels on the west, and a values table inside an inner scroll pane
 * whose own bars are never shown. The scroll pane passed in drives it. Through a ScrollBarTracker,
 * its vertical bar sets the width of an east spacer. Through a ScrollBarMonitor, its horizontal
 * bar sets the inner pane's horizontal offset, so the values follow that pane sideways. Every
 * callback that reacts to these bars ends up in refresh.
 */
package CVS.q.v.table;

import CVS.ComponentsV2.ComponentPanel;
import CVS.look.settings2.ColorKey;
import CVS.look.settings2.LookSettings;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

class FooterPanel2 
extends ComponentPanel
implements ScrollStateListener, ScrollObserver
{
	private TableFooter rowLabels;
	private FooterPanel valuesTable;
	private JScrollPane scrollPane;
	
	/**	Content pane with values table inside it. */
	private ComponentPanel contentPanel;
	
	/**	Spacer on the east side, as wide as the visible vertical scroll bar. */
	private ComponentPanel footerPanel;
	
	private ScrollBarTracker verticalSync;
	private ScrollBarMonitor horizontalMonitor;
	
public FooterPanel2(TableFooter rowLabels,FooterPanel valuesTable,LookSettings settings,JScrollPane scrollPane) {
	
	this.rowLabels=rowLabels;
	this.valuesTable=valuesTable;
	
	footerPanel=new ComponentPanel();
	footerPanel.setWidth2(0);;
	footerPanel.setBackground(settings.getColor(ColorKey.FOOTER_BACKGROUND));
	
	// The field gets a new pane here, but for the rest of the constructor the bare name scrollPane
	// still means the parameter.
	this.scrollPane=new JScrollPane(valuesTable,
			JScrollPane.VERTICAL_SCROLLBAR_NEVER,
			JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	
	contentPanel=new ComponentPanel();
	contentPanel.setLayout(new BorderLayout());
	contentPanel.add(this.scrollPane,BorderLayout.CENTER);
	contentPanel.add(this.footerPanel,BorderLayout.EAST);
	
	setLayout(new BorderLayout());
	add(rowLabels,BorderLayout.WEST);
	add(contentPanel, BorderLayout.CENTER);
	
	this.scrollPane.setBorder(BorderFactory.createEmptyBorder());
	this.contentPanel.setBorder(BorderFactory.createLineBorder(settings.getColor(ColorKey.TABLE_GRID)));
	this.rowLabels.setBorder(BorderFactory.createLineBorder(settings.getColor(ColorKey.TABLE_GRID)));
	
	// The footer's height follows the row labels' preferred height.
	setHeight2(rowLabels.getPreferredSize().height);
	

	// Both helpers watch the parameter's bars, not the inner pane's. They must exist before the
	// refresh call below reads them.
	verticalSync =new ScrollBarTracker(scrollPane.getVerticalScrollBar(),this);
	horizontalMonitor=new ScrollBarMonitor(scrollPane.getHorizontalScrollBar(),this);

	refresh();
	
}
@Override
public void dispose() {
	if(canClose())
		return;
	
	
	// The monitor's release removes its listeners from the outer horizontal bar, so it stops
	// calling this panel.
	verticalSync.release();
	horizontalMonitor.release();
	rowLabels=null;
	valuesTable=null;

	super.dispose();
}

@Override
public void onShow() {
	refresh();		
}

@Override
public void onHide() {
	refresh();
}

@Override
public void onScrollChanged2(int rowAtTop, int topRowOffset, int scrollPixels) {}
@Override
public void onShown() {}
@Override
public void onHidden() {}
@Override
public void onScrollChanged(int value, int minimum, int maximum) {
	refresh();
}
private void refresh() {

	// Example: a visible 17-pixel vertical bar gives a 17-pixel spacer, matching the room the bar
	// takes in the outer pane. A hidden bar gives 0.
	int rightPad=0;
	
	if(verticalSync.getVisible())
		rightPad=verticalSync.getWidth();
	// Layout and repaint run only when the width really changes, because refresh runs on every
	// scroll change.
	if(footerPanel.getPreferredSize().width != rightPad)
	{
		footerPanel.setWidth2(rightPad);
		footerPanel.revalidate();
		footerPanel.repaint();
	}
	
	// The inner pane never shows bars, so copying the outer bar's cached value here is what
	// scrolls the values sideways.
	int scrollOffset=horizontalMonitor.getValue();
	scrollPane.getHorizontalScrollBar().setValue(scrollOffset);
	
}

/**
 * Re-applies colors and height from new settings, creating new border objects each time.
 */
public void applySettings( LookSettings settings)
{
	this.footerPanel.setBackground(settings.getColor(ColorKey.FOOTER_BACKGROUND));
	this.contentPanel.setBorder(BorderFactory.createLineBorder(settings.getColor(ColorKey.TABLE_GRID)));
	this.rowLabels.setBorder(BorderFactory.createLineBorder(settings.getColor(ColorKey.TABLE_GRID)));
	
	setHeight2(rowLabels.getPreferredSize().height);
}


}
