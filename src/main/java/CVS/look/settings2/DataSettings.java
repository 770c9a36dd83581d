/*
 * Bundles per-product settings with one ColumnSettings and moves them as a unit through copying,
 * cloning and XML. Each ProductSettings in the list is owned by this object: incoming ones are
 * stored as copies, and discarded ones are released in copyFrom and release. findProduct and
 * putProduct match entries by equality of their product, so putProduct keeps one entry per
 * product. saveToXml writes a "data" element with "products" and "columns" children, the same
 * layout loadFromXml reads.
 */
package CVS.look.settings2;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.pricing.columns.PositionEntry;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Iterator;

/** product and column settings */
public class DataSettings extends LifecycleObject
{
    /**
     * ProductSettings entries; every access to this list is synchronized on it.
     */
    private ObjectList products;

    private ColumnSettings columns;

    public DataSettings()
    {
        this.products = new ObjectList();
        this.columns = new ColumnSettings();
    }

    @Override
    public void release()
    {
        if (isReleased2())
        {
            return;
        }

        // Releases the columns first, then each product entry, then the list itself, all before
        // the base release.
        columns.release();
        synchronized (products)
        {
            for (Iterator i = products.iterator(); i.hasNext();)
            {
                ProductSettings ps = (ProductSettings)i.next();
                ps.release();
            }
            products.release();
        }

        super.release();
    }


    public void copyFrom(DataSettings ds)
    {
        // Copying from null or from itself does nothing; a self-copy would otherwise release the
        // very entries it is about to copy.
        if (ds == null || ds == this)
        {
            return;
        }
        try
        {
            // Locks this list first and the source list second while swapping contents.
            synchronized (products)
            {
                for (Iterator i = products.iterator(); i.hasNext();)
                {
                    ProductSettings pss = (ProductSettings)i.next();
                    pss.release();
                }
                products.clear();

                synchronized (ds.products)
                {
                    for (Iterator i = ds.products.iterator(); i.hasNext(); )
                    {
                        ProductSettings ps = (ProductSettings)i.next();
                        // Each source entry is copied, so the two objects never share a
                        // ProductSettings.
                        ProductSettings lps = new ProductSettings(ps);
                        products.add(lps);
                    }
                }
            }

            columns.copyFrom(ds.columns);
        }
        catch (Throwable e)
        {
            // A failure mid-copy is reported and can leave this object partly updated.
            ErrorReporter.report(e, this.getClass(), "PRM - update the data settings");
        }
    }

    /** clone operation */
    @Override
    public Object clone()
    {
        // Builds a fresh instance and fills it through copyFrom instead of super.clone(), so the
        // products are separate copies.
        final DataSettings ds = this;
        final DataSettings newDs = new DataSettings();
        newDs.copyFrom(ds);
        return newDs;
    }

    /** a product setting - may be null */
    public ProductSettings findProduct(PositionEntry pe)
    {
        synchronized (products)
        {
            // Linear scan that returns the first entry whose product equals pe, or null when none
            // matches.
            for (int i = 0; i<products.size(); i++)
            {
                final ProductSettings ps = (ProductSettings)products.get(i);
                if (ps.getProduct().equals(pe))
                {
                    return ps;
                }
            }

            return null;
        }
    }

    /** add/replace the product setting - stores a copy */
    public void putProduct(ProductSettings ps)
    {
        // The lock is reentrant, so the nested findProduct runs inside it, and lookup plus insert
        // happen as one step.
        synchronized (products)
        {
            // replace
            ProductSettings ps0 = findProduct(ps.getProduct());
            if (ps0 != null)
            {
                // An existing entry is updated in place, so references already returned by
                // findProduct see the new values.
                ps0.copyFrom(ps);
            }
            else
            {
                // store a copy
                final ProductSettings ps1 = new ProductSettings(ps);
                products.add(ps1);
            }
        }
    }


    public ColumnSettings getColumnSettings()
    {
        return columns;
    }

    public void loadFromXml(XmlNode root)
    {
        try
        {
            final XmlNode data = root.getChild("data");
            // Without a "data" element nothing is changed.
            if (data == null)
            {
                return;
            }

            // 1 - product settings
            final XmlNode ps = data.getChild("products");
            // Products are replaced only when a "products" element exists; children for which
            // fromXml returns null are skipped.
            if (ps != null)
            {
                synchronized (products)
                {
                    products.clear();
                    for (Iterator i = ps.getChildren().iterator(); i.hasNext(); )
                    {
                        final XmlNode ps1 = (XmlNode)i.next();
                        final ProductSettings ps1v = ProductSettings.fromXml(ps1);
                        if (ps1v != null)
                        {
                            products.add(ps1v);
                        }
                    }
                }
            }

            // 2 - columns
            columns.loadColumns(data);
        }
        catch (Throwable ex)
        {
            ErrorReporter.report(ex, this.getClass(), "PRM - load the data settings from XML");
        }
    }

    public void saveToXml(XmlNode root)
    {
        try
        {
            final XmlNode data = new XmlNode("data");
            // The data node is attached before it is filled, so a failure midway leaves a partial
            // element under root.
            root.addChild(data);

            // 1 - save the product settings
            final XmlNode products0 = new XmlNode("products");
            data.addChild(products0);

            synchronized (products)
            {
                for (Iterator i = products.iterator(); i.hasNext(); )
                {
                    final ProductSettings ps1 = (ProductSettings)i.next();
                    final XmlNode nps1 = ProductSettings.toXml(ps1);
                    products0.addChild(nps1);
                }
            }

            // 2 - save the column settings
            columns.saveColumns(data);
        }
        catch (Throwable ex)
        {
            ErrorReporter.report(ex, this.getClass(), "PRM - save the data settings to XML");
        }
    }
}
