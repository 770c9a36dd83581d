/*
 * Builds a settings pane that stacks an authentication-mode section, a data-server section and a
 * Keycloak section, separated by toolbar separators. loadSettings fills the Keycloak URL, realm
 * and callback port from the user configuration when its version matches the base configuration,
 * and from the base configuration otherwise. saveSettings stamps the user configuration with the
 * base version, stores the controls into it and reloads AuthSettings. resetFields puts the base
 * configuration's Keycloak values back into the controls and is wired to the Reset button through
 * KcResetListener. The data-server part is a ServerSettingsPane, whose settings getConfig returns.
 */
package CVS.hub.testsettings;

import CVS.AppVersion;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ToolsBarSeparator;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.editors.EditorField;
import CVS.history.dropdown.HistoryDropdownController;
import CVS.i18n.Messages;
import CVS.serverconfig.ServerSettings;
import CVS.auth3.AuthConfig2;
import CVS.auth3.AuthMode;
import CVS.auth3.AuthSettings;
import CVS.auth3.BaseConfig;
import CVS.auth3.UserConfig;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * Settings panel displaying the following controls:
 * 
 * <ul>
 * <li> Authentication mode
 * <li> Data server
 * <li> Keycloak configuration
 * </ul>
 */
public class ProdSettingsPane extends ComponentPanel {
	
	/**
	 * Used by createDataServerSection to decide whether to show the data-server title; dispose
	 * sets it to null.
	 */
	private ServerSettings config;
	private EditorField kcUrlField;
	private EditorField kcRealmField;
	private ComponentButton resetButton;
	
	private CallbackPortPane callbackPortPane;
	
	private AutoSizeLabel keycloakLabel;
	private AutoSizeLabel urlLabel;
	private AutoSizeLabel realmLabel;
	private AutoSizeLabel callbackLabel;
	
	private AuthModePane authModePane;
	private AutoSizeLabel authenticationLabel;
	
	private ServerSettingsPane loginTestPanel;

	private AutoSizeLabel dataServerLabel;
	
	/**
	 * config and the auth and data-server controls are created before layoutPane because its
	 * section builders add them; the Keycloak controls are created inside layoutPane.
	 */
	public ProdSettingsPane(ServerSettings config, HistoryDropdownController dropdownController) {
		this.config = config;
		authModePane  = new AuthModePane();
		authenticationLabel = new AutoSizeLabel(Messages.getMessage("Properties", "id_authentication"));

		loginTestPanel = new ServerSettingsPane("", config, dropdownController);
		dataServerLabel = new AutoSizeLabel(Messages.getMessage("General", "id_data_server"));
		
		layoutPane();

		// Users cannot type into URL and realm; their text changes only through loading or
		// resetting.
		kcUrlField.setEditable(false);
		kcRealmField.setEditable(false);
	}

	@Override
	public void dispose() {
		if (canClose()) {
			return;
		}
		
		// Child controls are disposed inside a try, so a failure is reported but the rest of that
		// block is skipped; config is cleared regardless.
		super.dispose();
		try {

			if (resetButton != null) {
				resetButton.dispose();
				resetButton = null;
			}
			if (kcUrlField != null) {
				kcUrlField.dispose();
			}
			if (kcRealmField != null) {
				kcRealmField.dispose();
			}
			
			if (callbackPortPane != null) {
				callbackPortPane.dispose();
			}
			
			loginTestPanel.dispose();
			authModePane.dispose();
			
		} catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "PROD Settings Pane - release");
		}
		config = null;
	}
	
