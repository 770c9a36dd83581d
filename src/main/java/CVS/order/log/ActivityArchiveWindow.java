/*
 * Shows archived order-activity sessions in a list beside a filterable, sortable table of one
 * session's log entries, and prints, exports, copies or deletes sessions. loadSession hides the
 * table behind a wait label and asks OrderActivityLog for the data. SessionLoadListener then keeps
 * the entries allowed by the live and paper-trading checkboxes in selectedSessions and calls
 * refreshActivityLog, which filters, sorts and refills the table. Menu items and the close button
 * reach onCommand through SessionActionRouter. For printing, countPages wraps the table text into
 * lines that paintPage then draws, so countPages must run before any page is painted.
 */
package CVS.order.log;

import CVS.AppVersion;
import CVS.CVSApplication;
import CVS.FeatureGate;
import CVS.IconLoader;
import CVS.collections.ObjectList;
import CVS.ComponentsV2.ActionValueList;
import CVS.ComponentsV2.ColumnSlot;
import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.PopupMenu;
import CVS.ComponentsV2.SortOrder3;
import CVS.ComponentsV2.SortableTable;
import CVS.ComponentsV2.StyledScrollPane;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.ComponentsV2.listener.RecordListener;
import CVS.ComponentsV2.splitpane.ExpandTarget;
import CVS.ComponentsV2.splitpane.Orientation;
import CVS.ComponentsV2.splitpane.ResizePushMode;
import CVS.ComponentsV2.splitpane.ResizeScope;
import CVS.ComponentsV2.splitpane.Splitter;
import CVS.G.condition.FilterManager;
import CVS.G.condition.ui.FilterBar;
import CVS.G.filter.manager.FilterApplyListener;
import CVS.G.filter.manager.FilterException;
import CVS.G.f.c.expression.Operator;
import CVS.util.filter.manager.expression.ValueType;
import CVS.print.PageRenderer;
import CVS.print.Printer;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;
import CVS.util.ThreadSupport;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRootPane;
import javax.swing.table.TableColumnModel;

