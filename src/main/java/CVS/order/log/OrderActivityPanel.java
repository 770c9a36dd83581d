/*
 * Shows order activity log entries in two tabbed, filtered and sortable tables, live trading and
 * paper trading, with a collapsible filter bar above them and an archive button below. Entries
 * come from the log manager through MessageForwarder into a TradeItemUpdater that repeats every
 * second. The refresh methods run liveMessages and paperMessages, under liveLock and paperLock,
 * through the shared FilterManager, sort the result and rebuild only the table of the selected
 * tab. The ignoreRowEvents flag decides whether table row deletions are passed back to the log
 * manager. For printing, countPages wraps the chosen text into lines and must run before
 * paintPage, which draws from those lines.
 */
package CVS.order.log;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CollapsiblePanel2;
import CVS.ComponentsV2.ColumnSlot;
import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.SortOrder3;
import CVS.ComponentsV2.SortableTable;
import CVS.ComponentsV2.listener.RecordListener;
import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.orderentry.OrderEntryAPI;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;
import CVS.util.SwingUtils;
import CVS.util.TimerRegistry;
import CVS.G.condition.FilterManager;
import CVS.G.filter.manager.FilterApplyListener;
import CVS.G.filter.manager.FilterException;
import CVS.G.f.c.expression.Operator;
import CVS.util.filter.manager.expression.ValueType;
import CVS.G.condition.ui.FilterBar;
import CVS.workspace.AbstractContentPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableColumnModel;

