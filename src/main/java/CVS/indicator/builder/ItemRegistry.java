/*
 * Keeps two kinds of entries: Indicator objects in the Y collections and IndicatorFormula objects
 * in the W collections, each split into a primary and a secondary group. Every group has an
 * ordered list for the views plus a name-keyed table for lookup, and the allY and allW lists hold
 * both groups together in insertion order. A secondary entry is refused when its name is already a
 * primary entry or a name known to IndicatorRegistry (for Y) or IndicatorFactory (for W). Lookup
 * by name checks the primary group first.
 */
package CVS.indicator.builder;

import CVS.chart.IndicatorFactory;
import CVS.chart.IndicatorRegistry;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

public class ItemRegistry {
    /**
     * Each list and its table must change together so views and name lookup agree; clearAll and
     * the add methods keep them paired.
     */
    private ObjectList primaryYItems = new ObjectList();

    private NullSafeHashtable yByNamePrimary;

    private ObjectList primaryWItems = new ObjectList();

    private NullSafeHashtable wByNamePrimary;

    private ObjectList secondaryYItems = new ObjectList();

    private NullSafeHashtable yByNameSecondary;

    private ObjectList secondaryWItems = new ObjectList();

    private NullSafeHashtable wByNameSecondary;

    /**
     * Primary and secondary Y entries in the order they were added; removeY also removes entries
     * from here.
     */
    private ObjectList allYItems = new ObjectList();

    private ObjectList allWItems = new ObjectList();

    public ItemRegistry() {
        yByNamePrimary = new NullSafeHashtable();
        wByNamePrimary = new NullSafeHashtable();
        yByNameSecondary = new NullSafeHashtable();
        wByNameSecondary = new NullSafeHashtable();
    }

    public ObjectListView getPrimaryYView() {
        return primaryYItems.getView();
    }

    public ObjectListView getPrimaryWView() {
        return primaryWItems.getView();
    }

    public ObjectListView getSecondaryYView() {
        return secondaryYItems.getView();
    }

    public ObjectListView getSecondaryWView() {
        return secondaryWItems.getView();
    }

    public ObjectListView getAllYView() {
        return allYItems.getView();
    }

    public ObjectListView getAllWView() {
        return allWItems.getView();
    }

    /**
     * Empties every list and table, so all views and lookups report nothing afterwards.
     */
    void clearAll() {
        primaryYItems.clear();
        yByNamePrimary.clear();

        primaryWItems.clear();
        wByNamePrimary.clear();

        secondaryYItems.clear();
        yByNameSecondary.clear();

        secondaryWItems.clear();
        wByNameSecondary.clear();

        allYItems.clear();
        allWItems.clear();
    }

    /**
     * There is no duplicate check, so adding the same name twice leaves two entries in
     * primaryYItems and allYItems.
     */
    void addPrimaryY(Indicator ind) {
        if (ind == null) return;

        primaryYItems.add(ind);
        yByNamePrimary.put(ind.getName(), ind);
        allYItems.add(ind);

    }

    /**
     * Each list is scanned from index 0 and the loop stops at the first case-insensitive name
     * match. For example, with primary entries "RSI" then "rsi", passing "rsi" matches "RSI"
     * first. The secondary list and table are not touched.
     */
    void removeY(Indicator ind) {
        yByNamePrimary.remove(ind.getName());

        for (int i = 0; i < primaryYItems.size(); i++) {
            Indicator tyInd = (Indicator) primaryYItems.get(i);

            if (ind.getName().equalsIgnoreCase(tyInd.getName())) {
                primaryYItems.removeRange(i, 1);
                break;
            }
        }

        for (int i = 0; i < allYItems.size(); i++) {
            Indicator tyInd = (Indicator) allYItems.get(i);

            if (ind.getName().equalsIgnoreCase(tyInd.getName())) {
                allYItems.removeRange(i, 1);
                break;
            }
        }
    }

