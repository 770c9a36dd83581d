/*
 * Swing panel that shows a list of what-if option positions, with buttons to add, edit, remove and
 * reload them. updatePositions stores incoming positions in an EditorState and queues a
 * PositionsUpdateTask on a named context; that task later calls refreshPositions. refreshPositions
 * builds a PositionWatcher and copies its positions into a working list that the list widget
 * shows. Button and list events arrive as action codes in actionPerformed, which edits that
 * working list through modal dialogs. After a change, every registered StringActionListener
 * receives this panel's actionSource string.
 */
package CVS.whatif;

import CVS.IconLoader;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.StyledScrollPane;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.listener.PropertyListener;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.OptionType;
import CVS.contract.PriceCodec;
import CVS.contract.UnderlyingResolver;
import CVS.i18n.Messages;
import CVS.order.Side;
import CVS.order.StopTrigger;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.SecurityBundle;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.util.ErrorReporter;
import CVS.util.ContextRegistry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.ImageIcon;

class PositionsEditor extends ComponentPanel implements StringActionListener, PropertyListener, PositionListener {
    /**
     * Positions and filters last given to updatePositions and loadState; rebuilt views of the
     * positions are made from it.
     */
    private EditorState state;
    /**
     * String handed to every listener on each notification, so a listener can tell which editor
     * fired.
     */
    private String actionSource;
    private ObjectList listeners;
    private AutoSizeLabel headerLabel;
    private BidAskListener positionsList;
    private BevelButton addButton;
    private BevelButton removeButton;
    private BevelButton editButton;
    private BevelButton loadButton;
    /**
     * Set when updatePositions arrives while the panel is disabled; setEnabled consumes it on the
     * next disabled-to-enabled change.
     */
    private boolean pendingUpdate;
    /**
     * Current feed built from the state's positions; null when disabled, when there are no
     * positions, or before the first refresh.
     */
    private PositionWatcher positionsFeed;
    /**
     * Working list shown in the widget. ADD, EDT, REM and the toggles change only this list, and
     * the next refresh replaces it from the feed.
     */
    private ObjectList positions;

    public PositionsEditor( final String actionSource ) {
        this.actionSource = actionSource;
        this.listeners = new ObjectList( 1 );
        this.headerLabel = new AutoSizeLabel( Messages.getMessage( "Options", "id_net_positions" ) );
        // The widget's action code "LIST" is what actionPerformed receives for selection changes
        // through onPropertyChanged.
        this.positionsList = new BidAskListener( "LIST" );
        this.positionsList.setFont( FontFactory.getDefaultFontByStyle( FontStyle.STYLE_BOLD ) );
        this.positionsList.addListener( (PropertyListener) this );
        // The code given to each button is the action string that actionPerformed receives when it
        // is pressed.
        this.addButton = createIconButton( "ADD", IconLoader.loadIcon( "Add" ) );
        this.removeButton = createIconButton( "REM", IconLoader.loadIcon( "Remove" ) );
        this.editButton = createIconButton( "EDT", IconLoader.loadIcon( "Edit icon small" ) );
        this.loadButton = createTextButton( "LOAD", Messages.getMessage( "Options", "id_load_positions" ) );
        // The buttons and list must exist before this call, because buildLayout sizes the load
        // button and measures the list font.
        buildLayout();
        this.state = new EditorState( this );
        this.positions = new ObjectList( 1 );
    }

    @Override
    public void destroy() {
        // Teardown runs only when canClose() returns false; otherwise the method returns before
        // anything is released.
        if ( canClose() )
            return;
        // The feed's listener is removed before the feed is released, so no callback can reach
        // this panel after that point.
        this.positions.release();
        if ( this.positionsFeed != null ) {
            this.positionsFeed.removeListener( (PositionListener) this );
            this.positionsFeed.release();
            this.positionsFeed = null;
        }
        this.state.release();
        activateButton( this.addButton );
        activateButton( this.removeButton );
        activateButton( this.editButton );
        activateButton( this.loadButton );
        this.positionsList.removeListener( (PropertyListener) this );
        this.positionsList.dispose();
        this.listeners.release();
        super.destroy();
    }