public class OrderActivityPanel extends ComponentPanel implements RecordListener, FilterApplyListener, ChangeListener
{
	
//	columns used for sorting
	String sortColumn=null;
	/**
	 * The value is 1 for ascending, -1 for descending and 0 for unsorted, as mapped in onRecord. A
	 * null sortColumn means no sort is applied.
	 */
	int sortDirection=1;	
	
// model that extracts attribute values for filtering
	private OrderColumnValueProvider columnValueProvider = new OrderColumnValueProvider();
	
// filter bar
	private FilterBar filterPanel;
	/**
	 * This collapsible wrapper around filterPanel holds the fold state that isFilterShown and
	 * setFilterShown use. Its expanded height is recomputed whenever the font size changes.
	 */
	private CollapsiblePanel2 filterBar;
	
// main ui
	CloseAndMaxTabbedPane tabPane;
	/**
	 * The live table sits at tab index 0 and the paper table at index 1, fixed by the tab order in
	 * buildLayout. The refresh, text and active-table methods all rely on these indices.
	 */
	LogTablePane liveTable;
	LogTablePane paperTable;
	private ComponentButton archiveButton;
	
//	message source
	OrderActivityLogManager messageSource;

//	printing
	private int lineHeight;
	/**
	 * countPages sets both values to the same page capacity. paintPage uses rowsPerPage for the
	 * first page and linesPerPage for every later page.
	 */
	private int linesPerPage;
	private int rowsPerPage;
	/**
	 * Holds the word-wrapped lines built by the last countPages call, which paintPage reads by
	 * index. They match only the text and width of that call.
	 */
	private Vector wrappedLines;
	
//	entry point
	private OrderEntryAPI host;

// configuration
	OrderActivityLogSettings settings;
	
//	disposal
	private boolean disposed=false;
	
//	collected log messages
	ObjectList paperMessages;
	ObjectList liveMessages;
	
//	filtering
	FilterManager messageTableModel;	// filter model shared by both tables
	
//	views
	ObjectList paperView;
	/**
	 * Holds the filtered and possibly sorted result of the last live refresh. Each refresh
	 * replaces it.
	 */
	ObjectList liveView;
	
//	when set, row deletions are not forwarded to the log
	boolean ignoreRowEvents=true;

// updater
	Object liveLock = new Object ();
	/**
	 * liveLock guards liveMessages and the live queue, and paperLock guards the paper ones, both
	 * while addUnseenMessages reloads them and while the refresh methods read them.
	 */
	Object paperLock = new Object();
	private ArchiveButtonListener archiveListener;
	/**
	 * Receives entries from MessageForwarder and from addUnseenMessages. Its liveQueue and
	 * paperQueue are cleared on each reload, and close cancels it.
	 */
	TradeItemUpdater liveLogUpdater;
	
// listeners
	private MessageForwarder messageForwarder;
	private FontSizeListener fontSizeListener;
	/**
	 * This is set only when the Archive menu action opens the archive window. Until then
	 * setFontSize has no archive window to restyle.
	 */
	private PopupContent archiveView;

	
	public OrderActivityPanel(AbstractContentPane parent, OrderEntryAPI s, OrderActivityLogSettings settings)
	{
		this.settings = settings;
		paperMessages = new ObjectList(100);
		liveMessages = new ObjectList(100);
		
    archiveListener = new ArchiveButtonListener(this);
    archiveButton = new ComponentButton("Archive");
    archiveButton.setText(Messages.getMessage("General", "Archive"));
    archiveButton.setToolTipText(Messages.getMessage("General", "archive_tooltip"));    
    archiveButton.addFireListener(archiveListener);
		
    this.host = s;
    // The handler may be null, which is why both listener registration and close check it before
    // use.
    messageSource = this.host.getEventHandler();
    
//    UI - table displayin incoming messages
    tabPane = new CloseAndMaxTabbedPane(true, JTabbedPane.TOP);
    tabPane.setTabPlacement(JTabbedPane.TOP);
		tabPane.setScrollButtonsVisible(false);
		tabPane.setTabLayoutVisible(false);
		tabPane.setTabPlacement(SwingConstants.TOP);		
    // Each tab switch calls stateChanged, which refreshes the table that has just become visible.
    tabPane.addChangeListener(this);
    tabPane.addMouseListener(parent.getMouseListener());
       
//	  UI - Table model holding data selectively retrieved from log entries    	
    messageTableModel = new FilterManager();

		// The header strings must be loaded before they are used as attribute names, because
		// OrderColumnValueProvider compares against the same strings.
		OrderTableColumns.loadHeaders();
		messageTableModel.addAttributeType(OrderTableColumns.ACCOUNT_HEADER, ValueType.STRING);
		messageTableModel.addAttributeType(OrderTableColumns.DATE_TIME_HEADER, ValueType.DATE_TIME);
		messageTableModel.addAttributeType(OrderTableColumns.ORDER_HEADER, ValueType.STRING);
		messageTableModel.addAttributeType(OrderTableColumns.MESSAGE_ID_HEADER, ValueType.STRING);
		messageTableModel.addAttributeType(OrderTableColumns.ENTERED_BY_HEADER, ValueType.STRING);
		
		// The filter model starts with a single CONTAINS filter on the account column.
		messageTableModel.addFilter(OrderTableColumns.ACCOUNT_HEADER, Operator.CONTAINS);

//	  updater for incoming messages, run every second in the order entry timer group
    liveLogUpdater = new TradeItemUpdater(this);    
    // The first run is one second after attaching, and later runs follow every second. close stops
    // it through cancelSafely.
    TimerRegistry.getInstance().getGroup("Order Entry").attachRepeating(liveLogUpdater, 1000L, 1000L);
    
 	  Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

//	  live trading table
    liveTable = new LogTablePane(messageTableModel);
    liveTable.addMouseListener(parent.getMouseListener());
    // Each table gets its own delete-key listener and a table-model listener flagged as paper or
    // live, so confirmed deletions go back to the matching log.
    liveTable.getTable().addKeyListener(new DeleteRowKeyListener(this, liveTable));
    liveTable.getTableModel().addTableModelListener(new OrderTableListener(this, false));
        
//	set font
    liveTable.setFont(font);
    // Sort changes made in either table call onRecord, which stores the new order and refreshes
    // the views.
    liveTable.getTable().addListener(this);
    
//	paper trading table
    paperTable = new LogTablePane(messageTableModel);
    paperTable.addMouseListener(parent.getMouseListener());
    paperTable.getTable().addKeyListener(new DeleteRowKeyListener(this, paperTable));
    paperTable.getTableModel().addTableModelListener(new OrderTableListener(this, true));
    paperTable.setFont(font);
		paperTable.getTable().addListener(this);   
   
    messageForwarder = new MessageForwarder(this); 
    // Without a log manager the panel receives no pushed entries, and addUnseenMessages loads
    // nothing.
    if (messageSource!=null)
    { 	
    	messageSource.addListener(messageForwarder);
    }

    fontSizeListener = new FontSizeListener(this);
    wrappedLines =  new Vector();
    
//  create baseline components
    buildLayout();
    
//  set font
    setFont(font);
    // Sets the font on the tabs, tables, filter bar and archive button. This needs buildLayout to
    // have created filterPanel and filterBar first.
    setFontSize(font.getSize());
    
//  add listeners for changed font size
    settings.getPreferences().getPrefs().getProperty("Font Size").addChangeListener(fontSizeListener);   
    
//  load existing messages
    SwingUtils.invokeLater(new RefreshTask(this));
	}
	

//	whether the panel was already disposed
	@Override
	public boolean canClose()
	{
		// This is true once close has run, so close returns at once on a second call.
		return disposed;
	}

    
//	close
	@Override
	public void close()
	{
		if(canClose())
		return;
		
		// Tab-change refreshes and the timed updater are stopped before the message lists are
		// released below.
		tabPane.removeChangeListener(this);
		liveLogUpdater.cancelSafely();
		disposed=true;
		
// unregister from message manager
		if (messageSource!=null)
		{
			messageSource.removeListener(messageForwarder);
		}
		
// remove font change listener
		settings.getPreferences().getPrefs().getProperty("Font Size").removeChangeListener(fontSizeListener);
		
//		clear collections
		paperMessages.release();
		liveMessages.release();
		
//  	clear refferences
		host=null;
		settings=null;
	}


//	create main component such as table pane and filter bar
	private void buildLayout()
	{   	
		// The evaluator must be in place before any filtering, so that column values for entries
		// come from OrderColumnValueProvider.
		messageTableModel.setEvaluator(columnValueProvider);    
		messageTableModel.getFilters().addListener(this);    
    
		setLayout(new BorderLayout());
   
//  filter bar bound to the filter model
		filterPanel = new FilterBar(messageTableModel);    
		    
//  apply an empty filter expression
		try
		{    	
			// Applies an empty expression so the bar starts with no filter text. A FilterException
			// is reported rather than thrown, so construction carries on.
			messageTableModel.applyExpression("");
		}
		catch (FilterException e)
		{
			ErrorReporter.report(e, getClass());
		}
	    
		filterBar = new CollapsiblePanel2(filterPanel);

		// The first height is derived from the bold default font. setFontSize later recomputes it
		// from the plain font at the new size.
		int requiredHeight = computeHeaderHeight(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
    filterBar.setExpandedHeight(requiredHeight);
    // The stored folded flag is passed on as the show flag. True calls foldUp, and isFilterShown
    // reports isFolded, so the same value round-trips.
    setFilterShown(settings.isFolded());
    add(filterBar, BorderLayout.NORTH);
        
// add table tabbed pane
		tabPane.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		// This order fixes the tab indices: live is 0 and paper is 1.
		tabPane.addTab(Messages.getMessage("OrderActivityLog", "Live Trading"), liveTable);
		tabPane.addTab(Messages.getMessage("OrderActivityLog", "Paper Trading"), paperTable);
      
    add(tabPane, BorderLayout.CENTER);

//	bottom panel with the archive button
		ComponentPanel southPanel = new ComponentPanel();
		southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.X_AXIS));
   
