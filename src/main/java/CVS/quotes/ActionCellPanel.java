/*
 * Draws one combo box item as a text label on the left and an icon on the right.
 * DataSourceListRenderer builds one panel for the add action and one for the remove action, and
 * calls applyColors each time it hands a panel out.
 */
package CVS.quotes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.Objects;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.AutoSizeLabel;

class ActionCellPanel extends ComponentPanel {

    private Component label;
    private Component iconLabel;
    private Color defaultColor;
    final DataSourceListRenderer owner;

    public ActionCellPanel(DataSourceListRenderer owner, String labelText, ImageIcon icon) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;

        label = new AutoSizeLabel(labelText);
        iconLabel = new JLabel(icon);
        defaultColor = new Color(78, 129, 212);

        setLayout(new BorderLayout());
        add(label, BorderLayout.WEST);
        add(iconLabel, BorderLayout.EAST);
    }

    public void applyColors(Color usual, Color highlight, boolean isSelected) {
        // An unselected row uses a fixed blue foreground instead of the supplied one. The
        // highlight color becomes the background of the panel and of both children in every case.
        Color foreground = isSelected ? usual : defaultColor;
        super.setForeground(foreground);
        label.setForeground(foreground);
        iconLabel.setForeground(foreground);

        super.setBackground(highlight);
        label.setBackground(highlight);
        iconLabel.setBackground(highlight);
    }
}
