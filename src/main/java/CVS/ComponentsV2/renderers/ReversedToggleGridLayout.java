/*
 * Lays out a renderer panel left to right as button, label, then indicator in a GridBagLayout,
 * mirroring ToggleGridLayout. The layout owns a single IndicatorLabel. setExpanded marks it active
 * and resizes it; setToggled switches whether its marker is shown. A Swing component has only one
 * parent, so arranging a second panel takes the indicator away from the first.
 */
package CVS.ComponentsV2.renderers;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.arrowbuttons.RoundButtonFace;
import CVS.text.PipLabel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;

/**
 * Button first, then label, then indicator. As in ToggleGridLayout, the border is set on the
 * given panel.
 */
public class ReversedToggleGridLayout implements Toggleable, CellLayout {

    private final IndicatorLabel indicator = new IndicatorLabel();

    @Override
    public void arrange(ComponentPanel panel, PipLabel label, RoundButtonFace button) {
        panel.setLayout(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        // Weight 1 on the y axis for every component lets each one stretch to the full row height.
        gc.weighty = 1;
        // A 5-pixel gap follows the button and the label; the indicator gets none.
        gc.insets.right = 5;
        gc.anchor = GridBagConstraints.WEST;
        gc.fill = GridBagConstraints.VERTICAL;
        panel.add(button, gc);
        gc.fill = GridBagConstraints.BOTH;
        panel.add(label, gc);
        gc.fill = GridBagConstraints.VERTICAL;
        gc.insets.right = 0;
        // Only the indicator takes extra width, and since it fills only vertically it stays
        // narrow, held at the right edge by the east anchor.
        gc.weightx = 1;
        gc.anchor = GridBagConstraints.EAST;
        panel.add(indicator, gc);
        // The border is 3 pixels on the left and 1 elsewhere.
        panel.setBorder(BorderFactory.createEmptyBorder(1, 3, 1, 1));
    }

    public void setExpanded(boolean newExpanded) {
        indicator.setActive(newExpanded);
        updateIndicatorWidth(newExpanded);
    }

    // Reserves room for the indicator only while expanded.
    private void updateIndicatorWidth(boolean expanded) {
        int padding = indicator.getInsets().left + indicator.getInsets().right;
        // Example: zero insets and an 8-pixel marker give 9 pixels while expanded and 0 otherwise,
        // so the collapsed indicator takes no width.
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
}
