package CVS.instrument.look;

import java.awt.event.KeyEvent;
import java.util.Objects;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

/**
 * key listener for instrument's settings panel. ENTER issues the Apply command
 * and ESC issues the Cancel command on the panel
 */
class SettingsKeyAdapter extends KeyListenerAdapter
{
   /**
    * reference to settings panel that handles keys
    */
   final SettingsPanel panel;
   SettingsKeyAdapter(SettingsPanel p)
	{
	   // A null panel is rejected at construction.
	   panel = Objects.requireNonNull(p);
	}


   @Override
   public void handlePressed(KeyEvent e)
   {

      char key = e.getKeyChar();
      if(key == KeyEvent.VK_ENTER)
      {
         // Goes through onCommand, so ENTER and ESC act exactly like the Apply and Cancel
         // commands.
         panel.onCommand("Apply");
      }
      else if(key == KeyEvent.VK_ESCAPE)
      {
         panel.onCommand("Cancel");
      }
      
   }
}
