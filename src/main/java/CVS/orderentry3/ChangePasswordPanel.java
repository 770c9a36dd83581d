/*
 * Builds a change-password popup that shows the account's username, two password fields and a
 * button, and starts the change in the background when both entries match. The constructor creates
 * one DialogActionListener bound to this panel, wires it to both buttons, and lays out the rows
 * from top to bottom. submitChange picks the paper or live book from the feed mode in the account
 * settings. It then hands a PasswordChangeTask, together with a PasswordChangeResult handler, to a
 * large-operation thread. The status label, password field, buttons and settings are
 * package-visible, and the OK button starts out hidden.
 */
package CVS.orderentry3;

import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.editors.PasswordField;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.Account;
import CVS.r.order.AccountSettings;
import CVS.order.FeedSource;
import CVS.order.TradingMode;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class ChangePasswordPanel extends PopupContent {

    /**
     * A single listener shared by the change and OK buttons; it receives this panel when it is
     * created.
     */
    private DialogActionListener listener;
    private JLabel serverSideLabel, newPasswordLabel, confirmPasswordLabel;
    /**
     * Starts empty; submitChange writes the mismatch message here.
     */
    JLabel statusLabel = new JLabel("");
    PasswordField newPasswordField;
    private PasswordField confirmPasswordField;
    ComponentButton changeButton;
    /**
     * Passed to the ComponentButton constructor, while the text shown on the button is replaced by
     * the localized message.
     */
    static String CHANGE_PASSWORD_LABEL = "Change Password";
    ComponentButton okButton;
    static String OK_LABEL = "Ok";
    AccountSettings settings;

    /**
     * as must be non-null, because buildContent reads the username from it and submitChange reads
     * its feed mode.
     */
    public ChangePasswordPanel(AccountSettings as) {
        settings = as;
        listener = new DialogActionListener(this);
        buildContent();
    }

    private void buildContent() {
        // Any failure while building is reported and swallowed, so the panel can appear partly
        // built.
        try {
            Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
            // Width grows with the font: a 12-point font gives 12 * 10 + 30 = 150 pixels for each
            // field.
            int fieldWidth = font.getSize() * 10 + 30;
            
            serverSideLabel = new JLabel(Messages.getMessage("General", "id_change_password_server_side"));
            serverSideLabel.setFont(font);
            newPasswordLabel = new JLabel(Messages.getMessage("General", "New Password"));
            newPasswordLabel.setFont(font);
            newPasswordField = new PasswordField("New Password");
            newPasswordField.setFont(font);
            confirmPasswordLabel = new JLabel(Messages.getMessage("General", "Confirm New Password"));
            confirmPasswordLabel.setFont(font);
            confirmPasswordField = new PasswordField("Confirm New Password");
            confirmPasswordField.setFont(font);
            changeButton = new ComponentButton(CHANGE_PASSWORD_LABEL);
            changeButton.setText(Messages.getMessage("General", "Change Password"));
            changeButton.addFireListener(listener);
            changeButton.setFont(font);
            okButton = new ComponentButton(OK_LABEL);
            okButton.setText(OK_LABEL);
            okButton.addFireListener(listener);
            okButton.setFont(font);
            // Hidden at first, so only the change button is usable when the panel opens.
            okButton.setVisible(false);
            statusLabel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));

            setTitle(Messages.getMessage("General", "Change Password"));
            setLayout(new BoxLayout(ChangePasswordPanel.this, BoxLayout.Y_AXIS));
            add(Box.createVerticalStrut(10));

            JLabel usernameLabel = new JLabel(Messages.getMessage("General", "id_settings_username"));
            usernameLabel.setFont(font);
            JLabel usernameValueLabel = new JLabel(settings.getString(AccountSettings.usernameKey));
            usernameValueLabel.setFont(font);
            add(createFieldRow(usernameLabel, usernameValueLabel, fieldWidth));
            add(Box.createVerticalStrut(10));

            add(createFieldRow(newPasswordLabel, newPasswordField, fieldWidth));
            add(Box.createVerticalStrut(10));
            add(createFieldRow(confirmPasswordLabel, confirmPasswordField, fieldWidth));
            add(Box.createVerticalStrut(20));
            add(createCenteredRow(changeButton));
            add(createCenteredRow(okButton));
            add(Box.createVerticalStrut(10));
            add(createCenteredRow(statusLabel));
            add(Box.createVerticalStrut(10));
            add(createCenteredRow(serverSideLabel));
            // Fonts larger than 15 points get a 40-pixel bottom gap instead of 10.
            add(Box.createVerticalStrut(font.getSize() > 15 ? 40 : 10));

        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "ChangePasswordPanel - build content pane");
        }
    }

    private ComponentPanel createFieldRow(JComponent label, JComponent field, int fieldWidth) {
        ComponentPanel row = new ComponentPanel();
        try {
            FontMetrics metrics = getFontMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
            // Height is the font line height plus 6, but at least 20: a line height of 13 gives
            // max(19, 20) = 20, and one of 18 gives 24. Setting the minimum, maximum and preferred
            // sizes to the same value stops BoxLayout from stretching the field.
            Dimension size = new Dimension(fieldWidth, Math.max(metrics.getHeight() + 6, 20));
            field.setMinimumSize(size);
            field.setMaximumSize(size);
            field.setPreferredSize(size);

            row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
            row.add(Box.createHorizontalStrut(5));
            row.add(label);
            row.add(Box.createHorizontalStrut(5));
            // Glue between the label and the field pushes the field to the right edge, so fields
            // line up across rows of equal width.
            row.add(Box.createHorizontalGlue());
            row.add(field);
            row.add(Box.createHorizontalStrut(5));
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "ChangePasswordPanel - create horizontal panel");
        }
        return row;
    }

    private ComponentPanel createCenteredRow(JComponent component) {
        ComponentPanel row = new ComponentPanel();
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
        // Glue on both sides centers the component horizontally.
        row.add(Box.createHorizontalGlue());
        row.add(component);
        row.add(Box.createHorizontalGlue());
        return row;
    }

    final void submitChange() {
        // Disabled first so repeated clicks cannot start a second change; this method re-enables
        // it only when the entries differ.
        changeButton.setEnabled(false);

        String newPassword = newPasswordField.getPassword();
        // A null new password fails the check the same way as a mismatch.
        if (newPassword != null && newPassword.equals(confirmPasswordField.getPassword())) {
            PasswordChangeResult resultHandler = new PasswordChangeResult(this);
            TradingMode mode = TradingMode.LIVE;
            // A PTS feed mode selects the paper trading book; any other mode uses the live book.
            if (FeedSource.PTS == settings.getMode()) {
                mode = TradingMode.PAPER;
            }
            Account account = OrderEntryAPI.getInstance().getBookForMode(mode);
            PasswordChangeTask pcTask = new PasswordChangeTask(this, true, account, resultHandler);
            // Runs off the calling thread; the result handler goes to the task instead of the
            // outcome being handled here.
            ThreadSupport.runLargeOperation(pcTask);
        } else {
            statusLabel.setText("Password confirmation failed...");
            changeButton.setEnabled(true);
        }
    }

}
