/*
 * Login popup content that lets the user choose between the real-time account login, with editable
 * name and password, and the current application user. Button clicks, keys and radio buttons all
 * reach onAction through one LoginDialogListener. OK and Cancel set the accepted flag, then hide
 * and destroy the dialog. The caller then reads isAccepted, getUserName, getPassword and
 * isRealTimeUser. The Server button edits and saves the primary host and port in the shared
 * infoline server settings.
 */
package CVS.infoline.login;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.VideoHelpPanel;
import CVS.ComponentsV2.editors.EditorField;
import CVS.ComponentsV2.editors.PasswordField;
import CVS.serverconfig.ServerSettings;
import CVS.contentpanes.CVSModulesFactory;
import CVS.infoline.server.InfolineServerApi;
import CVS.quotes.ServerAPI;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Provides a way to login to the infoline server.
 */
public class LoginDialog extends PopupContent {

	/**
	 * Serves as both label and action id of the real-time button, and onAction compares commands
	 * against it.
	 */
	private final static String ownerLabel = 
		CVSModulesFactory.getFoneName() + " user";
	
	private LoginDialogButtons buttons;
	private LoginDialogListener listener;
	private RadioButton realTimeButton;
	private RadioButton currentUserButton;
	private EditorField userNameField;
	private PasswordField passwordField;
	private ServerSettingsDialog serverDialog;
	private boolean accepted;
	
	/**
	 * Creates the login dialog with the given user name and password.
	 */
	public LoginDialog(String userName, String password, boolean realTimeUser) {
		
		// Buttons, listener and fields are created before buildLayout, which adds the buttons and
		// fields and attaches the listener to the radio buttons.
		buttons = new LoginDialogButtons(this);
		listener = new LoginDialogListener(this);
		buttons.addListener(listener);
		userNameField = new EditorField("");
		userNameField.setText(userName);
		passwordField = new PasswordField("", password);
		accepted = false;

		buildLayout();
					
		// The selection is set after buildLayout because the radio buttons only exist from then
		// on.
		if (realTimeUser) {
			realTimeButton.setSelected(true);		
		} else {
			currentUserButton.setSelected(true);
		}

	}
	
	/**
	 * Detaches the shared listener from every source it was added to: the buttons, their key
	 * bindings and both radios.
	 */
	@Override
	public void destroy() {
		buttons.removeListener(listener);
		buttons.destroy();
		realTimeButton.removeActionListener(listener);
		currentUserButton.removeActionListener(listener);
	}
	
