package CVS.uds.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * The MouseListener attached to the panel for selecting and dragging legs.
 *
 * @see CVS.trading.uds.ui.LegsPane
 */
class PanelMouseListener
	extends MouseAdapter
{
	/**
	 * Constructor.
	 */
	PanelMouseListener(LegsPane parent)
	{
		super();
		// A null pane fails here rather than on the first mouse event.
		Objects.requireNonNull(parent);
		pane = parent;
	}


	@Override
	/**
	 * Occurs when the mouse button is pressed.
	 */
	public void mousePressed(MouseEvent e)
	{
		// Press, release and drag are marked consumed once the pane has handled them. Enter, move
		// and exit events are left unconsumed.
		e.consume();

		int x = e.getX();
		int y = e.getY();

		pane.selectLegAt(x, y);

	}	// End mousePressed().


	@Override
	/**
	 * Occurs when the mouse button is released.
	 */
	public void mouseReleased(MouseEvent e)
	{
		e.consume();
		pane.releasePressedLeg();

	}	// End mouseReleased().


	@Override
	/**
	 * Occurs when the mouse is being dragged.
	 */
	public void mouseDragged(MouseEvent e)
	{
		e.consume();

		int x = e.getX();
		int y = e.getY();

		pane.dragLeg(x, y);

	}	// End mouseDragged().


	@Override
	/**
	 * Occurs when the mouse enters the scope of the pane.
	 */
	public void mouseEntered(MouseEvent e)
	{
		int x = e.getX();
		int y = e.getY();

		// Entering the pane goes through hoverAt, while later moves go through updateHover.
		pane.hoverAt(x, y);
	}


	@Override
	/**
	 * Occurs when the mouse moves over the display.
	 */
	public void mouseMoved(MouseEvent e)
	{
		int x = e.getX();
		int y = e.getY();

		pane.updateHover(x, y);

	}	// End mouseMoved().


	@Override
	/**
	 * Occurs when the mouse exits the scope of the pane.
	 */
	public void mouseExited(MouseEvent e)
	{
		pane.clearHover();

	}	// End mouseExited()


	@Override
	public void mouseClicked(MouseEvent event)
	{
		// A left click forwards a press and a right click forwards a release. Clicks with other
		// buttons are ignored.
		if (event.getButton() == MouseEvent.BUTTON1)
			pane.forwardPress(event.getX(), event.getY());

		else if (event.getButton() == MouseEvent.BUTTON3)
			pane.forwardRelease(event.getX(), event.getY());

	}	// End mouseClicked().


	/**
	 * The pane receiving the mouse events.
	 */
	private final LegsPane pane;

}	// End PanelMouseListener.
