/*
 * Shows an account summary: a top row holding the account header and a currency chooser, above a
 * scrolling grid of pie charts. Account and currency changes both lead into applyAccount. On the
 * event thread, applyAccount hands the work to a timer task. Off that thread, it resolves the data
 * provider and currency and pushes them to the grid. While the panel is not showing, a flag is set
 * instead, and ancestorAdded schedules the refresh once the panel is attached. rebuildModel turns
 * the saved pie chart settings into chart models and a column count, then applies them, the look
 * settings and a refresh on the event thread. Font, colour and size changes are stored in the look
 * settings and forwarded to each child component.
 */
package app.accountsummary;

import CVS.ComponentsV2.CurrencyChooser;
import CVS.ComponentsV2.CurrencyListener;
import CVS.ComponentsV2.DisposablePanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.StyledScrollPane;
import CVS.Provisioning;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.CurrencyCode;
import CVS.order.FeedSource;
import CVS.themes.ModuleConfig;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.AccountDataProvider;
import CVS.orderentry2.AccountDescription;
import CVS.accountsummary.model.AccountSummaryLookSettings;
import CVS.accountsummary.model.AccountSummarySettings;
import CVS.accountsummary.model.PieChart;
import CVS.accountsummary.AccountSelectionListener;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.util.TimerRegistry;
import CVS.workspace.AbstractContentPane;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.border.EmptyBorder;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class AccountSummaryPanel extends DisposablePanel implements CurrencyListener,
        AccountSelectionListener, AncestorListener {

    private AbstractContentPane session;
    private OrderEntryAPI dataSource;
    /**
     * Set when an update arrives while the panel is not showing; refreshIfPending clears it
     * atomically, so each set yields one deferred refresh.
     */
    private AtomicBoolean pendingRefresh;
    private AccountSummarySettings accountModel;
    /**
     * Copy of the settings last turned into charts; rebuildModel does nothing while the current
     * settings still equal it.
     */
    private AccountSummarySettings lastModel;
    private DisposablePanel centerPanel;
    /**
     * Header that supplies the selected account and loading state; it receives this panel as its
     * listener when built.
     */
    private CVS.accountsummary.AccountSummaryPanel headerPanel;
    private CurrencyChooser currencyBar;
    private DisposablePanel bottomPanel;
    private StyledScrollPane scrollPane;
    private ChartPanelGrid contentView;
    /**
     * Currency last applied; resolveCurrency compares it by reference with the chooser's value to
     * tell a new pick from an unchanged selection.
     */
    private CurrencyCode currency;
    private AccountDescription selectedAccount;
    /**
     * When true, the next resolveCurrency switches the chooser to the account's own currency and
     * clears the flag; it is re-armed from the look setting on each account switch.
     */
    private boolean needsCurrencyRefresh = false;

    public AccountSummaryPanel(AbstractContentPane session, OrderEntryAPI dataSource, AccountSummarySettings accountModel) {
        this.session = session;
        this.dataSource = dataSource;
        this.accountModel = accountModel;
        buildComponents(dataSource);
        layoutComponents();
        setBackground(Color.WHITE);
    }


    @Override
    public void dispose() {
	    // Returns at once when canClose() is true; otherwise it detaches listeners, disposes each
	    // child and drops the references.
	    if( canClose() )
		    return;

        super.dispose();
        removeAncestorListener(this);
        session = null;
        dataSource = null;
        accountModel = null;
        selectedAccount = null;
        if( headerPanel != null ) {
            headerPanel.dispose();
            headerPanel = null;
        }
        if( centerPanel != null ) {
            centerPanel.dispose();
            centerPanel = null;
        }
        if( currencyBar != null ) {
            // The listener is removed before the chooser is disposed, so the chooser keeps no
            // reference back to this panel.
            currencyBar.removeCurrencyListener(this);
            currencyBar.dispose();
            currencyBar = null;
        }
	    if( bottomPanel != null ) {
		    bottomPanel.dispose();
		    bottomPanel = null;
	    }
        if( scrollPane != null ) {
	        scrollPane.removeAll();
	        scrollPane = null;
        }
        if( contentView != null ) {
            contentView.dispose();
            contentView = null;
        }
	    removeAll();
    }

    private void buildComponents( OrderEntryAPI dataSource ) {
        // Registered first so that refreshIfPending can run as soon as the panel is attached to a
        // showing hierarchy.
        addAncestorListener(this);
        pendingRefresh = new AtomicBoolean(false);
        headerPanel = new CVS.accountsummary.AccountSummaryPanel(session, accountModel.getAccountSettings(), dataSource, this);

        centerPanel = new DisposablePanel();
        centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.X_AXIS));
        centerPanel.add(headerPanel);
        centerPanel.add(Box.createHorizontalGlue());

        currencyBar = new CurrencyChooser();
        currencyBar.addCurrencyListener(this);

	    bottomPanel = new DisposablePanel();
	    bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.LINE_AXIS));
        // Top row: header on the left, glue in the middle, currency chooser pushed to the right.
        bottomPanel.add(centerPanel);
	    bottomPanel.add(Box.createGlue());
	    bottomPanel.add(currencyBar);
        bottomPanel.setBorder(new EmptyBorder(0, 0, 5, 0));

        contentView = new ChartPanelGrid();

        scrollPane = new StyledScrollPane(contentView);
        configureScrollSpeed(scrollPane);

        // Seeds currency and selectedAccount from the widgets, so the first resolveCurrency
        // compares against their current state.
        currency = currencyBar.getCurrency();
        selectedAccount = headerPanel.getSelectedAccount();

        AccountSummaryLookSettings lookSettings = accountModel.getLookSettings();
        needsCurrencyRefresh = lookSettings.isResetCurrencyWithAccount();
    }

    private void layoutComponents() {
        setBorder( new EmptyBorder(5, 5, 5, 5) );
        // Vertical stack: the row holding the header and chooser sits above the scroll pane with
        // the chart grid.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	    
	    add( bottomPanel );
	    add( scrollPane );
    }

    private AccountDescription getSelectedAccount() {
        if (headerPanel == null || canClose()) {
            return null;
        }

        return headerPanel.getSelectedAccount();
    }

    FeedSource getAccountSummary() {
	    AccountDescription account = getSelectedAccount();
	    if( account == null ) {
		    return null;
	    }

	    return account.getProvider();
    }

    @Override
    public void onCurrencyChanged2(CurrencyCode currency) {
        AccountDescription account = getSelectedAccount();
        onAccountChanged(account, false);
    }

	@Override
	public void onAccountChanged( AccountDescription account, boolean withTraders ) {
		applyAccount(account, withTraders);
	}

    private void applyAccount( AccountDescription account, boolean withTraders ) {
        if( canClose() ) return;

	    // on the event thread, hand the work over to the timer
	    if( SwingUtils.isOnEventThread() ) {
		    updateAccountLater( account, withTraders);
		    return;
	    }

        // A null account only refreshes the grid; no provider is looked up.
        if (account == null) {
            clearContent();
            return;
        }

        if( !isShowing() ) {
            // invoke refresh when panel is added to UI
            pendingRefresh.set( true );
            return;
        }

        // While the header is loading, the update is dropped and nothing is queued here, so the
        // view changes only on a later event.
        if (headerPanel.isLoading()) {
            return;
        }

        Provisioning provisioning = Provisioning.getInstance();
        // Trade enabling depends on a provisioning feature check and is passed unchanged to each
        // chart.
        boolean canEnableTrade = provisioning.hasFeature( 8L );
        // The provider depends on both the account and the current trading mode; a null or empty
        // provider refreshes the grid and stops.
        AccountDataProvider dataProvider = dataSource.getAccountSettings(account, OrderEntryController.getInstance().getTradingMode());

        if (dataProvider == null || dataProvider.isEmpty()) {
            clearContent();
            return;
        }

        // Only a different account re-arms the currency reset, so repeated updates for the same
        // account keep the user's currency choice.
        if (!account.equals(selectedAccount)) {
            selectedAccount = account;
            AccountSummaryLookSettings lookSettings = accountModel.getLookSettings();
            needsCurrencyRefresh = lookSettings.isResetCurrencyWithAccount();
        }

        CurrencyCode currencyToLook = resolveCurrency(dataProvider, withTraders);

        contentView.updateChart(account, currencyToLook, dataProvider, canEnableTrade);
        revalidateLayout();
    }

    /**
     * Resolve currency to look at, given the preferences for the user. In certain situations
     * the currency will change based on the account being set.
     * @return the new currency selected
     */
    private CurrencyCode resolveCurrency( AccountDataProvider dataProvider, boolean withTraders ) {
        // Starts from the chooser's value; the steps below may replace it with the account
        // currency or the saved look setting.
        CurrencyCode currentCurrency = currencyBar.getCurrency();

        try {
            // One-shot reset: the chooser jumps to the provider's currency once per account switch
            // when the look setting asks for it.
            if( needsCurrencyRefresh && dataProvider != null ) {
                needsCurrencyRefresh = false;
                CurrencyCode accountCurrency = dataProvider.getCurrency();
                currencyBar.setCurrency( accountCurrency );
                currentCurrency = accountCurrency;
            }

            AccountSummaryLookSettings lookSettings = accountModel.getLookSettings();
            // A value that differs from the last applied currency counts as a new pick and is
            // saved to the look settings. Otherwise the saved setting wins and the chooser is
            // moved back to it. For example, with EUR applied and USD picked, USD is stored.
            if( currentCurrency != currency ) {
                lookSettings.setCurrency( currentCurrency.getCode() );
                currency = currentCurrency;
            } else { // Selection unchanged, so make sure we use the look setting
                CurrencyCode defaultCurrency = lookSettings.getCurrency();
                if( currentCurrency != defaultCurrency ) {
                    currencyBar.setCurrency( defaultCurrency );
                    currentCurrency = defaultCurrency;
                }
                currency = currentCurrency;
            }
        } catch( Throwable t ) {
            ErrorReporter.report( t, getClass(), "Account Summary - get currency" );
        }

        return currentCurrency;
    }

    private void clearContent() {
        if( contentView == null )
            return;
        // Skipped once dispose has nulled the grid.
        contentView.refresh();
    }

    private void refreshIfPending() {
        // getAndSet tests and clears in one step, so two ancestorAdded events cannot both schedule
        // the refresh.
        if( pendingRefresh.getAndSet( false ) ) {
            refreshCurrent();
            // The flag is cleared before the refresh is scheduled, not after.
        }
    }

    private void refreshCurrent() {
        updateAccountLater(getSelectedAccount(), false);
    }

	private void updateAccountLater( AccountDescription account, boolean withTraders ) {
        if( canClose() ) return;

		// Zero delay: the task is scheduled on the default timer group to run as soon as that
		// group picks it up.
		final int period = 0;
        final RefreshTask task = new RefreshTask( this, account, withTraders );
		TimerRegistry.getInstance().getDefaultGroup().schedule( task, period );
	}

	private void revalidateLayout() {
        // Does nothing until the panel has a height and its children exist; onFirstPaint calls it
        // again once sizes are known.
        if (contentView == null || centerPanel == null || getHeight() == 0) {
            return;
        }

	    if( !SwingUtils.isOnEventThread() ) {
		    SwingUtils.invokeLater(this::revalidateLayout);
		    return;
	    }

        // The grid gets the panel size minus margins: an 800 by 600 panel with a 30-pixel top row
        // gives 768 by 550.
        int width = getWidth() - 32;
	    int height = getHeight() - bottomPanel.getPreferredSize().height - 20;
        contentView.updateSize(width, height);

	    JViewport viewport = scrollPane.getViewport();
	    // The viewport is laid out at once so the scroll pane sees the new grid size before
	    // revalidate and repaint.
	    viewport.doLayout();

	    revalidate();
	    repaint();
    }

    private void updateMinimumHeight() {
        if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater(this::updateMinimumHeight);
            return;
        }

        if (getWidth() == 0) {
            return;
        }

        int headerHeight;
        int currencyBarHeight;

        // The top row's height is the larger of one text line plus 10 and the chooser's preferred
        // height; a 16-pixel line and a 24-pixel chooser give 26.
        headerHeight = getFontMetrics(headerPanel.getFont()).getHeight() + 10;
        currencyBarHeight =  currencyBar.getPreferredSize().height;
        int height = Math.max( headerHeight, currencyBarHeight);

        // Minimum, preferred and maximum height are all pinned, so BoxLayout cannot stretch the
        // top row vertically while its width stays free.
        bottomPanel.setMinimumSize(new Dimension(getWidth(), height));
        bottomPanel.setPreferredSize(new Dimension(getWidth(), height));
        bottomPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, height));
    }

	public void refreshHeader() {
		if( headerPanel != null ) {
			headerPanel.beginBusy();
		}
	}

	public void resetHeader() {
		if( headerPanel != null ) {
			headerPanel.endBusy();
		}
	}

	public void showAccount( AccountDescription account ) {
		if( headerPanel != null ) {
			headerPanel.selectAccount( account );
		}
	}

    public void rebuildModel() {
	    if (accountModel == null) {
		    return;
	    }

	    // A settings object still equal to the last snapshot causes no rebuild; the copy is taken
	    // first, so later edits compare against it.
	    if( accountModel.equals( lastModel ) ) {
		    return;
	    }

	    lastModel = accountModel.copy();
	    ObjectListView pieCharts = accountModel.getPieCharts();
        ObjectList models = new ObjectList( pieCharts.size() );
        // Each saved pie chart becomes one chart model, in the settings' order.
        for( PieChart chart : (Iterable<PieChart>)pieCharts ) {
            models.add( chart.toChartModel() );
        }
    
        AccountSummaryLookSettings lookSettings = accountModel.getLookSettings();
        int columns = lookSettings.getColumns();
	    headerPanel.refreshSelection();
        applyModel(models, columns);
    }

    private void applyModel( ObjectList models, int columns ) {
        if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater(()->applyModel(models, columns));
            return;
        }

        // Order on the event thread: grid data first, then style from the look settings, then a
        // refresh for the current account through the timer.
        updateModel(models, columns);
	    applyDisplaySettings();
	    refreshCurrent();
    }

	public void applyDisplaySettings() {
	    if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater(this::applyDisplaySettings);
            return;
        }

		AccountSummaryLookSettings lookSettings = accountModel.getLookSettings();
		applyStyle(lookSettings);
	}

    private void applyStyle( AccountSummaryLookSettings lookSettings ) {
	    // Colours are read by look-setting key. The font is the default plain font resized to the
	    // stored size, and each setter passes the value on to the children.
	    Color foreground = lookSettings.getColor("foreground_color");
	    setForeground(foreground);

	    Color background = lookSettings.getColor("background_color");
	    setBackground(background);
	    int fontSize = lookSettings.getFontSize();

	    Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN );
	    font = FontFactory.deriveFontBySize( font, fontSize );
	    setFont( font );
    }

    private void updateModel( ObjectList models, int columns ) {
        contentView.setData(models, columns);
        revalidateLayout();
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // accountModel is null before the constructor assigns it and after dispose, so forwarding
        // to children is skipped in both cases.
        if (accountModel == null || canClose()) {
            return;
        }

        // Only the currency chooser gets the bold variant; all other children receive the font as
        // passed.
        Font realFont = FontFactory.deriveFontByStyle( font, FontStyle.STYLE_BOLD );
	    centerPanel.setFont( font );
	    headerPanel.setFont( font );
	    currencyBar.updateFont( realFont );
	    contentView.setFont( font );
	    scrollPane.setFont( font );
	    scrollPane.getViewport().setFont( font );
        // The top row's height depends on font metrics, so it is recomputed before the layout.
        updateMinimumHeight();
        revalidateLayout();
    }

	@Override
    public void setBackground(Color c) {
        super.setBackground(c);
        if (accountModel == null || canClose()) {
            return;
        }

	    centerPanel.setBackground(c);
	    headerPanel.setBackground(c);
	    currencyBar.setBackground(c);
        bottomPanel.setBackground(c);
	    contentView.setBackground(c);
	    scrollPane.setBackground(c);
	    scrollPane.getViewport().setBackground(c);
    }

	@Override
    public void setForeground(Color c) {
        super.setForeground(c);
        if (accountModel == null || canClose()) {
            return;
        }

	    centerPanel.setForeground(c);
	    headerPanel.setForeground(c);
	    currencyBar.setForeground(c);
        bottomPanel.setForeground(c);
	    contentView.setForeground(c);
	    scrollPane.setForeground(c);
	    scrollPane.getViewport().setForeground(c);
    }

    private int getFontSize() {
	    // Falls back to 12 when the look settings cannot be read.
	    int fontSize = 12;
	    try {
		    AccountSummaryLookSettings lookSettings = accountModel.getLookSettings();
		    fontSize = lookSettings.getFontSize();
	    } catch( Throwable t ) {
		    ErrorReporter.report( t, getClass(), "Get look font size" );
	    }

	    return fontSize;
    }

	public void increaseFontSize() {
		int fontSize = getFontSize();
		changeFontSize( fontSize, fontSize + 1 );
	}

	public void decreaseFontSize() {
		int fontSize = getFontSize();
		changeFontSize( fontSize, fontSize - 1 );
	}

	private void changeFontSize( int currentSize, int changeTo ) {
		applyFontSize( currentSize, changeTo, getFont() );
	}

    public void applyFontSize( int currentSize, int changeTo, Font newFont ) {
	    try {
		    Font curFont = getFont();
		    // No change when the size is unchanged and the font family is the same, or when no
		    // font is set yet.
		    if (currentSize == changeTo && (curFont == null || newFont.getFamily().equals(curFont.getFamily()))) {
                return;
            }

		    // The delta is applied to the stored size and the result is clamped to 9..36; a stored
		    // 36 raised by one stays 36.
		    int changeBy = changeTo - currentSize;
		    int curFontSize = getFontSize();
		    int newFontSize = curFontSize + changeBy;

		    if( newFontSize > 36 ) {
			    newFontSize = 36;
		    } else if( newFontSize < 9 ) {
			    newFontSize = 9;
		    }

		    AccountSummaryLookSettings lookSettings = accountModel.getLookSettings();
		    // The new size is stored before the font is applied, so getFontSize already returns it
		    // during setFont.
		    lookSettings.setFontSize(newFontSize);

		    newFont = FontFactory.deriveFontBySize(newFont, newFontSize);
		    setFont( newFont );
	    } catch( Throwable t ) {
		    ErrorReporter.report( t, getClass(), "Account Summary - Update font size" );
	    }
    }

	public void applyColorSettings( AccountSummaryTheme theme ) {
		AccountSummaryLookSettings lookSettings = accountModel.getLookSettings();
		// Theme keys use spaces, while the matching look-setting keys use underscores.
		Color background = theme.getColor( "background color" );
		lookSettings.setColor( "background_color", background );

		Color foreground = theme.getColor( "foreground color" );
		lookSettings.setColor( "foreground_color", foreground );
		rebuildModel();
	}

	public ModuleConfig getColorSettings( String userName ) {
	    // Builds a theme for the given user, seeded from the current look colours; the reverse of
	    // applyColorSettings.
	    AccountSummaryTheme theme = new AccountSummaryTheme( userName );
		loadColors( theme );
		return theme;
	}

    private void loadColors( AccountSummaryTheme theme ) {
	    AccountSummaryLookSettings lookSettings = accountModel.getLookSettings();

	    Color bgColor = lookSettings.getColor("background_color");
	    theme.setColor( "background color", bgColor );

	    Color fgColor = lookSettings.getColor("foreground_color");
	    theme.setColor( "foreground color", fgColor );
    }

	private void configureScrollSpeed( JScrollPane scrollPane ) {
        if( scrollPane != null ) {
	        // Each wheel or arrow step scrolls 20 pixels in either direction.
	        scrollPane.getVerticalScrollBar().setUnitIncrement( 20 );
	        scrollPane.getHorizontalScrollBar().setUnitIncrement( 20 );
        }
	}

    @Override
    public void ancestorAdded(AncestorEvent event) {
        // Attaching to a hierarchy replays any update skipped while the panel was not showing.
        refreshIfPending();
    }

    @Override
    public void ancestorRemoved(AncestorEvent event) {

    }

    @Override
    public void ancestorMoved(AncestorEvent event) {

    }

    @Override
    protected void onRightClick() {
        super.onRightClick();
        // The layout is recomputed after the base right-click handling.
        revalidateLayout();
    }

    @Override
    protected void onFirstPaint() {
        super.onFirstPaint();
        // The first paint is when width and height are known; earlier calls to these two methods
        // returned early on zero sizes.
        updateMinimumHeight();
        revalidateLayout();
    }
}
