package CVS.test;

import java.awt.Component;

/**
 * A simple test launcher.
 */
public class ComponentLauncher {

  /**
   * Launch the specified component.
   */
  public static void launch(Component target) {

    // Each call opens a new RfqTestPanel; target is only passed on to open.
    RfqTestPanel m = new RfqTestPanel();
    m.showDialog(target, false);
  }

}
