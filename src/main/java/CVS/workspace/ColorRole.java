package CVS.workspace;

/**
 * Tells which of a component's two colors is meant.
 */
public enum ColorRole
{
   FORE, // foreground color
   BACK  // background color
}
