package CVS.workspace;

import CVS.CVSApplication;
import CVS.LifecycleObject;

import java.util.Objects;

/**
 * Saves and restores the layout state of the workspace desktop a frame
 * has been externalized from.
 * 
 */
class ExternalizedFrame extends LifecycleObject
{
    /**
     * Holds the layout state of one desktop. saveState() must run before restoreState(), and
     * release() must come last.
     */
    public ExternalizedFrame(ExternalFrameManager2 parent, WorkspaceDesktop source)
    {
        super();
        this.desktop = source;
        Objects.requireNonNull(parent);
    }

    /**
     * Cleans up the resources owned by this objects. Note that this does not
     * release or close any frames, just removes references to them.
     */
    public void release()
    {
        // A second release does nothing.
        if(isReleased2())
        {
            return;
        }

        // Only the reference is dropped; the desktop itself is left untouched.
        this.desktop = null;
        super.release();
    }

    public WorkspaceDesktop getDesktop()
    {
        return this.desktop;
    }

    /**
     * Records the auto arrange flag, the current template and the frame status of the source
     * desktop.
     */
    public void saveState()
    {
        this.autoArrange = this.desktop.isAutoArrange();
        this.template = this.desktop.getCurrentTemplate();
        this.status = new FrameStatus(this.desktop);
    }

    /**
     * Restores the state of layout and content of this workspace.
     */
    public void restoreState()
    {
        // A null template means none was set when the state was saved, so the current template is
        // kept.
        if(this.template != null)
        {
            this.desktop.setTemplate(this.template);
        }

        WorkspacesFrame ws = CVSApplication.getInstance().getWorkspacesFrame();

        // For the visible desktop, auto arrange goes through the workspaces frame, so the
        // window-level setting follows. Other desktops get the flag directly.
        if(ws.currentWorkspace() == this.desktop)
        {
            ws.setAutoArrange(this.autoArrange);
        }
        else
        {
            this.desktop.setAutoArrange(this.autoArrange);
        }

        // The frame status is applied last, after the template and the layout mode are in place.
        this.status.applyStatus(this.desktop);
    }

    private WorkspaceDesktop desktop;
    private boolean autoArrange;
    private WorkspaceTemplate template;
    private FrameStatus status;
}
