package CVS.M.pages;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Objects;

/**
 * Key adapter that copies the selected entries of the pages manager list to the clipboard
 */
class PageKeyAdapter extends KeyAdapter {
	/**
	 * Ctrl+C and Ctrl+Insert copy the selected entries of the current page. The event is consumed
	 * so the list does not handle the key as well.
	 */
	final PagesManager pagesManager;
	/**
	 * Constructor
	 * We require copyToClipboard from PagesManager
	 * @param pagesManager Initiated PagesManager Instance
	 */
	PageKeyAdapter(PagesManager pagesManager) {
		super();
		// A null manager fails here, at construction, rather than on the first key press.
		Objects.requireNonNull(pagesManager);
		this.pagesManager = pagesManager;
	}

	/**
	 * Adapt the key strokes - CTRL+C and CTRL+Insert.
	 * @param ev KeyEvent
	 */
	@Override
	public void keyPressed(java.awt.event.KeyEvent ev) {
		// Ctrl+C / Ctrl+Insert copies the selected lines
		if( ev.isControlDown()
				&&
			( ev.getKeyCode() == KeyEvent.VK_C ||
			  ev.getKeyCode() == KeyEvent.VK_INSERT )
		) {
			//copy to clibpoard:
			pagesManager.copyToClipboard(CopyMode.SELECTED);
			// and consume (single)
			ev.consume();
		}
	}
}
