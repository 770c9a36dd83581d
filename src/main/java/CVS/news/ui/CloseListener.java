/*
 * Disposes the search panel that openSearch pairs it with once that panel signals the end of its
 * range; begin and move notifications do nothing.
 */
package CVS.news.ui;

import java.util.Objects;

import CVS.ComponentsV2.listener.RangeListener;

/**
 * Disposes the search panel when it ends.
 */
class CloseListener implements RangeListener {
    final NewsSearchPanel2 searchPanel;

    CloseListener(NewsTabPanel panel, NewsSearchPanel2 searchPanel) {
        this.searchPanel = searchPanel;
        Objects.requireNonNull(panel);
    }

    @Override
    public void onMove(int oldPosition, int newPosition) {
    }

    @Override
    public void onBegin() {
    }

    @Override
    public void onEnd() {
        searchPanel.dispose();
    }
}
