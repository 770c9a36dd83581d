/*
 * Quote grid for a list of strips. A RowModel feeds a QuoteTable3 shown in a StripScrollPane, and
 * a mouse adapter passes clicks back to the grid. setStrips replaces the rows, and refreshRows
 * resizes the panel to the pane on the Swing event thread. A click makes the row's contract the
 * current instrument, then, if paper trading plus is on and the click settings allow it, takes the
 * price from the bid, ask or last column. placeOrder builds an order from that price and submits
 * it. handleClick uses the buy side and handleDoubleClick uses the sell side.
 */
package CVS.contractview;

import java.awt.Point;

import javax.swing.Box;
import javax.swing.BoxLayout;

import CVS.FeatureGate;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.SwingUtils;
import CVS.action.Action2;
import CVS.contract.Contract;
import CVS.contentpanes.CVSModulesFactory;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.AccountDescription;
import CVS.order.action.OrderActionFactory;
import CVS.properties.PropertyContainer;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderRequest;
import CVS.accounts.combo.PreviewMode;
import CVS.order.Side;
import CVS.order.StopTrigger;

class StripsGrid extends ModelHolderPanel
{
    private ObjectList listeners;
    static int counter = 0;
    RowModel tableModel;
    private QuoteTable3 quoteTable;
    private StripsMouseAdapter mouseAdapter;
    private StripScrollPane scrollPane;

    public StripsGrid(ViewContext context, ColorRole role)
    {
        super(context);

        tableModel = new RowModel(this, role);
        quoteTable = new QuoteTable3(this, tableModel, context.getTheme());
        mouseAdapter = new StripsMouseAdapter(this);
        quoteTable.addMouseListener(mouseAdapter);
        // The pane starts with the model's row count at construction, and refreshRows calls
        // updateRowCount after later changes.
        scrollPane = new StripScrollPane(quoteTable,context.getTheme(),tableModel.getRowCount());
        scrollPane.setScrollVisible(false);

        setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
        add(scrollPane);
        // The vertical glue below the pane takes any spare height, so the pane stays at the top.
        add(Box.createVerticalGlue());
        setOpaque(false);

        listeners = new ObjectList(1);
    }

    @Override
    public void cleanup()
    {
        if (canClose())
            return;
        
        listeners.release();
        scrollPane.cleanup();
        quoteTable.removeMouseListener(mouseAdapter);
        mouseAdapter = null;
        quoteTable.dispose();
        tableModel.dispose();
        
        super.cleanup();
    }
    
    public void setStrips(ObjectListView strips)
    {
        tableModel.setStrips(strips);
    }

    final void refreshRows()
    {
        // Swing components should only be changed on the event thread. An off-thread call
        // schedules a GridRefreshTask2, which calls this method again on that thread.
        if (!SwingUtils.isOnEventThread())
            SwingUtils.invokeLater(new GridRefreshTask2(this));
        else
        {
            // The row count is updated first so the pane's height, copied into this panel by
            // setHeight2, matches the new rows. invalidate then marks the layout as needing
            // validation.
            scrollPane.updateRowCount();
            setHeight2(scrollPane.getHeight());
            invalidate();
        }
    }

    final void handleClick(Point point, int clicks)
    {
        // rowAtPoint and columnAtPoint return -1 for points outside any row or column, so clicks
        // on empty space do nothing.
        int rowIndex = quoteTable.rowAtPoint(point);
        if (rowIndex < 0)
            return;
        int columnIndex = quoteTable.columnAtPoint(point);
        if (columnIndex < 0)
            return;

        Contract contract = tableModel.getContract(rowIndex);
        // The instrument is set before any order check, so a click still selects the contract when
        // ordering is off.
        getModel().getSettings().setInstrument(contract);

        if (!FeatureGate.isPaperTradingPlus())
        {
            return;
        }
        PropertyContainer container = OrderEntrySettings.getInstance().getSettings();
        // The two settings decide which clicks reach placeOrder. With single-click off and
        // double-click on, a call with clicks of 1 returns and a call with clicks of 2 goes on.
        // With both off, nothing is ordered.
        boolean sglSetting = (Boolean)container.getProperty("Place order by single-clicking").getValue();
        if (!sglSetting)
        {
            if (clicks == 1)
            {
                return;
            }
        }
        boolean dblSetting = (Boolean)container.getProperty("Place order by double-clicking").getValue(); 
        if (!sglSetting && !dblSetting)
        {
            return;
        }

        // These starting values are replaced in every matching branch; unmatched columns return
        // before they are used.
        double price = Double.NaN;
        Side side = null;
        StopTrigger type = StopTrigger.AT_MARKET;
        // Bid price or size uses the bid, ask price or size uses the ask, and the last column uses
        // the last price. Description, Change, High, Low, Volume and Prior Settle place nothing.
        if (columnIndex == StripColumn.BID_PRICE.getCode() ||
            (columnIndex == StripColumn.BID_SIZE.getCode()))
        {
            price = tableModel.getBidPrice(rowIndex);
            side = Side.BUY;
            type = StopTrigger.AT_MARKET;
        }
        else if (columnIndex == StripColumn.ASK_PRICE.getCode() ||
                 (columnIndex == StripColumn.ASK_SIZE.getCode()))
        {
            price = tableModel.getAskPrice(rowIndex);
            side = Side.BUY;
            type = StopTrigger.AT_MARKET;
        }
        else if (columnIndex == StripColumn.LAST.getCode())
        {
            price = tableModel.getLastPrice(rowIndex);
            side = Side.BUY;
            type = StopTrigger.AT_MARKET;
        }
        else
            return;

        placeOrder(rowIndex,columnIndex,type,side,price);
    }
    
