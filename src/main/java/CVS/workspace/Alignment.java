package CVS.workspace;

/**
 * Where a module window opens on its screen.
 */
public enum Alignment
{
    LEFT,
    CENTER,
    RIGHT
}
