/*
 * Builds the login form for an order-entry account: user name, password, remember-password,
 * connect-at-startup, an optional contingencies box, a system selector and a hidden port range.
 * The constructor copies the given settings into a private AccountSettings, creates the
 * components, lays them out from the original settings, shows the panels and sets tooltips. The
 * order matters because layout and display read the fields that createComponents assigns.
 * validateInput checks only the user name and shows a popup on failure. getConnectionInfo writes
 * the form back into the private copy, adds fixed host, port and type values, and returns that
 * copy.
 */
package CVS.login.connection;

import CVS.IconLoader;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.InfoPanel2;
import CVS.ComponentsV2.Orientation;
import CVS.ComponentsV2.StyledTextPanel;
import CVS.ComponentsV2.ToolsBarSeparator;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.editors.EditorField;
import CVS.ComponentsV2.editors.IntegerField2;
import CVS.ComponentsV2.editors.PasswordField;
import CVS.util.ErrorReporter;
import CVS.i18n.Messages;
import galrivel.roe.launcher.ConnectionPoint;
import galrivel.roe.launcher.ConnectionSettings;
import CVS.order.EntitlementType;
import CVS.order.FeedSource;
import CVS.r.order.AccountSettings;
import CVS.order.text.OrderEntryUtilities;
import CVS.tabs.ListenableComboBox;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Each call to getConnectionInfo returns the same settings object, so a caller holding an earlier
 * result sees it overwritten by later calls.
 */
public class GalrivelLoginEditor extends ComponentPanel implements LoginInfoPanel {

	private ComponentPanel userNamePanel;
	private EditorField userNameField;
	private JLabel userNameLabel;

	private ComponentPanel passwordPanel;
	private PasswordField passwordField;
	private JLabel passwordLabel;

	private JCheckBox rememberPasswordBox;
	private JCheckBox connectAtStartupBox;
	private JCheckBox enableContingenciesBox;

	private IntegerField2 portRangeStartField;
	private IntegerField2 portRangeEndField;
	private JLabel portRangeLabel;
	private AutoSizeLabel systemLabel;
	private ListenableComboBox systemComboBox;

	/**
	 * Working copy filled by copyFrom in the constructor and rewritten field by field in
	 * getConnectionInfo; the form reads its initial values from the constructor argument, not from
	 * this copy.
	 */
	private AccountSettings settings;

	/**
	 * A null conn makes buildContentPane fall back to defaults: empty user name and password,
	 * remember-password selected, startup and contingencies cleared, ports 8000 to 8005.
	 */
	public GalrivelLoginEditor(AccountSettings conn, boolean vendor) {
		settings = new AccountSettings();
		settings.copyFrom(conn);

		createComponents();
		buildContentPane(conn, vendor);
		showPanels();
		updateTooltips();
	}

	/**
	 * Creates the fields that buildContentPane and showPanels later configure. The system combo
	 * box is not created here but inside buildContentPane, after the logo and credential rows are
	 * built.
	 */
	private void createComponents() {
		userNameField = new EditorField("userName");
		userNameLabel = new JLabel(Messages.getMessage("General", "id_settings_username") + ":");

		passwordLabel = new JLabel(Messages.getMessage("General", "id_settings_password") + ":");
		passwordField = new PasswordField("password");

		rememberPasswordBox = new JCheckBox(Messages.getMessage("General", "id_settings_remember_my_password"));

		connectAtStartupBox = new JCheckBox(Messages.getMessage("OrderEntry", "Connect at startup"));
		enableContingenciesBox = new JCheckBox(Messages.getMessage("OrderEntry", "Enable contingencies"));

		userNamePanel = new ComponentPanel();

		passwordPanel = new ComponentPanel();

		portRangeStartField = new IntegerField2("");
		portRangeLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Ports Range"));
		portRangeEndField = new IntegerField2("");
	}

	@Override
	public void dispose() {
		if (canClose())
			return;

		super.dispose();
	}

