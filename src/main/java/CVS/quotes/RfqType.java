/*
 * RFQ kind whose toString looks up a localized label in the RFQ message bundle by its key.
 */
package CVS.quotes;

import CVS.i18n.Messages;

public enum RfqType {
    INDICATIVE("id_indicative"), TRADEABLE("id_tradeable");

    private String key;

    private RfqType(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return Messages.getMessage("RFQ", this.key);
    }
}
