/*
 * Lets configured function keys submit the host's order from a preview. The constructor reads the
 * instrument, order type and side from the host's order, then binds shortcut keys by side. Every
 * binding sends one action command, which reloads that state and submits through the
 * OrderSubmitter. Limit and market orders first get a top-of-book price through submitAt; other
 * types call submit only. release drops all references, after which the command does nothing.
 */
package CVS.order.cxlr;

import CVS.LifecycleObject;
import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.ComponentsV2.display.KeyboardManager;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.contract.Contract;
import CVS.orderentry.FunctionKeyRange;
import CVS.orderentry.OrderEntrySettings;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.QuoteSession;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.r.order.MultiLegOrder;
import CVS.util.ErrorReporter;

public class OrderPreviewDialog extends LifecycleObject implements StringActionListener {
    private static final FunctionKeyRange shortcutSetOne;
    private static final FunctionKeyRange shortcutSetTwo;

    static {
        // Buy uses each range's start code, sell its end code.
        shortcutSetOne = FunctionKeyRange.F1_TO_F4;
        shortcutSetTwo = FunctionKeyRange.F6_TO_F8;
    }

    // gui hooks
    private OrderPreviewContext host;
    private OrderSubmitter submitter;
    private KeyboardManager flashController;
    // data members
    private Contract instrument;
    private OrderType orderType;
    private Side side;

    public OrderPreviewDialog(final OrderPreviewContext host, final OrderSubmitter submitter) {
        super();
        this.host = host;
        this.submitter = submitter;
        // Keys are read on the host's view, so the view must exist when the dialog is built.
        this.flashController = new KeyboardManager(host.getView());
        this.flashController.addActionListener(this);
        this.loadOrderState();
        this.applyShortcutKeys();
    }

    @Override
    public void release() {
        // This guard makes repeated release calls harmless.
        if (this.isReleased2()) {
            return;
        }
        super.release();
        this.host = null;
        if (this.flashController != null) {
            this.flashController.release();
            this.flashController = null;
        }
        this.submitter = null;
        this.instrument = null;
        this.orderType = null;
        this.side = null;
    }

    private void applyShortcutKeys() {
        // Bindings are chosen once, from the side read at construction; a null side means no
        // shortcut keys.
        if (this.side == null) {
            return;
        }
        // Each setting enables one key pair; both may be on, giving two keys per side.
        final boolean booleanValue = (Boolean) OrderEntrySettings.getInstance().getValue("order preview - use F1/F4 shortcut keys to buy/sell");
        final boolean booleanValue2 = (Boolean) OrderEntrySettings.getInstance().getValue("order preview - use F6/F8 shortcut keys to buy/sell");
        if (this.side == Side.BUY) {
            if (booleanValue) {
                this.addShortcutKey(OrderPreviewDialog.shortcutSetOne.getStartCode());
            }
            if (booleanValue2) {
                this.addShortcutKey(OrderPreviewDialog.shortcutSetTwo.getStartCode());
            }
        } else if (this.side == Side.SELL) {
            if (booleanValue) {
                this.addShortcutKey(OrderPreviewDialog.shortcutSetOne.getEndCode());
            }
            if (booleanValue2) {
                this.addShortcutKey(OrderPreviewDialog.shortcutSetTwo.getEndCode());
            }
        }
    }

    private void addShortcutKey(final int n) {
        // All shortcut keys share this command, which actionPerformed matches.
        final KeyActionDescriptor descriptor = new KeyActionDescriptor("Shortcut Key Yes", n);
        this.flashController.registerAction(descriptor, 2);
    }

    private void loadOrderState() {
        // With no host or no order, the previously loaded values are kept.
        if (this.host != null) {
            final MultiLegOrder order = this.host.getOrder();
            if (order != null) {
                this.instrument = order.getCurrentLegSecurity();
                this.orderType = order.getRouting();
                this.side = order.getCurrentLegInstrument();
            }
        }
    }

    public void actionPerformed(final String s) {
        if (s.equals("Shortcut Key Yes")) {
            // Reloads first, so an order changed after construction is submitted with its current
            // type, side and instrument.
            this.loadOrderState();
            this.submitOrder();
        }
    }

    private void submitOrder() {
        // After release the submitter is null, so a late key press submits nothing.
        if (this.submitter == null || this.orderType == null) {
            return;
        }
        try {
            final boolean use = this.orderType == OrderType.LIMIT || this.orderType == OrderType.MKT;
            if (use) {
                // For MKT orders topOfBookPrice returns NaN, so submitAt receives NaN.
                final double limitPrice = this.topOfBookPrice();
                this.submitter.submitAt(limitPrice);
                this.submitter.submit();
            } else {
                this.submitter.submit();
            }
        } catch (Throwable b) {
            ErrorReporter.report(b, this.getClass(), "Place order event");
        }
    }

    private double topOfBookPrice() {
        double doubleValue = Double.NaN;
        try {
            // use1 reads the bid side, use2 the ask side
            boolean use1 = false;
            boolean use2 = false;
            // Without an instrument, both flags stay false and NaN is returned.
            if (this.instrument != null) {
                // Market orders read no quote. Stop-type orders read the bid to buy and the ask to
                // sell; all others, such as LIMIT, read the ask to buy and the bid to sell. A side
                // other than BUY counts as a sell.
                if (this.orderType == OrderType.MKT) {
                    use1 = (use2 = false);
                } else if (this.orderType == OrderType.STL || this.orderType == OrderType.STWL || this.orderType == OrderType.STOP) {
                    use1 = this.side == Side.BUY;
                    use2 = !use1;
                } else {
                    use2 = this.side == Side.BUY;
                    use1 = !use2;
                }
            }
            if (use1 || use2) {
                final QuoteSession session = new QuoteSession(BidAskMode.TOP_BID_ASK);
                final QuoteModel quote;
                try {
                    quote = session.getQuote(this.instrument);
                } finally {
                    // The session is released even when getQuote throws.
                    session.release();
                }
                if (quote != null) {
                    if (use1) {
                        doubleValue = quote.getValueFor("bd");
                    } else {
                        doubleValue = quote.getValueFor("ak");
                    }
                    // If the chosen side has no number, the code uses the "ls" value while
                    // trading, falling back to "ps"; when not trading it uses "st".
                    if (!quote.isNumber(doubleValue)) {
                        if (quote.isTrading()) {
                            doubleValue = quote.getValueFor("ls");
                            if (!quote.isNumber(doubleValue)) {
                                doubleValue = quote.getValueFor("ps");
                            }
                        } else {
                            doubleValue = quote.getValueFor("st");
                        }
                    }
                }
            }
        } catch (Throwable b) {
            // Errors are reported, and whatever value has been read so far is returned, starting
            // from NaN.
            ErrorReporter.report(b, this.getClass(), "Reset price");
        }
        return doubleValue;
    }
}
