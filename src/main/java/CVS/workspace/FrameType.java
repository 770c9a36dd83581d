/*
 * Names the three kinds of workspace frame.
 */
package CVS.workspace;

public enum FrameType
{
    EXTERNAL, DIALOG, INTERNAL
}
