/*
 * Supplies a ComponentListFocusPolicy with two component lists: the frame's focus order as the
 * primary list, and the items of the active content frame's ancestor listener as the secondary
 * list.
 */
package CVS.workspace;

import CVS.collections.ObjectListView;

import java.util.Objects;

class OwnerSource extends ComponentListFocusPolicy {

    final WorkspacesFrame formulaField;

    OwnerSource(WorkspacesFrame formulaField) {
        super();
        Objects.requireNonNull(formulaField);
        this.formulaField = formulaField;
    }

    @Override
    public ObjectListView primaryComponents() {
        return formulaField.getFocusOrder();
    }

    @Override
    public ObjectListView secondaryComponents() {
        ContentFrame activeFrame = formulaField.workspacesPane.getActiveFrame();
        if (activeFrame != null && activeFrame.getAncestorListener() != null) {
            return activeFrame.getAncestorListener().getItems();
        }
        // Returned when no frame is active or the active frame has no ancestor listener.
        return null;
    }

}
