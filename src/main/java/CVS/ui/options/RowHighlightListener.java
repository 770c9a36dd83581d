/*
 * Receives an absolute row index to highlight, plus a separate refresh notification.
 */
package CVS.ui.options;

public interface RowHighlightListener {
    void onRowHighlighted(int absIndex);
    void onRefresh();
}
