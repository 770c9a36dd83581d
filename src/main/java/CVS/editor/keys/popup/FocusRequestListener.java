/*
 * Grabs focus for the wrapped component when an ancestor is added or moved; removal is ignored.
 * ListPanel uses it so the list takes focus each time the popup is shown or repositioned.
 */
package CVS.editor.keys.popup;

import javax.swing.JComponent;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class FocusRequestListener implements AncestorListener
{
  private JComponent component;
  
  public FocusRequestListener(JComponent component)
  {
    this.component = component;
  }
  
  @Override
  public void ancestorAdded(final AncestorEvent event)
  {
    component.grabFocus();
  }
  
  @Override
  public void ancestorMoved(final AncestorEvent event)
  {
     component.grabFocus();
  } 
  
  @Override
  public void ancestorRemoved(final AncestorEvent event) {
  }
}