		southPanel.setBorder(BorderFactory.createEmptyBorder(2,5,2,5));    
   
		southPanel.add(archiveButton);       
   
		add(southPanel, BorderLayout.SOUTH);   
	}
  

//	reload all live and paper log messages into the updater queues
	final void addUnseenMessages()
	{    	
		// The field is read once into a local, so the same source is used for both the live and
		// the paper reload.
		OrderActivityLogManager source = messageSource;
	    
		if(source!=null)
		{
			try
			{
				// Both the list and the pending queue are cleared before re-enqueuing, so after a
				// reload they reflect only the manager's current live log.
				synchronized (liveLock)
				{
//			remove old messages
					ObjectListView messages = source.getLiveLog();
					liveMessages.clear();
					liveLogUpdater.liveQueue.clear();
	    	    
					for(int i=0; i<messages.size(); i++)
					{
						LogEntry msg = (LogEntry)messages.get(i);
						liveLogUpdater.enqueue(msg);
					}    	    
				}
			}
			catch (Throwable t)
			{
				// Each half is reported on its own, so a failure while reloading live entries
				// still lets the paper reload run.
				ErrorReporter.report(t, getClass(), "OAL - add unseen live messages");
			}

			try  	
			{
				synchronized (paperLock)
				{
//			remove old messages
					ObjectListView longMessages = source.getHistoryLog();
					paperMessages.clear();
					// History entries are queued through the same enqueue call as live entries,
					// after the paper list and paper queue are emptied.
					liveLogUpdater.paperQueue.clear();
	    	     
					for(int i=0; i<longMessages.size(); i++)
					{
						LogEntry longMsg = (LogEntry)longMessages.get(i);
						liveLogUpdater.enqueue(longMsg);
					}
				}    
			}
			catch (Throwable t2)
			{
				ErrorReporter.report(t2, getClass(), "OAL - add unseen paper messages");
			}    
		}
	} 


