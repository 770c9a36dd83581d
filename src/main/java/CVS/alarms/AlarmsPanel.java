/*
 * Resizable popup that hosts the shared AlarmPanel instance and releases its current popup when
 * hidden, when refreshed, or when escape is pressed.
 */
package CVS.alarms;

import CVS.ComponentsV2.PopupContent;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.DefaultKeyboardFocusManager;

/**
 * Panel that represents the alarm table
 * 
 *
 */
class AlarmsPanel extends PopupContent
{
    // Init ------------------------------------------------------
    /**
     * Create AlarmsPanel object
     */
    protected AlarmsPanel()
    {
        super();
        this.setTitle(Messages.getMessage("MenuItems", "Alarms"));
        this.setResizable(true);
        this.setLayout(new BorderLayout());
        this.add(AlarmPanel.getInstance(), BorderLayout.CENTER);

        // Registered with the current keyboard focus manager, so escape presses that no component
        // consumed reach refresh even when focus is outside this panel.
        EscapeKeyHandler handler = new EscapeKeyHandler(this);
        DefaultKeyboardFocusManager.getCurrentKeyboardFocusManager()
            .addKeyEventPostProcessor(handler);
    }

    // PopupContent -----------------------------------------------
    /** {@inheritDoc} */
    @Override
    protected void beforeShow()
    {
        // Updates the shared panel's font size before each show, so font changes made while hidden
        // take effect.
        AlarmPanel.getInstance().updateFontSize();
    }

    /** {@inheritDoc} */
    @Override
    protected void afterHide()
    {
        this.releaseCurrentPopup();
    }

    // Commands ---------------------------------------------------
    /**
     * Releases the current popup
     */
    protected void refresh()
    {
        this.releaseCurrentPopup();
    }
}
