/*
 * Hides the entry field's open item popups when it loses focus and refilters its items when it
 * gains focus. Both handlers work directly on the owner's items list and focusPending flag, and
 * end with a repaint. Failures are reported rather than thrown.
 */
package CVS.contract;

import CVS.ComponentsV2.listener.FocusListenerAdapter;
import CVS.OperatingSystem;
import CVS.util.ErrorReporter;

import java.awt.event.FocusEvent;
import java.util.Objects;

/**
 * Focus state changes for Contract entry fields.
 */
class FocusHandler
    extends    FocusListenerAdapter {
    
    final ContractTextField2 owner;
    
    FocusHandler( ContractTextField2 owner ) {
        super(); Objects.requireNonNull( owner );
        this.owner = owner;
    }

    @Override
    public void handleFocusLost( FocusEvent e ) {
        try {
            // On Mac, every visible popup that is not suppressed is hidden, wherever focus went.
            if( OperatingSystem.detect() == OperatingSystem.MAC ) {
              for( int i = 0; i < owner.items.size(); i++ ) {
                ItemsPopup cc = ( ItemsPopup )owner.items.get( i );
    
                if( cc.isPopupVisible() && ( ! cc.isSuppressed() ) ) {
                    cc.hidePopup();
                }
              }
            } else {
              for( int i = 0; i < owner.items.size(); i++ ) {
                ItemsPopup cc = ( ItemsPopup )owner.items.get( i );
    
                // On other systems, a popup stays open when focus moved into its own view, so
                // focusing the list does not close it.
                if( ( e.getOppositeComponent() != cc.getView() ) && cc.isPopupVisible() ) {
                    // If this is a temporary loss of focus then we don't want to change
                    // the focusPending flag.
                    if( ! e.isTemporary() ) {
                        owner.focusPending = false;
                    }
            
                    cc.hidePopup();
                }
              }
            }
            
            owner.repaint();
        } catch( Throwable t ) {
            ErrorReporter.report( t, getClass(), "Contract - focus lost: " + e );
        }
    }

    @Override
    public void handleFocusGained( FocusEvent e ) {
        try {
            if( OperatingSystem.detect() == OperatingSystem.MAC ) {
              // On Mac, a single character of text gets the caret placed after it.
              if( owner.getText().length() == 1 ) {
                owner.setCaretPosition( 1 );
              }
            }
            
            ContractOptions filter = owner.getFilter();
            if( filter != null ) {
                // Only a filter with reformat-on-focus turned on causes the items to be filtered
                // again with the current text.
                if( filter.isReformatOnFocus() ) {
                    String text = owner.getText();
                    owner.filterItems( text );
                }
            }
            
            owner.repaint();
        } catch( Throwable t ) {
            ErrorReporter.report( t, getClass(), "Contract - focus gained: " + e );
        }
    }
    
}
