/*
 * Callback for an action identified only by a command string.
 */
package CVS.ComponentsV2.listener;

public interface StringActionListener
{
    void actionPerformed(String command);
}
