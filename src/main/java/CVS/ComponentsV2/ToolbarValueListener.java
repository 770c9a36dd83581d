package CVS.ComponentsV2;

import CVS.ComponentsV2.display.KeyStrokeListener;
import CVS.ComponentsV2.listener.StringActionListener;

import javax.swing.KeyStroke;

/**
 * Hands the commands of a ToolbarPanel's buttons and keystrokes ("Left Unit", "Right Block", ...)
 * to the panel.
 */
public class ToolbarValueListener implements StringActionListener, KeyStrokeListener
{
  private final ToolbarPanel owner;

  public ToolbarValueListener(ToolbarPanel owner)
  {
    this.owner = owner;
  }

  @Override
  public void actionPerformed(String command)
  {
    if (command != null)
      owner.handleCommand(command);
  }

  @Override
  public void keyStrokePerformed(KeyStroke keyStroke, String actionName)
  {
    actionPerformed(actionName);
  }
}