	/**
	 * Stacks the rows top to bottom in vPanel: logo header, user name, password with remember box,
	 * system, hidden port range, startup box and, in simulation mode, the contingencies box. A
	 * trademark disclaimer goes to the south edge. Any Throwable is reported rather than rethrown,
	 * so the constructor finishes with whatever was added before the failure.
	 */
	private void buildContentPane(AccountSettings conn, boolean vendor) {
		try {
			Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
			int margin = 5;

			userNameLabel.setFont(f);
			userNameLabel.setToolTipText(getUserNameTooltip());

			userNameField.setToolTipText(getUserNameTooltip());
			userNameField.setText(conn != null ? conn.getString(AccountSettings.usernameKey) : "");
			userNameField.setFont(f);

			passwordLabel.setFont(f);

			passwordField.setText(conn != null ? conn.getString(AccountSettings.passwordKey) : "");
			passwordField.setFont(f);

			rememberPasswordBox.setFont(f);
			// With no stored settings remember-password starts selected, while the next two boxes
			// start cleared.
			rememberPasswordBox.setSelected(conn != null ? conn.getBoolean(AccountSettings.rememberPassKey) : true);

			connectAtStartupBox.setFont(f);
			connectAtStartupBox
					.setSelected(conn != null ? conn.getBoolean(AccountSettings.connectAtStartupKey) : false);

			enableContingenciesBox.setFont(f);
			enableContingenciesBox
					.setSelected(conn != null ? conn.getBoolean(AccountSettings.connectThroughContingenciesAdapterKey)
							: false);

			ComponentPanel vPanel = new ComponentPanel();
			vPanel.setLayout(new BoxLayout(vPanel, BoxLayout.Y_AXIS));
			vPanel.add(Box.createVerticalGlue());
			vPanel.add(Box.createVerticalStrut(10));

			ComponentPanel logoPanel = new ComponentPanel();
			logoPanel.setLayout(new BoxLayout(logoPanel, BoxLayout.X_AXIS));
			logoPanel.add(Box.createHorizontalGlue());
			String pathname = "trading platform galrivel black";
			logoPanel.add(new JLabel(IconLoader.loadIcon(pathname)));
			logoPanel.add(Box.createHorizontalGlue());
			pathname = "powered by omne small black";
			logoPanel.add(new JLabel(IconLoader.loadIcon(pathname)));
			logoPanel.add(Box.createHorizontalGlue());
			ComponentPanel headerPanel = new ComponentPanel();
			headerPanel.setBorder(BorderFactory.createEmptyBorder(margin, margin, margin, margin));
			headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.Y_AXIS));
			headerPanel.add(logoPanel);
			headerPanel.add(new ToolsBarSeparator(Orientation.HORIZONTAL));
			vPanel.add(headerPanel);
			vPanel.add(Box.createVerticalGlue());
			vPanel.add(Box.createVerticalStrut(10));

			// Field width grows with the font: a 12-point font gives 12*10+70 = 190 pixels, and
			// the checkbox, system and port rows use 192.
			int preferedSize = f.getSize() * 10 + 70;

			userNamePanel.setLayout(new BoxLayout(userNamePanel, BoxLayout.Y_AXIS));
			userNamePanel.add(createHorizontalPanel(userNameLabel, userNameField, preferedSize));
			userNamePanel.add(Box.createVerticalGlue());
			userNamePanel.add(Box.createVerticalStrut(10));
			vPanel.add(userNamePanel);

			passwordPanel.setLayout(new BoxLayout(passwordPanel, BoxLayout.Y_AXIS));
			passwordPanel.add(createHorizontalPanel(passwordLabel, passwordField, preferedSize));
			passwordPanel.add(Box.createVerticalGlue());
			passwordPanel.add(Box.createVerticalStrut(10));
			passwordPanel.add(
					createHorizontalPanel(new ComponentPanel(), rememberPasswordBox, 2 + preferedSize));
			passwordPanel.add(Box.createVerticalGlue());
			passwordPanel.add(Box.createVerticalStrut(10));
			vPanel.add(passwordPanel);

