package CVS.workspace;

/**
 *  Keeps track of the collection of frames (interface class).
 */

interface FrameCollection {

    /**
     *  Adds owned frame to the collection.
     */
    void addFrame(ContentFrame frame);
    
    /**
     *  Removes owned frame from the collection.
     */
    void removeFrame(ContentFrame frame);
    
    /**
     *  Gets a snapshot of the frames.
     */
    ContentFrame[] getFrames();
	
	/**
	 * Frame count; it may differ from a getFrames snapshot taken earlier.
	 */
	int getFrameCount();    
}
