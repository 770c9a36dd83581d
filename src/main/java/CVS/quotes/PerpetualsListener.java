/*
 * Callbacks ContractsApi makes after clearing its perpetual mappers, fully or only their
 * unavailable entries.
 */
package CVS.quotes;

public interface PerpetualsListener {
    void onPerpetualsFlushed();

    void onUnexplainedFlushed();
}
