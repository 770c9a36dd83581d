package CVS.scalein;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.editors.CVSEditor;
import CVS.ComponentsV2.editors.EditorField;
import CVS.util.ErrorReporter;

import java.awt.Component;
import java.awt.Container;

/**
 * Panel that remembers and restores its focused child component.
 */
class FocusStore extends ComponentPanel {

    private Component focusOwner = null;

    /**
     * Constructs a FocusStore object.
     */
    public FocusStore() {
    }

    /**
     * Releases the panel.
     */
    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        this.focusOwner = null;
        super.destroy();
    }

    /**
     * Stores a focus owner component for later restoring.
     */
    public void storeFocusOwner() {
        try {
            // A null result replaces any component stored earlier.
            Component component = findFocusOwner(this);
            this.focusOwner = component;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Scale-in: store focus owner");
        }
    }

    /**
     * Restores the focus on the component (if not null).
     */
    public void restoreFocusOwner() {
        try {
            if (this.focusOwner != null) {
                // Editor fields are reselected and CVSEditor instances reset before focus is
                // requested again.
                if (this.focusOwner instanceof EditorField) {
                    EditorField field = (EditorField)this.focusOwner;
                    field.reselect();
                } else if (this.focusOwner instanceof CVSEditor) {
                    CVSEditor slider = (CVSEditor)this.focusOwner;
                    slider.reset();
                }
                this.focusOwner.requestFocus();
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Scale-in: restore focus owner");
        }
    }

    /**
     * Returns the focus owner component or null if failed to find it.
     *
     * @param container container to find focus owner component in
     * @return focus owner component or null if failed to find it
     */
    private Component findFocusOwner(Container container) {
        Component component = null;
        try {
            // The search is depth-first in child order and stops at the first focus owner. If an
            // error occurs, it is reported and the result found so far, possibly null, is
            // returned.
            for (int i = 0; i < container.getComponentCount(); i++) {
                Component child = container.getComponent(i);
                if (child.isFocusOwner()) {
                    component = child;
                    break;
                } else if (child instanceof Container) {
                    Container childContainer = (Container)child;
                    component = findFocusOwner(childContainer);
                    if (component != null) {
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Scale-in: get focus owner");
        }
        return component;
    }
}
