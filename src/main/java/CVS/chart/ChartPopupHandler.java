/*
 * Builds, shows and disposes the chart's three popup menus: a main menu with contract, scroll-type
 * and alarm entries, an overlay menu for a chosen chart, and a copy menu for bar fields and
 * indicators. Each menu is built lazily on its first show and cached in a field, and this handler
 * registers itself as the PopupMenuListener of each one. When a menu hides, the handler matches
 * the event source against the cached menus and queues the matching hide task on the Swing event
 * queue. Alarm state (contract, alarm lists, insert flag) is kept on the shared ChartArea, so the
 * main menu edits it on every show.
 */
package CVS.chart;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.IconLoader;
import CVS.LifecycleObject;
import CVS.Provisioning;
import CVS.alarms.AlarmMenu;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.InstrumentType;
import CVS.i18n.Messages;
import CVS.util.SwingUtils;
import CVS.workspace.AbstractContentPane;

import java.awt.Font;
import java.util.HashMap;
import java.util.Objects;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A single handler owns at most one instance of each menu at a time; the hide methods drop a
 * cached main or overlay menu so that the next show rebuilds it.
 */
class ChartPopupHandler extends LifecycleObject implements PopupMenuListener {
    JPopupMenu popupMenu;
    ChartViewPopup overlayMenu;
    ChartPopupMenu copyMenu;
    private AbstractContentPane menuDecorator;
    /**
     * Passed unchanged to the ChartViewPopup constructor when the overlay menu is built.
     */
    private byte menuType;
    ChartOperations chartController;
    /**
     * mouseX and mouseY are only stored and returned here; the handler does not use them to place
     * any menu.
     */
    private int mouseX;
    private int mouseY;
    private ChartTypeMenuListener scrollListener;
    private JCheckBoxMenuItem verticalScrollItem;
    private JCheckBoxMenuItem horizontalScrollItem;
    private JCheckBoxMenuItem crossScrollItem;
    private JCheckBoxMenuItem noScrollItem;
    /**
     * Set to true by showCopyMenu, and set back to false by hideCopyMenu or when the copy menu
     * fires a hide event.
     */
    boolean copyMenuVisible;
    /**
     * Every menu is shown relative to this component, and its layout is refreshed and repainted
     * after a menu is disposed.
     */
    final ChartArea chart;

    /**
     * Creates a chart popup handler.
     * @param chart Owner.
     * @param cMenuType Menu type.
     * @param chartController Chart controller.
     */
    public ChartPopupHandler(ChartArea chart, byte cMenuType, ChartOperations chartController) {
        super();
        Objects.requireNonNull(chart);
        this.chart = chart;
        this.menuType = cMenuType;
        this.chartController = chartController;
        this.popupMenu = null;
        this.overlayMenu = null;
        this.copyMenu = null;
        this.menuDecorator = null;
        // -1 in both coordinates means no mouse location has been recorded through
        // setMouseLocation yet.
        this.mouseX = -1;
        this.mouseY = -1;
        this.copyMenuVisible = false;
    }

    /* (non-Javadoc)
     * @see CVS.LifecycleObject#release()
     */
    @Override
    public void release() {
        // A second release returns here, so the menus are not disposed twice.
        if (isReleased2()) {
            return;
        }
        // Each cached menu is detached from this listener and emptied before its field is cleared.
        if (this.popupMenu != null) {
            disposeMainMenu(this.popupMenu);
        }
        this.popupMenu = null;
        if (this.overlayMenu != null) {
            disposeOverlayMenu(this.overlayMenu);
        }
        this.overlayMenu = null;
        if (this.copyMenu != null) {
            disposeCopyMenu(this.copyMenu);
        }
        this.copyMenu = null;
        this.menuDecorator = null;
        this.chartController = null;
        this.scrollListener = null;
        if (this.verticalScrollItem != null) {
            this.verticalScrollItem.removeActionListener(this.scrollListener);
        }
        if (this.horizontalScrollItem != null) {
            this.horizontalScrollItem.removeActionListener(this.scrollListener);
        }
        if (this.crossScrollItem != null) {
            this.crossScrollItem.removeActionListener(this.scrollListener);
        }
        if (this.noScrollItem != null) {
            this.noScrollItem.removeActionListener(this.scrollListener);
        }
        super.release();
    }

