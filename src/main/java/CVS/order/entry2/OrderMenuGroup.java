/*
 * Submenu bound to a value whose enablement comes from an ActionPermissionChecker: configure sets
 * text, value and action command, then the provider and selector, and setSelector enables the menu
 * only when the provider permits the selector for the value. When the command is the group
 * command, the menu listens to its own change events. Selecting it bolds child submenus whose
 * CVSOrder key is tagged in this menu's OrderRecord value, and deselecting it resets those
 * children to the plain font. Children with the contingency command are never restyled.
 */
package CVS.order.entry2;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.dom.connection.CVSOrder;
import CVS.contingency.OrderContingency;
import CVS.order.TradingMode;
import CVS.orderentry.ActionPermissionChecker;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.q.u.orderbook.OrderRecord;
import CVS.q.u.orderbook.OrderScope;
import CVS.util.ErrorReporter;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class OrderMenuGroup extends JMenu implements MenuMarker, ChangeListener {

    private static final String groupCommand = OrderMenu.GROUP.getLabel();
    private static final String contingencyCommand = OrderMenu.CONTINGENCY.getLabel();

    private Object value;
    private ActionPermissionChecker provider;
    private CVS.orderentry.OrderAction selector;
    private Font boldFont;
    private Font plainFont;

    public OrderMenuGroup(String text, Object value) {
        super(text);
        this.value = value;
        boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
        plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        setFont(plainFont);
    }


    public Object getValue() {
        return value;
    }


    public void setValue(Object value) {
        this.value = value;
    }


    public void setProvider(ActionPermissionChecker provider) {
        this.provider = provider;
    }


    public void setSelector(CVS.orderentry.OrderAction selector) {
        this.selector = selector;
        // Enablement is only updated when both selector and provider are set, so the provider must
        // be set first, as configure does; otherwise the enabled state stays as it was.
        if (this.selector != null && provider != null) {
            setEnabled(provider.isPermitted(selector, value));
        }
    }


    public void configure(ActionPermissionChecker provider, CVS.orderentry.OrderAction selector, String command, String text, Object v) {
        this.setText(text);
        this.setValue(v);
        super.setActionCommand(command);
        this.setProvider(provider);
        this.setSelector(selector);
        // Only group menus register as their own change listener, which is why stateChanged can
        // cast the event source.
        if (command.equals(groupCommand)) {
            this.addChangeListener(this);
        }

    }

    /**
     * With a null record, as stateChanged passes, every non-contingency CVSOrder child ends in the
     * plain font; the contingency is still looked up for each such child, and any failure is
     * reported rather than thrown.
     */
    private void refreshFonts(OrderRecord or) {
        try {
            OrderEntryAPI api = OrderEntryAPI.getInstance();
            TradingMode mode = OrderEntryController.getInstance().getTradingMode();
            for (Component c : this.getComponents()) {
                if (c instanceof OrderMenuGroup) {
                    OrderMenuGroup oms = (OrderMenuGroup) c;
                    if (!oms.getActionCommand().equals(contingencyCommand)) {
                        if (oms.getValue() instanceof CVSOrder) {
                            OrderContingency contingency = api.getOrderForEntry((CVSOrder) oms.getValue(), mode);
                            if (or != null && or.hasTag(contingency.getContingencyId())) {
                                c.setFont(boldFont);
                            } else {
                                c.setFont(plainFont);
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass());
        }
    }

    /**
     * Only an OrderRecord in ORDERS scope changes fonts: each non-contingency child holding a
     * CVSOrder turns bold when the record has a tag equal to the order's key and plain otherwise.
     * E.g. a record tagged with key K bolds the child for order K and unbolds the rest; other
     * values leave fonts untouched.
     */
    private void updateFontsFor(Object value) {
        try {
            OrderRecord or = null;
            if (value instanceof OrderRecord) {
                or = (OrderRecord) value;
                if (or.getScope() == OrderScope.ORDERS) {
                    for (Component c : this.getComponents()) {
                        if (c instanceof OrderMenuGroup) {
                            OrderMenuGroup oms = (OrderMenuGroup) c;
                            if (!oms.getActionCommand().equals(contingencyCommand)) {
                                if (oms.getValue() instanceof CVSOrder) {
                                    CVSOrder order = (CVSOrder) oms.getValue();
                                    if (or != null && or.hasTag(order.getKey())) {
                                        c.setFont(boldFont);
                                    } else {
                                        c.setFont(plainFont);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass());
        }
    }

    /**
     * Null items are ignored and null is returned instead of passing them to JMenu; the Component
     * overload below does the same.
     */
    @Override
    public JMenuItem add(JMenuItem mi) {
        if (mi == null)
            return null;
        return super.add(mi);
    }


    @Override
    public Component add(Component component) {
        if (component == null)
            return null;
        return super.add(component);
    }


    @Override
    public void stateChanged(ChangeEvent e) {
        OrderMenuGroup msource = (OrderMenuGroup) e.getSource();
        // Selection restyles by this menu's own value, not by anything in the event; deselection
        // resets the children to plain.
        if (msource.isSelected()) {
            updateFontsFor(getValue());
        } else {
            this.refreshFonts(null);
        }
    }
}
