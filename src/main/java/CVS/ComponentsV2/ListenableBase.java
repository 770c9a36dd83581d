package CVS.ComponentsV2;

import CVS.ComponentsV2.listener.StringActionListener;

/**
 * Listener registration is left entirely to each concrete subclass to implement.
 */
public abstract class ListenableBase
extends TransparentPanel {

    /**
     * add a new change listener
     * @param slsl listener to add
     */
    public abstract void addListener(StringActionListener slsl);

    /**
     * remove a change listener
     * @param slsl listener to remove
     */
    public abstract void removeListener(StringActionListener slsl);

}
