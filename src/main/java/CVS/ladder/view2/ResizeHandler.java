/*
 * Keeps a price ladder visually steady while its window is dragged or resized, by padding the
 * table with empty rows and setting a scroll position that cancels the window's movement.
 * beginResize records the start bounds, disables updates, hides highlights and adds enough padding
 * rows to cover the screen. continueResize moves the position by the window's vertical travel.
 * endResize trims unused padding, sends a ResizeFinishTask to restore the view and drops the
 * ResizeState. Calls must follow the begin, continue, end order; without a successful begin, the
 * other two do nothing.
 */
package CVS.ladder.view2;

import java.awt.Rectangle;

class ResizeHandler extends CVS.LifecycleObject {
    /**
     * Package-private so the follow-up tasks can reach the host; null after release.
     */
    LadderHost host;
    private ResizeState resizeState;
    /**
     * Window bounds at beginResize; continueResize and endResize measure vertical travel from its
     * y.
     */
    private java.awt.Rectangle startBounds;

    public ResizeHandler(LadderHost aHost) {
        host = aHost;
        startBounds = new Rectangle();
    }

    @Override
    public void release() {
        if (isReleased2()) return;
        host = null;
        super.release();
    }

    public void beginResize(Rectangle rect, Rectangle preRect, ScrollState2 scrollState) {
        logEvent("EVENT: Resize started");

        PriceLadderTable ladder = host.getLadderView();
        // With no book rows, resizeState stays null, so continueResize and endResize become
        // no-ops, although the event is already logged.
        if (ladder.getBookTopRow() < 0 || ladder.getBookBottomRow() < 0) return;

        startBounds.setBounds(rect);

        host.beginLayoutChange();

        logAction(" - ACTION: Disable updates");
        host.disableUpdates();

        ladder.scrollToTop();
        refreshLadder();

        logAction(" - ACTION: Hide bids and asks");
        ladder.resetHighlights();
        refreshLadder();

        resizeState = new ResizeState(this);

        // E.g. preRect.y 300 and rect.y 280 give a shift of 20; if the snapshot's stored offset is
        // 10 but recomputes to 14, the shift becomes 24.
        int shift = preRect.y - rect.y;

        ComponentOffset cm = host.getSnapshot();
        resizeState.initialRowCount = cm.getOffsetY();

        int offset = cm.computeOffsetY();
        int _delta = offset - resizeState.initialRowCount;
        if (offset != resizeState.initialRowCount) shift += _delta;

        int top = ladder.getLocationOnScreen().y - shift;

        int rowHeight = ladder.getRowHeight();
        int scrollHeight = scrollState.getMax();
        resizeState.initialHeight = scrollState.getPosition();

        logAction(" - ACTION: Stretch the ladder");

        resizeState.topRows = 0;
        resizeState.bottomRows = 0;
        // Padding above covers the ladder's screen top; e.g. top 250 and row height 16 give
        // 250/16+1 = 16 rows.
        if (top > 0) {
            resizeState.topRows = top / rowHeight + 1;
        }
        // E.g. screen height 1080 and window height 400 give 1480; with top 250 and scroll height
        // 800 that is (1480-250-800)/16+1 = 27 rows below.
        int availableHeight = CVS.ComponentsV2.display.ScreenHelper.getInstance().getScreenSize(ladder.getGraphicsConfiguration()).height + rect.height;
        if (top + scrollHeight < availableHeight) {
            resizeState.bottomRows = (availableHeight - top - scrollHeight) / rowHeight + 1;
        }

        ladder.setPadding(resizeState.topRows, resizeState.bottomRows);

        // The start position moves down by the top padding, e.g. 16 rows × 16 = 256 px, so
        // existing rows stay in place on screen.
        resizeState.currentHeight = resizeState.initialHeight;
        if (resizeState.topRows > 0 || resizeState.bottomRows > 0) {
            scrollHeight += (resizeState.topRows + resizeState.bottomRows) * rowHeight;
            resizeState.currentHeight += resizeState.topRows * rowHeight;
        }
        // The value given to setHeight is later compared with the scroll position, so it acts as a
        // target position: currentHeight plus the shift.
        scrollHeight = resizeState.currentHeight;
        if (shift != 0) scrollHeight += shift;

        if (scrollHeight != resizeState.initialHeight) {
            host.setHeight(scrollHeight);
        }

        refreshLadder();
    }

