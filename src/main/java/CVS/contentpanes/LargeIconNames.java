/*
 * Translates a frame type string into the name of the large icon shown for it, returning null for
 * types it does not list. The lookup is one static method that compares the argument with literal
 * names and three constants from the modules factory using case-sensitive equals, so "ticker"
 * matches nothing while "Ticker" gives "Desktop Ticker Large". Three types also depend on the
 * product type reported by the product configuration. The class holds no state, so the result
 * depends only on the argument and that product type.
 */
package CVS.contentpanes;

import CVS.ProductConfig;

/**
 * Holds the names of the large icons
 */
class LargeIconNames {


    /**
     * Maps a frame type to the name of its large icon, or null if none.
     */
    static String getLargeIconName (final String frameType) {

        // null is the answer for any frame type not matched below; frameType itself must be
        // non-null, since equals is called on it.
        String largeIconName = null;

        // The first two checks are standalone ifs, so the long else-if chain below still runs
        // after them and the last matching assignment wins.
        if (frameType.equals("Algo Trading")) {
            largeIconName = "Algo Trading Large";
        }
        
        if (frameType.equals("Spread Matrix")) {
            largeIconName = "Desktop Spread Matrix Large";
        }
        
        // From here each frame type is tested in turn, and at most one branch of the chain
        // assigns.
        if (frameType.equals("Charts")) {
            largeIconName = "Desktop Chart Large";
        } else if (frameType.equals("P&F Charts")) {
            // Matching is exact, so "Charts", "P&F Charts" and "Spread Charts" each select their
            // own icon rather than sharing one by suffix.
            largeIconName = "Desktop PFChart Large";
        } else if (frameType.equals("Spread Charts")) {
            largeIconName = "Desktop Spread Large";
        } else if (frameType.equals("Quote Monitor")) {
            largeIconName = "Desktop Monitor Large";
        } else if (frameType.equals("Snapshot Quote")) {
            largeIconName = "Desktop Snapshot Large";
        } else if (frameType.equals("Ticker")) {
            largeIconName = "Desktop Ticker Large";
        } else if (frameType.equals("Trade Blotter")) {
            largeIconName = "Desktop Trade Blotter Large";
        } else if (frameType.equals("Trade Ticket")) {
            largeIconName = "Desktop Trade Ticket Large";
        } else if (frameType.equals("Show RFQ")) {
            largeIconName = "Desktop Display RFQ Large";
        } else if (frameType.equals("Block Trades")) {
            largeIconName = "Desktop BT Large";
        } else if (frameType.equals(CVSModulesFactory.dataSuiteName)) {
            // Compared against a factory constant rather than a literal, so this branch follows
            // whatever name that constant holds.
            largeIconName = "Desktop Data Suite Large";
        } else if (frameType.equals("Forward Curve")) {
            largeIconName = "Desktop Forward Curve Large";
        } else if (frameType.equals("User Defined Strategies")) {
            largeIconName = "Desktop UDS Large";
        } else if (frameType.equals("Account Risk Monitor")) {
            largeIconName = "Desktop Account Risk Monitor Large";
        } else if (frameType.equals("Positions Risk Monitor")) {
            largeIconName = "Desktop Positions Risk Monitor Large";
        } else if (frameType.equals("Client Portal")) {
            largeIconName = "Desktop Client Portal Large";
        } else if (frameType.equals("Contra Orders Monitor")) {
            largeIconName = "Desktop Contra Orders Monitor Large";
        } else if (frameType.equals("eNLT Orders Monitor")) {
            largeIconName = "Desktop ENLT Orders Monitor Large";
        } else if (frameType.equals("Terminal")) {
            largeIconName = "Desktop Terminal Large";
        } else if (frameType.equals("Extension")) {
            largeIconName = "Desktop Extension Large";
        } else if (frameType.equals("News")) {
            largeIconName = "Desktop News Large";
        } else if (frameType.equals("News Cards")) {
            largeIconName = "Desktop News Cards Large";
        } else if (frameType.equals("Market Making")) {
            largeIconName = "Desktop Market Making Large";
        } else if (frameType.equals("Weather")) {
            largeIconName = "Desktop Weather Large";
        } else if (frameType.equals("Acme Weather")) {
            // Two different frame types map to the same weather icon; returned names need not be
            // unique.
            largeIconName = "Desktop Weather Large";
        } else if (frameType.equals("Financial Audio Archive")) {
            largeIconName = "Desktop Financial Audio Large";
        } else if (frameType.equals("Agricultural Audio Archive")) {
            largeIconName = "Desktop Agricultural Audio Large";
        } else if (frameType.equals("Grains Audio Archive")) {
            largeIconName = "Desktop Grains Audio Large";
        } else if (frameType.equals("QT News")) {
            largeIconName = "Desktop LSN News Large";
        } else if (frameType.equals("Yahoo Finance")) {
            largeIconName = "Desktop Yahoo Finance Large";
        } else if (frameType.equals("Twitter Updates")) {
            largeIconName = "Desktop Twitter Updates Large";
        } else if (frameType.equals("Latest Publication")) {
            largeIconName = "Desktop Latest Publications Large";
        } else if (frameType.equals("Web API Demo")) {
            // This and the next five types, the demo and test entries, all return the same icon
            // name.
            largeIconName = "Desktop Web API Large";
        } else if (frameType.equals("Web API Quotes Demo")) {
            largeIconName = "Desktop Web API Large";
        } else if (frameType.equals("Web API Order Entry Demo")) {
            largeIconName = "Desktop Web API Large";
        } else if (frameType.equals("Web API Requests Demo")) {
            largeIconName = "Desktop Web API Large";
        } else if (frameType.equals("Web API JS Demo")) {
            largeIconName = "Desktop Web API Large";
        } else if (frameType.equals("WebAPI Tests")) {
            largeIconName = "Desktop Web API Large";
        } else if (frameType.equals("Acme Hub")) {
            largeIconName = "Desktop Acme Hub Large";
        } else if (frameType.equals("Eris SwapBook Quotes") || frameType.equals("Eris Vol & OI") || frameType.equals("Eris Block Trades")) {
            // Three frame types are tested in one condition and share one icon.
            largeIconName = "Desktop Eris Exchange Large";
        } else if (frameType.equals("USDA Grain/Livestock Reports")) {
            largeIconName = "Desktop USDA Grain Reports Large";
        } else if (frameType.equals("Daily Research")) {

            // Product type 25 swaps in the generic cvs_large icon here, as it also does for the
            // next type and for the customer center constant.
            if(ProductConfig.getProductType() == 25) {

                largeIconName = "cvs_large";

            } else {

                largeIconName = "Desktop Daily Research Large";
            }

        } else if (frameType.equals("Current Margins")) {

            if(ProductConfig.getProductType() == 25) {

                largeIconName = "cvs_large";

            } else {

                largeIconName = "Desktop Current Margins Large";
            }

        } else if (frameType.equals("MAQ Audio Archive")) {
            largeIconName = "Desktop MAQ Audio Large";
        } else if (frameType.equals("CME Spread Info")) {
            largeIconName = "Desktop CME Spread Info Large";
        } else if (frameType.equals("Equity Derivatives")) {
            largeIconName = "Desktop Equity Derivatives Large";
        } else if (frameType.equals("Options")) {
            largeIconName = "Desktop Options Large";
        } else if (frameType.equals("Options All Months")) {
            // Icon names may contain spaces and punctuation, such as the hyphen here, and are
            // returned exactly as written.
            largeIconName = "Desktop Options - All Months Large";
        } else if (frameType.equals("Options Chain")) {
            largeIconName = "Desktop Basic Options Large";
        } else if (frameType.equals("Quote Pages")) {
            largeIconName = "Desktop Quotes Page Large";
        } else if (frameType.equals(CVSModulesFactory.commodityFoneName)) {
            // Same factory constant that HelpModel.toDisplayName converts into its display label.
            largeIconName = "Desktop Infoline Large";
        } else if (frameType.equals("Time & Sales")) {
            largeIconName = "Desktop Time & Sales Large";
        } else if (frameType.equals("Depth Of Market")) {
            largeIconName = "Desktop Depth Of Market Large";
        } else if (frameType.equals("Price Ladder")) {
            largeIconName = "Desktop Price Ladder Large";
        } else if (frameType.equals("Jane Roe's Market Information")) {
            largeIconName = "Desktop Jane Market Info Large";
        } else if (frameType.equals("Internet")) {
            // A few names, like this one, lack the Desktop prefix, so an icon name cannot be built
            // from the frame type by a rule and each must be listed.
            largeIconName = "Internet Large";
        } else if (frameType.equals("Connect")) {
            largeIconName = "FCS Connect Large";
        } else if (frameType.equals(CVSModulesFactory.customerCenterName)) {
        	
            // Third type where product type 25 selects cvs_large instead of its own icon.
            if(ProductConfig.getProductType() == 25) {

                largeIconName = "cvs_large";

            } else {

                largeIconName = "Desktop Globex Customer Center Large";
            }

        } else if (frameType.equals("Orders & Positions Monitor")) {
            largeIconName = "Desktop All Orders Large";
        } else if (frameType.equals("Ticket Entry")) {
            largeIconName = "Desktop Order Entry Ticket Large";
        } else if (frameType.equals("Orders And Positions")) {
            // Shares the all-orders icon with Orders & Positions Monitor above.
            largeIconName = "Desktop All Orders Large";
        } else if (frameType.equals("Broker Workstation")) {
            largeIconName = "Desktop Broker Workstation Large";
        } else if (frameType.equals("Account Information")) {
            largeIconName = "Desktop Account Status Large";
        } else if (frameType.equals("Account Summary")) {
            largeIconName = "Desktop Account Summary Large";
        } else if (frameType.equals("Account Entitlements")) {
            largeIconName = "Desktop Account Entitlements Large";
        } else if (frameType.equals("Quote Board")) {
            largeIconName = "Desktop Quote Board Large";
        } else if (frameType.equals("Order Activity Log")) {
            largeIconName = "Order Activity Log large";
        } else if (frameType.equals("E-px")) {
            largeIconName = "Desktop Epx Large";
        } else if (frameType.equals("Indicator Builder")) {
            largeIconName = "Desktop Indicator Builder Large";
        } else if (frameType.equals("Futures Line")) {
            largeIconName = "Desktop Futures Line Large";
        } else if (frameType.equals("E-quivalents")) {
            largeIconName = "Desktop Eqv Large";
        } else if (frameType.equals("Instrument")) {
            // Frame type and icon name can differ widely, as with Instrument mapping to a contract
            // details icon.
            largeIconName = "Desktop Contract Details Large";
        } else if (frameType.equals("Trading Report")) {
            largeIconName = "Desktop Trades Recap Large";
        } else if (frameType.equals("Trading Summary")) {
            largeIconName = "Desktop Trades Summary Large";
        } else if (frameType.equals("Event Based Instruments")) {
            largeIconName = "Desktop Event Based Large";
        } else if (frameType.equals("Equities Monitor")) {
            largeIconName = "Desktop EQT Monitor Large";
        } else if (frameType.equals("id_trading_algos")) {
            // The last entry matches an id-style key rather than a display title; anything
            // unmatched falls through to the null default.
            largeIconName = "Desktop Trading Algos Large";
        }


        // Either one icon name from above or null, so callers must handle null.
        return largeIconName;

    }
}
