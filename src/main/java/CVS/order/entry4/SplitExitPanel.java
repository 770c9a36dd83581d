/*
 * Edits a split bracket exit on two tabs, one holding the stop-loss order and one holding the
 * split profitable part as a limit order. toModel builds a fresh OcoSplitBracketExit from the two
 * tab models only. Settings are nested as two named children, and validation requires both tabs to
 * pass.
 */
package CVS.order.entry4;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.contingency.OrderState;
import CVS.order.algo.AbstractOrder;
import CVS.order.algo.OcoSplitBracketExit;
import CVS.xml.XmlNode;

import java.awt.BorderLayout;

import javax.swing.JTabbedPane;

class SplitExitPanel extends ContingencyEntryPanel {

    private StopOrderPanel stopLossTab;
    private LimitOrderPanel splitProfitableTab;

    public SplitExitPanel(OcoSplitBracketExit model, boolean edit, OrderState orderState) {
        stopLossTab = new StopOrderPanel(model.getStopLoss(), edit, orderState);
        splitProfitableTab = new LimitOrderPanel(model.getSplitProfitable(), edit, orderState);

        JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
        tabbedPane.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        tabbedPane.addTab(model.getStopLoss().getOrderType().toString(), stopLossTab);
        tabbedPane.addTab(model.getSplitProfitable().getOrderType().toString(), splitProfitableTab);

        setLayout(new BorderLayout());
        add(tabbedPane, BorderLayout.CENTER);
    }

    @Override
    public void dispose() {
        if (canClose()) {
            return;
        }
        stopLossTab.dispose();
        splitProfitableTab.dispose();
        super.dispose();
    }

    public OcoSplitBracketExit toModel() {
        // Only the two child orders are set; nothing else is carried over from the order given to
        // the constructor.
        OcoSplitBracketExit model = new OcoSplitBracketExit();
        model.setSplitProfitable(splitProfitableTab.getModel());
        model.setStopLoss(stopLossTab.getModel());
        return model;
    }

    @Override
    protected XmlNode buildSettings(String id) {
        XmlNode node = new XmlNode(id);
        // The names "splitProfitable" and "stopLoss" must match the ones applySettings reads.
        node.addChild(splitProfitableTab.buildSettings("splitProfitable"));
        node.addChild(stopLossTab.buildSettings("stopLoss"));
        return node;
    }

    @Override
    protected void applySettings(XmlNode root) {
        splitProfitableTab.applySettings(root.getChild("splitProfitable"));
        stopLossTab.applySettings(root.getChild("stopLoss"));
    }

    @Override
    public boolean validateEntry() {
        // The && stops early, so the stop-loss tab is not checked when the profitable tab fails.
        return (splitProfitableTab.validateEntry() && stopLossTab.validateEntry() );
    }

    @Override
    public void setOffset(int scale) {
        
    }

    @Override
    public AbstractOrder getModel() {
        return toModel();
    }
}
