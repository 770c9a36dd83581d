package CVS.q.v.table;

import CVS.modules.riskmatrix.data.PriceMode;

/**
 * Notified with the newly chosen price mode.
 */
public interface KindListener {
    void onKindChanged(PriceMode newKind);
}
