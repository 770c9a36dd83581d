/*
 * Turns a panel and label pair into a hover link. Entering the area highlights it and shows a hand
 * cursor, and leaving restores the normal colors and cursor. A click passes the stored action key
 * to the action listener. The owner dialog's isDirty flag is shared across all such links and
 * serves as a reentrancy guard, so a click that arrives while another link's action is running is
 * ignored.
 */
package CVS.themes;

import CVS.ComponentsV2.listener.MouseListenerAdapter;
import CVS.ComponentsV2.listener.StringActionListener;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

class ActionLinkListener extends MouseListenerAdapter
{
/**
 * The cursor changes on this panel while the background color changes on backgroundPanel, so the
 * two may be different panels.
 */
private JPanel cursorPanel;

private JPanel backgroundPanel;

private Color normalBackground;

private Color hoverBackground;

private JLabel label;

private String actionKey;

private StringActionListener action;

final ThemesManagerDialog owner;

public ActionLinkListener(ThemesManagerDialog _owner, JPanel _cursorPanel, JPanel _backgroundPanel, Color bck1, Color bck2, JLabel _label, String _actionKey, StringActionListener _action)
{
  super();
  owner = _owner;
  cursorPanel = _cursorPanel;
  backgroundPanel = _backgroundPanel;
  normalBackground = bck1;
  hoverBackground = bck2;
  label = _label;
  actionKey = _actionKey;
  action = _action;
}


/**
 * handle mouse clicked event
 * 
 * @param e MouseEvent
 */
public void handleClicked(MouseEvent e)
{
  // The flag is set before the action and cleared after it, so clicks during the action return
  // here. There is no finally block, so an exception from actionPerformed leaves the flag set and
  // later clicks on every link return early.
  if(owner.isDirty)
    return;
  owner.isDirty = true;
  action.actionPerformed(actionKey);
  owner.isDirty = false;
}


/**
 * handle mouse entered event
 * 
 * @param e MouseEvent
 */
public void handleEntered(MouseEvent e)
{
  // Hover state uses white text on hoverBackground, and handleExited reverses it with black text
  // on normalBackground.
  label.setForeground(Color.WHITE);
  backgroundPanel.setBackground(hoverBackground);
  cursorPanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
}


/**
 * handle mouse exited event
 * 
 * @param e MouseEvent
 */
public void handleExited(MouseEvent e)
{
  label.setForeground(Color.BLACK);
  backgroundPanel.setBackground(normalBackground);
  cursorPanel.setCursor(Cursor.getDefaultCursor());
}
}
