/*
 * Popup asking the user to confirm deleting a named template, with Yes and No buttons mapped to
 * the "Ok" and "Cancel" commands. The constructor builds the message label and the button pane,
 * then sizes the buttons from the font size. A button click records the answer and hides the
 * popup, after which the caller reads isConfirmed().
 */
package CVS.template.dialog;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.panes.TransparentOkCancelPane;
import CVS.i18n.Messages;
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

/**
 * Dialog for confirming template deletion.
 */
public class DeleteConfirmDialog extends PopupContent implements StringActionListener {
    private final TransparentOkCancelPane buttonPanel;
    /**
     * Stays false unless the "Ok" command arrives, so cancelling or closing the popup leaves it
     * false.
     */
    private boolean confirmed;
    private final String templateName;

    public DeleteConfirmDialog(String templateName) {
        this.templateName = templateName;
        setTitle(Messages.getMessage("General", "id_confirm_delete"));
        setBackground(Color.WHITE);

        buttonPanel = new TransparentOkCancelPane();
        buttonPanel.setActionListener(this);
        buttonPanel.setButtonLabel("Ok", Messages.getMessage("General", "Yes"));
        buttonPanel.setButtonLabel("Cancel", Messages.getMessage("General", "No"));

        buildLayout();
        // Button width and height come from the font size through SwingUtils2.linearScale, with
        // the argument pairs 120/300 and 28/60.
        final int baseFontSize = getFont().getSize();
        final int bW = (int) SwingUtils2.linearScale(120, 300, baseFontSize);
        final int bH = (int) SwingUtils2.linearScale(28, 60, baseFontSize);
        buttonPanel.setButtonSize(new Dimension(bW, bH));
        setBorder(BorderFactory.createEmptyBorder(12, 8, 12, 8));
    }

    @Override
    public void dispose() {
        // Resources are released only when canClose() returns false; otherwise the method returns
        // early and nothing is disposed.
        if (canClose()) {
            return;
        }
        buttonPanel.dispose();
        super.dispose();
    }

    private void buildLayout() {
        final HashMap<String, Object> args = new HashMap<>(1);
        args.put("templateName", templateName);
        final String stmt = Messages.getMessage("General", "id_confirm_delete_statement", args);
        final JLabel label = new JLabel("<html>" + stmt + "</html>");
        final Font defFont = getFont();
        // The message font is two points above the base size, capped at 36: a base of 12 gives 14,
        // and a base of 35 or more gives 36.
        label.setFont(FontFactory.deriveFontBySize(defFont, Math.min(defFont.getSize() + 2, 36)));

        setLayout(new GridBagLayout());
        final GridBagConstraints gbc = new GridBagConstraints();

        // With gridx fixed at 0 and gridy left relative, each add goes to a new row, so the label
        // sits above the buttons; the reused constraints give both rows weight 1.
        gbc.gridx = 0;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.insets = new Insets(10, 5, 25, 5);
        add(label, gbc);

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

    /**
     * Prefers the plain default font from FontFactory and falls back to the component font only
     * when that is null; every size in the constructor derives from it.
     */
    @Override
    public Font getFont() {
        final Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        if (font != null) {
            return font;
        }
        return super.getFont();
    }

}
