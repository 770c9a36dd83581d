/*
 * Puts keyboard focus in the rename window's input and selects all of its text, so typing replaces
 * the current name.
 */
package CVS.workspace;

import CVS.util.RunnableTask;

class RenameFocusTask extends RunnableTask {
        
    final RenameInputWindow w;
    
    RenameFocusTask(RenameInputWindow w) {
        if (w == null)
            throw new NullPointerException();
        this.w = w;
    }
    
    @Override
    protected void execute() {
        this.w.input.requestFocusInWindow();
        this.w.input.selectAll();
    }
}
