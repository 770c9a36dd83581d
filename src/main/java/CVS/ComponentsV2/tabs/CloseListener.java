package CVS.ComponentsV2.tabs;

import java.awt.event.MouseEvent;
import java.util.EventListener;

/**
 * A listener for when a close is attempted in the CloseAndMaxTabbedPane.
 */
public interface CloseListener extends EventListener {

  /**
   * Method invoked on close
   *
   * @param e the MouseEvent
   */
  public void onClose(MouseEvent e);
}
