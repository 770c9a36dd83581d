/*
 * Coordinates the what-if panel. It owns the view, the greeks engine, per-page scenario settings,
 * the pages grouped from positions and the outside listeners. View events arrive through
 * ControllerListener and engine changes reach the view through GreeksBinder; both are wired in the
 * constructor and detached in release. setUnderlying resolves contracts into option positions,
 * rebuilds the pages and pushes scenario, flags and pricing settings into each page. setActivePage
 * and getPage choose the visible page, postponing activation until the page exists.
 */
package CVS.whatif;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.ComponentsV2.ComponentPanel;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.FutureMonthCode;
import CVS.contract.OptionRoot;
import CVS.contract.UnderlyingResolver;
import CVS.contract.YearCode;
import CVS.order.Side;
import CVS.order.entry3.ContractUtil;
import CVS.quotes.OptionChainCache;
import CVS.quotes.OrderCodeEntry;
import CVS.quotes.ServerAPI;
import CVS.ui.options.GreeksSettings;
import CVS.util.DebugLogger;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.util.Objects;

public class WhatIfController extends LifecycleObject
{
    /**
     * Holds WhatIfListener2 entries; each notify method casts every entry to that type.
     */
    private ObjectList listeners;
    /**
     * Replaced by every postponed activation and cleared only when getPage matches all of its
     * keys.
     */
    private PendingRequest pendingRequest;
    private ExpiryTracker expiries;
    private GreeksBinder binder;
    private ControllerListener controllerListener;
    private boolean active;
    private WhatIfView positions;
    /**
     * Stays null until setUnderlying finds a position with an underlying, so every loop over pages
     * checks for null first.
     */
    private ObjectList pages=null;
    /**
     * The page last made visible by setActivePage; it is cleared when pages are rebuilt and on
     * release.
     */
    private WhatIfPage activePage=null;
    private WhatIfModel3 greeksEngine;
    private WhatIfModel pageSettings;

    /**
     * Flags and calc settings are cached so that pages created later by setUnderlying receive them
     * too.
     */
    private boolean fixedRates;
    private boolean useMidPrices;
    private boolean useLognormal;
    private GreeksSettings calcSettings;

    public WhatIfController()
    {
        this.positions=new WhatIfView();
        this.greeksEngine=new WhatIfModel3();
        this.expiries=new ExpiryTracker(this);
        this.listeners=new ObjectList(1);
        this.pageSettings=new WhatIfModel();

        // The view reports to the controller through this listener, and the engine reports to the
        // view through the binder; release undoes both registrations.
        final ControllerListener listener=new ControllerListener(this);
        this.controllerListener=listener;
        this.positions.addListener(this.controllerListener);

        final GreeksBinder _binder=new GreeksBinder(this,this.positions,this.greeksEngine);
        this.binder=_binder;
        this.greeksEngine.addListener(this.binder);
    }

    @Override
    public void release()
    {
        if (this.isReleased2())
            return;

        // Every page is released before the active page is hidden and dropped.
        if (this.pages!=null)
        {
            for (int i=0;i<this.pages.size();i++)
            {
                final WhatIfPage p=(WhatIfPage)this.pages.get(i);
                p.release();
            }
            this.pages.release();
            this.pages=null;
        }

        if (this.activePage!=null)
        {
            this.activePage.setVisible(false);
            this.activePage=null;
        }

        // The binder is detached before clear nulls its references, so no engine change reaches it
        // afterwards.
        this.greeksEngine.removeListener(this.binder);
        this.binder.clear();
        this.greeksEngine.release();
        this.positions.removeListener(this.controllerListener);
        this.positions.destroy();
        this.pageSettings.release();
        this.expiries.release();
        this.listeners.release();

        super.release();
    }

    public void setActive(boolean flag)
    {
        // Listeners get onEnable or onDisable only when the flag actually changes.
        if (this.active==flag)
            return;

        this.active=flag;

        if (flag)
            this.positions.showPanel();
        else
            this.positions.hidePanel();

        this.notifyEnabled(flag);
    }

    public boolean isActive()
    {
        return this.active;
    }

    /**
     * Readiness follows the view's simulation switch.
     */
    public boolean isReady()
    {
        return this.positions.isSimulationOn();
    }

    public ComponentPanel getPanel()
    {
        return this.positions;
    }

