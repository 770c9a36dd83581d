/*
 * Builds the popup menu for the strikes table: monetary value, contract details, request-quote and
 * time and sales items for calls and puts, then the put and call chart submenus. Some items are
 * added only when a feature gate or provisioning check passes, but all are created. A listener
 * given to addActionListener gets the plain items, while the chart submenus use their own
 * listeners.
 */
package CVS.ui.options;

import CVS.FeatureGate;
import CVS.Provisioning;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Translations;

import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class StrikesPopupMenu {

    public JPopupMenu menu;

    private JMenuItem buildUdsItem;

    private JMenuItem callMonetaryValueItem;
    private JMenuItem putMonetaryValueItem;

    private JMenuItem straddleMonetaryValueItem;
    private JMenuItem strangleMonetaryValueItem;

    private JMenuItem callContractDetailsItem;
    private JMenuItem putContractDetailsItem;

    private JMenuItem callRequestQuoteItem;
    private JMenuItem putRequestQuoteItem;


    private JMenuItem callTimeAndSalesItem;
    private JMenuItem putTimeAndSalesItem;


    private ChartsMenu putChartsMenu;
    private ChartsMenu callChartsMenu;

    /**
     * -1 means no row is forced; the constructor starts it there, so getTargetRow falls back to
     * the table's selection.
     */
    private int forcedRow;

    final StrikesTable owner;

    public StrikesPopupMenu(final StrikesTable owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
        menu = new JPopupMenu();

        final Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

        // Labels come from translations while each action command is a fixed string for the
        // listener to match; the contract details commands end in lowercase "details", unlike
        // their label keys.
        buildUdsItem = new JMenuItem(Translations.getMessage("MenuItems", "id_build_uds"));
        buildUdsItem.setActionCommand("id_build_uds");
        callMonetaryValueItem = new JMenuItem(Translations.getMessage("Options", "Call Monetary Value"));
        callMonetaryValueItem.setActionCommand("Call Monetary Value");
        putMonetaryValueItem = new JMenuItem(Translations.getMessage("Options", "Put Monetary Value"));
        putMonetaryValueItem.setActionCommand("Put Monetary Value");
        straddleMonetaryValueItem = new JMenuItem(Translations.getMessage("Options", "Straddle Monetary Value"));
        straddleMonetaryValueItem.setActionCommand("Straddle Monetary Value");
        strangleMonetaryValueItem = new JMenuItem(Translations.getMessage("Options", "Strangle Monetary Value"));
        strangleMonetaryValueItem.setActionCommand("Strangle Monetary Value");

        callContractDetailsItem = new JMenuItem(Translations.getMessage("Options","Call Contract Details"));
        callContractDetailsItem.setActionCommand("Call Contract details");
        putContractDetailsItem = new JMenuItem(Translations.getMessage("Options","Put Contract Details"));
        putContractDetailsItem.setActionCommand("Put Contract details");

        callRequestQuoteItem = new JMenuItem(Translations.getMessage("Options", "id_call_place_rfq"));
        callRequestQuoteItem.setActionCommand("Call Request Quote");

        putRequestQuoteItem = new JMenuItem(Translations.getMessage("Options", "id_put_place_rfq"));
        putRequestQuoteItem.setActionCommand("Put Request Quote");

        callTimeAndSalesItem = new JMenuItem(Translations.getMessage("Options", "Call Time & Sales"));
        callTimeAndSalesItem.setActionCommand("Call Time & Sales");

        putTimeAndSalesItem = new JMenuItem(Translations.getMessage("Options", "Put Time & Sales"));
        putTimeAndSalesItem.setActionCommand("Put Time & Sales");

        // Each submenu gets the owner and its side flag, false for puts and true for calls.
        putChartsMenu = new ChartsMenu(owner, false);
        callChartsMenu = new ChartsMenu(owner, true);

        // The build item appears only when FeatureGate enables the builder; the request-quote pair
        // below depends on its own gate the same way.
        if (FeatureGate.isUdsBuilderEnabled()) {
            menu.add(buildUdsItem).setFont(font);
        }
        menu.add(callMonetaryValueItem).setFont(font);
        menu.add(putMonetaryValueItem).setFont(font);
        menu.add(straddleMonetaryValueItem).setFont(font);
        menu.add(strangleMonetaryValueItem).setFont(font);
        menu.add(callContractDetailsItem).setFont(font);
        menu.add(putContractDetailsItem).setFont(font);
        if (FeatureGate.isRequestQuoteEnabled()) {
            menu.add(callRequestQuoteItem).setFont(font);
            menu.add(putRequestQuoteItem).setFont(font);
        }
        // Time and sales items and their separator appear only when the provisioning check for
        // this feature passes.
        if (Provisioning.getInstance().hasFeature(1152921504606848000L)) {
            menu.addSeparator();
            menu.add(callTimeAndSalesItem).setFont(font);
            menu.add(putTimeAndSalesItem).setFont(font);
        }
        menu.addSeparator();
        // The put charts submenu comes before the call one.
        menu.add(putChartsMenu).setFont(font);
        menu.add(callChartsMenu).setFont(font);

        forcedRow = -1;
    }

    /**
     * The forced row, or the table's selected row when none is forced.
     */
    final int getTargetRow() {
        if (forcedRow == -1)
            return owner.getSelectedRow();

        return forcedRow;
    }

    /**
     * Attaches one listener to every plain item, including those a gate left out of the menu;
     * calling it twice adds the listener twice. The chart submenus are not covered, as each
     * already has a ChartItemListener.
     */
    public void addActionListener(final ActionListener listener) {
        buildUdsItem.addActionListener(listener);
        callMonetaryValueItem.addActionListener(listener);
        putMonetaryValueItem.addActionListener(listener);
        straddleMonetaryValueItem.addActionListener(listener);
        strangleMonetaryValueItem.addActionListener(listener);
        callContractDetailsItem.addActionListener(listener);
        putContractDetailsItem.addActionListener(listener);
        callRequestQuoteItem.addActionListener(listener);
        putRequestQuoteItem.addActionListener(listener);
        putTimeAndSalesItem.addActionListener(listener);
        callTimeAndSalesItem.addActionListener(listener);
    }

}
