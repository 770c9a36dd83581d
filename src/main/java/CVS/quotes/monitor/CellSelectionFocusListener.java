package CVS.quotes.monitor;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * Table's focus listener, turning off cell selection on focus unless multi-select is enabled.
 */
class CellSelectionFocusListener implements FocusListener
{
	/**
	 * Constructor.
	 * @param owner The enclosing quote monitor panel instance.
	 */
	CellSelectionFocusListener(QuoteMonitorPanel owner) {
		if (owner == null) throw new NullPointerException();
		this.owner = owner;
	}
	
	
	/**
	* As the monitor panel gains focus, handling occurs according to the currently enabled selection mode.
	*/
	@Override
	public void focusGained(FocusEvent e)
	{
		// While mouse dragging, avoid resetting the cell's selection. 
		if (owner.quoteTable.isDragActive()) return;
		// Cell selection is switched off only when no color override is active and multi-select is
		// disabled.
		if (!owner.overridingColors && !owner.quoteTable.isMultiSelectEnabled())
		{
			owner.quoteTable.setCellSelectionEnabled(false);
		} //if
		// The flag then mirrors the table's cell-selection state, so once selection is off it
		// stays off on later focus gains until something else re-enables it.
		owner.overridingColors = owner.quoteTable.getCellSelectionEnabled();		
	}

	
	/**
	* @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
	*/
	@Override
	public void focusLost(FocusEvent e)
	{
	}
	
	final QuoteMonitorPanel owner;
}
