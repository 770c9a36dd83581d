/*
 * Keeps an AlarmView behind the AlarmHandle marker until release clears it. Construction throws on
 * a null track widget, which is checked but not kept.
 */
package CVS.chart;

import CVS.LifecycleObject;

class AlarmViewHolder extends LifecycleObject 
                      implements AlarmHandle {

    private AlarmView view;
    
    //************************************************************
    public AlarmViewHolder(AlarmTrackWidget trackWidget,
                           AlarmView view) {
        if (trackWidget == null)
            throw new NullPointerException();
        this.view = view;
    }
    
    @Override
    public void release() {
        if (isReleased())
            return;
        view = null;
        super.release();
    }

}
