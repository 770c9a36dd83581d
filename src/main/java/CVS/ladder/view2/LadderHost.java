/*
 * Services a ladder container gives ResizeHandler: log, table, event sink, offset snapshot,
 * height, and layout and update switches.
 */
package CVS.ladder.view2;

import CVS.book.proxy.BookEventListener;

public interface LadderHost {

    LogPanel getLog();

    PriceLadderTable getLadderView();

    BookEventListener getHost();

    ComponentOffset getSnapshot();

    void setHeight(int aHeight);

    void finishResize();

    void beginLayoutChange();

    void refreshView();

    void disableUpdates();

    void endLayoutChange();
}
