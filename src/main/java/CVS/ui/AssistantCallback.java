/*
 * Callbacks that Assistant.setActive fires when activity turns on or off.
 */
package CVS.ui;

public interface AssistantCallback
{
    void onShow();
    void onHide();
}
