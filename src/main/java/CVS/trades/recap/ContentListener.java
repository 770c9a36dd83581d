package CVS.trades.recap;

import CVS.trades.recap2.TradesRecap;

/**
 * Implemented by ContentListPanel; the calls come from ContentPane's fire methods.
 */
interface ContentListener {
    // Called when building of the given content starts
    void onContentLoaded(TradesRecap content);
    // Called when the given content can be shown
    void onContentReleased(TradesRecap content);
}
