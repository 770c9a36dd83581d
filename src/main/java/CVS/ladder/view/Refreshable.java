/*
 * Declares a single no-argument refresh callback for implementers to define.
 */
package CVS.ladder.view;

public interface Refreshable {
    void refresh();
}
