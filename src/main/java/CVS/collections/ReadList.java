package CVS.collections;

/**
 * A list that callers read by index; writers change it while holding the lock it returns.
 */
public interface ReadList {

    int size();

    Object get(int index);

    /**
     * The monitor to hold while reading the list as a whole (copying it, say).
     */
    Object getLock();
}
