/*
 * Wizard step that edits an MdpConfig. It holds failover server hosts and ports with a
 * load-balancing mode, the login credentials, the system adapter and a local port range.
 * Credentials are either taken from saved account or application credentials or typed in. The
 * constructor creates the widgets, buildLayout copies the config into them and lays them out, and
 * updateFieldsEnabled greys out the user name and password while the saved-credentials box is
 * ticked. load refills the system combo from an adapter type; save validates typed credentials and
 * writes a new route, port range and failover config back into the same MdpConfig. The endpoint
 * type read at construction decides which saved credentials and scope apply.
 */
package CVS.mdp.wizard;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.ToolsBarSeparator;
import CVS.ComponentsV2.editors.EditorField;
import CVS.ComponentsV2.editors.IntegerField2;
import CVS.ComponentsV2.editors.PasswordField;
import CVS.Provisioning;
import CVS.i18n.Messages;
import CVS.quotes.Adapter;
import CVS.quotes.AdapterOption;
import CVS.quotes.AdapterType;
import CVS.quotes.ConfigType;
import CVS.quotes.FailoverConfig;
import CVS.quotes.GatewayRoute;
import CVS.quotes.LoadBalanceMode;
import CVS.quotes.MdpConfig;
import CVS.quotes.Network;
import CVS.quotes.PortRange;
import CVS.r.order.AccountSettings;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Configure login settings for a step.
 * <p>
 * This page allows you to choose a login hierarchy.
 * <ul>
 *  <li>use existing CQG saved credentials
 *  <li>enter new user name and password
 * </ul>
 */
class ConnectionSettingsStep extends WizardStep {

	/**
	 * Model holding the user input.
	 */
	private MdpConfig        settings;

    /**
     * Order entry account passed to the constructor; save reads the saved user name and password
     * from it when the endpoint type is ORDER_ENTRY.
     */
    private AccountSettings  account;

	/**
	 * The three radios are put in one RadioGroup by the constructor; save maps whichever is
	 * selected to a LoadBalanceMode.
	 */
	private RadioButton      balancedRadio;

    private RadioButton      primaryRadio;

    private RadioButton      alternateRadio;

	private JTextField      primaryHostField;

	/**
	 * Both server port fields are bounded to 0..65535 in the constructor, the full TCP/UDP port
	 * range.
	 */
	private IntegerField2           primaryPortField;

	private JTextField      alternateHostField;

	private IntegerField2           alternatePortField;


	/**
	 * Check box "use saved credentials".
	 */
	private CVSCheckBox          useCqgCredentials;

	/**
	 * Display the type of credential - user name.
	 */
	private AutoSizeLabel       usernameLabel;
	private EditorField     usernameField;

	/**
	 * Display the type of credential - password.
	 */
	private AutoSizeLabel       passwordLabel;
	
	private PasswordField   passwordField;

	/**
	 * Drop-down menu of connection points.
	 */
	private TextComboBox systemCombo;
	
	private AutoSizeLabel portsRangeLabel;
	
	/**
	 * Lower and upper ends of the local port range, bounded to 0..65535 like the server ports;
	 * save stores them as a PortRange.
	 */
	private IntegerField2  fromPortField;
	
	private IntegerField2  toPortField;
	
	private AutoSizeLabel restrictedNoteLabel;

	/**
	 * Route the config held when the step was built; it is never reassigned, so its endpoint type
	 * keeps deciding the credential source and scope in save even after save has put a new route
	 * into the config.
	 */
	private GatewayRoute     loginSettings;

    final WizardStepFactory factory2;