    private void buildLayout() {
        // Button height is the plain font's line height plus 6, and never less than 20; for
        // example, a height of 12 gives 18, which becomes 20.
        int height = FallbackFont.getMetrics( FontFactory.getDefaultFontByStyle( FontStyle.STYLE_PLAIN ) ).getHeight()
            + 6;
        this.loadButton.setFixedHeight( Math.max( height, 20 ) );
        updateWidth();
        // One row holding add, edit and remove, placed under the load button in a two-row grid.
        final ComponentPanel dummy1 = new ComponentPanel();
        dummy1.setLayout( new GridLayout( 1, 3, 2, 0 ) );
        dummy1.add( this.addButton );
        dummy1.add( this.editButton );
        dummy1.add( this.removeButton );
        final ComponentPanel buttonPanels = new ComponentPanel();
        buttonPanels.setLayout( new GridLayout( 2, 1, 0, 2 ) );
        buttonPanels.add( this.loadButton );
        buttonPanels.add( dummy1 );
        setLayout( new BorderLayout( 2, 2 ) );
        add( this.headerLabel, "North" );
        add( new StyledScrollPane( this.positionsList, 20, 30 ), "Center" );
        add( buttonPanels, "South" );
    }

    private BevelButton createTextButton( final String pCode, final String label ) {
        BevelButton btn = new BevelButton( pCode );
        btn.setText( label );
        btn.addListener( this );
        return (btn);
    }

    private BevelButton createIconButton( final String pCode, final ImageIcon icon ) {
        BevelButton btn = new BevelButton( pCode );
        btn.setIcon( icon );
        btn.addListener( this );
        return (btn);
    }

    private void activateButton( BevelButton btn ) {
        // Detaches this panel and disposes the button; destroy uses it on all four buttons.
        btn.removeListener( this );
        btn.dispose();
    }

    @Override
    public void setFont( final Font pFont ) {
        super.setFont( pFont );
    }

    @Override
    public void setBackground( final Color pColor ) {
        super.setBackground( pColor );
    }

    @Override
    public void setWidth2( int w ) {
        super.setWidth2( w );
    }

    @Override
    public void setEnabled( final boolean pEnabled ) {
        // The enabled state is read before the change so that a disabled-to-enabled transition can
        // be detected.
        boolean pBoolean = isEnabled();
        super.setEnabled( pEnabled );
        if ( this.positionsList != null ) {
            this.positionsList.setEnabled( pEnabled );
        }
        if ( this.headerLabel != null ) {
            this.headerLabel.setEnabled( pEnabled );
        }
        if ( this.addButton != null ) {
            this.addButton.setEnabled( pEnabled );
        }
        if ( this.removeButton != null ) {
            this.removeButton.setEnabled( pEnabled );
        }
        if ( this.editButton != null ) {
            this.editButton.setEnabled( pEnabled );
        }
        if ( this.loadButton != null ) {
            this.loadButton.setEnabled( pEnabled );
        }
        // updateButtons runs after the children are enabled, so its selection-based rules override
        // the blanket enable above.
        updateButtons();
        // A refresh requested while the panel was disabled runs now, and only once, because the
        // flag is cleared before scheduling.
        if ( pEnabled && !pBoolean ) {
            if ( this.pendingUpdate ) {
                this.pendingUpdate = false;
                schedulePositionsUpdate();
            }
        }
    }

    public void updatePositions( final ObjectListView pPositions ) {
        // setPositions also clears every filter, so loadState has to follow this call for the
        // filters to apply to these positions.
        this.state.setPositions( pPositions );
        // While the panel is disabled, nothing is scheduled; the refresh waits for
        // setEnabled(true).
        if ( !isEnabled() ) {
            this.pendingUpdate = true;
            return;
        }
        schedulePositionsUpdate();
    }

    /**
     * Copies the explorer's underlying and its four models into the state's filters, which the ADD
     * action later reads.
     */
    public void loadState( final WhatIfUnderlying pExplorer ) {
        this.state.setFilters(
            pExplorer.getUnderlying(),
            pExplorer.getSettlementModel(),
            pExplorer.getValueModel(),
            pExplorer.getShiftModel(),
            pExplorer.getContext() );
    }

    private void schedulePositionsUpdate() {
        // The refresh runs when the "AO-WI-Positions" context executes the task, not inside this
        // call.
        ContextRegistry
            .getOrCreateInstance()
            .getContext( "AO-WI-Positions" )
            .addTask( new PositionsUpdateTask( this ) );
    }

