/*
 * Holds a terminal's screen buffer and cursor state together. copyFrom copies both from another
 * state, and clone builds a fresh state through copyFrom. release frees both parts.
 */
package CVS.terminal;

import CVS.LifecycleObject;

class TerminalState extends LifecycleObject {

    private ScreenBuffer screen;
    private CursorState cursor;

    public TerminalState(){
        this.screen=new ScreenBuffer();
        this.cursor=new CursorState();
    }

    public void release() {
        if(isReleased2()){
            return;
        }
        this.screen.release();
        this.cursor.release();
        super.release();
    }

    public void copyFrom(TerminalState state){
        // Null input and copying a state onto itself are both ignored.
        if(state==null || state==this){
            return;
        }
        this.screen.copyFrom(state.screen);
        this.cursor.copyFrom(state.cursor);
    }

    public Object clone() {
        TerminalState clone=new TerminalState();
        clone.copyFrom(this);
        return clone;
    }
}
