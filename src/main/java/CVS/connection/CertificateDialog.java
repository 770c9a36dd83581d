/*
 * Confirmation window that shows a certificate warning message. On Linux only, just before
 * showing, it resizes its height to fit the wrapped message lines plus the button panel. The
 * message is kept until cleanUp clears it, and the height fix reads it in beforeShow.
 */
package CVS.connection;

import CVS.OperatingSystem;
import CVS.collections.ObjectList;
import CVS.ComponentsV2.dialogs.ConfirmWindow;
import CVS.util.ErrorReporter;
import CVS.util.TextWrapper;

import java.awt.FontMetrics;
import java.awt.Rectangle;

class CertificateDialog extends ConfirmWindow {
	
	private String message;

	public CertificateDialog( String message ) {
		super( message, warningLevel );
		this.message = message;
	}
	
	@Override
	public void cleanUp() {
		super.cleanUp();
		message = null;
	}

	private void fixLinuxSize() {
		if( OperatingSystem.detect() != OperatingSystem.LINUX ) return;
		try {
			ObjectList lines = TextWrapper.splitLines( message, font );
			int height = computeHeight( lines );
			Rectangle r = getWindowBounds();
			// Only the height changes, while position and width stay as they were; when the bounds
			// are unknown, nothing is resized.
			if( r != null ) setWindowBounds( r.x, r.y, r.width, height );		
			lines.release();
		} catch( Exception e ) {
			ErrorReporter.report( e, getClass() );
		}
	}
	
	private int computeHeight( ObjectList lines ) {
		// returns total necessary dialog height
		int height = 30;
		final FontMetrics metrics = getFontMetrics( font );
		// Each wrapped line adds ascent plus descent plus leading; e.g. 3 lines at 16 pixels each
		// on the 30 base give 78, before the button panel's preferred height is added.
		height = height + ( metrics.getAscent() + metrics.getDescent() + metrics.getLeading() ) * lines.size();
		height = height + buttonPanel.getPreferredSize().height;
		return height;
	} 
	
	@Override
	protected void beforeShow() {
		fixLinuxSize();
		super.beforeShow();
	}
	
}
