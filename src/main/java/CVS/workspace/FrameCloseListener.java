package CVS.workspace;

/**
 * Listener to receive notification of close of a ContentFrame.
 */
interface FrameCloseListener {

    /**
     * @param frame frame that closed
     */
    void onClose(ContentFrame frame);
}
