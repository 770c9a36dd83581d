package CVS.contract.lookup;

/**
 * The frame that owns an option lookup: told to refresh once a lookup task has filled the model.
 */
public interface ExplorerFrame {

    /** Called on completion of a lookup, after the list model was rebuilt. */
    void refreshLookup();
}
