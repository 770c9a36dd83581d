/*
 * Modes passed to snapshot requests; SpecializedSnapshotApi accepts them but never branches on
 * them.
 */
package CVS.quotes;

public enum SnapshotMode {
    OE_VIRTUAL_PL_ENGINE_IN_PAPER_TRADING,
    OE_VIRTUAL_PL_ENGINE_IN_LIVE_TRADING,
    OE_GENERIC,
    GUI_GENERIC;
}
