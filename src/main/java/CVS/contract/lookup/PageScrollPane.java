/*
 * Scroll pane around a PageCanvas with a vertical scrollbar always shown and no horizontal one.
 * reset clears the canvas's ready flag, so its next paint lays the pages out again; setCurrentPage
 * forwards to the canvas.
 */
package CVS.contract.lookup;

import javax.swing.JScrollPane;

class PageScrollPane extends JScrollPane {

	private PageCanvas pageCanvas;

	final PreviewPane owner;

	public PageScrollPane( PreviewPane owner0 ) {
		super( JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
		owner = owner0;

		getVerticalScrollBar().setUnitIncrement( 20 );

		pageCanvas = new PageCanvas( owner0 );
		setViewportView( pageCanvas );
	}

	public void reset() {
		pageCanvas.setReady( false );
		repaint();
	}

	public void setCurrentPage( int page ) {
		pageCanvas.setCurrentPage( page );
	}

}
