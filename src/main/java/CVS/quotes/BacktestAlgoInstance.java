package CVS.quotes;

import CVS.ComponentsV2.PopupContent;

import java.awt.Component;

/**
 * The settings popup that DataSourceModel.showSettings opens over a data-source table.
 */
class BacktestAlgoInstance extends PopupContent {

    /**
     * Shows the popup above the given component; a modal popup returns once it is closed.
     */
    public void initFor(final Component owner, final boolean modal) {
        showPopupOnTop(owner, modal);
    }
}
