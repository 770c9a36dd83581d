/*
 * Contract kinds that form one part of a data-source key.
 */
package CVS.quotes;

public enum ContractType {
    FUTURES,
    OPTIONS_ON_FUTURES,
    STRATEGIES,
    OPTIONS_ON_STRATEGIES,
    STOCKS,
    OPTIONS_ON_STOCKS,
    INDICE;

    public static ContractType fromName(String name) {
        ContractType[] t = values();
        for (int i = 0; i < t.length; i++) {
            // Matches the exact constant name, case-sensitively; a null or unknown name returns
            // null.
            if (t[i].toString().equals(name)) return t[i];
        }
        return null;
    }
}
