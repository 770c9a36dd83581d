/*
 * Like the insert and delete records but holds both the old and the new price; toString prints
 * RPL: and then key, old price, new price, sequence and size.
 */
package CVS.chart.provider;

import java.util.Objects;

class ReplaceUpdate extends TimestampedUpdate {

    String key;
    double oldPrice;
    double newPrice;
    long sequence;
    int size;

    ReplaceUpdate(ContractQuotePump contractQuotePump) {
        super(contractQuotePump);
        Objects.requireNonNull(contractQuotePump);
    }

    @Override
    public String toString() {
        return "RPL:" + this.key + " = " + this.oldPrice + " - " + this.newPrice + " - " + this.sequence + " - " + this.size;
    }
}
