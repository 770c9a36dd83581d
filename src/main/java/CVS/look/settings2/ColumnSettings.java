/*
 * Holds the table's available columns and the user's selected columns, and round-trips the
 * selection through XML as short text codes. The constructor fills the available list once from
 * ColumnType and seeds a default selection. setSelectedColumns, copyFrom and loadColumns replace
 * the selection, and saveColumns writes it out. Each change and each save of the selection locks
 * the selectedColumns list itself, so a save never sees a half-replaced list. columnCode and
 * parseColumnCode must stay mirror images, or saved selections stop loading back.
 */
package CVS.look.settings2;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.pricing.columns.ColumnType;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Iterator;

/** column settings */
public class ColumnSettings extends LifecycleObject
{
    /**
     * Every ColumnType except INSTRUMENT, built in the constructor and not changed afterwards.
     */
    private ObjectList allColumns;
    /**
     * Ordered ColumnEntry list; this order is the order written by saveColumns and restored by
     * loadColumns.
     */
    private ObjectList selectedColumns;

    public ColumnSettings()
    {
        final ColumnType[] tts = ColumnType.values();
        allColumns = new ObjectList(tts.length);
        for (int i = 0; i<tts.length; i++)
        {
            // INSTRUMENT is left out of the choosable columns, but parseColumnCode still maps
            // "ins" back to it, so a loaded selection can contain it.
            if (tts[i] != ColumnType.INSTRUMENT)
            {
                allColumns.add(new ColumnEntry(tts[i]));
            }
        }

        // Default selection when nothing is loaded: QUANTITY, DELTA and ADJUSTED_QUANTITY, in that
        // order.
        selectedColumns = new ObjectList(3);

        selectedColumns.add(new ColumnEntry(ColumnType.QUANTITY));
        selectedColumns.add(new ColumnEntry(ColumnType.DELTA));
        selectedColumns.add(new ColumnEntry(ColumnType.ADJUSTED_QUANTITY));
    }


    @Override
    public void release()
    {
        // Makes release idempotent; a second call returns before touching the already released
        // lists.
        if (isReleased2())
        {
            return;
        }

        selectedColumns.release();
        allColumns.release();

        super.release();
    }

    public ObjectListView getAllColumns()
    {
        return allColumns.getView();
    }

    public ObjectListView getSelectedColumns()
    {
        return selectedColumns.getView();
    }

    public void setSelectedColumns(ObjectListView values)
    {
        // A null argument leaves the current selection untouched.
        if (values == null)
        {
            return;
        }

        // Clear and add run under one lock, so saveColumns, which locks the same list, sees either
        // the old selection or the new one.
        synchronized (selectedColumns)
        {
            selectedColumns.clear();
            selectedColumns.addAll(values);
        }
    }

    /** saves the current column list to the node */
    public void saveColumns(XmlNode node)
    {
        final XmlNode columns = new XmlNode("columns");
        // If the loop fails, the failure is reported and the possibly partial "columns" node is
        // still attached to node below.
        try
        {
            synchronized (selectedColumns)
            {
                for (Iterator i = selectedColumns.iterator(); i.hasNext();)
                {
                    final ColumnEntry e = (ColumnEntry)i.next();
                    final XmlNode col = new XmlNode("col");
                    // A type with no case in columnCode gets a fallback code that parseColumnCode
                    // does not accept, so that column is dropped on reload.
                    col.setAttribute("id", columnCode(e.getType()));
                    columns.addChild(col);
                }
            }
        }
        catch (Throwable ex)
        {
            ErrorReporter.report(ex, this.getClass(), "PRM - columns - save to xml");
        }
        node.addChild(columns);
    }


    /** loads the selected columns from the node */
    public void loadColumns(XmlNode node)
    {
        try
        {
            final XmlNode columnsNode = node.getChild("columns");
            if (columnsNode != null)
            {
                // Entries are collected in a temporary list first, so a node with no valid entries
                // does not wipe the selection.
                final ObjectList ll = new ObjectList(columnsNode.getChildCount());

                for (Iterator i = columnsNode.getChildren().iterator(); i.hasNext();)
                {
                    final XmlNode col = (XmlNode)i.next();
                    // Children with any other tag are ignored. Example: col id="qty", col
                    // id="bogus" and a col without id yield a selection of just QUANTITY.
                    if (col.getCode().equals("col"))
                    {
                        final String header = col.getAttribute("id");
                        if (header == null)
                        {
                            continue;
                        }
                        final ColumnType ct = parseColumnCode(header);
                        if (ct == null)
                        {
                            continue;
                        }

                        ll.add(new ColumnEntry(ct));
                    }
                }

                // If no child parsed, for example an empty columns node, the current selection is
                // kept.
                if (ll.size() > 0)
                {
                    setSelectedColumns(ll.getView());
                }

                // The temporary list is released only after its entries have been passed to
                // setSelectedColumns.
                ll.release();
            }
        }
        catch (Throwable ex)
        {
            ErrorReporter.report(ex, this.getClass(), "PRM - columns - load from xml");
        }
    }

    private String columnCode(ColumnType columnType)
    {
        switch (columnType)
        {
            case INSTRUMENT:
                return "ins";
            case QUANTITY:
                return "qty";
            case ADJUSTED_QUANTITY:
                return "adj";
            case DELTA:
                return "delta";
            case GAMMA:
                return "gamma";
            case THETA:
                return "theta";
            case VEGA:
                return "vega";
            case RHO:
                return "rho";
            case VOLATILITY:
                return "vol";
            case FAIR_VALUE:
                return "fair";
        }
        return "";
    }

    /**
     * Inverse of columnCode. Codes compare case-sensitively, and unknown codes return null, which
     * loadColumns skips.
     */
    private ColumnType parseColumnCode(String code)
    {
        if (code.equals("qty"))
        {
            return ColumnType.QUANTITY;
        }
        if (code.equals("ins"))
        {
            return ColumnType.INSTRUMENT;
        }
        if (code.equals("adj"))
        {
            return ColumnType.ADJUSTED_QUANTITY;
        }
        if (code.equals("delta"))
        {
            return ColumnType.DELTA;
        }
        if (code.equals("gamma"))
        {
            return ColumnType.GAMMA;
        }
        if (code.equals("theta"))
        {
            return ColumnType.THETA;
        }
        if (code.equals("vega"))
        {
            return ColumnType.VEGA;
        }
        if (code.equals("rho"))
        {
            return ColumnType.RHO;
        }
        if (code.equals("vol"))
        {
            return ColumnType.VOLATILITY;
        }
        if (code.equals("fair"))
        {
            return ColumnType.FAIR_VALUE;
        }

        return null;
    }

    /**
     * Precondition: cs must not be null, since getSelectedColumns is called on it. Only this
     * object's selection is locked, not the source's.
     */
    public void copyFrom(ColumnSettings cs)
    {
        // all-columns always stays the same

        synchronized (selectedColumns)
        {
            selectedColumns.clear();
            selectedColumns.addAll(cs.getSelectedColumns());
        }
    }
}