//
// ============================ INIT METHODS ================================
//
	
	private ComponentPanel createKeycloakSection() {
		resetButton = new ComponentButton("reset");
		resetButton.setText("Reset");
		resetButton.addFireListener(new KcResetListener(this));

		//Create panel fields
		keycloakLabel = new AutoSizeLabel("Keycloak Server");
		kcUrlField = new EditorField("kcUrl");
		kcUrlField.setText("");
		kcRealmField = new EditorField("kcRealm");
		kcRealmField.setText("");
		
		callbackPortPane = new CallbackPortPane();
		
		//Sublayouts
		ComponentPanel panelTitle = new TransparentPanel();
		panelTitle.setLayout(new BoxLayout(panelTitle, BoxLayout.X_AXIS));
		panelTitle.add(Box.createHorizontalStrut(5));
		panelTitle.add(keycloakLabel);
		panelTitle.add(Box.createHorizontalGlue());
		panelTitle.add(resetButton);
		
		panelTitle.add(Box.createHorizontalStrut(12));
		
		//Text fields panel
		ComponentPanel fieldPanel = new TransparentPanel();
		// A two-column grid. Column 0 holds the URL label, URL field, realm label and realm field
		// in rows 0 to 3. Column 1 holds the callback label and port pane in rows 0 and 1, beside
		// the URL. Labels get a 2-pixel top inset and fields a 7-pixel bottom inset, except the
		// realm field, which gets none.
		fieldPanel.setLayout(new GridBagLayout());
		
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.NORTHWEST;
		urlLabel = new AutoSizeLabel("URL: ");
		realmLabel = new AutoSizeLabel("Realm: ");
		callbackLabel = new AutoSizeLabel("Callback:");
		
		constraints.weighty = .5;
		constraints.weightx = 1;
		constraints.insets = new Insets(2, 5, 0, 5);
		constraints.gridx = 0;
		constraints.gridy = 0;
		fieldPanel.add(urlLabel, constraints);
		
		constraints.insets = new Insets(0, 5, 7, 5);
		constraints.gridx = 0;
		constraints.gridy = 1;
		fieldPanel.add(kcUrlField, constraints);
		
		//Callback port combo box
		constraints.insets = new Insets(2, 5, 0, 5);
		constraints.gridx = 1;
		constraints.gridy = 0;
		fieldPanel.add(callbackLabel, constraints);
		
		constraints.insets = new Insets(0, 5, 7, 5);
		constraints.gridx = 1;
		constraints.gridy = 1;
		fieldPanel.add(callbackPortPane, constraints);
		
		constraints.insets = new Insets(2, 5, 0, 5);
		constraints.gridx = 0;
		constraints.gridy = 2;
		fieldPanel.add(realmLabel, constraints);
		
		constraints.insets = new Insets(0, 5, 0, 5);
		constraints.gridx = 0;
		constraints.gridy = 3;
		fieldPanel.add(kcRealmField, constraints);
		
		ComponentPanel panel = new TransparentPanel();
		panel.setLayout(new GridBagLayout());
		
		constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.NORTHWEST;
		
		constraints.weighty = .5;
		constraints.weightx = 1;
		constraints.insets = new Insets(2, 5, 0, 5);
		constraints.gridx = 0;
		constraints.gridy = 0;
		
		constraints.insets = new Insets(0, 5, 7, 5);
		constraints.gridx = 0;
		constraints.gridy = 1;

		constraints.insets = new Insets(2, 5, 0, 5);
		constraints.gridx = 1;
		constraints.gridy = 0;

		constraints.insets = new Insets(0, 5, 7, 5);
		constraints.gridx = 1;
		constraints.gridy = 1;
		
		constraints.insets = new Insets(2, 5, 0, 5);
		constraints.gridx = 0;
		constraints.gridy = 2;
		
		constraints.insets = new Insets(0, 5, 7, 5);
		constraints.gridx = 0;
		constraints.gridy = 3;
		
		// The section stacks a 5-pixel gap, the title row with the Reset button near its right
		// end, another gap and the field grid, with glue taking any extra height.
		ComponentPanel res = new TransparentPanel();
		res.setLayout(new BoxLayout(res, BoxLayout.Y_AXIS));
		res.add(Box.createVerticalStrut(5));
		res.add(panelTitle);
		res.add(Box.createVerticalStrut(5));
		res.add(fieldPanel);
		res.add(panel);
		res.add(Box.createVerticalGlue());
		return res;
	}
	
	/**
	 * Places the authentication label and the mode pane side by side after a 5-pixel indent, with
	 * glue on the right.
	 */
	private ComponentPanel createAuthSection() {
		ComponentPanel panelAuth = new TransparentPanel();
    	panelAuth.setLayout(new BoxLayout(panelAuth, BoxLayout.X_AXIS));
    	panelAuth.add(Box.createHorizontalStrut(5));
    	panelAuth.add(authenticationLabel);
    	panelAuth.add(Box.createVerticalStrut(5));
    	panelAuth.add(authModePane);
    	panelAuth.add(Box.createHorizontalGlue());
		return panelAuth;
	}

	private ComponentPanel createDataServerSection() {
		ComponentPanel dataServerPanel = new TransparentPanel();
		dataServerPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		dataServerPanel.setLayout(new BorderLayout());
		// The data-server title appears only when the configuration does not report multiple
		// datacenters.
		if (!config.hasMultipleDatacenters()) {
			dataServerPanel.add(dataServerLabel, BorderLayout.NORTH);
		}
		dataServerPanel.add(loginTestPanel, BorderLayout.CENTER);
		return dataServerPanel;
	}
	
	/**
	 * Root pane layout
	 */
	private void layoutPane() {
		// createKeycloakSection creates the Keycloak controls the rest of the class uses. Any
		// failure is reported and leaves the pane empty, since the assembled panel is added only
		// near the end of the try.
		try {
			ComponentPanel panel = new TransparentPanel();
			
			ComponentPanel panelAuth = createAuthSection();

			ComponentPanel kcPanel = createKeycloakSection();
			
			ComponentPanel dataServerPanel = createDataServerSection();
			
			panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
			
			//Add top panel
			panel.add(panelAuth);
			panel.add(Box.createVerticalStrut(10));
			panel.add(new ToolsBarSeparator());
			panel.add(Box.createVerticalStrut(10));
			panel.add(dataServerPanel);
			
			//Add keycloak panel
			panel.add(Box.createVerticalStrut(10));
			panel.add(new ToolsBarSeparator());
			panel.add(Box.createVerticalStrut(10));
			panel.add(kcPanel);
			
			panel.add(Box.createVerticalStrut(10));
			panel.add(new ToolsBarSeparator());
			panel.add(Box.createVerticalGlue());
			
			// BorderLayout NORTH keeps the stacked sections at their preferred height at the top.
			setLayout(new BorderLayout());
			add(panel, BorderLayout.NORTH);
			setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		} catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "PROD Settings Pane - build hub test settings pane");
		}
	}
	
