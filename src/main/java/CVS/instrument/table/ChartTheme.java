package CVS.instrument.table;

import CVS.LifecycleObject;

import java.awt.Container;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JViewport;

/*
 * Paints the area of the scroll pane below the last row in the table's background, so the empty
 * part of the view follows the table's theme.
*/
class ChartTheme extends LifecycleObject implements HierarchyListener, PropertyChangeListener
{	private InstrumentTable table;


	public ChartTheme(InstrumentTable table)
	{	this.table = table;
		table.setFillsViewportHeight(true);
		table.addHierarchyListener(this);
		table.addPropertyChangeListener("background", this);
		applyBackground();
	}


	@Override
	public void release()
	{	if (isReleased2()) return;

		table.removeHierarchyListener(this);
		table.removePropertyChangeListener("background", this);
		table = null;

		super.release();
	}


	@Override
	public void hierarchyChanged(HierarchyEvent e)
	{	if ((e.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) != 0) applyBackground();
	}


	@Override
	public void propertyChange(PropertyChangeEvent e)
	{	applyBackground();
	}


	private void applyBackground()
	{	InstrumentTable table = this.table;
		if (table == null) return;
		Container parent = table.getParent();
		if (parent instanceof JViewport) parent.setBackground(table.getBackground());
	}
}
