/*
 * Edits an OcoTimedBracketExit as three tabs (profitable, stop-loss and timed), each paired with
 * an enable check box. The constructor builds the three child panels from the order's legs, then
 * buildLayout sets the check boxes and wraps each panel in its tab. collectSettings and
 * buildSettings read the same six pieces of state, the three child models and three flags, and
 * applySettings writes them back from XML. validateEntry demands at least two enabled legs and
 * then checks only the enabled ones.
 */
package CVS.order.entry4;

import CVS.i18n.Messages;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.contingency.OrderState;
import CVS.order.algo.AbstractOrder;
import CVS.order.algo.OcoTimedBracketExit;
import CVS.xml.XmlNode;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

/**
 * Entry panel for timed bracket orders.
 */
class ExitRulesPanel extends ContingencyEntryPanel {

    private LimitOffsetPanel2 profitTab;
    private StopOrderPanel stopLossTab;
    private ContingentOrderPanel timedTab;

    /**
     * In update mode these check boxes are never added to the screen, yet collectSettings and
     * buildSettings still read their selection.
     */
    private CVSCheckBox profitEnable;
    private CVSCheckBox stopLossEnable;
    private CVSCheckBox timedEnable;
    
    /**
     * The tab panels must exist before buildLayout runs, because wrapTab places them inside the
     * tab wrappers.
     */
    public ExitRulesPanel(OcoTimedBracketExit s, boolean isUpdate, OrderState state) {
        
        /*
         * create tabs 
         */
        profitTab = new LimitOffsetPanel2(s.getProfitable(), isUpdate, state);

        stopLossTab = new StopOrderPanel(s.getStopLoss(), isUpdate, state);

        timedTab = new ContingentOrderPanel(s.getTimed(), isUpdate, state, true);
        
        /*
         * layout
         */
        buildLayout(s, isUpdate);
    }
    
    @Override
    public void destroy() {
        
        // Returns at once when canClose() reports true; only otherwise are the child panels and
        // check boxes released before the base class cleanup.
        if (canClose()) {
            return;
        }
        
        profitTab.destroy();
        stopLossTab.destroy();
        timedTab.destroy();
        
        profitEnable.dispose();
        stopLossEnable.dispose();
        timedEnable.dispose();
        
        super.destroy();
    }    
    
    private void buildLayout(OcoTimedBracketExit s, boolean isUpdate) {
        
        /*
         * main tabs
         */
        profitEnable = new CVSCheckBox("", Messages.getMessage("OrderEntry", "id_enable_profitable_exit"));
        stopLossEnable = new CVSCheckBox("", Messages.getMessage("OrderEntry", "id_enable_stop_loss_exit"));
        timedEnable = new CVSCheckBox("", Messages.getMessage("OrderEntry", "id_enable_timed_exit"));
        
        // Update mode restores the saved flags, while a new order starts with all three legs
        // enabled; these selections must be set before wrapTab runs, since wrapTab reads them.
        if (isUpdate) {

            profitEnable.setSelected(s.getProfitableEnabled());
            stopLossEnable.setSelected(s.getStopLossEnabled());
            timedEnable.setSelected(s.getTimedEnabled());
            
        } else {
            profitEnable.setSelected(true);
            stopLossEnable.setSelected(true);
            timedEnable.setSelected(true);
        }
        
        JTabbedPane tabs = new JTabbedPane(SwingConstants.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
        tabs.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

        // Each tab is titled with its leg's order type and holds the wrapped panel for that leg.
        tabs.addTab(s.getProfitable().getOrderType().toString(), wrapTab(profitEnable, profitTab, isUpdate));
        tabs.addTab(s.getStopLoss().getOrderType().toString(), wrapTab(stopLossEnable, stopLossTab, isUpdate));
        tabs.addTab(s.getTimed().getOrderType().toString(), wrapTab(timedEnable, timedTab, isUpdate));
        
        setLayout(new BorderLayout());

        add(tabs, BorderLayout.CENTER);
        
    }
    
    /**
     * Wraps a tab with its enable check box, or with a disabled flag when
     * updating an order whose component is switched off.
     */
    private ComponentPanel wrapTab(CVSCheckBox enable, ContingencyEntryPanel p, boolean isUpdate) {

        ComponentPanel panel = new ComponentPanel();
        panel.setLayout(new BorderLayout());
        
        // For an update the check box is never shown: a disabled leg gets a red label and its
        // panel is disabled, while an enabled leg gets no header at all. A new order shows the
        // check box so the user can toggle the leg.
        if (isUpdate) {
            
            if (!enable.isSelected()) {
                
                JLabel flag = new JLabel(Messages.getMessage("OrderEntry", "id_disabled"));
                flag.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));                
                flag.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
                flag.setForeground(Color.RED);
                
                panel.add(flag, BorderLayout.NORTH);                
                p.setEnabled(false);
            }
                
        } else {
            panel.add(enable, BorderLayout.NORTH);
        }
       
