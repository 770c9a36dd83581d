/*
 * Builds the Swing login form for CQG order-entry connections and turns it back into an
 * AccountSettings. The constructor copies the incoming settings into a private object, creates the
 * widgets, fills and lays them out from loginInfo, then relabels the user-name field and sets
 * tooltips. validateInput checks the user name and, unless a provisioning feature is present, the
 * account. getConnectionInfo writes each widget's state into that same private object and returns
 * it, so callers share one instance across calls. setEnabled locks or unlocks the inputs together.
 */
package CVS.login.connection;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.editors.EditorField;
import CVS.ComponentsV2.editors.PasswordField;
import CVS.Provisioning;
import CVS.i18n.Messages;
import CVS.order.EntitlementType;
import CVS.order.FeedSource;
import CVS.order.text.OrderEntryUtilities;
import CVS.r.order.AccountSettings;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

class CqgLoginEditor extends ComponentPanel implements LoginInfoPanel {

	private boolean loaded;
	private ComponentPanel contentPanel;
	private ComponentPanel userPanel;
	private EditorField userNameField;
	private JLabel userNameLabel;
	private ComponentPanel passwordPanel;
	private PasswordField passwordField;
	private JLabel passwordLabel;
	private JCheckBox rememberPasswordBox;
	private ComponentPanel accountPanel;
	private EditorField accountField;
	private JLabel accountLabel;
	private JCheckBox connectAtStartupBox;
    private JCheckBox sslBox;
    private JCheckBox contingenciesBox;
    private ComponentPanel demoPanel;
    private CVSCheckBox demoBox;

	/**
	 * Working copy returned by getConnectionInfo; keys that no widget edits keep whatever the
	 * constructor copied in from loginInfo.
	 */
	private AccountSettings settings = new AccountSettings();
    
    public CqgLoginEditor(AccountSettings loginInfo, boolean registered) {
    	
    	// For registered sessions the firm key is written first, and copyFrom then runs over the
    	// same object.
    	if(registered) 
    		settings.setString(AccountSettings.firmKey, "CQG_Gateway");
    	settings.copyFrom(loginInfo);
    	// The widgets must exist before buildContentPane fills them and before updateSenderLabel
    	// and updateTooltips touch them.
    	initComponents();
    	buildContentPane(loginInfo, registered);
        // Runs after the build, so the user-name label ends up with the SenderCompID caption, not
        // the username caption set in initComponents.
        updateSenderLabel();
	    updateTooltips();
    	
    }

	/**
	 * Only creates the widgets with their localized captions; values, fonts and layout are applied
	 * later in buildContentPane.
	 */
	private void initComponents() {

    	loaded = false;
    	
    	userNameField = new EditorField("userName");
    	userNameLabel = new JLabel(Messages.getMessage(
			"General",
			"id_settings_username") + ":");
    	
    	passwordLabel = new JLabel(Messages.getMessage(
    			"General",
    			"id_settings_password") + ":");
    	
    	passwordField = new PasswordField("password");
    	rememberPasswordBox = new JCheckBox(Messages.getMessage(
    			"General",
    			"id_settings_remember_my_password"));
    	
    	accountField = new EditorField("account");
    	accountLabel = new JLabel(Messages.getMessage(
    			"OrderEntry",
    			"Account") + ":");

    	connectAtStartupBox = new JCheckBox(Messages.getMessage(
    			"OrderEntry", "Connect at startup"));
        sslBox = new JCheckBox(Messages.getMessage("OrderEntry", "Use SSL Connection"));
        contingenciesBox = new JCheckBox(Messages.getMessage(
                "OrderEntry", "Enable contingencies"));


        userPanel = new ComponentPanel();
        passwordPanel = new ComponentPanel();
        accountPanel = new ComponentPanel();
        demoPanel = new ComponentPanel();

        demoBox = new CVSCheckBox("demo", "Demo");
    }

