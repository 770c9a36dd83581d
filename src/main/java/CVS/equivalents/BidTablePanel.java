/*
 * Wraps a BidTable under a title strip that reads Futures Bid and stacks the two vertically to
 * fill this panel. The strip and its label are stored on the owner, so HeaderThemeListener can
 * recolor them later. The table is built from the module's static sample rows and column names.
 */
package CVS.equivalents;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.Objects;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class BidTablePanel extends ComponentPanel {
    final FuturesBidModule owner;

    public BidTablePanel(FuturesBidModule owner) {
        super();
        this.owner = Objects.requireNonNull(owner);
        this.buildTable();
    }

    protected void buildTable() {
        // Reloads the owner's theme so the header colors below use the current config.
        this.owner.theme = this.owner.getConfig();
        JPanel main = new JPanel();
        this.owner.tableHeaderPanel = new JPanel();
        this.owner.titleLabel = new JLabel("Futures Bid");
        this.owner.tableHeaderPanel.setLayout(new BorderLayout());
        this.owner.tableHeaderPanel.setBackground((Color)this.owner.theme.getSetting("Table Header Background Color").getValue());
        this.owner.titleLabel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        this.owner.titleLabel.setForeground((Color)this.owner.theme.getSetting("Table Header Foreground Color").getValue());
        BidTable table = new BidTable(this.owner, FuturesBidModule.bidRows, FuturesBidModule.columnNames);
        // Giving the JTable header zero height hides the column names, which leaves the title
        // strip as the only heading.
        table.getTableHeader().setPreferredSize(new Dimension(10, 0));
        table.getTableHeader().setMaximumSize(new Dimension(10, 0));
        table.getTableHeader().setMinimumSize(new Dimension(10, 0));
        JScrollPane sp = new JScrollPane(table);
        // With both scrollbars disabled, any rows or columns beyond the visible area are clipped
        // rather than scrollable.
        sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        sp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        table.setGridColor(Color.WHITE);
        main.setLayout(new BoxLayout(main, BoxLayout.Y_AXIS));
        this.owner.tableHeaderPanel.add(this.owner.titleLabel);
        main.add(this.owner.tableHeaderPanel);
        main.add(sp);
        this.setLayout(new BorderLayout());
        this.add(main, "Center");
    }
}
