/*
 * List entry that pairs a contract with an optional suffix and displays the contract name,
 * followed by " - suffix" when the suffix is non-empty.
 */
package CVS.stocks.search;

import CVS.contract.Contract;

import java.util.Objects;

class InstrumentLabel {

    private Contract instrument;
    private String suffix;
    private String label;

    public InstrumentLabel(Contract instrument, String suffix) {
        this.instrument = instrument;
        this.suffix = suffix;
        // A null contract gives an empty name, so (null, "X") displays " - X" and (contract named
        // "ABC", "") displays just "ABC".
        this.label = (instrument == null) ? "" : instrument.getName();
        if (suffix != null && suffix.length() > 0) label += " - " + suffix;
    }

    public Contract getInstrument() {
        return instrument;
    }

    @Override
    public String toString() {
        return label;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        InstrumentLabel other = (InstrumentLabel) o;

        if (!Objects.equals(instrument, other.instrument)) return false;
        if (!Objects.equals(suffix, other.suffix)) return false;
        return Objects.equals(label, other.label);
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals() compares, using the usual 31 multiplier, so
        // equal labels hash alike.
        int result = instrument != null ? instrument.hashCode() : 0;
        result = 31 * result + (suffix != null ? suffix.hashCode() : 0);
        result = 31 * result + (label != null ? label.hashCode() : 0);
        return result;
    }
}
