/*
 * Base for table cell renderers whose panel carries one round arrow button. Hit tests, bounds,
 * padding, highlight and the button face are all forwarded to the ButtonBase given at
 * construction. Subclasses supply rebuild to lay out their children and getCellFont. They can also
 * be given a delegate renderer to copy colours and fonts from.
 */
package CVS.ComponentsV2.renderers;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.arrowbuttons.ButtonBase;
import CVS.ComponentsV2.arrowbuttons.RoundButtonFace;

import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.table.TableCellRenderer;

public abstract class BaseCellRenderer extends ComponentPanel implements DelegatingCellRenderer {

    /**
     * Fixed for the renderer's lifetime; it places the button and owns the face that getCell
     * returns.
     */
    private final ButtonBase layout;
    private TableCellRenderer delegate;

    public BaseCellRenderer(ButtonBase layout) {
        this.layout = layout;
    }

    @Override
    public void dispose() {
        // Cleanup runs only when canClose() reports false; otherwise the delegate and the panel
        // are left as they are.
        if (canClose()) {
            return;
        }
        delegate = null;
        super.dispose();
    }

    protected abstract void rebuild();

    public boolean isHit(MouseEvent e, Rectangle buttonBounds) {
        return layout.isEventOnButton(this, e, buttonBounds);
    }

    public Rectangle computeBounds(Rectangle baseRect) {
        return layout.getButtonBounds(this, baseRect);
    }

    @Override
    public void setDelegate(TableCellRenderer cellRenderer) {
        delegate = cellRenderer;
    }

    /**
     * Null until setDelegate is called; subclasses then skip copying styling.
     */
    public TableCellRenderer getDelegate() {
        return delegate;
    }

    public void setOrigin(int row, int col) {
        layout.updateHighlight(row, col);
    }

    public RoundButtonFace getCell() {
        return layout.getFace();
    }

    public void setPadding(int right, int top) {
        layout.setPosition(right, top);
    }

    public abstract Font getCellFont();
}
