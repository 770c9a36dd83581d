/*
 * Edits the tick offset of a synthetic stop exit through one PriceOffsetPanelSimple. The
 * constructor first builds the field with the descriptor's offset or a default. Then, when the
 * context has an order, it gives the field an instrument, a base price and a direction before
 * applying the offset. Later price updates move the base price only if the context had no price.
 * The model and the saved settings both carry only the offset tick count.
 */
package CVS.order.entry4;

import CVS.i18n.Messages;
import CVS.order.Side;
import CVS.contingency.OrderState;
import CVS.order.algo.SyntheticStopExitDescriptor;
import CVS.xml.XmlNode;

import javax.swing.BoxLayout;

class LimitOffsetPanel extends ContingencyEntryPanel {

    private PriceOffsetPanelSimple offsetField;
    /**
     * True only when the context price was NaN. It stays false when there is no context or order,
     * so price updates then leave the base price unchanged.
     */
    private boolean priceMissing;

    public LimitOffsetPanel(SyntheticStopExitDescriptor descriptor, boolean existing, OrderState ctx) {

        buildLayout(descriptor, existing);

        if (ctx != null && ctx.getOrder() != null) {

            offsetField.setInstrument(ctx.getOrder());
            offsetField.setBasePrice(ctx.getPrice());

            // Fall back to the last price when no price was passed in.
            priceMissing = Double.isNaN(ctx.getPrice());
            if (priceMissing) {
                double price = getLastPrice(ctx.getOrder());
                offsetField.setBasePrice(price);
            }
            // The buy side gives direction 1 and any other side gives -1. It is set before
            // applyOffset so the offset is applied in that direction.
            offsetField.setDirection(sideSign(ctx.getInstrument()));
            offsetField.applyOffset();
        }
    }

    @Override
    public void destroy() {
        if (canClose())
            return;

        offsetField.destroy();
        super.destroy();
    }

    private int sideSign(Side side) {
        return side == Side.BUY ? 1 : -1;
    }

    private void buildLayout(SyntheticStopExitDescriptor descriptor, boolean existing) {
        offsetField = new PriceOffsetPanelSimple();
        offsetField.setOffsetText(Messages.getMessage("OrderEntry", "id_offset_source"));

        if (existing) {
            offsetField.setOffsetTicks(descriptor.getOffset());
        } else {
            // A new exit starts at 2 ticks; an existing one keeps the descriptor's offset.
            offsetField.setOffsetTicks(2);
        }

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        add(offsetField);
    }

    @Override
    public SyntheticStopExitDescriptor getModel() {
        SyntheticStopExitDescriptor descriptor = new SyntheticStopExitDescriptor();
        descriptor.setOffset(offsetField.getOffsetTicks());
        return descriptor;
    }

    @Override
    protected XmlNode buildSettings(String name) {
        XmlNode _node = new XmlNode(name);
        _node.setAttribute("offset", String.valueOf(offsetField.getOffsetTicks()));
        return _node;
    }

    @Override
    protected void applySettings(XmlNode _node) {
        // Integer.parseInt throws NumberFormatException on a non-integer attribute. applyOffset
        // then recomputes the field from the restored ticks.
        offsetField.setOffsetTicks(Integer.parseInt(_node.getAttribute("offset")));
        offsetField.applyOffset();
    }

    @Override
    public boolean validateEntry() {
        return true;
    }

    @Override
    protected void onPriceUpdated(double newPrice) {
        super.onPriceUpdated(newPrice);
        if (priceMissing) {
            offsetField.setBasePrice(newPrice);
        }
    }

    @Override
    public void setOffset(int lots) {
    }
}
