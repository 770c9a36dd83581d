/*
 * Keeps a master list of securities beside the displayed model items, and shows those whose
 * uppercased toString contains the filter text. setFilter rebuilds the display from the master
 * list, keeping only securities whose precision suits an enabled include flag. Since all three
 * flags start false, setFilterFlags must enable some before setFilter shows anything. Generic
 * addElement and removeElement calls are routed through addContract and removeContract.
 */
package CVS.contract.lookup;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Security;

import java.util.Iterator;
import java.util.Objects;

class FilterableContractList extends ObjectListModel {
    /**
     * Stored uppercased; the empty string means no text filter.
     */
    private String filter = "";
    private ObjectList contracts = new ObjectList();

    private boolean includeFutures;
    private boolean includeOptions;
    private boolean includeStrategies;
    final TooltipList owner;

    public FilterableContractList(TooltipList owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void release() {
        if (this.isReleased2()) {
            return;
        }

        contracts.release();
        filter = "";
        super.release();
    }

    public void addContract(Security c) {
        contracts.removeIdentity(c);

        // With filter "ES", a security whose toString uppercases to "MES" is shown; an empty
        // filter shows every security.
        if (filter.length() == 0 || ((Object) c).toString().toUpperCase().indexOf(filter) >= 0) {
            super.addElement(c);
        }
    }

    @Override
    public void addElements(ObjectListView view) {
        contracts.addAll(view);

        // Only the text filter applies on this path; the include flags are not consulted.
        if (filter.length() == 0) {
            super.addElements(view);
        } else {
            ObjectList temp = new ObjectList(view.size());

            for (int i = 0; i < view.size(); i++) {
                Security c = (Security) view.get(i);
                String text = ((Object) c).toString().toUpperCase();

                if (text.indexOf(filter) >= 0) {
                    temp.add(c);
                }
            }

            super.addElements(temp.getView());
            temp.release();
        }
    }

    public void removeContract(Security c) {
        contracts.removeIdentity(c);
        super.removeElement(c);
    }

    @Override
    public void removeAllElements() {
        contracts.clear();
        super.removeAllElements();
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String s) {
        s = s.toUpperCase();

        // An unchanged filter skips the rebuild unless the owner's filtering field is true.
        if (filter.equals(s) && owner.filtering == false) {
            return; //#defense the filter has not changed
        }

        filter = s;
        super.removeAllElements();

        // An empty filter keeps master-list order and lets only the include flags decide what is
        // shown.
        if (s.length() == 0) {
            ObjectList t = new ObjectList();

            for (Iterator i = contracts.iterator(); i.hasNext(); ) {
                Security c = (Security) i.next();
                addMatching(t, c);
            }

            super.addElements(t.getView());
        } else {
            ObjectList start = new ObjectList();
            ObjectList middle = new ObjectList();
            ObjectList end = new ObjectList();

            for (int i = 0; i < contracts.size(); i++) {
                Security c = (Security) contracts.get(i);
                String text = ((Object) c).toString().toUpperCase();
                int index = text.indexOf(s);

                // A match at index 0 goes to start, a match at short name length plus 3 goes to
                // middle (for example a 4-character short name and a match at index 7), and any
                // other match goes to end. The three groups are shown in that order.
                if (index >= 0) {
                    if (index == 0) {
                        addMatching(start, c);
                    } else {
                        if (index == c.getShortName().length() + 3) {
                            addMatching(middle, c);
                        } else {
                            addMatching(end, c);
                        }
                    }
                }
            }

            super.addElements(start.getView());
            super.addElements(middle.getView());
            super.addElements(end.getView());

            start.release();
            middle.release();
            end.release();
        }
    }

    /**
     * Precision 1 needs futures, 0 needs options and 2 needs strategies. These values are
     * distinct, so c is added at most once, and any other precision is never added.
     */
    private void addMatching(ObjectList start, Security c) {
        if (includeFutures && c.getPrecision() == 1) {
            start.add(c);
        }

        if (includeOptions && c.getPrecision() == 0) {
            start.add(c);
        }

        if (includeStrategies && c.getPrecision() == 2) {
            start.add(c);
        }
    }

    final void setFilterFlags(boolean futures, boolean options, boolean strats) {
        includeOptions = options;
        includeStrategies = strats;
        includeFutures = futures;
    }

    @Override
    public void removeElement(Object o) {
        removeContract((Security) o);
    }

    @Override
    public void addElement(Object o) {
        addContract((Security) o);
    }
}
