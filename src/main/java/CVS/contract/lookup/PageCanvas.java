/*
 * Draws one page of the print preview held by PreviewPane's printer. paint fills white and, once
 * the ready flag is set, paints the sheet at currentPage; until then it starts a PaintTask, whose
 * renderPage lays the pages out for the canvas size, updates the page slider and the page-count
 * label, sets ready and repaints. currentPage is zero-based while the slider is one-based.
 */
package CVS.contract.lookup;

import CVS.ComponentsV2.ComponentPanel;
import CVS.i18n.Messages;
import CVS.util.SwingUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.util.HashMap;

class PageCanvas extends ComponentPanel {

	private int currentPage;

	private boolean ready;

	final PreviewPane owner;

	public PageCanvas( PreviewPane owner0 ) {
		super();
		owner = owner0;

		moveBy( 455, 630 );
		currentPage = 0;
		setReady( false );
	}

	public synchronized void setReady( boolean ready ) {
		this.ready = ready;
	}

	public synchronized boolean isReady() {
		return this.ready;
	}

	/**
	 * Lays out the pages and updates the page controls.
	 * 
	 * @param g
	 *            Graphics context
	 */
	public void renderPage( Graphics g ) {
		// Lays out with height minus 2, the same size paint passes to each sheet.
		owner.printer.layoutPage( g, getWidth(), getHeight() - 2 );

		// Set slider limits
		owner.pageSlider.setRange( 1, owner.printer.layout.getSheetCount() );
		// When the sheet count drops to or below the current page, the view returns to the first
		// page; for example, page index 4 with 3 sheets becomes 0 and the slider shows 1.
		if ( currentPage >= owner.printer.layout.getSheetCount() ) {
			currentPage = 0;
			owner.pageSlider.setValue( 1 );
		} else
			owner.pageSlider.setValue( currentPage + 1 );

		HashMap map = new HashMap();
		map.put( "number", Integer.toString( owner.printer.layout.getSheetCount() ) );
		owner.pageLabel.setText( Messages.getMessage( "Properties", "of_pages_number", map ) );

		setReady( true );
		repaint();
	}

	/**
	 * Sets the current page to be displayed.
	 * 
	 * @param page
	 *            Page number, zero based
	 */
	public void setCurrentPage( int page ) {
		this.currentPage = page;
		setReady( true );
		repaint();
	}

	@Override
	public void repaint() {
		// Off the event thread, RepaintTask calls this method again, and that call reaches
		// super.repaint.
		if ( SwingUtils.isOnEventThread() )
			super.repaint();
		else
			SwingUtils.invokeNowOrLater( new RepaintTask( this ) );
	}

	/**
	 * Paints the state of the canvas.
	 * 
	 * @param g
	 *            Graphics context
	 */
	@Override
	public void paint( Graphics g ) {
		g.setColor( Color.WHITE );
		g.fillRect( 0, 0, getWidth(), getHeight() );
		g.setColor( Color.BLACK );

		// Not ready means no layout exists for the current size yet, so painting starts a layout
		// on a worker instead of drawing.
		if ( isReady() ) {
			if ( owner.printer.layout != null && currentPage < owner.printer.layout.getSheetCount() ) {
				PrintSheet sheet = owner.printer.layout.getSheet( currentPage );
				if ( sheet != null )
					sheet.paintSheet( g, getWidth(), getHeight() - 2 );
			}
		} else
			new PaintTask( this, g ).start();
	}

}
