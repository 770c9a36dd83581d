/*
 * Builds the login form for a paper trading connection: server address, port, connect-at-startup
 * and two contingency boxes shown by mode and product type. The constructor copies the given
 * settings into a private AccountSettings, creates the components, then lays them out using values
 * read from the original settings. getConnectionInfo writes the form back into that copy and
 * returns it. It takes user name, password and firm from ServiceLocator rather than from the form.
 * validateInput accepts any input.
 */
package CVS.login.connection;

import CVS.AppVersion;
import CVS.IconLoader;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.Orientation;
import CVS.ComponentsV2.ToolsBarSeparator;
import CVS.ComponentsV2.editors.EditorField;
import CVS.ComponentsV2.editors.IntegerField2;
import CVS.util.ErrorReporter;
import CVS.i18n.Messages;
import CVS.order.FeedSource;
import CVS.order.text.OrderEntryUtilities;
import CVS.quotes.ServiceLocator;
import CVS.r.order.AccountSettings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

class PaperTradingLoginEditor extends ComponentPanel implements LoginInfoPanel {

	private boolean initialized9;

	private JCheckBox connectAtStartupBox;
	private JCheckBox enableContingenciesBox;
	/**
	 * Separate from enableContingenciesBox: this one is stored under connectThroughCtsKey and is
	 * shown only when AppVersion reports product type 4.
	 */
	private JCheckBox connectThroughContingenciesBox;
	private EditorField addressField;
	private IntegerField2 portField;

	/**
	 * Working copy made in the constructor; getConnectionInfo overwrites its fields and returns
	 * this same object on every call.
	 */
	private AccountSettings settings;

	public PaperTradingLoginEditor(AccountSettings conn) {
		settings = new AccountSettings();
		settings.copyFrom(conn);

		createComponents();
		buildContentPane(conn);
	}

	private void createComponents() {
		initialized9 = false;

		connectAtStartupBox = new JCheckBox(Messages.getMessage("OrderEntry", "Connect at startup"));
		connectThroughContingenciesBox = new JCheckBox(Messages.getMessage("OrderEntry", "Connect through contingencies server"));

		enableContingenciesBox = new JCheckBox(Messages.getMessage("OrderEntry", "Enable contingencies"));
		addressField = new EditorField("address");
		portField = new IntegerField2("port");
	}

	/**
	 * Stacks header logo, address row, port row, startup box and the optional boxes in vPanel. Any
	 * Throwable is reported rather than rethrown, so the constructor finishes with whatever was
	 * added before the failure.
	 */
	private void buildContentPane(AccountSettings conn) {
		try {
			Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
			// Width grows with the font: a 12-point font gives 12*11+70 = 202 pixels, and the port
			// row gets a third of that, 67.
			int panelWidth = f.getSize() * 11 + 70;

			connectAtStartupBox.setFont(f);
			connectAtStartupBox
					.setSelected(conn != null ? conn.getBoolean(AccountSettings.connectAtStartupKey) : false);

			enableContingenciesBox.setFont(f);
			enableContingenciesBox
					.setSelected(conn != null ? conn.getBoolean(AccountSettings.connectThroughContingenciesAdapterKey) : false);

			connectThroughContingenciesBox.setFont(f);
			connectThroughContingenciesBox
					.setSelected(conn != null ? conn.getBoolean(AccountSettings.connectThroughCtsKey) : false);

			ComponentPanel addressPanel = new ComponentPanel();

			// create the address panel
			JLabel addressLabel = new JLabel(Messages.getMessage("OrderEntry", "IP/DNS Address") + ":");
			addressLabel.setFont(f);
			addressLabel.setToolTipText(Messages.getMessage("OrderEntry", "IP or DNS for Order Entry Server"));

			addressField.setToolTipText(Messages.getMessage("OrderEntry", "IP or DNS for Order Entry Server"));
			// Without stored settings the address starts as a fixed host name and the port as
			// 9008, and all three boxes start cleared.
			addressField.setText(conn != null ? conn.getString(AccountSettings.hostKey) : "pts.orderserver.example");
			addressField.setFont(f);

			ComponentPanel portPanel = new ComponentPanel();

			// create the port panel
			JLabel portLabel = new JLabel(Messages.getMessage("OrderEntry", "Port") + ":");
			portLabel.setFont(f);
			portLabel.setToolTipText(Messages.getMessage("OrderEntry", "Port for Order Entry Server"));

			portField.setToolTipText(Messages.getMessage("OrderEntry", "Port for Order Entry Server"));
			portField.setValue(conn != null ? conn.getInt(AccountSettings.portKey) : 9008);
			portField.setFont(f);

			int outerBorderSize = 5;

			ComponentPanel vPanel = new ComponentPanel();
			vPanel.setLayout(new BoxLayout(vPanel, BoxLayout.Y_AXIS));

			// create the logo panel
			ComponentPanel logoPanel = new ComponentPanel();
			logoPanel.setBackground(Color.WHITE);
			logoPanel.setLayout(new BoxLayout(logoPanel, BoxLayout.X_AXIS));
			logoPanel.add(Box.createHorizontalGlue());
			logoPanel.add(new JLabel(IconLoader.loadIcon("order_entry/logo/PTS.png")));
			logoPanel.add(Box.createHorizontalGlue());

			ComponentPanel headerPanel = new ComponentPanel();
			headerPanel.setBorder(BorderFactory.createEmptyBorder(outerBorderSize, outerBorderSize, outerBorderSize,
					outerBorderSize));
			headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.Y_AXIS));
			headerPanel.add(new ToolsBarSeparator(Orientation.HORIZONTAL));
			headerPanel.add(logoPanel);
			headerPanel.add(new ToolsBarSeparator(Orientation.HORIZONTAL));
			vPanel.add(headerPanel);

