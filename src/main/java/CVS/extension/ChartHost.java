package CVS.extension;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Objects;

/**
 * Key listener of the path field: the extension type follows the typed path and the launch is
 * validated again
 */
class ChartHost extends KeyAdapter {

    /**
     * The panel reference
     */
    final ExtensionPanel2 panel;

    ChartHost(final ExtensionPanel2 panel) {
        super();
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    public void keyReleased(final KeyEvent event) {
        this.panel.selectTypeFromPath();
        this.panel.validateLaunch(false);
    }
}
