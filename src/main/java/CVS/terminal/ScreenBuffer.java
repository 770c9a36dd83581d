package CVS.terminal;

import CVS.LifecycleObject;

/**
 * The text shown on the terminal screen.
 */
class ScreenBuffer extends LifecycleObject {

    private final StringBuilder text=new StringBuilder();

    public void append(String s){
        this.text.append(s);
    }

    public String getText(){
        return this.text.toString();
    }

    public void copyFrom(ScreenBuffer other){
        this.text.setLength(0);
        this.text.append(other.text);
    }

    @Override
    public void release() {
        if(isReleased2()){
            return;
        }
        this.text.setLength(0);
        super.release();
    }
}