	private void buildLayout() {

		Font mainFont = FontFactory.getFontByFamily(
				FontFamily.FAMILY_SANS_SERIF, 12, 
				FontStyle.STYLE_PLAIN);
		
		// this panel will contain the radio buttons determining whether
		// the type of login is infoline or real-time
		ComponentPanel typePanel = new ComponentPanel();
		RadioGroup group = new RadioGroup();
		
		realTimeButton = new RadioButton(
			ownerLabel, ownerLabel);
		realTimeButton.addActionListener(listener);
		group.addRadio(realTimeButton);
		// The onAction branch matching "Current user" disables the fields, so these two strings
		// must stay equal.
		currentUserButton = new RadioButton(
			"Current user", ServerAPI.getInstance().getUserName());
		currentUserButton.addActionListener(listener);
		group.addRadio(currentUserButton);

		typePanel.setBorder(BorderFactory.createTitledBorder("User Type"));
		typePanel.setLayout(new BorderLayout());
		typePanel.add(realTimeButton, BorderLayout.WEST);
		typePanel.add(currentUserButton, BorderLayout.EAST);
		
		// this panel will contain the username/password stuff
		JPanel userInfoPanel = new JPanel();
		JPanel labels = new JPanel();
		JLabel label1 = new JLabel("User Name : ");
		label1.setFont(mainFont);
		JLabel label2 = new JLabel("Password : ");
		label2.setFont(mainFont);
		
		labels.setLayout(new BoxLayout(labels, BoxLayout.Y_AXIS));
		labels.add(Box.createVerticalStrut(10));
		labels.add(label1);
		labels.add(Box.createVerticalStrut(10));
		labels.add(label2);
		labels.add(Box.createVerticalStrut(10));
		
		JPanel fields = new JPanel(); 
		
		userNameField.transferFocus();
		userNameField.setPainter(passwordField.getPainter());
		passwordField.transferFocus();
		fields.setLayout(new BoxLayout(fields, BoxLayout.Y_AXIS));
		fields.add(Box.createVerticalStrut(10));
		fields.add(userNameField);
		fields.add(Box.createVerticalStrut(10));
		fields.add(passwordField);
		fields.add(Box.createVerticalStrut(10));
		
		// fixed size for the field column
		Dimension userInfoSize = new Dimension(100, 75);
		// Equal minimum, maximum and preferred sizes keep BoxLayout from stretching or shrinking
		// the field column.
		fields.setMaximumSize(userInfoSize);
		fields.setMinimumSize(userInfoSize);
		fields.setPreferredSize(userInfoSize);
		
		userInfoPanel.setLayout(
				new BoxLayout(userInfoPanel, BoxLayout.X_AXIS));
		// Glue on both sides centers the label and field columns horizontally.
		userInfoPanel.add(Box.createHorizontalGlue());
		userInfoPanel.add(labels);
		userInfoPanel.add(fields);
		userInfoPanel.add(Box.createHorizontalGlue());

		// add everything together
		setLayout(new BorderLayout());
		add(typePanel, BorderLayout.NORTH);
		add(userInfoPanel, BorderLayout.CENTER);
		
		// add the video help and button pane in the same panel
		ComponentPanel bottom = new ComponentPanel();
		bottom.setLayout(new BorderLayout());
		bottom.add(new VideoHelpPanel("CVS.Infoline.Login.LoginWindowContent"), BorderLayout.NORTH);
		bottom.add(buttons, BorderLayout.SOUTH);
		add(bottom, BorderLayout.SOUTH);
	}
	
	public void onAction(String command) {
		
		// The real-time choice enables the credential fields. The current-user choice disables
		// them, because that login sends no account number or access code.
		if (command.equals(ownerLabel)) {
			userNameField.setEnabled(true);
			passwordField.setEnabled(true);
		} else if (command.equals("Current user")) {
			userNameField.setEnabled(false);
			passwordField.setEnabled(false);
		} else if (command.equals("OK")) {
			// accepted is set before hide, so it is already true when the caller reads isAccepted.
			accepted = true;
			hide();
			destroy();
		} else if (command.equals("Server")) {
			
			// A new dialog is made each time, preloaded with the current primary host and port.
			serverDialog = new ServerSettingsDialog();
		
			ServerSettings settings = 
				InfolineServerApi.ensureInstance().getSettings();
		
			serverDialog.setAddress(settings.getPrimaryHost());
			serverDialog.setPort(settings.getPrimaryPort());
			serverDialog.showPopupOnTop(this, true);
		
			// Only a confirmed edit changes the shared settings and writes them through save.
			if (serverDialog.isConfirmed()) {
				settings.setPrimary(
					serverDialog.getAddress(), 
					serverDialog.getPort());
				settings.save();
			}
			
		} else if (command.equals("Cancel")) {
			accepted = false;
			hide();
			destroy();
		}

	}
	
	public String getUserName() {
		return userNameField.getText();
	}
	
	public String getPassword() {
		return passwordField.getPassword();
	}
	
	/**
	 * The caller stores this as hasCredentials: true means logging in with the account number and
	 * access code.
	 */
	public boolean isRealTimeUser() {
		return realTimeButton.isSelected();
	}
	
	public boolean isAccepted() {
		return accepted;
	}

}
