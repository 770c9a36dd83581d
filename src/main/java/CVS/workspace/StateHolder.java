package CVS.workspace;

/*
** This interface defines an object that can supply a LoadState,
** but may also be asked to refresh.
*/
public interface StateHolder
{
   /**
    * Asks the holder to refresh; getLoadState then reports its state.
    */
   public void refresh();

   /**
   ** Returns the LoadState maintained by a client.
   */
   public LoadState getLoadState();   
}