//	printing support

  public int countPages(Graphics g, int pageWidth, int pageHeight, boolean printComponent) 
  {
		Font font;
	  
	  // If the preferences chain throws a NullPointerException, the default plain font is used for
	  // measuring instead.
	  try
		{
		  font = settings.getPreferences().getFont();
		}
		catch(NullPointerException ex)
		{
			font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);		
		}
		
		FontMetrics fontMetrics = g.getFontMetrics(font);
		// The line height sets both the page capacity below and the baseline spacing in paintPage.
		// Clamping the capacity to at least one keeps a page usable even when a line is taller
		// than the page.
		lineHeight = fontMetrics.getHeight();
		// Rounded down: a 700 px page with 16 px lines gives floor(43.75) = 43 lines.
		linesPerPage=rowsPerPage = Math.max(1, pageHeight/lineHeight);

		String message;	  
	  
		// When printComponent is true only the selected rows are used; otherwise all rows of the
		// selected tab are.
		if (printComponent)
		{
			message = getMessageText(tabPane.getSelectedIndex());
		}
		else
		{
			message = getTableText(tabPane.getSelectedIndex());
		}
		
		// StringTokenizer drops empty tokens, so blank lines between paragraphs produce no wrapped
		// lines.
		StringTokenizer lines = new StringTokenizer(message, "\n", false);	  
	  String currentLine;
    int lw = 0;
    int cw = 0;
    wrappedLines.clear();
    
    while (lines.hasMoreTokens())
    {
      // Each paragraph is trimmed and split on spaces, so runs of spaces collapse to a single
      // space after each word.
      currentLine = lines.nextToken().trim();
      StringTokenizer words = new StringTokenizer(currentLine, " ", false);
      currentLine = "";
      lw = 0;
      
      while (words.hasMoreTokens())
      {
        // Each word is measured with its trailing space. A paragraph's first word goes on its
        // line even when it is too wide.
        String nextWord = words.nextToken()+" ";
        cw = fontMetrics.stringWidth(nextWord);
        
        // For example, with a pageWidth of 100 and a line already 80 wide, a 15 px word fits
        // because 95 < 100. A 20 px word instead starts a new line.
        if (lw+cw < pageWidth || currentLine.isEmpty())
        {
          currentLine += nextWord;
          lw += cw;
        }
        else
        {
          wrappedLines.addElement(currentLine);
          currentLine = nextWord;
          lw = cw;
        }
      }
      
      // The last line of every paragraph is always added. A paragraph of only spaces adds an empty
      // line.
      wrappedLines.addElement(currentLine);
    }

    // This is ceiling division. For example, 87 lines at 43 per page gives 2.02, which truncates
    // to 2 and is then raised to 3. No lines gives 0 pages.
    double nreal = (double)wrappedLines.size()/(double)linesPerPage;
    int n = (int)nreal;
    
    if (nreal-n>0.) ++n;
    
    return n;
  }
  

  public void paintPage(Graphics g, int width, int height, int pageIndex, boolean printComponent)
  {
    // Relies on wrappedLines, lineHeight and the per-page counts set by an earlier countPages call
    // for the same text.
    Graphics2D gg = (Graphics2D)g;
    gg.setFont(settings.getPreferences().getFont());
    gg.setColor(Color.BLACK);
    
    int lines = linesPerPage;
    int x = 0;
    
    if (pageIndex == 0)
      lines = rowsPerPage;
    else
    {
      x = (pageIndex-1)*linesPerPage+rowsPerPage;
    }
    
		// The loop stops at the end of the wrapped lines, so the last page may hold fewer lines.
		for (int i=x,line=0; i<wrappedLines.size() && line<lines; ++i,++line)
    {
      String message = (String)wrappedLines.elementAt(i);
		
//		remove control characters
			for(int a=0; a<message.length(); a++)
			{								
				char c = message.charAt(a);
								
				// A control character that is found is removed from the whole line. Index a is
				// stepped back so the character that shifted into its place is checked too.
				if((Character.isISOControl(c)))
				{
					message = message.replaceAll(""+c, ""); 
					a--;
				}
			}
			
      // The baseline of page line n, counting from 0, is at (n+1)*lineHeight. With 16 px lines,
      // the third line is drawn at y=48.
      gg.drawString(message, 0, (line+1)*lineHeight);
    }
  }


