package CVS.workspace;

// Maximized states of a frame.
public enum MaximizedState
{
   MAXIMIZED_WIDTH,
   MAXIMIZED_HEIGHT,
   MAXIMIZED_BOTH,

   /**
    * Listed last, after the three maximized states, so its ordinal() is 3.
    */
   MAXIMIZED_NONE
}
