/*
 * Task queued by applyLinkWorkspaceName. When executed, it looks up the desktop's index in its
 * templateListener and sets the status there to the contract name.
 */
package CVS.workspace;

import CVS.util.RunnableTask;

import java.util.Objects;

class WorkspaceNameTask extends RunnableTask {
    final String workspaceName;
    final ChartLinkedDesktopPane desktop; 
    
    WorkspaceNameTask (final ChartLinkedDesktopPane desktop, final String workspaceName) {
        this.workspaceName = workspaceName;
        this.desktop = Objects.requireNonNull(desktop);
    }
    
    @Override
    public void execute() {
    	
    	desktop.templateListener.setStatus(desktop.templateListener.indexOfComponent(desktop), workspaceName);
    }
}