//	get all rows of a tab as text	
	private String getTableText(int tabIndex)
	{
		String s="";
		
		// Any tab index other than 0 or 1, such as -1 when no tab is selected, gives an empty
		// string.
		if (tabIndex==0)
		{
			s = liveTable.getRowsAsText();
		}
		else if (tabIndex==1)
		{
			s = paperTable.getRowsAsText();
		}
		
		return s;
	}
	

//	get selected rows of a tab as text
	private String getMessageText(int tabIndex)
	{
		// Like getTableText, but only the selected rows are used, and any other index gives an
		// empty string.
		String s = "";
		
		if (tabIndex==0)
		{
			s = liveTable.getSelectedAsText();
		}
		else if (tabIndex==1)
		{
			s = paperTable.getSelectedAsText();
		}		
		
		
		return s;
	}

	//	delegates to the table of the selected tab
	public boolean hasSelectedRows()
	{
		// Returns false whenever the selected tab component is not a LogTablePane.
		Component c = tabPane.getSelectedComponent();
		
		if (c instanceof LogTablePane)
		{
			LogTablePane activeTable = (LogTablePane)c;			
			return activeTable.isEmpty();
		}
		return false;
	}


//	handle menu actions
	void handleMenuAction(String command)
	{
//	  open the archive window
		if (command.equals("Archive"))
		{   
			// The cast requires the file store to be an ActivityArchiveWindow. Its model receives
			// this panel's attribute metadata so that its columns match these tables.
			archiveView = OrderActivityLog.getInstance().getFileStore();
			((ActivityArchiveWindow)archiveView).getActivityLogModel().setAttributeMetadata(messageTableModel.getAttributeMetadata());
			archiveView.showPopupOnTop(this, false);  	
		}	

		if (command.equals("Sort"))
		{
			// The dialog opens with the current sort. After confirmation both refreshes are
			// called, but only the one for the visible tab does any work.
			SortOrderDialog sortDialog = new SortOrderDialog(sortColumn,sortDirection);
			sortDialog.showPopupOnTop(this, true);
			
			if (sortDialog.isConfirmed())
			{    		
				sortColumn = sortDialog.getSortAttribute();
				sortDirection = sortDialog.getSortDirection();    			
				refreshPaperView();
				refreshLiveView();			
			} 		
		}
	}   


