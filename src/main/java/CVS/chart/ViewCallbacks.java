/*
 * Callbacks for a view's attach, detach and refresh events.
 */
package CVS.chart;

interface ViewCallbacks {
    void onAttach();
    void onDetach();
    void onRefresh();
}
