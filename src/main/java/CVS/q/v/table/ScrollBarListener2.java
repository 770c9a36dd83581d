/*
 * Adapter registered on one JScrollBar. It turns AWT adjustment, show, hide and resize events into
 * calls on its ScrollBarMonitor and ignores moves.
 */
package CVS.q.v.table;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Objects;

/**
 * Forwards the scroll bar's adjustment and
 * component events to its monitor.
 */
class ScrollBarListener2
implements AdjustmentListener , ComponentListener
{
	final ScrollBarMonitor monitor;
	
ScrollBarListener2(ScrollBarMonitor monitor)
{
	// A null monitor fails here at construction rather than on the first event.
	Objects.requireNonNull(monitor);
	this.monitor=monitor;
}
@Override
public void adjustmentValueChanged(AdjustmentEvent e) {
	this.monitor.onAdjusted();
}

@Override
public void componentHidden(ComponentEvent e) {
	this.monitor.onHidden();
}

@Override
public void componentMoved(ComponentEvent e) {
	
}

@Override
public void componentResized(ComponentEvent e) {
	this.monitor.onResized();
}

@Override
public void componentShown(ComponentEvent e) {
	this.monitor.onShown();
}

}
