/*
 * Toolbar separator panel that flips an expanded flag on each double click and notifies registered
 * SeparatorStateListeners. The SeparatorClickListener attached in the constructor calls
 * toggleExpanded, which repaints and passes the flipped flag to fireState. A listener that throws
 * is reported through ErrorReporter and the loop goes on to the rest. dispose detaches the mouse
 * listener and releases the listener list once.
 */
package CVS.ComponentsV2.toolbar;

import CVS.ComponentsV2.ComponentPanel;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

/**
 *  Separator role player in Tool
 */

class ToolSeparator extends ComponentPanel {
    
    /**
     * Guards dispose so a second call returns before releasing the list or calling super.dispose
     * again.
     */
    private boolean disposed11 = false;
    
    
    //Toggled on each double click
    private boolean expanded = false;

    //Notifier list
    private ObjectList listeners;
    
    //Click listener 
    private SeparatorClickListener clickListener;
    
    public ToolSeparator() {
        super();
        
        this.listeners = new ObjectList(1);
        
        // Kept in a field so dispose can remove this same instance.
        this.clickListener = new SeparatorClickListener(this);
        
        //Add to listen for special mouse events
        addMouseListener(this.clickListener);
    }
    
    @Override
    public void dispose() {
        if (this.disposed11) {
            return;
        }
        // Set before any cleanup, so a nested call to dispose during cleanup also returns early.
        this.disposed11 = true;
        
        
        removeMouseListener(this.clickListener);
        
        this.listeners.release();
        super.dispose();
    }
    
    
    
    //Control listener
    public void addListener(SeparatorStateListener listener) {
        listeners.add(listener);
    }
    
    
    public void removeListener(SeparatorStateListener listener) {
        this.listeners.removeIdentity(listener);
    }
        
    
    //Notify about compressing or expanding to the listeners
    protected void fireState(boolean expanded) {
                                
        // A true flag calls onCompress on each listener and false calls onExpand; for example, the
        // first double click turns the default false into true, so listeners get onCompress.
        for (int i = 0; i < listeners.size(); i++) {
            SeparatorStateListener listener = (SeparatorStateListener) listeners.get(i);
                        
            //Compressed or expanded
            if (expanded) {
                
                //Compressed
                try {
                    listener.onCompress();
                }
                catch (Exception ex) {
                    ErrorReporter.report(ex, this.getClass(), "ComponentsV2/ToolsBar/Separator - separatorCompressed"); 
                }                               
            }
            else {
                //Expanded
                try {
                    listener.onExpand();            
                }
                catch (Exception ex) {
                    ErrorReporter.report(ex, this.getClass(), "ComponentsV2/ToolsBar/Separator - separatorExpanded"); 
                }                                               
            }
        }
    }
    
    
    /**
     * Calls onCustomize on each listener, reporting any exception per listener just as fireState
     * does.
     */
    protected void fireCustomize() {
        
        for (int i = 0; i < listeners.size(); i++) {
            SeparatorStateListener listener = (SeparatorStateListener) listeners.get(i);
                              
            try {
                listener.onCustomize();
            }
            catch (Exception ex) {
                ErrorReporter.report(ex, this.getClass(), "ComponentsV2/ToolsBar/Separator - separatorCustomize"); 
            }              
        }
    }
    
    
    //For the mouse listener
    //If doubleclicked, toggle again
    protected void toggleExpanded() {
        
        //Toggle
        this.expanded = !this.expanded;
        
        //Update display
        repaint();
        
        //Notify
        fireState(this.expanded);
              
    }

    
}
