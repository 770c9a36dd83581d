/*
 * Keeps per-state text and color tables and applies them to an opaque label when the connection
 * state changes. Defaults come from the text formatter and fixed colors, and setStatusDisplay can
 * replace either one for a state. Calls made off the Swing event thread are re-posted through
 * StatusUpdateTask, which calls setStatus again on that thread.
 */
package CVS.orderentry4;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.collections.NullSafeHashtable;
import CVS.order.ConnectionState;
import CVS.order.text.OrderTextFormatter;
import CVS.util.SwingUtils;

import java.awt.Color;

/**
 * Colored label that shows the connection state.
 */
public class ConnectionStatusView {

	private static final Color CONNECTED_COLOR = new Color(0, 153, 51);

	private static final Color DISCONNECTED_COLOR = Color.RED;

	private static final Color CONNECTING_COLOR = Color.YELLOW;

	private AutoSizeLabel statusLabel;

	private NullSafeHashtable textByStatus;

	private NullSafeHashtable colorByStatus;

	public ConnectionStatusView() {
		textByStatus = new NullSafeHashtable(4);
		colorByStatus = new NullSafeHashtable(4);
		// Each ConnectionState gets a text; only the four states below get a color.
		for(ConnectionState state : ConnectionState.values()) {
			textByStatus.put(state, OrderTextFormatter.describeConnectionState(state));
		}

		colorByStatus.put(ConnectionState.CONNECTED, CONNECTED_COLOR);
		colorByStatus.put(ConnectionState.DISCONNECTED, DISCONNECTED_COLOR);
		colorByStatus.put(ConnectionState.CONNECTING, CONNECTING_COLOR);
		colorByStatus.put(ConnectionState.DISCONNECTING, CONNECTING_COLOR);

		statusLabel = new AutoSizeLabel("", "disconnected");
		statusLabel.setOpaque(true);
	}

	public void setStatusDisplay(ConnectionState status, String text, Color color) {
		textByStatus.put(status, text);
		colorByStatus.put(status, color);
	}

	public AutoSizeLabel getStatusLabel() {
		return statusLabel;
	}

	public void setStatus(ConnectionState status) {
		if(status == null) {
			return;
		}
		if(SwingUtils.isOnEventThread()) {
			statusLabel.setBackground((Color) colorByStatus.get(status));
			// The two transitional states share the yellow background, so they use black text
			// instead of white to stay readable.
			boolean inverted = (status == ConnectionState.CONNECTING || status == ConnectionState.DISCONNECTING);
			statusLabel.setForeground(inverted ? Color.black : Color.white);
			statusLabel.setText((String) textByStatus.get(status));
		} else {
			// StatusUpdateTask calls this method again on the event thread, where the first branch
			// runs.
			SwingUtils.invokeLater(new StatusUpdateTask(this, status));
		}
	}

}
