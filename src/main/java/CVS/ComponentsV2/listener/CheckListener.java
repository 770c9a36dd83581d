/*
 * Callback receiving a check box name and its new checked state.
 */
package CVS.ComponentsV2.listener;

public interface CheckListener
{
    void checkPerformed(String name, boolean checked);
}