			systemComboBox = new ListenableComboBox();
			// The list holds every connection point known to ConnectionSettings at the time the
			// form is built.
			systemComboBox.setModel(new DefaultComboBoxModel<>(ConnectionSettings.connectionPoints.copyElements()));
			systemComboBox.setFont(f);
			if (conn != null) {
				String point = conn.getString(AccountSettings.connectionPointKey);
				if (point != null) {
					// The stored string is wrapped as a ConnectionPoint with the same value in
					// both positions, so whether an item gets selected depends on how
					// ConnectionPoint compares that instance with the listed ones.
					ConnectionPoint connectionPoint = new ConnectionPoint(point, point);
					systemComboBox.setSelectedItem(connectionPoint);
				}
			}

			systemLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry", "System:"));
			vPanel.add(createHorizontalPanel(systemLabel, systemComboBox, 2 + preferedSize));

			portRangeStartField.setMinimumSize(new Dimension(20, 20));
			// Without stored settings the range starts at 8000 and, further down, ends at 8005.
			if (conn != null) {
				int startPort = conn.getInt(AccountSettings.portRangeFromKey);
				portRangeStartField.setValue(startPort);
			} else
				portRangeStartField.setValue(8000);
			portRangeLabel.setFont(f);
			portRangeLabel.setToolTipText(Messages.getMessage("OrderEntry", "Ports Range"));
			portRangeEndField.setToolTipText(Messages.getMessage("OrderEntry", "Ports Range"));
			portRangeEndField.setMinimumSize(new Dimension(20, 20));
			if (conn != null) {
				int endPort = conn.getInt(AccountSettings.portRangeToKey);
				portRangeEndField.setValue(endPort);
			} else
				portRangeEndField.setValue(8005);

			ComponentPanel portRangePanel = new ComponentPanel();
			portRangePanel.setLayout(new BoxLayout(portRangePanel, BoxLayout.X_AXIS));
			// BoxLayout ignores the BorderLayout constraints, so start field, dash and end field
			// simply sit left to right in the order added.
			portRangePanel.add(portRangeStartField, BorderLayout.WEST);
			portRangePanel.add(new AutoSizeLabel("-"),BorderLayout.CENTER);
			portRangePanel.add(portRangeEndField, BorderLayout.EAST);

			JComponent portsRangePanel = createHorizontalPanel(portRangeLabel,
					portRangePanel,2 + preferedSize);
			vPanel.add(portsRangePanel);
			// The port range row is hidden but stays in the form, so getConnectionInfo still saves
			// both port values even though the user cannot see or edit them.
			portsRangePanel.setVisible(false);

			vPanel.add(createHorizontalPanel(new ComponentPanel(), connectAtStartupBox, 2 + preferedSize));
			// The contingencies box is only shown in simulation mode, while getConnectionInfo
			// saves its state in every mode.
			if (OrderEntryUtilities.isSimulationMode()) {
				vPanel.add(Box.createVerticalStrut(10));
				vPanel.add(createHorizontalPanel(new ComponentPanel(), enableContingenciesBox, 2 + preferedSize));
			}
			vPanel.add(Box.createVerticalGlue());
			vPanel.add(Box.createVerticalStrut(10));

			setLayout(new BorderLayout());
			add(vPanel, BorderLayout.CENTER);

