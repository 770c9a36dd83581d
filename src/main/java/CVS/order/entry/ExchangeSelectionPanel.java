/*
 * Swing panel that shows one order entry panel at a time, chosen through an ExchangeSelector from
 * the known exchange sessions plus an "all_exchanges" panel. The constructor shows a loading label
 * and starts ContentBuildTask, whose worker thread calls refreshContent. buildPane then creates
 * each order entry panel on the event thread, and ContentSwapTask or NoExchangesTask updates the
 * view. onExchangeSelected records the all-exchanges choice in the shared ExchangeRouter for the
 * current mode and swaps the visible panel.
 */
package CVS.order.entry;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.ExchangeData;
import CVS.contract.ExchangesData;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

public class ExchangeSelectionPanel extends ComponentPanel
{

    private boolean enabled;
    private Vector exchangeIds;
    private Hashtable exchangePanels;
    ExchangeRouter router;
    JLabel loadingLabel;
    private ComponentPanel contentPane;
    ExchangeSelector modeSelector;
    private SelectionListener selectionListener;
    PanelMode mode;
    private Font font;
    boolean showHeader;

    public ExchangeSelectionPanel(ExchangeRouter router, final PanelMode mode,
        boolean enabled, boolean showHeader)
    {
        this.router = router;
        this.mode = mode;
        this.enabled = enabled;
        this.showHeader = showHeader;
        font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

        FontMetrics metrics = FallbackFont.getMetrics(font);

        //Sorted array
        ExchangesData exData = ExchangesData.getInstance();
        // Each id is the string form of a session entry; the list is sorted, and ExchangeRouter
        // uses the same form for its keys.
        ObjectListView dataView = exData.getSessionInfoAll();
        exchangeIds = new Vector();

        if (dataView != null)
        {
            for (int i = 0; i < dataView.size(); i++)
            {
                ExchangeData data = (ExchangeData)dataView.get(i);
                exchangeIds.addElement(data.toString());
            }
        }

        Sorter.sort(exchangeIds);

        exchangePanels = new Hashtable(exchangeIds.size());

        loadingLabel = new JLabel(Messages.getMessage("General",
                    "loading_message") + " ...", JLabel.CENTER);

        setLayout(new BorderLayout());
        add(loadingLabel, BorderLayout.CENTER);

        // Keeps the layout's preferred width but fixes the preferred height at 300.
        setPreferredSize(new Dimension(getPreferredSize().width, 300));

        modeSelector = new ExchangeSelector();
        modeSelector.setFont(font);
        // The selector starts on all exchanges when the router's flag for this panel's mode is
        // set; any mode other than ORDER_TYPE reads the quantity flag.
        modeSelector.setAllSelected(mode.equals(PanelMode.ORDER_TYPE) ? router.getAllExchangesForOrderType() :
                router.getAllExchangesForOrderQty());

        int height = Math.max(modeSelector.getPreferredSize().height, 25);
        // Allows room for two six-character labels plus padding, plus the height less 8. For
        // example, a 'W' 10 pixels wide and a height of 25 give (60 + 40) * 2 + 25 - 8 = 217.
        int width = ((metrics.charWidth('W') * 6) + 40) * 2 + height - 8;
        Dimension selectorSize = new Dimension(width, height);
        modeSelector.setPreferredSize(selectorSize);
        modeSelector.setMaximumSize(selectorSize);
        modeSelector.setMinimumSize(selectorSize);

        // The build runs on a worker thread, and the loading label stays in place until
        // ContentSwapTask removes it.
        ContentBuildTask task = new ContentBuildTask(this,
                "OrderEntry - build content pane");
        task.start();
    }

