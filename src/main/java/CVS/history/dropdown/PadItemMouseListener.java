package CVS.history.dropdown;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Mouse events for the pad item.
 */
class PadItemMouseListener extends MouseListenerAdapter {
    
    /**
     * This item is repainted on every hover change and notified on every click.
     */
    final DropdownPadItem item;
    
    // == Status ==
    
    // -- hovered --
    // True if the pointer is inside the item.
    private boolean hovered;
    
    /**
     * Create a new mouse event listener.
     */
    PadItemMouseListener(DropdownPadItem item) {
        super();
        
        this.item = Objects.requireNonNull(item);
    }

    @Override
    public void handleEntered(MouseEvent e) {
        // The flag is set before the repaint, so paintComponent picks the hover separator colour.
        hovered = true;
        item.refresh();
    }
        
    @Override
    public void handleExited(MouseEvent e) {
        hovered = false;
        item.refresh();
    }
    
    @Override
    public void handleClicked(MouseEvent e) {
        // Any click selects the item, whatever the mouse button.
        item.notifySelected();
    }
    
    public boolean isHovered() {
        return hovered;
    }
}
