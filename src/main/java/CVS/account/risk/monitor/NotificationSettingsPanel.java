/*
 * Shows alert notification options and writes each check box change straight into the shared
 * AlertsSettings object as the user toggles it. Check boxes and the Email Body button report back
 * through checkPerformed and actionPerformed, keyed by the command names given at construction, so
 * those strings must match on both sides. The Email check box also enables or disables the subject
 * label, subject field, censor check box and Email Body button. The subject text is not written
 * into settings here but is read through getSubject, and destroy detaches listeners and disposes
 * the child components and any email body dialog.
 */
package CVS.account.risk.monitor;

import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.Orientation;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.ToolsBarSeparator;
import CVS.ComponentsV2.editors.HintTextField;
import CVS.ComponentsV2.listener.CheckListener;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.i18n.Messages;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

class NotificationSettingsPanel extends TransparentPanel implements StringActionListener, CheckListener {
    private final CVSCheckBox soundCheckBox;
    private final CVSCheckBox popupCheckBox;
    private final CVSCheckBox emailCheckBox;
    private final AlertsSettings settings;
    private final HintTextField subjectField;
    private final CVSCheckBox censorCheckBox;
    private final JLabel subjectLabel;
    private final ComponentButton emailBodyButton;
    private final CVSCheckBox dontProcessCheckBox;
    /**
     * Passed to each EmailColumnsDialog so the dialog can offer the columns to choose from.
     */
    private AccountColumnModel owner;
    /**
     * Built anew on each Email Body press and kept so destroy can release it.
     */
    private EmailColumnsDialog emailBodyDialog;
    /**
     * Holds the columns last confirmed in the email body dialog, which are also passed to
     * settings.
     */
    private Vector emailRecipients;

    public NotificationSettingsPanel(AlertsSettings settings,AccountColumnModel owner) {
        this.settings = settings;
        this.owner = owner;
        // The first constructor argument is the command name that checkPerformed matches; the
        // second is the localized label shown to the user.
        popupCheckBox = new CVSCheckBox("Popup",Messages.getMessage("Properties", "Popup"),false);
        popupCheckBox.setSelected(settings.isPopup());
        popupCheckBox.addCheckListener(this);

        emailCheckBox = new CVSCheckBox("Email",Messages.getMessage("Properties", "Email"),false);
        // The initial email state sets the enabled state of every email-dependent control below,
        // the same way checkPerformed does later for "Email".
        boolean emailEnabled = settings.isEmail();
        emailCheckBox.setSelected(emailEnabled);
        emailCheckBox.addCheckListener(this);

        soundCheckBox = new CVSCheckBox("Sound",Messages.getMessage("TableHeaders", "id_sound"),false);
        soundCheckBox.setSelected(settings.isSound());
        soundCheckBox.addCheckListener(this);
        soundCheckBox.setToolTipText(Messages.getMessage("Properties", "id_alerts_sound_tooltip"));

        subjectField = new HintTextField();
        subjectField.setHint(Messages.getMessage("Properties", "id_default"));
        subjectField.setToolTipText(Messages.getMessage("Properties", "id_subject_tooltip"));
        subjectField.setEnabled(emailEnabled);
        subjectField.setText(settings.getCustomSubjectLine());

        emailBodyButton = new ComponentButton("Email Body");
        emailBodyButton.setText(Messages.getMessage("Properties", "id_email_body"));
        // Presses arrive in actionPerformed with the command "Email Body".
        emailBodyButton.addFireListener(this);
        emailBodyButton.setEnabled(emailEnabled);

        censorCheckBox = new CVSCheckBox("censor account", Messages.getMessage("Properties", "id_censor_account"), false);
        censorCheckBox.setToolTipText(Messages.getMessage("Properties", "id_censor_account_tooltip"));
        censorCheckBox.setEnabled(emailEnabled);
        censorCheckBox.setSelected(settings.isCensorAccountName());
        censorCheckBox.addCheckListener(this);

        // This checkbox is backwards because it is named in positive sense
        // and we expose it in negative sense
        dontProcessCheckBox = new CVSCheckBox("DontProcessAccFromRiskGroup",Messages.getMessage("Properties","id_dontProcessAccFromRiskGroup"),false);
        // The stored flag is the positive "process" setting, so the box starts selected when risk
        // group accounts are not processed.
        dontProcessCheckBox.setSelected(!settings.isProcessRiskGroupAccounts());
        dontProcessCheckBox.addCheckListener(this);

        subjectLabel = new JLabel(Messages.getMessage("Properties", "id_subject"));
        subjectLabel.setEnabled(emailEnabled);

        // Layout runs last because it adds and styles the components created above.
        layoutComponents();
    }

    @Override
    public void destroy(){
    	if(canClose())
    		return;
        if (emailCheckBox != null) {
            emailCheckBox.removeCheckListener(this);
            emailCheckBox.dispose();
        }

        if (popupCheckBox != null) {
            popupCheckBox.removeCheckListener(this);
            popupCheckBox.dispose();            
        }

        if (soundCheckBox != null) {
            soundCheckBox.removeCheckListener(this);
            soundCheckBox.dispose();
        }

        censorCheckBox.dispose();
        dontProcessCheckBox.dispose();
        emailBodyButton.dispose();

        // The recipient list is emptied and dropped before the dialog is released.
        if (emailRecipients != null) {
            emailRecipients.removeAllElements();
            emailRecipients =null;
        }

        if (emailBodyDialog != null ) {
            emailBodyDialog.destroy();
        }
        // The parent cleanup runs after the children are disposed.
        super.destroy();
    }

