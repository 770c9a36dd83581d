/*
 * Builds a tooltip that lists orders, optionally topped by an unrealized profit/loss line.
 * buildPositions clears the items and adds the P/L row and a separator when enabled. It then adds
 * one row per order, holding a precision marker and the text from describe, and finally resizes
 * the items. updateUnrealized later rewrites just the P/L label from a new position, so
 * buildPositions must have created that label first. hideUnrealized and enableDetails only affect
 * the next buildPositions call. describe is static and can turn a single order into one line of
 * text by itself.
 */
package CVS.order.tooltip;

import CVS.ComponentsV2.FallbackFont;
import CVS.quotes.PriceConverter;
import CVS.quotes.ServiceLocator;
import CVS.quotes.ContractConverter;
import CVS.collections.ObjectListView;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.Money;
import CVS.contract.PriceCodec;
import CVS.contract.Security;
import CVS.contract.OptionRoot;
import CVS.contract.Strategy;
import CVS.contract.Contract;
import CVS.order.entry3.ContractUtil;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderEntry;
import CVS.i18n.Messages;
import CVS.order.OptionRight;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.NetPosition;

import java.awt.Color;
import java.awt.FontMetrics;
import java.util.HashMap;

public class OrderInfoTooltip extends Tooltip
{
    /**
     * Created only by buildPositions when the P/L line is shown; updateUnrealized writes into it.
     */
    private TooltipText unrealizedLabel;

    /**
     * The P/L line is on by default; the extra id line for filled orders is off by default.
     */
    private boolean showUnrealized = true, showDetails = false;

    public OrderInfoTooltip(TooltipSettings settings)
    {
        super(settings);
    }

    public void hideUnrealized()
    {
        showUnrealized = false;
    }

    public void enableDetails()
    {
        showDetails = true;
    }

    public void buildPositions(ObjectListView orders)
    {
        // Rebuilding from scratch lets this method be called again with a new order list.
        clearItems();

        // Unrealized P/L.
        if (showUnrealized && orders.size() > 0)
        {
            OrderEntryAPI api = OrderEntryAPI.getInstance();
            if (api != null)
            {
                TooltipRow row = new TooltipRow(this);

                // The P/L row is computed from the first order's contract alone; the other orders
                // do not affect it.
                OrderEntry first = (OrderEntry) orders.get(0);
                Contract contract = first != null ? first.getPrice() : null;
                Money currency = contract != null ? contract.getCurrency() : null;
                // For contracts the factory reports as TAS, the currency comes from the underlying
                // instead.
                if (ContractFactory.getInstance().isTasContract(contract))
                    currency = ContractUtil.getUnderlying(contract);
                Money unrealized = currency != null ? new Money(currency.getCurrency()) : null;
                OrderEntryController controller = OrderEntryController.getInstance();

                NetPosition position = api.getPositionFor(controller.getCurrentAccount(),
                        controller.getTradingMode(), contract);
                // A missing position or a NaN offset profit counts as 0, so the label still shows
                // an amount in the contract's currency.
                double price = Double.NaN;
                if (position != null && position.getPosition() != null)
                    price = position.getPosition().getOffsetProfit();
                if (Double.isNaN(price))
                    price = 0;

                // This stays NaN only when no currency was found. In that case there is no Money
                // object and the label ends after its caption.
                double realized = Double.NaN;
                if (currency != null)
                    realized = ContractUtil.profitLossValue(contract, price);
                if (unrealized != null)
                    unrealized.setAmount(realized);

                String label = Messages.getMessage("OrderEntry", "id_unrealized") + " " + (unrealized == null
                        ? "" : unrealized.toString());

                unrealizedLabel = new TooltipText(this, label, 5, 5);
                row.addChild(unrealizedLabel);
                addItem(row);

                // The separator size follows the label. For example, a 120-pixel label with a
                // 15-pixel line height gives a 140 by 25 separator.
                FontMetrics fm = FallbackFont.getMetrics(getFont());
                int width = fm.stringWidth(label) + 20;
                int height = fm.getHeight() + 10;

                row = new TooltipRow(this);
                row.addChild(new TooltipSeparator(this, Color.BLACK, width, height, this));
                addItem(row);
            }
        }

        // Orders.
        for (int i = 0; i < orders.size(); i++)
        {
            OrderEntry order = (OrderEntry) orders.get(i);
            if (order == null)
                continue;

            // Orders marked as removed get no row.
            if (order.isRemoved())
                continue;

            String description = describe(order);
            if (description == null)
                continue;

            TooltipRow row = new TooltipRow(this);

            // Marker precision: an instrument precision of 1 maps to 0 and 2 maps to 1. Any other
            // value, or no contract, keeps 2.
            int precision = 2;

            Contract contract = order.getPrice();
            if (contract != null)
            {
                CVS.contract.Security inst = contract.getInstrument();
                if (inst.getPrecision() == 1)
                    precision = 0;
                else if (inst.getPrecision() == 2)
                    precision = 1;
            }

            row.addChild(createComponent(new RowMarker((byte) precision)));
            row.addChild(new TooltipText(this, description, 0, 5));

            addItem(row);

            // With details enabled, a filled order whose second id is non-empty gets that id on
            // its own line below its row.
            if (showDetails && order instanceof FilledOrder)
            {
                String orderId2 = ((FilledOrder) order).getOrderId2();
                if (orderId2 != null && orderId2.length() > 0)
                {
                    addItem(new TooltipText(this, orderId2, 0, 5));
                }
            }
        }

        // Item sizes are recomputed once, after all rows have been added.
        updateItemSizes();
    }

