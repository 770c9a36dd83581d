package CVS.algo.table;

import java.awt.event.MouseAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * 
 * Handle mous events for the table
 * 
 * 
 */
class TableMouseListener extends MouseAdapter
{
	//the owner
	final AlgorithmTable table;

	/**
	 * 
	 * Create the listener
	 * @param t The owner
	 */
	TableMouseListener(AlgorithmTable t)
	{
		// Every mouse event is forwarded to this table, so the owner must exist.
		Objects.requireNonNull(t);

		table = t;

	}

	/**
	 * Called when the mouse exits the table
	 */
	@Override
	public void mouseExited(MouseEvent ev)
	{
		// Exit, move, enter and click all go through the same handler, which decides from the
		// event what to do.
		table.handleMouse(ev);
	}

	/**
	 * Called when the mouse is moved over the table
	 */
	@Override
	public void mouseMoved(MouseEvent ev)
	{
		table.handleMouse(ev);
	}

	/**
	 * Called when the mouse enters the table
	 */
	@Override
	public void mouseEntered(MouseEvent ev)
	{
		table.handleMouse(ev);
	}

	/**
	 * Called when the mouse is clicked on the table
	 */
	@Override
	public void mouseClicked(MouseEvent ev)
	{
		table.handleMouse(ev);

	}
  
}
