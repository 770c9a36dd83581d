/*
 * Table model that turns a NetPosition into rows of quantity, buy, sell and profit text, with
 * per-row colours for the profit cell. populate clears four parallel lists and feeds the
 * position's order snapshot into a ContractProfitEngine. It then adds one row per matched sell/buy
 * pair, then one row per unmatched offset position, and fires a data change at the end. getValueAt
 * and the cell colour getters read those lists and colour tables by row index, and dispose
 * releases the lists once.
 */
package CVS.orderentry3;

import CVS.ComponentsV2.model.TableModelBase;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.ContractFactory;
import CVS.contract.Contract;
import CVS.contract.Money;
import CVS.contract.PriceCodec;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.Side;
import CVS.orderentry2.ContractProfitEngine;
import CVS.orderentry2.NetPosition;
import CVS.orderentry2.OrderEntryItem;
import CVS.dom.connection.OrderEntry;
import CVS.order.entry3.ContractUtil;

import java.awt.Color;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

@SuppressWarnings({"FieldAccessedSynchronizedAndUnsynchronized", "SynchronizeOnNonFinalField"})
class SobTableModel extends TableModelBase {
    private boolean          disposed = false;
    private ObjectList       columnHeaders;
    private ObjectList       columnWidths;
    private DefaultTableColumnModel columnModel;

    // Parallel row lists with one entry per row; populate adds to all four for each row so they
    // stay the same length, and getRowCount uses quantities.
    private ObjectList quantities;
    private ObjectList buyPrices;
    private ObjectList sellPrices;
    private ObjectList profits;

    // Keyed by row index: foregrounds hold the profit colour and backgrounds hold the row shade.
    private NullSafeHashtable foregrounds;
    private NullSafeHashtable backgrounds;

    private Color sellColor;
    private Color buyColor;
    private Color neutralColor;

    // headers and widths are read by the same index, so widths needs an Integer at each header
    // position; table column i shows model column i.
    public SobTableModel(ObjectList headers, ObjectList widths) {
        columnHeaders = headers;
        columnWidths  = widths;
        columnModel   = new DefaultTableColumnModel();

        for (int i = 0; i < headers.size(); i++) {
            TableColumn column = new TableColumn(i, (Integer) widths.get(i));
            column.setHeaderValue(headers.get(i));

            columnModel.addColumn(column);
        }

        quantities = new ObjectList();
        buyPrices  = new ObjectList();
        sellPrices = new ObjectList();
        profits    = new ObjectList();

        sellColor = new Color(178, 0, 0);
         buyColor = new Color(0, 153, 0);
     neutralColor = new Color(184, 210, 245);
     foregrounds  = new NullSafeHashtable();
     backgrounds  = new NullSafeHashtable();
    }

    public void dispose() {
        // Guarded by disposed, so the lists are released once no matter how often this is called.
        if (isDisposed())
            return;

        disposed = true;

        columnHeaders.release();
        columnWidths.release();

        quantities.release();
        buyPrices.release();
        sellPrices.release();
        profits.release();
    }

    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public int getColumnCount() {
        return columnHeaders.size();
    }

    @Override
    public String getColumnName(int column) {
        // With no headers the name is an empty string instead of an index lookup.
        if (columnHeaders.size() == 0)
            return "";
        return columnHeaders.get(column).toString();
    }

    @Override
    public int getRowCount() {
        return quantities.size();
    }

    @Override
    public Object getValueAt(int row, int column) {

        // Columns 0 to 3 map to quantity, buy, sell and profit; any other column shows an empty
        // string.
        if (column == 0)
            return quantities.get(row);
        else if (column == 1)
            return buyPrices.get(row);
        else if (column == 2)
            return sellPrices.get(row);
        else if (column == 3)
            return profits.get(row);
        else
            return "";
    }

