/*
 * Insertion record holding a key, price, sequence and size in package-visible fields with no
 * setters; toString prints them after an INS: prefix.
 */
package CVS.chart.provider;

import java.util.Objects;

class InsertUpdate extends TimestampedUpdate {

    String key;
    double price;
    long sequence;
    int size;

    InsertUpdate(ContractQuotePump contractQuotePump) {
        super(contractQuotePump);
        Objects.requireNonNull(contractQuotePump);
    }

    @Override
    public String toString() {
        return "INS:" + this.key + " = " + this.price + " - " + this.sequence + " - " + this.size;
    }
}
