/*
 * Builds a bottom row with a confirmation-styled Continue button and a regular Cancel button, and
 * gives both buttons the same size derived from the default font size. Enter is bound to
 * id_continue and Escape to id_cancel through a KeyboardManager. The constructor creates that
 * manager, so it exists before any listener is added. Listeners registered here receive the same
 * command ids whether a button is clicked or a key is pressed.
 */
package algo.dialog;

import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.ComponentsV2.display.KeyboardManager;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.util.SwingUtils2;

import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;

// Контейнер для кнопок Continue и Cancel
class ButtonBar extends ControlPane {

   // Реестр клавиатуры, связывающий действия с клавишами и компонентами.
   private KeyboardManager buttonPanel;

   public ButtonBar() {
      super( 0, 10 );
      buildUi();
      setBorder(BorderFactory.createEmptyBorder(20, 10, 10, 10));
   }

   /**
    * Returns early when canClose() is true; otherwise it releases the keyboard bindings before the
    * base class tears down the controls.
    */
   @Override
   public void destroy() {
      if (canClose()) {
         return;
      }
      buttonPanel.release();
      super.destroy();
   }

   private void buildUi() {
      addButtonLabels();
      createButtons();
      setButtonSizes();
   }

   private void addButtonLabels() {
      addTextButton("id_continue", "Continue");
      addTextButton("id_cancel", "Cancel");
      setControlUI("id_continue", StyledButtonUI.createConfirmation());
      setControlUI("id_cancel", StyledButtonUI.createRegular());

   }

   private void createButtons() {
      buttonPanel = new KeyboardManager(this);

      // Определить клавишу Enter для действия по подтверждению.
      buttonPanel.registerAction(new KeyActionDescriptor("id_continue", KeyEvent.VK_ENTER), 2);

      // Определить клавишу Escape для отмены действия.
      buttonPanel.registerAction(new KeyActionDescriptor("id_cancel", KeyEvent.VK_ESCAPE), 2);
   }

   /**
    * Width and height come from SwingUtils2.linearScale applied to the plain default font size,
    * using the 120/320 width bounds and 25/62 height bounds below. Both ids get identical
    * dimensions.
    */
   private void setButtonSizes() {
      // Обеспечить одинаковые размеры (ширина и высота) кнопок "Продолжить" и "Отмена".
      int pixelSize = FontFactory.getDefaultFontByStyle( FontStyle.STYLE_PLAIN ).getSize();
      int buttonWidth = (int)SwingUtils2.linearScale( FirstWidth, LastWidth, pixelSize );
      int buttonHeight = (int)SwingUtils2.linearScale( FirstHeight, LastHeight, pixelSize );
      setControlSize("id_continue", buttonWidth, buttonHeight);
      setControlSize("id_cancel", buttonWidth, buttonHeight);
   }

   /**
    * Registers the listener twice: on the pane for mouse clicks and on the keyboard manager for
    * Enter/Escape. The listener therefore hears both routes with the same command ids.
    */
   @Override
   public void addListener( StringActionListener l ) {
      super.addListener( l );
      buttonPanel.addActionListener( l );
   }

   /**
    * Mirrors addListener so neither route keeps a stale reference.
    */
   @Override
   public void removeListener( StringActionListener l ) {
      super.removeListener(l);
      buttonPanel.removeActionListener(l);
   }

   private static final double FirstWidth = 120.0;
   private static final double LastWidth = 320.0;

   private static final double FirstHeight = 25.0;
   private static final double LastHeight = 62.0;
}
