/*
 * Callback with a single onReset notification; FilterHistory registers one to record filters.
 */
package CVS.G.filter.manager;

public interface FilterApplyListener {
    void onReset();
}