    /**
     * Rebuilds the feed and the working list from the state, so any unsaved edits made through the
     * buttons are discarded.
     */
    final void refreshPositions() {
        try {
            // When the panel is disabled or the state has no positions, the feed is dropped and
            // the list emptied; listeners hear about it only if a feed existed.
            if ( !isEnabled() ) {
                if ( this.positionsFeed != null ) {
                    this.positionsFeed.removeListener( (PositionListener) this );
                    this.positionsFeed.release();
                    this.positionsFeed = null;
                    this.positionsList.setItems( (ObjectListView) null );
                    notifyListeners();
                    updateButtons();
                }
                return;
            }
            if ( this.state.getPositions().size() == 0 ) {
                if ( this.positionsFeed != null ) {
                    this.positionsFeed.removeListener( (PositionListener) this );
                    this.positionsFeed.release();
                    this.positionsFeed = null;
                    this.positionsList.setItems( (ObjectListView) null );
                    notifyListeners();
                    updateButtons();
                }
                return;
            }
            // Any old feed is torn down first, so when one existed, listeners are notified twice
            // during one rebuild.
            if ( this.positionsFeed != null ) {
                this.positionsFeed.removeListener( (PositionListener) this );
                this.positionsFeed.release();
                this.positionsFeed = null;
                this.positionsList.setItems( (ObjectListView) null );
                notifyListeners();
                updateButtons();
            }
            // The filter is built from the positions themselves, so only contracts whose
            // underlying equals one of them, and that have a resolvable settlement, pass.
            final OptionFilter pFilter = new OptionFilter( this.state.getPositions() );
            this.positionsFeed = new PositionWatcher( this.state.getPositions(), pFilter );
            this.positionsFeed.addListener( (PositionListener) this );
            this.positions.clear();
            this.positions.addAll( this.positionsFeed.getPositions() );
            this.positionsList.setItems( this.positions.getView() );
            notifyListeners();
            updateButtons();
        } catch ( final Throwable pThrowable ) {
            ErrorReporter.report( pThrowable, getClass(), "WIC: update data in positions editor" );
        }
    }

    public ObjectListView getSelectedPositions() {
        return (this.positionsList.getSelectedItems());
    }

    /**
     * Linear search for the first position whose security equals the argument, of any kind;
     * returns null when none matches.
     */
    public WhatIfPosition findPosition( final Contract pSecurity ) {
        for ( int i = 0; i < this.positions.size(); i++ ) {
            final WhatIfPosition mPosition = (WhatIfPosition) this.positions.get( i );
            if ( mPosition.getSecurity().equals( pSecurity ) )
                return (mPosition);
        }
        return ((WhatIfPosition) null);
    }

    /**
     * Unlike findPosition, this skips non-virtual matches and keeps looking, returning the first
     * VIRTUAL position for the security, or null.
     */
    public WhatIfPosition findVirtualPosition( final Contract pSecurity ) {
        for ( int i = 0; i < this.positions.size(); i++ ) {
            final WhatIfPosition mPosition = (WhatIfPosition) this.positions.get( i );
            if ( mPosition.getSecurity().equals( pSecurity ) ) {
                if ( mPosition.getKind() == PositionKind.VIRTUAL )
                    return (mPosition);
            }
        }
        return ((WhatIfPosition) null);
    }

    public void addListener( final StringActionListener pListener ) {
        // Duplicates are not checked, so a listener added twice is notified twice per event.
        this.listeners.add( (Object) pListener );
    }

    public void removeListener( final StringActionListener pListener ) {
        // Removal is by identity, so an equal but distinct listener object stays registered.
        this.listeners.removeIdentity( (Object) pListener );
    }

    private void notifyListeners() {
        for ( int i = 0; i < this.listeners.size(); i++ ) {
            final StringActionListener mListener = (StringActionListener) this.listeners.get( i );
            // Every listener receives the same actionSource string, in the order they were added.
            mListener.actionPerformed( this.actionSource );
        }
    }