    private void layoutComponents() {
        JLabel notifyBy = new JLabel();

        notifyBy.setText(Messages.getMessage("Properties", "Notify by"));

        // In the first row gridx and gridy stay at their RELATIVE defaults, so the label, Email,
        // Popup and Sound fill columns 0 to 3 of row 0 in the order they are added.
        setLayout(new GridBagLayout());

        GridBagConstraints gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.insets.bottom = 3;
        gridBagConstraints.insets.top = 5;
        // Weight 1.0 on the label and on Sound takes the extra width at both ends, keeping the
        // label right-aligned and the check boxes grouped between them.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(notifyBy, gridBagConstraints);

        gridBagConstraints.anchor = GridBagConstraints.CENTER;

        gridBagConstraints.insets.left = 2;
        gridBagConstraints.weightx = 0.0;
        add(emailCheckBox, gridBagConstraints);
        add(popupCheckBox, gridBagConstraints);
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(soundCheckBox, gridBagConstraints);

        // second row
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        // The subject row spans columns 0 to 3, the same four cells as the first row.
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.insets.right = 3;
        gridBagConstraints.insets.top = 0;
        JPanel subjectPanel = createSubjectPanel();
        add(subjectPanel, gridBagConstraints);


        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets.bottom = 5;
        gridBagConstraints.insets.top = 0;
        // Width 4 and horizontal fill carry over from the subject row, so the Email Body button
        // spans the same columns, inset 45 pixels from the left.
        gridBagConstraints.insets.left = 45;
        add(emailBodyButton, gridBagConstraints);


        // separator
        gridBagConstraints.insets.bottom = gridBagConstraints.insets.top =
            gridBagConstraints.insets.left = gridBagConstraints.insets.right = 0;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.weighty = 2.0;
        // The separator sits in column 4, four rows tall with vertical fill, so it divides the
        // left group from the right column.
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridheight = 4;
        gridBagConstraints.gridy = 0;
        add(new ToolsBarSeparator(Orientation.VERTICAL), gridBagConstraints);


        // right column
        gridBagConstraints.insets.bottom = 3;
        gridBagConstraints.insets.top = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // A small weight keeps the right column from taking much of the extra width compared with
        // the columns weighted 1.0.
        gridBagConstraints.weightx = .01;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weighty = 0;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.gridx = 5;
        // gridy is still 0 from the separator, so the risk-group check box sits in row 0 and
        // censor in row 1 below it.
        add(dontProcessCheckBox, gridBagConstraints);
        gridBagConstraints.insets.top = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets.right = 3;
        add(censorCheckBox, gridBagConstraints);

        // getFont is overridden to return the plain default font, and it is applied to every
        // control so they all match.
        Font defaultFont = getFont();
        popupCheckBox.setFont(defaultFont);
        soundCheckBox.setFont(defaultFont);
        emailCheckBox.setFont(defaultFont);
        subjectField.setFont(defaultFont);
        censorCheckBox.setFont(defaultFont);
        subjectLabel.setFont(defaultFont);
        notifyBy.setFont(defaultFont);
        dontProcessCheckBox.setFont(defaultFont);
        emailBodyButton.setFont(defaultFont);
    }

    private JPanel createSubjectPanel(){
        JPanel panel = new TransparentPanel();
        panel.setLayout(new GridBagLayout());

        GridBagConstraints gridBagConstraints = new GridBagConstraints();

        // The label keeps its natural size while the field takes the remaining width, 4 pixels to
        // its right.
        panel.add(subjectLabel, gridBagConstraints);
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets.left=4;
        panel.add(subjectField, gridBagConstraints);
        return panel;
    }

    /** CheckListener interface method. */
    @Override
    public void checkPerformed(String checkName, boolean value) {
        // Popup is tested with its own if, and the else-if chain starts at Email; because the
        // command names differ, at most one branch acts per event.
        if ("Popup".equals(checkName)) {
            settings.setPopup(value);
        }

        if ("Email".equals(checkName)) {
            settings.setEmail(value);
            // The email-dependent controls follow the Email box so they are only editable while
            // email alerts are on.
            subjectField.setEnabled(value);
            censorCheckBox.setEnabled(value);
            subjectLabel.setEnabled(value);
            emailBodyButton.setEnabled(value);
        } else if ("Sound".equals(checkName)) {
            settings.setSound(value);
        } else if ("censor account".equals(checkName)) {
            settings.setCensorAccountName(value);
        } else if ("DontProcessAccFromRiskGroup".equals(checkName)) {
            // The box is inverted relative to the setting, so checking it turns processing off.
            settings.setProcessRiskGroupAccounts(!value);
        }
    }

    @Override
    public Font getFont(){
        return FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    }

    /**
     * The subject is read from the field on demand rather than written into settings on each
     * keystroke.
     */
    public String getSubject() {
        return subjectField.getText();
    }

    @Override
    public void actionPerformed(final String command) {
        if (command.equals("Email Body")){
            emailBodyDialog = new EmailColumnsDialog(owner,settings);
            emailBodyDialog.showDialog(getParent(), true);
            // Settings change only when the user confirms; cancelling leaves the chosen columns
            // and the default-body flag as they were.
            if (emailBodyDialog.isConfirmed()) {
                emailRecipients = new Vector();
                emailRecipients = emailBodyDialog.getSelectedColumns();
                settings.setDefaultEmailBody(emailBodyDialog.isDefaultEmailSelected());
                settings.setEmailBodyColumns(emailRecipients);
            }
        }
    }
}
