/*
 * Titled panel showing a table of accounts and their weights. setData stores both lists in package
 * fields that DistributionTableModel reads directly, then fires a full table refresh.
 */
package CVS.order.entry4;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTable;

class OrderDistributionPanel extends ComponentPanel {
    CVS.collections.ObjectList accounts; // MessageView
    CVS.collections.IntList weights;
    private DistributionTableModel tableModel;

    public OrderDistributionPanel() {
        var font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        var metrics = FallbackFont.getMetrics(font);

        tableModel = new DistributionTableModel(this);

        var border = BorderFactory.createTitledBorder(Messages.getMessage("OrderEntry", "id_qty_distribution_per_acc"));
        border.setTitleFont(font);
        setBorder(border);

        var table = new JTable(tableModel);
        table.getTableHeader().setFont(font);
        table.setFont(font);
        // Row height is the font's line height plus 3 pixels, so a 15-pixel line gives 18-pixel
        // rows.
        table.setRowHeight(metrics.getHeight() + 3);

        var minHeight = metrics.getHeight() * 9;
        // Width is read before the scroll pane is added, so it reflects only the panel as
        // configured so far. Height is nine font lines, so a 15-pixel font gives 135.
        var prefWidth = getPreferredSize().width;
        var prefSize = new Dimension(prefWidth, minHeight);

        var scroll = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scroll.setPreferredSize(prefSize);

        setLayout(new BorderLayout());
        add(scroll, BorderLayout.CENTER);
    }

    public void setData(CVS.collections.ObjectList accounts, CVS.collections.IntList weights) {
        this.accounts = accounts;
        this.weights = weights;
        // The refresh must follow both assignments so the table requeries the new lists. Accounts
        // entries must be MessageView, and weights must be at least as long as accounts.
        tableModel.fireChanged();
    }
}