    @SuppressWarnings({"FieldAccessedSynchronizedAndUnsynchronized", "SynchronizeOnNonFinalField"})
    public void populate(NetPosition position) {
        // A null position leaves the rows and colours as they were and fires no event.
        if (position == null) return;
        quantities.clear();
        buyPrices.clear();
        sellPrices.clear();
        profits.clear();

        foregrounds.clear();

        backgrounds.clear();

        ContractProfitEngine engine = new ContractProfitEngine(position.getInstrument());
        ObjectListView       orders = position.getPositionSnapshot();

        // The engine must receive the orders before getOrderPositions and
        // getRefreshedOffsetPositions are queried below.
        engine.addOrders(orders);

        ObjectList sellPositions = new ObjectList();
        ObjectList buyPositions  = new ObjectList();

        // Iteration holds the monitor of the snapshot's backing list; items on sides other than
        // SELL and BUY are not collected.
        synchronized(orders.getList()) {
            for(OrderEntry oe: (Iterable<OrderEntry>) orders) {
                ObjectListView optr = engine.getOrderPositions(oe);

                if (optr == null) continue;

                for(OrderEntryItem oi: (Iterable<OrderEntryItem>) optr) {
                    Side current_side = oi.getOrder().getSide();

                    if (current_side == Side.SELL) {
                        sellPositions.add(oi);
                    }

                    if (current_side == Side.BUY) {
                        buyPositions.add(oi);
                    }
                }
            }
        }

        // now we have 2 sets of positions, sell and buy, they should be equal...

        for(int i = 0; i < sellPositions.size(); i++) {
            // Pairs by index, matching the i-th sell with the i-th buy, so buyPositions needs at
            // least as many entries as sellPositions.
            OrderEntryItem oi = (OrderEntryItem)sellPositions.get(i);

            int quantity = oi.getQuantity();
            Contract contract = oi.getOrder().getPrice();

            String formatted_quantity =  OrderEntryUtilities.formatQty(contract, quantity); // same quantity for each matched pair

            if (formatted_quantity != "" && formatted_quantity != null)
                   quantities.add(formatted_quantity);
            else   quantities.add("");

            char qc = contract.getPriceSymbol();

            // The order's getQuantity value is what gets formatted with the contract's price
            // symbol and used as the sell side of the profit.
            double sell_value = oi.getOrder().getQuantity();
            String formatted_sell = PriceCodec.formatValue(qc, sell_value);
            sellPrices.add(formatted_sell);

            OrderEntryItem matched_oi = (OrderEntryItem)buyPositions.get(i);

            double buy_value = matched_oi.getOrder().getQuantity();
            String formatted_buy = PriceCodec.formatValue(qc, buy_value);
            buyPrices.add(formatted_buy);

            if (Double.isNaN(sell_value)) sell_value = 0.0;
            if (Double.isNaN(buy_value))  buy_value  = 0.0;

            // For example, sell 105, buy 100 and quantity 2 give (105 - 100) * 2 = 10, which is
            // positive and drawn in buyColor.
            double profit_for_matched_pair = (sell_value - buy_value) * quantity;

            if (Double.isNaN(profit_for_matched_pair)) profit_for_matched_pair = 0.0;

            Money rate = position.getInstrument().getCurrency();

            // TAS contracts format profit in the currency from ContractUtil.getUnderlying instead
            // of the instrument's own.
            if (ContractFactory.getInstance().isTasContract(position.getInstrument()))
                rate = ContractUtil.getUnderlying(position.getInstrument());

            // The raw figure goes through ContractUtil.profitLossForPosition before rate formats
            // it as text.
            String formatted_profit =  rate.format(ContractUtil.profitLossForPosition(position, profit_for_matched_pair));

            if (formatted_profit != "" && formatted_profit != null)
                   profits.add(formatted_profit);
            else   profits.add("");

            // The row just added is the last one, so its index keys both colour tables.
            int row_position = profits.size() - 1;

            Color profit_foreground = new Color(0,0,0);

            // Zero is drawn black, losses in sellColor and gains in buyColor; matched rows get the
            // neutralColor background.
            if (profit_for_matched_pair == 0.0)
                profit_foreground = Color.BLACK;

            if (profit_for_matched_pair < 0.0)
                profit_foreground = sellColor;

            if (profit_for_matched_pair > 0.0)
                profit_foreground = buyColor;

            foregrounds.put(row_position , profit_foreground);
            backgrounds.put(row_position , neutralColor);
        }

        // second iteration, no longer matching positions, now working with only unmatched positions

        for (OrderEntryItem oi : (Iterable<OrderEntryItem>) engine.getRefreshedOffsetPositions()) {

            // Each offset position that the engine left unmatched produces one row, which fills
            // only the price column for its own side.
            int quantity = oi.getQuantity();
            Contract contract = oi.getOrder().getPrice();

            String formatted_quantity =  OrderEntryUtilities.formatQty(contract, quantity);

            if (formatted_quantity != "" && formatted_quantity != null)
                   quantities.add(formatted_quantity);
            else   quantities.add("");

            Side current_side = oi.getOrder().getSide();

            double sell_value = 0.0;
            double buy_value  = 0.0;

            String formatted_sell = "";
            String formatted_buy  = "";

            char quote_cur = contract.getPriceSymbol();

            // For a sell, the other side's value comes from position.getSideValue with the sell
            // side. TAS contracts zero it, so for example sell 50 with quantity 3 nets 150.
            if (current_side == Side.SELL) {
                 sell_value       = oi.getOrder().getQuantity();
                 formatted_sell   = PriceCodec.formatValue(quote_cur, sell_value);
                 buy_value        = position.getSideValue(current_side);

                 if (ContractFactory.getInstance().isTasContract(position.getInstrument())) buy_value = 0.0;
            }

            // For a buy, sell_value is taken the same way and zeroed for TAS contracts, so a TAS
            // buy at 50 for quantity 3 nets (0 - 50) * 3 = -150.
            if (current_side == Side.BUY) {
                 buy_value        = oi.getOrder().getQuantity();
                 formatted_buy    = PriceCodec.formatValue(quote_cur, buy_value);
                 sell_value       = position.getSideValue(current_side);

                 if (ContractFactory.getInstance().isTasContract(position.getInstrument())) sell_value = 0.0;
            }

            // One of these stays empty, so each unmatched row shows only its own side's price.
            sellPrices.add(formatted_sell);
            buyPrices.add(formatted_buy);

            if (Double.isNaN(sell_value)) sell_value = 0.0;
            if (Double.isNaN(buy_value))  buy_value  = 0.0;

            double net_profit = (sell_value - buy_value) * quantity;

            if (Double.isNaN(net_profit)) net_profit = 0.0;

            Money rate = position.getInstrument().getCurrency();

            // As for matched rows, TAS contracts format the profit with the value from
            // ContractUtil.getUnderlying.
            if (ContractFactory.getInstance().isTasContract(position.getInstrument()))
                rate = ContractUtil.getUnderlying(position.getInstrument());

            String formatted_profit =  rate.format(ContractUtil.profitLossForPosition(position, net_profit));

            if (formatted_profit != "" && formatted_profit != null)
                   profits.add(formatted_profit);
            else   profits.add("");

            int row_position = profits.size() - 1;

            Color profit_foreground = new Color(0,0,0);

            if (net_profit == 0.0)
                profit_foreground = Color.BLACK;

            if (net_profit < 0.0)
                profit_foreground = sellColor;

            if (net_profit > 0.0)
                profit_foreground = buyColor;

            foregrounds.put(row_position , profit_foreground);

            // A white background sets unmatched rows apart from the neutralColor matched rows.
            backgrounds.put(row_position , Color.WHITE);
        }

        // The engine is released only after both passes have read from it.
        engine.release();
        fireTableDataChanged();
    }

    // Clears only the row lists; the colour tables keep their entries until the next populate.
    public void clearRows() {
        quantities.clear();
        buyPrices.clear();
        sellPrices.clear();
        profits.clear();

        fireTableDataChanged();
    }

    public DefaultTableColumnModel getColumnModel() {
        return columnModel;
    }

        public java.awt.Color getCellBackground(int row, int column) {
            // The background depends only on the row: neutralColor for matched pairs and white for
            // unmatched ones, as set by populate.
            return (Color)backgrounds.get(row);
        }

        public java.awt.Color getCellForeground(int row, int column) {
            Color foreground = new Color(0,0,0);

            // Only the profit column, 3, takes the row's stored colour; every other column is
            // black.
            if (column != 3) foreground = Color.BLACK;

            if (column == 3) foreground = (Color)foregrounds.get(row);

            return foreground;
        }

}
