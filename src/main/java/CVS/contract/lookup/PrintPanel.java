/*
 * Offers a print drawer button whose menu prints either the source's current category or every
 * exchange. One SymbolPrintable is built at construction from the registry's exchange keys, so the
 * set printed by "print all exchanges" is fixed at that point. The "print" action refreshes the
 * current-category item from the source before the menu is used, and the two item actions hand off
 * to the printable. destroy detaches the listener and releases the printable, button and menu.
 */
package CVS.contract.lookup;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.buttons.DrawerButton;
import CVS.ComponentsV2.buttons.MenuBuilder;
import CVS.contract.ExchangeRegistry;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.Enumeration;

class PrintPanel extends ComponentPanel {

    private DrawerButton printButton;

    private MenuBuilder printOptions;

    private SymbolPrintable printable;

    private CategorySource source;

    private PrintMenuListener printListener;

    public PrintPanel(CategorySource source) {

        this.source = source;

        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

        printOptions = new MenuBuilder();
        printOptions.addItem("print current category", "", font);
        printOptions.addItem("print all exchanges", Messages.getMessage("General",
                "All Exchanges"), font);

        printButton = new DrawerButton("print", Messages.getMessage("General",
                "id_contract_lookup_lbl_1"), Messages.getMessage("General",
                "View/Print Symbols"), null, printOptions.build(), DrawerButton.BOTTOM);

        // Create the symbol printable
        String[] mark = getExchangeNames();
        // The printable keeps these codes for the whole life of this panel.
        printable = new SymbolPrintable(mark);

        // Register listener
        printListener = new PrintMenuListener(this);
        printButton.addCommandListener(printListener);

        this.setLayout(new BorderLayout());
        this.add(printButton, BorderLayout.CENTER);

        // One plain-font line plus 6 pixels of padding.
        this.setHeight2(FallbackFont.getMetrics(font).getHeight() + 6);
    }

    @Override
    public void destroy() {

        if (canClose()) {
            return;
        }

        printButton.removeCommandListener(printListener);
        printListener = null;

        // Schedules a task that waits for any running print job before clearing the layout and
        // page builder.
        printable.release();
        printButton.release();
        printOptions.close();

        source = null;

        super.destroy();
    }

    final void onAction(String action) {

        // Reads the field once so the null check and the calls below use the same reference.
        CategorySource source = this.source;

        // The print button was pressed
        if (action.equals("print")) {

            // Update the current category item
            if (source != null) {

                String name = source.getCategoryName();

                // The item text is looked up in the "General" messages using the category name as
                // key.
                printButton.setItemText("print current category", Messages.getMessage("General", name));

                // Enable the menus only if there is special filter options;
                // e.g. one exchange
                boolean state = !name.equals("All");

                // The "All" category offers nothing beyond the print-all item, so its item is
                // disabled.
                printButton.setItemEnabled("print current category", state);
            }

            // Print the selected category
        } else if (action.equals("print current category")) {

            if (source != null) {

                CategoryType category = source.getCategoryType();

                String name = source.getCategoryName();

                // Only exchange categories print; any other type leaves this action doing nothing.
                if (category == CategoryType.EXCHANGE) {
                    printable.printFiltered(this, name);
                }
            }

            // Print all exchanges
        } else if (action.equals("print all exchanges")) {
            printable.printComponent(this);
        }
    }

    private String[] getExchangeNames() {

        ExchangeRegistry registry = ExchangeRegistry.getInstance();

        Enumeration exchanges = registry.getExchangeKeys();

        if (exchanges == null) {
            // With no keys, print-all later builds no groups at all.
            return new String[0];
        }

        // The array size comes from the count, so the count must equal the number of keys
        // enumerated below.
        String[] result = new String[registry.getExchangeCount()];

        int i = 0;

        while (exchanges.hasMoreElements()) {
            result[i++] = (String) exchanges.nextElement();
        }

        return result;
    }
}