public class ActivityArchiveWindow	extends PopupContent
								   	implements RecordListener, FilterApplyListener, PageRenderer {

	/**
	 * Backing data of sessionsList. Selected list indices index straight into this vector, and
	 * removeSession treats row 0 as the current session.
	 */
	Vector sessions;
	ActionValueList sessionsList;
	private CVSCheckBox liveCheckBox;
	private CVSCheckBox paperTradingCheckBox;
    private LogTablePane activityLogTable;
	
	/**
	 * Both menus are built once in initComponents. activityLogPopupMenu stays null when
	 * FeatureGate.hasBothFlagsA() is false.
	 */
	PopupMenu sessionsPopupMenu;
	PopupMenu activityLogPopupMenu;

	private ComponentButton closeButton;
	
	private JLabel sessionsLabel;
	private JLabel orderEventsLabel;

	private FilterBar activityLogView;
	private FilterManager activityLogModel;
	private OrderColumnValueProvider logFormat = new OrderColumnValueProvider();
	/**
	 * Holds the LogEntry entries of the loaded session that pass the live and paper-trading
	 * checkboxes, not sessions.
	 */
	ObjectList selectedSessions = new ObjectList();
	
	/**
	 * Sort state shared by the sort dialog, onRecord and refreshActivityLog. A direction of 1 is
	 * ascending, -1 is descending and 0 is unsorted, which clears sortField on the next refresh.
	 */
	String sortField = null; 
	int sortDirection = 1;
	
    private SessionActionRouter 		actionRouter;
    private SessionSelectionListener 	sessionSelectionListener;
    private CheckBoxListener 			checkBoxListener;
    /**
     * Timestamp of the session last passed to loadSession; printSession turns it into the print
     * job name.
     */
    private long currentSessionId; 
	private ActivityLogRefreshAction sessionEventHandler;
	private SessionLoadListener sessionLoadHandler = new SessionLoadListener(this);
    private PreloaderController preloaderController;
    private ContingencyListLoader sessionChangeListener;
    
    /**
     * Two nested root panes. activityLogPane swaps the table for a wait label while a session
     * loads. preloaderPane swaps the whole window content for the archive-patch message through
     * PreloaderController.
     */
    JRootPane activityLogPane;
    JRootPane preloaderPane;
	
	public ActivityArchiveWindow() {
		
		setTitle(Messages.getMessage("General", "Archive"));
		initComponents();
		buildLayout();
		// Runs last because initComponents creates sessionChangeListener and preloaderController,
		// and PreloaderController reads preloaderPane, which only buildLayout sets.
		OrderActivityLog.getInstance().loadSessions(sessionChangeListener, preloaderController);
		setResizable(true);

		// Escape triggers the "close" action name, the same command that onCommand handles for the
		// Close button.
		getShortcuts().registerAction(new KeyActionDescriptor("close", KeyEvent.VK_ESCAPE), JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	private void initComponents() {
	    
		/* Initialize preloader. */
		sessionChangeListener = new ContingencyListLoader(this);	
		preloaderController = new PreloaderController(this);	
		sessions = new Vector<>(1);
	    actionRouter = new SessionActionRouter(this);
	    
        sessionEventHandler = new ActivityLogRefreshAction(this);
        addListener(sessionEventHandler);
		
	    sessionSelectionListener = new SessionSelectionListener(this);
	    
		activityLogModel = new FilterManager();
		
		// Header names come from loadHeaders, so it must run before they are registered as filter
		// attributes below.
		OrderTableColumns.loadHeaders();
		activityLogModel.addAttributeType(OrderTableColumns.ACCOUNT_HEADER, ValueType.STRING);
		activityLogModel.addAttributeType(OrderTableColumns.DATE_TIME_HEADER, ValueType.DATE_TIME);
		activityLogModel.addAttributeType(OrderTableColumns.ORDER_HEADER, ValueType.STRING);
		activityLogModel.addAttributeType(OrderTableColumns.MESSAGE_ID_HEADER, ValueType.STRING);
		activityLogModel.addAttributeType(OrderTableColumns.ENTERED_BY_HEADER, ValueType.STRING);
		
		// The filter bar starts with one account condition using CONTAINS. logFormat supplies each
		// entry's column values when filters are evaluated.
		activityLogModel.addFilter(OrderTableColumns.ACCOUNT_HEADER, Operator.CONTAINS);
		activityLogModel.setEvaluator(logFormat);
		// Any filter change calls back onReset, which reruns refreshActivityLog.
		activityLogModel.getFilters().addListener(this);
		
		sessionsList = new ActionValueList("sessionsList");
		sessionsList.setListData(sessions);
		sessionsList.addValueListener(sessionSelectionListener);
		
		checkBoxListener = new CheckBoxListener(this);
		liveCheckBox = new CVSCheckBox("liveCheck", Messages.getMessage("General", "id_show_live_trading_events"));
		liveCheckBox.addCheckListener(checkBoxListener);
		// Both checkboxes start selected, so a fresh load keeps live and paper-trading entries
		// alike. SessionLoadListener reads them through isLiveTradingShown and
		// isPaperTradingShown.
		liveCheckBox.setSelected(true);
		
		paperTradingCheckBox= new CVSCheckBox("ptCheck", Messages.getMessage("General", "id_show_paper_trading_events"));
		paperTradingCheckBox.addCheckListener(checkBoxListener);
		paperTradingCheckBox.setSelected(true);
		
		activityLogTable = new LogTablePane(activityLogModel, true);
		
		// A change of sort column in the table header calls back onRecord.
		activityLogTable.getTable().addListener(this);
		activityLogTable.addMouseListener(new ActivityLogPopupListener(this));
		
		sessionsList.setSelectedIndex(0);
		sessionsList.addMouseListener(new SessionsPopupListener(this));
		
		closeButton = new ComponentButton("close");
		closeButton.setText(Messages.getMessage("General", "Close"));
		closeButton.addFireListener(actionRouter);
		
		sessionsPopupMenu = createSessionsPopupMenu();
		activityLogPopupMenu = createCopyPopupMenu();
	}

	private void buildLayout() {

		Font defaultFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		FontMetrics fontMetrics = FallbackFont.getMetrics(defaultFont);

		setLayout(new BorderLayout(5,5));
		setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		setLayout(new BorderLayout());
		
        ComponentPanel activityLogViewPanel = new ComponentPanel();
        activityLogView = new FilterBar(activityLogModel);
		
		try {
			// An exception from applying the starting expression is only reported, so the window
			// still finishes building.
			activityLogModel.applyExpression("");
		} catch (FilterException e) {
			ErrorReporter.report(e, getClass());
		}
		
        activityLogView.setFontSize(defaultFont.getSize());
        activityLogViewPanel.setLayout(new BorderLayout());
        activityLogViewPanel.add(activityLogView);

		ComponentPanel sessionsPane = new ComponentPanel();
		
			sessionsPane.setLayout(new BorderLayout(5, 5));
			
			sessionsLabel = new JLabel(Messages.getMessage("General", "id_activity_log_sessions"));
			sessionsLabel.setFont(defaultFont);
			ComponentPanel sessionsLabelPane = new ComponentPanel();
			sessionsLabelPane.setLayout(new BoxLayout(sessionsLabelPane, BoxLayout.X_AXIS));
			sessionsLabelPane.setBorder(BorderFactory.createEmptyBorder(8, 5, 7, 5));
			sessionsLabelPane.add(sessionsLabel);
			sessionsLabelPane.add(Box.createHorizontalGlue());
			
			sessionsPane.add(sessionsLabelPane, BorderLayout.NORTH);

		    StyledScrollPane slist = new StyledScrollPane(sessionsList);      
					
			sessionsPane.add(slist, BorderLayout.CENTER);
			
			// The width is the label text plus three 'W' widths plus 20 pixels. A 100-pixel label
			// with a 10-pixel W gives 100 + 30 + 20 = 150.
			sessionsPane.setWidth2((fontMetrics.stringWidth(sessionsLabel.getText()) + fontMetrics.charWidth('W') * 3) +20);

		// This local panel shadows the activityLogPane field. The field receives the JRootPane
		// built a few lines below, with this panel as its content pane.
		ComponentPanel activityLogPane = new ComponentPanel();
		
			activityLogPane.setLayout(new BorderLayout(5, 5));
			ComponentPanel top = new ComponentPanel();
			top.setLayout(new BoxLayout(top, BoxLayout.X_AXIS));
			top.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
				orderEventsLabel = new JLabel(Messages.getMessage("General", "id_order_entry_events"));
				orderEventsLabel.setFont(defaultFont);
				
				top.add(orderEventsLabel);
				top.add(Box.createHorizontalStrut(20));
				top.add(liveCheckBox);
				top.add(Box.createHorizontalStrut(5));
				top.add(paperTradingCheckBox);
				
				top.add(Box.createHorizontalGlue());
				
			activityLogTable.setFont(defaultFont);
		
			activityLogPane.add(top, BorderLayout.NORTH);
			activityLogPane.add(activityLogTable, BorderLayout.CENTER);
			
			this.activityLogPane = new JRootPane();
			
			// This glass-pane label stays hidden until loadSession shows it in place of the table.
			JLabel preloaderLabel = new JLabel(IconLoader.loadIcon("Preloader"));
			preloaderLabel.setText(Messages.getMessage("General", "mdp_wizard_please_wait"));
			preloaderLabel.setFont(defaultFont);
			
			this.activityLogPane.setContentPane(activityLogPane);
			this.activityLogPane.setGlassPane(preloaderLabel);

		// Order matters: the sessions list goes on the left of the horizontal splitter and the log
		// root pane on the right.
		ObjectList splitComponents = new ObjectList(1);
			
		splitComponents.add(sessionsPane);
		splitComponents.add(this.activityLogPane);
		
		Splitter splitPane = new Splitter(splitComponents, 
										   Orientation.ALIGNEMENT_HORIZONTAL, 
										   ResizePushMode.RESIZE_NEXT_COMPONENT_AND_PUSH_THE_REST, 
										   ResizeScope.RESIZE_ALL_COMPONENTS, 
										   ExpandTarget.EXPAND_TO_CONTAINER_EDGE, 
										   11, 
										   10, 
										   Splitter.DEFAULT_STYLE);
		splitPane.setComponents(splitComponents);

		ComponentPanel bottom = new ComponentPanel();
			bottom.setLayout(new BoxLayout(bottom,BoxLayout.X_AXIS));
			bottom.setBorder(BorderFactory.createEmptyBorder(3,0,0,0));
			bottom.add(closeButton);
			
			bottom.add(Box.createHorizontalGlue());
		ComponentPanel wrapperPane = new ComponentPanel();
			wrapperPane.setLayout(new BorderLayout());
			wrapperPane.add(activityLogViewPanel,BorderLayout.NORTH);
			wrapperPane.add(splitPane, BorderLayout.CENTER);
			wrapperPane.add(bottom,BorderLayout.SOUTH);
		
		// Outer root pane that wraps everything; its glass pane carries the patch message that
		// PreloaderController shows or hides.
		this.preloaderPane = new JRootPane();
		this.preloaderPane.setContentPane(wrapperPane);
		
		JLabel preloaderPanelLabel = new JLabel(IconLoader.loadIcon("Preloader"));
		preloaderPanelLabel.setText("A patch for optimizing Archive data storage is running.\n This may take a while, please wait.\n Note that this will only run one time...");
		preloaderPanelLabel.setFont(defaultFont);
		
		this.preloaderPane.setGlassPane(preloaderPanelLabel);
		
		add(this.preloaderPane, BorderLayout.CENTER);
	}

	/**
	 * Remove and print are always offered; export and copy-all only when
	 * FeatureGate.hasBothFlagsA() holds. Each item's command name travels through actionRouter to
	 * onCommand, so these strings must match the branches there.
	 */
	private PopupMenu createSessionsPopupMenu() {
		PopupMenu popupMenu = new PopupMenu();
		
		SessionMenuItem mi;
		
		mi = new SessionMenuItem(this, "removeSession", Messages.getMessage("General", "id_remove_from_archive"));
		mi.addCommandListener(actionRouter);
		popupMenu.addMenuItem(mi);
		
		mi = new SessionMenuItem(this, "printSession", Messages.getMessage("General", "id_print_archive"));
		mi.addCommandListener(actionRouter);
		popupMenu.addMenuItem(mi);
		
		if (FeatureGate.hasBothFlagsA()) { 
			mi = new SessionMenuItem(this, "Export to Excel", Messages.getMessage("General", "Export to Excel File"));
			mi.addCommandListener(actionRouter);
			popupMenu.addMenuItem(mi);
			mi = new SessionMenuItem(this, "Copy All to Clipboard", Messages.getMessage("General", "Copy to clipboard"));
	        mi.addCommandListener(actionRouter);
	        popupMenu.addMenuItem(mi);
		}
		
		applyPopupMenuFont(popupMenu);
		return popupMenu;
	}
	
	/**
	 * Returns null when the gate is off; ActivityLogPopupListener and applyPopupMenuFont both
	 * accept that.
	 */
	private PopupMenu createCopyPopupMenu() {
		if(!FeatureGate.hasBothFlagsA()) return null;
        PopupMenu popupMenu = new PopupMenu();
        SessionMenuItem mi = new SessionMenuItem(this, "Copy to Clipboard", Messages.getMessage("General", "Copy to Clipboard"));
        mi.addCommandListener(actionRouter);
        popupMenu.addMenuItem(mi);
        applyPopupMenuFont(popupMenu);
        return popupMenu;
	}

    
    /**
     * Resets the menu and each SessionMenuItem in it to the plain default font. A null menu is
     * skipped, and any failure is reported rather than thrown.
     */
    private void applyPopupMenuFont(PopupMenu popupMenu) {
        if (popupMenu == null) {return;}
        try { 
            Font defaultFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
            popupMenu.setFont(defaultFont);
            for(int i=0; i<popupMenu.getComponentCount(); i++) {
                if (popupMenu.getComponent(i) instanceof SessionMenuItem)
                    ((SessionMenuItem) popupMenu.getComponent(i)).setFont(defaultFont);
            }
        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "OAL - CVSOrderActivityArchiveWindow - update popup menu font");
        }
    }

	/**
	 * Runs under the activityLogTable monitor. Null, or any value that is not a Session2, does
	 * nothing. Otherwise the session's timestamp becomes currentSessionId before the request is
	 * sent.
	 */
	void loadSession(Object session) {
		synchronized (activityLogTable) {
			if (session==null) {
				return;
			}
			if (session instanceof Session2) {
				Session2 selectedSession = (Session2) session;
				currentSessionId = selectedSession.getTimestamp();
				
				// Hidden until SessionLoadListener.onSessionLoaded restores the content on the
				// event thread.
				activityLogPane.getGlassPane().setVisible(true);
        		activityLogPane.getContentPane().setVisible(false);
        		
				OrderActivityLog.getInstance().requestSession(selectedSession, sessionLoadHandler);
				
			}
		}
	}
	
	/**
	 * SessionLoadListener reads these two flags when it picks which loaded entries to keep.
	 */
	final boolean isPaperTradingShown() {
		return paperTradingCheckBox.isSelected(); 
	}
	
	final boolean isLiveTradingShown() {
		return liveCheckBox.isSelected();
	}
	
	/**
	 * Reloads sessions from OrderActivityLog, but rebuilds the list only when orderRefresh is true
	 * or row 0 is selected. For example, a selection of rows 2 and 4 with orderRefresh false
	 * leaves the list untouched. After a rebuild, the previous selections are found again by
	 * value, because sorting may move them.
	 */
	public void refreshSessions(boolean orderRefresh) {
		
		try {
					
			Vector tempSessions = OrderActivityLog.getInstance().loadSessions(sessionChangeListener, preloaderController);
			List selectedValues = sessionsList.getSelectedValuesList();
			int indexes[] = sessionsList.getSelectedIndices();
			
			boolean containsZero = false;
			
			for (int i=0; i < indexes.length; i++) {
				
				if (indexes[i]==0){
					containsZero = true;
				}
			}
			
			if (orderRefresh || containsZero){
				sessions = new Vector(tempSessions);
				// The vector is sorted with ContingencyComparator before display, so list indices
				// match this sorted order.
				Sorter.sort(sessions, new ContingencyComparator(this));
				sessionsList.setListData(sessions);
				int newIndexes[] = new int[selectedValues.size()];
				for (int k = 0;k < selectedValues.size();k++) {
					// indexOf gives -1 for a selected session that is no longer in the reloaded
					// list.
					int position = sessions.indexOf(selectedValues.get(k));
					newIndexes[k] = position;
				}
				sessionsList.setSelectedIndices(newIndexes);
			}
		} catch (Exception e) {
			ErrorReporter.report(e, getClass());
		}
	}
	
	@Override
	protected void onCommand(String cmd) {
	    String message;
		
		// This check stands apart from the chain below, so a "sort" command also reaches the final
		// else and super.onCommand. A confirmed dialog stores the new field and direction and
		// rebuilds the table.
		if (cmd.equals("sort")) {

            SortOrderDialog dlg = new SortOrderDialog(sortField, sortDirection);
			dlg.showPopupOnTop(this, true);
			if (dlg.isConfirmed()) {
				sortField = dlg.getSortAttribute();
				sortDirection = dlg.getSortDirection();
				refreshActivityLog();
			}
		}
		if (cmd.equals("close")) {
			// The archive's loaded sessions and file store are released before the window closes.
			OrderActivityLog.getInstance().clearSessions();
			OrderActivityLog.getInstance().releaseFileStore();
			requestClose();
		} else if (cmd.equals("printSession")) {
			
		    // An empty table shows a warning instead of starting a print job. Otherwise this
		    // window is handed to Printer as its PageRenderer.
		    if(activityLogTable.isEmpty()){
		        message = "Activity Log is empty. There is nothing to print.";
                MessageWindow mw = new MessageWindow(message, true, MessageWindow.warningLevel); 
                mw.showPopupOnTop(CVSApplication.getInstance().getActiveWindow2(), true);

                return;
            }			

			Printer.getInstance().printNamed(formatSessionName(currentSessionId), this, Printer.portrait);
		} else if (cmd.equals("removeSession")) {
		
		    try {
                // Row 0, the current session, is never deleted. For example, with rows 0, 2 and 5
                // selected and confirmed, only sessions 2 and 5 are removed, the table is kept and
                // a warning follows. The table is cleared only when row 0 was not selected.
                int indexes[] = sessionsList.getSelectedIndices();
                message = "";
                if(indexes.length >= 1){
                    if(indexes.length == 1){
                        message = Messages.getMessage("OrderEntry", 
                                    "ask_to_remove_selected_session");
                     }
                    else{
                        message = Messages.getMessage("OrderEntry", 
                                    "ask_to_remove_selected_sessions");
                    }
                    
                    ConfirmationDialog dlg = new ConfirmationDialog(message);
                    dlg.showPopupTitled(this, Messages.getMessage("General", "Acknowledge"), true);
                    
                    if(dlg.wasConfirmed()){
                         boolean removeCurrent = false;
                         ObjectList deletedSessions = new ObjectList(1);
                         for(int i = 0; i < indexes.length; i++){
                            if(indexes[i] == 0){
                                removeCurrent = true;
                            }
                            else{
                                Session2 selectedSession = (Session2)sessions.elementAt(indexes[i]);
                                deletedSessions.add(selectedSession);
                            }
                         }
                         // This call is made even when only row 0 was chosen, in which case the
                         // list is empty.
                         OrderActivityLog.getInstance().deleteSessions(deletedSessions);
                         if(!removeCurrent){
                             activityLogTable.clearRows();
                         }
                         // Reloads and re-sorts the list after the deletion.
                         refreshSessions(true);
                         if(removeCurrent){
                             message=Messages.getMessage("OrderActivityLog", "Current session cannot be deleted.");
                             MessageWindow dlg2 = new MessageWindow(message);
                             dlg2.setTitle(Messages.getMessage("General", "Warning"));
                             dlg2.showPopupOnTop(this, true);
                             dlg2.release();
                         }
                     }
                }
            } catch (Throwable t) {
                ErrorReporter.report(t, ActivityArchiveWindow.class);
            }
        } else if (cmd.equals("Export to Excel")) {
            
            // Nothing happens without a selection. A single selected session equal to
            // OrderActivityLog's current session shows an info message instead of exporting. A
            // larger selection exports every selected session, the current one included.
            int indexes[] = sessionsList.getSelectedIndices();
            if (indexes.length == 0) {return;}
            
            ObjectList exportSessions = new ObjectList();
            for (int i = 0; i < indexes.length; i++) {
                Session2 selectedSession = (Session2) sessions.elementAt(indexes[i]);
                exportSessions.add(selectedSession);
            }
            
            if (exportSessions.size() == 1 && ((Session2) exportSessions.last()).equals(OrderActivityLog.getInstance().getCurrentSession())) {
                MessageWindow infoWindow =  new MessageWindow(
                        Messages.getMessage("OrderEntry", "id_nothing_to_export"), 
                        MessageWindow.infoLevel);
                infoWindow.setTitle(Messages.getMessage("OrderEntry", "Export"));
                infoWindow.showPopupOnTop(CVSApplication.getInstance().getActiveWindow2(), true);
                return;
            }
            
            TableColumnModel columnModel = activityLogTable.getTable().getColumnModel();
            ExcelExporter exporter = new ExcelExporter(columnModel, columnModel, exportSessions);
            exporter.export();
        } else if (cmd.equals("Copy to Clipboard")) {
            copyToClipboard(true);
        } else if (cmd.equals("Copy All to Clipboard")) {
            copyToClipboard(false);
		} else {
		    super.onCommand(cmd);
		}
	}

	/**
	 * Builds the print name from the application display name and version plus the session time.
	 * Spaces in the time text become underscores, and slashes and colons become dashes, so the
	 * stamp contains no spaces.
	 */
	private String formatSessionName(long sessionId) {
	    StringBuffer name = new StringBuffer(AppVersion.getDisplayNameWithVersion());
		DateTime dt = new DateTime(sessionId);
		String strDt = dt.toString();
		strDt = strDt.replaceAll(" ", "_");
		strDt = strDt.replaceAll("/", "-");
		strDt = strDt.replaceAll(":", "-");
		name.append(" " + strDt);
		return name.toString().trim();
	}

	/**
	 * Rebuilds the table from selectedSessions. The filter manager picks the matching entries,
	 * which are sorted by sortField and sortDirection when a field is set. The table is then
	 * cleared and refilled in that order.
	 */
	public void refreshActivityLog() {
		if (selectedSessions!=null) {
			if (activityLogModel != null) {
				activityLogModel.addFilters(selectedSessions);
				ObjectList filterItems = activityLogModel.filter((Iterable) selectedSessions);
				
				// a direction of 0 means the log is unsorted
				if (sortDirection == 0) {
					sortField = null;
				}
				
				if (sortField != null) {
					Sorter.sort(filterItems, LogTablePane.createComparator(sortField, sortDirection));
				}
				
		        // A null filter result leaves the current rows in place.
		        if (filterItems == null) {return;}
		        
				activityLogTable.clearRows();
				
				for (LogEntry record : (Iterable<LogEntry>) filterItems) {
					activityLogTable.addRecord(record);
				}
				activityLogTable.sortBy(sortField, sortDirection);
			}
		}
	}
	
	public FilterManager getActivityLogModel() {
		return activityLogModel;
	}

	@Override
	public void onRecord(SortableTable activityLogTable) {
		String column = activityLogTable.getSlotColumn(ColumnSlot.FIRST);
		SortOrder3 order = activityLogTable.getSlotOrder(ColumnSlot.FIRST);
		sortField = column;
		sortDirection = order == SortOrder3.ASCENDING ? 1 : order == SortOrder3.DESCENDING ? -1 : 0;
		refreshActivityLog();
	}

    /**
     * Print state: countPages fills these fields and paintPage reads them.
     */
    private Vector wrappedLines = new Vector<>();
    private int lineHeight;
    private int linesPerPage;
    private int firstPageLines;

    @Override
    public int countPages(Graphics g, int pageWidth, int pageHeight) {
        Font f;
        try {
            f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        } catch (NullPointerException ex){
            f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        }
        FontMetrics fm = g.getFontMetrics(f);

        lineHeight = fm.getHeight();
        // Rounds down, e.g. pageHeight 700 and lineHeight 15 give 46.67, which becomes 46 lines.
        firstPageLines = Math.max(1, pageHeight / lineHeight);
        linesPerPage = firstPageLines;

        String rows = activityLogTable.getRowsAsText();
        StringTokenizer st = new StringTokenizer(rows,"\n",false);
        wrappedLines.clear();
        
        // wrap each row into lines that fit the page width
        while(st.hasMoreTokens()) {
            String line = st.nextToken().trim();
            StringTokenizer s1 = new StringTokenizer(line," ",false);
            String sb = "";
            int len = 0;
            while(s1.hasMoreTokens()) {
                String word = s1.nextToken() + " ";
                int wordLen = fm.stringWidth(word);
                // A word is added while the line stays under pageWidth. The first word of a line
                // is always taken, so a single word wider than the page still gets its own line.
                if((len + wordLen) < pageWidth || sb.isEmpty()) {
                    sb += word;
                    len += wordLen;
                }
                else {
                    wrappedLines.addElement(sb);
                    sb = word;
                    len = wordLen;
                }
            }
            // The last partial line of each row is kept, so every row starts on a new printed
            // line.
            wrappedLines.addElement(sb);
        }
        
        double n = (double) wrappedLines.size() / (double) linesPerPage;
        int nPages = (int) n;
        if ((n - nPages) > 0) nPages++;

        return nPages;
    }

    @Override
    public void paintPage(Graphics g, int pageWidth, int pageHeight, int pageIndex) {
        Graphics2D g2 = (Graphics2D)g;

        g2.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        g2.setColor(Color.black);
        
        int i = 0;
        int nlines = linesPerPage;

        if (pageIndex == 0)
            nlines = firstPageLines;
        else
            i = ((pageIndex - 1) * linesPerPage) + firstPageLines;

        int firstLine = i;
        while(i < wrappedLines.size() && (i - firstLine) < nlines) {
            String s = (String) wrappedLines.elementAt(i);
            // Strips every ISO control character. charnr is stepped back after a removal so the
            // character that shifts into that position is checked too.
            for (int charnr = 0; charnr < s.length(); charnr++) {
                char c = s.charAt(charnr);
                if (Character.isISOControl(c)) {
                    s = s.replaceAll("" + c, "");
                    charnr--;
                }
            }
            // The baseline of the nth line on the page sits n*lineHeight from the top; for
            // example, the third line sits at 3*15=45 with 15-pixel lines.
            int y = (i - firstLine + 1) * lineHeight;
            g2.drawString(s, 0, y);
            i++;
        }
    }
    

	/**
	 * Applies the font to each control in turn. An exception is reported and stops the sequence,
	 * so the controls after the failing one keep their old font.
	 */
	public void applyFont(Font font) {
        try {
			sessionsLabel.setFont(font);
			orderEventsLabel.setFont(font);
			liveCheckBox.setFont(font);
			liveCheckBox.onAction();
			paperTradingCheckBox.setFont(font);
			paperTradingCheckBox.onAction();
			activityLogView.setFont(font);
			activityLogView.setFontSize(font.getSize());
			sessionsList.setFont(font);
			activityLogTable.setFont(font);
			closeButton.setFont(font);
			applyPopupMenuFont(activityLogPopupMenu);
			applyPopupMenuFont(sessionsPopupMenu);
		} catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "OAL - CVSOrderActivityArchiveWindow - update font");
		}
	}

	@Override
	public void onReset() {
		refreshActivityLog();
	}
	
	/**
	 * Returns quietly when there is no table or model, and shows a warning on the event thread
	 * when no session is selected. Otherwise TabSettings gets the session name, both checkbox
	 * states, the filter text, the model and the selected row and column indices. A copy-all call
	 * passes null for both index arrays.
	 */
	public void copyToClipboard(boolean copySelectedRows) {
	    LogTablePane logTable = activityLogTable;
	    if (logTable == null) {return;}
	    GridTableModel gridTableModel = logTable.getTableModel();
	    if (gridTableModel == null) {return;}
	    
	    Object selectedValue = sessionsList.getSelectedValue();
        if (selectedValue == null) {
            ThreadSupport.invokeNowOrLater(new NoSessionSelectedTask(this));
            return;
        }
        
	    String sessionName     = selectedValue.toString();
	    boolean paperTrading = isPaperTradingShown();
	    boolean liveTrading  = isLiveTradingShown();
	    String filterText   = activityLogView.getFilterText();
	    
	    ActivityLogTable jtable = logTable.getTable();
	    int[] rows0 = jtable.getSelectedRows();
	    int[] columns0 = jtable.getSelectedColumns();
	    if(!copySelectedRows) {
	        rows0 = null;
	        columns0 = null;
	    }
	    TabSettings settings = new TabSettings(sessionName, 
                                               liveTrading, 
                                               paperTrading, 
                                               filterText, 
                                               gridTableModel, 
                                               rows0, 
                                               columns0);
	    // settings is released right after copying and is not reused.
	    settings.copyToClipboard();
	    settings.release();
        
	}

    @Override
    protected void beforeShow() {
        super.fitToScreen();
    }
    
}
