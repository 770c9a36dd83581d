/*
 * Closes the popup, disposing its list panel, as soon as it loses focus; gaining focus does
 * nothing.
 */
package CVS.editor.keys.popup;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Objects;

class PopupFocusListener implements FocusListener
{

final FilterPopupBase popup;
  
  PopupFocusListener(FilterPopupBase popup)
  {
    this.popup = Objects.requireNonNull(popup);
  }
  
  @Override
  public void focusGained(final FocusEvent event)
  {
  }
  
  @Override
  public void focusLost(final FocusEvent event)
  { 
    popup.close();  
  }
}
