package CVS.workspace;

/**
 * What a desktop does with a frame that is to be added.
 */
enum FrameAddResult
{
    /** The frame is added to this desktop. */
    CONTINUE,
    /** The frame goes to a new workspace. */
    CREATE_ON_WEW_WORKSPACE,
    /** The content is loaded into a frame that already exists; the new frame is dropped. */
    LOAD_TO_EXISTING_FRAME,
    /** The frame is dropped. */
    CLOSE
}
