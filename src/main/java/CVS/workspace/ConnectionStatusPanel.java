/*
 * Shows one connection's status as a coloured label that follows a StateSource, with a reconnect
 * button while the connection is down. The panel registers itself as a state listener on
 * construction and paints the current state at once. Each state change goes through
 * updateFromState, which maps the connection state to a ConnectionStatus and text. setStatus then
 * picks the colours and button state, and layoutContent rebuilds the children to match. After
 * dispose the listener and mouse handler are detached, and refreshStatus does nothing.
 */
package CVS.workspace;

import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.quotes.ConnectionState;
import CVS.quotes.Identifiable;
import CVS.quotes.ServerAPI;
import CVS.quotes.ServerConfig2;
import CVS.quotes.StateListener2;
import CVS.quotes.StateSource;
import CVS.util.MathUtil;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.buttons.IconButton;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

class ConnectionStatusPanel extends ComponentPanel implements StateListener2 {

	/**
	 * Supplies labelFont, used both to render the label and to measure the fixed width in
	 * getPreferredWidth.
	 */
	final StatusPanel             owner;
	private ReconnectMouseHandler mouseHandler;

	private boolean               disposed;
	private String                title;
	private Identifiable          connection;
	private JLabel                label;

	/**
	 * Enabled only for DISCONNECTED, and its enabled flag is what decides whether layoutContent
	 * shows it.
	 */
	private IconButton            reconnectButton;

	private StateSource      connectionState;
	private ConnectionStatus status;

	public ConnectionStatusPanel(StatusPanel x, String title, Identifiable connection, StateSource connectionState) {
		super();
		Objects.requireNonNull(x);

		owner = x;
		this.title = title;
		this.connection = connection;
		label = new JLabel();
		reconnectButton = new IconButton("Reconnect", IconLoader.loadIcon("Reload"));
		this.connectionState = connectionState;
		// The listener stays registered until dispose removes it.
		connectionState.addStateListener(this);

		// Kept in a field so dispose can remove the same instance it added.
		mouseHandler = new ReconnectMouseHandler(this);
		reconnectButton.addMouseListener(mouseHandler);

		// Paints the current state now instead of waiting for the first change event.
		updateFromState(connectionState.getState(), connection);
	}

	public void reset() {
	}

	/**
	 * Shows the source's current state again.
	 */
	protected void refreshStatus() {
		if (!disposed)
			updateFromState(connectionState.getState(), connection);
	}

	public void setStatus(ConnectionStatus status, String text) {
		this.status = status;

		label.setText(text);

		// For example, DISCONNECTED gives the error background and an enabled button, so the
		// layout below includes the button; the three transitional statuses share identical
		// colours and a disabled button.
		switch (status) {
			case CONNECTED:
				setBackground(StatusPanel.okColor);
				label.setForeground(StatusPanel.whiteColor);
				reconnectButton.setEnabled(false);
				break;
			case DISCONNECTED:
				setBackground(StatusPanel.errorColor);
				label.setForeground(StatusPanel.warningColor);
				reconnectButton.setEnabled(true);
				break;
			case RECONNECTING:
				setBackground(StatusPanel.reconnectColor);
				label.setForeground(StatusPanel.blackColor);
				reconnectButton.setEnabled(false);
				break;
			case RELOADING:
				setBackground(StatusPanel.reconnectColor);
				label.setForeground(StatusPanel.blackColor);
				reconnectButton.setEnabled(false);
				break;
			case STARTING_UP:
				setBackground(StatusPanel.reconnectColor);
				label.setForeground(StatusPanel.blackColor);
				reconnectButton.setEnabled(false);
				break;
			// Any other status keeps the previous colours and button state; only the text changes.
			default:
				break;
		}
		// Only a status that enabled the button gets the layout with the button.
		layoutContent(reconnectButton.isEnabled());

	}

	protected void layoutContent(boolean withButton) {

		// Clears earlier children so repeated status changes don't stack duplicate labels.
		removeAll();
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		if (withButton) {
			// No right padding here because the button sits at the right edge; without it, 5
			// pixels go on both sides.
			setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));

			label.setAlignmentX(JLabel.LEFT_ALIGNMENT);
			add(label);

			// Glue takes the spare width, pushing the button to the right.
			add(Box.createHorizontalGlue());

