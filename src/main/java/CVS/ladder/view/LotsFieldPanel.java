/*
 * Shows the book-type choices of the current contract and keeps a PriceListController's BookMode
 * in step with them. setLots stores a new contract and calls updateDisplay with the result of
 * isBookTypeSet before and after the change. updateDisplay then either shows one label or a
 * LotSelector table and pushes the matching mode to the controller, or reactivates the controller
 * in COMBINED mode. Selections made in the table come back through onLotSelected. Layout changes
 * are moved onto the Swing event thread through LotsFieldUpdateTask or ShowLotsTask.
 */
package CVS.ladder.view;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.ThemeColors;
import CVS.contract.BookTypeSet;
import CVS.contract.Contract;
import CVS.contract.OrderStyle;
import CVS.quotes.BookMode;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

public class LotsFieldPanel extends ComponentPanel implements LotSelectionObserver {

    /** Controller holding the current book type. */
    private PriceListController selector;

    /** Current lots. */
    private Contract lots;

    private AutoSizeLabel lotsLabel;

    private LotSelector lotsTable;

    /**
     * Creates a new <code>LotsFieldPanel</code> instance.
     * @param pc the price list controller.
     */
    public LotsFieldPanel(PriceListController pc) {
        selector = pc;

        this.moveBy(120, 20);

        lotsLabel = new AutoSizeLabel("");
        lotsTable = new LotSelector("", this);
        // Registering as mode listener lets the controller deliver selections to onLotSelected;
        // release clears the registration.
        if(pc != null)
            pc.setModeListener(this);
    }

    @Override
    public void release() {
        if(canClose())
            return;

        lotsTable.dispose();

        if(selector != null) {
            selector.clearModeListener(this);
            selector = null;
        }

        super.release();
    }

    @Override
    public void onLotSelected(OrderStyle si) {
        PriceListController chart = selector;
        BookMode type = mapToBookType(si);
        // Unmapped keys and a mode the controller already has cause no call, so setBookType fires
        // only on a real change.
        if(type == null || type == chart.getBookType()) {
            return;
        }
        chart.setBookType(type);
    }

    public void setLots(Contract contract) {
        try {
            if(contract == null)
                return;

            final Contract currentLots = lots;

            if(currentLots == contract)
                return;

            // Equal but distinct contracts are treated as unchanged and skip the display rebuild.
            if(currentLots != null && contract != null && currentLots.equals(contract))
                return;

            if(selector == null)
                return;

            // The flag must be read before lots is replaced, so that updateDisplay can tell
            // whether the contract went from default to custom types or back.
            boolean oldSet = isBookTypeSet();
            lots = contract;
            updateDisplay(oldSet, isBookTypeSet());

        } catch(Throwable ex) {
            ErrorReporter.report(ex, getClass(), "PL - update the lots field with: " + contract);
        }
    }

    public void refresh() {
        boolean set = isBookTypeSet();
        updateDisplay(set, set);
    }

    private void updateDisplay(boolean oldSet, boolean isSet) {
        try {
            Contract lots_ = lots;
            if(lots_ == null)
                return;

            PriceListController chart = selector;
            if(chart == null)
                return;

            // With custom book types the controller is deactivated and the panel shows the
            // choices. The item matching the controller's current mode is preferred, else the
            // first one; for example, mode IMPLIED with keys R and O selects O.
            if(isSet) {
                chart.deactivate();
                BookTypeSet si = lots_.getHolidays();
                if(si == null) {
                    OrderStyle defaultItem = null;
                    showSingleItem(defaultItem);

                } else {

                    OrderStyle lastItem = findItemOfType(chart.getBookType(), si);
                    if(lastItem == null) {
                        lastItem = si.get(0);
                    }

                    // A set with fewer than two entries is shown as a plain label instead of a
                    // table.
                    if(si.size() < 2) {
                        showSingleItem(lastItem);
                    } else {
                        showTable(si, lastItem);
                    }

                    BookMode type = mapToBookType(lastItem);
                    if(type == null || type == chart.getBookType()) {
                        // do nothing
                    } else {
                        chart.setBookType(type);
                    }
                }
            } else if(oldSet) {
                chart.activate();
                BookMode type = BookMode.COMBINED;
                if(type != chart.getBookType()) {
                    chart.setBookType(type);
                }
            }

        } catch(Throwable ex) {
            ErrorReporter.report(ex, getClass(), "PL - update the lots field with: " + lots);
        }
    }

    private BookMode mapToBookType(OrderStyle orderStyle) {
        if(orderStyle == null) {
            return null;
        }

        String key = orderStyle.getKey();
        if(key == null) {
            return null;
        }

        if(key.equals("R") || key.equals("U")) {
            return BookMode.OUTRIGHT;

        } else if(key.equals("O") || key.equals("I")) {
            return BookMode.IMPLIED;

        } else {
            return null;
        }

    }

    private OrderStyle findItemOfType(BookMode key,
            BookTypeSet lotsInfo) {
        if(lotsInfo == null || key == null) {
            return null;
        }

        // Returns the first entry whose key maps to the requested mode, or null if none does.
        final int size = lotsInfo.size();
        for(int i = 0; i < size; i++) {
            OrderStyle si = lotsInfo.get(i);
            BookMode type = mapToBookType(si);
            if(type == key) {
                return si;
            }
        }

        return null;
    }

    final void showSingleItem(OrderStyle si) {
        // Off the event thread the same call is queued as a task, and this invocation returns
        // without touching the layout.
        if(!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater(new LotsFieldUpdateTask(this, si));
            return;
        }

        // Remove previous
        removeAll();

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        add(Box.createHorizontalGlue());
        add(lotsLabel);
        add(Box.createHorizontalGlue());

        setBorder(BorderFactory.createLineBorder(ThemeColors.BORDER_GRAY));

        invalidate();
        repaint();

        String value = "";
        if(si != null) {
            value = si.getValue();
        }

        lotsLabel.setText(value);
    }

    void showTable(BookTypeSet lotsInfo, OrderStyle lastItem) {
        if(!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater(new ShowLotsTask(this, lotsInfo, lastItem));
            return;
        }

        removeAll();

        setLayout(new BorderLayout());
        add(lotsTable, BorderLayout.CENTER);

        setBorder(null);

        invalidate();
        repaint();

        lotsTable.updateLots(lotsInfo, lastItem);
    }

    public boolean isBookTypeSet() {
        boolean set = false;
        Contract lots = this.lots;
        if(lots != null) {
            // This is an identity check against the shared DEFAULT_TYPES set, so only contracts
            // returning that exact instance count as unset.
            set = (lots.getHolidays() != BookTypeSet.DEFAULT_TYPES);
        }

        return set;
    }

    public OrderStyle getBookType() {
        OrderStyle orderStyle = null;
        try {
            Contract lots = this.lots;
            PriceListController chart = selector;
            if(lots == null || chart == null) {
                return null;
            }

            BookTypeSet lotsInfo = lots.getHolidays();
            if(lotsInfo != null) {
                orderStyle = findItemOfType(chart.getBookType(), lotsInfo);
            }

        } catch(Throwable ex) {
            ErrorReporter.report(ex, getClass(), "PL - get book type");
        }
        return orderStyle;
    }
}
