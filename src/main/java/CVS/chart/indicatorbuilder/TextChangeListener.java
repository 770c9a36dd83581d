package CVS.chart.indicatorbuilder;

/**
 * Told by a wizard page, by the page name, that the user pressed Back, Next or Skip on it.
 */
interface TextChangeListener {
    void stepBack(String screenName);

    void stepNext(String screenName);

    void stepSkip(String screenName);
}
