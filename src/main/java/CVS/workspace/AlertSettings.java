package CVS.workspace;

/**
 * How a module window is shown: as a frame of its own or as a dialog over its owner.
 */
public enum AlertSettings
{
    FRAME,
    DIALOG
}
