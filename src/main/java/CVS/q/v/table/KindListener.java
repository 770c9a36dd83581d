/*
 * Receives the PriceMode chosen in KindSelector after its stored kind is updated.
 */
package CVS.q.v.table;

import CVS.pricing.columns.PriceMode;

public interface KindListener {
    void onKindChanged(PriceMode newKind);
}