    @Override
    public void actionPerformed( final String pAction ) {
        if ( pAction == "ADD" ) {
            // The filter carries the state's underlying and filters, and it limits the
            // at-the-money search below.
            final OptionFilter mFilter = new OptionFilter(
                this.state.getSecurity(),
                this.state.getAccountFilter(),
                this.state.getSideFilter(),
                this.state.getTypeFilter() );
            ContractDetails mDetails = null;
            // The strategy resolver is asked for a put first and then a call; only when both give
            // null does the at-the-money put search run.
            if ( this.state.getStrategyFilter() != null ) {
                mDetails = this.state.getStrategyFilter().resolve( OptionType.P );
                if ( mDetails == null )
                    mDetails = this.state.getStrategyFilter().resolve( OptionType.C );
            }
            if ( mDetails == null ) {
                mDetails = findAtTheMoneyOption( this.state.getSecurity(), mFilter );
            }
            // No contract could be found, so no dialog opens and updateWidth is skipped.
            if ( mDetails == null )
                return;
            // A new position starts as a buy of the default order quantity at the reference price;
            // the dialog lets the user change these.
            final Side side = Side.BUY;
            final int quantity = calculateQuantity( (Contract) mDetails, side );
            final double price = getReferencePrice( (Contract) mDetails );
            final WhatIfPosition mPosition = new WhatIfPosition( side, quantity, (Contract) mDetails, price );
            final OrderEntryDialog mDialog = new OrderEntryDialog( mPosition );
            mDialog.show( this, true );
            if ( mDialog.isConfirmed() ) {
                final WhatIfPosition mOrder = mDialog.createOrder();
                if ( mOrder != null ) {
                    // A virtual position that already exists for the chosen security is replaced
                    // at its own index, after confirmation, instead of being added as a second
                    // entry.
                    final WhatIfPosition pPosition = findVirtualPosition( mOrder.getSecurity() );
                    if ( pPosition != null ) {
                        final ConfirmationDialog mConfirmation = new ConfirmationDialog(
                            Messages.getMessage( "Options", "id_confirm_replace_position" ) );
                        mConfirmation.show( this, "Confirmation", true );
                        if ( mConfirmation.wasConfirmed() ) {
                            final ObjectList pSelection = new ObjectList( 1 );
                            pSelection.add( (Object) mOrder );
                            // The index is taken before removal so the new order lands where the
                            // old one was.
                            final int index = this.positions.indexOf( (Object) pPosition );
                            this.positions.removeIdentity( (Object) pPosition );
                            this.positions.insert( (Object) mOrder, index );
                            this.positionsList.setItems( this.positions.getView() );
                            this.positionsList.setSelection( pSelection.getView() );
                            pSelection.release();
                        }
                        // Whether the replacement was confirmed or declined, listeners are still
                        // notified and buttons updated below.
                        mConfirmation.destroy();
                    }
                    else {
                        final ObjectList mSelection = new ObjectList( 1 );
                        mSelection.add( (Object) mOrder );
                        this.positions.add( (Object) mOrder );
                        this.positionsList.setItems( this.positions.getView() );
                        this.positionsList.setSelection( mSelection.getView() );
                        mSelection.release();
                    }
                    updateButtons();
                    notifyListeners();
                }
            }
            mDialog.destroy();
        }
        else if ( pAction == "REM" ) {
            final ConfirmationDialog mConfirmation = new ConfirmationDialog(
                Messages.getMessage( "Options", "id_confirm_remove_positions" ) );
            mConfirmation.show( this, "Confirmation", true );
            if ( mConfirmation.wasConfirmed() ) {
                // Every selected position is removed by identity once the user confirms.
                final ObjectListView selection = this.positionsList.getSelection();
                this.positions.removeAllIdentity( selection );
                this.positionsList.setItems( this.positions.getView() );
                this.positionsList.setSelection( (ObjectListView) null );
                notifyListeners();
                updateButtons();
            }
            mConfirmation.destroy();
        }
        else if ( pAction == "EDT" ) {
            // Only the first selected position is edited; the button is enabled only with exactly
            // one selected.
            final WhatIfPosition first = (WhatIfPosition) this.positionsList.getSelection().first();
            if ( first == null )
                return;
            final OrderEntryDialog pDialog = new OrderEntryDialog( first );
            pDialog.show( this, true );
            if ( pDialog.isConfirmed() ) {
                final WhatIfPosition pPosition = pDialog.createOrder();
                if ( pPosition != null ) {
                    boolean isModified = true;
                    // When the edited order moved to another security that already has a virtual
                    // position, that position is replaced, and the original entry is left in
                    // place.
                    if ( !pPosition.getSecurity().equals( first.getSecurity() ) ) {
                        final WhatIfPosition mPosition = findVirtualPosition( pPosition.getSecurity() );
                        if ( mPosition != null ) {
                            final ConfirmationDialog mConfirmation = new ConfirmationDialog(
                                Messages.getMessage( "Options", "id_confirm_replace_position" ) );
                            mConfirmation.show( this, "Confirmation", true );
                            if ( mConfirmation.wasConfirmed() ) {
                                final ObjectList mSelection = new ObjectList( 1 );
                                mSelection.add( (Object) pPosition );
                                final int index = this.positions.indexOf( (Object) mPosition );
                                this.positions.removeIdentity( (Object) mPosition );
                                this.positions.insert( (Object) pPosition, index );
                                this.positionsList.setItems( this.positions.getView() );
                                this.positionsList.setSelection( mSelection.getView() );
                                mSelection.release();
                            }
                            mConfirmation.destroy();
                            // Cleared whether or not the replacement was confirmed, so a declined
                            // replacement leaves the list unchanged.
                            isModified = false;
                        }
                    }
                    if ( isModified ) {
                        // Same security, or no clash: the edited order takes the original's slot.
                        final int index = this.positions.indexOf( (Object) first );
                        this.positions.set( (Object) pPosition, index );
                        final ObjectList mSelection2 = new ObjectList( 1 );
                        mSelection2.add( (Object) pPosition );
                        this.positionsList.setItems( this.positions.getView() );
                        this.positionsList.setSelection( mSelection2.getView() );
                        mSelection2.release();
                    }
                    updateButtons();
                    notifyListeners();
                }
            }
            pDialog.destroy();
        }
        else if ( pAction == "LOAD" ) {
            final ConfirmationDialog mConfirmation = new ConfirmationDialog(
                Messages.getMessage( "Options", "id_confirm_reload_positions" ) );
            mConfirmation.show( this, "Confirmation", true );
            if ( mConfirmation.wasConfirmed() ) {
                // Reload runs synchronously here rather than through the context task.
                reload();
            }
            mConfirmation.destroy();
        }
        else if ( pAction == "LIST" ) {
            notifyListeners();
            updateButtons();
        }
        // Every handled action, and unknown codes too, ends by recomputing the width from the list
        // font.
        updateWidth();
    }

