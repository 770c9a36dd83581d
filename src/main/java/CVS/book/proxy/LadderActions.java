/*
 * Callbacks LadderPreferences fires when gap, column or depth properties change.
 */
package CVS.book.proxy;

public interface LadderActions
{
    void onUpdate();
    void onColumnsChanged();
    void onDepthChanged();
}
