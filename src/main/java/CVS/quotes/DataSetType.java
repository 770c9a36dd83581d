/*
 * Data-set kinds that form one part of a data-source key; fromName returns null for an unknown
 * name.
 */
package CVS.quotes;

public enum DataSetType {
    TRADES, BIDS_ASKS, HISTORICAL;

    public static DataSetType fromName(String name) {
        DataSetType[] t = values();
        for (int i = 0; i < t.length; i++) {
            if (t[i].toString().equals(name)) return t[i];
        }
        return null;
    }
}