    public void loadSettings(final WhatIfSettings ss)
    {
        try
        {
            // Page notifications stay paused while visibility, view state and engine activity are
            // restored, and resume before the scenarios are handed out.
            this.pausePages();

            this.setActive(ss.isVisible());

            this.positions.setState(ss.getSettings());

            // The engine runs only when the restored view state has simulation switched on.
            if (this.positions.isSimulationOn())
                this.enableGreeksEngine();
            else
                this.disableGreeksEngine();

            this.resumePages();

            // The restored config is first stored for the current active page; a page found by the
            // saved key receives it again below.
            this.pageSettings.setChangedConfig(this.activePage,ss.getSettings());
            final PageKey activePageKey=ss.getPageKey();
            if (activePageKey!=null)
            {
                // This local only chooses which page gets the saved config; the active page field
                // is not changed. When no page has the key, the config is stored with a null page.
                WhatIfPage activePage=null;
                if (this.pages!=null)
                {
                    for (int i=0;i<this.pages.size();i++)
                    {
                        final WhatIfPage p=(WhatIfPage)this.pages.get(i);
                        if (p.getPageKey().equals(activePageKey))
                        {
                            activePage=p;
                            break;
                        }
                    }
                    this.pageSettings.setChangedConfig(activePage,ss.getSettings());
                }
            }
            // Each page then receives the scenario pageSettings now holds for it.
            if (this.pages!=null)
            {
                for (int i=0;i<this.pages.size();i++)
                {
                    final WhatIfPage p=(WhatIfPage)this.pages.get(i);
                    p.setSettings(this.pageSettings.getScenario(p));
                }
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t,getClass(),"WIC: load settings");
        }
    }

