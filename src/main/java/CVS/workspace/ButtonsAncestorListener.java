package CVS.workspace;

import CVS.ComponentsV2.listener.AncestorListenerAdapter;

import java.util.Objects;

import javax.swing.event.AncestorEvent;

/**
 * The <code>ButtonsAncestorListener</code> listener.
 *
 */
class ButtonsAncestorListener extends AncestorListenerAdapter
{
   /** The button pane. */
   final SaveSettingsButtons panel;

   /**
    * Constructs a new <code>ButtonsAncestorListener</code> instance.
    *
    * @param panel the button pane.
    */
   ButtonsAncestorListener(SaveSettingsButtons panel)
   {
      Objects.requireNonNull(panel);

      this.panel = panel;
   }

   /**
    * Called when the buttons are "added" into a displayed window. Selects the
    * 'Yes' button.
    *
    * @param ev the listener event.
    */
   @Override
   public void handleAdded(AncestorEvent ev)
   {
      // Runs each time the pane is added to a displayed ancestor, making Yes the selected default
      // on every showing.
      panel.requestControlFocus("Yes");
   }
}
