package CVS.news.ui;

/**
 * Load progress of a HeadlineTab. The first two states show a preloader instead of the table.
 */
enum LoadState {

    /**
     * Waiting
     */
    WAITING,
    /**
     * Loading started
     */
    LOADING_STARTED,
    /**
     * Loading finished
     */
    LOADING_STOPED

}
