/*
 * Declares the single no-argument onDataChanged notification for implementers to handle.
 */
package CVS.ui.options;

public interface Refreshable {
    void onDataChanged();
}
