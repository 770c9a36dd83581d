/*
 * An HTTP proxy form with an enable checkbox and fields for host, port, user name and password.
 * The checkbox enables or disables the four fields. Actions from the fields are routed through
 * onAction, which notifies registered StringActionListeners with this pane's id. getConfig builds
 * a fresh ProxySettings from whatever the fields hold at the moment, and applyFont resizes the
 * fields from the font's metrics, so layout widths follow the chosen font.
 */
package CVS.hub.testsettings;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.DisposablePanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.editors.IntegerField2;
import CVS.ComponentsV2.editors.PasswordField;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.quotes.ProxySettings;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

class HttpProxyPane extends DisposablePanel
{
	/**
	 * Sent as the command string to every listener, so a listener can tell which pane fired. The
	 * settings dialog matches on these ids.
	 */
	private String paneId;
	private CVSCheckBox enabledCheckBox;
	private JTextField usernameField;
	private PasswordField passwordField;
	private JTextField serverField;
	private IntegerField2 portField;
	private JLabel userLabel;
	private JLabel passwordLabel;
	private JLabel hostLabel;
	private JLabel portLabel;
	/**
	 * Created only at the end of the constructor, so nothing may call notifyListeners before then.
	 */
	private ObjectList listeners;
	private ActionHandler handler;

	public HttpProxyPane(String paneId, ProxySettings config)
	{
		super();

		this.paneId = paneId;

		// Build the UI components
		this.enabledCheckBox = new CVSCheckBox("enabled", Messages.getMessage("General", "Use HTTP Proxy"), false);
		this.serverField = new JTextField();
		this.portField = new IntegerField2("");
		// The port bounds cover the full 0 to 65535 TCP range.
		portField.setMinimum(0);
		portField.setMaximum(65535);
		this.usernameField = new JTextField();
		this.passwordField = new PasswordField("");

		// Build the layout
		this.buildLayout();

		// Configure the UI
		if (config != null)
		{
			// When config is present, the form is prefilled from it. Otherwise every field starts
			// empty and the proxy starts disabled.
			this.enabledCheckBox.setSelected(config.isEnabled());
			this.serverField.setText(config.getHost());
			this.portField.setValue(config.getPort());
			this.usernameField.setText(config.getUserName());
			this.passwordField.setText(config.getPassword());
		}
		else
		{
			this.enabledCheckBox.setSelected(false);
		}
		// Syncs the enabled state of the fields with the checkbox before the handler is attached.
		// The "enabled" branch never calls notifyListeners, so running it while the list is still
		// null is fine.
		onAction("enabled");

		// Configure the action commands
		this.enabledCheckBox.setActionCommand("enabled");
		this.serverField.setActionCommand("server");
		this.portField.setActionCommand("port");
		this.usernameField.setActionCommand("username");
		this.passwordField.setActionCommand("password");

		this.handler = new ActionHandler(this);
		this.serverField.addActionListener(handler);
		this.portField.addActionListener(handler);
		this.usernameField.addActionListener(handler);
		this.passwordField.addActionListener(handler);
		this.enabledCheckBox.addActionListener(handler);

		// Done
		this.listeners = new ObjectList(1);
	}

	@Override
	public void destroy()
	{
		if (canClose())
			return;

		// Remove listeners first
		listeners.release();
		serverField.removeActionListener(handler);
		portField.removeActionListener(handler);
		usernameField.removeActionListener(handler);
		passwordField.removeActionListener(handler);
		enabledCheckBox.removeActionListener(handler);
		handler = null;
		super.destroy();
	}

	public ProxySettings getConfig()
	{
		// A new ProxySettings is built on every call from the current field contents, including
		// text typed into disabled fields.
		return new ProxySettings(enabledCheckBox.isSelected(), serverField.getText(), portField.getValue(), usernameField.getText(),
				passwordField.getPassword());
	}

