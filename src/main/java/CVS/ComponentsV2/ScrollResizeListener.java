/*
 * Listens to the content of a LimitedScrollPane and calls updateSize on each resize, so the pane's
 * caps follow the content's preferred size; hide, move and show events are ignored.
 */
package CVS.ComponentsV2;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Objects;

class ScrollResizeListener implements ComponentListener
{
  final LimitedScrollPane pane;

  ScrollResizeListener(LimitedScrollPane pane)
  {
    Objects.requireNonNull(pane);
    this.pane = pane;
  }

  @Override
	public void componentHidden(ComponentEvent e) {
	}

  @Override
	public void componentMoved(ComponentEvent e) {
	}

  @Override
	public void componentResized(ComponentEvent e) {
    pane.updateSize();
	}

  @Override
	public void componentShown(ComponentEvent e) {
	}
}
