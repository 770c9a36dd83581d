package CVS.G.filter.manager;

/**
 * Simple storage object in the filter map.
 *
 */
final class FilterEntry {
    /**
     * Lowercased by FilterShortcuts.put(). The value is overwritten in place on update.
     */
    public String name;
    public String value;

    FilterEntry(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
