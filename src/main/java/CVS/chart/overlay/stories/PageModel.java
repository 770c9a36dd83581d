package CVS.chart.overlay.stories;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

/**
 * A simple pager model for an array of items that is subdivided into pages of a fixed page
 * length. Pages in this object are numbered in ascending order from 0 for the first page.
 * The page length defines the number of items in a page. It implicitly defines the maximum
 * index the method setCurrentPage() will accept as a parameter.
 * The setCurrentPage() operation fires a PagingListener event to all registered listeners,
 * passing the index of the new page as a parameter. This is done only if this index is not
 * identical to the current one, in the interest of preventing unnecessary updates.
 */


class PageModel
extends LifecycleObject {

    /**
     * the total number of items in the registered array.
     */
    private int totalItems;


    /**
     * the number of items captured by a single page.
     */
    private int pageSize;


    /**
     * the current page index, among 0...number of pages - 1.
     */
    private int currentPage;


    /**
     * the total number of pages that will be generated from the array.
     */
    private int pageCount;


    /**
     * the listeners registered for paging operations.
     */
    private ObjectList listeners;


    /**
     * Constructs a paging model for a given number of total items with 4 items per page.
     * The current page index is set to 0.
     * @param  totalItems the total number of items to page through.
     */
    public PageModel(int totalItems) {
        this.totalItems = totalItems;
        pageSize = 4;
        // The page count is the ceiling of totalItems / 4. For example, 10 items give 2 full pages
        // plus a remainder, so 3 pages; 8 items give 2; 0 items give 0.
        pageCount = totalItems / pageSize;
        if (totalItems % pageSize > 0) {
            pageCount++;
        }
        // Page 0 is current even when there are no pages; getFirstIndex(0) then returns -1.
        currentPage = 0;
        listeners = new ObjectList(2);
    }


    /**
     * Releases all resources held by this object. Calling this method more than once has
     * no effect.
     */
    @Override
    public void release() {
        if (isReleased()) {
            return;
        }
        // clear listeners and leave
        listeners.clear();
        super.release();
    }


    /**
     * Retrieves the current page index among an existing page count.
     * @return  the current page index.
     */
    public int getCurrentPage() {
        return currentPage;
    }


    /**
     * Retrieves the number of pages resulting from applying the current page structure to
     * the total number of data elements.
     * @return  the implied page count.
     */
    public int getPageCount() {
        return pageCount;
    }


    /**
     * Retrieves the lowest item index for a given page index. The first item for the first
     * page is of course 0.
     * @param  page the page index to investigate.
     * @return      the lowest item index on the page (-1 for an unreal index).
     */
    public int getFirstIndex(int page) {
        if (page < 0  ||  page >= pageCount) {
            return -1;
        }
        return Math.min(pageSize * page, totalItems - 1);
    }


    /**
     * Retrieves the highest item index for a given page index. The last item index for
     * the last page will be the highest possible item index in the array.
     * @param  page the page index to investigate.
     * @return      the highest item index on the page (-1 for an unreal index).
     */
    public int getLastIndex(int page) {
        if (page < 0  ||  page >= pageCount) {
            return -1;
        }
        // The last page is cut short at the final item. With 10 items, page 2 gives min(11, 9) =
        // 9.
        return Math.min(pageSize * (page + 1) - 1, totalItems - 1);
    }


    /**
     * Retrieves the total number of items.
     * @return  the total number of items.
     */
    public int getTotalItems() {
        return totalItems;
    }


    /**
     * Assigns a new page index to this pager. If the new index does not differ from the
     * current one, no listeners are notified to prevent unnecessary updates. Indexes
     * outside the currently defined legal range (0..pageCount - 1) are rejected.
     * This method is the only method that fires listener events.
     * @param  page the new page index to set.
     */
    public void setCurrentPage(int page) {
        // Out-of-range requests are silently dropped; with zero pages, every request is.
        if (page < 0  ||  page >= pageCount) {
            return;
        }
        // An unchanged page fires no event, so each notification reflects a real change.
        if (currentPage == page) {
            return;
        }
        currentPage = page;
        firePageChanged(page);
    }


    /**
     * Assigns the overall count of items defined by this model. If that change reduces the
     * page count, the index to the current page may be taken out of range. The method takes
     * care for this situation and adjusts the current index accordingly. No listeners are
     * notified.
     * @param  maxIndex the new total number of items.
     */
    public void setTotalItems(int maxIndex) {

        // recalculate the implied page count for the changed number of items
        int pageCount = maxIndex / pageSize;
        if (maxIndex % pageSize > 0) {
            pageCount++;
        }
        totalItems = maxIndex;
        this.pageCount = pageCount;
        // limit the current page to the maximum legal page index
        currentPage = Math.min(currentPage, pageCount - 1);
    }


    /**
     * Registers a new listener to be notified of paging operations.
     * @param  listener the new listener to register.
     */
    public void addListener(PagingListener listener){
        listeners.add(listener);
    }


    /**
     * Deregisters a listener to no longer be notified of paging operations.
     * @param  listener the listener to deregister.
     */
    public void removeListener(PagingListener listener){
        // Removal compares by identity, not by equals().
        listeners.removeIdentity(listener);
    }


    /**
     * Fires a change notification. On firing the event, the current page index is passed
     * as parameter.
     * @param  page the index of the page to load.
     */
    private void firePageChanged(int page) {
        // The listener list stays locked for the whole notification, and size() is read again on
        // each pass.
        synchronized (listeners) {
            for(int i = 0; i < listeners.size(); i++){
                ((PagingListener)listeners.get(i)).onPageChanged(page);
            }
        }
    }

}
