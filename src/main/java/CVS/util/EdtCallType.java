/*
 * Kinds of event-dispatch-thread calls. Each prints through toString as a short label, which
 * EdtMonitor.record puts into its count key.
 */
package CVS.util;

public enum EdtCallType {
    INVOKE_LATER("inv later"),
    INVOKE_NOW("inv now"),
    INVOKE_WAIT("inv wait"),
    REPAINT("repaint"),
    FIRE_TABLE_SECTION_UPDATE("tbl section upd"),
    FIRE_TABLE_COMPLETE_UPDATE("tbl complete upd"),
    ;

    private String label;

    private EdtCallType(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
