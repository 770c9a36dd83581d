/*
 * Opens a DropdownToolButton's popup when its state toggles on; initBorders builds the menu on
 * first use and shows it below the button.
 */
package CVS.ComponentsV2.toolbar;

import java.util.Objects;

import CVS.ComponentsV2.listener.ToggleListener;

class PopupToggleListener implements ToggleListener {

    final DropdownToolButton owner;
    
    PopupToggleListener(DropdownToolButton owner) {
        // Reference
        this.owner = Objects.requireNonNull(owner);
    }        
    
    @Override
    public void onToggle(String state, boolean check) {
        if (check) {
            this.owner.initBorders();
        }
    }
}
