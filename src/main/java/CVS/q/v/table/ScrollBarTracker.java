/*
 * Mirrors a JScrollBar's visibility, width, value and range, and tells a ScrollStateListener only
 * when one of these really changes. The constructor seeds the cached values from the bar and
 * registers a ScrollBarListener, which calls the on* handlers. release detaches that listener and
 * drops the callback; after that the resize and adjust handlers return early, and show and hide
 * only update the cached flag. While visible, a width change is reported as onShow and a value or
 * range change as onScrollChanged2.
 */
package CVS.q.v.table;

import CVS.LifecycleObject;

import javax.swing.JScrollBar;

class ScrollBarTracker extends LifecycleObject
    {
        /**
         * Cached copies that each handler compares against the bar; they are updated before any
         * callback fires.
         */
        private boolean      visible;
        private int             width;
        private int             value;
        private int           minimum;
        private int           maximum;
        private JScrollBar scrollBar;
        private ScrollBarListener listener;
        private ScrollStateListener callback;

        public ScrollBarTracker(JScrollBar scrollBar, ScrollStateListener callback)
        {
            this.scrollBar = scrollBar;
            this.callback  = callback;
            this.visible   = scrollBar.isVisible();
            this.width     = scrollBar.getWidth();
            this.value     = scrollBar.getValue();
            this.minimum   = scrollBar.getMinimum();
            this.maximum   = scrollBar.getMaximum();

            this.listener = new ScrollBarListener(this);
            scrollBar.addComponentListener(listener);
            scrollBar.addAdjustmentListener(listener);
        }

        // ----------------------------------------------------------------

        public void release()
        {
            // A second release returns here.
            if ( isReleased2() )
                return;

            if ( scrollBar != null )
            {
                scrollBar.removeAdjustmentListener(listener);
                scrollBar.removeComponentListener(listener);

                // A null scrollBar is what onResized and onAdjusted test to ignore events that
                // arrive after release.
                this.scrollBar = null;
            }

            this.callback  = null;

            super.release();
        }

        // ----------------------------------------------------------------

        public boolean getVisible()
        {
            return(visible);
        }

        public int getValue()
        {
            return(value);
        }

        public int getWidth()
        {
            return(width);
        }

        // ----------------------------------------------------------------

        final void onShown()
        {
            // Repeated shown events fire onShow once; shown, shown, hidden gives onShow then
            // onHide.
            if ( visible )
                return;

            this.visible = true;

            if ( callback != null )
                callback.onShow();
        }

        // ----------------------------------------------------------------

        final void onHidden()
        {
            if ( !visible )
                return;

            this.visible = false;

            if ( callback != null )
                callback.onHide();
        }
          
        // ----------------------------------------------------------------

        final void onResized()
        {
            JScrollBar scrollBar = this.scrollBar;
            if ( scrollBar == null )
                return;

            int oldWidth = this.width;
            int newWidth = scrollBar.getWidth();
            // An unchanged width does nothing; a width change while hidden updates the cache but
            // notifies no one.
            if (newWidth == oldWidth)
                return;

            this.width = newWidth;

            if (visible && callback != null)
                callback.onShow();
        }

        // ----------------------------------------------------------------

        final void onAdjusted()
        {
            JScrollBar scrollBar = this.scrollBar;
            if ( scrollBar == null )
                return;

                       int oldValue  = this.value  ;
            int newValue  = scrollBar.getValue  ();
                       int newMin    = scrollBar.getMinimum();
                       int newMax    = scrollBar.getMaximum();

                // A change in value, minimum or maximum counts; value 0 to 20 with the range
                // unchanged reports (20, min, max).
                if (newValue != oldValue || newMin != this.minimum || newMax != this.maximum)
            {
                this.value   = newValue;
                this.minimum = newMin  ;
                this.maximum = newMax  ;

                      // While hidden the cache is still updated without a callback, so the next
                      // change compares against the latest values.
                      if (visible && callback != null)
                    callback.onScrollChanged2(value, minimum, maximum);
            }
        }
    }
