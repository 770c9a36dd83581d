package CVS.chart;

/**
 * Told when a unit's preferred size or visibility changes.
 */
interface StartStoppable {
    void preferredSizeChanged();
    void visibilityChanged();
}
