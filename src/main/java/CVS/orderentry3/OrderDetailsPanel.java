/*
 * Shows a popup listing order details above a single OK button that closes it. One row is built
 * for each order that passes OrderStatusHelper.isNotUnplacedDeletedState. Each row pairs a left
 * column holding the order id with a right column of description lines. Both columns are grids
 * with the same row count, so the id sits beside the first line.
 */
package CVS.orderentry3;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkPane;
import CVS.dom.connection.CVSOrder;
import app.order.text.OrderStatusHelper;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 * Order details panel.
 */
public class OrderDetailsPanel extends PopupContent {
    /**
     * Created in buildOrders during construction; dispose relies on it being present.
     */
    private OkPane buttonBar;

    public OrderDetailsPanel(ObjectListView orders) {
        super();
        this.setTitle(Messages.getMessage("General", "Order Details"));
        this.buildOrders(orders);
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

    /**
     * orders must iterate as CVSOrder items, because the unchecked cast fails with a
     * ClassCastException on any other element type.
     */
    private void buildOrders(ObjectListView orders) {
        ComponentPanel cp = new ComponentPanel();
        cp.setLayout(new BoxLayout(cp, BoxLayout.Y_AXIS));

        for (CVSOrder order : (Iterable<CVSOrder>) orders) {
            // Orders for which the check returns false are left out entirely.
            if (!OrderStatusHelper.isNotUnplacedDeletedState(order)) {
                continue;
            }
            ComponentPanel row = createOrderRow(order);
            cp.add(row);
            cp.add(Box.createVerticalStrut(5));
        }

        cp.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createEtchedBorder(),
            BorderFactory.createEmptyBorder(5, 5, 0, 5)));

        // add ok button
        this.buttonBar = new OkPane(0);
        this.buttonBar.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.buttonBar.addListener(this.getActionListener());
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.add(cp);
        this.add(this.buttonBar);
    }

    private ComponentPanel createOrderRow(CVSOrder order) {
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

        // order details in common format
        String s = OrderStatusHelper.describeOrderDetailedFormatted(order, false, true) + "\n";

        // order details in adapter format
        String s2 = OrderStatusHelper.describeOrderAdapter(order);
        // The two descriptions are joined by the newline added above, so both feed one list of
        // lines.
        s += s2;

        // creates lines list, skipping blank lines
        StringTokenizer st = new StringTokenizer(s, "\n");
        // The token count is only a capacity hint, since whitespace-only lines are still dropped
        // below.
        ObjectList lines = new ObjectList(st.countTokens());
        while (st.hasMoreElements()) {
            String line = st.nextToken();
            // StringTokenizer already skips empty tokens between consecutive newlines; this check
            // also drops lines that hold only whitespace.
            if (line.trim().length() != 0) {
                lines.add(line);
            }
        }

        // double column panel
        ComponentPanel p1 = new ComponentPanel();
        // Both grids use lines.size() rows, so each left cell sits beside one text line. For 4
        // lines, the left column holds the id label and three empty labels. With no lines,
        // GridLayout(0, 1) is still valid because the column count is non-zero.
        p1.setLayout(new GridLayout(lines.size(), 1));
        for (int i = 0; i < lines.size(); i++) {
            if (i == 0) {
                if (OrderStatusHelper.isUnplaced(order) == true) {
                    // Unplaced orders get a run of spaces instead of an id, which still gives the
                    // left column some width.
                    p1.add(new JLabel("           "));
                } else {
                    JLabel oid = new JLabel("#" + order.getThisOrderId() + ":");
                    oid.setFont(font);
                    p1.add(oid);
                }
            } else {
                p1.add(new JLabel());
            }
        }
        ComponentPanel p2 = new ComponentPanel();
        p2.setLayout(new GridLayout(lines.size(), 1));
        for (int i = 0; i < lines.size(); i++) {
            JLabel l = new JLabel((String)lines.get(i));
            l.setFont(font);
            p2.add(l);
        }

        // final panel, contains double column panel
        ComponentPanel row = new ComponentPanel();
        row.setLayout(new BorderLayout(5, 5));
        row.add(p1, BorderLayout.WEST);
        row.add(p2, BorderLayout.CENTER);
        return row;
    }

    @Override
    protected void onCommand(String cmd) {
        // The OK command closes the popup; every other command goes to the default handling.
        if (cmd.equals("Ok")) {
            this.requestClose();
        } else {
            super.onCommand(cmd);
        }
    }
}