    @Override
    public void onPropertyChanged( final String pProperty, final Object newValue ) {
        // Any property change from the list widget is treated as a selection change.
        actionPerformed( "LIST" );
    }

    @Override
    public void onPositionsChanged() {
    }

    /**
     * Rules: disabled turns all three off; no selection allows add only; one selected allows add,
     * edit and remove; several allow add and remove. The load button is not touched.
     */
    private void updateButtons() {
        if ( isEnabled() ) {
            final int size = this.positionsList.getSelection().size();
            if ( size == 0 ) {
                this.addButton.setEnabled( true );
                this.removeButton.setEnabled( false );
                this.editButton.setEnabled( false );
            }
            else if ( size == 1 ) {
                this.addButton.setEnabled( true );
                this.removeButton.setEnabled( true );
                this.editButton.setEnabled( true );
            }
            else {
                this.addButton.setEnabled( true );
                this.removeButton.setEnabled( true );
                this.editButton.setEnabled( false );
            }
        }
        else {
            this.addButton.setEnabled( false );
            this.removeButton.setEnabled( false );
            this.editButton.setEnabled( false );
        }
    }

    private void reload() {
        // refreshPositions already notifies and updates when it changes something; these calls
        // make sure both happen even when it didn't.
        refreshPositions();
        updateButtons();
        notifyListeners();
    }

    private void addPosition( final WhatIfPosition pPosition ) {
        // Shared by both toggles: the modal dialog runs first, and the list changes only if it is
        // confirmed and yields an order.
        final OrderEntryDialog mDialog = new OrderEntryDialog( pPosition );
        mDialog.show( this, true );
        if ( mDialog.isConfirmed() ) {
            final WhatIfPosition mOrder = mDialog.createOrder();
            if ( mOrder != null ) {
                final ObjectList mSelection = new ObjectList( 1 );
                mSelection.add( (Object) mOrder );
                this.positions.add( (Object) mOrder );
                this.positionsList.setItems( this.positions.getView() );
                this.positionsList.setSelection( mSelection.getView() );
                mSelection.release();
                updateButtons();
                notifyListeners();
            }
        }
        mDialog.destroy();
    }

