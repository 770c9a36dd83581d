/*
 * Stacks a VideoHelpPanel title above a ControlPane supplied by the caller, with a vertical strut
 * between them of 5 pixels unless another spacing is given. dispose disposes that pane too, so the
 * caller hands over ownership of it.
 */
package CVS.ComponentsV2;

import javax.swing.Box;
import javax.swing.BoxLayout;

public class LabeledControlPanel extends ComponentPanel {

   private final ControlPane controls;
   private final VideoHelpPanel titleLabel;

   public LabeledControlPanel(ControlPane controls, String title) {
      this(controls, title, 5);
   }

   public LabeledControlPanel(ControlPane controls, String title, int spacing) {
      this.controls = controls;
      titleLabel = new VideoHelpPanel(title);
      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      add(titleLabel);
      add(Box.createVerticalStrut(spacing));
      add(controls);
   }

   @Override
   public void dispose() {
      if(canClose())
         return;

      controls.dispose();
      titleLabel.dispose();
      super.dispose();
   }

}
