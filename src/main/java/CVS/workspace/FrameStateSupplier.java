/*
 * Gives the focus policy the primary components of an ExternalFrame. While the frame is open these
 * are its content's default selection; once it is closed, the view is empty. Secondary components
 * are null.
 */
package CVS.workspace;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import java.util.Objects;

class FrameStateSupplier extends ComponentListFocusPolicy {

    final ExternalFrame frame;

    FrameStateSupplier(ExternalFrame frame) {
        Objects.requireNonNull(frame);
        this.frame = frame;
    }

    @Override
    public ObjectListView primaryComponents() {
        // Checked first, so a closed frame's content is never asked for its selection.
        if(frame.closed) {
            return new ObjectList(0).getView();
        }

        return frame.content.getDefaultSelection();
    }

    @Override
    public ObjectListView secondaryComponents() {
        return null;
    }

}
