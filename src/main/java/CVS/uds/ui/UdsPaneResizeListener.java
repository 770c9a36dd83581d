/*
 * Queues a size update on the builder pane each time the pane is resized. It requires a non-null
 * pane.
 */
package CVS.uds.ui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Objects;

class UdsPaneResizeListener extends ComponentAdapter {

	final UdsBuilderPane pane;

	UdsPaneResizeListener(UdsBuilderPane host) {	
		this.pane = Objects.requireNonNull(host);
	}

	@Override
	public void componentResized(ComponentEvent e) {
		pane.scheduleSizeUpdate();
	}
}