    /* (non-Javadoc)
     * @see javax.swing.event.PopupMenuListener#popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent)
     */
    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
    }

    /* (non-Javadoc)
     * @see javax.swing.event.PopupMenuListener#popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent)
     */
    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
        // The source is compared by identity with each cached menu; an event from any other menu
        // matches no branch and is ignored.
        if (event.getSource() == this.popupMenu) {
            // The hide work is queued with invokeLater, so it runs after the current popup event
            // has been handled.
            SwingUtils.invokeLater(new MainMenuHideTask(this));
        }
        else if (event.getSource() == this.overlayMenu) {
            SwingUtils.invokeLater(new OverlayMenuHideTask(this));
        }
        else if (event.getSource() == this.copyMenu) {
            // The flag is cleared at once rather than in the queued task, so a read of
            // copyMenuVisible right after the event already sees false.
            this.copyMenuVisible = false;
            SwingUtils.invokeLater(new CopyMenuHideTask(this));
        }
    }

    /* (non-Javadoc)
     * @see javax.swing.event.PopupMenuListener#popupMenuCanceled(javax.swing.event.PopupMenuEvent)
     */
    @Override
    public void popupMenuCanceled(PopupMenuEvent event) {
        // Cancelling is handled exactly like hiding, so the same hide task is queued for the
        // source menu.
        popupMenuWillBecomeInvisible(event);
    }

    /**
     * Shows the main option menu of the chart.
     * @param x X-coordinate
     * @param y Y-coordinate
     */
    public void showMainMenu(int x, int y) {
        // A newly built menu has no alarm entry yet, so the insert flag is reset along with it.
        if (this.popupMenu == null) {
            this.popupMenu = buildMainMenu();
            chart.alarmItemsAdded = false;
        }
        // The alarm entry inserted on the previous show is removed from alarmInsertIndex, so each
        // show leaves at most one alarm entry at that slot.
        if (chart.alarmItemsAdded) {
			this.popupMenu.remove(chart.alarmInsertIndex);
			chart.alarmItemsAdded = false;	
        }
        // Alarm entries are only added for ChartDataSeries charts; for any other chart the flag
        // stays false after the removal above.
        if(chart.chart instanceof ChartDataSeries){             
			ContractFactory factory = ContractFactory.getInstance();
			String symbol = chart.chart.getSymbolInfo().getPfDescriptor().getSymbol();
			// The contract is looked up from the PF descriptor's symbol and stored on the chart,
			// where the alarm menu and the add-alarm action read it.
			chart.contract = factory.findContract(symbol);
			// A found contract and the provisioned feature checked here are both required;
			// otherwise no alarm entry is added for this show.
			if (chart.contract != null && Provisioning.getInstance().hasFeature(6917529027641081860L)) {
				// Only futures, options and strategies receive an alarm entry.
				if (factory.isFuture(chart.contract) || factory.isOption(chart.contract) || factory.isStrategy(chart.contract)) {
					chart.priceAlarms = chart.alarmHost.getPriceAlarms(chart.contract);
					chart.tradeSizeAlarms = chart.alarmHost.getTradeSizeAlarms(chart.contract);
					chart.marketAlarms = chart.alarmHost.getVolumeAlarms(chart.contract);
					// If any of the three lists has an alarm, an Alarms submenu lists them; for
					// example 0 price, 2 trade-size and 0 volume alarms still give the submenu.
					// With all three empty, a single Add Alarm item is inserted instead.
					if ((chart.priceAlarms.size() > 0) || (chart.tradeSizeAlarms.size() > 0) || (chart.marketAlarms.size() > 0)) {
						chart.alarmMenu = new AlarmMenu("Alarms", chart.contract, 
								chart.priceAlarms, chart.marketAlarms, chart.tradeSizeAlarms);
						chart.alarmMenu.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
			        	this.popupMenu.insert(chart.alarmMenu, chart.alarmInsertIndex);
					} else {
			        	AddAlarmAction addAlarmAction = new AddAlarmAction(chart, Messages.getMessage("General", "Add Alarm"), null, null, null, "Add Alarm", null);
			        	chart.addAlarmMenuItem = new JMenuItem(addAlarmAction);
			        	chart.addAlarmMenuItem.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
			    		this.popupMenu.insert(chart.addAlarmMenuItem, chart.alarmInsertIndex);
					}
					// Recording the insertion tells the next showMainMenu to remove this entry
					// before it adds a new one.
					chart.alarmItemsAdded = true;
				} else {
					chart.alarmItemsAdded = false;
				}
			} else {
				chart.alarmItemsAdded = false;
			}
        }
        
        this.popupMenu.show(chart, x, y);
    }

    /**
     * The order of entries is: the change-contract item at index 0, then the scroll-type submenu,
     * then any items contributed by the decorator.
     */
    private JPopupMenu buildMainMenu() {
        ChartSettings tradeSort = chart.getSortSettings();
        // create the main menu
        Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        JPopupMenu bigPopupMenu = new JPopupMenu();
        JMenuItem changeItem = new JMenuItem(Messages.getMessage("MenuItems", "change_contract"));
        changeItem.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        // The listener calls changeContract on the controller only while this handler still holds
        // one.
        changeItem.addActionListener(new ChangeContractListener(this));
        bigPopupMenu.add(changeItem);
        // add the cursor shape submenu
        JMenu scrollTypeSubMenu = new JMenu(Messages.getMessage("Charts", "scrollType"));
        scrollTypeSubMenu.setFont(f);

        // create the scroll lines option
        this.verticalScrollItem = new JCheckBoxMenuItem(Messages.getMessage("Charts", "verticalScroll"));
        this.verticalScrollItem.setIcon(IconLoader.loadIcon("Vertical Line"));
        // Each check box is selected from the controller's scroll mode when the menu is built;
        // because the menu is cached, the selection set here is not read again until the menu is
        // rebuilt.
        this.verticalScrollItem.setSelected(isVerticalScroll());
        this.verticalScrollItem.setFont(f);
        
        this.horizontalScrollItem = new JCheckBoxMenuItem(Messages.getMessage("Charts", "horizontalScroll"));
        this.horizontalScrollItem.setIcon(IconLoader.loadIcon("Horizontal Line"));
        this.horizontalScrollItem.setSelected(isHorizontalScroll());
        this.horizontalScrollItem.setFont(f);

        this.crossScrollItem = new JCheckBoxMenuItem(Messages.getMessage("Charts", "crossScroll"));
        this.crossScrollItem.setIcon(IconLoader.loadIcon("Crosshair Lines"));
        this.crossScrollItem.setSelected(isCrossScroll());
        this.crossScrollItem.setFont(f);
        
        this.noScrollItem = new JCheckBoxMenuItem(Messages.getMessage("Charts", "noScroll"));
        this.noScrollItem.setIcon(IconLoader.loadIcon("No Cursor"));
        this.noScrollItem.setSelected(isNoScroll());
        this.noScrollItem.setFont(f);

        // One listener instance receives all four items and is registered on each of them.
        this.scrollListener = new ChartTypeMenuListener(chart, this.verticalScrollItem,
                this.horizontalScrollItem,this.crossScrollItem, this.noScrollItem);
        this.verticalScrollItem.addActionListener(this.scrollListener);
        this.horizontalScrollItem.addActionListener(this.scrollListener);
        this.crossScrollItem.addActionListener(this.scrollListener);
        this.noScrollItem.addActionListener(this.scrollListener);

        // add the scroll lines option to the scroll lines cross menu
        scrollTypeSubMenu.add(this.verticalScrollItem);  
        scrollTypeSubMenu.add(this.horizontalScrollItem);
        scrollTypeSubMenu.add(this.crossScrollItem);
        scrollTypeSubMenu.add(this.noScrollItem);

        bigPopupMenu.add(scrollTypeSubMenu);
		
        // let the menu decorator contribute to the menu
        if (this.menuDecorator != null && tradeSort.allowMenuContributions) {
            this.menuDecorator.contributePopupMenu(bigPopupMenu);
			
        }

        // Registering this handler lets the menu's hide and cancel events reach
        // popupMenuWillBecomeInvisible.
        bigPopupMenu.addPopupMenuListener(this);

        return bigPopupMenu;
    }

    private void disposeMainMenu(JPopupMenu popupMenu) {
        if (popupMenu == null) {
            return;
        }
        // The listener is removed before the menu is emptied; children are then removed from index
        // 0 until none are left.
        popupMenu.removePopupMenuListener(this);
        while (popupMenu.getComponentCount() > 0) {
            popupMenu.remove(0);
        }
        chart.refreshLayout();
        chart.repaint();
    }

    /**
     * Hides the main menu.
     */
    public void hideMainMenu() {
        // Dropping the cached menu makes the next showMainMenu rebuild it with the current scroll
        // mode and decorator.
        if (this.popupMenu != null) {
            disposeMainMenu(this.popupMenu);
            this.popupMenu = null;
        }
    }

    /**
     * Each of the four checks compares the controller's scroll mode with one code, so for the
     * codes 1 to 4 exactly one check box starts out selected.
     */
    private boolean isVerticalScroll() {
        return (this.chartController.getScrollMode() == 3);
    }

    private boolean isHorizontalScroll() {
        return (this.chartController.getScrollMode() == 2);
    }

    private boolean isCrossScroll() {
        return (this.chartController.getScrollMode() == 4);
    }

    private boolean isNoScroll() {
        return (this.chartController.getScrollMode() == 1);
    }

    /**
     * Shows the overlay menu.
     * @param x X-coordinate
     * @param y Y-coordinate
     * @param abstractChart Overlay
     */
    public void showOverlayMenu(int x, int y, AbstractChart abstractChart) {
        // The overlay passed in is used only when the menu is built; later calls with a different
        // overlay reuse the cached menu until hideOverlayMenu clears it.
        if (this.overlayMenu == null) this.overlayMenu = buildOverlayMenu(abstractChart);
        this.overlayMenu.show(chart, x, y);
    }

    /**
     * Without a chart, the defaults below stand: pack on, one leg, same month, continuation
     * allowed, a blank chart type and no contract or name.
     */
    private ChartViewPopup buildOverlayMenu(AbstractChart abstractChart) {
        ChartSettings tradeSort = chart.getSortSettings();
        Contract contract = null;
        boolean pack = true;
        boolean month7 = true;
        boolean contCode = true;
        int legsCode=1;
        char chartType = ' ';
        String contractName=null;
        if (abstractChart != null) {
            ContractFactory cf = ContractFactory.getInstance();
            chartType = abstractChart.getSymbol();
            abstractChart.getSymbolInfo().getSymbol();

            // For a regular series the contract comes from the chart descriptor's name, and
            // packing is turned off for same-symbol formulas, same-symbol strategies and packed
            // strategies.
            if (abstractChart.getSymbolInfo().getType() == SeriesType.REGULAR) {
				ChartDescriptor current = abstractChart.getSymbolInfo().getChartDescriptor();
				contract = cf.findContract(current.getName());
				contCode = ContinuationUtils.isContinuationAllowed(contract, current.getCode());
				InstrumentType instrumentType = ContractFactory.getInstance().getContractType(contract);
				
				if (instrumentType == InstrumentType.SAME_SYMBOL_FORMULA || 
					instrumentType == InstrumentType.SAME_SYMBOL_STRATEGY ||
					instrumentType == InstrumentType.PACKED_STRATEGY) {
					// do not pack
					pack = false;
				}
			}
			
			// For a spread, packing is turned off when the legs share a symbol; for example, a
			// two-leg spread on one symbol gives pack false and legsCode 2.
			if (abstractChart.getSymbolInfo().getType() == SeriesType.SPREAD) {
			    SpreadDescriptor spreadDescriptor = abstractChart.getSymbolInfo().getSpreadDescriptor(); 
			    pack = !spreadDescriptor.isSameSymbolLegs();
			    legsCode = spreadDescriptor.getLegCount();
			    month7 = spreadDescriptor.isSameMonthForEachLeg();
			    String legLabel = spreadDescriptor.getLegLabel();
			    contract = cf.findContract(legLabel);
			    contCode = ContinuationUtils.isSymbolContinuationAllowed(legLabel, spreadDescriptor.getResType());
			}
            contractName = abstractChart.getSymbolInfo().getSymbol();
        }
        // The menu flags are copied from the chart's sort settings, so the item visibility follows
        // the settings at build time.
        ChartMenuFlags mf = new ChartMenuFlags();
		mf.showChartTypeItem = tradeSort.showChartTypeItem;
		mf.showIntervalItem = tradeSort.showIntervalItem;
        mf.showStyleItem = tradeSort.showStyleItem;
		mf.showSettingsItem = tradeSort.showSettingsItem;
		mf.showPositionItem = tradeSort.showPositionItem;		
        mf.showContinuationItem = tradeSort.showContinuationItem;
        mf.showPackItem = tradeSort.showPackItem;
        // the view popup reads the chart type, interval and settings entries under these names
        mf.showChartTypes = tradeSort.showChartTypeItem;
        mf.showViews = tradeSort.showIntervalItem;
        mf.showChartSettings = tradeSort.showSettingsItem;
        ChartViewPopup chartMenu = new ChartViewPopup(menuType, chart.hasOverlay(), chartController, contract,
				pack, legsCode, month7, contCode, chartType, contractName, mf);
        chartMenu.addPopupMenuListener(this);
        // This call is made even when no chart was given, with the null passed through.
        chartMenu.setEnabledFor(abstractChart);        
        if (abstractChart != null) {
			// Interval, overlay items and settings state are set only for a given chart; a
			// Throwable from any of these calls is caught and dropped, and the menu is returned
			// with the steps that completed before it.
			try {
				chartMenu.setInterval(abstractChart.getSymbolInfo().getInstrument().getType(), abstractChart.getSymbolInfo().getInstrument().getRange());	
	            chartMenu.buildOverlayMenu(abstractChart.isIntraday());
	            chartMenu.refreshSettingsEnabled();
			} catch (Throwable e) {}			
        }        
        // let the menu decorator contribute to the menu
        if (this.menuDecorator != null && tradeSort.allowMenuContributions) {
            this.menuDecorator.contributePopupMenu(chartMenu);
        }

        return chartMenu;
    }

    /**
     * The menu is detached from this listener before its own dispose, then the chart is relaid out
     * and repainted.
     */
    private void disposeOverlayMenu(ChartViewPopup chartMenu) {
        if (chartMenu == null) {
            return;
        }
        chartMenu.removePopupMenuListener(this);
        chartMenu.dispose();
        chart.refreshLayout();
        chart.repaint();
    }

    /**
     * Hides the overlay menu.
     */
    public void hideOverlayMenu() {
        // Clearing the field makes the next showOverlayMenu build a fresh menu for the overlay
        // passed then.
        if (this.overlayMenu != null) {
            disposeOverlayMenu(this.overlayMenu);
            this.overlayMenu = null;
        }
    }

	/**
	 * Shows the Copy menu.
	 * @param x X-coordinate.
	 * @param y Y-coordinate.
	 * @param indicators Indicators container.
	 */
	public void showCopyMenu(int x, int y, IndicatorsContainer indicators) {
		// The copy data map is created once on the chart and kept across shows.
		if (chart.copyData == null) {
			chart.copyData = new HashMap<>();
		}
		if (this.copyMenu == null) {
			this.copyMenu = buildCopyMenu(indicators);
		}
		// The point is stored on the menu before it is shown; hideCopyMenu and disposeCopyMenu
		// reset it to -1, -1.
		this.copyMenu.setPoint(x, y);
		this.copyMenu.show(chart, x, y);
		this.copyMenuVisible = true;
	}

    /**
     * Hides copy menu.
     */
    public void hideCopyMenu() {
		// Unlike the other hide methods, this one keeps the cached menu, so the next showCopyMenu
		// reuses it with the indicators it was first built with.
		if (this.copyMenu != null) {
			this.copyMenu.setPoint(-1, -1);
			this.copyMenu.setVisible(false);
			this.copyMenuVisible = false;
        }
			}

	/**
	 * Returns the copy menu's point state.
	 * @return the copy menu's point state.
	 */
    public boolean isCopyMenuShowing() {
		// This needs the copy menu built by showCopyMenu first; the result is the menu's
		// isPointOutside.
		return this.copyMenu.isPointOutside();
	}

	/**
	 * Edit, delete and report items go directly on the popup, followed by a separator; the field
	 * items and the indicator entries go into a Copy to clipboard submenu, which is appended last.
	 */
	private ChartPopupMenu buildCopyMenu(IndicatorsContainer indicators) {
		ChartPopupMenu copyMenu = new ChartPopupMenu(chart);
		JMenu copyMenuItem = new JMenu(Messages.getMessage("General", "Copy to clipboard"));
		copyMenuItem.setIcon(IconLoader.loadIcon("Copy to clipboard"));
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		copyMenuItem.setFont(font);
		copyMenu.setFont(font);

		// add Edit and Delete to main popup menu -- as opposed to the submenu
		copyMenu.add(new CopyFieldItem(chart, "id_edit_bar")).setFont(font);  
		copyMenu.add(new CopyFieldItem(chart, "id_delete_bar")).setFont(font);  
		copyMenu.add(new CopyFieldItem(chart, "Report Bad Bar")).setFont(font);  
		copyMenu.addSeparator();

		copyMenuItem.add(new CopyFieldItem(chart, "id_all_fields")).setFont(font);  
		copyMenuItem.add(new CopyFieldItem(chart, "id_open")).setFont(font); 
		copyMenuItem.add(new CopyFieldItem(chart, "id_high")).setFont(font); 
		copyMenuItem.add(new CopyFieldItem(chart, "id_low")).setFont(font);  
		copyMenuItem.add(new CopyFieldItem(chart, "id_last")).setFont(font);
		copyMenuItem.add(new CopyFieldItem(chart, "id_open_interest")).setFont(font);
		copyMenuItem.add(new CopyFieldItem(chart, "id_previous_settlement")).setFont(font);
		copyMenuItem.add(new CopyFieldItem(chart, "Volume")).setFont(font);
		copyMenuItem.add(new CopyFieldItem(chart, "id_timestamp")).setFont(font);
		// The indicators and the submenu are passed to populateMenu before the submenu is attached
		// to the popup.
		copyMenu.populateMenu(indicators, copyMenuItem);
		copyMenu.add(copyMenuItem);
		copyMenu.addPopupMenuListener(this);
		return copyMenu;
	}

	private void disposeCopyMenu(ChartPopupMenu popup) {
		if (popup == null) {
			return;
		}
		// The point is reset and the listener detached before clearMenu, and the components are
		// then removed one by one until none are left.
		popup.setPoint(-1, -1);
		popup.removePopupMenuListener(this);
		popup.clearMenu();
		while (popup.getComponentCount() > 0) {
			popup.remove(0);
		}
		chart.refreshLayout();
		chart.repaint();
	}

    /**
     * Only menus built after this call see the new decorator.
     */
    public void setMenuDecorator(AbstractContentPane menuDecorator) {
        this.menuDecorator = menuDecorator;
    }

    public void setMouseLocation(int x, int y) {
        this.mouseX = x;
        this.mouseY = y;
    }
    
    public int getMouseX() {
    	return this.mouseX;
    }
    
    public int getMouseY() {
    	return this.mouseY;
    }
}
