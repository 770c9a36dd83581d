/*
 * Shows a combo box holding one ActionItem per OrderSubmitAction and converts between the selected
 * item and its action. setAction finds the item whose action matches and selects it, and getAction
 * returns the selected item's action, falling back to PREVIEW_ORDER. A font change also resizes
 * the pane so the combo box fits the text height.
 */
package CVS.trade.ticket;

import CVS.FeatureGate;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ComponentPanel;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.Font;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;

class OrderSubmitActionPane extends ComponentPanel {

    private JComboBox actionCombo;

    public OrderSubmitActionPane() {
        super();

        Vector vector = new Vector(3);
        vector.addElement(new ActionItem(this, OrderSubmitAction.ENTER_IMMEDIATELY, Messages.getMessage("Properties", "Enter the order immediately")));
        vector.addElement(new ActionItem(this, OrderSubmitAction.PREVIEW_ORDER, Messages.getMessage("Properties", "Preview the order")));
        vector.addElement(new ActionItem(this, OrderSubmitAction.USE_OE_PROPERTIES, Messages.getMessage("Properties", "Use setting from Order Entry Properties")));

        actionCombo = new JComboBox(vector);
        
        // With the extended feature on, the choice is fixed at preview and the combo box is
        // disabled so the user cannot change it.
        if (FeatureGate.isExtendedFeatureOn()) {
            setAction(OrderSubmitAction.PREVIEW_ORDER);
            actionCombo.setEnabled(false);
        }

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        
        add(actionCombo);

        setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        // A new pane reports PREVIEW_ORDER until setAction is called with another action.
        setAction(OrderSubmitAction.PREVIEW_ORDER);
    }

    // *** cleaning
    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }

        super.destroy();
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);

        if (actionCombo != null) {
            actionCombo.setFont(font);
        }

        adjustHeight();
    }

    private void adjustHeight() {
        if (actionCombo == null) {
            return;
        }

        // Height is the text line height plus 6 pixels, but at least 20: a 12 pixel line gives 18,
        // which is raised to 20, and a 16 pixel line gives 22.
        int height = getFontMetrics(actionCombo.getFont()).getHeight() + 6;

        if (height < 20) {
            setHeight2(20);
        } else {
            setHeight2(getFontMetrics(actionCombo.getFont()).getHeight() + 6);
        }
    }

    // *** action managing
    public void setAction(OrderSubmitAction action) {
        try {
            // Linear search over the items; an action with no matching item leaves the current
            // selection unchanged.
            for (int i = 0; i < actionCombo.getItemCount(); i++) {
                ActionItem item = (ActionItem)actionCombo.getItemAt(i);

                if (item.getAction() == action) {
                    actionCombo.setSelectedItem(item);
                    break;
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Trade Ticket - set selected action");
        }
    }

    public OrderSubmitAction getAction() {
        OrderSubmitAction action = null;

        try {
            ActionItem item = (ActionItem)actionCombo.getSelectedItem();

            if (item != null) {
                action = item.getAction();
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Trade Ticket - get selected action");
        }

        // A missing selection or a failed read yields PREVIEW_ORDER, so this method never returns
        // null.
        if (action == null) {
            action = OrderSubmitAction.PREVIEW_ORDER;
        }

        return action;                
    }
}
