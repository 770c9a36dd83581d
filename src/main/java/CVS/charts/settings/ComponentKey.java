/*
 * Lists chart components, each with a plain label plus a message key and group for its localized
 * text, and maps a label back to its constant by a case-insensitive search.
 */
package CVS.charts.settings;

import CVS.i18n.Messages;

public enum ComponentKey {
    CLOSE("Close", "Close", "General"),
    HIGH("High", "High", "General"),
    LOW("Low", "Low", "General"),
    /**
     * OPEN and PRICE use message keys that differ from their labels, so getLocalizedText looks up
     * "id_open" or "id_value" rather than the label.
     */
    OPEN("Open", "id_open", "General"),
    INDICATORS("Indicators", "Indicators", "General"),
    CUSTOM("Custom", "Custom", "Indicators"),
    CLASSIC("Classic", "Classic", "Indicators"),
    PRICE("Price", "id_value", "OrderEntry");
    private String label;
    private String key;
    private String group;

    ComponentKey(String text, String messageKey, String messageGroup) {
        label = text;
        key = messageKey;
        group = messageGroup;
    }

    public String getLabel() {
        return label;
    }

    public String getLocalizedText() {
        return Messages.getMessage(group, key);
    }

    public static ComponentKey fromLabel(String text) {
        return find(text, false);
    }

    /**
     * Both sides are lower-cased, so "OPEN" matches OPEN's label "Open"; null text or no match
     * returns null. With localized true it compares against the Messages text instead of the
     * label.
     */
    private static ComponentKey find(String text, boolean localized) {
        if(text==null)
            return null;
        text = text.toLowerCase();
        for(ComponentKey key:values()) {
            if(key==null)
                continue;
            String comparable = localized?key.getLocalizedText():key.getLabel();
            comparable = comparable==null?comparable:comparable.toLowerCase();
            if(text.equals(comparable))
                return key;
        }
        return null;
    }
}
