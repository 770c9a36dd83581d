/*
 * Lays out a branch row as a triangle icon, then a check-box toggle showing the item's label, then
 * horizontal glue. setItem pushes the item's selection and label into the toggle, and getItem
 * writes the toggle's state back into the item, the same contract as ItemCheckBox. The enabled,
 * colour and font setters pass each value on to both child widgets, so one call styles the whole
 * row. setActive swaps between the red and green icons.
 */
package CVS.M.treefilter.view;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.DisposablePanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.M.monthchange.TriangleIcon;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

public class StatusRowPanel extends DisposablePanel {

    private CVSCheckBox toggle;
    private JLabel iconLabel;

    private TriangleIcon redIcon;
    private TriangleIcon greenIcon;

    private BasicItem item = null;

    public StatusRowPanel() {
        toggle = new CVSCheckBox("-", "-", false);
        iconLabel = new JLabel("");

        Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        toggle.setFont(f);
        iconLabel.setFont(f);

        // Each icon is two pixels shorter than the font's line height so it fits the row: a
        // 16-pixel line gives 14 by 14 triangles.
        int size = getFontMetrics(f).getHeight() - 2;
        redIcon = new TriangleIcon(Color.RED, true, size, size);
        greenIcon = new TriangleIcon(Color.GREEN, true, size, size);

        BoxLayout box = new BoxLayout(this, BoxLayout.X_AXIS);
        setLayout(box);
        add(iconLabel);
        add(toggle);
        add(Box.createHorizontalGlue());
    }

    @Override
    public void dispose() {
        toggle.dispose();
    }
    
    public void setItem(BasicItem item) {
        this.item = item;
        if (item != null) {
            toggle.setSelected(item.isSelected());
            toggle.setText(item.toString());
            toggle.onAction();
        }
    }

    public BasicItem getItem() {
        if (item != null) {
            // Copies the toggle's checked state into the item, so the editor's value reflects the
            // user's click.
            item.setSelected(toggle.isSelected());
        }
        return item;
    }

    @Override
    public void setEnabled(boolean state) {
        // The null checks cover calls made while the superclass constructor runs, before toggle
        // and iconLabel are assigned. The same reason applies to the colour and font setters
        // below.
        if (toggle != null) {
            toggle.setEnabled(state);
        }
        if (iconLabel != null) {
            iconLabel.setEnabled(state);
        }
        super.setEnabled(state);
    }

    @Override
    public void setForeground(Color c) {
        if (toggle != null) {
            toggle.setForeground(c);
        }
        if (iconLabel != null) {
            iconLabel.setForeground(c);
        }
        super.setForeground(c);
    }

    @Override
    public void setBackground(Color c) {
        if (toggle != null) {
            toggle.setBackground(c);
        }
        if (iconLabel != null) {
            iconLabel.setBackground(c);
        }
        super.setBackground(c);
    }

    @Override
    public void setFont(Font f) {
        if (toggle != null) {
            toggle.setFont(f);
        }
        if (iconLabel != null) {
            iconLabel.setFont(f);
        }
        super.setFont(f);
    }

    public void setActive(boolean active) {
        // True, meaning expanded, shows the red icon; false shows the green one.
        if (active) {
            iconLabel.setIcon(redIcon);
        } else {
            iconLabel.setIcon(greenIcon);
        }
    }

    public void addToggleListener(ItemListener l) {
        // ItemCellEditor attaches its listener here so that each toggle ends the edit.
        toggle.addItemListener(l);
    }
    
    public void removeToggleListener(ItemListener l) {
        toggle.removeItemListener(l);
    }
}
