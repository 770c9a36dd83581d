/*
 * Builds a popup where the user picks a product symbol, the instrument types to include, a
 * tradeable account and the strategy types for that symbol, and returns the choice as an
 * OverrideAccount. The constructor lays out the controls, seeds them from an existing
 * OverrideAccount or from defaults, and starts a repeating SymbolRefreshTask. refreshStrategies
 * fills the strategy list for a symbol, grouping strategies by category and caching the result per
 * symbol, with savedSelections giving the preselected items. After the popup closes, callers read
 * isConfirmed and getSelection; onCommand sets confirmed only when Ok passes the account check.
 */
package CVS.q.u.orderentry;

import CVS.quotes.ServerAPI;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.DisposablePanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.IconLoader;
import CVS.util.Sorter;
import CVS.util.TimerRegistry;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntryAPI;
import CVS.order.TradingMode;
import CVS.order.FeedSource;
import CVS.r.order.MessageView;
import CVS.accounts.combo.AccountComboBox;
import CVS.accounts.combo.AssociatedAccounts;
import CVS.accounts.combo.AccountComparator;
import CVS.contract.Contract;
import CVS.contract.ExchangesData;
import CVS.contract.Strategy;
import CVS.contract.StrategyType;
import CVS.contract.Security;
import CVS.orderentry2.AccountDescription;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

class ProductSelectionDialog extends PopupContent
{ 
    /* Visual Components */
    private boolean confirmed;
    private OkCancelPane buttonBar;
    SymbolComboBox symbolCombo;
    private AccountComboBox accountCombo;
    private CVSCheckBox futuresCheck;
    private CVSCheckBox optionsCheck;
    private CVSCheckBox formulasCheck;
    CVSCheckBox strategiesCheck;
    LegsList strategyList;
    private DisposablePanel strategyPanel;
    private DisposablePanel preloadPanel;
    BevelButton invertButton;
    
    /**
     * Maps a Security to the list of SymbolItems to preselect for it; the constructor fills it
     * from the override's strategy types.
     */
    NullSafeHashtable savedSelections = new NullSafeHashtable();
    /**
     * Maps a Security to the SymbolItem list that refreshStrategies built for it; a cached symbol,
     * even one with no strategies, is not queried from the server again.
     */
    private NullSafeHashtable symbolStrategyCache = new NullSafeHashtable();
    /**
     * Scratch map from StrategyType to the distinct leg instruments, other than the symbol, seen
     * for that category; refreshStrategies clears it on every call and refills it only on a cache
     * miss.
     */
    private NullSafeHashtable strategyGroups = new NullSafeHashtable();
    
    private SymbolRefreshTask refreshTask;

    /**
     * A null override leaves the symbol and account at the combos' defaults and checks every
     * instrument type.
     */
    public ProductSelectionDialog(OverrideAccount override)
    {
        buildUi();
        
        if (override != null)
        {
            symbolCombo.setSelectedItem(override.getSymbol());
            // Type bits are 1 futures, 2 options, 4 formulas and 8 strategies, matching
            // getSelection; a type of 10 checks options and strategies only.
            futuresCheck.setSelected((override.getType() & 1) > 0);
            optionsCheck.setSelected((override.getType() & 2) > 0);
            formulasCheck.setSelected((override.getType() & 4) > 0);
            strategiesCheck.setSelected((override.getType() & 8) > 0);
            
            MessageView acc = override.getAccount();
            // The account is looked up in PAPER mode when the descriptor's account is
            // FeedSource.PTS and in LIVE mode otherwise; acc must be non-null or this line throws.
            accountCombo.setSelectedItem(OrderEntryAPI.getInstance().getAccountForRefMode(acc, acc.getAccount() == FeedSource.PTS ? TradingMode.PAPER : TradingMode.LIVE));
            
            // Wraps each saved strategy type as a SymbolItem and stores the list under the
            // override's symbol, so refreshStrategies preselects these items instead of all of
            // them.
            ObjectList selected = new ObjectList();
            
            for (SymbolNode s : (Iterable<SymbolNode>)override.getStrategyTypes())
                selected.add(new SymbolItem(s));
            
            savedSelections.put(override.getSymbol(), selected.getView());
        }
        else
        {
            futuresCheck.setSelected(true);
            optionsCheck.setSelected(true);
            formulasCheck.setSelected(true);
            strategiesCheck.setSelected(true);
        }
        
        refreshTask = new SymbolRefreshTask(this);
        
        // The enabled state is set by hand because the toggle listener is added only after the
        // checkboxes were set above, so it never saw those changes.
        strategyList.setEnabled(strategiesCheck.isSelected());
        invertButton.setEnabled(strategiesCheck.isSelected());
        strategiesCheck.addCheckListener(new InvertToggleListener(this));
        
        // Run the task every 100 ms in the "OE-GUI" timer group
        TimerRegistry.getInstance().getGroup("OE-GUI").schedule(refreshTask, 100L, 100L);
    }
    