//	refresh paper log tab
	public void refreshPaperView()
	{
		// Redraws only while the paper tab is selected. The other tab is rebuilt when the user
		// switches to it and stateChanged runs.
		if(tabPane.getSelectedIndex()!=1) 
		return;
	    
		if(paperMessages==null||messageTableModel==null)
		return;
	    
		synchronized (paperLock)
		{    
			messageTableModel.addFilters(paperMessages);
			paperView = messageTableModel.filter((Iterable)paperMessages);
	    
			// A direction of 0 means unsorted, so the column is dropped and sorting is skipped
			// below.
			if(sortDirection==0)
			{
				sortColumn=null;
			}
	    
			if(sortColumn!=null)
			{
				Sorter.sort(paperView, LogTablePane.createComparator(sortColumn, sortDirection));
			}
	    
			// When the filter returns no view, the table keeps its current rows.
			if(paperView==null)
			return;
	    
			// The flag is set before clearing, so any DELETE events from clearRows are not passed
			// back to the log manager as user deletions.
			ignoreRowEvents=true;  
			paperTable.clearRows();
			// The rows are added with the sort settings, and then sortBy applies the same column
			// and direction to the table.
			paperTable.addRecords(paperView.getView(), sortColumn, sortDirection);
			paperTable.sortBy(sortColumn, sortDirection);
		};
	}
    
    
//	refresh live log tab
	public void refreshLiveView()
	{
		// Runs for any index except 1, including 0 and -1 when no tab is selected.
		if(tabPane.getSelectedIndex()==1) return;
	    
		if(liveMessages==null||messageTableModel==null) return;
	    
		synchronized (liveLock)
		{    
			messageTableModel.addFilters(liveMessages);
			liveView = messageTableModel.filter((Iterable)liveMessages);
	    
			if(sortColumn!=null)
			{
				Sorter.sort(liveView, LogTablePane.createComparator(sortColumn, sortDirection));
			}
	    
			if(liveView==null)
			return;
	    
			// As in the paper refresh, this keeps the DELETE events from clearRows from reaching
			// the log manager.
			ignoreRowEvents=true;  
			liveTable.clearRows();
			liveTable.addRecords(liveView.getView(), sortColumn, sortDirection);
			liveTable.sortBy(sortColumn, sortDirection);
		};
	}
	

// handle change in selected tab
	@Override
	public void stateChanged(ChangeEvent e)
	{    
		// Both refreshes are called, but each returns early unless its own tab is the selected
		// one.
		refreshPaperView();
		refreshLiveView();
  }
	  
	
	public FilterManager getMessageModel()
	{

		return messageTableModel;
	}
	

