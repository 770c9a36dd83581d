/*
 * Told which key stroke fired and the action name it is bound to.
 */
package CVS.ComponentsV2.display;

import javax.swing.KeyStroke;

public interface KeyStrokeListener
{
    void keyStrokePerformed(KeyStroke keyStroke, String actionName);
}
