package CVS.filter.ui;

import CVS.ComponentsV2.ComponentPanel;

/**
 * Base for filter panels that report changes to at most one Refreshable listener.
 */
public abstract class BaseFilterPanel extends ComponentPanel implements Updatable {

    private Refreshable listener;

    protected void notifyListener() {
        // No listener has been set yet.
        if( null == listener ) {
            return;
        }

        // Notify the listener that the filter changed.
        listener.refresh();
    }

    /**
     * Setting a listener replaces the previous one; passing null turns notification off.
     */
    public void setListener( Refreshable listener ) {
        this.listener = listener;
    }

    @Override
    public void refresh() { 
        // Do nothing by default.
    }
}
