/*
 * Shows a two-row popup that tracks a cross. Phase 1 describes the first order and its fill, and
 * phase 2 shows a countdown and then the second order. Callers feed it through showOrder,
 * setCrossOrder, updateCrossOrder and onStatusChanged, and whether crossOrder is still null
 * decides which row each call writes. The first setCrossOrder starts a repeating CountdownTask,
 * which is cancelled by showOrder's phase 2 path or by any status event, while close() hands the
 * real close to a TimeoutTask that calls onHidden(). Every update ends in refreshLayout(), which
 * moves the work onto the Swing event thread.
 */
package CVS.q.u.crossorder;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.dom.connection.CVSOrder;
import app.order.text.OrderStatusHelper;
import CVS.r.order.MultiLegOrder;
import CVS.order.Side;
import CVS.order.text.OrderTextFormatter;
import CVS.util.SwingUtils;
import CVS.util.TaskSchedulerHolder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

class CrossOrderPanel extends PopupContent {
    private AutoSizeLabel firstOrderLabel;
    private AutoSizeLabel secondOrderLabel;
    private AutoSizeLabel firstOrderStatus;
    private AutoSizeLabel secondOrderStatus;

    /**
     * Only passed to each CountdownTask this panel creates; the panel reads it nowhere else.
     */
    private int crossId;
    /**
     * Null until the first setCrossOrder call. showOrder and setCrossOrder read null as phase 1
     * and non-null as phase 2, so assigning it switches which row later calls write to.
     */
    private CVSOrder crossOrder;

    /**
     * Non-null only while a countdown poll is scheduled; every path that cancels it also nulls it,
     * so a fresh one can be started.
     */
    private CountdownTask pollTask;
    private TimeoutTask timeoutTask;

    public CrossOrderPanel(int crossId) {
        super();

        this.crossId = crossId;

        firstOrderLabel = new AutoSizeLabel("");
        secondOrderLabel = new AutoSizeLabel("");
        firstOrderStatus = new AutoSizeLabel("");
        secondOrderStatus = new AutoSizeLabel("");

        buildLayout();
    }

    // Closing is deferred, so the final status stays readable: a task calls onHidden() after five
    // seconds.
    @Override
    public void close() {
        // Does nothing when canClose() is true or a timer is already pending, so repeated close
        // calls within the five seconds schedule only one TimeoutTask.
        if (!canClose() && timeoutTask == null) {
            timeoutTask = new TimeoutTask(this);

            TaskSchedulerHolder.getInstance().getGroup("OE").attachOnce(timeoutTask, 5000L);
        }
    }

    /**
     * Cancels a pending timer and clears the field before closing, so a later close can
     * schedule a fresh timer.
     */
    final void onHidden() {
        if (timeoutTask != null) {
            timeoutTask.cancelSafely();

            timeoutTask = null;
        }

        hidePopup();
        super.close();
    }

