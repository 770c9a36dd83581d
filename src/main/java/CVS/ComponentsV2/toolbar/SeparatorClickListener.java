package CVS.ComponentsV2.toolbar;

import java.awt.event.MouseEvent;
import java.util.Objects;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

/**
 *  On double click, inform the separator to toggle
 */

class SeparatorClickListener extends MouseListenerAdapter {
    
    
    //Reference to the separator
    final ToolSeparator owner;
    
    
    SeparatorClickListener(ToolSeparator owner) {
        //Reference to the owner
        this.owner = Objects.requireNonNull(owner);
    }        
    
    
    /**
     * AWT sends one clicked event per click with a rising count, so a triple click toggles twice
     * and leaves the state where it was.
     */
    @Override
    public void handleClicked(MouseEvent e) {
        //If the click was a double click then toggle
        if (e.getClickCount() > 1) {
            //Inform
            this.owner.toggleExpanded();
        }        
    }    
}