    public void saveSettings(final WhatIfSettings to)
    {
        try
        {
            to.setVisible(this.active);
            to.setSettings(this.positions.getState());
            // The page key is written only when a page is active, so loading such settings skips
            // the page lookup.
            if (this.activePage!=null)
                to.setPageKey(this.activePage.getPageKey());
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t,getClass(),"WIC: save settings");
        }
    }

    public void setUnderlying(final ObjectListView _positions)
    {
        try
        {
            final long from=System.currentTimeMillis();

            // Expiries are rebuilt from scratch, one add per accepted position.
            this.expiries.clear();

            final ObjectList newPositions=new ObjectList(_positions.size());
            try
            {
                final OptionChainCache cache=ServerAPI.getInstance().
                    getContractsHandler().
                    getPerpetualMapper();
                final ContractFactory factory=ContractFactory.getInstance();
                for (int i=0;i<_positions.size();i++)
                {
                    final Contract instrument=(Contract)_positions.get(i);
                    ContractDetails d=null;
                    if (!factory.isOption(instrument))
                    {
                        // Only simple contracts that the factory cannot resolve continue. Without
                        // a default chain d stays null and the contract is dropped, as it is when
                        // createPosition returns null.
                        if (factory.canResolve(instrument)||!factory.isSimpleContract(instrument))
                            continue;

                        // non-option contracts are resolved through their default option chain
                        final OrderCodeEntry x=cache.getDefaultChain(instrument.getInstrument());
                        if (x!=null)
                        {
                            final ContractDetails resolved=UnderlyingResolver.createPosition(
                                instrument,
                                x.getDetails(),
                                ContractUtil.getSeries(instrument),
                                null,
                                0L);

                            if (resolved==null)
                                continue;
                            d=resolved;
                        }
                    }
                    else
                    {
                        final ContractDetails option=factory.asOption(instrument);
                        // An option is kept only with a zero timestamp, no option type and a
                        // settlement.
                        if (option.getTimestamp()!=0L||option.getOptionType()!=null||option.getSettlement()==null)
                            continue;
                        d=option;
                    }

                    if (d!=null)
                    {
                        newPositions.add(d);
                        this.expiries.addExpiry(d.getSettlement());
                    }
                }
            }
            catch (Throwable t)
            {
                // A failure while resolving is reported, and the positions gathered before it are
                // still used.
                ErrorReporter.report(t,getClass(),"what-if: set underlying to "+_positions.toString());
            }

            // Distinct underlyings are kept by equals in first-seen order. For example, positions
            // on A, B and A yield [A, B].
            final ObjectList underlyings=new ObjectList();
            for (int i=0;i<newPositions.size();i++)
            {
                final ContractDetails p=(ContractDetails)newPositions.get(i);
                final Contract newContract=p.getUnderlying();
                if (newContract!=null)
                {
                    boolean foundContract=false;
                    for (int j=0;j<underlyings.size();j++)
                    {
                        final Contract u=(Contract)underlyings.get(j);
                        if (u.equals(newContract))
                        {
                            foundContract=true;
                            break;
                        }
                    }
                    if (!foundContract)
                        underlyings.add(newContract);
                }
            }
            this.positions.setPositions(underlyings.getView());
            underlyings.release();

            // pages are rebuilt once, from the first position that has an underlying
            for (int i=0;i<newPositions.size();i++)
            {
                final ContractDetails position=(ContractDetails)newPositions.get(i);
                WhatIfPage p=null;
                WhatIfUnderlying under=null;
                // Positions without an underlying are logged and skipped; if none has one, the old
                // pages stay as they were.
                if (position==null||position.getUnderlying()==null)
                {
                    DebugLogger.archiveLog("WIC: null underlying for "+position);
                    continue;
                }

                // Old pages are released and the active page is forgotten before regrouping.
                if (this.pages!=null)
                {
                    for (int j=0;j<this.pages.size();j++)
                    {
                        final WhatIfPage page=(WhatIfPage)this.pages.get(j);
                        page.release();
                    }
                    this.pages.release();
                    pages=null;
                    this.activePage=null;
                }

                // The aggregator groups all accepted positions into pages, not only the first one.
                final PositionAggregator aggregator=new PositionAggregator(newPositions.getView());
                this.pages=aggregator.groupPositions();
                aggregator.release();
                this.pageSettings.setPositions(pages.getView());

                // The first usable position supplies the underlying, settlement, month code and
                // year code; no resolver is given.
                under=new WhatIfUnderlying(
                    position.getUnderlying(),
                    position.getSettlement(),
                    position.getContract2().getMonthCode(),
                    position.getContract2().getYearCode(),
                    null);

                // p is null when no page matches these keys, and it is passed on as is.
                p=this.findPage(under.getUnderlying(),under.getSettlementModel(),under.getValueModel(),under.getShiftModel());

                this.positions.applyState(p,under);

                // The view state that results from applyState becomes the stored config for that
                // page.
                this.pageSettings.setChangedConfig(p,this.positions.getState());

                break;
            }
            newPositions.release();

            // Every page then receives its scenario, the cached flags and the calc settings,
            // including values set before these pages existed.
            if (this.pages!=null)
            {
                for (int i=0;i<this.pages.size();i++)
                {
                    final WhatIfPage p=(WhatIfPage)this.pages.get(i);
                    p.setSettings(this.pageSettings.getScenario(p));
                    p.setOptions(this.fixedRates,this.useMidPrices,this.useLognormal);
                    p.setPricing(this.calcSettings);
                }
            }

            final long to=System.currentTimeMillis();
            // Logs how long the whole rebuild took in milliseconds.
            DebugLogger.archiveLog("WIC: set underlying for "+_positions+" took "+(to-from)+"ms");
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t,getClass(),"WIC:set underlying for "+_positions);
        }
    }

    public void setActivePage(
        final Contract security,
        final OptionRoot quoteSource,
        final FutureMonthCode dataFeed,
        final YearCode priceFeed,
        final PositionResolver positionResolver)
    {
        DebugLogger.archiveLog("WIC: set active page for "+security+", "+quoteSource+", "+dataFeed+", "+priceFeed);

        try
        {
            // When no page matches, the keys are saved and any earlier pending request is
            // overwritten. The resolver is not kept, so the later getPage call supplies its own.
            WhatIfPage activation = this.findPage(security,quoteSource,dataFeed,priceFeed);
            if (activation==null)
            {
                // remembered until the matching page is requested via getPage
                this.pendingRequest=new PendingRequest(this);
                this.pendingRequest.instrument=security;
                this.pendingRequest.series=quoteSource;
                this.pendingRequest.marketData=dataFeed;
                this.pendingRequest.priceType=priceFeed;
                DebugLogger.archiveLog("WIC: page activation postponed");
                return;
            }

            final WhatIfUnderlying under = new WhatIfUnderlying(
                security,
                quoteSource,
                dataFeed,
                priceFeed,
                positionResolver);
            // The view state is applied before the visibility switch, and the previous page is
            // hidden before the new one is shown. Even reactivating the same page hides it and
            // then shows it again.
            this.positions.applyState(activation,under);

            if (this.activePage!=null)
                this.activePage.setVisible(false);

            this.activePage=activation;
            this.activePage.setVisible(true);
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t,getClass(),
                "WIC: set active page for "+security+", "+quoteSource+", "+dataFeed+", "+priceFeed);
        }
    }

    public WhatIfPage getPage(
        final Contract security,
        final OptionRoot quoteSource,
        final FutureMonthCode dataFeed,
        final YearCode priceFeed,
        final PositionResolver positionResolver)
    {
        try
        {
            WhatIfPage p = this.findPage(security,quoteSource,dataFeed,priceFeed);

            if (p!=null)
            {
                // All four keys are compared with Objects.equals, so null matches null. The
                // request is cleared before the call, so setActivePage, which now finds the page,
                // does not save it again.
                if (this.pendingRequest!=null&&
                    Objects.equals(this.pendingRequest.instrument,security)&&
                    Objects.equals(this.pendingRequest.series,quoteSource)&&
                    Objects.equals(this.pendingRequest.marketData,dataFeed)&&
                    Objects.equals(this.pendingRequest.priceType,priceFeed))
                {
                    this.pendingRequest=null;
                    this.setActivePage(security,quoteSource,dataFeed,priceFeed,positionResolver);
                }
            }
            // Returns the page whether or not a pending request was completed; null when no page
            // matches or on error.
            return p;
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t,getClass(),
                "WIC: get page for "+security+", "+dataFeed+", "+priceFeed);
            return null;
        }
    }

    private WhatIfPage findPage(
        final Contract security,
        final OptionRoot quoteSource,
        final FutureMonthCode dataFeed,
        final YearCode priceFeed)
    {
        if (this.pages==null)
            return null;

        try
        {
            for (int i=0;i<this.pages.size();i++)
            {
                final WhatIfPage p=(WhatIfPage)this.pages.get(i);
                final PageKey pk=p.getPageKey();

                // Security must be equal. The three quote source clauses together require both
                // sources to be null, or both to be non-null and equal. For example, a page with
                // no source never matches a request with a source. Data feed and price feed must
                // be equal when both are non-null, otherwise both null. The first matching page in
                // list order wins.
                if (pk.getSecurity().equals(security)&&
                    ((pk.getQuoteSource()==null)||
                     (quoteSource==null)||
                     (pk.getQuoteSource().equals(quoteSource)))&&
                    ((pk.getQuoteSource()!=null)||
                     (quoteSource==null))&&
                    ((pk.getQuoteSource()==null)||
                     (quoteSource!=null))&&
                    (((dataFeed!=null)&&
                      (pk.getDataFeed()!=null))?
                     dataFeed.equals(pk.getDataFeed()):
                     (dataFeed==pk.getDataFeed()))&&
                    (((priceFeed!=null)&&
                      (pk.getPriceFeed()!=null))?
                     priceFeed.equals(pk.getPriceFeed()):
                     (priceFeed==pk.getPriceFeed())))
                {
                    return p;
                }
            }
            return null;
        }
        catch (Throwable t)
        {
            // A failure during matching is reported and treated as no page found.
            ErrorReporter.report(t,getClass(),"what-if: get greeks page for ["+
                security+", "+dataFeed+", "+priceFeed+"]");
            return null;
        }
    }

    private void resumePages()
    {
        if (this.pages!=null)
        {
            for (int i=0;i<this.pages.size();i++)
            {
                final WhatIfPage p=(WhatIfPage)this.pages.get(i);
                p.enableNotifications();
            }
        }
    }

    private void pausePages()
    {
        if (this.pages!=null)
        {
            for (int i=0;i<this.pages.size();i++)
            {
                final WhatIfPage p=(WhatIfPage)this.pages.get(i);
                p.disableNotifications();
            }
        }
    }

    final void requestGreeksUpdate()
    {
        try
        {
            // Stores the view state for the active page and the view's positions as trades before
            // each page gets its scenario.
            this.pageSettings.setChangedConfig(this.activePage,this.positions.getState());

            this.pageSettings.setTrades(this.positions.getPositions());
            if (this.pages!=null)
            {
                for (int i=0;i<this.pages.size();i++)
                {
                    final WhatIfPage p=(WhatIfPage)this.pages.get(i);
                    p.setSettings(this.pageSettings.getScenario(p));
                    // A greeks update activates every page, while requestVolatilityUpdate
                    // deactivates them; the rest of the two sequences is the same.
                    p.onActivate();
                }
            }

            this.greeksEngine.setSourceAndConfig(this.activePage,this.positions.getState());
            this.greeksEngine.setQuote(this.positions.getPositions());
            // The engine gets the active page, the view state and the positions before it is
            // marked dirty.
            this.greeksEngine.markDirty();
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t,getClass(),"WIC: request greeks update");
        }
    }

    final void requestVolatilityUpdate()
    {
        try
        {
            this.pageSettings.setChangedConfig(this.activePage,this.positions.getState());

            this.pageSettings.setTrades(this.positions.getPositions());
            if (this.pages!=null)
            {
                for (int i=0;i<this.pages.size();i++)
                {
                    final WhatIfPage p=(WhatIfPage)this.pages.get(i);
                    p.setSettings(this.pageSettings.getScenario(p));
                    p.onDeactivate();
                }
            }

            this.greeksEngine.setSourceAndConfig(this.activePage,this.positions.getState());
            this.greeksEngine.setQuote(this.positions.getPositions());
            // Unlike requestGreeksUpdate, this asks the engine for a recalculation rather than
            // marking it dirty.
            this.greeksEngine.requestRecalc();
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t,getClass(),"WIC: request volatility update");
        }
    }

    /**
     * Called on view updates and by loadSettings when simulation is on.
     */
    final void enableGreeksEngine()
    {
        this.greeksEngine.setActive(true);
    }

    final void disableGreeksEngine()
    {
        this.greeksEngine.setActive(false);
    }

    public void addPosition(final Contract security)
    {
        this.positions.addPosition(security);
    }

    public void removePosition(final Contract position)
    {
        this.positions.removePosition(position);
    }

    public WhatIfModel3 getGreeksEngine()
    {
        return this.greeksEngine;
    }

    public void setCalculationFlags(
        final boolean fixedRates,
        final boolean midPrices,
        final boolean lognormal)
    {
        // The flags are cached for pages built later; each existing page gets them and is
        // deactivated, and the engine gets them as WhatIfOptions.
        this.fixedRates=fixedRates;
        this.useMidPrices=midPrices;
        this.useLognormal=lognormal;

        if (this.pages!=null)
        {
            for (int i=0;i<this.pages.size();i++)
            {
                final WhatIfPage p=(WhatIfPage)this.pages.get(i);
                p.setOptions(fixedRates,midPrices,lognormal);
                p.onDeactivate();
            }
        }

        final WhatIfOptions options=new WhatIfOptions(fixedRates,midPrices,lognormal);
        this.greeksEngine.setInput(options);
    }

    public void setCalcSettings(final GreeksSettings settings)
    {
        // Only the pages receive the pricing settings; the engine is not told here.
        this.calcSettings=settings;
        if (this.pages!=null)
        {
            for (int i=0;i<this.pages.size();i++)
            {
                final WhatIfPage p=(WhatIfPage)this.pages.get(i);
                p.setPricing(settings);
                p.onDeactivate();
            }
        }
    }

    public Color getPositionColor(final Contract security)
    {
        // Returns null without a position, the blue RGB 10,130,250 for a BUY side, and red for any
        // other side.
        final WhatIfPosition position=this.positions.findPosition(security);
        if (position==null)
            return null;
        else if (position.getAccount()==Side.BUY)
            return new Color(10,130,250);
        else
            return Color.RED;
    }

    public Color getNeutralColor()
    {
        return Color.WHITE;
    }

    public void addListener(final WhatIfListener2 listener)
    {
        this.listeners.add(listener);
    }

    public void removeListener(final WhatIfListener2 listener)
    {
        // Removal matches by identity, so an equal but distinct listener is not removed.
        this.listeners.removeIdentity(listener);
    }

    final void notifyShow()
    {
        // Listeners are called in list order on the calling thread.
        for (int i=0;i<this.listeners.size();i++)
        {
            final WhatIfListener2 l=(WhatIfListener2)this.listeners.get(i);
            l.onShow2();
        }
    }

    final void notifyHide()
    {
        for (int i=0;i<this.listeners.size();i++)
        {
            final WhatIfListener2 l=(WhatIfListener2)this.listeners.get(i);
            l.onHide2();
        }
    }

    final void notifyRefresh()
    {
        for (int i=0;i<this.listeners.size();i++)
        {
            final WhatIfListener2 l=(WhatIfListener2)this.listeners.get(i);
            l.onRefresh2();
        }
    }

    /**
     * Called only from setActive, after the view panel has been shown or hidden.
     */
    private void notifyEnabled(final boolean flag)
    {
        for (int i=0;i<this.listeners.size();i++)
        {
            final WhatIfListener2 l=(WhatIfListener2)this.listeners.get(i);
            if (flag)
                l.onEnable();
            else
                l.onDisable();
        }
    }

    public void refreshPositions()
    {
        // Refreshing here only clears the view's selection.
        if (this.positions!=null)
            this.positions.clearSelection();
    }

    public void setFont(final Font v)
    {
        if (this.positions==null)
            return;

        this.positions.applyFont(v);
    }
}
