/*
 * Popup that shows the current template name in an editable text field above Yes/No buttons. The
 * constructor builds the label, field and buttons and defers keyboard focus to the field. "Ok"
 * marks the dialog confirmed and hides it, after which the caller reads isConfirmed() and
 * getNewName().
 */
package CVS.template.dialog;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.panes.TransparentOkCancelPane;
import CVS.i18n.Messages;
import CVS.util.SwingUtils;
import CVS.util.SwingUtils2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Dialog for renaming templates
 */
public class RenameDialog extends PopupContent implements StringActionListener {
    private final TransparentOkCancelPane buttonPanel;
    private boolean confirmed;
    /**
     * Pre-filled with the current name; its text is the only value the dialog hands back.
     */
    private JTextField nameField;

    public RenameDialog(final String currentName) {
        setTitle(Messages.getMessage("General", "id_confirm_rename"));
        setBackground(Color.WHITE);

        this.nameField = new JTextField(currentName);
        nameField.setFont(getFont());

        buttonPanel = new TransparentOkCancelPane();
        buttonPanel.setActionListener(this);
        buttonPanel.setButtonLabel("Ok", Messages.getMessage("General", "Yes"));
        buttonPanel.setButtonLabel("Cancel", Messages.getMessage("General", "No"));

        buildLayout(currentName);
        final int baseFontSize = getFont().getSize();
        final int bW = (int) SwingUtils2.linearScale(120, 300, baseFontSize);
        final int bH = (int) SwingUtils2.linearScale(28, 60, baseFontSize);
        buttonPanel.setButtonSize(new Dimension(bW, bH));
        setBorder(BorderFactory.createEmptyBorder(12, 8, 12, 8));

        // Focus is requested on a later event-queue turn, because a component not yet shown in a
        // window cannot take focus.
        SwingUtils.invokeLater(nameField::requestFocusInWindow);
    }

    @Override
    public void dispose() {
        // Disposal happens only when canClose() reports false.
        if (canClose()) {
            return;
        }
        buttonPanel.dispose();
        super.dispose();
    }

    /**
     * Returns the field text whether or not the user confirmed, so callers check isConfirmed()
     * first; the text is neither trimmed nor validated here.
     */
    public String getNewName() {
        return nameField.getText();
    }

    private void buildLayout(final String currentName) {
        final HashMap<String, Object> args = new HashMap<>(1);
        args.put("templateName", currentName);
        final String stmt = Messages.getMessage("General", "id_confirm_rename_statement", args);
        // Wrapping the message in html tags makes the JLabel render it as HTML.
        final JLabel label = new JLabel("<html>" + stmt + "</html>");
        final Font defFont = getFont();
        label.setFont(FontFactory.deriveFontBySize(defFont, Math.min(defFont.getSize() + 2, 36)));

        setLayout(new GridBagLayout());
        final GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 0;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.insets = new Insets(10, 5, 25, 5);
        add(label, gbc);
        // The field keeps the label's insets but takes no extra vertical space and stretches
        // across the width; the button pane below inherits the horizontal fill.
        gbc.weighty = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(nameField, gbc);

        gbc.insets = new Insets(0, 5, 0, 5);
        add(buttonPanel, gbc);
    }

    @Override
    public void actionPerformed(final String command) {
        switch (command) {
            case "Ok":
                confirmed = true;
                hidePopup();
                break;
            case "Cancel":
                hidePopup();
                break;
        }
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    @Override
    public Font getFont() {
        final Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        if (font != null) {
            return font;
        }
        return super.getFont();
    }
}
