package CVS.ComponentsV2.toolbar;

import javax.swing.DefaultButtonModel;

/**
 *  Generic model to map the on and off state of the button
 *  as if it were a toggle button.
 */

@SuppressWarnings("serial")
class ToggleModel extends DefaultButtonModel {

        // Set the selected state of the button
    final void setSelectedState(boolean newVal) {

        //If selected status is the same
        if (isSelected() == newVal) {
            return;
        }

        //Set as selected
        if (newVal) {
          // Writes stateMask directly instead of calling setSelected, so no ItemEvent or
          // ChangeEvent fires; callers must repaint themselves.
          this.stateMask |= SELECTED;
        }
        // Off
        else {
          this.stateMask &= ~SELECTED;
        }

    }

}
