/*
 * Edits an OcoTrailingStopOrSplitExit as two tabs, a trailing stop leg and a split profitable
 * limit leg, in a scrollable tabbed pane. collectSettings, buildSettings and applySettings each
 * work leg by leg, and the XML children are named splitProfitable and trailingStop. validateEntry
 * checks the split profitable tab before the trailing stop and stops at the first failure. The
 * header row is taken from the trailing stop tab, and offsets are ignored.
 */
package CVS.order.entry4;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.contingency.OrderState;
import CVS.order.algo.AbstractOrder;
import CVS.order.algo.OcoTrailingStopOrSplitExit;
import CVS.xml.XmlNode;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

/**
 * Entry panel for a trailing stop or split profitable exit pair.
 */
class SplitExitPanel2 extends ContingencyEntryPanel {

    private ChaseOrderEditor trailingStopTab;

    private LimitOrderPanel splitProfitTab;
    
    public SplitExitPanel2(OcoTrailingStopOrSplitExit s, boolean isUpdate, OrderState state) {
        
        /*
         * create tabs 
         */
        trailingStopTab = new ChaseOrderEditor(s.getTrailingStop(), isUpdate, state);
        splitProfitTab = new LimitOrderPanel(s.getSplitProfitable(), isUpdate, state);
        
        /*
         * layout
         */
        JTabbedPane tabs = new JTabbedPane(SwingConstants.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
        tabs.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        tabs.addTab(s.getTrailingStop().getOrderType().toString(), trailingStopTab);
        tabs.addTab(s.getSplitProfitable().getOrderType().toString(), splitProfitTab);
        
        setLayout(new BorderLayout());
        add(tabs, BorderLayout.CENTER);
    }
    
    @Override
    public void destroy() {
        
        // Returns at once when canClose() reports true; only otherwise are both tabs released
        // before the base class cleanup.
        if (canClose()) {
            return;
        }
        
        trailingStopTab.destroy();
        splitProfitTab.destroy();
        
        super.destroy();
    }    
    
    public OcoTrailingStopOrSplitExit collectSettings() {

        // Built new on every call, including calls through getModel.
        OcoTrailingStopOrSplitExit s = new OcoTrailingStopOrSplitExit();
        s.setSplitProfitable(splitProfitTab.getModel());
        s.setTrailingStop(trailingStopTab.getModel());

        return s;
    }

    @Override
    protected XmlNode buildSettings(String tag) {

        XmlNode node = new XmlNode(tag);

        // These child names must match the ones applySettings reads.
        node.addChild(splitProfitTab.buildSettings("splitProfitable"));
        node.addChild(trailingStopTab.buildSettings("trailingStop"));
        
        return node;
    }

    @Override
    protected void applySettings(XmlNode node) {
        splitProfitTab.applySettings(node.getChild("splitProfitable"));
        trailingStopTab.applySettings(node.getChild("trailingStop"));
    }

    /**
     * Check current content.
     */
    @Override
    public boolean validateEntry() {

        if (!splitProfitTab.validateEntry()) {
            return false;
        }
        
        if (!trailingStopTab.validateEntry()) {
            return false;
        }

        return true;
    }
    
    @Override
    public void setOffset(int offset) {
    }

    @Override
    public AbstractOrder getModel() {
        return collectSettings();
    }
    
    @Override
    public JComponent getHeaderRow() {
        // Delegates to the trailing stop editor, so this panel shows that tab's header.
        return trailingStopTab.getHeaderRow();
    }
}
