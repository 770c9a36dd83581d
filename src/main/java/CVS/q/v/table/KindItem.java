/*
 * Pairs a PriceMode with its display label; toString returns the label, which the combo box shows.
 */
package CVS.q.v.table;

import CVS.pricing.columns.PriceMode;

class KindItem {
    private PriceMode kind;
    private String label;

    public KindItem(PriceMode kind, String label) {
        this.kind = kind;
        this.label = label;
    }

    public PriceMode getKind() {
        return kind;
    }

    @Override
    public String toString() {
        return label;
    }
}
