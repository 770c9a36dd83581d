package CVS.G.filter.manager;

/**
 * Simple null object for the value extractor. Always returns
 * null as the filter value!
 */
class NullVariableResolver implements ValueExtractor {

    /**
     * Creates a new null variable resolver
     * @param fMgr owning filter manager, must not be null
     */
    NullVariableResolver(FilterManager fMgr) {
        // The manager is only checked, not stored.
        if (fMgr == null)
            throw new NullPointerException();
    }

    /**
     * Implementation required by the ValueExtractor
     * interface.
     *
     * @param object Passed row object, ignored here!
     * @param varName Variable name, ignored here!
     * @return Always null
     */
    public Object extract(Object object, String varName) {
        // With this extractor matches() still evaluates the filter, with every variable set to
        // null.
        return null;
    }
}