    private void removePosition( final WhatIfPosition pPosition ) {
        final ConfirmationDialog mConfirmation = new ConfirmationDialog(
            Messages.getMessage( "Options", "id_confirm_remove_position" ) );
        mConfirmation.show( this, "Confirmation", true );
        if ( mConfirmation.wasConfirmed() ) {
            // Removed by identity, so only this exact position object leaves the list.
            this.positions.removeIdentity( (Object) pPosition );
            this.positionsList.setItems( this.positions.getView() );
            this.positionsList.setSelection( (ObjectListView) null );
            notifyListeners();
            updateButtons();
        }
        mConfirmation.destroy();
    }

    void toggleBuyPosition( final Contract pDetails ) {
        // Any existing position for the contract, virtual or not, is removed after confirmation;
        // otherwise a new buy is offered through the dialog.
        final WhatIfPosition mPosition = findPosition( pDetails );
        if ( mPosition != null ) {
            removePosition( mPosition );
        }
        else {
            final Side side = Side.BUY;
            final double price = getReferencePrice( pDetails );
            final int quantity = calculateQuantity( pDetails, side );
            addPosition( new WhatIfPosition( side, quantity, pDetails, price ) );
        }
    }

    void toggleSellPosition( final Contract pDetails ) {
        // Same toggle as the buy version, but a new position starts on the sell side.
        final WhatIfPosition mPosition = findPosition( pDetails );
        if ( mPosition != null ) {
            removePosition( mPosition );
        }
        else {
            final Side side = Side.SELL;
            final double price = getReferencePrice( pDetails );
            final int quantity = calculateQuantity( pDetails, side );
            addPosition( new WhatIfPosition( side, quantity, pDetails, price ) );
        }
    }

    private double getReferencePrice( final Contract pDetails ) {
        // Stays NaN when no quote is found. A trading quote uses "ls", falling back to "ps"; a
        // quote that isn't trading uses "st".
        double value = Double.NaN;
        final QuoteModel mQuote = ServerAPI.getInstance().getQuoteHandler().findQuote( pDetails, BidAskMode.NO_BID_ASK );
        if ( mQuote != null ) {
            if ( mQuote.isTrading() ) {
                value = mQuote.getValueFor( "ls" );
                if ( Double.isNaN( value ) )
                    value = mQuote.getValueFor( "ps" );
            }
            else {
                value = mQuote.getValueFor( "st" );
            }
        }
        return (value);
    }

    private int calculateQuantity( final Contract pDetails, final Side side ) {
        // Default quantity comes from the order-entry settings for a market order of the given
        // side.
        return (OrderEntrySettings.getInstance().getQuantityForOrder(
            new SecurityBundle( pDetails, side, StopTrigger.AT_MARKET ) ));
    }

    private ContractDetails findAtTheMoneyOption( final Contract pDetails, final OptionFilter pFilter ) {
        try {
            final ServerAPI mServerAPI = ServerAPI.getInstance();
            final ObjectList pList = new ObjectList();
            // With an account filter set, the option set is looked up for a contract derived from
            // the underlying and that root; otherwise the underlying itself is used.
            Contract pAccount = pDetails;
            if ( pFilter.getAccountFilter() != null ) {
                ContractFactory.getInstance();
                pAccount = (Contract) UnderlyingResolver.createPosition( pDetails, pFilter.getAccountFilter(), null,
                    null, Double.NaN );
            }
            final ObjectListView pOptions = mServerAPI.getContractsHandler().getPerpetualMapper().getOptionSet( pAccount );
            for ( int i = 0; i < pOptions.size(); ++i ) {
                final ContractDetails mDetails = (ContractDetails) pOptions.get( i );
                // Only puts are kept, and only those that the filter accepts.
                if ( mDetails.getOptionType() == OptionType.C ) {
                    continue;
                }
                if ( !pFilter.accepts( mDetails ) ) {
                    continue;
                }
                pList.add( (Object) mDetails );
            }
            // The underlying's price is taken from "ls", then "st", then "ps", a different order
            // from getReferencePrice.
            final QuoteModel mQuote = mServerAPI.getQuoteHandler().findQuote( pDetails, BidAskMode.NO_BID_ASK );
            double value = mQuote.getValueFor( "ls" );
            if ( Double.isNaN( value ) ) {
                value = mQuote.getValueFor( "st" );
            }
            if ( Double.isNaN( value ) ) {
                value = mQuote.getValueFor( "ps" );
            }
            int closestIndex = findClosestIndex( pList.getView(), value );
            // findClosestIndex gives -1 only for an empty list, and then the middle index is used.
            if ( closestIndex < 0 ) {
                closestIndex = pList.size() / 2;
            }
            final ContractDetails result = (ContractDetails) pList.get( closestIndex );
            pList.release();
            return (result);
        } catch ( final Throwable pThrowable ) {
            ErrorReporter.report( pThrowable, this.getClass(), "AO-WI - determine option at the money" );
            return (null);
        }
    }

