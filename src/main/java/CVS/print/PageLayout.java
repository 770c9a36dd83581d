/*
 * Selects which stored print settings PrintSettings.setTarget applies to a print request.
 */
package CVS.print;

public enum PageLayout {
    DefaultOrientation,
    ChartsOrientation,
    NewsOrientation
}
