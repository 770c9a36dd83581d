/*
 * Wraps an order editor and listens to a cross order. Each cross update sets the editor's row
 * height to the unfilled quantity and starts a blinking red border; an editor action whose string
 * equals the editor's log prefix stops it. Starting and stopping happen on the Swing event thread,
 * handed over through StartBlinkTask and StopBlinkTask with invokeAndWait when called from another
 * thread.
 */
package CVS.order.cxlr;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.orderentry.OrderEditorPanel;
import CVS.q.u.crossorder.CrossEvent;
import CVS.q.u.crossorder.CrossOrder;
import CVS.q.u.crossorder.CrossOrderListener;
import CVS.dom.connection.CVSOrder;
import CVS.r.order.MultiLegOrder;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.util.Objects;

import javax.swing.BorderFactory;

public class HighlightPanel extends ComponentPanel implements StringActionListener, CrossOrderListener {
    private OrderEditorPanel content;
    private CrossOrder source;
    private BlinkingBorder blinkBorder;

    public HighlightPanel(final OrderEditorPanel content, final CrossOrder source) {
        super();
        this.content = content;
        this.source = source;
        this.setLayout(new BorderLayout());
        this.add(content, "Center");
        // stopBlink restores this same empty border, so the layout returns to these insets after
        // blinking.
        this.setBorder(BorderFactory.createEmptyBorder(6, 3, 0, 3));
        source.addListener(this);
        content.addActionListener(this);
    }

    @Override
    public void destroy() {
        if (this.canClose()) {
            return;
        }
        // Stopping the blink task first means its later runs no longer repaint this panel.
        if (this.blinkBorder != null) {
            this.blinkBorder.stop();
            this.blinkBorder = null;
        }
        this.source.removeListener(this);
        this.content.removeActionListener(this);
        this.content = null;
        this.source = null;
        super.destroy();
    }

    public void onCountdown(final int n) {
    }

    public void onOrderPlaced(final MultiLegOrder s) {
    }

    public void onCrossStarted(final CVSOrder w) {
    }

    public void onCrossUpdated(final CVSOrder w) {
        // Remaining quantity: a total of 500 with 200 filled gives setRowHeight(300).
        this.content.setRowHeight(w.getTotalQty() - w.getFilledQty());
        this.startBlink();
    }

    public void onStatusChanged(final CrossEvent r) {
    }

    public void actionPerformed(final String s) {
        if (Objects.equals(this.content.getLogPrefix(), s)) {
            this.stopBlink();
        }
    }

    final void startBlink() {
        // If already blinking, repeated updates add no second border or timer.
        if (this.blinkBorder != null) {
            return;
        }
        if (!SwingUtils.isOnEventThread()) {
            // Blocks the calling thread until the event thread has re-entered this method.
            SwingUtils.invokeAndWait(new StartBlinkTask(this));
            return;
        }
        this.blinkBorder = new BlinkingBorder(this);
        this.setBorder(this.blinkBorder);
    }

    final void stopBlink() {
        if (this.blinkBorder == null) {
            return;
        }
        if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeAndWait(new StopBlinkTask(this));
            return;
        }
        this.blinkBorder.stop();
        this.blinkBorder = null;
        this.setBorder(BorderFactory.createEmptyBorder(6, 3, 0, 3));
    }
}
