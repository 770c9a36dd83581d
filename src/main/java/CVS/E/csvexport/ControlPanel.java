/*
 * Builds a centered row of two tooltip buttons, Start and Stop, sizes them from the default plain
 * font, and binds matching keyboard actions through a KeyboardManager. Stop starts disabled, so
 * only Start is usable until a listener enables Stop. Every listener added or removed here is
 * passed to both the pane and the keyboard manager, so clicks and key presses reach the same
 * StringActionListener with the same command names.
 */
package CVS.E.csvexport;

import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.ComponentsV2.display.KeyboardManager;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.util.SwingUtils2;

import java.awt.Font;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

public class ControlPanel
      extends ControlPane {

   /**
    * Keyboard actions bound in the focused window; created in createButtons and released in
    * cleanUp.
    */
   private KeyboardManager buttons;

   public ControlPanel() {
      super(SwingConstants.CENTER, 10);
      // The buttons are added first so that sizeButtons can look them up by the names given here.
      addButtonLabels();
      createButtons();
      sizeButtons();
      setBorder(BorderFactory.createEmptyBorder(25, 10, 10, 10));
   }

   private void createButtons() {
      buttons = new KeyboardManager(this);
      buttons.registerAction(new KeyActionDescriptor("Start", KeyEvent.VK_ENTER), JComponent.WHEN_IN_FOCUSED_WINDOW);
      buttons.registerAction(new KeyActionDescriptor("Stop", KeyEvent.VK_ENTER), JComponent.WHEN_IN_FOCUSED_WINDOW);
   }

   private void addButtonLabels() {
      addTooltipButton("Start", "Start", "Press start button to generate the price files");
      addTooltipButton("Stop", "Stop", "Press stop to cancel the price export");
      disableControl("Stop");
   }

   private void sizeButtons() {
      Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      int fontSize = font.getSize();
      // Button size is derived from the default font size through linearScale, with 120 to 240 and
      // 25 to 40 passed as the bounds for width and height.
      int width = (int) SwingUtils2.linearScale(120.0, 240.0, fontSize);
      int height = (int) SwingUtils2.linearScale(25.0, 40.0, fontSize);
      setControlSize("Start", width, height);
      setControlSize("Stop", width, height);
   }

   @Override
   public void cleanUp() {
      if (canClose()) {
         return;
      }
      // Key bindings are removed and the manager is released before the parent pane cleans up.
      buttons.unregisterAll();
      buttons.release();
      super.cleanUp();
   }

   @Override
   public void addListener(StringActionListener e) {
      super.addListener(e);
      buttons.addActionListener(e);
   }

   @Override
   public void removeListener(StringActionListener e) {
      super.removeListener(e);
      buttons.removeActionListener(e);
   }
}
