/*
 * Receives a text command from an overlay control; ScrollToEndPanel acts only on an exact match of
 * "Scroll To End".
 */
package CVS.ui.chart.overlay.scroll;

interface CommandListener {
    void onCommand(String command);
}
