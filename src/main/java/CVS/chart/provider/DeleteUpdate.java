/*
 * Deletion record holding a key, price, sequence and size in package-visible fields with no
 * setters; toString prints them after a DEL: prefix.
 */
package CVS.chart.provider;

import java.util.Objects;

class DeleteUpdate extends TimestampedUpdate {

    String key;
    double price;
    long sequence;
    int size;

    DeleteUpdate(ContractQuotePump contractQuotePump) {
        super(contractQuotePump);
        Objects.requireNonNull(contractQuotePump);
    }

    @Override
    public String toString() {
        return "DEL:" + this.key + " = " + this.price + " - " + this.sequence + " - " + this.size;
    }
}
