/*
 * Runs a what-if pricing popup for one data source. Users change instrument prices by an absolute
 * value, a percent or a deviation, and option volatilities by a value or a percent. The panel
 * writes each change into a PriceStore, recomputes the prices of the dependent options and passes
 * the results to a PriceChangeController. The header, grid and footer call back through the
 * listener methods. Each handler reads the grid's selected items and scope, records the request in
 * a WhatIfChanges tracker, applies it and then reapplies the grid selection. The pricing objects
 * exist only between onStart and onStop, and templates replay recorded changes after a full reset
 * while suppressEvents blocks UI callbacks.
 */
package CVS.orderentry.watermark;

import CVS.CVSApplication;
import CVS.ComponentsV2.PopupContent;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.OptionContract;
import CVS.contract.ContractDetails;
import CVS.i18n.Messages;
import CVS.orderentry2.AccountDescription;
import CVS.account.risk.monitor.AccountRiskMonitorPanel;
import CVS.whatif.changes.ChangeScope;
import CVS.whatif.changes.WhatIfChanges;
import CVS.whatif.changes.GroupPriceDeviationScope;
import CVS.whatif.changes.GroupPricePercentScope;
import CVS.whatif.changes.GroupPriceResetScope;
import CVS.whatif.changes.GroupVolatilityPercentScope;
import CVS.whatif.changes.GroupVolatilityResetScope;
import CVS.whatif.changes.InstrumentPriceDeviationTarget;
import CVS.whatif.changes.InstrumentPricePercentTarget;
import CVS.whatif.changes.InstrumentPriceResetTarget;
import CVS.whatif.changes.InstrumentPriceAtTarget;
import CVS.whatif.changes.InstrumentTarget;
import CVS.whatif.changes.OptionVolatilityPercentTarget;
import CVS.whatif.changes.OptionVolatilityResetTarget;
import CVS.whatif.changes.OptionVolatilityAtTarget;
import CVS.options.pricing.ControllerListener;
import CVS.options.pricing.ControllerState;
import CVS.options.pricing.DataSourceMonitor;
import CVS.options.pricing.EditState2;
import CVS.options.pricing.NetPositionsMonitor;
import CVS.options.pricing.OptionFilter;
import CVS.options.pricing.NetPositionsMonitor2;
import CVS.options.pricing.PriceChangeController;
import CVS.options.pricing.PriceStore;
import CVS.modules.orderentry.tools.whatif.table.GroupRegistry;
import CVS.instrument.table.InstrumentGroup;
import CVS.instrument.table.PositionTable;
import CVS.instrument.table.RowHolder;
import CVS.template.dialog.SaveTemplateDialog;
import CVS.template.dialog.Template;
import CVS.template.dialog.TemplateLoadDialog;
import CVS.template.dialog.TemplateManagerPanel;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.QuoteSession;
import CVS.util.ErrorReporter;
import CVS.workspace.FrameRegistry;
import CVS.workspace.WorkspaceFrame;

import java.awt.BorderLayout;
import java.util.Iterator;

/**
 * Combines two roles. It is the listener for the header, grid and footer controls, and it owns the
 * pricing objects that those callbacks change. Most callbacks return at once while suppressEvents
 * is set. Each one reports any Throwable to ErrorReporter and does not rethrow it, so a failing
 * change leaves the popup open.
 */
