/*
 * Callbacks ScrollBarTracker sends when its bar shows, hides or scrolls.
 */
package CVS.q.v.table;

public 
interface ScrollStateListener
    {
        void onShow();

        void onHide();

        void onScrollChanged2(int val, int min, int max);
    }
