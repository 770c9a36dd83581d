package app.ui.exchange;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Follows the selected tab of an ExchangeTabs: each new selection switches the tabs to it.
 */
class TabChangeHandler implements ChangeListener
    {
    private final ExchangeTabs _owner;

    TabChangeHandler(final ExchangeTabs owner)
        {
        _owner = owner;
        }

    @Override
    public void stateChanged(ChangeEvent e)
        {
        // -1 while the last tab is removed; there is nothing to switch to then.
        int index = _owner._tabs.getSelectedIndex();
        if (index == -1)
            return;

        _owner.switchToTab(index);
        }
    }
