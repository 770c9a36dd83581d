/*
 * Turns a left-button double click on an exchange item into the dialog's "Ok" command, but only
 * when some exchange is selected.
 */
package app.ui.exchange.chooser;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.SwingUtilities;

class DoubleClickOkListener extends MouseListenerAdapter
    {
    //
    // FIELDS (final)
    //

    final ExchangeChooserDialog dialog;

    //
    // CONSTRUCTORS
    //

    DoubleClickOkListener(final ExchangeChooserDialog dlg)
        {
        dialog = Objects.requireNonNull(dlg);
        }

    //
    // OVERRIDDEN (public)
    //

    @Override
    public void handleClicked(MouseEvent e)
        {
        boolean primary = SwingUtilities.isLeftMouseButton(e);

        // Only a click count of exactly 2 fires; a third rapid click reports 3 and is ignored.
        if (primary && e.getClickCount() == 2)
            {
            if (dialog.hasSelection())
                dialog.onCommand("Ok");
            }
        }
    }
