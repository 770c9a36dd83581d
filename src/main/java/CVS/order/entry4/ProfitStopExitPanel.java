/*
 * Edits a one-cancels-other pair of exit orders, a stop-loss and a profitable exit, on two tabs.
 * The constructor copies the parent's account, contract, side and quantity into fields that no
 * widget changes. toModel builds a fresh pair of the same order type from the two tab models and
 * writes those shared values onto the parent and onto each exit type. Settings, validation and
 * disposal are each passed to both tabs.
 */
package CVS.order.entry4;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.contract.Contract;
import CVS.r.order.MessageView;
import CVS.order.Side;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderState;
import CVS.contingency.OrderType;
import CVS.order.algo.AbstractOrder;
import CVS.order.algo.OcoStopLossOrProfitableExit;
import CVS.xml.XmlNode;

import java.awt.BorderLayout;

import javax.swing.JTabbedPane;

/**
 * <p>Title: profitable & stop exit pair panel</p>
 */
class ProfitStopExitPanel extends ContingencyEntryPanel {
    
    private StopOrderPanel stopLossTab;
    private LimitOffsetPanel2 profitableTab;
    
    private OrderType exitType;
    private MessageView account;
    private Contract contract;
    private Side buySell;
    private int quantity;
    
    public ProfitStopExitPanel(OcoStopLossOrProfitableExit model, boolean edit, OrderState orderState) {
        // These values are read once here and written back unchanged by toModel. QUANTITY must be
        // an Integer, otherwise the cast fails.
        exitType = model.getOrderType();
        account = (MessageView) model.getField(OrderParameter.ACCOUNT);
        contract = (Contract) model.getField(OrderParameter.CONTRACT);
        buySell = (Side) model.getField(OrderParameter.BUY_SELL);
        quantity = ((Integer)model.getField(OrderParameter.QUANTITY)).intValue(); 
        
        stopLossTab = new StopOrderPanel(model.getStopLoss(), edit, orderState);
        profitableTab = new LimitOffsetPanel2(model.getProfitable(), edit, orderState);
        
        JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
        tabbedPane.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        // Each tab title is taken from its child order type's toString.
        tabbedPane.addTab(model.getStopLoss().getOrderType().toString(), stopLossTab);
        tabbedPane.addTab(model.getProfitable().getOrderType().toString(), profitableTab);

        setLayout(new BorderLayout());
        add(tabbedPane, BorderLayout.CENTER);
    }

    @Override
    public void dispose() {
        if (canClose()) {
            return;
        }
        stopLossTab.dispose();
        profitableTab.dispose();
        super.dispose();
    }

    public OcoStopLossOrProfitableExit toModel() {
        // The result is a new object built from the tab models, not the order passed to the
        // constructor.
        OcoStopLossOrProfitableExit model = new OcoStopLossOrProfitableExit(exitType);
        model.setProfitable(profitableTab.getModel());
        model.setStopLoss(stopLossTab.getModel());
        model.setField(OrderParameter.ACCOUNT, account);
        model.setField(OrderParameter.CONTRACT, contract);
        model.setField(OrderParameter.BUY_SELL, buySell);
        model.setField(OrderParameter.QUANTITY, Integer.valueOf(quantity));
        
        // both exit orders carry the same account, contract, side and quantity
        model.setField(OrderType.STOP_LOSS_EXIT, OrderParameter.ACCOUNT, account);
        model.setField(OrderType.STOP_LOSS_EXIT, OrderParameter.CONTRACT, contract);
        model.setField(OrderType.STOP_LOSS_EXIT, OrderParameter.BUY_SELL, buySell);
        model.setField(OrderType.STOP_LOSS_EXIT, OrderParameter.QUANTITY, Integer.valueOf(quantity));
        model.setField(OrderType.PROFITABLE_EXIT, OrderParameter.ACCOUNT, account);
        model.setField(OrderType.PROFITABLE_EXIT, OrderParameter.CONTRACT, contract);
        model.setField(OrderType.PROFITABLE_EXIT, OrderParameter.BUY_SELL, buySell);
        model.setField(OrderType.PROFITABLE_EXIT, OrderParameter.QUANTITY, Integer.valueOf(quantity));
        return model;
    }

    @Override
    protected XmlNode buildSettings(String id) {
        XmlNode node = new XmlNode(id);
        // The child names "profitable" and "stopLoss" must match the ones applySettings looks up.
        node.addChild(profitableTab.buildSettings("profitable"));
        node.addChild(stopLossTab.buildSettings("stopLoss"));
        return node;
    }

    @Override
    protected void applySettings(XmlNode root) {
        profitableTab.applySettings(root.getChild("profitable"));
        stopLossTab.applySettings(root.getChild("stopLoss"));
    }

    @Override
    public boolean validateEntry() {
        // The && stops at the first failure, so the stop-loss tab is not checked when the
        // profitable tab fails.
        return (profitableTab.validateEntry() && stopLossTab.validateEntry() );
    }

    @Override
    public void setOffset(int scale) {
    }

    @Override
    public AbstractOrder getModel() {
        return toModel();
    }
}