    /**
     * Returns the index of the entry whose timestamp is nearest the parsed price. The scan stops
     * at the first timestamp at or above it, so this is the nearest only when the entries are in
     * ascending order.
     */
    private int findClosestIndex( final ObjectListView settings, final double value ) {
        if ( settings.size() == 0 )
            return (-1);
        final String formattedPrice = PriceCodec.formatPrice( ( (ContractDetails) settings.first() ).getCode(),
            value );
        // digits at positions 2..8 of the formatted code, sign at position 9
        long pTimestamp = Long.parseLong( formattedPrice.substring( 2, 9 ) );
        if ( formattedPrice.length() > 9 && formattedPrice.charAt( 9 ) == '-' ) {
            pTimestamp = -pTimestamp;
        }
        int index = -1;
        for ( int i = 0; i < settings.size(); ++i ) {
            final ContractDetails mSetting = (ContractDetails) settings.get( i );
            if ( mSetting.getTimestamp() >= pTimestamp ) {
                index = i;
                break;
            }
        }
        // Example with timestamps 100, 200, 300: a parsed 240 first stops at index 2, and since
        // 240-200=40 is less than 300-240=60 the result is 1; a parsed 350 finds nothing at or
        // above it and takes the last index, 2.
        if ( index < 0 ) {
            index = settings.size() - 1;
        }
        else if ( index > 0 ) {
            final ContractDetails previous = (ContractDetails) settings.get( index - 1 );
            final ContractDetails current = (ContractDetails) settings.get( index );
            // On an equal distance the higher entry is kept, because the test is strictly less
            // than.
            if ( pTimestamp - previous.getTimestamp() < current.getTimestamp() - pTimestamp ) {
                --index;
            }
        }
        return (index);
    }

    void refreshPriceDisplay() {
        if ( this.positionsList != null ) {
            try {
                final ObjectListView items = this.positions.getView();
                for ( int i = 0; i < items.size(); ++i ) {
                    final WhatIfPosition mPosition = (WhatIfPosition) items.get( i );
                    // Descriptions are reset so the widget rebuilds each row's text on the
                    // setItems call below.
                    mPosition.resetDescription();
                }
                // The selection is saved by index and restored afterwards, since setItems would
                // otherwise reset it; the list order is unchanged, so the same rows come back.
                final int[] selectedIndices = this.positionsList.getSelectedIndices();
                this.positionsList.setItems( items );
                if ( selectedIndices != null ) {
                    this.positionsList.setSelectedIndices( selectedIndices );
                }
            } catch ( final Throwable pThrowable ) {
                ErrorReporter.report( pThrowable, this.getClass(), "Positions Editor - Update price representation" );
            }
        }
    }

    public void applyFont( final Font pFont ) {
        final Font mSampleFont = FontFactory.deriveFontByStyle( pFont, FontStyle.STYLE_PLAIN );
        // Same sizing rule as buildLayout: line height plus 6, with a minimum of 20.
        int result = FallbackFont.getMetrics( mSampleFont ).getHeight() + 6;
        result = Math.max( result, 20 );
        if ( this.loadButton != null ) {
            this.loadButton.setFont( mSampleFont );
            this.loadButton.setFixedHeight( result );
        }
        if ( this.headerLabel != null ) {
            this.headerLabel.setFont( mSampleFont );
        }
        if ( this.positionsList != null ) {
            this.positionsList.applyFont( mSampleFont );
        }
        updateWidth();
    }

    private void updateWidth() {
        if ( this.positionsList == null ) {
            return;
        }
        // Eleven widths of 'W' plus 30, at least 150; for example, a 'W' of 10 gives 140, which
        // becomes 150, and a 'W' of 12 gives 162.
        final int width = FallbackFont.getMetrics( this.positionsList.getFont() ).charWidth( 'W' ) * 11;
        setWidth2( Math.max( width + 30, 150 ) );
    }
}
