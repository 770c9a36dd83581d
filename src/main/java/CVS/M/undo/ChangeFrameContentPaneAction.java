/*
 * Switches a frame back to an earlier content pane. execute finds, among the panes listed by the
 * modules factory, the one whose frame name equals frameId. It takes that pane's WorkspaceFrame
 * and opens content there with the new id, title and pane type. Errors are reported through
 * ErrorReporter and never leave execute; a missing frame is reported as an exception as well.
 * release clears all four strings, so a later execute stops at the null check.
 */
package CVS.M.undo;

import CVS.util.ErrorReporter;
import CVS.contentpanes.CVSModulesFactory;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.Undoable;
import CVS.workspace.WorkspaceFrame;

import java.util.Iterator;

/**
 * Undo/Redo action class for changing the content pane of a frame
 */
public class ChangeFrameContentPaneAction implements Undoable {

    private String frameId;
    private String newFrameId;
    private String frameTitle;
    private String paneType;

    /**
     * ctor
     *
     * @param framePaneKey    -key for the id frame
     * @param newFrameId      -key for the new id frame
     * @param frameTitle      -frame title
     * @param contentPaneType -frame pane type
     */
    public ChangeFrameContentPaneAction(String framePaneKey, String newFrameId, String frameTitle, String contentPaneType) {
        this.frameId = framePaneKey;
        this.newFrameId = newFrameId;
        this.frameTitle = frameTitle;
        this.paneType = contentPaneType;
    }

    @Override
    public void execute() {

        // Any null field, including every field after release, makes execute a no-op.
        if ((null == this.frameId) || (null == this.newFrameId) || (null == this.frameTitle) || (null == this.paneType)) {
            return;
        }
        AbstractContentPane frame = this.findFrameById(this.frameId);

        if (null != frame) {
            // A pane with no frame reference is skipped silently, unlike a pane that is not found
            // at all.
            WorkspaceFrame workspaceFrame = frame.getFrameReference();

            if (null != workspaceFrame) {
                try {
                    workspaceFrame.openContentWithId(this.newFrameId, this.frameTitle, this.paneType, false);
                } catch (Exception exc) {
                    ErrorReporter.report(exc, this.getClass(), "Exception at changing content pane type.");
                }
            }
        } else {
            try {
                // The exception is thrown and caught at once so that ErrorReporter receives an
                // exception carrying the missing id; nothing escapes execute.
                throw new Exception("Can't find frame by id= " + this.frameId + " The undo operation will not work.");
            } catch (Exception exc) {
                ErrorReporter.report(exc, this.getClass());
            }
        }

    }

    @Override
    public void release() {
        frameId = null;
        newFrameId = null;
        frameTitle = null;
        paneType = null;
    }

    @Override
    public String toString() {
        return "Frame - "
                + "Change Content Pane at= "
                + this.frameId
                + " TO: new frameId= "
                + this.newFrameId
                + " content pane type= "
                + this.paneType
                + " frame title= "
                + this.frameTitle;
    }

    /**
     * Searches and return a frame having the id equal
     *
     * @param frameId -key for frame
     * @return -frame with id equal
     */
    private AbstractContentPane findFrameById(String frameId) {
        // Returns the first pane in iteration order whose frame name equals frameId, skipping null
        // entries. It returns null when nothing matches or when the iteration throws, which is
        // reported.
        AbstractContentPane frames = null;
        try {
            CVSModulesFactory fc = CVSModulesFactory.getInstance();
            Iterator fIterator = fc.getWorkspaceInfo().iterator();

            while (fIterator.hasNext()) {
                frames = (AbstractContentPane) fIterator.next();

                if ((null != frames) && (frames.getFrameName().equals(frameId))) {
                    return frames;
                }
            }
        } catch (Exception e) {
            ErrorReporter.report(e, this.getClass());
        }
        return null;
    }
}
