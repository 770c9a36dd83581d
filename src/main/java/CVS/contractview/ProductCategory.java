/*
 * Product groups that a selection can belong to. Each group carries a lowercase key, and toString
 * returns that key instead of the constant name, so FUTURES_PACK prints as futures_pack.
 */
package CVS.contractview;

public enum ProductCategory {

    FUTURES("futures"),
    FUTURES_NO_SPREADS("futures_no_spreads"),
    FUTURES_PACK("futures_pack"),
    FUTURES_PACK_NO_SPREADS("futures_pack_no_spreads"),
    SHORT_TERM_OPTIONS("short_term_options"),
    WEEKLY_OPTIONS("weekly_options"),
    MONTHLY_OPTIONS("monthly_options"),
    INTER_COMMODITY_SPREADS("inter_commodity_spreads"),
    PACKS_AND_BUNDLES("packs_and_bundles"),
    PRODUCTS_OVERVIEW("products_overview"),
    STRIPS("strips");

    private final String key;

    ProductCategory(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return key;
    }
}
