package CVS.contentpanes;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.workspace.AbstractContentPane;

/**
 * The frame types of the frames opened in this session, the most recently opened first, each
 * type once. Taken from the modules factory's opened frames when the history is created.
 */
public class FrameHistory extends LifecycleObject
{
    private final ObjectList recentFrames = new ObjectList();

    public FrameHistory() {
        super();

        ObjectListView opened = CVSModulesFactory.getInstance().getWorkspaceInfo();
        // The factory lists the frames in opening order, so the walk goes from the end.
        for (int i = opened.size() - 1; i >= 0; i--) {
            String frameId = ((AbstractContentPane) opened.get(i)).getFrameType();
            if (frameId != null && !contains(frameId)) {
                recentFrames.add(new FrameHistoryEntry(frameId));
            }
        }
    }

    private boolean contains(String frameId) {
        for (int i = 0; i < recentFrames.size(); i++) {
            if (((FrameHistoryEntry) recentFrames.get(i)).getFrameId().equals(frameId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The entries (FrameHistoryEntry), the most recent first.
     */
    public ObjectList getRecentFrames() {
        return recentFrames;
    }

    @Override
    public void release() {
        // Release runs once; a second call returns before reaching super.release.
        if (isReleased2()) {
            return;
        }

        recentFrames.release();
        super.release();
    }
}
