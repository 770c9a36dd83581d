/*
 * Refilters the entry field's items when the field is clicked. The other mouse events are ignored.
 */
package CVS.contract;

import CVS.util.ErrorReporter;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Objects;

/**
 * Handles mouse gestures for Contract entry fields.
 */
class MouseHandler
    implements MouseListener {

    final ContractTextField2 owner;

    MouseHandler( ContractTextField2 owner ) {
        super(); Objects.requireNonNull( owner );
        this.owner = owner;
    }

    @Override
    public void mouseClicked( MouseEvent e ) {
        try {
            // Focus is requested before filtering, and the filter then uses the field's whole
            // current text, wherever the caret is.
            owner.requestFocusInWindow();
            
            // Filter the items by the current text.
            String text = owner.getText();
            owner.filterItems( text );
        } catch( Throwable t ) {
            ErrorReporter.report( t, getClass(), "Contract - mouse clicked: " + e );
        }
    }

    /**
     * Press, release, enter and exit need no handling; only a completed click refilters.
     */
    @Override
    public void mousePressed( MouseEvent e ) {
    }

    @Override
    public void mouseReleased( MouseEvent e ) {
    }

    @Override
    public void mouseEntered( MouseEvent e ) {
    }

    @Override
    public void mouseExited( MouseEvent e ) {
    }
}
