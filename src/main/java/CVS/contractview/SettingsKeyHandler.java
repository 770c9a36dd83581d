package CVS.contractview;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;

/**
 * Keyboard handler used with the settings dialog for the {@link DataSuite}.
 * <p><b>NOTE</b>This handler responds to Apply and Cancel actions (ENTER, and
 * ESCAPE).</p>
 * 
 */
class SettingsKeyHandler extends KeyListenerAdapter {
    /** The settings panel managed by this handler. */
    final DataPageSettingsPanel panel;
    
    /**
     * Creates a new key handler for the given dialog.
     * 
     * @param panel the managed dialog.
     */
    SettingsKeyHandler(DataPageSettingsPanel panel) {
        super();
        this.panel = panel;
    }
    
    /**
     * Overrides the base class method to detect apply (ENTER) and cancel (ESC)
     * actions.
     * @param e an evented key.
     */
    @Override
    public void handlePressed(KeyEvent e) {
        // Both keys go through onCommand so they behave exactly like the Apply and Cancel buttons.
        if (e.getKeyChar() == '\n')
            panel.onCommand("Apply");
        else if (e.getKeyChar() == KeyEvent.VK_ESCAPE)
            panel.onCommand("Cancel");
    }
}
