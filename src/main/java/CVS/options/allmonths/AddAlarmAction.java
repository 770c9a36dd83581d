/*
 * Swing action that, when fired with the command "Add Alarm", calls the owning panel's
 * showPriceAlarm. Any throwable raised along the way is handed to ErrorReporter instead of
 * propagating. Its name, icon, tooltip, mnemonic and accelerator are stored under the standard
 * Action value keys.
 */
package CVS.options.allmonths;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import CVS.util.ErrorReporter;

class AddAlarmAction
extends AbstractAction
{
  final AllMonthsPanel owner;

  public AddAlarmAction( AllMonthsPanel owner, String name, ImageIcon icon, String shortDescription, Integer mnemonicKey, String actionCommand, KeyStroke keyStroke )
  {
    super( name, icon );
    this.owner = Objects.requireNonNull( owner );
    putValue( "ActionCommandKey", actionCommand );
    putValue( "ShortDescription", shortDescription );
    putValue( "MnemonicKey", mnemonicKey );
    putValue( "AcceleratorKey", keyStroke );
  }

  @Override
  public void actionPerformed( ActionEvent e )
  {
    try
    {
      // Other commands do nothing. A null command throws here and is reported by the catch below.
      if ( e.getActionCommand().equals( "Add Alarm" ) )
        this.owner.showPriceAlarm();
    }
    catch ( Throwable ex )
    {
      ErrorReporter.report( ex, getClass() );
    }
  }
}
