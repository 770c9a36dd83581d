package app.ui.exchange.chooser;

import CVS.ComponentsV2.listener.FocusListenerAdapter;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.util.Objects;

import javax.swing.JPanel;

/**
 * Listens to changes in focus and selects the item.
 * <em>Controls on the item also trigger this listener.</em>
 * Thus ensure that the <tt>JPanel</tt> itself is the focussed control.
 */
class FocusSelectListener extends FocusListenerAdapter
    {
    //
    // FIELDS (final)
    //

    final ExchangeItem item;

    //
    // CONSTRUCTORS (package)
    //

    FocusSelectListener(final ExchangeItem item)
        {
        // Fails at construction instead of at the first focus event.
        this.item = Objects.requireNonNull(item);
        }

    //
    // OVERRIDDEN (public)
    //

    @Override
    public void handleFocusGained(FocusEvent e)
        {
        // Focus gained by any component that is not a JPanel leaves the selection unchanged.
        Component c = e.getComponent();

        // only when panel is focused

        if ( c instanceof JPanel)
            {
            // select the toggle
            item.select();
            }
        }
    }
