/*
 * Thin panel whose mouse handler turns pointer input into signed steps passed through fireStep to
 * a SpinnerListener, and whose cursor methods switch between resize and default cursors.
 */
package CVS.chainpanel;

import CVS.ComponentsV2.ComponentPanel;

import java.awt.Color;
import java.awt.Cursor;

class SpinnerButton extends ComponentPanel {

    private SpinnerListener listener;

    private ButtonActionListener mouseHandler;

    public SpinnerButton(final SpinnerListener listener, final Color background) {
        this.listener = listener;

        setBackground(background);

        setHeight2(3);

        // add listeners

        mouseHandler = new ButtonActionListener(this);
        addMouseListener(mouseHandler);
        addMouseMotionListener(mouseHandler);
    }

    @Override
    public void destroy() {
        if (canClose()) return;

        // Handlers are removed and the listener cleared, so any later step is dropped by fireStep.
        removeMouseListener(mouseHandler);
        removeMouseMotionListener(mouseHandler);

        listener = null;

        super.destroy();
    }

    final void showResizeCursor() {
        setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
    }

    final void showDefaultCursor() {
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Splits a signed step into direction and size: -2 becomes onDecrement(2), 3 becomes
     * onIncrement(3), and 0 goes to onIncrement(0).
     */
    void fireStep(final int step) {
        final SpinnerListener list = listener;
        if (list == null) return;

        if (step < 0) {
            list.onDecrement(-step);
        } else {
            list.onIncrement(step);
        }
    }

    public boolean isHovered() {
        return mouseHandler.isHovered();
    }
}
