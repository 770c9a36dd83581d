/*
 * Puts a VideoHelpPanel title above a ControlPane that it creates itself, and forwards listener,
 * button, size and UI calls to that pane. GridLayout(2, 1) gives the title and the buttons equal
 * halves of the height. dispose disposes the pane before the panel itself.
 */
package CVS.ComponentsV2;

import CVS.ComponentsV2.listener.StringActionListener;

import java.awt.GridLayout;

import javax.swing.plaf.ButtonUI;

public class TitledControlPanel extends DisposablePanel {

   private ControlPane controls;

   public TitledControlPanel(int layout, String title) {
      // Spacing 0 means no struts between the buttons.
      this(layout, 0, title);
   }

   public TitledControlPanel(int layout, int spacing, String title) {
      controls = new ControlPane(layout, spacing);
      setLayout(new GridLayout(2, 1));

      add(new VideoHelpPanel(title));
      add(controls);
   }

   @Override
   public void dispose() {
      if(canClose())
         return;
      controls.dispose();
      super.dispose();
   }

   public void addListener(StringActionListener l) {
      controls.addListener(l);
   }

   public void removeListener(StringActionListener l) {
      controls.removeListener(l);
   }

   /**
    * control is the button id and action is its visible text.
    */
   public void addTextButton(String control, String action) {
      controls.addTextButton(control, action);
   }

   public void addTooltipButton(String control, String action, String toolTip) {
      controls.addTooltipButton(control, action, toolTip);
   }

   public void setControlSize(String control, int width, int height) {
      controls.setControlSize(control, width, height);
   }

   public void setControlUI(String control, ButtonUI ui) {
      controls.setControlUI(control, ui);
   }

}
