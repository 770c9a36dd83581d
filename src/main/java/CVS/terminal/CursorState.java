package CVS.terminal;

import CVS.LifecycleObject;

/**
 * Row and column of the terminal cursor.
 */
class CursorState extends LifecycleObject {

    private int row;
    private int column;

    public void moveTo(int row, int column){
        this.row=row;
        this.column=column;
    }

    public int getRow(){
        return this.row;
    }

    public int getColumn(){
        return this.column;
    }

    public void copyFrom(CursorState other){
        this.row=other.row;
        this.column=other.column;
    }

    @Override
    public void release() {
        super.release();
    }
}