    /**
     * A secondary Y is rejected when it is null, when a primary Y already uses the name, or when
     * IndicatorRegistry already lists the name; only accepted entries are marked custom. Another
     * secondary entry with the same name is not checked.
     */
    void addSecondaryY(Indicator ind) {
        if (ind == null) {
            return;
        }

        if (yByNamePrimary.get(ind.getName()) != null) {
            return;
        }

        if (IndicatorRegistry.getIndicatorNames().indexOfEqual(ind.getName()) >= 0) {
            return;
        }

        secondaryYItems.add(ind);
        yByNameSecondary.put(ind.getName(), ind);
        allYItems.add(ind);
        ind.setCustom(true);
    }

    void addPrimaryW(IndicatorFormula ind) {
        if (ind == null)
            return;

        primaryWItems.add(ind);
        wByNamePrimary.put(ind.getName(), ind);
        allWItems.add(ind);
    }

    void removeW(IndicatorFormula ind) {
        wByNamePrimary.remove(ind.getName());

        for (int i = 0; i < primaryWItems.size(); i++) {
            IndicatorFormula tfmla = (IndicatorFormula) primaryWItems.get(i);

            if (ind.getName().equalsIgnoreCase(tfmla.getName())) {
                primaryWItems.removeRange(i, 1);
                break;
            }
        }

        for (int i = 0; i < allWItems.size(); i++) {
            IndicatorFormula tfmla = (IndicatorFormula) allWItems.get(i);

            if (ind.getName().equalsIgnoreCase(tfmla.getName())) {
                allWItems.removeRange(i, 1);
                break;
            }
        }

    }

    /**
     * Follows the same rules as addSecondaryY but checks IndicatorFactory's names and marks
     * accepted entries visible instead of custom.
     */
    void addSecondaryW(IndicatorFormula ind) {
        if (ind == null) return;

        if (wByNamePrimary.get(ind.getName()) != null) {
            return;
        }

        if (IndicatorFactory.getIndicatorNames().
                indexOfEqual(ind.getName()) >= 0) {
            return;
        }

        allWItems.add(ind);
        secondaryWItems.add(ind);
        wByNameSecondary.put(ind.getName(), ind);
        ind.setVisible(true);
    }

    /**
     * Checks the primary table first, so when a name exists in both groups the primary entry wins;
     * returns null when neither group has it.
     */
    Indicator findY(String indName) {
        if (yByNamePrimary.get(indName) != null) {
            return (Indicator) yByNamePrimary.get(indName);
        }

        if (yByNameSecondary.get(indName) != null) {
            return (Indicator) yByNameSecondary.get(indName);
        }
        return null;
    }
    Indicator findPrimaryY(String indName) {
        if (yByNamePrimary.get(indName) != null) {
            return (Indicator) yByNamePrimary.get(indName);
        }
        return null;
    }


    Indicator findSecondaryY(String indName) {
        if (yByNameSecondary.get(indName) != null) {
            return (Indicator) yByNameSecondary.get(indName);
        }
        return null;
    }

    IndicatorFormula findW(String indName) {
        if (wByNamePrimary.get(indName) != null) {
            return (IndicatorFormula) wByNamePrimary.get(indName);
        }

        if (wByNameSecondary.get(indName) != null) {
            return (IndicatorFormula) wByNameSecondary.get(indName);
        }
        return null;
    }

    /**
     * Public, unlike the other find methods, so code outside this package can look up primary
     * formulas.
     */
    public IndicatorFormula findPrimaryW(String indName) {
        if (wByNamePrimary.get(indName) != null) {
            return (IndicatorFormula) wByNamePrimary.get(indName);
        }
        return null;
    }

    public IndicatorFormula findSecondaryW(String indName) {
        if (wByNameSecondary.get(indName) != null) {
            return (IndicatorFormula) wByNameSecondary.get(indName);
        }
        return null;
    }
}
