/*
 * Loads headlines for a queue of news groups one at a time on a worker thread, switching each
 * group's tab from waiting to loading to stopped. Before loading, it waits until the workspace
 * settings are loaded. While it runs, it listens to the tab pane, so adding, removing or selecting
 * a tab moves the selected group to the front of the queue. Finishing unregisters the listener and
 * empties the queue.
 */
package CVS.news.ui;

import CVS.CVSApplication;
import CVS.tabs.ToolbarListener;
import CVS.util.WorkerThread;
import CVS.workspace.WorkspacesFrame;

import java.util.Objects;
import java.util.Vector;

class HeadlineLoaderThread extends WorkerThread implements ToolbarListener {

    /**
     * Groups still to load, in loading order. doWork takes from index 0, and the tab callbacks
     * reorder the rest.
     */
    private Vector pending;

    final HeadlinesTabbedPane pane;
    /**
     * Creates a new instance of HeadlineLoaderThread
     * @param pane HeadlinesTabbedPane
     * @param selectedItems Vector groups to load
     */
    public HeadlineLoaderThread(HeadlinesTabbedPane pane, Vector selectedItems) {
        super();

        /* assert */ Objects.requireNonNull(pane);

        this.pane=pane;

        // Copies the caller's items, so clearing the caller's vector afterwards leaves this queue
        // intact; updateHeadlines does exactly that right after starting this thread.
        pending = new Vector(selectedItems.size());
        pending.addAll(selectedItems);

        pane.addTabListener(this);
    }

    /**
     * Mark as finished
     */
    @Override
    public void markFinished() {
        // A second call returns here, so the listener is removed and super.markFinished runs only
        // once.
        if (isFinished()){
            return;
        }

        pane.removeTabListener(this);
        pending.removeAllElements();

        super.markFinished();
    }

    /**
     * Do actual work
     */
    @Override
    public void doWork() {

        /*  Show as waiting  */
        for (int i = 0; i < pane.getTabCount(); i++) {
            HeadlineTab tab = (HeadlineTab) pane.getTabComponent(i);

            if (tab != null) {
                NewsItem item = tab.group;

                if (item != null) {
                    if (pending.contains(item)) {
                        tab.setLoadState(LoadState.WAITING);
                    }
                }
            }
        }

        /* Wait for settings to be loaded. Don't run too early at startup */
        WorkspacesFrame frame = CVSApplication.getInstance().getWorkspacesFrame();
        // Without a workspaces frame the thread ends here and leaves the tabs in the waiting
        // state.
        if (frame == null) {
            return;
        }

        // Polls every 100 ms until settings are loaded or the frame is released. Any error thrown
        // by sleep ends the wait early, and loading goes on.
        while ((!frame.isSettingsLoaded()) && !frame.isReleased()) {
            try {
                sleep(100l);
            } catch (Throwable e) {
                break;
            }
        }

        if (frame.isReleased()) {
            return;
        }

        /*  Show as loading  */
        for (int i = 0; i < pane.getTabCount(); i++) {
            HeadlineTab tab = (HeadlineTab) pane.getTabComponent(i);

            if (tab != null) {
                NewsItem item = tab.group;

                if (item != null) {
                    if (pending.contains(item)) {
                        tab.setLoadState(LoadState.LOADING_STARTED);
                    }
                }
            }
        }

        // load news items
        while (pending.size() > 0) {
            // Takes the head of the queue, which moveSelectedToFront may just have replaced with
            // the selected group; a null entry ends the whole run.
            NewsItem item = (NewsItem) pending.remove(0);
            if (item == null) {
                return;
            }

            LoadHeadlinesTask lht = new LoadHeadlinesTask(pane, item);
            lht.doWork();
            lht.release();

            /*  Show as loaded  */
            for (int i = 0; i < pane.getTabCount(); i++) {
                HeadlineTab tab = (HeadlineTab) pane.getTabComponent(i);

                if (tab != null) {
                    NewsItem titem = tab.group;

                    if (titem != null) {
                        // Matched by identity; only the first tab showing this group is switched
                        // to the stopped state.
                        if (item == titem) {
                            tab.setLoadState(LoadState.LOADING_STOPED);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onItemAdded(String title) {
        moveSelectedToFront();
    }

    @Override
    public void onItemRenamed(String oldName, String name) {

    }

    @Override
    public void onCleared() {

    }

    @Override
    public void onItemRemoved(String title) {
        moveSelectedToFront();
    }

    @Override
    public void onItemSelected(String title) {
        moveSelectedToFront();
    }


    /**
     * Move selected to front
     */
    private void moveSelectedToFront() {  
        NewsItem selectedGroup = pane.getSelectedGroup();
        if (selectedGroup == null) {
            return;
        }

        // Vector methods lock on the vector itself, so holding that lock keeps the scan and move
        // atomic against the remove(0) in doWork.
        synchronized (pending) {
            // leave first element by default
            for (int i = 1; i < pending.size(); i++) {
                NewsItem item = (NewsItem) pending.elementAt(i);
                // look for it
                if (item == selectedGroup) {
                    // and move it here
                    pending.removeElementAt(i);
                    // Example: pending [A, B, C] with C selected becomes [C, A, B]. Index 0 is
                    // skipped because it loads next anyway.
                    pending.insertElementAt(item, 0);
                }
            }
        }
    }

}
