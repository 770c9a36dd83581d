/*
 * Pairs a column header label with the text InstrumentLabels looked up for it, so lookups can go
 * in either direction.
 */
package CVS.instruments;

class HeaderEntry {
    private final String label;
    private final String translationKey;

    public HeaderEntry(String label, String translationKey) {
        this.label = label;
        this.translationKey = translationKey;
    }

    public String getLabel() {
        return label;
    }

    public String getTranslationKey() {
        return translationKey;
    }
}