			StyledTextPanel disclaimerPanel = new StyledTextPanel();
			disclaimerPanel.startBlock((byte) 1);
			disclaimerPanel.appendIcon(IconLoader.loadIcon("trading platform galrivel black"));
			disclaimerPanel.applyFontStyle(12);
			String message = Messages.getMessage("OrderEntry", "is_a_trademark_of_galrivel");
			// Below 25 points each trademark text is split after its first comma into two blocks.
			// With no comma, indexOf gives -1, so the first block is empty and the whole text
			// lands in the second.
			if (f.getSize() < 25) {
				int b = message.indexOf(",");
				disclaimerPanel.appendText(message.substring(0, b + 1));
				disclaimerPanel.startBlock((byte) 1);
				disclaimerPanel.appendText(message.substring(b + 1));
			} else
				disclaimerPanel.appendText(message);
			disclaimerPanel.startBlock();
			disclaimerPanel.startBlock((byte) 1);
			disclaimerPanel.appendIcon(IconLoader.loadIcon("powered by omne small"));
			message = Messages.getMessage("OrderEntry", "is_a_trademark_of_omnesys");
			if (f.getSize() < 25) {
				int b = message.indexOf(",");
				disclaimerPanel.appendText(message.substring(0, b + 1));
				disclaimerPanel.startBlock((byte) 1);
				disclaimerPanel.appendText(message.substring(b + 1));
			} else
				disclaimerPanel.appendText(message);

			ComponentPanel horizontalPanel;
			horizontalPanel = new ComponentPanel();
			horizontalPanel.setLayout(new BoxLayout(horizontalPanel, BoxLayout.X_AXIS));
			horizontalPanel.add(new InfoPanel2(disclaimerPanel));
			horizontalPanel.add(Box.createHorizontalGlue());

			ComponentPanel disclaimerBorderDouble = new ComponentPanel();
			disclaimerBorderDouble.setBorder(BorderFactory.createEmptyBorder(margin, margin, margin, margin));
			disclaimerBorderDouble.setLayout(new BoxLayout(disclaimerBorderDouble, BoxLayout.Y_AXIS));
			disclaimerBorderDouble.add(new ToolsBarSeparator(Orientation.HORIZONTAL));
			disclaimerBorderDouble.add(Box.createVerticalStrut(margin));
			disclaimerBorderDouble.add(horizontalPanel);
			disclaimerBorderDouble.add(Box.createVerticalStrut(margin));
			disclaimerBorderDouble.add(new ToolsBarSeparator(Orientation.HORIZONTAL));

