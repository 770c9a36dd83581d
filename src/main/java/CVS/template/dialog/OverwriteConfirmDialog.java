/*
 * Popup asking whether to overwrite an existing template of the given name, showing a notification
 * icon beside two message lines above Yes/No buttons mapped to "Ok" and "Cancel". The constructor
 * lays out the content, then sizes the buttons and the dialog height from the font size. The
 * button handler records the answer and hides the popup, and the caller then reads it through
 * isConfirmed().
 */
package CVS.template.dialog;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.panes.TransparentOkCancelPane;
import CVS.IconLoader;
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
 * Dialog for confirming template overwriting.
 */
public class OverwriteConfirmDialog extends PopupContent implements StringActionListener {
    private final TransparentOkCancelPane buttonPanel;
    private final String templateName;
    private boolean confirmed;

    public OverwriteConfirmDialog(String templateName) {
        this.templateName = templateName;
        setTitle(Messages.getMessage("General", "id_overwrite_template"));
        setBackground(Color.WHITE);

        buttonPanel = new TransparentOkCancelPane();
        buttonPanel.setActionListener(this);
        buttonPanel.setButtonLabel("Ok", Messages.getMessage("General", "Yes"));
        buttonPanel.setButtonLabel("Cancel", Messages.getMessage("General", "No"));

        buildLayout();
        final int baseFontSize = getFont().getSize();
        final int buttonWidth = (int) SwingUtils2.linearScale(120, 300, baseFontSize);
        final int buttonHeight = (int) SwingUtils2.linearScale(28, 60, baseFontSize);
        buttonPanel.setButtonSize(new Dimension(buttonWidth, buttonHeight));
        setBorder(BorderFactory.createEmptyBorder(12, 8, 12, 8));
        // Only the height is overridden: the width stays as the layout computed it, while the
        // height is scaled from the font size with 140 and 280.
        final int prefHeight = (int) SwingUtils2.linearScale(140, 280, baseFontSize);
        final Dimension pref = getPreferredSize();
        pref.height = prefHeight;
        setPreferredSize(pref);
    }

    @Override
    public void dispose() {
        // Disposal proceeds only when canClose() reports false.
        if (canClose()) {
            return;
        }
        buttonPanel.dispose();
        super.dispose();
    }

    private void buildLayout() {
        final int baseFontSize = getFont().getSize();
        // The icon's edge length is scaled from the font size with 40 and 70 before the scaled
        // icon is loaded.
        final int iconSize = (int) SwingUtils2.linearScale(40, 70, baseFontSize);
        final JLabel iconLabel = new JLabel(IconLoader.loadIconScaled("Notification Large", iconSize));

        final HashMap<String, Object> args = new HashMap<>(1);
        args.put("templateName", templateName);
        final String msgTemplate = Messages.getMessage("General", "id_already_template", args);
        final JLabel alreadyLabel = new JLabel(msgTemplate);

        final String msgStatement = Messages.getMessage("General", "id_overwrite_statement");
        final JLabel statementLabel = new JLabel(msgStatement);

        final Font defFont = getFont();
        // One derived font serves both lines: the base size plus two, capped at 36, for example 14
        // for a 12-point base.
        final Font labelFont = FontFactory.deriveFontBySize(defFont, Math.min(defFont.getSize() + 2, 36));
        alreadyLabel.setFont(labelFont);
        statementLabel.setFont(labelFont);

        setLayout(new GridBagLayout());
        final GridBagConstraints gbc = new GridBagConstraints();

        // The icon spans two rows in the first column and is anchored east, toward the text.
        gbc.gridheight = 2;
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(0, 5, 0, 5);
        add(iconLabel, gbc);

        gbc.gridheight = 1;
        gbc.gridx = 1;
        gbc.weighty = 1;
        // The SOUTH and NORTH anchors push the two text lines toward each other, so they form one
        // block beside the icon.
        gbc.anchor = GridBagConstraints.SOUTH;
        // Changing the shared Insets here leaves the icon unaffected, because GridBagLayout stores
        // a clone of the constraints for each component added.
        gbc.insets.right = 0;
        add(alreadyLabel, gbc);
        gbc.anchor = GridBagConstraints.NORTH;
        add(statementLabel, gbc);

        // The button pane spans both columns below the text and is centred.
        gbc.gridwidth = 2;
        gbc.gridx = 0;
        gbc.anchor = GridBagConstraints.CENTER;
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

    @Override
    public Font getFont() {
        final Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        if (font != null) {
            return font;
        }
        return super.getFont();
    }

    public boolean isConfirmed() {
        return confirmed;
    }
}
