/*
 * Panel for one template row: a fixed-size icon slot on the left and a label that stretches over
 * the remaining width. The renderer sets the text and icon for each row and reads the slot's
 * bounds to hit-test the delete icon.
 */
package CVS.template.dialog;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ComponentPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Content panel of a template list cell: an icon and the template name.
 */
class TemplateCellContent extends ComponentPanel {
    private final JLabel iconLabel;
    private final JLabel textLabel;

    public TemplateCellContent(int iconSize) {
        setBackground(Color.WHITE);
        iconLabel = new JLabel();
        textLabel = new JLabel();
        final Font defFont = getFont();
        textLabel.setFont(defFont);
        // The slot is pinned to iconSize + 3 in every dimension, so rows without an icon keep
        // their text aligned with rows that show one.
        iconLabel.setPreferredSize(new Dimension(iconSize + 3, iconSize + 3));
        iconLabel.setMaximumSize(new Dimension(iconSize + 3, iconSize + 3));
        iconLabel.setMinimumSize(new Dimension(iconSize + 3, iconSize + 3));
        buildLayout();
    }

    private void buildLayout() {
        setLayout(new GridBagLayout());
        final GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(1, 3, 1, 3);
        add(iconLabel, gbc);
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(textLabel, gbc);
    }

    public void setText(String text) {
        textLabel.setText(text);
    }

    public void setIcon(ImageIcon deleteIcon) {
        // The reference comparison skips setIcon and repaint when the same icon is set again,
        // which is common because the renderer sets an icon on every row it paints.
        if (iconLabel.getIcon() != deleteIcon) {
            iconLabel.setIcon(deleteIcon);
            iconLabel.repaint();
        }
    }

    public Rectangle getIconBounds() {
        // The bounds are relative to this panel, so callers offset them by the cell's origin.
        return iconLabel.getBounds();
    }

    @Override
    public Font getFont() {
        final Font font = super.getFont();
        final Font customFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        if (customFont == null) {
            return font;
        }
        return customFont;
    }

}
