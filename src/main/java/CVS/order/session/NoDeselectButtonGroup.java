/*
 * Lets a radio-style group be emptied: Swing's ButtonGroup ignores a request to deselect its
 * chosen button, so this group clears its whole selection instead.
 */
package CVS.order.session;

import java.util.Objects;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;

class NoDeselectButtonGroup extends ButtonGroup {
	
	final OpenCloseEditor editor;
       
	NoDeselectButtonGroup(OpenCloseEditor editor) {
		this.editor = Objects.requireNonNull(editor);
	}
    // Deselecting a button clears the selection of the whole group
    @Override
    public void setSelected(ButtonModel m, boolean selected) {
        if (selected) {
            super.setSelected(m, selected);
        }
        else {
            this.clearSelection();
        }
    }

}
