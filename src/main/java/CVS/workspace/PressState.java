/*
 * Holds the state shared by ClickHandler's press and release callbacks; the handler is only
 * null-checked.
 */
package CVS.workspace;

import java.awt.event.MouseEvent;
import java.util.Objects;

class PressState
{
   PressState( ClickHandler handler)
   {
      Objects.requireNonNull(handler);
   }

   public boolean pressed;
   public MouseEvent event;
}
