package CVS.trading.orderentry.contingency;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkPane;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contingency.OrderContingency;
import CVS.dom.connection.CVSOrder;
import CVS.i18n.Messages;
import app.order.text.OrderStatusHelper;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 * Contingency details window: for each contingency, its id, type and status, then its orders.
 */
public class ContingencyDetailsWindow extends PopupContent {
    private OkPane buttonBar;

    public ContingencyDetailsWindow(OrderContingency contingency) {
        this(single(contingency));
    }

    private static ObjectListView single(OrderContingency contingency) {
        ObjectList list = new ObjectList(1);
        list.add(contingency);
        return list.getView();
    }

    public ContingencyDetailsWindow(ObjectListView contingencies) {
        super();
        this.setTitle(Messages.getMessage("OrderEntry", "Contingency Details"));
        Font bold = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
        Font plain = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

        ComponentPanel cp = new ComponentPanel();
        cp.setLayout(new BoxLayout(cp, BoxLayout.Y_AXIS));
        for (Object item : (Iterable<?>) contingencies) {
            if (!(item instanceof OrderContingency)) {
                continue;
            }
            OrderContingency oc = (OrderContingency) item;
            JLabel head = new JLabel("#" + oc.getContingencyId() + " "
                    + oc.getOrderInfo().getOrderType().getDisplayName() + " - " + oc.getStatus());
            head.setFont(bold);
            cp.add(head);
            for (Object o : (Iterable<?>) oc.collectAllOrders()) {
                JLabel line = new JLabel("    " + OrderStatusHelper.describeOrderAdapter((CVSOrder) o));
                line.setFont(plain);
                cp.add(line);
            }
            cp.add(Box.createVerticalStrut(5));
        }
        cp.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createEtchedBorder(),
            BorderFactory.createEmptyBorder(5, 5, 0, 5)));

        this.buttonBar = new OkPane(0);
        this.buttonBar.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.buttonBar.addListener(this.getActionListener());
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.add(cp);
        this.add(this.buttonBar);
    }

    @Override
    public void dispose() {
        if (this.canClose()) {
            return;
        }
        this.buttonBar.removeListener(this.getActionListener());
        this.buttonBar.dispose();
        super.dispose();
    }

    @Override
    protected void onCommand(String cmd) {
        if (cmd.equals("Ok")) {
            this.requestClose();
        } else {
            super.onCommand(cmd);
        }
    }
}
