package CVS.workspace;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * The <code>SaveSettingsActionListener</code> listener.
 *
 */
class SaveSettingsActionListener implements StringActionListener
{
   /** The owner dialog. */
   final SaveSettingsDialog dialog;

   /**
    * Constructs a new <code>SaveSettingsActionListener</code> instance.
    *
    * @param dialog the owner dialog.
    */
   SaveSettingsActionListener(SaveSettingsDialog dialog)
   {
      // Rejects a null dialog up front; every button and key command is later forwarded to it
      // unfiltered.
      Objects.requireNonNull(dialog);

      this.dialog = dialog;
   }

   /**
    * Called when an action is performed. Delegates the execution to the
    * button handler method.
    *
    * @param command the action name.
    */
   @Override
   public void actionPerformed(String command)
   {
      // execute the button handler
      dialog.handleButton(command);
   }
}
