/*
 * Status strip that shows the infoline connection state as an icon, a text and colors.
 * ConnectionState calls setState with one of its three state constants, and each one picks a text,
 * a text color and a background for the inner panel. The connected text adds a suffix taken from
 * the owner's session property. showStatus lets other threads overwrite only the text while a
 * connection attempt runs.
 */
package CVS.infoline.login;

import CVS.ComponentsV2.ComponentPanel;
import CVS.IconLoader;
import CVS.test.InstanceMonitor;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

class ConnectionStatusPanel extends ComponentPanel {
	 
	private Color defaultBackground;
	private Color errorBackground;
	private Color warningBackground;
	
	private Color textColor;
	private Color disconnectedText;
	private Color connectingText;
	
	private JLabel iconLabel;
	private JLabel statusLabel;
	
	ComponentPanel panel;
	final ConnectionState owner;
	
	public ConnectionStatusPanel(ConnectionState owner) {
	
		this.owner = owner;
		// Counted here and released in finalize, so InstanceMonitor can track live panels.
		InstanceMonitor.getInstance().onInstanceCreated(getClass());
		setLayout(new BorderLayout());
		panel = createPanel();		
		add(panel, BorderLayout.CENTER);
	
	}
	
	@Override
	protected void finalize() throws Throwable {
		InstanceMonitor.getInstance().onInstanceReleased(getClass());
		super.finalize();
	}
	
	private ComponentPanel createPanel() {
	
		ComponentPanel content = new ComponentPanel();
		content.setLayout(new BoxLayout(content, BoxLayout.X_AXIS));
		iconLabel = new JLabel();
		statusLabel = new JLabel();
		content.add(Box.createHorizontalStrut(5));
		content.add(iconLabel);
		content.add(Box.createHorizontalStrut(5));
		content.add(statusLabel);
		
		// Defaults are read from this panel and the new label before any state changes them, so
		// showConnected can restore them after the error or warning look.
		defaultBackground = getBackground();
		textColor = statusLabel.getForeground();
		errorBackground = Color.RED;
		disconnectedText = Color.YELLOW;
		warningBackground = Color.ORANGE;
		connectingText = Color.BLACK;
		
		content.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		content.setHeight2(20);
				
		return content;
		
	}

	public void setState(int value) {
	
		// Values other than the three state constants leave the display unchanged.
		switch (value) {
			case ConnectionState.CONNECTED:
				showConnected();
				break;
			case ConnectionState.DISCONNECTED:
				showDisconnected();
				break;
			case ConnectionState.CONNECTING:
				showConnecting();
				break;
		}
	
	}
	
	private void showConnected() {
		
		iconLabel.setIcon(IconLoader.loadIcon("Connected"));
		String message = "Connected";
		// The owner's session must be set. Its value text picks the suffix: for example, "Accept
		// Delayed Quotes" gives "Connected  -  Listen Delayed Prices", and any other value leaves
		// plain "Connected".
		String sessionType = owner.session.getValue().toString();
		
		if (sessionType.equals("Charge for Real Time")) {
			message += "  -  Charge for Real-Time Prices";
		}
		else if (sessionType.equals("Accept Delayed Quotes")) {
			message += "  -  Listen Delayed Prices";
		}
		
		statusLabel.setText(message);
		statusLabel.setForeground(textColor);
		panel.setBackground(defaultBackground);
	
	}
	
	private void showDisconnected() {
	
		iconLabel.setIcon(null);
		statusLabel.setText("Disconnected");
		statusLabel.setForeground(disconnectedText);
		panel.setBackground(errorBackground);
	
	}
	
	private void showConnecting() {
	
		iconLabel.setIcon(null);
		statusLabel.setText("Connecting");
		statusLabel.setForeground(connectingText);
		panel.setBackground(warningBackground);
	
	}

	// shows the step that a running connection attempt has reached
	void showStatus(final String text) {
	
		// Queued on the Swing event thread so that callers off that thread can use it.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				statusLabel.setText(text);
			}
		});
	
	}

}
