/*
 * Holds one table row: a contract plus a text value and an override state for each ParameterField,
 * a level number and a note. Values and states live in two arrays indexed by the field's ordinal,
 * so every field always has a slot. A null field reads as an empty value or NONE, and a write to a
 * null field is ignored.
 */
package CVS.instrument.table;

import CVS.contract.Contract;

public class PositionRow {

    private Contract instrument;
    private String[] values;
    private OverrideState[] states;
    private int level;
    private String note;

    /**
     * Fills every slot with an empty string and NONE, so getters never return null for a fresh
     * row. The instrument stays null in this constructor.
     */
    protected PositionRow() {
        ParameterField[] fields = ParameterField.values();
        values = new String[fields.length];

        for (int i = 0; i < values.length; i++) {
            values[i] = "";
        }

        states = new OverrideState[fields.length];

        for (int i = 0; i < states.length; i++) {
            states[i] = OverrideState.NONE;
        }

        note = "";
        level = 0;
    }

    public PositionRow(Contract instrument) {
        this();
        this.instrument = instrument;
    }

    public String getInstrumentName() {
        return instrument.getName();
    }

    public Contract getInstrument() {
        return instrument;
    }

    public String getValue(ParameterField field) {
        String value = "";

        if (field != null) {
            int ordinal = field.ordinal();
            value = values[ordinal];
        }

        return value;
    }

    public OverrideState getState(ParameterField field) {
        OverrideState state = OverrideState.NONE;

        if (field != null) {
            int ordinal = field.ordinal();
            state = states[ordinal];
        }

        return state;
    }

    /**
     * A null value is stored as given, unlike setState and setNote, which replace null with a
     * default.
     */
    public void setValue(ParameterField field, String value) {
        if (field == null) {
            return;
        }

        int ordinal = field.ordinal();
        values[ordinal] = value;
    }

    public void setState(ParameterField field, OverrideState state) {
        if (field == null) {
            return;
        }

        if (state == null) {
            state = OverrideState.NONE;
        }

        int ordinal = field.ordinal();
        states[ordinal] = state;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        if (note == null) {
            note = "";
        }

        this.note = note;
    }
}
