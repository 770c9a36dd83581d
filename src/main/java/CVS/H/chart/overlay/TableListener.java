/*
 * Callbacks a RefreshDispatcher fires on every registered table listener.
 */
package CVS.H.chart.overlay;

public interface TableListener {
    void onSizeChanged();

    void onRepaint();

    void onStyleChanged();

    void onAnchorChanged();
}
