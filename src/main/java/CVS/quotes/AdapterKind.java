package CVS.quotes;

/**
 * Category of a data source adapter.
 *
 */
public enum AdapterKind {

    /** market data provider */
    MDP,

    /** shared library */
    ADAPTER;
}
