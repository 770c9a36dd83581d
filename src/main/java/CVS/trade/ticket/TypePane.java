/*
 * Shows a labelled order-type selector and forwards each selector action to its OrderTypeListener
 * with the type chosen at that moment. The owner passes in the account and contract that set up
 * the selector, and reads the chosen type back through getOrderType. The sizes of the label, the
 * selector and the pane are all derived from the font size.
 */
package CVS.trade.ticket;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.contract.Contract;
import CVS.i18n.Messages;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.OrderType;
import CVS.order.TradeType;
import CVS.orderentry.OrderTypePane;
import CVS.orderentry2.AccountDescription;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;

class TypePane extends ComponentPanel implements StringActionListener {

    private OrderTypeListener listener;
    private AutoSizeLabel typeLabel;
    private OrderTypePane typeSelector;

    public TypePane(OrderTypeListener listener) {
        this.listener = listener;

        // order type pane from order entry
        typeSelector = new OrderTypePane("");
        // LIMIT is selected before the listener is attached below, so this initial choice does not
        // reach the owner.
        typeSelector.setOrderType(OrderType.LIMIT);
        typeSelector.setSpacing(1);

        buildLayout();
        updateComponentSizes(FontFactory.getInstance().resolveDefaultSize());
        typeSelector.addListener(this);
    }

    @Override
    public void dispose() {
        // Returns without releasing anything when canClose() is true.
        if (canClose()) {
            return;
        }
        typeSelector.removeListener(this);
        typeSelector.dispose();
        listener = null;

        super.dispose();
    }

    private void buildLayout() {
        try {
            String typeLabelText = Messages.getMessage("Properties", "Order Type");
            typeLabel = new AutoSizeLabel(typeLabelText);
            setLayout(new BorderLayout(5, 5));
            add(typeLabel, BorderLayout.WEST);
            add(typeSelector, BorderLayout.CENTER);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Trade Ticket - build type pane");
        }
    }

    /**
     * A null account or contract skips only its own step. With a contract, the trade type resolved
     * from it is set before the contract itself.
     */
    public void setOrderAndInstrument(AccountDescription order, Contract security) {
        try {
            if (order != null) {
                typeSelector.setSelection(order);
            }
            if (security != null) {
                TradeType type = OrderEntryUtilities.resolveSessionType(security);
                typeSelector.setExecType(type);
                typeSelector.setContract(security);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Trade Ticket - init type pane");
        }
    }

    public OrderType getOrderType() {
        return typeSelector.getOrderType();
    }

    /**
     * Forwards each selector action, passing the type read at that moment; nothing is forwarded
     * once dispose has cleared the listener.
     */
    @Override
    public void actionPerformed(String ode) {
        OrderTypeListener l = listener;
        if (l != null) {
            l.onOrderTypeChanged(getOrderType());
        }
    }

    public void updateFontSize(Font f) {
        try {
            Font current = typeLabel.getFont();
            // Nothing changes when the label already has this size and family.
            if (current.getSize() == f.getSize() && FontFactory.isSameFamily(current, f)) {
                return;
            }
            Font plain = FontFactory.deriveFontByStyle(f, FontStyle.STYLE_PLAIN);
            typeLabel.setFont(plain);
            typeSelector.setFont(plain);
            // Sizes are recomputed from the new point size; the label measurement uses the default
            // plain font at that size, not the given font.
            updateComponentSizes(f.getSize());
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Trade Ticket - TypePane - update font size");
        }
    }

    private void updateComponentSizes(int fontSize) {
        try {

            Font plain = FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), fontSize);
            // The label width fits six "W" characters plus 20 pixels, and its height is one line.
            // For example, a 10-pixel "W" gives a label 80 pixels wide.
            int labelWidth = (FallbackFont.getMetrics(plain)).stringWidth("W") * 6 + 20;
            int labelHeight = (FallbackFont.getMetrics(plain)).getHeight();

            typeLabel.setFixedSize(labelWidth, labelHeight);

            FontMetrics fm = FallbackFont.getMetrics(typeSelector.getFont());
            // The selector height is one line of its own font plus 4 pixels, and its width is
            // kept. The pane height is fontSize*20/12 with integer division: a size of 12 gives
            // 20, and 13 gives 21.
            int dateHeight = fm.getHeight() + 4;
            typeSelector.setSize(typeSelector.getWidth(), dateHeight);

            // set the pane height
            setHeight2(fontSize * 20 / 12);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Trade Ticket - TypePane - update component sizes");
        }
    }
}
