package CVS.news.ui;

/**
 * Told by NewsSearchPanel2 when a search has finished; in new-tab mode the panel's pending search
 * then holds the group to show.
 */
interface SearchFinishedListener {
    public void searchFinished();
}
