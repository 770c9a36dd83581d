/*
 * Lays out a renderer panel left to right as label, indicator, then button in a GridBagLayout. It
 * owns a single IndicatorLabel: setExpanded marks it active and resizes it, setToggled switches
 * its marker, and isExpanded reads back the active flag. The class is also a TransparentPanel, but
 * arrange puts components on the panel it is given, not on itself.
 */
package CVS.ComponentsV2.renderers;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.arrowbuttons.RoundButtonFace;
import CVS.text.PipLabel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;

public class ToggleGridLayout extends TransparentPanel implements Toggleable, CellLayout {

    private final IndicatorLabel indicator = new IndicatorLabel();

    @Override
    public void arrange(ComponentPanel panel, PipLabel label, RoundButtonFace button) {
        panel.setLayout(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        // The label takes all extra width and fills its cell, which pushes the indicator and the
        // button to the right edge.
        gc.weightx = 1;
        gc.weighty = 1;
        gc.fill = GridBagConstraints.BOTH;
        gc.anchor = GridBagConstraints.EAST;
        gc.insets.right = 5;
        panel.add(label, gc);
        gc.fill = GridBagConstraints.VERTICAL;
        // The indicator and the button keep their preferred widths and stretch only vertically.
        gc.weightx = 0;
        panel.add(indicator, gc);
        // A 5-pixel gap follows the label and the indicator but not the button; the border adds 3
        // pixels on the right.
        gc.insets.right = 0;
        panel.add(button, gc);
        panel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 3));
    }

    public void setExpanded(boolean newExpanded) {
        indicator.setActive(newExpanded);
        updateIndicatorWidth(newExpanded);
    }

    // Reserves room for the indicator only while expanded.
    private void updateIndicatorWidth(boolean expanded) {
        int padding = indicator.getInsets().left + indicator.getInsets().right;
        // Example: zero insets and an 8-pixel marker give 9 pixels while expanded and 0 when
        // collapsed.
        int indicatorSize = expanded ? indicator.getIndicatorSize() + 1 : 0;
        int totalSize = padding + indicatorSize;
        // A height of 0 is enough, since the vertical fill and weight stretch the indicator to the
        // row.
        Dimension windowSize = new Dimension(totalSize, 0);
        indicator.setPreferredSize(windowSize);
        indicator.setMinimumSize(windowSize);
    }

    @Override
    public void setToggled(boolean on) {
        indicator.setShowIndicator(on);
    }

    /**
     * Expansion is stored only as the indicator's active flag, so it is read back from there.
     */
    public boolean isExpanded() {
        return indicator.isActive();
    }
}
