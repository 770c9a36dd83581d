/*
 * Keeps keyboard focus on a DimmedPanel. Pressing, releasing and clicking each request focus, and
 * every mouse event is consumed. A click also queues a FocusRequestTask through
 * SwingUtils.invokeLater, which asks for focus once more.
 */
package CVS.themes;

import CVS.util.SwingUtils;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

class FocusClickListener implements MouseListener
{
  final DimmedPanel panel;

FocusClickListener(DimmedPanel _panel)
{
  panel = _panel;
}


public void mouseClicked(MouseEvent e)
{
  panel.requestFocusInWindow();
  e.consume();
  SwingUtils.invokeLater(new FocusRequestTask(this));
}


public void mouseEntered(MouseEvent e)
{
  e.consume();
}


public void mouseExited(MouseEvent e)
{
  e.consume();
}


public void mousePressed(MouseEvent e)
{
  panel.requestFocusInWindow();
  e.consume();
}


public void mouseReleased(MouseEvent e)
{
  panel.requestFocusInWindow();
  e.consume();
}
}