// sort order of a table changed
	@Override
	public void onRecord(SortableTable table)
	{

		// Only the first sort slot is read, so just the primary column decides the panel's sort.
		String id = table.getSlotColumn(ColumnSlot.FIRST);
		SortOrder3 order = table.getSlotOrder(ColumnSlot.FIRST);
	  
		sortColumn = id;
	  
		// ASCENDING maps to 1, DESCENDING to -1, and any other order to 0, which the paper refresh
		// treats as unsorted.
		if (order == SortOrder3.ASCENDING)
		{
			sortDirection = 1;
		}
		else if (order == SortOrder3.DESCENDING)
		{
			sortDirection = -1;
		}
		else
		{    	
			sortDirection = 0;
		}
	  
//	  refresh panes
		refreshPaperView();
		refreshLiveView();
	}


	public LogTablePane getActiveTable()
	{
		int selectedTabIndex = tabPane.getSelectedIndex();
		
		// Any index other than 1, including -1, returns the live table.
		if (selectedTabIndex==1)
		{
			return paperTable;
		}
		
		return liveTable;
	}
 
	public TableColumnModel getPaperColumnModel()
	{
		ActivityLogTable table = paperTable.getTable();
		return table.getColumnModel();
	}
	
	
	public TableColumnModel getLiveColumnModel()
	{
		ActivityLogTable table = liveTable.getTable();
		return table.getColumnModel();
	}
	

	public void setFontSize(int size)
	{
		try
		{
			// The new font is derived from getFont(), which is the font set in the constructor or
			// by the previous call.
			Font font = FontFactory.deriveFontBySizeAndStyle(getFont(), size, FontStyle.STYLE_PLAIN);
			setFont(font);			
			tabPane.setFont(font);
			tabPane.setTabFont(font);
			paperTable.setFont(font);
			liveTable.setFont(font);
			filterPanel.setFontSize(size);
			int requiredHeight = computeHeaderHeight(font);
		  filterBar.setExpandedHeight(requiredHeight);
			archiveButton.setFont(font);
			
			// archiveView is null until the Archive action has run, so no archive window is
			// restyled before then.
			if (archiveView!=null)
			{
				ActivityArchiveWindow archive =(ActivityArchiveWindow)archiveView;
				archive.applyFont(font);
			}
		}
		catch (Throwable t)
		{
			// On any failure the error is reported, and components not yet reached keep their old
			// font.
			ErrorReporter.report(t, getClass(), "OAL - update font size");
		}
	}
	

	private int computeHeaderHeight(Font font)
	{
	  // The height is two text lines plus padding, with padding dropping from 15 to 12 above size
	  // 15. For example, a 17 px line height at size 14 gives 2*17+15 = 49.
	  int padding = 15;
	  if(font.getSize()>15)
	  {
	    padding = 12;
	  }	
		return FallbackFont.getMetrics(font).getHeight()*2+padding;
	}


	@Override
	public void onReset()
	{
		// Re-runs filtering and sorting for whichever tab is currently visible.
		refreshPaperView();
		refreshLiveView();
	}


//	export selected rows of the active table	
	public void exportSelectedRows()
	{
		// Each missing piece (tab pane, active table or model) makes the export return without
		// doing anything.
		if (tabPane==null)
		{
			return;
		}
		
		LogTablePane activeContainer = getActiveTable();
		
		if (activeContainer==null)
		{
			return;
		}
		
		GridTableModel tableModel = activeContainer.getTableModel();
		
		if (tableModel==null)
		{
			return;
		}
		
		int selectedComponent = tabPane.getSelectedIndex();		
		String filterString = filterPanel.getFilterText();
		ActivityLogTable table = activeContainer.getTable();
		int[] selectedRows = table.getSelectedRows();
		int[] selectedColumns = table.getSelectedColumns();
		
//	get all information to export
		TabSettings ts = new TabSettings(selectedComponent, filterString, tableModel, selectedRows, selectedColumns);
		
		// The collected settings are exported and then released, so each export uses a fresh
		// TabSettings.
		ts.export();
		ts.release();
	}
	

//	indicate whether the filter panel is currently visible or not
	public boolean isFilterShown()
	{
		// Reports the bar's folded state, which setFilterShown(true) produces through foldUp.
		return filterBar.isFolded();
	}
	

//	make filter bar visible or hide it
	public void setFilterShown(boolean show)
	{
		// True folds the bar up and false folds it down. The constructor passes the stored folded
		// setting here.
		if (show)
		{
			filterBar.foldUp();		  
		}
		else
		{
			filterBar.foldDown();
		}    
	}	
}