//
// ============================ LOAD / SAVE METHODS ================================
//
	
	public void loadSettings() {
		// Example: with base version 4 and user version 4, the user's saved values are shown; with
		// user version 3, the base defaults are shown instead. The auth mode control is loaded
		// from the user configuration only in development or test builds.
		int baseVersion = BaseConfig.getInstance().getVersion();
		UserConfig userConfig = UserConfig.getInstance();
		int userVersion = userConfig.getVersion();
		
		if (userVersion == baseVersion)
			fillFields(UserConfig.getInstance().getConfig());
		else 
			fillFields(BaseConfig.getInstance().getConfig());
		
		if (AppVersion.isDevelOrTest()) {
			AuthMode mode = UserConfig.getInstance().getMode();
			authModePane.setAuthType(mode);
		}
	}
	
	/**
	 * Sets the UI controls with data from the configuration provided.
	 */
	private void fillFields(AuthConfig2 config) {
		// Any exception is reported, and controls set before it keep their new values.
		// CallbackPortPane maps "0" to its any-port entry and ignores a callback that is not in
		// its port list, so the previous selection stays.
		try {
			String kcUrl = config.getHost();
			kcUrlField.setText(kcUrl);
			String kcRealm = config.getRealm();
			kcRealmField.setText(kcRealm);
			
			String callback = config.getCallback();
			callbackPortPane.setPort(callback);
			
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "PROD Settings Pane - loading login testing config");
		}
	}
	
	/**
	 * Saves the user configuration data within UI controls. 
	 */
	public void saveSettings() {
		// Writing the base version into the user configuration first means the next loadSettings
		// finds equal versions and shows these saved values. The auth mode is always taken from
		// the pane, even in builds where loadSettings never set it. AuthSettings is reloaded last,
		// after saveIfDirty.
		BaseConfig baseConfig = BaseConfig.getInstance();
		UserConfig config = UserConfig.getInstance();
		
		config.setVersion(baseConfig.getVersion());
		AuthMode mode = authModePane.getAuthType();
		config.setMode(mode);
		AuthConfig2 c = config.getConfig();
		collectFields(c);
		config.saveIfDirty();
		AuthSettings.getInstance().reload();
	}
	
	/**
	 * Saves data from UI controls in configuration provided.
	 */
	private void collectFields(AuthConfig2 config) {
		// URL and realm are trimmed before storing, and the callback comes back as "0" when the
		// any-port entry is selected. An exception stops the copy and is reported, leaving later
		// fields unchanged in the configuration.
		try {
			String kcUrl = kcUrlField.getText().trim();
			config.setHost(kcUrl);
			String kcRealm = kcRealmField.getText().trim();
			config.setRealm(kcRealm);
			
			String callback = callbackPortPane.getPort();
			config.setCallback(callback);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "PROD Settings Pane - saving login testing config");
		}
	}
	
