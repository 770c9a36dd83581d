/*
 * Consumes every mouse event that reaches the loading overlay and keeps focus on it. Presses,
 * releases and clicks request focus immediately. A click also queues a FocusOverlayTask that
 * requests focus again later.
 */
package CVS.favoriteaccounts;

import CVS.util.SwingUtils;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Objects;

class OverlayMouseListener implements MouseListener
{
    final LoadingOverlay overlay;

    OverlayMouseListener(LoadingOverlay ov)
    {
        super();
        Objects.requireNonNull(ov);
        overlay = ov;
    }

	@Override
	public void mouseClicked(MouseEvent e)
	{
        overlay.requestFocusInWindow();
		e.consume();
        // A second focus request is queued after the click, in addition to the immediate one
        // above.
        SwingUtils.invokeLater(new FocusOverlayTask(this));
	}

	@Override
	public void mouseEntered(MouseEvent e)
	{
		e.consume();
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
		e.consume();
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
        overlay.requestFocusInWindow();
		e.consume();
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
        overlay.requestFocusInWindow();
		e.consume();
	}

} // end : OverlayMouseListener
