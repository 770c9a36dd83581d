package CVS.ComponentsV2.tabs;

import java.awt.Graphics;
import java.util.Objects;

import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * Scroll button of the tab strip. Its direction is a compass direction for the one-tab steps, 100
 * for the jump to the first tab and 101 for the jump to the last, drawn as double arrows.
 */
public class ArrowButtonBase extends BasicArrowButton implements UIResource {
    final TabbedPaneUI owner;
    protected int placement;

    public ArrowButtonBase(final TabbedPaneUI owner, final int direction, final int tabPlacement) {
        super(direction);
        Objects.requireNonNull(owner);
        this.owner = owner;
        this.placement = tabPlacement;
        setFocusable(false);
    }

    /**
     * True for the buttons that step toward the first tab.
     */
    public boolean isLeftArrow() {
        return direction == WEST || direction == NORTH;
    }

    @Override
    public void paintTriangle(final Graphics g, final int x, final int y, final int size, final int direction, final boolean isEnabled) {
        if (direction == 100 || direction == 101) {
            final int half = Math.max(size / 2, 2);
            final int single = direction == 100 ? WEST : EAST;
            super.paintTriangle(g, x - half / 2, y, size, single, isEnabled);
            super.paintTriangle(g, x + half / 2, y, size, single, isEnabled);
        } else {
            super.paintTriangle(g, x, y, size, direction, isEnabled);
        }
    }
}