			add(disclaimerBorderDouble, BorderLayout.SOUTH);
		} catch (Throwable e) {
			// Errors are reported instead of rethrown, matching the other builders in this class.
			ErrorReporter.report(e, this.getClass(), "GalrivelLoginInfoEditor - build content pane");
		}
	}

	/**
	 * Builds one row: a 5-pixel gap, the label, a gap, glue, the field, a final gap. The field's
	 * minimum, maximum and preferred sizes are all set to the same dimension, so BoxLayout cannot
	 * stretch or shrink it and the glue pushes it to the right edge. On error the row is returned
	 * anyway, with whatever was added before the failure.
	 */
	private ComponentPanel createHorizontalPanel(JComponent label, JComponent field, int preferedSize) {
		ComponentPanel panel = new ComponentPanel();
		try {
			Font defaultFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
			FontMetrics fm = getFontMetrics(defaultFont);
			// The height is the font's line height but never below 20: a line height of 15 gives
			// 20, one of 24 gives 24.
			int height = Math.max(fm.getHeight(), 20);
			Dimension d = new Dimension(preferedSize, height);
			field.setMinimumSize(d);
			field.setMaximumSize(d);
			field.setPreferredSize(d);

			panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
			panel.add(Box.createHorizontalStrut(5));
			panel.add(label);
			panel.add(Box.createHorizontalStrut(5));
			panel.add(Box.createHorizontalGlue());
			panel.add(field);
			panel.add(Box.createHorizontalStrut(5));
		} catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "GalrivelLoginInfoEditor - create horizontal panel");
		}
		return panel;
	}

	/**
	 * Makes the user name, password and startup rows visible and resets the user name label;
	 * validate then lays the panel out again after these changes.
	 */
	private void showPanels() {
		userNamePanel.setVisible(true);
		passwordPanel.setVisible(true);
		connectAtStartupBox.setVisible(true);

		userNameLabel.setText(Messages.getMessage("General", "id_settings_username") + ":");
		validate();
	}

	private String getUserNameTooltip() {
		return Messages.getMessage("OrderEntry", "Order Entry User Name");
	}

	private String getPasswordTooltip() {
		return Messages.getMessage("OrderEntry", "Order Entry Password");
	}

	private String getRememberPasswordText() {
		return Messages.getMessage("General", "id_settings_remember_my_password");
	}

	/**
	 * Adds the password and remember-password tooltips, which buildContentPane does not set; the
	 * user name tooltips are set again with the same text.
	 */
	private void updateTooltips() {
		try {
			userNameLabel.setToolTipText(getUserNameTooltip());
			userNameField.setToolTipText(getUserNameTooltip());

			passwordLabel.setToolTipText(getPasswordTooltip());
			passwordField.setToolTipText(getPasswordTooltip());

			rememberPasswordBox.setToolTipText(getRememberPasswordText());
		} catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "update tooltips");
		}
	}

	@Override
	public boolean validateInput() {
		boolean valid = true;

		StringBuffer errorBuffer = new StringBuffer();
		if (userNameField.isVisible() && !AccountSettings.isValidSetting(AccountSettings.usernameKey, userNameField.getText())) {
			errorBuffer.append("Invalid user name.");
			errorBuffer.append("\n");
		}
		if (errorBuffer.length() > 0) {
			MessageWindow mw = new MessageWindow(errorBuffer.toString(), MessageWindow.errorLevel);
			mw.showPopupTitled(this, "Error", true);
			valid = false;
		}
		return valid;
	}

	@Override
	public AccountSettings getConnectionInfo() {
		settings.setValue(AccountSettings.providerKey, FeedSource.RTH);
		settings.setString(AccountSettings.usernameKey, userNameField.getText());
		settings.setString(AccountSettings.passwordKey,passwordField.getPassword());
		settings.setBoolean(AccountSettings.rememberPassKey, rememberPasswordBox.isSelected());
		settings.setBoolean(AccountSettings.connectAtStartupKey, connectAtStartupBox.isSelected());
		settings.setBoolean(AccountSettings.connectThroughContingenciesAdapterKey, enableContingenciesBox.isSelected());
		settings.setInt(AccountSettings.portRangeFromKey, portRangeStartField.getValue());
		settings.setInt(AccountSettings.portRangeToKey, portRangeEndField.getValue());

		settings.setString(AccountSettings.hostKey, "127.0.0.1");
		settings.setInt(AccountSettings.portKey, 8866);
		settings.setString(AccountSettings.altHostKey, "127.0.0.1");
		settings.setInt(AccountSettings.altPortKey, 8866);
		// Needs a selected ConnectionPoint in the combo box; its code is stored as text through
		// string concatenation.
		settings.setString(AccountSettings.connectionPointKey, "" + ((ConnectionPoint) systemComboBox.getSelectedItem()).code);
		settings.setValue(AccountSettings.connectionTypeKey, EntitlementType.ORDER_ENTRY);

		return settings;
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	/**
	 * Also switches each input, because enabling or disabling a Swing container does not carry
	 * over to its children.
	 */
	@Override
	public void setEnabled(boolean bEnabled) {
		super.setEnabled(bEnabled);
		setFieldsEnabled(bEnabled);
	}

	private void setFieldsEnabled(boolean enabled) {
		userNameField.setEnabled(enabled);
		passwordField.setEnabled(enabled);

		rememberPasswordBox.setEnabled(enabled);
		connectAtStartupBox.setEnabled(enabled);
		enableContingenciesBox.setEnabled(enabled);

		portRangeStartField.setEnabled(enabled);
		portRangeEndField.setEnabled(enabled);
		
		systemComboBox.setEnabled(enabled);
	}
}