	/**
	 * Stacks four sections vertically: the checkbox row, the host row, the port row, and a
	 * sub-panel holding the user and password rows. Vertical glue between the sections shares out
	 * spare height.
	 */
	private void buildLayout()
	{
		JPanel topPane = new JPanel();
		topPane.setLayout(new BoxLayout(topPane, BoxLayout.X_AXIS));
		topPane.add(Box.createHorizontalStrut(7));
		topPane.add(enabledCheckBox);
		topPane.add(Box.createHorizontalGlue());

		JPanel serverPane = new JPanel();
		hostLabel = new JLabel(Messages.getMessage("General", "IP/DNS Address") + ":");
		serverPane.setLayout(new BoxLayout(serverPane, BoxLayout.X_AXIS));
		serverPane.add(Box.createHorizontalStrut(10));
		serverPane.add(hostLabel);
		serverPane.add(Box.createHorizontalStrut(10));
		// Glue between label and field pushes the label to the left edge and the field to the
		// right edge of each row.
		serverPane.add(Box.createHorizontalGlue());
		serverPane.add(serverField);
		serverPane.add(Box.createHorizontalStrut(10));

		JPanel portPane = new JPanel();
		portLabel = new JLabel(Messages.getMessage("General", "Stream Port") + ":");
		portPane.setLayout(new BoxLayout(portPane, BoxLayout.X_AXIS));
		portPane.add(Box.createHorizontalStrut(10));
		portPane.add(portLabel);
		portPane.add(Box.createHorizontalStrut(10));
		portPane.add(Box.createHorizontalGlue());
		portPane.add(portField);
		portPane.add(Box.createHorizontalStrut(10));

		JPanel authenticationPane = new JPanel();
		userLabel = new JLabel(Messages.getMessage("General", "User"));
		JPanel userPane = new JPanel();
		userPane.setLayout(new BoxLayout(userPane, BoxLayout.X_AXIS));
		userPane.add(Box.createHorizontalStrut(10));
		userPane.add(userLabel);
		userPane.add(Box.createHorizontalGlue());
		userPane.add(usernameField);
		userPane.add(Box.createHorizontalStrut(10));

		passwordLabel = new JLabel(Messages.getMessage("General", "id_settings_password"));
		JPanel passwordPane = new JPanel();
		passwordPane.setLayout(new BoxLayout(passwordPane, BoxLayout.X_AXIS));
		passwordPane.add(Box.createHorizontalStrut(10));
		passwordPane.add(passwordLabel);
		passwordPane.add(Box.createHorizontalGlue());
		passwordPane.add(passwordField);
		passwordPane.add(Box.createHorizontalStrut(10));

		authenticationPane.setLayout(new BoxLayout(authenticationPane, BoxLayout.Y_AXIS));
		authenticationPane.add(Box.createVerticalStrut(10));
		authenticationPane.add(userPane);
		authenticationPane.add(Box.createVerticalStrut(10));
		authenticationPane.add(passwordPane);

		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.add(Box.createVerticalStrut(10));
		this.add(Box.createVerticalGlue());
		this.add(topPane);
		this.add(Box.createVerticalStrut(10));
		this.add(Box.createVerticalGlue());
		this.add(serverPane);
		this.add(Box.createVerticalStrut(10));
		this.add(portPane);
		this.add(Box.createVerticalGlue());
		this.add(authenticationPane);
		this.add(Box.createVerticalStrut(10));
	}

	/**
	 * The "enabled" command only changes which fields can be edited and tells no listeners.
	 * Toggling the checkbox alone therefore never triggers the dialog's Ok handling, while any
	 * other command does.
	 */
	void onAction(String command)
	{
		if (command.equals("enabled"))
		{
			boolean enabled = enabledCheckBox.isSelected();
			serverField.setEnabled(enabled);
			portField.setEnabled(enabled);
			usernameField.setEnabled(enabled);
			passwordField.setEnabled(enabled);
		}
		else
		{
			notifyListeners();
		}
	}

	public void addListener(StringActionListener listener)
	{
		this.listeners.add(listener);
	}

	public void removeListener(StringActionListener listener)
	{
		// Removal matches by reference, so an equal but separate listener object is not removed.
		this.listeners.removeIdentity(listener);
	}

	private void notifyListeners()
	{
		// Each listener call is guarded on its own, so an exception is reported and the remaining
		// listeners are still notified.
		for (int i = 0; i < this.listeners.size(); i++)
		{
			StringActionListener l = (StringActionListener) this.listeners.get(i);
			try
			{
				l.actionPerformed(this.paneId);
			}
			catch (Exception e)
			{
				ErrorReporter.report(e, this.getClass(), "Login/HTTPProxyPane - actionPerformed");
			}
		}
	}

	public void applyFont(Font font)
	{
		if (this.canClose() || font == null)
			return;
		// The check compares references, so an equal but separate Font object is applied again and
		// resizes the fields again.
		if (this.getFont() == font)
			return;

		this.setFont(font);

		try
		{
			enabledCheckBox.setFont(font);
			usernameField.setFont(font);
			passwordField.setFont(font);
			serverField.setFont(font);
			portField.setFont(font);
			passwordLabel.setFont(font);
			portLabel.setFont(font);
			hostLabel.setFont(font);
			userLabel.setFont(font);
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, this.getClass(), "HTTP Proxy Pane - Update components font");
		}

		// Field sizes depend on the font metrics, so they are recomputed after every real font
		// change.
		this.resizeFields();
	}

	private void resizeFields()
	{
		if (this.canClose())
			return;

		Font font = this.getFont();

		if (font == null)
			return;

		try
		{
			FontMetrics fm;
			fm = FallbackFont.getMetrics(font);
			// Height has a floor of 20 and the base width is four 'W' widths with a floor of 50.
			// For example, with a height of 15 and a 'W' width of 11, w becomes 50 and h becomes
			// 20. That gives a 50x20 port field, 100x20 user and password fields, and a 200x20
			// host field.
			int h = Math.max(fm.getHeight(), 20);
			int w = Math.max(fm.charWidth('W') * 4, 50);

			Dimension size = new Dimension(w, h);
			Dimension hostSize = new Dimension(w * 4, h);
			Dimension wide = new Dimension(w * 2, h);

			// Setting minimum, maximum and preferred size to the same value stops BoxLayout from
			// stretching or shrinking the field.
			serverField.setPreferredSize(hostSize);
			serverField.setMinimumSize(hostSize);
			serverField.setMaximumSize(hostSize);
			portField.setFixedSize(size);
			usernameField.setMaximumSize(wide);
			usernameField.setMinimumSize(wide);
			usernameField.setPreferredSize(wide);
			passwordField.setMaximumSize(wide);
			passwordField.setMinimumSize(wide);
			passwordField.setPreferredSize(wide);

		} catch (Throwable t){ ErrorReporter.report(t, this.getClass(), "HTTP Proxy Pane - Update components size"); }

	}
}
