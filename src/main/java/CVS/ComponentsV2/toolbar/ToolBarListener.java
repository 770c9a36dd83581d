/*
 * Forwards separator compress and expand events to the toolbar's collapsed flag; customize events
 * are ignored.
 */
package CVS.ComponentsV2.toolbar;

import java.util.Objects;

class ToolBarListener implements SeparatorStateListener {
    
    @Override
    public void onCompress() { 
        toolBar.setCollapsed(true);
    }
    @Override
    public void onExpand() { 
        toolBar.setCollapsed(false);
    }
    @Override
    public void onCustomize() { 
    }
    
    final ToolBar toolBar;
    
    
    ToolBarListener(ToolBar toolBar) {
        // A null toolbar fails here rather than on the first event.
        Objects.requireNonNull(toolBar);
        this.toolBar = toolBar;
    }
    
}//end of ToolBarListener
