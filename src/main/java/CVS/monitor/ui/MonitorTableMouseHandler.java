package CVS.monitor.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Hands the mouse events of the monitor table to the table's click, press and move handling.
 */
class MonitorTableMouseHandler extends MouseAdapter {

	private final MonitorTable table;

	MonitorTableMouseHandler( MonitorTable table )
	{
		this.table = Objects.requireNonNull( table );
	}

	@Override
	public void mouseClicked( MouseEvent e )
	{
		table.handleClick( e );
	}

	@Override
	public void mousePressed( MouseEvent e )
	{
		table.handleMousePressed( e );
	}

	@Override
	public void mouseMoved( MouseEvent e )
	{
		table.handleMouseMoved( e );
	}
}
