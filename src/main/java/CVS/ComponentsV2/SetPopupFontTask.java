/*
 * Carries a menu and a font so that PopupMenu.setFont can repeat the call on the event thread; the
 * font may be null, the menu not.
 */
package CVS.ComponentsV2;

import CVS.util.RunnableTask;

import java.awt.Font;
import java.util.Objects;

class SetPopupFontTask extends RunnableTask {
    final Font font;
    final PopupMenu menu;
    SetPopupFontTask(PopupMenu menu,Font font) {
      this.font = font;
      Objects.requireNonNull(menu);
      this.menu = menu;
    }
    @Override
    public void execute()
    {
      menu.setFont(font);
    }
  }
