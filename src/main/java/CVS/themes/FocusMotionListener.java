/*
 * Motion counterpart of FocusClickListener: drags pull focus back to the DimmedPanel, and every
 * motion event is consumed.
 */
package CVS.themes;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

class FocusMotionListener implements MouseMotionListener
{
  final DimmedPanel panel;

FocusMotionListener(DimmedPanel _panel)
{
  panel = _panel;
}


public void mouseDragged(MouseEvent e)
{
  panel.requestFocusInWindow();
  e.consume();
}


public void mouseMoved(MouseEvent e)
{
  e.consume();
}
}
