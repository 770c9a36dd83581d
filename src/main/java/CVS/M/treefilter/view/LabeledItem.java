/*
 * A SelectableItem with no extra state; InstrumentItem and ItemCheckBox build on it.
 */
package CVS.M.treefilter.view;

public class LabeledItem extends SelectableItem {

    public LabeledItem(String key, String label) {
        super(key, label);
    }
}
