package CVS.instrument.table;

import CVS.LifecycleObject;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/*
 * Passes left clicks on the table's cells to the plot launcher, which opens the what-if plotter
 * for a click in the plotter column.
*/
class Calendar2 extends LifecycleObject
{	private PlotLauncher launcher;
	private InstrumentTable table;
	private final MouseAdapter clickListener = new MouseAdapter()
	{	@Override
		public void mouseClicked(MouseEvent e)
		{	onClick(e);
		}
	};


	public Calendar2(PlotLauncher launcher, InstrumentTable table)
	{	this.launcher = launcher;
		this.table = table;
		table.addMouseListener(clickListener);
	}


	@Override
	public void release()
	{	if (isReleased2()) return;

		table.removeMouseListener(clickListener);
		table = null;
		launcher = null;

		super.release();
	}


	private void onClick(MouseEvent e)
	{	InstrumentTable table = this.table;
		PlotLauncher launcher = this.launcher;
		if (table == null || launcher == null || !SwingUtilities.isLeftMouseButton(e)) return;

		int row = table.rowAtPoint(e.getPoint());
		int column = table.columnAtPoint(e.getPoint());
		if (row >= 0 && column >= 0) launcher.tryLaunchPlotter(row, column);
	}
}