    @Override
    public void dispose()
    {
    	if (canClose())
    		return;
    	
    	refreshTask.stop();
    	super.dispose();
    }
    
    /**
     * Creates every control and stores the ones other methods use in fields; the constructor calls
     * it before touching any of them.
     */
    private void buildUi()
    {
        DisposablePanel main;
        
        Font stdFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        FontMetrics fontMetrics = FallbackFont.getMetrics(stdFont);
        // Row height for the combos and the invert button is the font height plus 6, so a 14-pixel
        // font gives 20.
        int lineHeight = fontMetrics.getHeight() + 6;
         
        // The symbol choices are all products from ExchangesData, sorted by their symbol text.
        Iterator iterator = ExchangesData.getInstance().iterateProducts();
        ObjectList symbols = new ObjectList();
        while (iterator.hasNext())
            symbols.add((Security)iterator.next());
        
        Sorter.sort(symbols, new SymbolComparator(this));
        
        // Symbol Combo
        symbolCombo = new SymbolComboBox("");
        symbolCombo.setItems(symbols.getView());
        symbolCombo.resizeToContents();
        symbolCombo.setFixedHeight(lineHeight);
        
        DisposablePanel symbolPanel = new DisposablePanel();
        symbolPanel.setLayout(new BoxLayout(symbolPanel, BoxLayout.X_AXIS));
        symbolPanel.add(Box.createHorizontalStrut(5));
        symbolPanel.add(new AutoSizeLabel("Symbol"));
        symbolPanel.add(Box.createHorizontalStrut(5));
        symbolPanel.add(symbolCombo);
        symbolPanel.add(Box.createHorizontalGlue());
        
        // Include Checkboxes
        futuresCheck = new CVSCheckBox("", "Futures");
        
        DisposablePanel futuresPanel = new DisposablePanel();
        futuresPanel.setLayout(new BoxLayout(futuresPanel, BoxLayout.Y_AXIS));
        futuresPanel.add(wrapHorizontal(futuresCheck));
        futuresPanel.add(Box.createVerticalGlue());
        
        optionsCheck = new CVSCheckBox("", "Options");
        
        DisposablePanel optionsPanel = new DisposablePanel();
        optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.Y_AXIS));
        optionsPanel.add(wrapHorizontal(optionsCheck));
        optionsPanel.add(Box.createVerticalGlue());
        
        formulasCheck = new CVSCheckBox("", "Formulas");
        
        DisposablePanel formulasPanel = new DisposablePanel();
        formulasPanel.setLayout(new BoxLayout(formulasPanel, BoxLayout.Y_AXIS));
        formulasPanel.add(wrapHorizontal(formulasCheck));
        formulasPanel.add(Box.createVerticalGlue());
        
        int minWidth = 170;
        // Width for the strategy area is ten 'W' widths plus 20, but never less than minWidth;
        // with an 11-pixel 'W' that is 130, so 170 is used.
        int calcWidth = ((fontMetrics.charWidth('W') * 10) + 20);
        
        // Strategy toggle and list
        strategiesCheck = new CVSCheckBox("", "Strategies");

        strategyList = new LegsList("");
        strategyList.setFont(stdFont);
        
        strategyPanel = new DisposablePanel();
        strategyPanel.setLayout(new BorderLayout());
        strategyPanel.setBorder(BorderFactory.createEtchedBorder());
        
        JScrollPane scroll = new JScrollPane(strategyList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        
        // strategyPanel and preloadPanel get the same moveBy arguments; refreshStrategies shows
        // one while hiding the other.
        strategyPanel.moveBy(Math.max(minWidth, calcWidth), 200);
        strategyPanel.add(scroll, BorderLayout.CENTER);
        
        // Preload panel
        preloadPanel = new DisposablePanel();
        preloadPanel.setLayout(new BorderLayout());
        preloadPanel.setBorder(BorderFactory.createEtchedBorder());
        preloadPanel.moveBy(Math.max(minWidth, calcWidth), 200);
        preloadPanel.add(new JLabel(IconLoader.loadIcon("Preloader")), BorderLayout.CENTER);
        // Stays hidden except while refreshStrategies is building a symbol's list.
        preloadPanel.setVisible(false);
        
        // Invert button
        invertButton = new BevelButton("");
        invertButton.setText("Invert Selection");
        invertButton.setFixedSize(minWidth, lineHeight);
        // The button's action goes to InvertActionListener, which refreshes strategyList's
        // selection.
        invertButton.addStringActionListener(new InvertActionListener(this));
        
        DisposablePanel invertPanel = new DisposablePanel();
        invertPanel.setLayout(new GridLayout(1, 1));
        invertPanel.add(invertButton);
        
        DisposablePanel strategyCheckPanel = new DisposablePanel();
        strategyCheckPanel.setLayout(new BoxLayout(strategyCheckPanel, BoxLayout.Y_AXIS));
        strategyCheckPanel.add(wrapHorizontal(strategiesCheck));
        strategyCheckPanel.add(strategyPanel);
        strategyCheckPanel.add(preloadPanel);
        strategyCheckPanel.add(invertPanel);
        strategyCheckPanel.add(Box.createVerticalGlue());
        
        // Type group
        DisposablePanel typeGroup = new DisposablePanel();
        TitledBorder border = BorderFactory.createTitledBorder("Instrument Type");
        border.setTitleFont(stdFont);
        typeGroup.setBorder(border);
        // One row of four equal cells: futures, options, formulas, then the strategy column with
        // its list and button.
        typeGroup.setLayout(new GridLayout(1, 4, 5, 5));
        
        typeGroup.add(futuresPanel);
        typeGroup.add(optionsPanel);
        typeGroup.add(formulasPanel);
        typeGroup.add(strategyCheckPanel);
        
        // Account combo
        accountCombo = new AccountComboBox("");
        
        // Only accounts whose canTrade() is true, taken from the regular orders for the current
        // trading mode, are offered.
        ObjectListView allOrders = OrderEntryAPI.getInstance().getRegularOrders(OrderEntryController.getInstance().getTradingMode());
        ObjectList tradeableAccounts = new ObjectList();
        
        for (AccountDescription account : (Iterable<AccountDescription>)allOrders)
        {
            if (account.canTrade())
                tradeableAccounts.add(account);
        }

        // The grouper is built from the filtered list before sorting and released once the sort
        // has used it.
        AssociatedAccounts grouper = new AssociatedAccounts(tradeableAccounts.iterator());
        Sorter.sort(tradeableAccounts, new AccountComparator(grouper));
        grouper.release();
        
        accountCombo.setAccounts(tradeableAccounts.getView());
        accountCombo.resizeToContents();
        accountCombo.setFixedHeight(lineHeight);
        
        DisposablePanel acctPanel = new DisposablePanel();
        acctPanel.setLayout(new BoxLayout(acctPanel, BoxLayout.X_AXIS));
        acctPanel.add(Box.createHorizontalStrut(5));
        acctPanel.add(new AutoSizeLabel("Account"));
        acctPanel.add(Box.createHorizontalStrut(5));
        acctPanel.add(accountCombo);
        acctPanel.add(Box.createHorizontalGlue());
        
        // Arrange components
        main = new DisposablePanel();
        main.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        main.setLayout(new BoxLayout(main, BoxLayout.Y_AXIS));
        main.add(symbolPanel);
        main.add(Box.createVerticalStrut(5));
        main.add(typeGroup);
        main.add(Box.createVerticalStrut(5));
        main.add(acctPanel);
        
        // Button bar
        buttonBar = new OkCancelPane(0, 10);
        buttonBar.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // onCommand handles the "Ok" and "Cancel" labels, and refreshStrategies disables and
        // enables the "Ok" button by that same label.
        buttonBar.addCommandListener(getActionListener());
        
        setLayout(new BorderLayout());
        add(main, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
    }
    
    /**
     * Places the component at the left of a horizontal box, with glue taking the remaining width.
     */
    private JPanel wrapHorizontal(JComponent component)
    {
        DisposablePanel ret = new DisposablePanel();
        ret.setLayout(new BoxLayout(ret, BoxLayout.X_AXIS));
        ret.add(component);
        ret.add(Box.createHorizontalGlue());
        
        return ret;
    }
    
    /**
     * Packs the current controls into a new OverrideAccount; it does not look at confirmed, so it
     * reads the controls whether or not Ok was pressed.
     */
    public OverrideAccount getSelection()
    {
        OverrideAccount ret = new OverrideAccount();
        ret.setSymbol((Security)symbolCombo.getSelectedItem());
        
        // Builds the same bit flags the constructor reads; for example, futures and strategies
        // checked give 1 | 8 = 9.
        int type = 0;
        if (futuresCheck.isSelected())
            type |= 1;
        if (optionsCheck.isSelected())
            type |= 2;
        if (formulasCheck.isSelected())
            type |= 4;
        if (strategiesCheck.isSelected())
            type |= 8;
        ret.setType(type);
        ret.setAccount(((AccountDescription)accountCombo.getSelectedItem()).getDescriptor());
        
        // Collects the SymbolNode of each item that strategyList.getItems() returns, in list
        // order.
        ObjectListView selected = strategyList.getItems();
        ObjectList strategies = new ObjectList(selected.size());
        for (int i = 0; i < selected.size(); i++)
        {
            SymbolItem item = (SymbolItem)selected.get(i);
            strategies.add(item.getNode());
        }

        ret.setStrategyTypes(strategies.getView());
        
        return ret;
    }
    
    public boolean isConfirmed()
    {
        return confirmed;
    }
    
    /**
     * Ok is accepted only when the selected account is one the combo holds; otherwise an error
     * window is shown and the popup stays open with confirmed still false.
     */
    @Override
    protected void onCommand(String label)
    {
        if (label.equals("Ok"))
        {
            AccountDescription account = (AccountDescription)accountCombo.getSelectedItem();
            if (!accountCombo.containsAccount(account))
            {
                String msg = "Invalid Account: " + accountCombo.getText();
                MessageWindow msgWindow = new MessageWindow(msg, true, MessageWindow.errorLevel);
                msgWindow.showPopupTitled(this, "Error", true);
                return;
            }
            
            confirmed = true;
            
            hidePopup();
        }
        else if (label.equals("Cancel"))
            hidePopup();
        else
            super.onCommand(label);
    }
    
    /**
     * Disables Ok and swaps the strategy list for the preloader while the list for symbol is
     * built; the swap back and the re-enabling of Ok run after the try, so they happen even when a
     * Throwable is caught and printed.
     */
    void refreshStrategies(Security symbol)
    {
    	buttonBar.disableButton("Ok");
    	strategyPanel.setVisible(false);
    	preloadPanel.setVisible(true);
    	
        try
        {
        	strategyGroups.clear();
        	// On a cache hit the server query and the grouping are skipped entirely.
        	ObjectListView items = (ObjectListView)symbolStrategyCache.get(symbol);
        	if (items == null)
        	{
            	ObjectListView strategies;
            	ObjectList symbolNodes = new ObjectList();
            	ObjectList groups;
            	ObjectList groupedSymbols;
            	            	
        		Security cons;
        		StrategyType category;
            	
                // Asks the quote handler's options cache for the symbol's strategies; a null
                // result leaves groupedSymbols empty, so an empty list is cached.
                strategies = ServerAPI.getInstance().getQuoteHandler().getOptions().getCache().getStrategiesForSymbol(symbol);
            	
            	groupedSymbols = new ObjectList();
            	if (strategies != null)
            	{
            		for (Strategy strategy : (Iterable<Strategy>)strategies) 
            		{
            			// For example, strategies A and B in category C1 with other legs X and Y,
            			// and D in C2 with other leg X, give strategyGroups C1 to [X, Y] and C2 to
            			// [X], and groupedSymbols [C1, C2] in first-seen order.
            			groups = (ObjectList)strategyGroups.get(strategy.getCategory());
            			if (groups == null)
            			{
            				groups = new ObjectList();
            				strategyGroups.put(strategy.getCategory(), groups);
            			}
            			
            			for (Contract leg : (Iterable<Contract>)strategy.getLegs())
            			{
            				cons = leg.getInstrument();
            				// Legs on the symbol itself are skipped, and each other instrument is
            				// kept once per category.
            				if (!cons.equals(symbol) && (groups.indexOfEqual(cons) < 0))
            					groups.add(cons);
            			}
            			
            			category = strategy.getCategory();
            			if (groupedSymbols.indexOf(category) < 0)
            				groupedSymbols.add(category);
            		}
            	}
            	
            	boolean multiple;
            	ObjectList symbols;
            	for (StrategyType type : (Iterable<StrategyType>)groupedSymbols)
            	{
            		symbols = (ObjectList)strategyGroups.get(type);
            		
            		if (symbols != null)
                	{
                    	// A category with fewer than two other instruments is dropped from
                    	// strategyGroups and listed without children; in the example, C1 becomes
                    	// an item with children [X, Y] and C2 a plain item.
                    	if (symbols.size() < 2)
                		{
                    		strategyGroups.remove(type);
                    		multiple = false;
                		}
                    	else
                    		multiple = true;
                	}
            		else
            			multiple = false;
            		
            		if (multiple)
            			symbolNodes.add(new SymbolItem(new SymbolNode(type), symbols.getView()));
            		else
            			symbolNodes.add(new SymbolItem(type));
            	}
            	
            	items = symbolNodes.getView();
            	// The list is cached even when it is empty.
            	symbolStrategyCache.put(symbol, items);
        	}
        	
        	// Without a saved selection for this symbol, the full item list is also passed as the
        	// second argument.
        	ObjectListView selection = (ObjectListView)savedSelections.get(symbol);
        	strategyList.setItems(items, selection != null ? selection : items);
        } catch (Throwable t)
        {
        	t.printStackTrace();
        }
        
        buttonBar.enableButton("Ok");
        preloadPanel.setVisible(false);
        strategyPanel.setVisible(true);
    }
}
