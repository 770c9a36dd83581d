package CVS.chart.overlay.stories;

/**
 * The PagingListener interface defines the notification method that is called by a
 * PageModel object when its current page changes.
 */

public
interface PagingListener {


   /**
    * Performs the logic associated with a page model operation.
    * @param  page the index of the page to load.
    */
   public  void  onPageChanged(int page);
}
