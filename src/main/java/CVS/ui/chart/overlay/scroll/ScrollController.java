/*
 * Contract for whatever drives the scroll-to-end overlay. It accepts timer listeners, and the
 * panel uses the result of each advance as the button's visibility. It also scrolls to the end on
 * request.
 */
package CVS.ui.chart.overlay.scroll;

import CVS.ComponentsV2.listener.TimerListener;

public interface ScrollController {

    void addListener(TimerListener listener);

    void removeListener(TimerListener listener);

    boolean advance(long timestamp);

    void scrollToEnd();

}
