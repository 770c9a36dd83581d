/*
 * A BasicItem whose display label is always the fixed text "Instruments", whatever its key.
 */
package CVS.M.treefilter.view;

public class InstrumentsGroupItem extends BasicItem {

    public InstrumentsGroupItem(String key) {
        super(key, "Instruments");
    }
}
