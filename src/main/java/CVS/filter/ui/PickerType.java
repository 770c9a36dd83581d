/*
 * Kinds of value picker a filter column may use.
 */
package CVS.filter.ui;

public enum PickerType {
    TEXT_FIELD_CHOICE_PICKER,
    CHOICE_PICKER,
    MULTI_RANGE_PICKER,
    COMPARATOR_RANGE_PICKER,
    TEXT_FIELD_PICKER
}
