/*
 * Ordered set of named filter values. ValueUtil.equalSets compares sets and ValueUtil.findValue
 * searches them by name. copy rebuilds the array entry by entry through each value type's own copy
 * method.
 */
package CVS.q.j.price;

public class ValueSet {


    public ValueSet(LabeledValue[] values) {
        items = values;
    }


    public LabeledValue[] getItems() {
        return items;
    }


    /**
     * Checks Quote, PairValue, VectorValue, OptionArrayValue and TreeValue in turn. Any other
     * kind, including a plain LabeledValue or a null entry, leaves null in that slot of the copy.
     * The new array always has the same length as the original.
     */
    public ValueSet copy() {

        LabeledValue[] values = new LabeledValue[items.length];

        for (int i = 0; i < items.length; ++i) {

            if (items[i] instanceof Quote) {
                Quote record = (Quote) items[i];
                values[i] = record.copy();
            } else if (items[i] instanceof PairValue) {
                PairValue value = (PairValue) items[i];
                values[i] = value.copy();
            } else if (items[i] instanceof VectorValue) {
                VectorValue options = (VectorValue) items[i];
                values[i] = options.copy();
            } else if (items[i] instanceof OptionArrayValue) {
                OptionArrayValue options = (OptionArrayValue) items[i];
                values[i] = options.copy();
            } else if (items[i] instanceof TreeValue) {
                TreeValue tree = (TreeValue) items[i];
                values[i] = tree.copy();
            }
        }

        return new ValueSet(values);
    }


    private LabeledValue[] items;
}