    /**
     * Repeats handleClick's settings checks and column mapping, but it tests the paper trading
     * gate before hit testing, never changes the instrument, and gives every branch the sell side.
     */
    final void handleDoubleClick(Point point, int clicks)
    {
        if (!FeatureGate.isPaperTradingPlus())
        {
            return;
        }
        int rowIndex = quoteTable.rowAtPoint(point);
        if (rowIndex < 0)
            return;
        int columnIndex = quoteTable.columnAtPoint(point);
        if (columnIndex < 0)
            return;

        PropertyContainer container = OrderEntrySettings.getInstance().getSettings();
        boolean sglSetting = (Boolean)container.getProperty("Place order by single-clicking").getValue();
        if (!sglSetting)
        {
            if (clicks == 1)
            {
                return;
            }
        }
        boolean dblSetting = (Boolean)container.getProperty("Place order by double-clicking").getValue(); 
        if (!sglSetting && !dblSetting)
        {
            return;
        }

        double price = Double.NaN;
        Side side = null;
        StopTrigger type = StopTrigger.AT_MARKET;
        if (columnIndex == StripColumn.BID_PRICE.getCode() ||
            (columnIndex == StripColumn.BID_SIZE.getCode()))
        {
            // As in handleClick, the size columns use the same price as their price columns.
            price = tableModel.getBidPrice(rowIndex);
            side = Side.SELL;
            type = StopTrigger.AT_MARKET;
        }
        else if (columnIndex == StripColumn.ASK_PRICE.getCode() ||
                 (columnIndex == StripColumn.ASK_SIZE.getCode()))
        {
            price = tableModel.getAskPrice(rowIndex);
            side = Side.SELL;
            type = StopTrigger.AT_MARKET;
        }
        else if (columnIndex == StripColumn.LAST.getCode())
        {
            price = tableModel.getLastPrice(rowIndex);
            side = Side.SELL;
            type = StopTrigger.AT_MARKET;
        }
        else
            return;

        placeOrder(rowIndex,columnIndex,type,side,price);
    }

    // Builds an order for the clicked row and submits it through the order entry session
    private void placeOrder(int rowIndex, int columnIndex, StopTrigger orderType, Side side, double price)
    {
        // Prefix for the order event text. A click on the bid price column at row 3 gives "DS -
        // Strips -> Bid Price column at row 3".
        final String CONTEXT = "DS - Strips";

        Contract contract = tableModel.getContract(rowIndex);
        if (contract == null)
            return;
        
        OrderRequest request = new OrderRequest(contract, orderType);
        // The default account is resolved from a request for this contract and order type. If none
        // is found, buildOrder still gets a null account and the event a null descriptor.
        AccountDescription account = OrderEntrySettings.getInstance().resolveDefaultAccount(request);
        MessageView descriptor = null;
        if (account != null)
            descriptor = account.getDescriptor();
        MultiLegOrder order = OrderEntryFactory.buildOrder(account, orderType, side, contract, price);
        // If buildOrder returns null, nothing is submitted.
        if (order != null)
        {
            OrderEvent event = new OrderEvent(descriptor,CONTEXT+" -> "+StripColumn.fromCode(columnIndex)+" column at row "+rowIndex,"user action",CVSModulesFactory.dataSuiteName);
            // The action uses the custom preview mode and is submitted to the current order entry
            // session with null as the second argument.
            Action2 action = OrderActionFactory.createAction(PreviewMode.CUSTOM,account,order,null,event);
            OrderEntryAPI.getInstance().getSession().submit(action,null);
        }    
    }

    public void addStripsListener(StripsListener listener)
    {
        listeners.add(listener);
    }

    public void removeStripsListener(StripsListener listener)
    {
        listeners.removeIdentity(listener);
    }

    private void notifyStrips(ObjectListView strips)
    {
        for (int i = 0; i < listeners.size(); i++)
        {
            StripsListener listener = (StripsListener)listeners.get(i);
            listener.onStrips(strips);
        }
    }

    public void applyConfig(ColorRole role)
    {
        tableModel.setColorRole(role);
    }

    @Override
    public void refresh()
    {
        // Marks every row as changed, restyles the pane and the table, then recomputes the row
        // count and height through refreshRows. refreshRows defers that work to the event thread
        // when needed.
        tableModel.fireTableDataChanged();
        scrollPane.refreshAppearance();
        quoteTable.refreshTheme();
        refreshRows();
    }
}
