/*
 * Holds public minimum size and visibility fields; construction only rejects a null track widget.
 */
package CVS.chart;

class ViewBase {
    
    public int minWidth;
    public int minHeight;
    public boolean visible;
    
    
    //*****************************************************************
    ViewBase(AlarmTrackWidget trackWidget) {
        if (trackWidget == null)
            throw new NullPointerException();
    }

}
