/*
 * Gives the focus policy the primary components of an ExternalFrame2. While the frame is open
 * these are its content pane's default selection; once it is closed, the view is empty. Secondary
 * components are null.
 */
package CVS.workspace;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import java.util.Objects;

class DialogStateSupplier extends ComponentListFocusPolicy {

    final ExternalFrame2 owner;

    DialogStateSupplier(ExternalFrame2 owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public ObjectListView primaryComponents() {
        // Checked first, so a closed frame's content pane is never asked for its selection.
        if(owner.closed) {
            return new ObjectList(0).getView();
        }

        return owner.contentPane.getDefaultSelection();
    }

    @Override
    public ObjectListView secondaryComponents() {
        return null;
    }

}
