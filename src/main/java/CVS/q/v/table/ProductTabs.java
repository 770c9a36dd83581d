/*
 * Shows one tab per product, each a StrategyPanel kept in tabsByProduct under its PositionEntry,
 * and keeps the tabs in step with a PositionRiskModel whose callbacks arrive through
 * PricingListener. A callback made off the Swing event thread is wrapped in a task and re-posted
 * with invokeLater, so tab and panel changes run on the event thread. Product adds and removes
 * rebuild the whole tab strip in label order and then reselect the earlier product. Position, node
 * and snapshot updates go only to the matching panel. Tab colouring gives FORE to the selected tab
 * alone, and only while the pane mode is FORE.
 */
package CVS.q.v.table;

import CVS.ComponentsV2.DisposablePanel;
import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.look.settings2.FontKey;
import CVS.look.settings2.PrmSettings;
import CVS.orderentry2.NetPosition;
import CVS.pricing.columns.PositionEntry;
import CVS.pricing.columns.PricingLogger;
import CVS.q.v.positions.Position2;
import CVS.q.v.positions.PositionRiskModel;
import CVS.q.v.positions.PricingListener;
import CVS.q.v.positions.ProductPositionManager;
import CVS.q.v.positions.RiskSnapshot;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;
import CVS.util.Sorter;
import CVS.util.SwingUtils;

import java.awt.Component;
import java.awt.Font;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JTabbedPane;

class ProductTabs extends CloseAndMaxTabbedPane implements PricingListener
{
    /**
     * Replaced by applySettings, and used when onRequestsChanged builds new panels; dispose sets
     * it to null.
     */
    private PrmSettings settings;

    /**
     * Pane-wide Side; only when it is FORE does the selected tab get FORE, and every other tab
     * gets BACK.
     */
    private Side mode;

    private PositionRiskModel productSource;

    /**
     * Maps each product's PositionEntry to its StrategyPanel. rebuildTabs reads it, and panels are
     * destroyed here when they are replaced, removed or disposed.
     */
    private Hashtable tabsByProduct;

    /**
     * Last product seen on a selected panel tab, kept so onRequestsChanged can reselect it when
     * the current tab is not a StrategyPanel, such as the "-" placeholder.
     */
    private PositionEntry selectedProduct;

    private RefreshListener refreshListener;

    // ----------------------------------------------------------------

    public ProductTabs(PrmSettings settings, Side mode)
    {
        super(JTabbedPane.TOP);

        this.settings = settings;
        this.mode     = mode;
        this.selectedProduct = null;

        setScrollButtonsVisible(false);
        setTabBorderVisible(false);

        tabsByProduct = new Hashtable();

        // The model gets this pane as its callback target; the first panels are then built from
        // its current positions.
        productSource = new PositionRiskModel( settings.getDisplaySettings(), this);

        ObjectListView products = productSource.getPositions();

        // Holds the backing list's lock while iterating, so writers that lock the same list wait
        // until all panels are mapped.
        synchronized(products.getList())
        {
            for (Iterator i=products.iterator(); i.hasNext(); )
            {
                           ProductPositionManager product = (ProductPositionManager)i.next();
                StrategyPanel panel   = new StrategyPanel(product, settings);

                tabsByProduct.put(product.getProduct(), panel);
            }
        }

        refreshListener = new RefreshListener(this);
        addTabListener(refreshListener);

        // Tabs are laid out only once the map is full; with no positions a single "-" placeholder
        // tab is shown.
        rebuildTabs(tabsByProduct);

        updateTabColors();
    }

    // ----------------------------------------------------------------

    public void dispose()
    {
        // Detaches the refresh listener before tabs are removed and panels destroyed.
        removeTabListener(refreshListener);

        removeAll();

        // removeAll has already taken the panels off the pane; here each panel is destroyed and
        // the map cleared, so a later update finds no panel.
        synchronized(tabsByProduct)
        {
            for (Iterator i=tabsByProduct.values().iterator(); i.hasNext(); )
            {
                StrategyPanel panel = (StrategyPanel)i.next();
                panel.destroy();
            }

            tabsByProduct.clear();
        }

        productSource.release();

        settings = null;
    }

    // ----------------------------------------------------------------

    public void setMode(Side mode)
    {
        this.mode = mode;

        updateTabColors();
    }

