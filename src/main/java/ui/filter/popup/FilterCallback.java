/*
 * Events that filter editors send back to the panel that owns them.
 */
package ui.filter.popup;

public interface FilterCallback {
    void onSingleValue(String value);

    void onRangeValues(String start, String end);

    void onReset();

    void onClose();

    void onApply();
}
