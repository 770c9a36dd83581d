package CVS.workspace;

import java.awt.Component;

/**
 * What a settings import or export needs from the application: the component that owns its
 * messages, and the step that runs when the files have been transferred.
 */
interface OperationContext {

    Component getComponent();

    void finish();
}