    // ----------------------------------------------------------------

    final void updateTabColors()
    {
        try
        {
            // Read once into a local, so one pass uses a single mode value.
            Side mode = this.mode;
            int    selIndex = getSelectedIndex();

            for (int i=0; i<getTabCount(); i++)
            {
                   Component comp = getComponentAt(i);
                // Skips tabs that are not panels, such as the "-" placeholder.
                if ( comp == null || !(comp instanceof StrategyPanel) )
                    continue;

                StrategyPanel panel = (StrategyPanel)comp;

                // Example: with three tabs, tab 1 selected and mode FORE, tab 1 becomes FORE and
                // tabs 0 and 2 BACK; in mode BACK all three are BACK.
                if (i == selIndex && mode == Side.FORE)
                {
                    panel.setMode(Side.FORE);
                }
                else
                {
                    panel.setMode(Side.BACK);
                }
            }
        }
        catch(Throwable    t)
        {
            // A failure is reported, not thrown, so tabs after the failing one may keep their old
            // mode.
            ErrorReporter.report(t, getClass(), "PRM - update tabs ground");
        }
    }

    // ----------------------------------------------------------------

    public void applySettings(PrmSettings settings)
    {
        try
        {
            this.settings = settings;

            Font      oldFont = this.getFont();
            Font     fontFont = settings      .getPricingSettings().getFont(FontKey.FRAME);

            // When the FRAME font differs, both the tab labels and the pane's own font get the new
            // font.
            if ( !oldFont.equals(fontFont) )
            {
                setTabFont( fontFont  );
                this .setFont( fontFont  );
            }

            // Every panel gets the new settings, whether or not the font changed.
            for (int i=0; i<getTabCount(); i++)
            {
                   Component comp = getComponentAt(i);
                if ( comp == null || !(comp instanceof StrategyPanel) )
                    continue;

                StrategyPanel panel = (StrategyPanel)comp;
                    panel.applySettings(settings);
            }
        }
        catch(Throwable    t)
        {
            ErrorReporter.report(t, getClass(), "PRM - update tabs settings");
        }
    }

    // ----------------------------------------------------------------

    private void rebuildTabs(Hashtable tabsByProduct)
    {
        // Tabs are only taken off the pane here, not destroyed; the map still owns the panels.
        removeAll();

        ObjectList products = new ObjectList( tabsByProduct.size() );

        // Hashtable methods lock on the table one call at a time, so the whole key walk is wrapped
        // in one lock.
        synchronized(tabsByProduct)
        {
            for (Enumeration e=tabsByProduct.keys(); e.hasMoreElements(); )
            {
                PositionEntry entry = (PositionEntry)e.nextElement();
                products.add(entry);
            }
        }

        // Sorted by label, so keys "B" and "A" give tabs "A" then "B".
        Sorter.sort(products, new ProductComparator(this));

        for (Iterator i=products.iterator(); i.hasNext(); )
        {
            PositionEntry  key = (PositionEntry)i.next();
            StrategyPanel   tab = (StrategyPanel)tabsByProduct.get(key);

            addTab( key.toString(),  tab );
        }

        // An empty map still leaves one "-" tab, so the pane is never left without tabs.
        if ( products.size() == 0 )
            addTab("-", new DisposablePanel());

        products.release();
    }

    // ----------------------------------------------------------------

