/*
 * Builds a popup that pairs each order-entry icon with a line of text, shown in a bordered panel
 * above an OK pane. The constructor sets the title and calls buildLegend, which creates the
 * components once; onCommand hides the popup on "Ok", and dispose releases the OK pane after the
 * superclass.
 */
package CVS.orderentry;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.InfoPanel2;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledTextPanel;
import CVS.ComponentsV2.panes.OkPane;
import CVS.IconLoader;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * The Order Entry Symbols Legend Dialog. This displays icons and its meaning.
 *
 */
public class OrderEntryLegendDialog extends PopupContent {

    /**
     * Holds the OK button row; created in buildLegend and disposed in dispose.
     */
    private OkPane scrollPane;

    public OrderEntryLegendDialog() {
        // The title is looked up through Messages under the "OrderEntry" group, like the localized
        // entries below.
        setTitle(Messages.getMessage("OrderEntry", "Order Entry Symbols Legend"));
        buildLegend();
    }

    @Override
    public void dispose() {
        // When canClose() returns true, nothing is disposed.
        if (canClose()) {
            return;
        }

        super.dispose();
        // scrollPane is not null here, because the constructor always runs buildLegend.
        scrollPane.dispose();
    }

    /**
     * Each entry is the same triple: startBlock((byte) 1) opens a block, appendIcon adds the icon
     * loaded by key, and appendText adds its label. A new entry needs all three calls in that
     * order, and entries appear in call order.
     */
    private void buildLegend() {
        StyledTextPanel textPane = new StyledTextPanel();

        // Orders
        textPane.startBlock((byte) 1);
        textPane.appendIcon(IconLoader.loadIcon("oe buy order"));
        // One plain default font is shared by the eleven localized entries; the later literal
        // entries use the appendText overload without a font.
        Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        textPane.appendText(Messages.getMessage("OrderEntry", "id_buy_order"), f);
        textPane.startBlock((byte) 1);
        textPane.appendIcon(IconLoader.loadIcon("oe sell order"));
        textPane.appendText(Messages.getMessage("OrderEntry", "id_sell_order"), f);
        textPane.startBlock((byte) 1);
        textPane.appendIcon(IconLoader.loadIcon("oe buy unplaced order"));
        textPane.appendText(Messages.getMessage("OrderEntry", "id_unplaced_contingent_buy_order"), f);
        textPane.startBlock((byte) 1);
        textPane.appendIcon(IconLoader.loadIcon("oe sell unplaced order"));
        textPane.appendText(Messages.getMessage("OrderEntry", "id_unplaced_contingent_sell_order"), f);
        textPane.startBlock((byte) 1);
        textPane.appendIcon(IconLoader.loadIcon("oe buy unplaced with placed"));
        textPane.appendText(Messages.getMessage("OrderEntry", "id_linked_contingent_buy_orders"), f);
        textPane.startBlock((byte) 1);
        textPane.appendIcon(IconLoader.loadIcon("oe sell unplaced with placed"));
        textPane.appendText(Messages.getMessage("OrderEntry", "id_linked_contingent_sell_orders"), f);
        textPane.startBlock((byte) 1);
        textPane.appendIcon(IconLoader.loadIcon("oe agregate order"));
        textPane.appendText(Messages.getMessage("OrderEntry", "id_aggregate_placed_orders"), f);
        textPane.startBlock((byte) 1);
        textPane.appendIcon(IconLoader.loadIcon("oe agregate unplaced order"));
        textPane.appendText(Messages.getMessage("OrderEntry", "id_aggregate_unplaced_orders"), f);
        textPane.startBlock((byte) 1);
        textPane.appendIcon(IconLoader.loadIcon("oe agregate unplaced with placed"));
        textPane.appendText(Messages.getMessage("OrderEntry", "id_linked_aggregate_placed_unplaced"), f);

        // Positions
        textPane.startBlock((byte) 1);
        textPane.appendIcon(IconLoader.loadIcon("oe buy position"));
        textPane.appendText(Messages.getMessage("OrderEntry", "id_long_position"), f);
        textPane.startBlock((byte) 1);
        textPane.appendIcon(IconLoader.loadIcon("oe sell position"));
        textPane.appendText(Messages.getMessage("OrderEntry", "id_short_position"), f);

        // From here on the labels are fixed English strings passed directly, not message keys, so
        // they are not translated through Messages.
        textPane.startBlock((byte) 1);
        textPane.appendIcon(IconLoader.loadIcon("oe buy order symbol g"));
        textPane.appendText("Buy order, component of a group order");

        textPane.startBlock((byte) 1);
        textPane.appendIcon(IconLoader.loadIcon("oe sell order symbol g"));
        textPane.appendText("Sell order, component of a group order");

        textPane.startBlock((byte) 1);
        textPane.appendIcon(IconLoader.loadIcon("oe buy order symbol c"));
        textPane.appendText("Buy order linked with a contingency");

        textPane.startBlock((byte) 1);
        textPane.appendIcon(IconLoader.loadIcon("oe sell order symbol c"));
        textPane.appendText("Sell order linked with a contingency");

        textPane.startBlock((byte) 1);
        textPane.appendIcon(IconLoader.loadIcon("oe buy order symbol gc"));
        textPane.appendText("Buy order, component of a group order linked with a contingency");

        textPane.startBlock((byte) 1);
        textPane.appendIcon(IconLoader.loadIcon("oe sell order symbol gc"));
        textPane.appendText("Sell order, component of a group order linked with a contingency");

        textPane.startBlock((byte) 1);
        textPane.appendIcon(IconLoader.loadIcon("oe buy order with timer"));
        textPane.appendText("Unplaced Contingent Buy Order, component of a timed contingency");

        textPane.startBlock((byte) 1);
        textPane.appendIcon(IconLoader.loadIcon("oe sell order with timer"));
        textPane.appendText("Unplaced Contingent Sell Order, component of a timed contingency");

        // The panel gets a 10-pixel outer margin with no bottom edge, then an etched line, then 10
        // pixels of inner padding around the text.
        InfoPanel2 scrollablePanel = new InfoPanel2(textPane);
        Border border = BorderFactory.createEmptyBorder(10, 10, 0, 10);
        scrollablePanel.setBorder(BorderFactory.createCompoundBorder(border, BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
                BorderFactory.createEmptyBorder(10, 10, 10, 10))));

        scrollPane = new OkPane(0, 10);
        scrollPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // The OK pane reports its commands to the listener from getActionListener().
        scrollPane.addListener(getActionListener());

        // BorderLayout gives the text panel all spare space in the center and keeps the OK pane at
        // its preferred height along the bottom.
        this.setLayout(new BorderLayout());
        add(scrollablePanel, BorderLayout.CENTER);
        add(scrollPane, BorderLayout.SOUTH);
    }

    @Override
    protected void onCommand(String tag) {
        // A null tag would throw here; any tag other than "Ok" goes to the superclass.
        if (tag.equals("Ok")) {
            hidePopup();
        } else {
            super.onCommand(tag);
        }
    }
}
