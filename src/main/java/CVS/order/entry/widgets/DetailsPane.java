/*
 * Shows price details for an order's instrument, either as one pane for the whole instrument or,
 * for a formula instrument, as one stacked pane per weighted leg. The layout mode picks between
 * the two, and changing it clears and rebuilds the children on the Swing event thread. Prices
 * arrive through setPrices for the whole instrument and through setLegPrices for a single leg.
 */
package CVS.order.entry.widgets;

import CVS.ComponentsV2.TransparentPanel;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.FormulaInstrument;
import CVS.contract.WeightedLeg;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.Font;
import java.awt.GridLayout;

@SuppressWarnings("serial")
class DetailsPane extends TransparentPanel {
    /**
     * Starts in single-pane mode, so the first buildContent always shows singleDetails.
     */
    private LayoutMode layoutMode = LayoutMode.SINGLE_PANE;
    private LegDetailsPane singleDetails;
    /**
     * Stays null for a plain contract, and then multi-pane mode still falls back to the single
     * pane.
     */
    private LegDetailsPane[] legPanes;

    public DetailsPane(Contract contract, OptionQuoteCache cache) {
        singleDetails = new LegDetailsPane(contract, cache.getQuote(contract));
        buildContent();
    }

    public DetailsPane(FormulaInstrument contract, OptionQuoteCache cache) {
        singleDetails = new LegDetailsPane(contract, cache.getQuote(contract));
        try {
            ObjectListView legs = contract.getWeightedLegs();
            // One pane per weighted leg, in leg order, so a leg's index here is the index that
            // setLegPrices takes.
            legPanes = new LegDetailsPane[legs.size()];
            for (int i = 0; i < legs.size(); i++) {
                Contract security = ((WeightedLeg) legs.get(i)).getSecurity();
                legPanes[i] = new LegDetailsPane(security, cache.getQuote(security));
            }
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OP - create legs for details area");
        }
        buildContent();
    }

    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        try {
            if (legPanes != null) {
                for (int i = 0; i < legPanes.length; i++) {
                    legPanes[i].destroy();
                }
                legPanes = null;
            }
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OP - release legs for details area");
        }
        singleDetails.destroy();
        super.destroy();
    }

    private void buildContent() {
        try {
            // Example: a formula with 3 legs in MULTIPLE_PANES mode gets a grid of 3 rows and 1
            // column. In SINGLE_PANE mode, or with no leg panes, a 1x1 grid holds the single pane.
            if (layoutMode == LayoutMode.SINGLE_PANE || legPanes == null) {
                setLayout(new GridLayout(1, 1));
                add(singleDetails);
            }
            else {
                setLayout(new GridLayout(legPanes.length, 1));
                for (int i = 0; i < legPanes.length; i++) {
                    add(legPanes[i]);
                }
            }
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OP - build content for details area");
        }
    }

    final void rebuild() {
        // When called off the event thread, it queues a DetailsRebuildTask that calls back here on
        // the event thread, and then returns at once.
        if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater(new DetailsRebuildTask(this));
            return;
        }
        // Children are removed before buildContent so the panes of the previous mode are not left
        // added.
        removeAll();
        buildContent();
        invalidate();
        repaint();
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // These guards let the method run before the constructor has assigned the panes.
        if (singleDetails != null) {
            singleDetails.setFont(font);
        }
        LegDetailsPane[] arr = legPanes;
        if (arr != null) {
            for (int i = 0; i < arr.length; i++) {
                arr[i].setFont(font);
            }
        }
    }

    public void setLayoutMode(LayoutMode layoutMode) {
        // Setting the same mode again does nothing, so no rebuild is queued.
        if (this.layoutMode == layoutMode) {
            return;
        }
        this.layoutMode = layoutMode;
        rebuild();
    }

    public void setPrices(double signalBid, double signalAsk, double signalPrice) {
        singleDetails.setBidAsk(signalBid, signalAsk, signalPrice);
    }

    public void setLegPrices(int index, double bid, double ask, double last) {
        // Out-of-range indexes are ignored silently, and so is a contract without leg panes.
        if (legPanes == null || index < 0 || index >= legPanes.length) {
            return;
        }
        legPanes[index].setBidAsk(bid, ask, last);
    }

}