    @Override
    public void destroy()
    {
        if (canClose())
        {
            return;
        }

        // Destroys each per-exchange panel and then the all_exchanges panel; ids whose panel was
        // never built are skipped.
        for (int i = 0; i < exchangeIds.size(); i++)
        {
            String id = (String)exchangeIds.elementAt(i);
            OrderEntryPanel ep = (OrderEntryPanel)exchangePanels.get(id);

            if (ep != null)
            {
                ep.destroy();
            }
        }

        //All exchanges panel
        OrderEntryPanel ep = (OrderEntryPanel)exchangePanels.get(
                "all_exchanges");

        if (ep != null)
        {
            ep.destroy();
        }

        modeSelector.removeListener(selectionListener);
        modeSelector.destroy();

        if (contentPane != null)
        {
            contentPane.removeAll();
            contentPane = null;
        }

        router = null;
        exchangeIds.clear();
        exchangePanels.clear();

        super.destroy();
    }

    final void refreshContent()
    {
        // With no sessions, nothing is built; the loading label's text is replaced with a
        // no-exchanges message.
        if (exchangeIds.size() == 0)
        {
            NoExchangesTask task = new NoExchangesTask(this);
            SwingUtils.invokeLater(task);
        }
        else
        {
            // Runs on the worker thread. A null pane means the build was abandoned because the
            // panel can close, or it failed before the content pane existed, so nothing is swapped
            // in.
            ComponentPanel newPane = buildPane();

            if (newPane != null)
            {
                ContentSwapTask task = new ContentSwapTask(this, newPane);
                SwingUtils.invokeLater(task);
            }
        }
    }

    private ComponentPanel buildPane()
    {
        try
        {
            // Holds the panels built so far so they can be destroyed if the build is abandoned
            // partway through.
            ObjectList tmp = new ObjectList(exchangeIds.size());

            modeSelector.setExchanges(exchangeIds);

            selectionListener = new SelectionListener(this);

            modeSelector.addListener(selectionListener);

            for (int i = 0; i < exchangeIds.size(); i++)
            {
                // Checked before each panel so that closing stops the build early; panels already
                // made are destroyed rather than registered.
                if (canClose())
                {
                    destroyPanels(tmp);
                    return null;
                }

                String id = (String)exchangeIds.elementAt(i);

                ExchangePanelTask task = new ExchangePanelTask(this, id,
                        enabled);

                // Each OrderEntryPanel is created on the event thread, and this worker waits for
                // it to finish before reading the result.
                SwingUtils.invokeAndWait(task);

                tmp.add(task.getExchangePanel());
            }

            //All exchanges panel
            ExchangePanelTask task = new ExchangePanelTask(this,
                    "all_exchanges", enabled);
            SwingUtils.invokeAndWait(task);

            OrderEntryPanel allExchangesP = task.getExchangePanel();

            if (canClose())
            {
                destroyPanels(tmp);
                allExchangesP.destroy();
                return null;
            }

            for (int i = 0; i < tmp.size(); i++)
            {
                OrderEntryPanel ep = (OrderEntryPanel)tmp.get(i);

                // Each exchange panel gets the parent's current width and this panel's preferred
                // height, which is 300 as set in the constructor unless it has been changed since.
                ep.setPreferredSize(new Dimension(getParent().getWidth(),
                        getPreferredSize().height));

                // Panels are keyed by getSymbol(), while the lookups elsewhere use exchange ids,
                // so the two must match.
                exchangePanels.put(ep.getSymbol(), ep);
            }

            exchangePanels.put(allExchangesP.getSymbol(), allExchangesP);

            // A late close skips building the content pane, but the panels registered above stay
            // in exchangePanels.
            if (canClose())
            {
                return null;
            }

            contentPane = new ComponentPanel();

            contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));

            contentPane.add(Box.createVerticalStrut(10));

            if (showHeader)
            {
                JLabel exchSelect = new JLabel(Messages.getMessage("Properties",
                            "Exchanges"));
                exchSelect.setFont(font);

                ComponentPanel exchangeHeader = new ComponentPanel();
                exchangeHeader.setLayout(new BoxLayout(exchangeHeader,
                        BoxLayout.X_AXIS));
                exchangeHeader.add(Box.createHorizontalStrut(5));
                exchangeHeader.add(exchSelect);
                exchangeHeader.add(Box.createHorizontalGlue());
                exchangeHeader.add(modeSelector);
                exchangeHeader.add(Box.createHorizontalStrut(20));

                contentPane.add(exchangeHeader);
            }

