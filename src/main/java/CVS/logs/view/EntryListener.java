/*
 * Callbacks from the filtered model: one after a full rebuild, one per appended entry.
 */
package CVS.logs.view;

public interface EntryListener {
    void onRebuilt();

    void onEntryAdded(LogEntry entry);
}
