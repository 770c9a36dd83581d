/*
 * BACK pauses recap jobs and event listening; FORE resumes both with a refresh.
 */
package CVS.trades.recap;

enum DisplayMode2 {
    BACK, FORE
}
