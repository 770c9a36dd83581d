package app.ui.exchange.chooser;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.SwingUtilities;

/**
 * Redirects the focus to the item when the item was clicked.
 */
class ItemClickListener extends MouseListenerAdapter
    {
    //
    // FIELDS (final)
    //

    final ExchangeItem item;

    //
    // CONSTRUCTORS (package)
    //

    ItemClickListener(final ExchangeItem item)
        {
        // Fails at construction instead of at the first click.
        this.item = Objects.requireNonNull(item);
        }

    //
    // OVERRIDDEN (public)
    //

    @Override
    public void handleClicked(MouseEvent e)
        {
        // for primary only

        boolean primary = SwingUtilities.isLeftMouseButton(e);

        // Right and middle clicks are ignored. Focusing the item triggers FocusSelectListener,
        // which selects its toggle.
        if (primary)
            {
            // set focus to the item
            item.requestFocusInWindow();
            }
        }
    }
