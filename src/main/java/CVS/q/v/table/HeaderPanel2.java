/*
 * Header strip built like the footer: row headers on the west, the header table in a bar-less
 * inner scroll pane, and an east spacer. The passed scroll pane's vertical bar sizes the spacer.
 * Its horizontal bar's value is copied to the inner pane on each refresh. On top of that,
 * fitColumns splits the strip's width between the row headers and the header table. It runs at
 * first paint, on right click and through relayout.
 */
package CVS.q.v.table;

import CVS.ComponentsV2.ComponentPanel;
import CVS.look.settings2.ColorKey;
import CVS.look.settings2.LookSettings;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

class HeaderPanel2
extends ComponentPanel
implements ScrollStateListener, ScrollObserver
{
	
	private TableHeader rowHeaders;
	private HeaderPanel headerTable;
	private JScrollPane scrollPane;
	
	/**	Content pane with the header table inside it. */
	private ComponentPanel contentPanel;
	
	/**	Spacer on the east side, as wide as the visible vertical scroll bar. */
	private ComponentPanel spacer;
	
	private ScrollBarTracker verticalSync;
	private ScrollBarMonitor horizontalMonitor;
	
public HeaderPanel2(TableHeader rowHeaders,HeaderPanel headerTable,LookSettings settings,JScrollPane scrollPane) {
	

	
	this.rowHeaders=rowHeaders;
	this.headerTable=headerTable;
	
	this.spacer=new ComponentPanel();
	this.spacer.setWidth2(0);;
	this.spacer.setBackground(settings.getColor(ColorKey.HEADER_BACKGROUND));
	
	// The field gets a new pane, but the bare name scrollPane later in this constructor is the
	// parameter, which the helpers below watch.
	this.scrollPane=new JScrollPane(headerTable,
			JScrollPane.VERTICAL_SCROLLBAR_NEVER,
			JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	
	this.contentPanel=new ComponentPanel();
	this.contentPanel.setLayout(new BorderLayout());
	this.contentPanel.add(this.scrollPane,BorderLayout.CENTER);
	this.contentPanel.add(this.spacer,BorderLayout.EAST);
	
	setLayout(new BorderLayout());
	add(rowHeaders,BorderLayout.WEST);
	add(this.contentPanel, BorderLayout.CENTER);
	
	this.scrollPane.setBorder(BorderFactory.createEmptyBorder());
	this.contentPanel.setBorder(BorderFactory.createLineBorder(settings.getColor(ColorKey.TABLE_GRID)));
	this.rowHeaders.setBorder(BorderFactory.createLineBorder(settings.getColor(ColorKey.TABLE_GRID)));
	
	setHeight2(rowHeaders.getPreferredSize().height);
	

	// Both helpers are created before refresh, which reads them.
	this.verticalSync =new ScrollBarTracker(scrollPane.getVerticalScrollBar(),this);
	this.horizontalMonitor=new ScrollBarMonitor(scrollPane.getHorizontalScrollBar(),this);

	refresh();
	
}

@Override
public void dispose() {
	if(canClose())
		return;
	
	
	verticalSync.release();
	horizontalMonitor.release();
	rowHeaders=null;
	headerTable=null;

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
private void refresh()
{
	
	int rightPad=0;
	
	if(verticalSync.getVisible())
		rightPad=verticalSync.getWidth();
	// Relayout happens only on a real width change, since refresh runs on every scroll change.
	if(spacer.getPreferredSize().width != rightPad)
	{
		spacer.setWidth2(rightPad);
		spacer.revalidate();
		spacer.repaint();
	}
	
	int scrollOffset=horizontalMonitor.getValue();
	// The inner pane hides its bars, so this copied value is its only horizontal scrolling.
	scrollPane.getHorizontalScrollBar().setValue(scrollOffset);
}

@Override 
protected void onFirstPaint()
{
	super.onFirstPaint();
	// By first paint the panel has a width, which fitColumns needs.
	fitColumns();
}

@Override 
protected void onRightClick()
{
	super.onRightClick();
	fitColumns();
}

private void fitColumns()
{
	int totalWidth =getWidth();
	
	// Zero width means no layout has happened yet, so the sizes are left as they are.
	if( totalWidth==0)
		return;
	// Two pixels of the width are held back for the borders.
	int border=2;
	totalWidth-=border;
	
	int rowHeadersWidth=rowHeaders.getColumnWidth();
	int headerContentWidth=headerTable.computeWidth();
	
	
	// Example: a width of 502 leaves 500. With row headers of 100 and content of 300, 500 exceeds
	// 400. If alignWidth(400) returned 380, the row headers would get 120 and the table 380. With
	// content of 450 the else branch keeps 100 and 450.
	if( totalWidth > rowHeadersWidth + headerContentWidth )
	{
		// extra space available: the row headers take whatever the table leaves
		int shouldBe =headerTable.alignWidth(totalWidth-rowHeadersWidth);
		rowHeaders.setWidth(  totalWidth - shouldBe);
		headerTable.setAvailableWidth( shouldBe);
	}
	else
	{
		// not enough room: use the natural widths
		rowHeaders.setWidth( rowHeadersWidth);
		headerTable.setAvailableWidth( headerContentWidth);
	}
}

public void relayout()
{
	fitColumns();
}

public void applySettings(LookSettings settings )
{
	this.spacer.setBackground(settings.getColor(ColorKey.HEADER_BACKGROUND));
	this.contentPanel.setBorder(BorderFactory.createLineBorder(settings.getColor(ColorKey.TABLE_GRID)));
	this.rowHeaders.setBorder(BorderFactory.createLineBorder(settings.getColor(ColorKey.TABLE_GRID)));
	
	setHeight2(rowHeaders.getPreferredSize().height);
}

}
