/*
 * Popup that asks the user to confirm an order. It shows a centered title, a one-line order
 * summary with the side word colored, and Yes and No buttons. The buttons' commands go to a
 * ConfirmButtonListener, which sets confirmed and hides the popup. isConfirmed starts false and
 * turns true only when the "Ok" command arrives.
 */
package CVS.orderentry;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.dom.connection.CVSOrder;
import app.order.text.OrderStatusHelper;

import java.awt.Color;
import java.awt.Font;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

public class OrderConfirmPanel extends PopupContent {
    /**
     * Package-private so the listener can set it directly.
     */
    boolean confirmed;
    private CVSOrder order;
    private OkCancelPane actionButtons;
    private ConfirmButtonListener listener;

    public OrderConfirmPanel(String title, CVSOrder order) {
        // The order and the listener must be assigned before buildLayout runs, because it reads
        // the order and attaches the listener to the buttons.
        this.order = order;
        this.confirmed = false;
        this.listener = new ConfirmButtonListener(this);
        buildLayout(title);
    }

    private void buildLayout(String title) {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        ComponentPanel titleRow = new ComponentPanel();
        JLabel t = new JLabel(title);
        applyFont(t, true, 1.0f);
        titleRow.setLayout(new BoxLayout(titleRow, BoxLayout.X_AXIS));
        titleRow.add(Box.createHorizontalGlue());
        titleRow.add(t);
        titleRow.add(Box.createHorizontalGlue());
        ComponentPanel itemRow = createSummaryRow(this.order);
        itemRow.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        this.actionButtons = new OkCancelPane(0, 5, "Yes", "No", IconLoader.loadIcon("ok"), IconLoader.loadIcon("Close Modern Large"));
        this.actionButtons.setListener(this.listener);
        add(titleRow);
        add(itemRow);
        add(Box.createVerticalStrut(5));
        add(this.actionButtons);
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }

    /**
     * Splits the prefixed description at spaces. The first word gets its own label. The second
     * word is the side, shown blue if it equals the localized "Buy" text and red otherwise. The
     * remaining words are rejoined, each with a leading space. For example "Order Buy 10 X" gives
     * "Order", " Buy" in blue and " 10 X". Runs of spaces collapse. A description with fewer than
     * two words makes nextToken throw.
     */
    private ComponentPanel createSummaryRow(CVSOrder order) {
        ComponentPanel row = new ComponentPanel();
        String descriptionText = OrderStatusHelper.describeOrderPrefixed(order, true);
        StringTokenizer tokens = new StringTokenizer(descriptionText, " ");
        JLabel label1 = new JLabel(tokens.nextToken());
        applyFont(label1, true, 1.0f);
        String sideLabel = tokens.nextToken();
        JLabel sideComponent = new JLabel(" " + sideLabel);
        sideComponent.setForeground(sideLabel.equals(Messages.getMessage("OrderEntry", "Buy")) ? Color.BLUE : Color.RED);
        applyFont(sideComponent, true, 1.0f);
        String remainder = "";
        while (tokens.hasMoreTokens()) {
            remainder = remainder + " " + tokens.nextToken();
        }
        JLabel label2 = new JLabel(remainder);
        applyFont(label2, true, 1.0f);
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
        row.add(Box.createHorizontalGlue());
        row.add(label1);
        row.add(sideComponent);
        row.add(label2);
        row.add(Box.createHorizontalGlue());
        return row;
    }

    private void applyFont(JLabel label, boolean bold, float scale) {
        // Each label takes the shared order entry font in bold or plain style. A scale of 1.0
        // keeps the base size.
        Font base = FontFactory.deriveFontByStyle(OrderEntrySettings.getInstance().getFont(), bold ? FontStyle.STYLE_BOLD : FontStyle.STYLE_PLAIN);
        label.setFont(FontFactory.deriveFontBySize(base, base.getSize() * scale));
    }

    public boolean isConfirmed() {
        return this.confirmed;
    }
}
