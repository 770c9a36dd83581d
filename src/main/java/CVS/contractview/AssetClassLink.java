/*
 * A header link that opens the interest-rates asset class overview page.
 */
package CVS.contractview;

class AssetClassLink extends HeaderLink {
    public AssetClassLink(LookSettings theme) {
        super("Asset Class Overview", "http://www.markets.example/trading/interest-rates/", theme);
    }
}
