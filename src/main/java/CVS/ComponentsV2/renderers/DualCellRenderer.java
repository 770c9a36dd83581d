/*
 * Base for renderers with two arrow buttons on one panel: a RightButton as primary and a
 * LeftButton as secondary. Each button has its own hit test, bounds, padding, highlight and face.
 * Subclasses arrange the two faces in rebuild and can copy styling from an optional delegate
 * renderer. dispose releases both button layouts and drops the delegate before tearing down the
 * panel.
 */
package CVS.ComponentsV2.renderers;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.arrowbuttons.LeftButton;
import CVS.ComponentsV2.arrowbuttons.RightButton;
import CVS.ComponentsV2.arrowbuttons.RoundButtonFace;

import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.table.TableCellRenderer;

public abstract class DualCellRenderer extends ComponentPanel implements DelegatingCellRenderer {

    /**
     * Both layouts are created with the panel and stay until dispose releases them.
     */
    private final RightButton primaryLayout = new RightButton();
    private final LeftButton secondaryLayout = new LeftButton();
    private TableCellRenderer delegate;

    @Override
    public void dispose() {
        // As in the single-button base, cleanup runs only when canClose() reports false.
        if (canClose()) {
            return;
        }
        // Both button layouts are released before the panel itself is disposed.
        primaryLayout.release();
        secondaryLayout.release();
        delegate = null;
        super.dispose();
    }

    protected abstract void rebuild();

    @Override
    public void setDelegate(TableCellRenderer cellRenderer) {
        delegate = cellRenderer;
    }

    public TableCellRenderer getDelegate() {
        return delegate;
    }

    /**
     * The two hit tests are independent; a caller checks each one to find which button a mouse
     * event landed on.
     */
    public boolean isSecondaryHit(MouseEvent e, Rectangle buttonBounds) {
        return secondaryLayout.isEventOnButton(this, e, buttonBounds);
    }

    public boolean isPrimaryHit(MouseEvent e, Rectangle buttonBounds) {
        return primaryLayout.isEventOnButton(this, e, buttonBounds);
    }

    /**
     * Each button's bounds are worked out separately from the same base rectangle.
     */
    public Rectangle computePrimaryBounds(Rectangle baseRect) {
        return primaryLayout.getButtonBounds(this, baseRect);
    }

    public Rectangle computeSecondaryBounds(Rectangle baseRect) {
        return secondaryLayout.getButtonBounds(this, baseRect);
    }

    public void setSecondaryPadding(int right, int top) {
        secondaryLayout.setPosition(right, top);
    }

    public void setPrimaryPadding(int right, int top) {
        primaryLayout.setPosition(right, top);
    }

    /**
     * The primary and secondary highlights are set apart; a subclass rendering a cell calls both
     * with the same row and column.
     */
    public void setPrimaryOrigin(int row, int col) {
        primaryLayout.updateHighlight(row, col);
    }

    public void setSecondaryOrigin(int row, int col) {
        secondaryLayout.updateHighlight(row, col);
    }

    public RoundButtonFace getPrimaryCell() {
        return primaryLayout.getFace();
    }

    public RoundButtonFace getSecondaryCell() {
        return secondaryLayout.getFace();
    }

    public abstract Font getCellFont();
}
