/*
 * Callback that receives the key stroke when a matching registered override is fired for it.
 */
package CVS.workspace;

import javax.swing.KeyStroke;

public interface KeyOverrideListener {

  public void onKeyStroke(KeyStroke keyStroke);

}