	@Override
	public void dispose() {

        if (canClose())	{
            return;
        }
        
    	super.dispose();
	}

	/**
	 * Fills each control from loginInfo, using empty text and unchecked boxes when loginInfo is
	 * null, except Remember password, which then defaults to checked. It then stacks the rows
	 * vertically. Any Throwable is reported and swallowed, so a failure leaves a partly built
	 * panel and the constructor still carries on.
	 */
	private void buildContentPane(AccountSettings loginInfo, boolean registered) {
		
		try {

			Font scaledFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
			
			userNameLabel.setFont(scaledFont);
			userNameLabel.setToolTipText(getUserNameTooltip());
			userNameField.setToolTipText(getUserNameTooltip());
			userNameField.setFont(scaledFont);
			userNameField.setText(loginInfo != null ? 
                    loginInfo.getString(AccountSettings.usernameKey) : "");
			
	    	passwordLabel.setFont(scaledFont);
			passwordField.setText(loginInfo != null ? 
                    loginInfo.getString(AccountSettings.passwordKey) : "");

			rememberPasswordBox.setFont(scaledFont);
			rememberPasswordBox.setSelected(loginInfo != null ? 
                    loginInfo.getBoolean(AccountSettings.rememberPassKey) : true);
			
			accountLabel.setFont(scaledFont);
			accountLabel.setToolTipText(getAccountTooltip());
			accountField.setToolTipText(getAccountTooltip());
			accountField.setText(loginInfo != null ? 
                    loginInfo.getString(AccountSettings.accountNameKey) : "");
			
			connectAtStartupBox.setFont(scaledFont);
	    	connectAtStartupBox.setSelected(loginInfo != null ? 
                    loginInfo.getBoolean(AccountSettings.connectAtStartupKey) : false);

	    	sslBox.setFont(scaledFont);
	    	sslBox.setSelected(loginInfo != null ?
                    loginInfo.getBoolean(AccountSettings.useSslKey) : false);

	    	contingenciesBox.setFont(scaledFont);
	    	contingenciesBox.setSelected(loginInfo != null ?
                    loginInfo.getBoolean(AccountSettings.connectThroughContingenciesAdapterKey) : false);

			demoBox.setFont(scaledFont);
			demoBox.setSelected(loginInfo != null ?
					loginInfo.getBoolean(AccountSettings.demoKey): false);
	    	
			contentPanel = new ComponentPanel();
			contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
	    	contentPanel.add(Box.createVerticalGlue());
	    	contentPanel.add(Box.createVerticalStrut(10));
	    	
	    	int factor = 10;
	    	// Field width grows with the font: a 12-point font gives 12 * 10 + 70 = 190 pixels.
	    	int width = scaledFont.getSize() * factor + 70;
	    	
	    	userPanel.setLayout(new BoxLayout(userPanel, BoxLayout.Y_AXIS));
	    	userPanel.add(createRow(userNameLabel, userNameField, width));
	    	userPanel.add(Box.createVerticalGlue());
	    	userPanel.add(Box.createVerticalStrut(10));
	    	contentPanel.add(userPanel);
	    	
	    	passwordPanel.setLayout(new BoxLayout(passwordPanel, BoxLayout.Y_AXIS));
	    	passwordPanel.add(createRow(passwordLabel, passwordField, width));
	    	passwordPanel.add(Box.createVerticalGlue());
	    	passwordPanel.add(Box.createVerticalStrut(10));
	    	// Checkbox rows pass an empty panel as the label and use width + 2, so with a 12-point
	    	// font the box is 192 pixels wide.
	    	passwordPanel.add(createRow(new ComponentPanel(), rememberPasswordBox, width + 2));
	    	passwordPanel.add(Box.createVerticalGlue());
	    	passwordPanel.add(Box.createVerticalStrut(10));
	    	contentPanel.add(passwordPanel);

	    	accountPanel.setLayout(new BoxLayout(accountPanel, BoxLayout.Y_AXIS));
	    	accountPanel.add(createRow(accountLabel, accountField, width));
	    	accountPanel.add(Box.createVerticalGlue());
	    	accountPanel.add(Box.createVerticalStrut(10));
	    	contentPanel.add(accountPanel);

	    	// the account row is hidden when this provisioning feature is enabled
	    	Provisioning p = Provisioning.getInstance();
	    	if (p.hasFeature(3458764513820540960L)) {
	    		accountPanel.setVisible(false);
	    	}

	    	demoPanel.setLayout(new BoxLayout(demoPanel, BoxLayout.Y_AXIS));
	    	demoPanel.add(createRow(new ComponentPanel(), demoBox, width + 2));
	    	demoPanel.add(Box.createVerticalStrut(10));
	    	contentPanel.add(demoPanel);

	    	contentPanel.add(createRow(new ComponentPanel(), connectAtStartupBox, width + 2));
	    	contentPanel.add(Box.createVerticalStrut(10));
	    	contentPanel.add(createRow(new ComponentPanel(), sslBox, width + 2));
        
            // The contingencies row is shown only in simulation mode. getConnectionInfo still
            // saves the box state, which then keeps the value loaded from loginInfo.
            if(OrderEntryUtilities.isSimulationMode()) {
                contentPanel.add(Box.createVerticalStrut(10));
                contentPanel.add(createRow(new ComponentPanel(), contingenciesBox, width + 2));
            }
    	    
            contentPanel.add(Box.createVerticalGlue());
            contentPanel.add(Box.createVerticalStrut(10));

            // The whole stack sits in the centre of a BorderLayout, so it takes all the space this
            // panel receives.
            setLayout(new BorderLayout());
            this.add(contentPanel, BorderLayout.CENTER);
            
        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "CQG LoginINFO Editor - build content pane");
        }
    }
    
    /**
     * Lays out one row: a 5-pixel gap, the label, another gap, glue, then the control, pinned to w
     * by max(font height, 20). With a 15-pixel font height the control becomes w by 20. The glue
     * pushes each control to the right edge, so controls line up across rows. On error the row may
     * be empty, but it is still returned.
     */
    private ComponentPanel createRow(JComponent l, JComponent c, int w) {
    	    
    	ComponentPanel panel = new ComponentPanel();
    	FontMetrics fm;
        Dimension d;
    	
    	try {

        	fm = getFontMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        	d = new Dimension(w, Math.max(fm.getHeight(), 20));
        	
        	// Giving minimum, maximum and preferred the same size stops BoxLayout from stretching
        	// or shrinking the control.
        	c.setMinimumSize(d);
        	c.setMaximumSize(d);
        	c.setPreferredSize(d);

        	panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        	panel.add(Box.createHorizontalStrut(5));
        	panel.add(l);
        	panel.add(Box.createHorizontalStrut(5));
        	panel.add(Box.createHorizontalGlue());
        	panel.add(c);
        	panel.add(Box.createHorizontalStrut(5));
        	
        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "CQG LoginINFO Editor - create horizontal panel");
        }
        return panel;
    }


    private void updateSenderLabel() {
        userNameLabel.setText(Messages.getMessage("OrderEntry", "SenderCompID") + ":");
        validate();
    }

    private String getUserNameTooltip() {
        return Messages.getMessage("OrderEntry", "Order Entry User Name");
    }
    
    private String getPasswordTooltip() {
        return Messages.getMessage("OrderEntry", "Order Entry Password");
    }
    
    private String getRememberPasswordTooltip() {
    	return Messages.getMessage("General", "id_settings_remember_my_password");
    }
    
    private String getAccountTooltip() {
        return Messages.getMessage("OrderEntry", "Order Entry Account");
    }
    
    /**
     * Sets the tooltips again after construction. The password label, password field and Remember
     * box get theirs only here, because buildContentPane sets only the user-name and account ones.
     */
    private void updateTooltips() {
        try {

        	userNameLabel.setToolTipText(getUserNameTooltip());
    		userNameField.setToolTipText(getUserNameTooltip());
    		
        	passwordLabel.setToolTipText(getPasswordTooltip());
    		passwordField.setToolTipText(getPasswordTooltip());

    		rememberPasswordBox.setToolTipText(getRememberPasswordTooltip());
    		
    		accountField.setToolTipText(getAccountTooltip());
        	
        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "update tooltips");
        }
    }

    /**
     * Collects one line per failing check and shows them together in an error popup, returning
     * false; returns true only when no check fails. The password is never checked here.
     */
    @Override
    public boolean validateInput() {
        
    	StringBuffer sb = new StringBuffer();
    	
    	// The user name is checked only while its field is visible.
    	if(userNameField.isVisible()) {
    		if(!AccountSettings.isValidSetting(AccountSettings.usernameKey, userNameField.getText())) {
    			sb.append("Invalid user name.");
    			sb.append("\n");
    		}
    	}

    	// The account is skipped under the same provisioning feature that hides its row in
    	// buildContentPane.
    	if (!Provisioning.getInstance().hasFeature(3458764513820540960L)) {
	    	if(!AccountSettings.isValidSetting(AccountSettings.accountNameKey, accountField.getText())) {
				sb.append("Invalid account.");
				sb.append("\n");
			}
	    }

    	if(sb.length() > 0) {
    		new MessageWindow(sb.toString(), MessageWindow.errorLevel).showPopupTitled(this, "Error", true);
    	} else {
    		return true;
    	}

    	return false;
    }

    
    /**
     * Copies every control into the shared settings object and returns it. Repeated calls return
     * the same instance, holding the latest widget state.
     */
    @Override
    public AccountSettings getConnectionInfo() {

    	// CQG
    	settings.setValue(AccountSettings.providerKey, FeedSource.CQG);
    	// Stores the result of the feature check as the text true or false.
    	settings.setString(AccountSettings.multipleAccountsAccessKey,
				String.valueOf(Provisioning.getInstance().hasFeature(3458764513820540960L)));
    	
    	// username
    	settings.setString(AccountSettings.usernameKey, userNameField.getText());

		// password
		settings.setString(AccountSettings.passwordKey, passwordField.getPassword());

    	// remember password
    	settings.setBoolean(AccountSettings.rememberPassKey, rememberPasswordBox.isSelected());

    	// account
    	String acc = accountField.getText();
    	// Leading and trailing blanks are dropped from the account, so " ABC1 " is saved as
    	// "ABC1".
    	if(acc != null)
    		acc = acc.trim();
    	settings.setString(AccountSettings.accountNameKey, acc);

    	// connect at startup
	    settings.setBoolean(AccountSettings.connectAtStartupKey, connectAtStartupBox.isSelected());

        settings.setBoolean(AccountSettings.useSslKey, sslBox.isSelected());

	    settings.setBoolean(AccountSettings.connectThroughContingenciesAdapterKey, contingenciesBox.isSelected());

		settings.setBoolean(AccountSettings.demoKey, demoBox.isSelected());

        // Always marks the connection as order entry, whatever the widgets hold.
        settings.setValue(AccountSettings.connectionTypeKey, EntitlementType.ORDER_ENTRY);
    	
    	return settings;
    }

	@Override
	public JComponent getComponent() {
		return this;
	}
	
	/**
	 * Overridden so that disabling the panel also disables every input, not only the container.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		setFieldsEnabled(enabled);
	}
    
	private void setFieldsEnabled(boolean enabled) {

    	userNameField.setEnabled(enabled);
		passwordField.setEnabled(enabled);
    	rememberPasswordBox.setEnabled(enabled);
    	accountField.setEnabled(enabled);
    	connectAtStartupBox.setEnabled(enabled);
        sslBox.setEnabled(enabled);
        contingenciesBox.setEnabled(enabled);
	 	demoBox.setEnabled(enabled);
	}
}