//
// ============================ FONT AND SIZE METHODS ================================
//
	
	public void updateFonts(Font font) {
		// Nothing happens while closing, for null, or for the identical Font object. Section
		// titles get a bold variant derived from the font and other controls get the font itself;
		// the data-server pane receives it through updateFont.
		if (canClose()) {
			return;
		}
		if (font == null) {
			return;
		}
		if (getFont() == font) {
			return;
		}
		setFont(font);
		try {
			Font boldFont = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD);
			keycloakLabel.setFont(boldFont);
			urlLabel.setFont(font);
			realmLabel.setFont(font);
			callbackLabel.setFont(font);
			kcUrlField.setFont(font);
			kcRealmField.setFont(font);
			
			callbackPortPane.setFont(font);
			authenticationLabel.setFont(boldFont);
			authModePane.setFont(font);
			
			dataServerLabel.setFont(boldFont);
			loginTestPanel.updateFont(font);
		} catch (final Throwable t) {
			ErrorReporter.report(t, this.getClass(),
					"PROD Settings Pane - update components font");
		}
		updateSizes();
	}
	
	private void updateSizes() {
		if (canClose()) {
			return;
		}
		Font font = getFont();
		if (font == null) {
			return;
		}
		try {
			FontMetrics metrics = FallbackFont.getMetrics(font);
			int height = metrics.getHeight(); 
			height = Math.max(height, 20);
			
			// Example: a 'W' 12 pixels wide gives 72, raised to the 100-pixel minimum, so the
			// realm field gets 200 pixels and the URL field 300, both at least 20 pixels high.
			int width = metrics.charWidth('W') * 6;
			width = Math.max(width, 100);
			
			Dimension size = new Dimension(2 * width, height);
			kcRealmField.setFixedSize(size);
			
			size = new Dimension(3 * width, height);
			kcUrlField.setFixedSize(size);
		} catch (final Throwable t) {
			ErrorReporter.report(t, this.getClass(), 
					"PROD Settings Pane - update components size");
		}
	}
	
	/*
	 * Resets the KC config to the defaults values
	 */
	final void resetFields() {
		// Only the controls change here; the user configuration keeps its values until
		// saveSettings runs.
		try {
			AuthConfig2 config = BaseConfig.getInstance().getConfig();
			String kcUrl = config.getHost();
			String kcRealm = config.getRealm();
			String callback = config.getCallback();
			kcUrlField.setText(kcUrl);
			kcRealmField.setText(kcRealm);
			callbackPortPane.setPort(callback);
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "PROD Settings Pane - reset KC fields");
		}
	}

	/**
	 * Returns the data-server pane's settings rather than the config passed to the constructor.
	 */
	public ServerSettings getConfig() {

		return loginTestPanel.getSettings();
	}
}