    @Override
    public void onRequestsChanged(PositionRiskModel source, PositionEntry[] added, PositionEntry[] removed)
    {
        // Off the event thread the call is re-posted as a ProductsChangedTask, which replays this
        // method later with the same arguments.
        if ( !SwingUtils.isOnEventThread() )
        {
            RunnableTask awt = new ProductsChangedTask(this, source, added, removed);
            SwingUtils.invokeLater(awt);
            return;
        }

        PricingLogger.getInstance().logArray("prod added"  , added  );
        PricingLogger.getInstance().logArray("prod removed", removed);

        // Uses the product on the selected tab and remembers it; when that tab is not a panel,
        // falls back to the product remembered earlier.
        PositionEntry key = getSelectedProduct();
        if (key == null)
        {
            key = this.selectedProduct;
        }
        else
        {
            this.selectedProduct = key;
        }

        // Removals run first: each mapped panel is destroyed and unmapped, and entries with no
        // panel are ignored.
        for (int i=0; i<removed.length; i++)
        {
            PositionEntry entry = removed[i];
            StrategyPanel panel = (StrategyPanel)tabsByProduct.remove( entry );
            if ( panel != null )
                panel.destroy();
        }

        for (int i=0; i<added.length; i++)
        {
            PositionEntry entry = added[i];

            // An added entry that already has a panel gets a fresh one and the old panel is
            // destroyed, so a duplicate add leaves a single panel.
            StrategyPanel oldPanel = (StrategyPanel)tabsByProduct.remove( entry );
            if ( oldPanel != null )
                oldPanel.destroy();

            ProductPositionManager bag = source.findPosition( entry );
            StrategyPanel     tab = new StrategyPanel(bag, settings);

            tabsByProduct.put(entry, tab);
        }

        // Indexes shift after the sorted rebuild, so the earlier selection is found again by
        // product; if that product was removed, indexOfProduct gives -1 and the selection stays
        // where the rebuild left it.
        rebuildTabs(tabsByProduct);

        selectTab( key );
        // Colours are recomputed because the selected tab may have moved.
        updateTabColors();
    }

    // ----------------------------------------------------------------

    @Override
    public void onPositionsChanged(ProductPositionManager account, NetPosition[] positions, NetPosition[] previous)
    {
        // Same dispatch as onRequestsChanged, using PositionsChangedTask.
        if ( !SwingUtils.isOnEventThread() )
        {
            SwingUtils.invokeLater( new PositionsChangedTask(this, account, positions, previous) );
            return;
        }

        PositionEntry  key = account.getProduct();
        // Updates for a product with no panel, such as one just removed, are dropped.
        StrategyPanel tab = (StrategyPanel)tabsByProduct.get(key);
        if (tab != null)
        {
            tab.onDataChanged(positions, previous);
        }
    }

    // ----------------------------------------------------------------

    @Override
    public void onNodeChanged(Position2 update)
    {
        if ( !SwingUtils.isOnEventThread() )
        {
            SwingUtils.invokeLater( new ValueUpdateTask(this, update) );
            return;
        }

        PositionEntry  key = update.getRequest();
        StrategyPanel tab = (StrategyPanel)tabsByProduct.get(key);
        if (tab != null)
        {
            tab.onPositionSelected(update);
        }
    }

    // ----------------------------------------------------------------

    @Override
    public void onEvent(RiskSnapshot flag)
    {
        if ( !SwingUtils.isOnEventThread() )
        {
            SwingUtils.invokeLater( new FlagUpdateTask(this, flag) );
            return;
        }
        // The empty check runs only after the hop to the event thread; an empty snapshot reaches
        // no panel.
        if ( flag.getPositions().size() == 0 )
            return;

        PositionEntry  key = flag.getInstrument();
        StrategyPanel tab = (StrategyPanel)tabsByProduct.get(key);
        if (tab != null)
        {
            tab.handleUpdate(flag);
        }
    }

    // ----------------------------------------------------------------

    private PositionEntry getSelectedProduct()
    {
        PositionEntry result = null;

        // Gives null when the selected tab is not a StrategyPanel.
        Component comp = getComponentAt( getSelectedIndex() );
        if ( comp != null && (comp instanceof StrategyPanel) )
        {
            StrategyPanel panel = (StrategyPanel)comp;
            result = panel.getStrategy().getProduct();
        }

        return result;
    }

    // ----------------------------------------------------------------

    private void selectTab(PositionEntry product)
    {
        // A null or unknown product leaves the selection unchanged.
        int tabIndex = indexOfProduct(product);
        if (tabIndex >= 0)
            setSelectedIndex(tabIndex);
    }

    // ----------------------------------------------------------------

    private int indexOfProduct(PositionEntry   product)
    {
        int result = -1;
        if (product == null)
            return result;

        // Linear scan; the first panel tab whose product equals the argument wins.
        for (int i=0; i<getTabCount(); i++)
        {
            Component comp = getComponentAt(i);

            if ( comp != null && (comp instanceof StrategyPanel) )
            {
                StrategyPanel panel = (StrategyPanel)comp;
                PositionEntry entry = panel.getStrategy().getProduct();

                if ( entry.equals(product) )
                {
                    result = i;
                    break;
                }
            }
        }

        return result;
    }

    // ----------------------------------------------------------------
}