    public void continueResize(java.awt.Rectangle rect, ScrollState2 scrollState) {
        if (resizeState == null) return;

        // E.g. a window that moved from y 280 to y 300 adds 20, plus any drift in the snapshot
        // offset; setHeight is called only when the position differs.
        int _delta = rect.y - startBounds.y;
        int offset = host.getSnapshot().computeOffsetY();
        int delta = offset - resizeState.initialRowCount;
        if (offset != resizeState.initialRowCount) _delta += delta;

        int scrollHeight = resizeState.currentHeight;
        if (_delta != 0) scrollHeight += _delta;

        if (scrollState.getPosition() != scrollHeight) {
            host.setHeight(scrollHeight);
        }
    }

    public void endResize(Rectangle rect, ScrollState2 scrollState) {
        logEvent("EVENT: Resize stopped");

        if (resizeState == null) return;
        PriceLadderTable ladder = host.getLadderView();
        logAction(" - ACTION: Adjust the ladder");

        int emptyRowsTop = 0;
        int emptyRowsBottom = 0;
        if (resizeState.topRows > 0 || resizeState.bottomRows > 0) {
            int rowHeight = ladder.getRowHeight();
            int position = scrollState.getPosition();
            int extent = scrollState.getExtent();
            int max = scrollState.getMax();

            // Counts padding rows still out of view, minus one on each side; e.g. position 300 and
            // row height 16 give 17, capped at topRows.
            emptyRowsTop = position / rowHeight - 1;
            emptyRowsBottom = (max - position - extent) / rowHeight - 1;
            emptyRowsTop = Math.min(emptyRowsTop, resizeState.topRows);
            emptyRowsBottom = Math.min(emptyRowsBottom, resizeState.bottomRows);
        }
        ComponentOffset cm = host.getSnapshot();

        int delta = rect.y - startBounds.y;
        int offset = cm.computeOffsetY();
        int _delta = offset - resizeState.initialRowCount;
        if (offset != resizeState.initialRowCount) delta += _delta;

        // Refreshes the snapshot so later offset readings reflect the final layout.
        cm.markDirty();
        cm.update();

        int scrollHeight = resizeState.currentHeight;
        if (delta != 0) scrollHeight += delta;

        if ((emptyRowsTop > 0) || (emptyRowsBottom > 0)) {
            ladder.trimPadding(emptyRowsTop, emptyRowsBottom);
            // Only removing top rows moves the content, so the position drops by their height;
            // e.g. 10 rows × 16 = 160 px.
            if (emptyRowsTop > 0) {
                scrollHeight -= emptyRowsTop * ladder.getRowHeight();
                host.setHeight(scrollHeight);
            }
        }

        host.finishResize();
        host.getHost().onEvent(new ResizeFinishTask(this));
        // Cleared after the finish task is handed over, so later continue or end calls are ignored
        // until the next begin.
        resizeState = null;
    }

    /**
     * Both pause and resume only mark the offset snapshot dirty.
     */
    public void pauseScrolling() {
        host.getSnapshot().markDirty();
    }

    public void resumeScrolling() {
        host.getSnapshot().markDirty();
    }

    /**
     * Does nothing after release, so queued follow-up tasks that run later log nothing.
     */
    final void logAction(String message) {
        LadderHost h = host;
        if (h == null) return;
        h.getLog().log(message);
    }

    /**
     * Writes a blank line before each event to separate groups of actions in the log.
     */
    private void logEvent(String message) {
        LadderHost h = host;
        if (h == null) return;
        h.getLog().log("");
        h.getLog().log(message);
    }

    /**
     * Its only effect is the optional debug freeze between resize steps.
     */
    final void refreshLadder() {
        LadderHost h = host;
        if (h == null) return;

        h.getLog().getFreezeControl().freezeIfEnabled();
    }
}
