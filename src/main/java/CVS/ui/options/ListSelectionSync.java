package CVS.ui.options;

import java.util.Objects;

import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import CVS.LifecycleObject;

/** Synchronizes the selection of two lists. */
class ListSelectionSync extends LifecycleObject implements ListSelectionListener
	{
	/** First list. */
	private JList firstList;
	
	/** Second list. */
	private JList secondList;
	
	/** Last selected list. */
	private JList lastSelected;
	
	/** Set while the other list's selection is being cleared. */
	private boolean syncing;
	
	/** Create list selection synchronizer.
	 * @param sp Strikes panel.
	 * @param f First list.
	 * @param s Second list. */
	public ListSelectionSync(StrikesPanel sp, JList f, JList s)
		{
		super();
		
		// The strikes panel is only checked for null and is not stored.
		Objects.requireNonNull(sp);
		
		// Store info in controller
		firstList = f; secondList = s;
		
		// Register listeners
		firstList.addListSelectionListener(this);
		secondList.addListSelectionListener(this);
		}
	
	/** Release resources. */
	@Override
	public void release()
		{
		if (isReleased2()) return;
		
		firstList.removeListSelectionListener(this);
		firstList = null;
		secondList.removeListSelectionListener(this);
		secondList = null;
		
		super.release();
		}

	//---------------------------------------------------------------------------------------------
	// Implementation
	
	/** {@inheritDoc} */
	@Override
	public void valueChanged(ListSelectionEvent e)
		{
		// Adjusting events are skipped. So is the event raised by clearSelection below, which
		// would otherwise clear the list just selected.
		if (e.getValueIsAdjusting() || syncing) return;
		Object src = e.getSource();
		
		// Find source list
		JList list = null;
		if (src == firstList) list = firstList;
		else if (src == secondList) list = secondList;
		// Events from any other list are ignored.
		if (list == null) return;

		// Do nothing if it is the same as the last selected list
		if (list == lastSelected) return;
		// Only a switch to the other list clears a selection; more selections in the same list
		// leave the other list alone.
		lastSelected = list;
		
		// Deselect the other list
		list = null;
		if (src == firstList) list = secondList;
		else if (src == secondList) list = firstList;
		// Swing fires the clear event on this thread, inside this bracket, so the flag makes it be
		// ignored.
		syncing = true;
		list.clearSelection();
		syncing = false;
		
		}
	}