            String selectedId;

            // The first panel shown is the all-exchanges panel, or otherwise the first id in
            // sorted order.
            if (modeSelector.isAllExchanges())
            {
                selectedId = "all_exchanges";
            }
            else
            {
                selectedId = (String)exchangeIds.elementAt(0);
            }

            contentPane.add((Component)exchangePanels.get(selectedId));

            contentPane.add(Box.createVerticalGlue());
        }
        catch (Throwable t)
        {
            // Any failure is reported, and whatever contentPane holds is returned, which is null
            // if the pane was never created.
            ErrorReporter.report(t, this.getClass(),
                "Pane in ClicksOnPriceScalePanel - invoke and wait");
        }

        return contentPane;
    }

    private void destroyPanels(ObjectList panels)
    {
        for (int i = 0; i < panels.size(); i++)
        {
            ((OrderEntryPanel)panels.get(i)).destroy();
        }
    }

    public ExchangeSelector getModeSelector()
    {
        return modeSelector;
    }

    public void setExchangesEnabled(boolean val)
    {
        // A failure for one id, such as a panel not yet in exchangePanels, is swallowed so the
        // remaining panels and the all_exchanges panel are still updated.
        if (exchangeIds != null)
        {
            for (int i = 0; i < exchangeIds.size(); i++)
            {
                String id = (String)exchangeIds.elementAt(i);

                try
                {
                    OrderEntryPanel o = ((OrderEntryPanel)exchangePanels.get(id));
                    o.setOverridesEnabled(val);
                }
                catch (Throwable e)
                {
                }
            }
        }

        //All exchanges panel
        OrderEntryPanel ep = (OrderEntryPanel)exchangePanels.get(
                "all_exchanges");

        if (ep != null)
        {
            ep.setOverridesEnabled(val);
        }
    }

    final void updateExchanges()
    {
        // Called by ContentBuildTask right after refreshContent; each id's panel is looked up and
        // told to recompute its gaps.
        if (exchangeIds != null)
        {
            for (int i = 0; i < exchangeIds.size(); i++)
            {
                String id = (String)exchangeIds.elementAt(i);
                OrderEntryPanel o = ((OrderEntryPanel)exchangePanels.get(id));
                o.updateAllGaps();
            }
        }

        //All exchanges panel
        OrderEntryPanel ep = (OrderEntryPanel)exchangePanels.get(
                "all_exchanges");

        if (ep != null)
        {
            ep.updateAllGaps();
        }
    }

    final void onExchangeSelected(String exchangeId)
    {
        try
        {
            if (modeSelector != null)
            {
                // Stores the selector's all-exchanges state in the router flag for this panel's
                // mode, which the router's lookups then use.
                if (mode.equals(PanelMode.ORDER_TYPE))
                {
                    router.setAllExchangesForOrderType(modeSelector
                        .isAllExchanges());
                }
                else if (mode.equals(PanelMode.QTY_TYPE))
                {
                    router.setAllExchangesForOrderQty(modeSelector
                        .isAllExchanges());
                }
            }

            if (contentPane != null)
            {
                //Remove order entry panel
                int indexToRemove = -1;

                // Only the first OrderEntryPanel child is removed, since the content pane holds
                // one at a time.
                for (int i = 0; i < contentPane.getComponentCount(); i++)
                {
                    if (contentPane.getComponent(i) instanceof OrderEntryPanel)
                    {
                        indexToRemove = i;

                        break;
                    }
                }

                if (indexToRemove != -1)
                {
                    contentPane.remove(indexToRemove);
                }

                contentPane.validate();

                // An id with no registered panel leaves the pane without an order entry panel.
                if (exchangePanels.get(exchangeId) != null)
                {
                    contentPane.add((Component)exchangePanels.get(exchangeId));
                }

                contentPane.validate();
                repaint();
                onAction();
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, this.getClass(),
                "ClicksOnPriceScalePanel - eventExchangeSelected");
        }
    }
}
