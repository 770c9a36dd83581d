package CVS.contra.orders;

import CVS.util.ErrorReporter;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * An action that can be invoked from the popup menu.
 */
class OrderAction extends AbstractAction {

  /**
   * The owning popup menu, will always be non-null.
   */
  final OrderPopupMenu owner;

  /**
   * Allocate a new action.
   * @param name The name of the menu item.
   * @param command The action command for the menu item.
   */
  public OrderAction ( OrderPopupMenu o, String name, String command ) {
    // Icon, tooltip, mnemonic and accelerator stay null, so the menu item shows only its text.
    this( o, name, null, null, null, command, null );
  }

  /**
   * Allocate a new action.
   * @param name The name of the menu item.
   * @param icon The icon that should be on the item.
   * @param tip The text that must be shown in the tool tip.
   * @param aKey The mnemonic key of the menu item.
   * @param command The action command for the menu item.
   * @param sKey The accelerator key of the menu item.
   */
  public OrderAction ( OrderPopupMenu o, String name, ImageIcon icon, String tip,
                     Integer aKey, String command, KeyStroke sKey ) {
    super( name, icon );
    // A missing owner fails here at construction rather than later on a click.
    if ( o == null ) {
      throw new NullPointerException();
    }
    owner = o;
    putValue( Action.ACTION_COMMAND_KEY, command );
    putValue( Action.SHORT_DESCRIPTION, tip );
    putValue( Action.MNEMONIC_KEY, aKey );
    putValue( Action.ACCELERATOR_KEY, sKey );
  }

  /**
   * Perform the action.
   */
  @Override
  public void actionPerformed ( ActionEvent e ) {
    try {
      // JMenuItem takes its action command from the ACTION_COMMAND_KEY value set in the
      // constructor.
      String command = e.getActionCommand();
      owner.performAction( command );    

    } catch ( Throwable t ) {
      // Errors are reported and not rethrown, so a failing action does not escape into the Swing
      // event handling.
      ErrorReporter.report( t, getClass() );
    } 
  }
}