			addressPanel.setLayout(new BoxLayout(addressPanel, BoxLayout.Y_AXIS));
			addressPanel.add(createHorizontalPanel(addressLabel, addressField, panelWidth));
			addressPanel.add(Box.createVerticalGlue());
			addressPanel.add(Box.createVerticalStrut(10));
			vPanel.add(addressPanel);

			portPanel.setLayout(new BoxLayout(portPanel, BoxLayout.Y_AXIS));
			portPanel.add(createHorizontalPanel(portLabel, portField, panelWidth / 3));
			portPanel.add(Box.createVerticalGlue());
			portPanel.add(Box.createVerticalStrut(10));
			vPanel.add(portPanel);
			
			vPanel.add(createHorizontalPanel(new JLabel(), connectAtStartupBox, panelWidth));

			// The enable box appears only in simulation mode, but getConnectionInfo saves its
			// state in every mode.
			if (OrderEntryUtilities.isSimulationMode()) {
				vPanel.add(Box.createVerticalStrut(10));
				vPanel.add(createHorizontalPanel(new ComponentPanel(), enableContingenciesBox, panelWidth - 1));
			}

			vPanel.add(Box.createVerticalGlue());
			vPanel.add(Box.createVerticalStrut(10));

			// Shown only for product type 4, yet its state is saved by getConnectionInfo for every
			// product type.
			if (AppVersion.getProductType() == 4) {
				vPanel.add(createHorizontalPanel(new JLabel(), connectThroughContingenciesBox, panelWidth));
				vPanel.add(Box.createVerticalGlue());
				vPanel.add(Box.createVerticalStrut(10));
			}

			setLayout(new BorderLayout());
			add(vPanel, BorderLayout.CENTER);
		} catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "PaperTradingLoginInfoEditor - build content pane");
		}
	}

	/**
	 * Builds one row: gap, label, gap, glue, field, gap. The field is fixed to panelWidth by the
	 * font's line height, at least 20 pixels. The port field alone is wrapped in an inner panel
	 * with glue after it. That panel is given the full form width through setWidth2, so the narrow
	 * port box sits at the start of a wider area.
	 */
	private ComponentPanel createHorizontalPanel(JComponent label, JComponent field, int panelWidth) {
		ComponentPanel panel = new ComponentPanel();
		try {

			Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
			FontMetrics fm = getFontMetrics(f);
			// Same formula as panelWidth in buildContentPane, so the port's inner panel spans the
			// full form width: 202 pixels for a 12-point font.
			int containerWidth = f.getSize() * 11 + 70;
			Dimension d = new Dimension(panelWidth, Math.max(fm.getHeight(), 20));
			field.setMinimumSize(d);
			field.setMaximumSize(d);
			field.setPreferredSize(d);

			panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
			panel.add(Box.createHorizontalStrut(5));
			panel.add(label);
			panel.add(Box.createHorizontalStrut(5));
			panel.add(Box.createHorizontalGlue());
			if (field == portField) {
				ComponentPanel p = new ComponentPanel();
				p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
				p.add(field);
				p.add(Box.createHorizontalGlue());
				p.setWidth2(containerWidth);
				panel.add(p);
			} else
				panel.add(field);
			panel.add(Box.createHorizontalStrut(5));
		} catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "PaperTradingLoginInfoEditor - create Horizontal Panel");
		}
		return panel;
	}

	@Override
	public boolean validateInput() {
		boolean valid = true;
		return valid;
	}

	@Override
	public AccountSettings getConnectionInfo() {
		ServiceLocator sl = ServiceLocator.getInstance();
		settings.setValue(AccountSettings.providerKey, FeedSource.PTS);
		settings.setString(AccountSettings.usernameKey, sl.getUserName());
		settings.setString(AccountSettings.passwordKey, sl.getPassword());
		settings.setString(AccountSettings.firmKey, sl.getFirmId());

		settings.setString(AccountSettings.hostKey, addressField.getText());
		settings.setInt(AccountSettings.portKey, portField.getValue());
		settings.setBoolean(AccountSettings.connectAtStartupKey, connectAtStartupBox.isSelected());
		settings.setBoolean(AccountSettings.connectThroughContingenciesAdapterKey, enableContingenciesBox.isSelected());
		settings.setBoolean(AccountSettings.connectThroughCtsKey, connectThroughContingenciesBox.isSelected());

		return settings;
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public void setEnabled(boolean bEnabled) {
		super.setEnabled(bEnabled);
		setFieldsEnabled(bEnabled);
	}

	private void setFieldsEnabled(boolean enabled) {
		addressField.setEnabled(enabled);
		portField.setEnabled(enabled);

		connectAtStartupBox.setEnabled(enabled);
		enableContingenciesBox.setEnabled(enabled);
		connectThroughContingenciesBox.setEnabled(enabled);
	}
}
