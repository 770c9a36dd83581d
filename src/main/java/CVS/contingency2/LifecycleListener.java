/*
 * A single callback; in the shown code it is fired when a reviewed operation is canceled.
 */
package CVS.contingency2;

public interface LifecycleListener
{
    void onLifecycleEvent();
}
