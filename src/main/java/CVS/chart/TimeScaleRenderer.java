package CVS.chart;

/**
 * The time scale's renderer, as its popup menu sees it: it takes the menu's commands by name.
 */
interface TimeScaleRenderer {
    void onMenuAction(String command);
}