class WhatIfPanel extends PopupContent implements
        PriceListener,
        ModeListener,
        ControllerListener,
        DataSourceListener,
        PriceSettingsListener,
        BasisListener  {

    /**
     * Data source that supplies positions and the title text. The panel registers itself on it in
     * the constructor, and destroy both unregisters from it and releases it, so the panel owns it
     * once it is passed in.
     */
    private DataSourceView owner;
    /**
     * Top panel built with the data source. It is disabled while the controller initialises or
     * releases, so no strategy change starts during those phases.
     */
    private StrategyHeaderPanel header;
    /**
     * Pricing grid that supplies the selected and displayed lists, shows the PriceStore and labels
     * row groups. Almost every apply method ends by calling its reapplySelection.
     */
    private PricingPanel grid;
    /**
     * Settings panel holding the change controls. It starts disabled and is enabled only once the
     * controller reports INITED or UPDATED.
     */
    private PriceSettingsPanel footer;

    /**
     * Created lazily in onStart and released in onStop and destroy. Nothing else in this class
     * reads it.
     */
    private WatermarkLayer templates;
    /**
     * Position source for the price store and the controller. onStart uses a DataSourceMonitor
     * when an owner exists and a NetPositionsMonitor otherwise, and both are held through this one
     * type.
     */
    private NetPositionsMonitor2 volatilityModel;
    /**
     * Receives the recomputed prices through setPrice and setPrices. Each apply method copies it
     * into a local and checks that local for null, so a change made while stopped updates only the
     * store.
     */
    private PriceChangeController changeListener;
    /**
     * Quote session opened in onStart without bid/ask. getQuote returns null while it is absent.
     */
    private QuoteSession quoteCache;
    /**
     * Holds the original and adjusted prices and volatilities and computes option prices. It is
     * given to the grid as its data source when created, and the grid is detached from it before
     * release in onStop.
     */
    private PriceStore priceModel;
    /**
     * Records each applied request so saveTemplates and onModeChanged can rebuild the current
     * state. The track methods skip recording while it is null.
     */
    private WhatIfChanges trackedRequests;

    /**
     * Settings model shared with the grid and footer. isEnabled decides whether option prices
     * follow their underlying, and applyTemplate uses the same flag to show or hide the volatility
     * columns.
     */
    private VolumeModel session;
    /**
     * Set true at INITING and false only at RELEASED, and reported by isBusy. The workspace frame
     * is refreshed at both transitions so it can read the new value.
     */
    private boolean busy;
    /**
     * Guard that is not a counter. applyTemplate and onInited set it true and then false, and
     * after applyTemplate it is always false whatever it was before.
     */
    private boolean suppressEvents;

    /**
     * Builds the three sub-panels around a shared VolumeModel and leaves every pricing object null
     * until onStart. A null SOURCE is accepted: no listener is registered, the title carries no
     * strategy or provider, and onStart later picks NetPositionsMonitor.
     */
    public WhatIfPanel( DataSourceView SOURCE ) {
        setWindowType( 2 );
        owner = SOURCE;
        busy = false;
        suppressEvents = false;

        // The session must exist before the grid and footer are built, because both are
        // constructed with it.
        session = new VolumeModel();
        session.addListener( this );

        header = new StrategyHeaderPanel( SOURCE, this );
        grid = new PricingPanel( session, this );
        footer = new PriceSettingsPanel( session, this );
        // Disabled until the controller reports INITED, so no change can be requested before the
        // price store is ready.
        footer.setEnabled( false );

        setLayout( new BorderLayout() );
        add( header, BorderLayout.NORTH );
        add( grid, BorderLayout.CENTER );
        add( footer, BorderLayout.SOUTH );

        if( SOURCE != null ) {
            SOURCE.addListener( this );
        }

        // Runs after owner is assigned so the first title already includes the strategy and
        // provider names.
        updateTitle();
    }

    /**
     * Returns at once, releasing nothing, when canClose() is true. Otherwise it releases each
     * pricing object that is still held, detaches from and releases the owner, destroys the child
     * panels and finally releases the session. Every field is set to null after release, so a
     * later onStop finds nothing to release twice.
     */
    @Override
    public void destroy() {
        if( canClose() ) return;

        if( quoteCache != null ) {
            quoteCache.release();
            quoteCache = null;
        }

        if( priceModel != null ) {
            priceModel.release();
            priceModel = null;
        }

        if( trackedRequests != null ) {
            trackedRequests.release();
            trackedRequests = null;
        }

        if( changeListener != null ) {
            changeListener.release();
            changeListener = null;
        }

        if( volatilityModel != null ) {
            volatilityModel.release();
            volatilityModel = null;
        }

        if( templates != null ) {
            templates.release();
            templates = null;
        }

        // The listener is removed before release so the released source does not call back into
        // this panel.
        if( owner != null ) {
            owner.removeListener( this );
            owner.release();
            owner = null;
        }

        footer.destroy();
        grid.destroy();
        header.destroy();
        // The session goes last because the footer and grid destroyed just above were built on it.
        session.removeListener( this );
        session.release();
        super.destroy();
    }

    /**
     * True from INITING until RELEASED, as set in onStateChanged.
     */
    public boolean isBusy() {
        return busy;
    }

    /**
     * Creates each pricing object only if it is missing, so a repeated start keeps the existing
     * objects and ignores the new BASIS for an existing controller. The order matters: the monitor
     * is needed by the controller, and the monitor and controller are both needed by the store.
     */
    @Override
    public void onStart( PriceBasis BASIS ) {
        if( templates == null ) {
            templates = new WatermarkLayer();
        }
        if( volatilityModel == null ) {
            if( owner != null ) {
                volatilityModel = new DataSourceMonitor( owner );
            } else {
                volatilityModel = new NetPositionsMonitor();
            }
        }
        if( changeListener == null ) {
            changeListener = new PriceChangeController( session, volatilityModel, BASIS, this );
        }
        if( priceModel == null ) {
            priceModel = new PriceStore( volatilityModel, changeListener );
            // The grid is attached only when a new store is created. onPositionsChanged reattaches
            // it later.
            grid.setDataSource( priceModel );
        }
        if( trackedRequests == null ) {
            trackedRequests = new WhatIfChanges();
        }
        if( quoteCache == null ) {
            quoteCache = new QuoteSession( "WI", BidAskMode.NO_BID_ASK );
        }
    }

    /**
     * Releases the objects built in onStart and nulls each one. Handlers that copy a field into a
     * local and null-check it then skip their controller, tracker or quote work instead of using a
     * released object.
     */
    @Override
    public void onStop( PriceBasis BASIS ) {
        if( quoteCache != null ) {
            quoteCache.release();
            quoteCache = null;
        }
        if( priceModel != null ) {
            // Detaches the grid before the store is released, so it never renders from a released
            // store.
            grid.setDataSource( (PriceStore)null );
            priceModel.release();
            priceModel = null;
        }
        if( trackedRequests != null ) {
            trackedRequests.release();
            trackedRequests = null;
        }
        if( changeListener != null ) {
            changeListener.release();
            changeListener = null;
        }
        if( volatilityModel != null ) {
            volatilityModel.release();
            volatilityModel = null;
        }
        if( templates != null ) {
            templates.release();
            templates = null;
        }
    }

    /**
     * Drives the enabled state of the sub-panels through the controller lifecycle. For example,
     * the sequence INITING, INITED disables the header, shows the footer details, then enables the
     * footer, reapplies the selection, hides the details and enables the header. UPDATING and
     * UPDATED touch only the footer and grid, so the header stays usable during an update. States
     * outside the six listed do nothing, and so does any state delivered while suppressEvents is
     * set.
     */
    @Override
    public void onStateChanged( ControllerState STATE ) {
        if( suppressEvents ) return;

        if( STATE == ControllerState.INITING ) {
            busy = true;
            // Refreshed after busy is set, so the workspace frame reads the new busy value.
            CVSApplication.getInstance().getWorkspacesFrame().refresh();
            header.setEnabled( false );
            footer.showDetails();
        } else if( STATE == ControllerState.INITED ) {
            footer.setEnabled( true );
            // Reapplied before the details hide, so the selection matches the freshly built store.
            grid.reapplySelection();
            footer.hideDetails();
            header.setEnabled( true );
        } else if( STATE == ControllerState.RELEASING ) {
            header.setEnabled( false );
            footer.setEnabled( false );
            footer.showDetails();
        } else if( STATE == ControllerState.RELEASED ) {
            footer.hideDetails();
            header.setEnabled( true );
            busy = false;
            CVSApplication.getInstance().getWorkspacesFrame().refresh();
        } else if( STATE == ControllerState.UPDATING ) {
            footer.setEnabled( false );
            footer.showDetails();
        } else if( STATE == ControllerState.UPDATED ) {
            footer.setEnabled( true );
            grid.reapplySelection();
            footer.hideDetails();
        }
    }

    /**
     * Reattaches whatever store is current. After onStop that is null, which clears the grid.
     */
    @Override
    public void onPositionsChanged( ObjectListView DATA ) {
        grid.setDataSource( priceModel );
    }

    /**
     * Absolute price for one instrument. Risk monitor alerts reload first, then the change is
     * applied together with the repricing of that instrument's options.
     */
    @Override
    public void onQuoteChanged( Contract INSTRUMENT, double PRICE ) {
        if( suppressEvents ) return;

        resetAlerts();
        applyPriceChange( INSTRUMENT, PRICE );
    }

    /**
     * Percent price move. The selected items are the instruments to change, and the displayed list
     * is passed as scope, which the trackers iterate as InstrumentGroup entries. Both ObjectLists
     * come from the grid and are released here once the change is done.
     */
    @Override
    public void onPriceChanged( double PERCENT ) {
        if( suppressEvents ) return;

        try {
            ObjectList activeSelection = grid.getSelectedItems();
            ObjectList allSelection = grid.getDisplayedItems();

            resetAlerts();
            // Goes to applyVolatilityChange, which calls adjustPricesByPercent, so this percent
            // moves prices, not volatilities.
            applyVolatilityChange( activeSelection.getView(), allSelection.getView(), PERCENT );

            activeSelection.release();
            allSelection.release();

        } catch( Throwable t ) {
            ErrorReporter.report( t, getClass(), "WI - price change requested with " + PERCENT + "%" );
        }
    }

    /**
     * Integer deviation move over the same selected/displayed pair. applyDeviation narrows both
     * lists when option repricing is enabled.
     */
    @Override
    public void onIndexChanged( int DEVIATION ) {
        if( suppressEvents ) return;

        try {
            ObjectList activeSelection = grid.getSelectedItems();
            ObjectList allSelection = grid.getDisplayedItems();

            resetAlerts();
            applyDeviation( activeSelection.getView(), allSelection.getView(), DEVIATION );

            activeSelection.release();
            allSelection.release();

        } catch( Throwable t ) {
            ErrorReporter.report( t, getClass(), "WI - price deviation requested with " + DEVIATION );
        }
    }

    /**
     * Restores the original volatility of the options among ACTIVE and reprices each one.
     * NaN-priced options are dropped before tracking, and SCOPE rows are relabelled with an empty
     * group label. With a controller present, an option whose adjusted underlying price and
     * adjusted volatility are both NaN gets its original price and a price reset. Otherwise each
     * NaN input falls back to its original value. For example, adjusted vol NaN with underlying
     * 105 prices at the original vol and 105.
     */
    private void resetVolatility( ObjectListView ACTIVE, ObjectListView SCOPE ) {
        try {
            OptionFilter OPTION_FILTER = OptionFilter.getInstance();
            ObjectList allOptions = OPTION_FILTER.extractOptions( ACTIVE );
            // Options whose values are NaN in the store are skipped, so they are neither tracked
            // nor reset.
            ObjectList activeOptions = OPTION_FILTER.excludeNaNOptions( allOptions.getView(), priceModel );
            trackVolatilityReset( activeOptions.getView(), SCOPE );

            grid.updateRowGroup( SCOPE, "" );
            if( activeOptions.size() > 0 ) {
                // The volatilities are reset before the loop reads getAdjustedVolatility, so the
                // loop prices from the reset values.
                priceModel.resetVolatilities( activeOptions.getView() );
                PriceChangeController PERFORMANCE_TRACKING = changeListener;
                if( PERFORMANCE_TRACKING != null && activeOptions.size() > 0 ) {
                    Contract[] options = new Contract[ activeOptions.size() ];
                    double[] prices = new double[ activeOptions.size() ];
                    for( int i = 0; i < activeOptions.size(); i++ ) {
                        OptionContract OPTION = (OptionContract)activeOptions.get( i );
                        double optionPrice = Double.NaN;

                        //retrieve necassary inputs for option pricing model
                        Contract underlyingInstrument = OPTION.getUnderlying();
                        double optionUnderlyingPrice = priceModel.getAdjustedPrice( underlyingInstrument );
                        double optionAdjustedVolatility = priceModel.getAdjustedVolatility( OPTION );

                        //compute option price
                        if( Double.isNaN( optionUnderlyingPrice ) &&
                                Double.isNaN( optionAdjustedVolatility ) ) {

                            //take the option price from the model
                            optionPrice = priceModel.getOriginalPrice( (Contract)OPTION );

                            //reset the option price
                            priceModel.resetPrice( (Contract)OPTION );
                        } else {

                            //use what ever model we can for volatility
                            if( Double.isNaN( optionAdjustedVolatility ) ) {
                                optionAdjustedVolatility = priceModel.getOriginalVolatility( OPTION );
                            }

                            //use what ever model we can for underlying instrument
                            if( Double.isNaN( optionUnderlyingPrice ) ) {
                                optionUnderlyingPrice = priceModel.getOriginalPrice( underlyingInstrument );
                            }

                            //compute new option price form existing values
                            optionPrice = priceModel.computeOptionPrice(
                                    OPTION, optionAdjustedVolatility, optionUnderlyingPrice );
                        }

                        options[i] = (Contract)OPTION;
                        prices[i] = optionPrice;
                    }
                    // One batched call sends the whole option array to the controller, with
                    // prices[i] matching options[i].
                    PERFORMANCE_TRACKING.setPrices( options, prices );
                }
                grid.reapplySelection();
            }
            activeOptions.release();
            allOptions.release();

        } catch( Throwable t ) {
            ErrorReporter.report( t, getClass(), "WI - execute reset voltility request" );
        }
    }

    /**
     * Absolute volatility for one option from the grid. Unlike the price handlers, it does not
     * reload risk monitor alerts.
     */
    @Override
    public void onLevelChanged( ContractDetails INSTRUMENT, double VOLATILITY ) {
        if( suppressEvents ) return;

        applyItemVolatilityChange( INSTRUMENT, VOLATILITY );
    }

    /**
     * Percent volatility change. Only the options among the selection are affected, and no alert
     * reload happens here.
     */
    @Override
    public void onStopChanged( double PERCENT ) {
        if( suppressEvents ) return;

        try {
            ObjectList activeSelection = grid.getSelectedItems();
            ObjectList allSelection = grid.getDisplayedItems();

            applyRelativeChange( activeSelection.getView(), allSelection.getView(), PERCENT );

            activeSelection.release();
            allSelection.release();

        } catch( Throwable t ) {
            ErrorReporter.report( t, getClass(), "WI - volatility change requested with " + PERCENT + "%" );
        }
    }

    /**
     * Resets prices and then volatilities on the same selection and scope. The price reset runs
     * first, so the volatility pass reads underlying prices that are already restored.
     */
    @Override
    public void onReset() {
        if( suppressEvents ) return;

        try {
            ObjectList activeSelection = grid.getSelectedItems();
            ObjectList allSelection = grid.getDisplayedItems();

            applyPriceReset( activeSelection.getView(), allSelection.getView() );
            resetVolatility( activeSelection.getView(), allSelection.getView() );

            activeSelection.release();
            allSelection.release();

        } catch( Throwable t ) {
            ErrorReporter.report( t, getClass(), "WI - reset selected requested" );
        }
    }

    /**
     * Resets only volatilities. Prices changed earlier stay as they are.
     */
    @Override
    public void onRemoved() {
        if( suppressEvents ) return;

        try {
            ObjectList activeSelection = grid.getSelectedItems();
            ObjectList allSelection = grid.getDisplayedItems();

            resetVolatility( activeSelection.getView(), allSelection.getView() );

            activeSelection.release();
            allSelection.release();

        } catch( Throwable t ) {
            ErrorReporter.report( t, getClass(), "WI - reset selected requested" );
        }
    }

    /**
     * Like onReset, but over the grid's selected prices and all its items rather than the selected
     * and displayed items.
     */
    @Override
    public void resetAll() {
        if( suppressEvents ) return;

        try {
            ObjectList activeSelection = grid.getSelectedPrices();
            ObjectList allSelection = grid.getAllItems();

            applyPriceReset( activeSelection.getView(), allSelection.getView() );
            resetVolatility( activeSelection.getView(), allSelection.getView() );

            activeSelection.release();
            allSelection.release();

        } catch( Throwable t ) {
            ErrorReporter.report( t, getClass(), "WI - reset all requested" );
        }
    }

    /**
     * Shows a modal load dialog. A confirmed, non-null template is applied and then released, and
     * the dialog is destroyed whether or not it was confirmed. The error text matches the one in
     * saveTemplates.
     */
    @Override
    public void loadTemplates() {
        if( suppressEvents ) return;

        try {
            TemplateLoadDialog dialog = new TemplateLoadDialog();
            dialog.showPopupOnTop( this, true );

            if( dialog.isConfirmed() ) {
                Template t = dialog.getSelectedTemplate();
                if( t != null ) {
                    applyTemplate( t );
                    t.release();
                }
            }
            dialog.destroy();

        } catch( Throwable t ) {
            ErrorReporter.report( t, getClass(), "WI - save template" );
        }
    }

    /**
     * Builds a template from the session settings, the grid filter and the tracker's applied and
     * pending changes, then lets the modal dialog save it. Both the template and the dialog are
     * released here whatever the user chose.
     */
    @Override
    public void saveTemplates() {
        if( suppressEvents ) return;

        try {
            String filter = grid.getFilterText();
            // Dereferences the tracker without a null check, so a save before onStart reaches the
            // catch below.
            ObjectListView appliedChanges = trackedRequests.getAppliedChanges();
            ObjectListView unsavedChanges = trackedRequests.getChanges();
            Template t = new Template( session, filter, appliedChanges, unsavedChanges );
            SaveTemplateDialog dialog = new SaveTemplateDialog( t );
            dialog.showPopupOnTop( this, true );
            dialog.destroy();
            t.release();

        } catch( Throwable t ) {
            ErrorReporter.report( t, getClass(), "WI - save template" );
        }
    }

    /**
     * Opens the template manager modally and destroys it once it closes. Nothing in this panel is
     * updated afterwards.
     */
    @Override
    public void manageTemplates() {
        if( suppressEvents ) return;

        try {
            TemplateManagerPanel dialog = new TemplateManagerPanel();
            dialog.showPopupOnTop( this, true );
            dialog.destroy();

        } catch( Throwable t ) {
            ErrorReporter.report( t, getClass(), "WI - manage templates" );
        }
    }

    /**
     * Rebuilds the current state after a settings change by capturing it as a template and
     * replaying it. applyTemplate first resets everything, and then re-applies the recorded
     * changes under the new settings.
     */
    @Override
    public void onModeChanged()  {
        if( suppressEvents ) return;

        try {
            //save off the active configuration
            RowHolder activeColumns = grid.getColumnState();
            String filter = grid.getFilterText();
            ObjectListView appliedChanges = trackedRequests.getAppliedChanges();
            ObjectListView unsavedChanges = trackedRequests.getChanges();

            //apply a reset template followed by the active configuration
            Template configuration = new Template( session, filter, appliedChanges, unsavedChanges );
            applyTemplate( configuration );
            configuration.release();

            //reset the columns
            grid.setColumnState( activeColumns );
            activeColumns.release();

        } catch( Throwable t ) {
            ErrorReporter.report( t, getClass(), "WI - settings updated" );
        }
    }

    /**
     * When initialisation finishes, the title is refreshed and every price and volatility is
     * reset. The guard keeps callbacks fired by the reset from being taken as user changes.
     */
    @Override
    public void onInited() {
        updateTitle();
        suppressEvents = true; //protect against any accidental triggers
        executeReset();
        suppressEvents = false;
    }

    @Override
    public void onUpdated() {
    }

    @Override
    public void onDisposed() {
    }

    /**
     * Copies the field into a local first, so a concurrent onStop that nulls it cannot cause a
     * failure between the check and the call. Returns null while stopped.
     */
    public QuoteModel getQuote( Contract INSTRUMENT ) {
        QuoteSession c = quoteCache;
        if( c == null ) {
            return null;
        } else {
            return c.getQuote( INSTRUMENT );
        }
    }

    /**
     * Records a single absolute price request. A tracker failure is reported and swallowed, so the
     * price change itself still goes ahead.
     */
    private void trackPriceChange( Contract INSTRUMENT, double PRICE ) {
        WhatIfChanges tracker = trackedRequests;
        if( tracker == null ) return;

        try {
            // addInstrumentPriceChange records the absolute price (InstrumentPriceAtTarget) that applyTemplate replays
            tracker.addInstrumentPriceChange( INSTRUMENT, PRICE );

        } catch( Throwable t ) {
            ErrorReporter.report( t, getClass(), "WI - track the request to change " + INSTRUMENT + " to " + PRICE );
        }
    }


    /**
     * Records a percent price move twice: once per group in SCOPE, with that group's registry name
     * and rows, and once per instrument gathered by collectInstruments from both lists. Each row
     * list is released right after it is recorded.
     */
    private void trackVolatilityChange( ObjectListView INSTRUMENTS, ObjectListView SCOPE, double PERCENT ) {
        WhatIfChanges tracker = trackedRequests;
        if( tracker == null ) return;

        try {
            GroupRegistry registry = GroupRegistry.getInstance();
            for( InstrumentGroup group : (Iterable<InstrumentGroup>)SCOPE ) {
                String target = registry.getGroupName( group );
                ObjectList rows = registry.getRowList( group );
                tracker.addPriceChange( target, rows.getView(), PERCENT );
                rows.release();
            }

            ObjectList instruments = registry.collectInstruments( INSTRUMENTS, SCOPE );
            for( Contract c : (Iterable<Contract>)instruments ) {
                tracker.addInstrumentPriceAt( c, PERCENT );
            }
            instruments.release();
            
        } catch( Throwable t ) {
            ErrorReporter.report( t, getClass(), "WI - track the request to change with " + PERCENT + "%" );
        }
    }

    /**
     * Same two-level recording as the percent tracker, for an integer deviation. Each group in
     * SCOPE gets a deviation entry, and then each collected instrument does.
     */
    private void trackDeviation( ObjectListView INSTRUMENTS, ObjectListView SCOPE, int DEVIATION ) {
        WhatIfChanges tracker = trackedRequests;
        if( tracker == null ) return;

        try {
            GroupRegistry registry = GroupRegistry.getInstance();
            for( InstrumentGroup group : (Iterable<InstrumentGroup>)SCOPE ) {
                String target = registry.getGroupName( group );
                ObjectList rows = registry.getRowList( group );
                tracker.addPriceDeviation( target, rows.getView(), DEVIATION );
                rows.release();
            }

            ObjectList instruments = registry.collectInstruments( INSTRUMENTS, SCOPE );
            for( Contract c : (Iterable<Contract>)instruments ) {
                tracker.addInstrumentDeviation( c, DEVIATION );
            }
            instruments.release();
            
        } catch( Throwable t ) {
            ErrorReporter.report( t, getClass(), "WI - track the request to deviate price with " + DEVIATION );
        }
    }

    /**
     * Records a price reset for each SCOPE group and then for each instrument that
     * collectInstruments returns.
     */
    private void trackReset( ObjectListView INSTRUMENTS, ObjectListView SCOPE ) {
        WhatIfChanges tracker = trackedRequests;
        if( tracker == null ) return;

        try {
            GroupRegistry registry = GroupRegistry.getInstance();
            for( InstrumentGroup group : (Iterable<InstrumentGroup>)SCOPE ) {
                String target = registry.getGroupName( group );
                ObjectList rows = registry.getRowList( group );
                tracker.addPriceReset( target, rows.getView() );
                rows.release();
            }

            ObjectList instruments = registry.collectInstruments( INSTRUMENTS, SCOPE );
            for( Contract c : (Iterable<Contract>)instruments ) {
                tracker.addInstrumentReset( c );
            }
            instruments.release();

        } catch( Throwable t ) {
            ErrorReporter.report( t, getClass(), "WI - track the request to reset" );
        }
    }

    /**
     * Records a single absolute volatility request, swallowing any tracker failure so the store
     * update still runs.
     */
    private void trackItemChange( ContractDetails INSTRUMENT, double VOLATILITY ) {
        WhatIfChanges tracker = trackedRequests;
        if( tracker == null ) return;

        try {
            // addOptionVolatilityChange records the absolute volatility (OptionVolatilityAtTarget)
            tracker.addOptionVolatilityChange( INSTRUMENT, VOLATILITY );

        } catch( Throwable t ) {
            ErrorReporter.report( t, getClass(), "WI - track the request to change " + INSTRUMENT + " to " + VOLATILITY );
        }
    }

    /**
     * Records a percent volatility change. Each group's rows are narrowed to options first, and
     * the instruments are converted with asInstruments before being collected. The cast to
     * OptionContract relies on the collected list holding only options.
     */
    private void trackRelativeChange( ObjectListView INSTRUMENTS, ObjectListView SCOPE, double PERCENT ) {
        WhatIfChanges tracker = trackedRequests;
        if( tracker == null ) return;

        try {
            GroupRegistry registry = GroupRegistry.getInstance();
            for( InstrumentGroup group : (Iterable<InstrumentGroup>)SCOPE ) {
                String target = registry.getGroupName( group );
                ObjectList rows = registry.getRowList( group );
                ObjectList instruments = OptionFilter.getInstance().extractOptions( rows.getView() );
                tracker.addVolatilityChange( target, instruments.getView(), PERCENT );
                instruments.release();
                rows.release();
            }

            ObjectList options = OptionFilter.getInstance().asInstruments( INSTRUMENTS );
            ObjectList instruments = registry.collectInstruments( options.getView(), SCOPE );
            for( Contract c : (Iterable<Contract>)instruments ) {
                tracker.addOptionVolatilityAt( (OptionContract)c, PERCENT );
            }
            instruments.release();
            options.release();
            
        } catch( Throwable t ) {
            ErrorReporter.report( t, getClass(), "WI - track the request to change with " + PERCENT + "%" );
        }
    }

    /**
     * Mirrors trackRelativeChange for volatility resets. It records group-level resets over each
     * group's options, then a reset for each collected option.
     */
    private void trackVolatilityReset( ObjectListView INSTRUMENTS, ObjectListView SCOPE ) {
        WhatIfChanges tracker = trackedRequests;
        if( tracker == null ) return;

        try {
            GroupRegistry registry = GroupRegistry.getInstance();
            for( InstrumentGroup group : (Iterable<InstrumentGroup>)SCOPE ) {
                String target = registry.getGroupName( group );
                ObjectList rows = registry.getRowList( group );
                ObjectList instruments = OptionFilter.getInstance().extractOptions( rows.getView() );
                tracker.addVolatilityReset( target, instruments.getView() );
                instruments.release();
                rows.release();
            }

            ObjectList options = OptionFilter.getInstance().asInstruments( INSTRUMENTS );
            ObjectList instruments = registry.collectInstruments( options.getView(), SCOPE );
            for( Contract c : (Iterable<Contract>)instruments ) {
                tracker.addOptionVolatilityReset( (OptionContract)c );
            }
            instruments.release();
            options.release();
            
        } catch( Throwable t ) {
            ErrorReporter.report( t, getClass(), "WI - track the request of volatility to reset" );
        }
    }

    /**
     * Resets everything the grid holds. It clears the filter, reloads the data, resets prices and
     * then volatilities for the selected prices across all items, and finally clears the
     * volatility results. It runs under the suppressEvents guard when called from onInited or
     * applyTemplate.
     */
    private void executeReset() {
        try {
            // The filter is cleared before refreshData and before the lists are read, so the reset
            // works on freshly loaded, unfiltered rows.
            grid.setFilter( "" );

            // reload the table data
            grid.refreshData();

            // get the current selected items
            ObjectList selectedPrices = grid.getSelectedPrices();
            ObjectList displayedPrices = grid.getAllItems();

            // request for reset prices
            applyPriceReset( selectedPrices.getView(), displayedPrices.getView() );
            resetVolatility( selectedPrices.getView(), displayedPrices.getView() );
            selectedPrices.release();
            displayedPrices.release();

            //reset the volatility calculation flags
            if( priceModel != null ) {
                // Cleared only after both resets, so the reset passes above still see the previous
                // results. The null check lets a reset before onStart get this far.
                priceModel.clearVolatilityResults();
            }

        } catch( Throwable t ) {
            ErrorReporter.report( t, getClass(), "WI - execute the reset" );
        }
    }

    /**
     * Restores original prices. When option repricing is enabled and INSTRUMENTS holds options
     * whose underlying is also listed, those options are stripped and the method recurses on the
     * rest. Otherwise NaN-priced instruments are dropped and the reset is tracked. The store is
     * reset, each instrument's original price goes to the controller, and with repricing enabled
     * every option of each reset instrument is repriced. An empty list still tracks and relabels
     * rows but skips the store work.
     */
    private void applyPriceReset( ObjectListView INSTRUMENTS, ObjectListView SCOPE ) {
        try {
            //get the handler for options
            OptionFilter OPTION_FILTER = OptionFilter.getInstance();

            //handle options whose underlying is in the list separately
            if( session.isEnabled() && OPTION_FILTER.hasOptionsWithUnderlying( INSTRUMENTS ) ) {

                //skip the options
                ObjectList nonOptions = OPTION_FILTER.removeOptionsWithUnderlying( INSTRUMENTS );
                // The stripped options are not reset directly. They are repriced from their
                // underlying by the option loop further down.
                applyPriceReset( nonOptions.getView(), SCOPE );
                nonOptions.release();

            } else {

                //remove the NaN instruments from affected instruments
                ObjectList nonNanOptions = OPTION_FILTER.excludeNaNInstruments( INSTRUMENTS, priceModel );

                //tell performance tracking about this
                trackReset( nonNanOptions.getView(), SCOPE );

                //update the table with the new values
                grid.addRowGroup( SCOPE, "" );
                grid.removeRowGroup( SCOPE, "" );

                //protect against empty lists
                if( nonNanOptions.size() > 0 ) {
                    priceModel.resetPrices( nonNanOptions.getView() );
                    PriceChangeController PERFORMANCE_TRACKING = changeListener;
                    if( PERFORMANCE_TRACKING != null ) {
                        Contract[] instruments = new Contract[ nonNanOptions.size() ];
                        double[] prices = new double[ nonNanOptions.size() ];
                        for( int i = 0; i < nonNanOptions.size(); i++ ) {
                            Contract c = (Contract)nonNanOptions.get( i );
                            instruments[i] = c;
                            // Sends the original price rather than reading the adjusted one back,
                            // which is the value the store was just reset to.
                            prices[i] = priceModel.getOriginalPrice( c );
                        }
                        PERFORMANCE_TRACKING.setPrices( instruments, prices );
                    }

                    //need to update prices for options as well
                    if( PERFORMANCE_TRACKING != null && session.isEnabled() ) {
                        for( Contract modifiedInstrument : (Iterable<Contract>)nonNanOptions ) {

                            //get the options for the underlying
                            ObjectList selectedOptions = OPTION_FILTER.determineOptionsForUnderlying(
                                    modifiedInstrument, priceModel.getInstruments() );

                            if( selectedOptions.size() > 0 ) {
                                ObjectList optionsList = OPTION_FILTER.asInstruments( selectedOptions.getView() );
                                // Options with NaN values are excluded before pricing, so only
                                // priceable ones reach the controller.
                                ObjectList nonNanOptionsList = OPTION_FILTER.excludeNaNInstruments(
                                        optionsList.getView(), priceModel );
                                if( nonNanOptionsList.size() > 0 ) {
                                    Contract[]options = new Contract[ nonNanOptionsList.size() ];
                                    double[]prices = new double[ nonNanOptionsList.size() ];
                                    for( int i = 0; i < nonNanOptionsList.size(); i++ ) {
                                        OptionContract OPTION = (OptionContract)nonNanOptionsList.get( i );
                                        double optionPrice = Double.NaN;

                                        //retrieve necassary inputs for option pricing model
                                        Contract underlyingInstrument = OPTION.getUnderlying();
                                        double optionUnderlyingPrice = priceModel.getAdjustedPrice( underlyingInstrument );
                                        double optionAdjustedVolatility = priceModel.getAdjustedVolatility( OPTION );

                                        //compute option price
                                        if( Double.isNaN( optionUnderlyingPrice ) &&
                                                Double.isNaN( optionAdjustedVolatility ) ) {

                                            //take the option price from the model
                                            optionPrice = priceModel.getOriginalPrice( (Contract)OPTION );

                                            //reset the option price
                                            priceModel.resetPrice( (Contract)OPTION );
                                        } else {

                                            //use what ever model we can for volatility
                                            if( Double.isNaN( optionAdjustedVolatility ) ) {
                                                optionAdjustedVolatility = priceModel.getOriginalVolatility( OPTION );
                                            }

                                            //use what ever model we can for underlying instrument
                                            if( Double.isNaN( optionUnderlyingPrice ) ) {
                                                optionUnderlyingPrice = priceModel.getOriginalPrice( underlyingInstrument );
                                            }

                                            //compute new option price form existing values
                                            optionPrice = priceModel.computeOptionPrice(
                                                    OPTION, optionAdjustedVolatility, optionUnderlyingPrice );
                                        }

                                        options[i] = (Contract)OPTION;
                                        prices[i] = optionPrice;
                                    }
                                    PERFORMANCE_TRACKING.setPrices( options, prices );
                                }
                                nonNanOptionsList.release();
                                optionsList.release();
                            }

                            selectedOptions.release();
                        }
                    }
                    grid.reapplySelection();
                }
                nonNanOptions.release();
            }

        } catch( Throwable t ) {
            ErrorReporter.report( t, getClass(), "WI - execute reset price request" );
        }
    }

    /**
     * Applies an absolute price. The request is tracked first, then written to the store as
     * EDITED, then sent to the controller. With repricing enabled, each option on the instrument
     * is recomputed from its adjusted volatility, or its original one when that is NaN, and the
     * instrument's adjusted price read back from the store. For example, after setting 100, each
     * option is priced against the store's adjusted price for that instrument.
     */
    private void applyPriceChange( Contract INSTRUMENT, double PRICE ) {
        try {
            //tell the what if changes controller about the change
            trackPriceChange( INSTRUMENT, PRICE );

            //update the model
            priceModel.setPrice( INSTRUMENT, PRICE, EditState2.EDITED );

            //update calculated fields within the table
            PriceChangeController PERFORMANCE_TRACKING = changeListener;
            if( PERFORMANCE_TRACKING != null ) {
                PERFORMANCE_TRACKING.setPrice( INSTRUMENT, PRICE );
            }

            //need to update prices for options as well
            if( PERFORMANCE_TRACKING != null && session.isEnabled() ) {
                OptionFilter OPTION_FILTER = OptionFilter.getInstance();

                //determine options for underlying
                ObjectList selectedOptions = OPTION_FILTER.determineOptionsForUnderlying(
                        INSTRUMENT, priceModel.getInstruments() );

                if( selectedOptions.size() > 0 ) {
                    Contract[] options = new Contract[ selectedOptions.size() ];
                    double[] prices = new double[ selectedOptions.size() ];
                    for( int i = 0; i < selectedOptions.size(); i++ ) {
                        OptionContract OPTION = (OptionContract)selectedOptions.get( i );
                        double optionPrice = Double.NaN;

                        double optionAdjustedVolatility = priceModel.getAdjustedVolatility( OPTION );
                        if( Double.isNaN( optionAdjustedVolatility ) ) {
                            optionAdjustedVolatility = priceModel.getOriginalVolatility( OPTION );
                        }
                        optionPrice = priceModel.computeOptionPrice(
                                OPTION, optionAdjustedVolatility, priceModel.getAdjustedPrice( INSTRUMENT ) );

                        options[i] = (Contract)OPTION;
                        prices[i] = optionPrice;
                    }
                    PERFORMANCE_TRACKING.setPrices( options, prices );
                }

                selectedOptions.release();
            }
            grid.reapplySelection();

        } catch( Throwable t ) {
            ErrorReporter.report( t, getClass(), "WI - execute the change request for " + INSTRUMENT + " to " + PRICE );
        }
    }

    /**
     * Applies an absolute volatility to one option. It is tracked and stored as EDITED, then the
     * option is repriced from the underlying's adjusted price, or its original price when that is
     * NaN. A NaN VOLATILITY is stored as given but priced at the option's original volatility. For
     * example, NaN with original vol 0.3 prices at 0.3.
     */
    private void applyItemVolatilityChange( ContractDetails INSTRUMENT, double VOLATILITY ) {
        try {
            //tell the change tracker about the change
            trackItemChange( INSTRUMENT, VOLATILITY );

            //update the model
            priceModel.setVolatility( INSTRUMENT, VOLATILITY, EditState2.EDITED );

            //update calculated fields within the table
            PriceChangeController PERFORMANCE_TRACKING = changeListener;
            if( PERFORMANCE_TRACKING != null ) {
                Contract underlyingInstrument = INSTRUMENT.getUnderlying();
                double optionUnderlyingPrice = priceModel.getAdjustedPrice( underlyingInstrument );
                if( Double.isNaN( optionUnderlyingPrice ) ) {
                    optionUnderlyingPrice = priceModel.getOriginalPrice( underlyingInstrument );
                }
                if( Double.isNaN( VOLATILITY ) ) {
                    VOLATILITY = priceModel.getOriginalVolatility( INSTRUMENT );
                }

                double optionPrice = priceModel.computeOptionPrice(
                        INSTRUMENT, VOLATILITY, optionUnderlyingPrice );
                PERFORMANCE_TRACKING.setPrice( (Contract)INSTRUMENT, optionPrice );
            }
            grid.reapplySelection();

        } catch( Throwable t ) {
            ErrorReporter.report( t, getClass(), "WI - execute the volatility change request for " + INSTRUMENT + " to " + VOLATILITY );
        }
    }

    /**
     * Changes the volatility of only the options among INSTRUMENTS by PERCENT. Non-options are
     * ignored, and when the list holds no options nothing is tracked, relabelled or priced. Each
     * option is then repriced with its adjusted volatility and underlying price, falling back to
     * the original values where those are NaN.
     */
    private void applyRelativeChange( ObjectListView INSTRUMENTS, ObjectListView SCOPE, double PERCENT ) {
        try {
            //remove the non-option instruments from affected instruments
            OptionFilter OPTION_FILTER = OptionFilter.getInstance();
            ObjectList options = OPTION_FILTER.extractOptions( INSTRUMENTS );

            //only process if there are options in the mix
            if( options.size() > 0 ) {

                //tell the request tracker about this change - filter out all non-options
                trackRelativeChange( options.getView(), SCOPE, PERCENT );

                //update the table with the new values for the options in question
                String target = GroupRegistry.getInstance().formatPercent( PERCENT );
                grid.updateRowGroup( SCOPE, target );

                //protect against empty lists
                if( options.size() > 0 ) {
                    // Adjusted first, so the loop's getAdjustedVolatility reads the new values.
                    priceModel.adjustVolatilitiesByPercent( options.getView(), PERCENT );
                    PriceChangeController PERFORMANCE_TRACKING = changeListener;
                    if( PERFORMANCE_TRACKING != null && options.size() > 0 ) {
                        Contract[] instruments = new Contract[ options.size() ];
                        double[] prices = new double[ options.size() ];
                        for( int i = 0; i < options.size(); i++ ) {
                            OptionContract OPTION = (OptionContract)options.get( i );
                            double optionPrice = Double.NaN;

                            //compute option price
                            double optionAdjustedVolatility = priceModel.getAdjustedVolatility( OPTION );
                            if( Double.isNaN( optionAdjustedVolatility ) ) {
                                optionAdjustedVolatility = priceModel.getOriginalVolatility( OPTION );
                            }

                            //compute option underlying instrument
                            Contract underlyingInstrument = OPTION.getUnderlying();
                            double optionUnderlyingPrice = priceModel.getAdjustedPrice( underlyingInstrument );
                            if( Double.isNaN( optionUnderlyingPrice ) ) {
                                optionUnderlyingPrice = priceModel.getOriginalPrice( underlyingInstrument );
                            }

                            optionPrice = priceModel.computeOptionPrice(
                                    OPTION, optionAdjustedVolatility, optionUnderlyingPrice );
                            instruments[i] = (Contract)OPTION;
                            prices[i] = optionPrice;
                        }
                        PERFORMANCE_TRACKING.setPrices( instruments, prices );
                    }
                    grid.reapplySelection();
                }
            }
            options.release();

        } catch( Throwable t ) {
            ErrorReporter.report( t, getClass(), "WI - execute the change request with " + PERCENT + "%" );
        }
    }

    /**
     * Moves prices by PERCENT; despite its name, it calls adjustPricesByPercent. With option
     * repricing enabled, options whose underlying is also listed are stripped and the method
     * recurses on the rest. Otherwise the change is tracked, the groups are relabelled, and the
     * store prices are adjusted and sent to the controller. Then, if repricing is on, the options
     * of every changed instrument are recomputed from the underlying's new adjusted price.
     */
    private void applyVolatilityChange( ObjectListView INSTRUMENTS, ObjectListView SCOPE, double PERCENT ) {
        try {
            //get the handler for options
            OptionFilter OPTION_FILTER = OptionFilter.getInstance();

            //handle options whose underlying is in the list separately
            if( session.isEnabled() && OPTION_FILTER.hasOptionsWithUnderlying( INSTRUMENTS ) ) {

                //skip the options
                ObjectList nonOptions = OPTION_FILTER.removeOptionsWithUnderlying( INSTRUMENTS );
                applyVolatilityChange( nonOptions.getView(), SCOPE, PERCENT );
                nonOptions.release();
            } else {

                //tell the request tracker about this change
                trackVolatilityChange( INSTRUMENTS, SCOPE, PERCENT );

                //update the table with the new values
                String target = GroupRegistry.getInstance().formatPercent( PERCENT );
                // The SCOPE groups get the percent label and the empty label is removed, the
                // reverse of the pair used in applyDeviation.
                grid.addRowGroup( SCOPE, target );
                grid.removeRowGroup( SCOPE, "" );

                //protect against empty lists
                if( INSTRUMENTS.size() > 0 ) {
                    priceModel.adjustPricesByPercent( INSTRUMENTS, PERCENT );
                    PriceChangeController PERFORMANCE_TRACKING = changeListener;
                    if( PERFORMANCE_TRACKING != null ) {
                        Contract[] instruments = new Contract[ INSTRUMENTS.size() ];
                        double[] prices = new double[ INSTRUMENTS.size() ];
                        for( int i = 0; i < INSTRUMENTS.size(); i++ ) {
                            Contract c = (Contract)INSTRUMENTS.get( i );
                            instruments[i] = c;
                            // Reads the adjusted price back after adjustPricesByPercent, so the
                            // controller receives the store's result rather than a value computed
                            // here.
                            prices[i] = priceModel.getAdjustedPrice( c );
                        }
                        PERFORMANCE_TRACKING.setPrices( instruments, prices );
                    }

                    //need to update prices for options as well
                    if( PERFORMANCE_TRACKING != null && session.isEnabled() ) {
                        // Iterates every changed instrument, including any options left in the
                        // list, and reprices the options written on each one.
                        for( Contract modifiedInstrument : (Iterable<Contract>)INSTRUMENTS ) {

                            //get the options for the underlying
                            ObjectList selectedOptions = OPTION_FILTER.determineOptionsForUnderlying(
                                    modifiedInstrument, priceModel.getInstruments() );

                            if( selectedOptions.size() > 0 ) {
                                Contract[] options = new Contract[ selectedOptions.size() ];
                                double[] prices = new double[ selectedOptions.size() ];
                                for( int i = 0; i < selectedOptions.size(); i++ ) {
                                    OptionContract OPTION = (OptionContract)selectedOptions.get( i );
                                    double optionPrice = Double.NaN;

                                    double optionAdjustedVolatility = priceModel.getAdjustedVolatility( OPTION );
                                    if( Double.isNaN( optionAdjustedVolatility ) ) {
                                        optionAdjustedVolatility = priceModel.getOriginalVolatility( OPTION );
                                    }

                                    optionPrice = priceModel.computeOptionPrice(
                                            OPTION, optionAdjustedVolatility, priceModel.getAdjustedPrice( modifiedInstrument ) );

                                    options[i] = (Contract)OPTION;
                                    prices[i] = optionPrice;
                                }
                                PERFORMANCE_TRACKING.setPrices( options, prices );
                            }

                            selectedOptions.release();
                        }
                    }

                    //reapply the selection if necessary
                    grid.reapplySelection();
                }
            }
        } catch( Throwable t ) {
            ErrorReporter.report( t, getClass(), "WI - execute the change request with " + PERCENT + "%" );
        }
    }

    /**
     * Moves prices by an integer deviation. With repricing enabled and any option in INSTRUMENTS,
     * it recurses with only the non-options and the groups that are not option groups, so options
     * then follow their underlying instead. The rest mirrors applyVolatilityChange, using
     * deviatePrices and the deviation label.
     */
    private void applyDeviation( ObjectListView INSTRUMENTS, ObjectListView SCOPE, int DEVIATION ) {
        try {
            //get the handler for options
            OptionFilter OPTION_FILTER = OptionFilter.getInstance();

            //handle options separately
            if( session.isEnabled() && OPTION_FILTER.hasOptionsIn( INSTRUMENTS ) ) {

                ObjectList nonOptions = OPTION_FILTER.extractNonOptions( INSTRUMENTS );
                GroupRegistry registry = GroupRegistry.getInstance();
                // The scope is narrowed together with the instruments, so option groups get
                // neither a deviation entry nor a label.
                ObjectList nonOptionsGroups = registry.excludeOptionGroups( SCOPE );

                applyDeviation( nonOptions.getView(), nonOptionsGroups.getView(), DEVIATION );

                nonOptionsGroups.release();
                nonOptions.release();
            } else {

                //tell the request tracker about this change
                trackDeviation( INSTRUMENTS, SCOPE, DEVIATION );

                //update the table with the new values
                String target = GroupRegistry.getInstance().formatDeviation( DEVIATION );
                grid.addRowGroup( SCOPE, "" );
                grid.removeRowGroup( SCOPE, target );

                //protect against empty lists
                if( INSTRUMENTS.size() > 0 ) {
                    priceModel.deviatePrices( INSTRUMENTS, DEVIATION );

                    PriceChangeController PERFORMANCE_TRACKING = changeListener;
                    if( PERFORMANCE_TRACKING != null ) {
                        Contract[] instruments = new Contract[ INSTRUMENTS.size() ];
                        double[] prices = new double[ INSTRUMENTS.size() ];
                        for( int i = 0; i < INSTRUMENTS.size(); i++ ) {
                            Contract c = (Contract)INSTRUMENTS.get( i );
                            instruments[i] = c;
                            prices[i] = priceModel.getAdjustedPrice( c );
                        }
                        PERFORMANCE_TRACKING.setPrices( instruments, prices );
                    }

                    //need to update prices for options as well
                    if( PERFORMANCE_TRACKING != null && session.isEnabled() ) {
                        for( Contract modifiedInstrument : (Iterable<Contract>)INSTRUMENTS ) {

                            //get the options for the underlying
                            ObjectList selectedOptions = OPTION_FILTER.determineOptionsForUnderlying(
                                    modifiedInstrument, priceModel.getInstruments() );

                            if( selectedOptions.size() > 0 ) {
                                Contract[] options = new Contract[ selectedOptions.size() ];
                                double[] prices = new double[ selectedOptions.size() ];
                                for( int i = 0; i < selectedOptions.size(); i++ ) {
                                    OptionContract OPTION = (OptionContract)selectedOptions.get( i );
                                    double optionPrice = Double.NaN;

                                    double optionAdjustedVolatility = priceModel.getAdjustedVolatility( OPTION );
                                    if( Double.isNaN( optionAdjustedVolatility ) ) {
                                        optionAdjustedVolatility = priceModel.getOriginalVolatility( OPTION );
                                    }

                                    optionPrice = priceModel.computeOptionPrice(
                                            OPTION, optionAdjustedVolatility, priceModel.getAdjustedPrice( modifiedInstrument ) );

                                    options[i] = (Contract)OPTION;
                                    prices[i] = optionPrice;
                                }
                                PERFORMANCE_TRACKING.setPrices( options, prices );
                            }

                            selectedOptions.release();
                        }
                    }
                }
                // The selection is reapplied even when only groups were relabelled. When both
                // lists are empty the grid is left untouched.
                if( INSTRUMENTS.size() > 0 || SCOPE.size() > 0 ) {
                    grid.reapplySelection();
                }
            }
        } catch( Throwable t ) {
            ErrorReporter.report( t, getClass(), "WI - execute the deviation request with " + DEVIATION );
        }
    }

    /**
     * Rebuilds the state a template describes. It does a full reset, copies the template settings
     * into the session and shows or hides the volatility columns to match. It then applies the
     * filter without the price-modified clause, replays group changes by name and then
     * per-instrument changes, so instrument entries override group ones. suppressEvents is held
     * throughout, and it is cleared after the catch so a failure cannot leave the panel ignoring
     * input.
     */
    private void applyTemplate( Template TEMPLATE ) {
        //reset and clear changes for all the instruments within the instruments table
        suppressEvents = true;
        try {
            executeReset();

            //null out the volatility results
            priceModel.clearVolatilityResults();

            //apply the model configuration
            session.copyFrom( TEMPLATE.getSettings() );
            if( session.isEnabled() ) {
                if( !grid.isVolatilityVisible() ) {
                    grid.showVolatility();

                    //update the window size to show the added columns
                    setWidth( getWidth() + 307 );
                    onAction();
                }
            } else if( grid.isVolatilityVisible() ) {
                grid.hideVolatility();

                //update the window size for the removed columns
                setWidth( getWidth() - 307 );
                onAction();
            }
            grid.reapplySelection();

            //apply the configurations filter without the price modified condition
            String newFilter = TEMPLATE.getFilter();
            // Clause as it would appear in a saved filter. For example, with header H, "X+([H] =
            // 1.0)" becomes "X" before it is applied. Only the first occurrence is removed.
            String hyFilter = "+([" + PositionTable.getPriceModifiedHeader() + "] = 1.0)";
            int targetLocation = newFilter.indexOf( hyFilter );
            if( targetLocation >= 0 ) {
                newFilter = newFilter.substring( 0, targetLocation ) + newFilter.substring( targetLocation + hyFilter.length() );
            }
            grid.setFilter( newFilter );

            //apply the non instrument requested changes from the template and then the instruments
            ObjectListView nonInstrumentChanges = TEMPLATE.getGroups();

            //get all the authoritative lists off the table
            GroupRegistry registry = GroupRegistry.getInstance();
            // The group names are resolved against the full item list rather than the filtered
            // view. A scope whose group is not found is skipped.
            ObjectList displayedItems = grid.getAllItems();
            for( ChangeScope scope : (Iterable<ChangeScope>)nonInstrumentChanges ) {

                //find the group by the scope name
                InstrumentGroup group = registry.findGroup( scope.getName(), displayedItems.getView() );
                if( group == null ) continue;
                ObjectList allItems = registry.getRowList( group );

                //wrap the group in a list
                ObjectList groupId = new ObjectList( 1 );
                groupId.add( group );

                //figure out the type of change
                if( scope instanceof GroupPriceResetScope ) {
                    applyPriceReset( allItems.getView(), groupId.getView() );
                } else if( scope instanceof GroupVolatilityResetScope ) {
                    resetVolatility( allItems.getView(), groupId.getView() );
                } else if( scope instanceof GroupPricePercentScope ) {
                    GroupPricePercentScope target = (GroupPricePercentScope)scope;
                    applyVolatilityChange( allItems.getView(), groupId.getView(), target.getPercent() );
                } else if( scope instanceof GroupPriceDeviationScope ) {
                    GroupPriceDeviationScope target = (GroupPriceDeviationScope)scope;
                    applyDeviation( allItems.getView(), groupId.getView(), target.getDeviation() );
                } else if( scope instanceof GroupVolatilityPercentScope ) {
                    GroupVolatilityPercentScope target = (GroupVolatilityPercentScope)scope;
                    applyRelativeChange( allItems.getView(), groupId.getView(), target.getPercent() );
                }
                groupId.release();
                allItems.release();
            }
            displayedItems.release();

            //iterate the changes to each instrument
            ContractFactory FACTORY = ContractFactory.getInstance();
            // Per-instrument changes use an empty group list, so no row group is relabelled or
            // tracked at group level. A target with no instrument is skipped.
            for( InstrumentTarget c : (Iterable<InstrumentTarget>)TEMPLATE.getInstruments() ) {

                //get the instrument of the change
                Contract instrument = c.getInstrument();
                if( instrument == null ) continue;
                ObjectList rows = new ObjectList( 1 );
                rows.add( instrument );
                ObjectList groups = new ObjectList( 0 );

                //figure out the type of change
                if( c instanceof InstrumentPriceResetTarget ) {
                    applyPriceReset( rows.getView(), groups.getView() );
                } else if( c instanceof OptionVolatilityResetTarget ) {
                    resetVolatility( rows.getView(), groups.getView() );
                } else if( c instanceof InstrumentPricePercentTarget ) {
                    InstrumentPricePercentTarget target = (InstrumentPricePercentTarget)c;
                    applyVolatilityChange( rows.getView(), groups.getView(), target.getPercent() );
                } else if( c instanceof InstrumentPriceDeviationTarget ) {
                    InstrumentPriceDeviationTarget target = (InstrumentPriceDeviationTarget)c;
                    applyDeviation( rows.getView(), groups.getView(), target.getDeviation() );
                } else if( c instanceof OptionVolatilityPercentTarget ) {
                    OptionVolatilityPercentTarget target = (OptionVolatilityPercentTarget)c;
                    applyRelativeChange( rows.getView(), groups.getView(), target.getPercent() );
                } else if( c instanceof InstrumentPriceAtTarget ) {
                    InstrumentPriceAtTarget target = (InstrumentPriceAtTarget)c;
                    applyPriceChange( instrument, target.getPrice() );
                } else if( c instanceof OptionVolatilityAtTarget && FACTORY.isOption( instrument ) ) {
                    OptionVolatilityAtTarget target = (OptionVolatilityAtTarget)c;
                    applyItemVolatilityChange( FACTORY.asOption( instrument ), target.getPercent() );
                }
                groups.release();
                rows.release();
            }

            //restore the full template filter if it was shortened above
            if( targetLocation >= 0 ) {
                grid.setFilter( TEMPLATE.getFilter() );
            }

        } catch( Throwable t ) {
            ErrorReporter.report( t, getClass(), "WI - apply template" );
        }
        suppressEvents = false;
    }

    /**
     * Builds the window title from the localized base title, adding " - " and the strategy name,
     * then " - " and the provider. For example, strategy S1 and provider P1 give the base title
     * followed by " - S1 - P1". Each part is left out when the owner, its handle or the provider
     * is null.
     */
    private void updateTitle() {
        String strategyName = null;
        DataSourceView localSource = owner;
        if( localSource != null ) {
            strategyName = localSource.getSourceName();
        }

        String providerName = null;
        DataSourceView CURRENT_SOURCE = localSource;
        if( CURRENT_SOURCE != null ) {
            DataSourceHandle pr = CURRENT_SOURCE.getSourceHandle();
            AccountDescription p = pr == null ? null : pr.getProvider();
            if( p != null ) {
                providerName = p.toString();
            }
        }

        //generate the window title
        String rawTitle = Messages.getMessage( "OrderEntry", "id_wi_title" );
        if( strategyName != null ) {
            rawTitle += " - " + strategyName;
        }

        //maintain provider name
        if( providerName != null ) {
            rawTitle += " - " + providerName;
        }
        setTitle( rawTitle );
    }

    /**
     * Asks every open AccountRiskMonitorPanel in the workspace to reload its alerts. It is called
     * only before quote, percent price and deviation changes, not for volatility changes or
     * resets. A failure is reported and does not stop the price change that follows.
     */
    private void resetAlerts() {
        try {
            Iterator iterator = FrameRegistry.getInstance().frameIterator();
            while( iterator.hasNext() ) {
                WorkspaceFrame frame = (WorkspaceFrame)iterator.next();
                if( frame.getContent() instanceof AccountRiskMonitorPanel ) {
                    ((AccountRiskMonitorPanel)frame.getContent()).reloadAlerts();
                }
            }
        } catch( Throwable t ) {
            ErrorReporter.report( t, getClass(), "WhatIfPriceChangesDialog.resetAlertsFromARM() - error reseting ARM alerts" );
        }
    }
}
