/*
 * Callback that FirmCache runs, with no arguments, after each applied cache change.
 */
package CVS.clearing.firms;

public interface CacheCallback {
    void run();
}