        panel.add(p, BorderLayout.CENTER);
        
        return panel;
    }
    
    

    public OcoTimedBracketExit collectSettings() {

        // Builds a fresh order from the tab models; disabled legs are still included and carry
        // only a false flag.
        OcoTimedBracketExit s = new OcoTimedBracketExit();
        s.setProfitable(profitTab.getModel());
        s.setStopLoss(stopLossTab.getModel());
        s.setTimed(timedTab.getModel());
        
        s.setProfitableEnabled(profitEnable.isSelected());
        s.setStopLossEnabled(stopLossEnable.isSelected());
        s.setTimedEnabled(timedEnable.isSelected());
        
        return s;
    }

    @Override
    protected XmlNode buildSettings(String tag) {

        // The child tag names and attribute names here must match those read back by
        // applySettings.
        XmlNode node = new XmlNode(tag);

        node.addChild(profitTab.buildSettings("profitable"));
        node.addChild(stopLossTab.buildSettings("stopLoss"));
        node.addChild(timedTab.buildSettings("timed"));
        
        node.setAttribute("enableProfitable", String.valueOf(profitEnable.isSelected()));
        node.setAttribute("enableStopLoss", String.valueOf(stopLossEnable.isSelected()));
        node.setAttribute("enableTimed", String.valueOf(timedEnable.isSelected()));
        
        return node;
    }

    @Override
    protected void applySettings(XmlNode node) {
        profitTab.applySettings(node.getChild("profitable"));
        stopLossTab.applySettings(node.getChild("stopLoss"));
        timedTab.applySettings(node.getChild("timed"));
        
        // Boolean.parseBoolean yields false for a missing attribute, so an absent flag unchecks
        // its leg.
        profitEnable.setSelected(Boolean.parseBoolean(node.getAttribute("enableProfitable")));
        stopLossEnable.setSelected(Boolean.parseBoolean(node.getAttribute("enableStopLoss")));
        timedEnable.setSelected(Boolean.parseBoolean(node.getAttribute("enableTimed")));
    }

    /**
     * Check current content.
     */
    @Override
    public boolean validateEntry() {

        /*
         * check enabled components
         */
        int enabled = 0;
        // With only the timed leg checked, enabled ends at 1 and the error popup is shown; two or
        // three checked legs go on to the per-tab checks.
        if (profitEnable.isSelected()) {
            enabled++;
        }
        
        if (stopLossEnable.isSelected()) {
            enabled++;
        }
        
        if (timedEnable.isSelected()) {
            enabled++;
        }
        
        if (enabled < 2) {
            
            StringBuffer sb = new StringBuffer();
            sb.append(Messages.getMessage("OrderEntry", "id_must_have_two_components_enabled"));
            new MessageWindow(sb.toString(), true, MessageWindow.errorLevel).showPopupTitled(this, Messages.getMessage("OrderEntry", "Error"), true);
            return false;
        }
        
        // Each enabled leg is validated in turn and the first failure stops the chain; disabled
        // legs are not validated at all.
        if (profitEnable.isSelected()) {
            if (!profitTab.validateEntry()) {
                return false;
            }
        }
        
        if (stopLossEnable.isSelected()) {
            if (!stopLossTab.validateEntry()) {
                return false;
            }
        }
        
        if (timedEnable.isSelected()) {
            if (!timedTab.validateEntry()) {
                return false;
            }
        }

        return true;
    }

    /**
     * The offset has no effect on this panel.
     */
    @Override
    public void setOffset(int offset) {
    }

    @Override
    public AbstractOrder getModel() {
        // Returns a new OcoTimedBracketExit built on every call.
        return collectSettings();
    }

}
