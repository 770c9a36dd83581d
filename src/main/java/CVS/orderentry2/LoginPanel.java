/*
 * A popup asking for the password of one connection. It shows the provider, firm ID and user name
 * from the settings beside a provider logo, with a password field and OK and Cancel buttons.
 * onCommand records which button closed it, so after closing the caller reads isOk and, when it is
 * true, getPassword.
 */
package CVS.orderentry2;

import CVS.IconLoader;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.ComponentsV2.editors.PasswordField;
import CVS.r.order.AccountSettings;
import CVS.order.FeedSource;
import CVS.order.text.codec.BuySellCodec;
import CVS.order.text.OrderTextFormatter;
import CVS.i18n.Messages;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class LoginPanel extends PopupContent {
	/**
	 * Set only by onCommand: false until OK is pressed, and Cancel sets it back to false.
	 */
	private boolean okPressed;
	
	private PasswordField passwordField;
	private OkCancelPane buttonPanel;
	
	public LoginPanel(AccountSettings settings) {
		initComponents();
		buildLayout(settings);
	}
	
    @Override
    public void cleanUp() {
        if (canClose())
            return;
        
        passwordField.dispose();
        buttonPanel.cleanUp();
        
        super.cleanUp();
    }
    
	/**
	 * Init components in panel.
	 */
	private void initComponents() {
		okPressed = false;
		passwordField = new PasswordField("password");
		buttonPanel = new OkCancelPane(0, Messages.getMessage("General", "id_settings_login"), "Cancel");
	}

	/**
	 * Build layout
	 */
    private void buildLayout(AccountSettings settings) {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		// The feed source chooses both the provider text and the logo file.
		FeedSource feedSource = settings.getMode();
		
        Font fp = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        Font fb = FontFactory.deriveFontByStyle(fp, FontStyle.STYLE_BOLD);

        ComponentPanel loginPanel = new ComponentPanel();
		loginPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		// gridx and gridy walk a two-column grid: labels in column 0, values in column 1, one row
		// per field, all sharing this one constraints object.
		gbc.insets = new Insets(5, 7, 5, 7);
		
        AutoSizeLabel l = new AutoSizeLabel(Messages.getMessage("OrderEntry","Provider") + ":", fb);
        loginPanel.add(l, gbc);

        gbc.gridx = 1;
		// GridBagLayout takes a column's weight from its largest cell weight, so this single
		// weight of 1 gives column 1 all the extra width. The HORIZONTAL fill carries over to the
		// later value cells, which reuse gbc.
		gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        l = new AutoSizeLabel(OrderTextFormatter.describeAdapterType(feedSource), fp);
        loginPanel.add(l, gbc);

        gbc.gridx = 0;
        gbc.gridy++;
        // The weight is reset so that the labels and later rows add no weight of their own.
        gbc.weightx = 0;
        l = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Firm ID") + ":", fb);
        loginPanel.add(l, gbc);

        gbc.gridx = 1;
        l = new AutoSizeLabel(settings.getString(AccountSettings.firmKey), fp);
        loginPanel.add(l, gbc);

        gbc.gridx = 0;
        gbc.gridy++;
        l = new AutoSizeLabel(Messages.getMessage("General", "id_settings_username") + ":", fb);
        loginPanel.add(l, gbc);

        gbc.gridx = 1;
        l = new AutoSizeLabel(settings.getString(AccountSettings.usernameKey), fp);
        loginPanel.add(l, gbc);

        gbc.gridx = 0;
        gbc.gridy++;
        l = new AutoSizeLabel(Messages.getMessage("General", "id_settings_password") + ":", fb);
        loginPanel.add(l, gbc);

        gbc.gridx = 1;
		// The width is seven 'W' widths plus 30 pixels and the height is the font height plus 3;
		// for example, a 10-pixel 'W' and a 15-pixel height give a 100 by 18 field.
		int fieldWidth = FallbackFont.getMetrics(fp).charWidth('W') * 7 + 30;
		int fieldHeight = FallbackFont.getMetrics(fp).getHeight() + 3;
		Dimension d = new Dimension(fieldWidth, fieldHeight);
		passwordField.setFont(fp);
		passwordField.setPreferredSize(d);
        loginPanel.add(passwordField, gbc);

		ComponentPanel cp = new ComponentPanel();
    	cp.setLayout(new BoxLayout(cp, BoxLayout.X_AXIS));
		cp.add(new JLabel(loadLogo(feedSource)));
		cp.add(Box.createHorizontalStrut(5));
    	cp.add(loginPanel);
    	cp.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		
    	buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));

    	buttonPanel.updateFont(getActionListener());
    	
		add(cp);
		add(buttonPanel);
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }
    
    private static ImageIcon loadLogo(FeedSource feedSource) {
    	try {
			StringBuffer sb = new StringBuffer();
			// The path is order_entry/logo/ followed by the encoded feed source and .png.
			sb.append("order_entry").append("/").append("logo").append("/");
			sb.append(BuySellCodec.codec.encode(feedSource));
			sb.append(".png");
			
	    	return IconLoader.loadIcon(sb.toString());
		} catch (Throwable t) {
			return null;
		}
    }
    
	@Override
	protected void onCommand(String cmd) {
		// Both buttons close the popup; only Ok leaves okPressed true, and other commands go to
		// the superclass.
		if (cmd.equals("Ok")) {
			okPressed = true;
			requestClose();
		} else if (cmd.equals("Cancel")) {
			okPressed = false;
			requestClose();
		} else {
			super.onCommand(cmd);
		}
	}

	public boolean isOk() {
		return okPressed;
	}

	public String getPassword() {
		return passwordField.getPassword();
	}
}
