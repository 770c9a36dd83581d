package CVS.cqg.adapter;

/**
 * Selects which per-account list invalidate acts on.
 */
enum CacheKind {

    /**
     * An identifier that indicates that the cache is kind of Orders of an account.
     */
    ORDERS,

    /**
     * An identifier that indicates that the cache is kind of Fills of an account.
     */
    FILLS,
    /**
     * An identifier that indicates that the cache is kind of Positions of an account.
     */
    POSITIONS
}
