package CVS.filter2;

/**
 * One sort option of the sort combo: the column key and the label shown for it.
 */
class SourceContingency {

    private final String key;

    private final String label;

    SourceContingency(String key, String label) {
        this.key = key;
        this.label = label;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return label;
    }
}
