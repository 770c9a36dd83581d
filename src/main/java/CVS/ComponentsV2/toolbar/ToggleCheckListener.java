/*
 * Turns every check change of a ToggleToolButton, on or off, into fireAction, so command listeners
 * get its action command; name and flag are ignored.
 */
package CVS.ComponentsV2.toolbar;

import java.util.Objects;

import CVS.ComponentsV2.listener.CheckListener;

class ToggleCheckListener implements CheckListener {

    final ToggleToolButton owner;

    ToggleCheckListener(ToggleToolButton owner) {
        // Keep the owner reference
        this.owner = Objects.requireNonNull(owner);
    }



    @Override
    public void checkPerformed(String name, boolean checked) {
        //Fire action
        this.owner.fireAction();
    }


}
