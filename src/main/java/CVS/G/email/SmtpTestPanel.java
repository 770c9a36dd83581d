/*
 * Builds a popup for sending a test email through the configured SMTP settings, with a subject, a
 * message body, an HTML switch and one optional attachment. The attachment button's listener
 * stores its chooser in the fileChooser field, and the Send listener later reads the selected file
 * from that same field. Sending needs no chooser to exist: without one, or without a selected
 * file, the email goes out with no attachments. On Send, the current SmtpConfig and the field
 * contents are passed to SmtpEmailSender.
 */
package CVS.G.email;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.CVSCheckBox;

import java.awt.Color;
import java.awt.Dimension;
import java.io.File;
import java.util.HashMap;

import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

/**
 * Test SMTP email
 */
@SuppressWarnings("serial")
class SmtpTestPanel extends PopupContent {

    private JTextField subjectField;
    private JTextArea messageArea;
    private CVSCheckBox htmlCheckBox;
    private JLabel attachmentLabel;
    private JFileChooser fileChooser;

    public SmtpTestPanel() {
        buildLayout();
    }

    private void buildLayout() {
        // Row height is the font's line height plus 6 pixels of padding, so a 16 px font gives 22
        // px rows for the subject field and buttons.
        int height = getFontMetrics(getFont()).getHeight() + 6;

        subjectField = new JTextField();
        subjectField.setText("Test email subject");
        // Only the height is pinned. BoxLayout may stretch a child up to its maximum size, so
        // capping the maximum height stops the field growing taller while its width stays free.
        subjectField.setPreferredSize(new Dimension(subjectField.getPreferredSize().width, height));
        subjectField.setMaximumSize(new Dimension(subjectField.getMaximumSize().width, height));

        ComponentPanel subjectPanel = new ComponentPanel();
        subjectPanel.setBackground(Color.WHITE);
        subjectPanel.setLayout(new BoxLayout(subjectPanel, BoxLayout.X_AXIS));
        subjectPanel.add(Box.createHorizontalStrut(5));
        subjectPanel.add(new JLabel("Subject"));
        subjectPanel.add(Box.createHorizontalStrut(5));
        subjectPanel.add(subjectField);
        subjectPanel.add(Box.createHorizontalStrut(5));
        // The trailing glue absorbs spare width so the label and field stay packed against the
        // left edge.
        subjectPanel.add(Box.createHorizontalGlue());

        // Whether this box is ticked at Send time decides which body argument of the sender
        // receives the message text.
        htmlCheckBox = new CVSCheckBox("", "Contains html");
        htmlCheckBox.setBackground(Color.WHITE);

        messageArea = new JTextArea();
        messageArea.setText("Test email text");
        messageArea.setBorder(new LineBorder(Color.black));

        ComponentPanel messagePanel = new ComponentPanel();
        messagePanel.setBackground(Color.WHITE);
        messagePanel.setLayout(new BoxLayout(messagePanel, BoxLayout.X_AXIS));
        messagePanel.add(Box.createHorizontalStrut(5));
        messagePanel.add(new JLabel("Message"));
        messagePanel.add(Box.createHorizontalStrut(5));
        messagePanel.add(messageArea);
        messagePanel.add(Box.createHorizontalStrut(5));
        messagePanel.add(htmlCheckBox);
        messagePanel.add(Box.createHorizontalStrut(5));
        messagePanel.add(Box.createHorizontalGlue());

        attachmentLabel = new JLabel("");

        ComponentButton attachmentButton = new ComponentButton("Select attachment");
        attachmentButton.setText("Select attachment");
        attachmentButton.setPreferredSize(new Dimension(160, height));
        attachmentButton.setMaximumSize(new Dimension(100, height));
        attachmentButton.addActionListener(e -> {
            // Each click builds a fresh chooser; a cancelled dialog keeps the file picked earlier.
            File previous = fileChooser == null ? null : fileChooser.getSelectedFile();
            // This field is the single place where the chosen attachment lives; the Send listener
            // reads it, so replacing it here changes what gets attached.
            fileChooser = new JFileChooser();
            fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
            int option = fileChooser.showOpenDialog(this);
            if (option == JFileChooser.APPROVE_OPTION) {
                File file = fileChooser.getSelectedFile();
                if (file != null) {
                    // The label shows only the file name, which is also the key the Send listener
                    // uses for the attachment map.
                    attachmentLabel.setText(file.getName());
                }
            } else {
                // Restoring the earlier file keeps Send attaching it after a cancel. On the first
                // cancel, previous is null, so nothing is attached.
                fileChooser.setSelectedFile(previous);
            }

            fileChooser.setVisible(true);
        });

        ComponentPanel attachmentPanel = new ComponentPanel();
        attachmentPanel.setBackground(Color.WHITE);
        attachmentPanel.setLayout(new BoxLayout(attachmentPanel, BoxLayout.X_AXIS));
        attachmentPanel.add(Box.createHorizontalStrut(5));
        attachmentPanel.add(new JLabel("Attachment"));
        attachmentPanel.add(Box.createHorizontalStrut(5));
        attachmentPanel.add(attachmentButton);
        attachmentPanel.add(Box.createHorizontalStrut(5));
        attachmentPanel.add(attachmentLabel);
        attachmentPanel.add(Box.createHorizontalStrut(5));
        attachmentPanel.add(Box.createHorizontalGlue());

        ComponentButton button = new ComponentButton("send_button");
        button.setText("Send");
        button.setPreferredSize(new Dimension(100, height));
        button.setMaximumSize(new Dimension(100, height));
        button.addActionListener(e -> {
            // Stays null when no file was ever chosen, and that null is what is passed to the
            // sender.
            HashMap<String, DataSource> attachments = null;

            if (fileChooser != null) {
                File file = fileChooser.getSelectedFile();
                if (file != null) {
                    // At most one attachment exists, so the map is sized for one entry. It is
                    // keyed by the bare file name, for example "report.pdf".
                    attachments = new HashMap<>(1);
                    attachments.put(file.getName(), new FileDataSource(file.getAbsolutePath()));
                }
            }

            // The configuration is fetched on each click, so settings changed while the popup is
            // open are used by the next send.
            SmtpConfig configData = SmtpConfig.getInstance();
            // Exactly one of the two body arguments is non-null. HTML text goes in the fourth
            // argument and plain text in the third.
            if (htmlCheckBox.isSelected()) {
                // Send HTML-formatted email with attachments
                SmtpEmailSender.sendEmailWithAttachments(configData, subjectField.getText(),
                        null, messageArea.getText(), attachments);
            } else {
                // Send plaintext email with attachments
                SmtpEmailSender.sendEmailWithAttachments(configData, subjectField.getText(),
                        messageArea.getText(), null, attachments);
            }
        });

        ComponentPanel buttonPanel = new ComponentPanel();
        buttonPanel.moveBy(800, 450);
        // Rows stack vertically in the order subject, message, attachment, Send, each separated by
        // a 5 px strut.
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
        buttonPanel.setBackground(Color.WHITE);
        buttonPanel.add(Box.createVerticalStrut(5));
        buttonPanel.add(subjectPanel);
        buttonPanel.add(Box.createVerticalStrut(5));
        buttonPanel.add(messagePanel);
        buttonPanel.add(Box.createVerticalStrut(5));
        buttonPanel.add(attachmentPanel);
        buttonPanel.add(Box.createVerticalStrut(5));
        buttonPanel.add(button);
        buttonPanel.add(Box.createVerticalStrut(5));

        add(buttonPanel);

        setTitle("SMTP Email test - Only for eclipse");
        setBackground(Color.WHITE);
        setResizable(true);
    }

}