			reconnectButton.setFixedWidth(22);
			reconnectButton.setFixedHeight(22);
			reconnectButton.setAlignmentX(JPanel.RIGHT_ALIGNMENT);
			add(reconnectButton);
		} else {
			setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

			label.setAlignmentX(JLabel.LEFT_ALIGNMENT);
			add(label);
		}

		label.setFont(owner.labelFont);
		// Minimum, maximum and preferred width are all set to the widest possible text, so the
		// panel keeps one width as the text changes.
		label.setMinimumSize(new Dimension(getPreferredWidth(), label.getMinimumSize().height));
		label.setMaximumSize(new Dimension(getPreferredWidth(), label.getMaximumSize().height));
		label.setPreferredSize(new Dimension(getPreferredWidth(), label.getPreferredSize().height));

		onAction();
	}

	@Override
	public boolean canClose() {
		// True only once dispose has run.
		return disposed;
	}

	@Override
	public void dispose() {
		// Repeated calls return early, so the listener is removed only once.
		if (disposed)
			return;

		connectionState.removeStateListener(this);

		reconnectButton.removeMouseListener(mouseHandler);
		mouseHandler = null;
		disposed = true;
	}

	public String getComponent() {
		return title;
	}

	protected void updateFromState(ConnectionState state, Identifiable info) {

		// For example, RUNNING with code 8080 shows "Name:8080", and code 0 or less shows only the
		// name; states not listed leave the display unchanged.
		if ((state == ConnectionState.CONNECTING) || (state == ConnectionState.CONNECTED)) {
			setStatus(ConnectionStatus.STARTING_UP, "Starting up");
		} else if (state == ConnectionState.RUNNING) {
			if (info.getCode() > 0) {
				String text = info.getDisplayName() + ":" + info.getCode();
				setStatus(ConnectionStatus.CONNECTED, text);
			} else {
				setStatus(ConnectionStatus.CONNECTED, info.getDisplayName());
			}
		} else if ((state == ConnectionState.DISCONNECTED) || (state == ConnectionState.UNABLE_TO_CONNECT)
				|| (state == ConnectionState.UNABLE_TO_LOGIN) || (state == ConnectionState.IDLE) || (state == ConnectionState.DISCONNECTING)
				|| (state == ConnectionState.UNLOADING) || (state == ConnectionState.LOGGING_OUT) || (state == ConnectionState.LOGGED_OUT)) {

			String text = Messages.getMessage("General", "Disconnected");
			setStatus(ConnectionStatus.DISCONNECTED, text);
		} else if ((state == ConnectionState.RECONNECTING) || (state == ConnectionState.RECONNECTED)) {

			String text = Messages.getMessage("General", "Reconnecting");
			setStatus(ConnectionStatus.RECONNECTING, text);
		} else if ((state == ConnectionState.RELOADING) || (state == ConnectionState.LOGGING_IN) || (state == ConnectionState.LOADING)) {

			// Unlike RUNNING, this branch appends the code even when it is 0.
			String text = info.getDisplayName() + ":" + info.getCode();
			setStatus(ConnectionStatus.RELOADING, text);
		}
	}

	@Override
	public void onStateChanged(ConnectionState oldState, ConnectionState newState) {

		// Events that repeat the same state are ignored.
		if (oldState != newState) {
			updateFromState(newState, connection);

		}
	}

	/**
	 * Measures five candidate strings in the owner's font and adds 20 to the widest; for widths
	 * 90, 110, 140, 120 and 70 the result is 160.
	 */
	public int getPreferredWidth() {
		ServerConfig2 serverConfig = ServerAPI.getInstance().getHostConfig();
		String primary = serverConfig.getPrimaryHost() + ": " + serverConfig.getPrimaryPort();
		String alternate = serverConfig.getAlternateHost() + ": " + serverConfig.getAlternatePort();
		String rstr = Messages.getMessage("General", "Reconnecting");
		String dstr = Messages.getMessage("General", "Disconnected");
		FontMetrics fm = getFontMetrics(owner.labelFont);

		return MathUtil.maxOf(new int[]{fm.stringWidth(rstr), fm.stringWidth(dstr), fm.stringWidth(primary), fm.stringWidth(alternate), fm.stringWidth("Starting up")}) + 20;
    }

} /**** END OF CLASS ****/
