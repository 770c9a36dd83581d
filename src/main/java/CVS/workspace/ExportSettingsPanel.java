/*
 * Shows a small popup in which the user picks one of two radio buttons, open the export folder or
 * send it by email, and confirms with an OK/Cancel pane. The constructor builds the controls, lays
 * them out, and then restores the last saved choice from the dialog properties stored under
 * "SettingsSendEmailDialog". OK copies the selection into sendByEmail, saves it and requests
 * close. Cancel only clears okPressed. Callers read isOkPressed and getSendByEmail or isOpenFolder
 * once the popup has closed.
 */
package CVS.workspace;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.tabs.KeyRadioButton;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.FileUtils2;
import CVS.xml.XmlNode;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;

/*
 * Lets the user choose whether to open the export folder or send
 * the export by email.
 */
class ExportSettingsPanel extends CVS.ComponentsV2.PopupContent {
	private ComponentPanel emailRow;
	private ComponentPanel buttonRow;
	private KeyRadioButton openFolderRadio;
	private KeyRadioButton sendEmailRadio;
	private OkCancelPane buttonPanel;
	/**
	 * Set to true only by the OK command. Callers check it to tell confirmation from cancellation.
	 */
	private boolean okPressed;
	/**
	 * Copied from the email radio only on OK. After Cancel it keeps its previous value, which
	 * starts as false, so isOpenFolder reports true.
	 */
	private boolean sendByEmail;
		
	/**
	 * loadSettings must run after buildControls, because it writes the restored choice into
	 * sendEmailRadio, which would still be null before.
	 */
	public ExportSettingsPanel() {
		setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		buildControls();
		layoutControls();
		loadSettings();
	}

	/**
	 * Disposes both rows and detaches this popup's listener from the OK/Cancel pane before
	 * disposing it, then nulls the references so later command handling skips the radio.
	 */
	@Override
	public void release() {
		if (canClose()) return;
		super.release();
		if (emailRow != null) {
			emailRow.dispose();
			emailRow = null;
		}
		if (buttonRow != null) {
			buttonRow.dispose();
			buttonRow = null;
		}
		if (buttonPanel != null) {
			buttonPanel.removeListener(getActionListener());
			buttonPanel.dispose();
			buttonPanel = null;
		}
		openFolderRadio = null;
		sendEmailRadio = null;
		removeAll();
	}
	
	private void buildControls() {
		try {
			AutoSizeLabel sendEmailLabel = new AutoSizeLabel(Messages.getMessage("General", "id_export_settings_send_email_message"));
			sendEmailLabel.setFont(getFont());
			
			emailRow = new ComponentPanel();
			emailRow.setFont(getFont());
			emailRow.setLayout(new BoxLayout(emailRow, BoxLayout.X_AXIS));
			emailRow.add(Box.createHorizontalGlue());
			emailRow.add(sendEmailLabel);
			emailRow.add(Box.createHorizontalGlue());
			
			openFolderRadio = new KeyRadioButton(Messages.getMessage("General", "id_open_folder"));
			openFolderRadio.setFont(getFont());
			// Open folder is the default. A saved "true" in loadSettings can override it.
			openFolderRadio.setSelected(true);

			sendEmailRadio = new KeyRadioButton(Messages.getMessage("General", "id_send_by_email"));
			sendEmailRadio.setFont(getFont());
			
			// The group keeps the two choices exclusive, so selecting one clears the other.
			ButtonGroup bg = new ButtonGroup();
			bg.add(openFolderRadio);
			bg.add(sendEmailRadio);
			
			buttonRow = new ComponentPanel();
			buttonRow.setFont(getFont());
			buttonRow.setLayout(new BoxLayout(buttonRow, BoxLayout.X_AXIS));
			buttonRow.add(Box.createHorizontalGlue());
			buttonRow.add(openFolderRadio);
			buttonRow.add(Box.createHorizontalStrut(10));
			buttonRow.add(sendEmailRadio);
			buttonRow.add(Box.createHorizontalGlue());

			// The pane reports its buttons through getActionListener, which routes them to
			// onCommand as "Ok" or "Cancel".
			buttonPanel = new OkCancelPane(0, 5);
			buttonPanel.setFont(getFont());						
			buttonPanel.addListener(getActionListener());
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Initialization" );
		}
	}
	
	private void layoutControls() {
		try {	
			setTitle(Messages.getMessage("General", "id_export_settings"));
			setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			setLayout(new BorderLayout(5, 5));
			add(emailRow, BorderLayout.NORTH);
			add(buttonRow, BorderLayout.CENTER);
			add(buttonPanel, BorderLayout.SOUTH);
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Build" );
		}		
	}
	
	private void saveSettings() {
		if (canClose()) return;
		if (sendEmailRadio == null) return;
		try {			
			XmlNode node = new XmlNode("settings"); 					
			// Stored as the text "true" or "false", which loadSettings parses back.
			node.setAttribute("sendByEmail", String.valueOf(sendEmailRadio.isSelected()));		
			FileUtils2.saveDialogProperties(node, "SettingsSendEmailDialog");
		} catch (Throwable t) { ErrorReporter.report(t, getClass(), "Save dialog settings"); }
	}
	
	private void loadSettings() {
		if (canClose()) return;
		try {
			XmlNode node = FileUtils2.getDialogProperties("SettingsSendEmailDialog");	
			if (node == null) return;
			
			if (node.getAttribute("sendByEmail") != null) {
				// Boolean.valueOf yields true only for "true", ignoring case. Any other stored
				// text selects the open-folder choice.
				boolean sendEmail = Boolean.valueOf(node.getAttribute("sendByEmail"));
				if (sendEmailRadio != null) sendEmailRadio.setSelected(sendEmail);				
			}						
			
		} catch (Throwable t) { ErrorReporter.report(t, getClass(), "Load dialog settings"); }
	}
	
	public boolean isOkPressed() {
		return okPressed;
	}
	
	public boolean getSendByEmail() {
		return sendByEmail;
	}
	
	public boolean isOpenFolder() {
		return !sendByEmail;
	}
	
	@Override
	protected void onCommand(String command) {
		// OK records the choice before saving, so the saved value and getSendByEmail always match.
		if (command.equals("Ok")) {
			okPressed = true;
			if (sendEmailRadio != null) sendByEmail = sendEmailRadio.isSelected();
			saveSettings();
			requestClose();
		}
		else if (command.equals("Cancel")) {
			okPressed = false;
			requestClose();
		}
		else {
			// Unrecognized commands fall through to the base popup's own handling.
			super.onCommand(command);
		}
	}
}
