/*
 * Base for panels that show a filtered view of strike quotes, taken from an ObjectListView
 * selection, in one or more tables. The constructor builds a FilterState from the subclass hooks
 * createRoot and createFilter. applyFilter then replaces the current filter value, collects the
 * matching quotes with buildSnapshot, clears the per-key counts and passes the list to the
 * subclass fillTable before calling refresh. countKey tallies keys into a sorted map while tables
 * fill, and captureScroll and restoreScroll let subclasses save and restore scroll offsets through
 * buildModel and loadSnapshot.
 */
package CVS.q.j.tables;

import CVS.ComponentsV2.ComponentPanel;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.derivatives2.ProductType;
import CVS.derivatives2.StrikeQuote;
import CVS.q.j.price.FilterState;
import CVS.q.j.price.ValueSet;
import CVS.equity.derivatives.settings.EquityDerivativesSettings;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.ColorRole;

import java.awt.Color;
import java.awt.Font;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JScrollPane;

public abstract class AbstractTablePanel extends ComponentPanel
{
    private AbstractContentPane model;
    private ObjectListView selection;
    protected EquityDerivativesSettings settings;
    private ProductType source;
    private FilterState filter;
    /**
     * A TreeMap of String keys to Double tallies, so iterating getCounts visits the keys in sorted
     * order.
     */
    private Map counts;

    public AbstractTablePanel(AbstractContentPane model, ProductType source, EquityDerivativesSettings settings,
    ObjectListView selection)
    {
        this.model = model;
        this.source = source;
        this.settings = settings;
        this.selection = selection;
        this.counts = new TreeMap();
        // Runs inside this constructor, so subclass overrides of createRoot and createFilter
        // execute before subclass fields are initialised and can rely only on their arguments.
        buildFilter(source, settings, selection);
    }

    @Override

    public void destroy()
    {
        if (canClose())
        {
            return;
        }

        super.destroy();
        if (filter != null)
        {
            filter.release();
        }

        settings = null;
        source = null;
        selection = null;
        model = null;
    }

    public ProductType getSource()
    {
        return source;
    }

    public ObjectListView getSelection()
    {
        return selection;
    }

    protected abstract void fillTable(ObjectList list, boolean rebuild);

    public abstract void refresh();

    public abstract void activate();

    public abstract void onEvent(ColorRole event);

    private void applyFont(Font font)
    {
    }

    @Override
    public void setFont(Font font)
    {
        super.setFont(font);
        // settings is null before this constructor assigns it and after destroy, so the guard
        // covers calls made in either phase.
        if (settings == null || canClose())
        {
            return;
        }

        applyFont(font);
    }

    @Override
    public void setBackground(Color color)
    {
        super.setBackground(color);
        if (settings == null || canClose())
        {
            return;
        }
    }

    @Override
    public void setForeground(Color color)
    {
        super.setForeground(color);
        if (settings == null || canClose())
        {
            return;
        }
    }

    protected void buildFilter(ProductType source, EquityDerivativesSettings settings, ObjectListView selection)
    {
        ValueSet root = createRoot(source, selection);
        ValueSet current = createFilter(root, settings);
        this.filter = new FilterState(root);
        this.filter.setCurrent(current);
    }

    protected abstract ValueSet createRoot(ProductType source, ObjectListView selection);

    protected abstract ValueSet createFilter(ValueSet root, EquityDerivativesSettings settings);

    public ValueSet getIncluded()
    {
        return (this.filter != null ? this.filter.getInitial() : null);
    }

    public ValueSet getExcluded()
    {
        return (this.filter != null ? this.filter.getCurrent() : null);
    }

    public void applyFilter(ValueSet value, boolean rebuild)
    {
        if (this.filter == null)
        {
            return;
        }

        // setCurrent reports whether the value changed. An unchanged filter returns here, so the
        // tables are not refilled.
        boolean changed = this.filter.setCurrent(value);
        if (!changed)
        {
            return;
        }

        ObjectList list = buildSnapshot(this.selection);
        // Counts are cleared before fillTable so that the countKey calls made during the fill
        // start from zero. The snapshot list is released after the table has consumed it.
        clearCounts();
        fillTable(list, rebuild);
        list.release();
        refresh();
    }

    private void clearCounts()
    {
        this.counts.clear();
    }

    public Map getCounts()
    {
        return counts;
    }

    protected void countKey(String key)
    {
        if (!this.counts.containsKey(key))
        {
            // The first sighting of a key stores 1.0 and each later one adds one. For example,
            // keys "A", "B", "A" give {A=2.0, B=1.0}.
            this.counts.put(key, 1.0D);
        }
        else
        {
            double value = (Double)this.counts.get(key);
            this.counts.replace(key, ++value);
        }
    }

    protected ObjectList buildSnapshot(ObjectListView selection)
    {
        // Capacity is the size of the whole selection, which is the upper bound on matches.
        ObjectList list = new ObjectList(selection.size());
        FilterState localFilter = this.filter;
        // With no filter, the returned list is empty rather than the full selection.
        if (localFilter != null)
        {
            // Iterates while holding the lock of the backing list, so other code that synchronises
            // on that list cannot change it mid-scan.
            synchronized (selection.getList())
            {
                Iterator iter = selection.iterator();

                while (iter.hasNext())
                {
                    // Every element is cast to StrikeQuote, so any other element type throws
                    // ClassCastException.
                    StrikeQuote quote = (StrikeQuote)iter.next();
                    boolean flag = localFilter.matches(quote);
                    if (flag)
                    {
                        list.add(quote);
                    }
                }
            }
        }

        return list;
    }

    public abstract ObjectList buildModel();

    public abstract void loadSnapshot(ObjectList list);

    protected Element2 captureScroll(JScrollPane pane)
    {
        // A null pane yields null instead of a position.
        if (pane == null)
        {
            return null;
        }

        int x = pane.getHorizontalScrollBar().getValue();
        int y = pane.getVerticalScrollBar().getValue();
        return new Element2(x, y);
    }

    protected void restoreScroll(JScrollPane pane, Element2 position)
    {
        // position must not be null, since its getX and getY are called directly.
        pane.getHorizontalScrollBar().setValue(position.getX());
        pane.getVerticalScrollBar().setValue(position.getY());
    }
}
