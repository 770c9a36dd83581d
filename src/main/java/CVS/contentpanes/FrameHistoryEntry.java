package CVS.contentpanes;

/**
 * One frame type in the frame history.
 */
public class FrameHistoryEntry {

    private final String frameId;

    public FrameHistoryEntry(String frameId) {
        this.frameId = frameId;
    }

    /**
     * The frame type (internal name) of the frame.
     */
    public String getFrameId() {
        return this.frameId;
    }
}