    /**
     * Builds a black title bar above two phase rows. Each row has a two-cell left column with an
     * italic caption over a blank cell, so the caption lines up with the order label and the
     * status label sits below it.
     */
    private void buildLayout() {
        final AutoSizeLabel titleLabel = new AutoSizeLabel("Cross Orders");
        titleLabel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
        titleLabel.setForeground(Color.WHITE);

        final ComponentPanel titleBar = new ComponentPanel();
        titleBar.setLayout(new BorderLayout());
        titleBar.add(titleLabel, BorderLayout.WEST);
        titleBar.setBackground(Color.BLACK);
        titleBar.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        final AutoSizeLabel phase1Label = new AutoSizeLabel("Phase #1:");
        phase1Label.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_ITALIC));

        final ComponentPanel phase1Labels = new ComponentPanel();
        phase1Labels.setLayout(new GridLayout(2, 1));
        phase1Labels.add(phase1Label);
        phase1Labels.add(new AutoSizeLabel(""));

        final ComponentPanel phase1Values = new ComponentPanel();
        phase1Values.setLayout(new GridLayout(2, 1));
        phase1Values.add(firstOrderLabel);
        phase1Values.add(firstOrderStatus);

        final ComponentPanel phase1Row = new ComponentPanel();
        phase1Row.setLayout(new BorderLayout(5, 5));
        phase1Row.add(phase1Labels, BorderLayout.WEST);
        phase1Row.add(phase1Values, BorderLayout.CENTER);

        final AutoSizeLabel phase2Label = new AutoSizeLabel("Phase #2:");
        phase2Label.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_ITALIC));

        final ComponentPanel phase2Labels = new ComponentPanel();
        phase2Labels.setLayout(new GridLayout(2, 1));
        phase2Labels.add(phase2Label);
        phase2Labels.add(new AutoSizeLabel(""));

        final ComponentPanel phase2Values = new ComponentPanel();
        phase2Values.setLayout(new GridLayout(2, 1));
        phase2Values.add(secondOrderLabel);
        phase2Values.add(secondOrderStatus);

        final ComponentPanel phase2Row = new ComponentPanel();
        phase2Row.setLayout(new BorderLayout(5, 5));
        phase2Row.add(phase2Labels, BorderLayout.WEST);
        phase2Row.add(phase2Values, BorderLayout.CENTER);

        final ComponentPanel body = new ComponentPanel();
        body.setLayout(new BoxLayout(body, BoxLayout.Y_AXIS));
        body.add(phase1Row);
        body.add(phase2Row);
        // Vertical glue absorbs any extra height, keeping both rows packed at the top.
        body.add(Box.createVerticalGlue());
        body.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        setLayout(new BorderLayout());
        add(titleBar, BorderLayout.NORTH);
        add(body, BorderLayout.CENTER);
        setBorder(BorderFactory.createLineBorder(Color.BLACK));
    }

    final void refreshLayout() {
        // Off the event thread it re-posts itself through a RefreshTask and returns, so all label,
        // bounds and location changes happen on the event thread.
        if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater(new RefreshTask(this));

            return;
        }

        // Bounds are read before and after autosizing and onAction() so that a size change can be
        // detected.
        final Rectangle before = getBounds();

        firstOrderLabel.autoSize();
        firstOrderStatus.autoSize();
        secondOrderLabel.autoSize();
        secondOrderStatus.autoSize();
        onAction();

        final Rectangle after = getBounds();

        // Keep the bottom-right corner fixed when the size changes
        if (before.width != after.width || before.height != after.height) {
            // For example, with before = (100, 50, 200x80) and after = 250x80, x becomes 100 + 200
            // - 250 = 50, so the right edge stays at 300 and y stays at 50.
            setLocation(
                before.x + before.width - after.width,
                before.y + before.height - after.height
            );
        }
    }

    public void placeBeside(Component parent) {
        onAction();

        // Places the popup against the right edge of the usable screen area, centred vertically:
        // for bounds (0, 0, 1920x1080) and a preferred size of 300x200 it is shown at (1620, 440).
        final Rectangle bounds = ScreenHelper.getInstance().getUsableBounds(parent.getGraphicsConfiguration());

        showAtXY(
            parent,
            bounds.x + bounds.width - getPreferredSize().width,
            bounds.y + (bounds.height - getPreferredSize().height) / 2
        );
    }

    /**
     * Writes the ticket text into phase 1 while no cross order is known, otherwise into phase 2.
     * Reaching phase 2 also stops the countdown poll, because the second order's text replaces the
     * countdown in the phase 2 label.
     */
    public void showOrder(MultiLegOrder order, CrossState state) {
        if (crossOrder == null) {
            firstOrderLabel.setText(OrderTextFormatter.describeTicket(order));
            firstOrderStatus.setText("Waiting to submit...");
        } else {
            if (pollTask != null) {
                pollTask.cancelSafely();

                pollTask = null;
            }

            secondOrderLabel.setText(OrderTextFormatter.describeTicket(order));
            secondOrderStatus.setText("Waiting to submit...");
        }

        refreshLayout();
    }

    /**
     * The first call stores the order, shows its description and fill, writes a 5-second countdown
     * into the phase 2 label, and starts a CountdownTask in the "OE" scheduler group with
     * arguments 0 and 500 ms. Later calls only describe the order in the phase 2 label and leave
     * crossOrder unchanged.
     */
    public void setCrossOrder(CVSOrder order, CrossState state) {
        if (crossOrder == null) {
            // crossOrder must be assigned before updateFillText and showCountdown run, because
            // both dereference it.
            crossOrder = order;

            firstOrderLabel.setText(OrderStatusHelper.describeOrder(order));

            updateFillText();

            showCountdown(5);

            pollTask = new CountdownTask(this, crossId);

            TaskSchedulerHolder.getInstance().getGroup("OE").attachRepeating(pollTask, 0L, 500L);
        } else {
            secondOrderLabel.setText(OrderStatusHelper.describeOrder(order));
        }

        refreshLayout();
    }

    /**
     * Replaces the stored order unconditionally, so a call made before setCrossOrder also moves
     * the panel into phase 2 without starting a countdown.
     */
    public void updateCrossOrder(CVSOrder order, CrossState state) {
        crossOrder = order;

        updateFillText();

        // This is the only place the panel sets the red colour, and no code in the panel resets
        // it.
        if (state == CrossState.PLACING_ORDER_2) {
            firstOrderStatus.setForeground(Color.RED);
        }

        refreshLayout();
    }

    /**
     * Every status event ends the countdown poll, including events the switch ignores, and the
     * layout is refreshed in every case.
     */
    public void onStatusChanged(CrossEvent event) {
        if (pollTask != null) {
            pollTask.cancelSafely();

            pollTask = null;
        }

        switch (event) {
            case FIRST_ORDER_PENDING_TIMEOUT: {
                firstOrderStatus.setText("Pending timeout");

                break;
            }
            case FIRST_ORDER_PLACEMENT_FAILED: {
                firstOrderStatus.setText("Cancelled");

                break;
            }
            case FIRST_ORDER_REJECTED: {
                firstOrderStatus.setText("Order rejected");

                break;
            }
            case FIRST_ORDER_FILLED: {
                firstOrderStatus.setText("Filled");
                secondOrderLabel.setText("Cancelled");

                break;
            }
            case SECOND_ORDER_PENDING_TIMEOUT: {
                secondOrderStatus.setText("Pending timeout");

                break;
            }
            case SECOND_ORDER_PLACEMENT_FAILED: {
                secondOrderStatus.setText("Cancelled");

                break;
            }
            case SECOND_ORDER_REJECTED: {
                secondOrderStatus.setText("Order rejected");

                break;
            }
            case SECOND_ORDER_ACCEPTED: {
                secondOrderStatus.setText("Cross completed");

                break;
            }
            default: {
                break;
            }
        }

        refreshLayout();
    }

    private void updateFillText() {
        // Shows progress such as "Filled 3 / 10" when 3 of 10 are filled; crossOrder must be
        // non-null.
        firstOrderStatus.setText("Filled " + crossOrder.getFilledQty() + " / " + crossOrder.getTotalQty());
    }

    final void showCountdown(int seconds) {
        // Names the side opposite to the cross order. A BUY order with 5 seconds gives the SELL
        // side text followed by " in 5 seconds"; any side other than BUY maps to BUY.
        secondOrderLabel.setText(OrderTextFormatter.describeSide(crossOrder.getBuySell() == Side.BUY ? Side.SELL : Side.BUY) + " in " + seconds + " seconds");
    }
}
