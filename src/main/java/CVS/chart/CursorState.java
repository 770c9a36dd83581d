/*
 * Holds an enabled flag, a locked flag and a Cursor, all set at construction and readable only
 * through getters, with no setters.
 */
package CVS.chart;

import java.awt.Cursor;

class CursorState {
    private boolean enabled, locked;
    private Cursor cursor;

    CursorState(boolean enabled, boolean locked, Cursor cursor) {
        this.enabled = enabled;
        this.locked = locked;
        this.cursor = cursor;
    } // ()
    boolean isEnabled() {return enabled;}
    Cursor getCursor() {return cursor;}
    boolean isLocked() {return locked;}
} // class
