/*
 * Pairs each wire code for an order source with the matching CVS.order.OrderSource value, so
 * either one can be turned into the other. fromCode and fromProductType both walk the shared
 * cachedValues array and return the first match, or null.
 */
package CVS.fix.codes;

public enum OrderSource {
    DESKTOP("0", CVS.order.OrderSource.DESKTOP),
    MOBILE("1", CVS.order.OrderSource.MOBILE),
    WEB("2", CVS.order.OrderSource.WEB),
    ALGO("3", CVS.order.OrderSource.ALGO_TRADING),
    MARKET_MAKER("4", CVS.order.OrderSource.MARKET_MAKER),
    CLIENT_SIDE_CONTINGENCY("5", CVS.order.OrderSource.CLIENT_CONTINGENCY),
    WEB_SOCKET("6", CVS.order.OrderSource.WEB_SOCKET),
    EXCEL_API("7", CVS.order.OrderSource.EXCEL),
    FIX_API("8", CVS.order.OrderSource.FIX_API),
    EXTERNAL("9", CVS.order.OrderSource.EXTERNAL),
    AUTO_LIQUIDATION("10", CVS.order.OrderSource.AUTO_LIQUIDATION),
    SERVER_CONTINGENCY("11", CVS.order.OrderSource.SERVER_CONTINGENCY),
    OTHER("99", CVS.order.OrderSource.OTHER);

    private final String code;
    /**
     * Despite its name, this holds the CVS.order.OrderSource counterpart, not a product type.
     */
    private final CVS.order.OrderSource productType;

    OrderSource(String code, CVS.order.OrderSource type) {
        this.code = code;
        this.productType = type;
    }

    public String getCode() {
        return this.code;
    }

    public CVS.order.OrderSource getProductType() {
        return this.productType;
    }

    public String toString() {
        return code;
    }

    /**
     * An empty string is treated like null and returns null without a scan. For example "10"
     * returns AUTO_LIQUIDATION, and "99" returns OTHER.
     */
    public static OrderSource fromCode(String code) {
        if(code == null || code.length() == 0) {
            return null;
        } else {
            // Iterates the cached array, because values() builds a new copy on every call.
            for(OrderSource orderSource : cachedValues) {
                if (orderSource != null && code.equals(orderSource.code)) {
                    return orderSource;
                }
            }
            return null;
        }
    }

    /**
     * Compares by reference, which is exact for enum constants. For example
     * CVS.order.OrderSource.EXCEL returns EXCEL_API, and null returns null.
     */
    public static OrderSource fromProductType(CVS.order.OrderSource type) {
        if(type == null) {
            return null;
        } else {
            for(OrderSource orderSource : cachedValues) {
                if (orderSource != null && orderSource.productType == type) {
                    return orderSource;
                }
            }
            return null;
        }
    }

    /**
     * This static initializer runs after all enum constants are built, so the array holds all 13
     * constants in declaration order. The null checks in both lookups skip any null entry.
     */
    public static OrderSource[] cachedValues = OrderSource.values();
}