    public void updateUnrealized(NetPosition position)
    {
        // Does nothing without a position or an order-entry API. Otherwise it recomputes the P/L
        // the same way as buildPositions, but from this position's contract.
        if (position == null)
            return;

        OrderEntryAPI api = OrderEntryAPI.getInstance();
        if (api == null)
            return;

        Contract contract = position.getPrice();
        Money currency = contract != null ? contract.getCurrency() : null;
        if (ContractFactory.getInstance().isTasContract(contract))
            currency = ContractUtil.getUnderlying(contract);
        Money unrealized = currency != null ? new Money(currency.getCurrency()) : null;

        double price = position.getPosition() != null ? position.getPosition().getOffsetProfit() : Double.NaN;
        if (Double.isNaN(price))
            price = 0;

        double realized = Double.NaN;
        if (currency != null)
            realized = ContractUtil.profitLossValue(contract, price);
        if (unrealized != null)
            unrealized.setAmount(realized);

        String label = Messages.getMessage("OrderEntry", "id_unrealized") + " " + (unrealized == null ? ""
                : unrealized.toString());

        // Needs a prior buildPositions call with the P/L line shown, because that is where the
        // label is created.
        unrealizedLabel.setText(label);
        updateItemSizes();
    }

    /**
     * Builds the text from the side description, formatted quantity, contract name, an optional
     * right letter and value, and a trailing price, each part followed by a space.
     */
    public static String describe(OrderEntry order)
    {
        StringBuffer description = new StringBuffer();
        description.append(order.getBuySellDescription());
        description.append(" ");

        description.append(OrderEntryUtilities.formatQty(order.getPrice(), order.getOrderQuantity()));
        description.append(" ");

        Contract contract = order.getPrice();

        if (contract != null)
        {
            // A detail contract is resolved through the factory, and a strategy is converted for
            // display, before the name is taken.
            if (contract instanceof ContractDetails)
            {
                contract = ContractFactory.getInstance().resolve(contract);
            }

            if (contract instanceof Strategy)
                contract = ContractConverter.toGui(contract);
        }

        // Without a contract, the name falls back to a message naming the order's venue, or to a
        // generic unsupported-contract message.
        if (contract == null)
        {
            if (order.getVenue() != null)
            {
                HashMap params = new HashMap<>(1);
                params.put("contract", order.getVenue());
                description.append(Messages.getMessage("OrderEntry", "unsuported_contract_param", params));
            }
            else
            {
                description.append(Messages.getMessage("OrderEntry", "Unsupported Contract"));
            }
        }
        else if (contract instanceof ContractDetails)
        {
            description.append(ContractFactory.getInstance().resolve(contract).getName());

            // If the contract is still a detail contract after resolving, its settlement, when
            // present, is appended in braces.
            OptionRoot settlement = ((ContractDetails) contract).getSettlement();
            if (settlement != null)
                description.append("{").append(settlement).append("}");
        }
        else
        {
            description.append(contract.getName());
        }

        description.append(" ");

        // Orders with a price feed add a right letter, C for CALL and P for any other value, then
        // their value formatted with the instrument's spread code.
        if (order.hasPriceFeed())
        {
            if (order.getQuoteInfo() == OptionRight.CALL)
                description.append("C ");
            else
                description.append("P ");

            if (order.getPrice() != null)
                description.append(PriceCodec.formatValue(order.getPrice().getInstrument().getSpreadCode(),
                        order.getQuantityValue()));

            description.append(" ");
        }

        // When getQuantity returns NaN, the trailing price is left out entirely.
        if (!Double.isNaN(order.getQuantity()))
        {
            char typeCode = ' ';
            if (order.getPrice() != null)
            {
                typeCode = order.getTypeCode();
                // Orders with a price feed are formatted with the instrument's yield code instead
                // of the order's type code. In decimal mode, a code with a known unit is replaced
                // by its decimal form.
                if (order.hasPriceFeed())
                    typeCode = order.getPrice().getInstrument().getYieldCode();
                if (PriceConverter.isDecimal())
                {
                    double pfi = PriceCodec.getUnit(typeCode);
                    if (!Double.isNaN(pfi))
                        typeCode = PriceConverter.getDecimalPfi(typeCode, pfi);
                }
            }

            // Expired orders show the raw double text, for example 101.25, instead of a formatted
            // price.
            if (order.isExpired())
                description.append(String.valueOf(order.getQuantity()));
            else
                description.append(PriceConverter.formatValue(order.getQuantity(), typeCode));
        }

        return description.toString();
    }
}