	/**
	 * Builds the step for the given settings and order entry account.
	 */
	ConnectionSettingsStep(WizardStepFactory factory, MdpConfig newSettings, AccountSettings parent) {
	    super(factory);
	    this.factory2 = Objects.requireNonNull(factory);

		settings = newSettings;
		account = parent;
		// Captured before any widget is built because the check box label and later buildLayout
		// both branch on this route's endpoint type.
		loginSettings = settings.getEndpoint();

		primaryHostField = new JTextField();
		primaryPortField = new IntegerField2("");
		primaryPortField.setMinimum(0);
		primaryPortField.setMaximum(65535);

		alternateHostField = new JTextField();
		alternatePortField = new IntegerField2("");
		alternatePortField.setMinimum(0);
		alternatePortField.setMaximum(65535);

		balancedRadio = new RadioButton("random_hosts", Messages.getMessage("General", "Enable Load Balancing"));
		balancedRadio.setFont(FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), 12.0F));

		primaryRadio = new RadioButton("primary_host", "");
		alternateRadio = new RadioButton("alternate_host", "");
		balancedRadio.setActionCommand("random_hosts");
		primaryRadio.setActionCommand("primary_host");
		alternateRadio.setActionCommand("alternate_host");
		
		RadioGroup group = new RadioGroup();
		group.addRadio(balancedRadio);
		group.addRadio(primaryRadio);
		group.addRadio(alternateRadio);
		// Only a default; buildLayout selects the radio that matches the saved failover mode.
		balancedRadio.setSelected(true);
		
		// set default user name and password
		String key;
		// ORDER_ENTRY routes get the order entry wording for the check box; every other endpoint
		// type gets the application login wording.
		if (loginSettings.getEndpoint() == ConfigType.ORDER_ENTRY)
			key = Messages.getMessage("OrderEntry", "Use Order Entry Credentials");
		else
			key = Messages.getMessage("OrderEntry", "Use Application Login Credentials");
		useCqgCredentials = new CVSCheckBox("useCQGCredentials", key);
		useCqgCredentials.setToolTipText(Messages.getMessage("General", "id_useOECredentialsTooltip"));
		// Provisional state; buildLayout sets the final tick and enabled state from the endpoint
		// type.
		useCqgCredentials.setSelected(true);
		
		usernameLabel = new AutoSizeLabel(Messages.getMessage("General", "id_settings_username"));
		usernameField = new EditorField("username");
		
		passwordLabel = new AutoSizeLabel(Messages.getMessage("General", "id_settings_password"));
		passwordField = new PasswordField("password");
		
		systemCombo = new TextComboBox("");
		// The combo holds Adapter items after buildLayout and AdapterOption items after load, and
		// this renderer shows both by their labels.
		systemCombo.setRenderer(new ItemCellRenderer(factory));
		
		usernameField.setWidth(140);
		passwordField.setWidth(140);
		systemCombo.applyWidth(140);
		
		portsRangeLabel = new AutoSizeLabel(Messages.getMessage("General", "Ports Range:"));
		
		fromPortField = new IntegerField2("fromPort");
		fromPortField.setMinimum(0);
		fromPortField.setMaximum(65535);
		toPortField = new IntegerField2("toPort");
		toPortField.setMinimum(0);
		toPortField.setMaximum(65535);
		restrictedNoteLabel = new AutoSizeLabel(Messages.getMessage("General", "*Restricted on Windows"));
		
		primaryHostField.setActionCommand("server_field");
		primaryPortField.setActionCommand("port_field");
		alternateHostField.setActionCommand("server_field");
		alternatePortField.setActionCommand("port_field");
		useCqgCredentials.setActionCommand("useOECredentials");

		useCqgCredentials.addCheckListener(new PasswordCheckListener(this));

		
		// updateFieldsEnabled runs after buildLayout so the user name and password widgets match
		// the check box state buildLayout settled on.
		buildLayout();
	    updateFieldsEnabled();
	}

	/**
	 * Builds the fallback server, login info and local server panels, then copies the current
	 * config into the widgets. The login and local server panels sit side by side in a one-row,
	 * two-column grid fixed at 450 by 130.
	 */
	private void buildLayout() {
		TitledBorder b = BorderFactory.createTitledBorder(Messages.getMessage("General", "Fallback Server"));
		ComponentPanel fallbackPanel = new ComponentPanel();
		fallbackPanel.setBorder(b);
		fallbackPanel.setLayout(new BoxLayout(fallbackPanel, BoxLayout.Y_AXIS));
		
		ComponentPanel radioPanel = new ComponentPanel();
		radioPanel.setLayout(new BorderLayout(5, 5));
		radioPanel.add(balancedRadio, BorderLayout.NORTH);
		radioPanel.setHeight2(20);

		ComponentPanel primaryPanel = new ComponentPanel();
		primaryPanel.setLayout(new BorderLayout(5, 5));
		primaryPanel.add(primaryRadio, BorderLayout.WEST);
		primaryPanel.add(primaryHostField, BorderLayout.CENTER);
		primaryPanel.add(primaryPortField, BorderLayout.EAST);
		primaryPanel.setHeight2(20);
		primaryPortField.setFixedSize(new Dimension(50, 20));

		ComponentPanel alternatePanel = new ComponentPanel();
		alternatePanel.setLayout(new BorderLayout(5, 5));
		alternatePanel.add(alternateRadio, BorderLayout.WEST);
		alternatePanel.add(alternateHostField, BorderLayout.CENTER);
		alternatePanel.add(alternatePortField, BorderLayout.EAST);
		alternatePanel.setHeight2(20);
		alternatePortField.setFixedSize(new Dimension(50, 20));
		
		fallbackPanel.add(radioPanel);
		fallbackPanel.add(Box.createVerticalStrut(5));
		fallbackPanel.add(new ToolsBarSeparator());
		fallbackPanel.add(Box.createVerticalStrut(5));
		fallbackPanel.add(primaryPanel);
		fallbackPanel.add(Box.createVerticalStrut(5));
		fallbackPanel.add(alternatePanel);

		TitledBorder loginBorder = BorderFactory.createTitledBorder(Messages.getMessage("General", "Login info"));
		loginBorder.setTitleJustification(TitledBorder.LEFT);
		
		ComponentPanel loginPanel = new ComponentPanel();
		loginPanel.setBorder(loginBorder);
		loginPanel.setLayout(new BoxLayout(loginPanel, BoxLayout.Y_AXIS));
		ComponentPanel cqgCredistalPanel = new ComponentPanel();
		cqgCredistalPanel.setLayout(new BoxLayout(cqgCredistalPanel, BoxLayout.X_AXIS));
		cqgCredistalPanel.add(useCqgCredentials);
		cqgCredistalPanel.add(Box.createHorizontalGlue());
		ComponentPanel userPanel = new ComponentPanel();
		userPanel.setLayout(new BoxLayout(userPanel, BoxLayout.X_AXIS));
		userPanel.add(usernameLabel);
        userPanel.add(Box.createHorizontalStrut(10));
        userPanel.add(Box.createHorizontalGlue());
		userPanel.add(usernameField);
        userPanel.setHeight2(20);

		ComponentPanel passwordPanel = new ComponentPanel();
		passwordPanel.setLayout(new BoxLayout(passwordPanel, BoxLayout.X_AXIS));
		passwordPanel.add(passwordLabel);
        passwordPanel.add(Box.createHorizontalStrut(10));
        passwordPanel.add(Box.createHorizontalGlue());
		passwordPanel.add(passwordField);
        passwordPanel.setHeight2(20);
        
        ComponentPanel systemPanel = new ComponentPanel();
        systemPanel.setLayout(new BoxLayout(systemPanel, BoxLayout.X_AXIS));
        systemPanel.add(new AutoSizeLabel(Messages.getMessage("OrderEntry", "System:")));
        systemPanel.add(Box.createHorizontalStrut(10));
        systemPanel.add(Box.createHorizontalGlue());
        systemPanel.add(systemCombo);
        systemPanel.setHeight2(20);
        
		loginPanel.add(cqgCredistalPanel);
        loginPanel.add(Box.createVerticalStrut(5));
		loginPanel.add(userPanel);
        loginPanel.add(Box.createVerticalStrut(5));
		loginPanel.add(passwordPanel);
        loginPanel.add(Box.createVerticalStrut(5));
		loginPanel.add(systemPanel);
		loginPanel.add(Box.createVerticalGlue());
		
		TitledBorder portsBorder = BorderFactory.createTitledBorder(Messages.getMessage("General", "Local Server"));
		
		ComponentPanel portsPanel = new ComponentPanel();
		portsPanel.setBorder(portsBorder);
		portsPanel.setLayout(new BoxLayout(portsPanel, BoxLayout.Y_AXIS));
		
		ComponentPanel rangeLabelPanel = new ComponentPanel();
		rangeLabelPanel.setLayout(new BoxLayout(rangeLabelPanel, BoxLayout.X_AXIS));
		rangeLabelPanel.add(Box.createHorizontalStrut(5));
		rangeLabelPanel.add(portsRangeLabel);
		rangeLabelPanel.add(Box.createHorizontalGlue());
        rangeLabelPanel.setHeight2(25);
		
		ComponentPanel rangePanel = new ComponentPanel();
		rangePanel.setLayout(new BoxLayout(rangePanel, BoxLayout.X_AXIS));
	    fromPortField.setFixedSize(new Dimension(50, 20));
		rangePanel.add(Box.createHorizontalStrut(5));
		rangePanel.add(fromPortField);
		rangePanel.add(Box.createHorizontalStrut(5));
		rangePanel.add(new AutoSizeLabel("-"));
		rangePanel.add(Box.createHorizontalStrut(5));
        toPortField.setFixedSize(new Dimension(50, 20));
		rangePanel.add(toPortField);
		rangePanel.add(Box.createHorizontalStrut(10));
		rangePanel.add(Box.createHorizontalGlue());
        rangePanel.setHeight2(25);
        
        // The port fields start empty and receive values only when the config has a port range.
        fromPortField.setText("");
        toPortField.setText("");
		
		ComponentPanel restrictedPanel = new ComponentPanel();
		restrictedPanel.setLayout(new BoxLayout(restrictedPanel, BoxLayout.X_AXIS));
		restrictedPanel.add(Box.createHorizontalStrut(5));
		restrictedPanel.add(restrictedNoteLabel);
		restrictedPanel.add(Box.createHorizontalGlue());
        restrictedPanel.setHeight2(25);
        
        portsPanel.add(rangeLabelPanel);
        portsPanel.add(rangePanel);
        portsPanel.add(Box.createVerticalStrut(5));
        portsPanel.add(restrictedPanel);
		portsPanel.add(Box.createVerticalGlue());
		
		ComponentPanel fixedWidthPanel = new ComponentPanel();
		fixedWidthPanel.setLayout(new GridLayout(1, 2));
		fixedWidthPanel.add(loginPanel);
		fixedWidthPanel.add(portsPanel);
        fixedWidthPanel.setHeight2(130);
        fixedWidthPanel.setWidth2(450);
		
	    // Copies the saved failover servers into the host and port fields.
	    FailoverConfig servers = settings.getServers();
	    primaryHostField.setText(servers.getPrimaryHost());
	    primaryPortField.setValue(servers.getPrimaryPort());
	    alternateHostField.setText(servers.getSecondaryHost());
	    alternatePortField.setValue(servers.getSecondaryPort());
	    
	    // BALANCED and ALTERNATE select their own radios; any other mode, PRIMARY included,
	    // selects the primary radio.
	    if (servers.getMode() == LoadBalanceMode.BALANCED)
	        balancedRadio.setSelected(true);
	    else if (servers.getMode() == LoadBalanceMode.ALTERNATE)
	        alternateRadio.setSelected(true);
	    else
	        primaryRadio.setSelected(true);
	    
	    // The saved-credentials box is ticked for ORDER_ENTRY and APPLICATION endpoints and
	    // cleared for any other type, for example OVERWRITE.
	    boolean useDefaultCredentials = true;
	    if (loginSettings.getEndpoint() == ConfigType.ORDER_ENTRY || loginSettings.getEndpoint() == ConfigType.APPLICATION)
	    	useDefaultCredentials = true;
	    else 
	    	useDefaultCredentials = false;
	    
	    useCqgCredentials.setSelected(useDefaultCredentials);
	    
	    // For ORDER_ENTRY routes where hasNonPtsProvider() is false, the box is unticked and
	    // disabled, so the user must type credentials.
	    if(loginSettings.getEndpoint() == ConfigType.ORDER_ENTRY) {
	        Provisioning provisioning = Provisioning.getInstance();
	        if(!provisioning.hasNonPtsProvider())
	        {
	        	 useCqgCredentials.setSelected(false);
	        	 useCqgCredentials.setEnabled(false);
	        }
	    }	    
	    
	    // Prefills the user name from the route's getHost() and the password from getLabel(), then
	    // fills the combo with every connection point of the route's network and selects the
	    // route's adapter.
	    if(settings.getEndpoint() != null){
	    	usernameField.setText(settings.getEndpoint().getHost());
	    	passwordField.setText(settings.getEndpoint().getLabel());
	    	
	    	systemCombo.removeAllItems();
	        for (Adapter point : (Iterable<Adapter>) settings.getEndpoint().getNetwork().getEndpoints().getPointList()) {
	            systemCombo.addItem(point);
	        }	    	
	        systemCombo.setSelectedItem(settings.getEndpoint().getAdapter());
	    }
	    
	    // Without a saved port range the two fields stay empty from above.
	    if(settings.getPorts() != null){
	        fromPortField.setValue(settings.getPorts().getStart());
	        toPortField.setValue(settings.getPorts().getEnd());
	    }

		// The X-axis BoxLayout is tied to this panel and lays out the single grid child.
		add(fixedWidthPanel);
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

	}
	
    /**
     * Enables the user name and password labels and fields only while the saved-credentials box is
     * unticked, e.g. ticked gives enabled = false for all four.
     */
    final void updateFieldsEnabled() {
        boolean enabled = ! useCqgCredentials.isSelected();
        usernameLabel.setEnabled(enabled);
        usernameField.setEnabled(enabled);
        passwordLabel.setEnabled(enabled);
        passwordField.setEnabled(enabled);
    }

    /**
     * Replaces the combo contents with the adapter type's options, which are AdapterOption items
     * unlike the Adapter items buildLayout put there, then selects the config's current adapter.
     */
    @Override
    public void load(AdapterType adapter) {
    	systemCombo.removeAllItems();
		for (AdapterOption item : (Iterable<AdapterOption>) adapter.getOptions()) {
			systemCombo.addItem(item);
		}
    	systemCombo.setSelectedItem(settings.getEndpoint().getAdapter());
	}

    @Override
    public boolean save(AdapterType type) {
		// name the settings after the source
        String key = SourceUtils.getSourceKey(type);
		settings.setName(key);
		
		// prompt user if user name is empty
		String username = null;
		String password = null;
		// Typed credentials are checked in order, user name first: a blank or whitespace-only
		// value, such as "   " trimming to length 0, shows an error dialog through
		// invokeNowOrLater and returns false before the route, ports or servers change.
		if(!useCqgCredentials.isSelected()) {
		  username = usernameField.getText();
		  password = passwordField.getPassword();

		  if(username.trim().length() == 0) { // User name is blank
			  SwingUtils.invokeNowOrLater(new MissingUserNameTask(this));
			  return false;
		  }
		  
		  if(password.trim().length() == 0) {
		      SwingUtils.invokeNowOrLater(new ShowPasswordErrorTask(this));
		      return false;
		  }
		}

		// with saved credentials, take user name and password from the login type
		ConfigType endpoint = loginSettings.getEndpoint();
		// With the box ticked, APPLICATION takes the current key and name and ORDER_ENTRY takes
		// the account's primary and secondary keys; any other endpoint type leaves both null.
		if (useCqgCredentials.isSelected()) {
			if (endpoint == ConfigType.APPLICATION) {
				username = SourceUtils.getCurrentKey();
				password = SourceUtils.getCurrentName();
			}
			if (endpoint == ConfigType.ORDER_ENTRY)
			{
				username = SourceUtils.getPrimaryKey(account);
				password = SourceUtils.getSecondaryKey(account);
			}
		}

		// default endpoint
		ConfigType scope = ConfigType.OVERWRITE;
		if (!useCqgCredentials.isSelected()) {
			scope = ConfigType.OVERWRITE;
		} else {
			scope = endpoint;
		}
		
        
        // The network comes from the adapter type's name, and the selected option's name picks the
        // matching connection point in it; the cast needs load to have filled the combo with
        // AdapterOption items first.
        Network cxx = Network.fromName(type.getName());
        AdapterOption option = (AdapterOption) systemCombo.getSelectedItem();
        Adapter adapter = cxx.getEndpoints().findPoint(option.getName());
        GatewayRoute login = new GatewayRoute(cxx, scope, username, password, adapter);
		settings.setEndpoint(login);
		
	     // A new PortRange is built from the two fields on each save and replaces the config's
	     // previous one.
	     PortRange ports = new PortRange(fromPortField.getValue(), toPortField.getValue());
	        settings.setPorts(ports);
	        
	        // Maps the radios back to a mode in the reverse of buildLayout: balanced gives
	        // BALANCED, else alternate gives ALTERNATE, else PRIMARY.
	        FailoverConfig servers = new FailoverConfig(
	                balancedRadio.isSelected() ? LoadBalanceMode.BALANCED : 
	                    alternateRadio.isSelected() ? LoadBalanceMode.ALTERNATE : LoadBalanceMode.PRIMARY,
	                primaryHostField.getText(),
	                primaryPortField.getValue(),
	                alternateHostField.getText(),
	                alternatePortField.getValue());
	        settings.setServers(servers);

		return true;
	}
}
