/*
 * Displays news headlines from a HeadlinesTableModel in a two-column table and reports selections
 * and actions to registered ItemSubscriber listeners. Values from PrintSettings set row colours,
 * fonts, row height, grid colour and the width of column 1, and that width is written back to the
 * settings when the user drags it. Three shared PinnedCellRenderer instances serve even rows, odd
 * rows and enabled items, and getCellRenderer restyles the chosen one for every cell. addIfMatches
 * filters incoming items against the model's sources, and it shares one lock with removeIfMatches
 * and findHeadline. Only the four-argument constructor creates the model.
 */
package CVS.news.ui;

import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.font.FontUtils;
import CVS.ComponentsV2.listener.IndexedValueListener;
import CVS.FeatureGate;
import CVS.i18n.Messages;
import CVS.collections.ObjectList;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.quotes.AbstractDataset;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.util.SwingUtils2;
import CVS.workspace.KeyStrokes;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.InputMap;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class HeadlinesTable extends JTable implements ColumnWidthLookup
{
	/**
	 * Monitor shared by addIfMatches, removeIfMatches and findHeadline, so their walks over
	 * sources and rows do not interleave with each other.
	 */
	private Object lock = new Object();
	NewsContentPane host;

	protected HeadlinesTableModel headlineModel;
	private HeaderRenderer headerRenderer;
	/**
	 * ItemSubscriber listeners told of selected and actioned headlines. They are kept apart from
	 * notifyListeners, which receive coded events.
	 */
	private Vector headlineListeners;
	private Vector notifyListeners = new Vector<>();
	/**
	 * Each renderer is reused for every cell of its row kind, so its font and pin state are set
	 * again on every getCellRenderer call.
	 */
	private PinnedCellRenderer evenRowAttributes;
	private PinnedCellRenderer oddRowAttributes;

	private PinnedCellRenderer hotStoryAttributes;
	/**
	 * Both fonts are derived lazily in getCellRenderer. applySettings refreshes them only once
	 * they exist, and setHeaderHighlight uses them only when they are already set.
	 */
	private Font plainFont, boldFont;
	private boolean autoscrollToLatest;

	protected PrintSettings settings;
	
	/**
	 * Maps an item to a Boolean; a true entry draws that row plain instead of bold, and a row with
	 * no entry counts as false.
	 */
	Hashtable rowFlags;
	
	JPopupMenu contextMenu;
	JMenuItem markReadItem, markUnreadItem;
	JMenuItem hideItem;

	
	
	public SelectRowAction updater;
	private RowSelectionListener selectionListener;
	private RowMouseHandler mouseHandler;
	private ContextMenuListener menuActionListener = new ContextMenuListener(this);

	/**
	 * True only when the pointer is over this table and its x lies strictly between 0 and the pin
	 * icon width. A null position, as when the pointer is outside, leaves x at 0 and so gives
	 * false.
	 */
	final boolean isMouseInside()
	{
		Point p = this.getMousePosition();
		double x  = 0.0;
		if(p!=null)
			x = p.getX();
		return x > 0 && x < PinnedCellRenderer.pinIconWidth();
	}
	
	
	ComponentResizeListener resizeListener;
	Container container;
	private AncestorResizeListener ancestorListener;
	private TimestampSortListener headerMouseListener;
	private ColumnMoveListener modelListener;
	private NewsConfigListener settingsListener;
	private NewsGroups newsGroups;
	FocusOnClickListener rowMouseListener;
	
	public HeadlinesTable(
	NewsContentPane host,
	PrintSettings settings, HeaderColumnModel headerColumnModel)
	{
		this.host = host;
		
		this.rowFlags = new Hashtable<>();

		// Columns stay in model order, which the code that reads the second column through
		// getColumn(1) depends on.
		getTableHeader().setReorderingAllowed(false);

		setAutoscrolls(false);

		setSelectionBackground(ThemeColors.SELECTION_BG);
		setSelectionForeground(ThemeColors.TEXT_COLOR);

		headerMouseListener = new TimestampSortListener(HeadlinesTable.this);
		getTableHeader().addMouseListener(headerMouseListener);

		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Disable the enter key
		InputMap e2a = getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		// Mapping Enter to "none" overrides JTable's default Enter binding, which would move the
		// selection to the next row.
		e2a.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "none");
		if (FeatureGate.isBuildAllowedAT())
		{
			// Disable shift-delete
			e2a.put(KeyStrokes.shiftDelete, "none");
		}

		// Dragging a column border resizes only the neighbouring column, so the total width stays
		// the same.
		setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);

		this.settings = settings;
		setColumnModel(headerColumnModel);

		JTableHeader header = getTableHeader();
		headerRenderer = new HeaderRenderer(header);
		header.setDefaultRenderer(headerRenderer);

		headlineListeners = new Vector();

		selectionListener = new RowSelectionListener(HeadlinesTable.this);
		updater = new SelectRowAction(HeadlinesTable.this);

		getSelectionModel().addListSelectionListener(selectionListener);

		mouseHandler = new RowMouseHandler(HeadlinesTable.this);
		addMouseListener(mouseHandler);
		addKeyListener(mouseHandler);

		evenRowAttributes = new PinnedCellRenderer();
		oddRowAttributes = new PinnedCellRenderer();
		hotStoryAttributes = new PinnedCellRenderer();

		settingsListener = new NewsConfigListener(HeadlinesTable.this);
		settings.addListener(settingsListener);

		// HeadlinesTable2 does not listen to the shared column-width property, and
		// columnMarginChanged likewise never writes it for that subclass.
		if(!(this instanceof HeadlinesTable2))
			settings.getStore().getProperty("col width ts headline").addChangeListener(settingsListener);

		resizeListener = new ComponentResizeListener(this);
		addComponentListener(resizeListener);
		
		ancestorListener = new AncestorResizeListener(this);
		addAncestorListener(ancestorListener);
		
		// Runs only after all three renderers exist, since applySettings writes colours and fonts
		// into them.
		applySettings();
		
		getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("F2"), "none");
	}

	public HeadlinesTable(
	NewsContentPane host,
	NewsGroups newsGroups,
	PrintSettings settings, HeaderColumnModel headerColumnModel)
	{
		this(host, settings, headerColumnModel);

		// headlineModel stays null until this line, which is why clearSelection guards against
		// null.
		this.headlineModel = createModel(newsGroups);
		setHeadlineModel(this.headlineModel);
		this.newsGroups = newsGroups;
		
		modelListener = new ColumnMoveListener(this);
		headlineModel.addRowListener(modelListener);
		
		rowMouseListener = new FocusOnClickListener(this);
		addMouseListener(rowMouseListener);
	}



	/**
	 * Keeps the headlineModel field and JTable's model as the same object; setting the model only
	 * through super would leave this class reading a stale field.
	 */
	public void setHeadlineModel(HeadlinesTableModel model)
	{
		this.headlineModel = model;
		super.setModel(model);
	}

	/**
	 * Detaches the settings, key, mouse, component and selection listeners, releases the renderers
	 * and the header painter, and disposes the model. With host cleared, buildContextMenu returns
	 * early afterwards.
	 */
	public void dispose()
	{
		settings.removeListener(settingsListener);

		removeKeyListener(mouseHandler);

		// clean up the renderers
		evenRowAttributes.dispose();
		oddRowAttributes.dispose();
		hotStoryAttributes.dispose();

		// clean up the listeners
		removeMouseListener(mouseHandler);
		removeMouseListener(rowMouseListener);

		removeComponentListener(resizeListener);

		// clean up selection/updates
		getSelectionModel().removeListSelectionListener(selectionListener);
		updater = new SelectRowAction(HeadlinesTable.this);

		headlineListeners.clear();

		// clean up painter
		headerRenderer.release();

		// cleanup model
		headlineModel.removeRowListener(modelListener);
		headlineModel.dispose();

		rowFlags.clear();

		// clean up reference
		this.host = null;
	}



	protected HeadlinesTableModel createModel(NewsGroups ng)
	{
		return new HeadlinesTableModel(ng, this);
	}
	
	
	/**
	 * Builds the menu at most once: later calls return at the first check, and with no host, as
	 * after dispose, nothing is built. The host may add its own items before the font is applied
	 * to the whole menu.
	 */
	final void buildContextMenu()
	{
		if(contextMenu!=null)
			return;
		
		if(this.host == null)
			return;
		
		
		contextMenu = new JPopupMenu();
			markReadItem = new JMenuItem(Messages.getMessage("News", "Mark as Read"));
			markUnreadItem = new JMenuItem(Messages.getMessage("News", "Mark as Unread"));
			hideItem = new JMenuItem(Messages.getMessage("News", "Hide"));
			
			Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
			markReadItem.setFont(f);
			markUnreadItem.setFont(f);
			hideItem.setFont(f);
			
			contextMenu.add(markReadItem);
			markReadItem.addActionListener(menuActionListener);
			
			contextMenu.add(markUnreadItem);
			markUnreadItem.addActionListener(menuActionListener);
			
			contextMenu.add(hideItem);
			hideItem.addActionListener(menuActionListener);
			
			this.host.contributePopupMenu(contextMenu);
			
			SwingUtils2.applyFontToMenu( contextMenu, f );
	}
	
	
	



	/**
	 * Picks one shared renderer and restyles it for this cell. Odd rows use oddRowAttributes and
	 * even rows use evenRowAttributes, and an enabled item overrides both with hotStoryAttributes;
	 * for example, row 3 with a disabled item gets the odd renderer.
	 */
	public TableCellRenderer getCellRenderer(int row, int column)
	{
		boolean flag = false;
		
		AbstractDataset ht = this.headlineModel.getItemAt(row);
		
		if(ht!=null)
		{
			Object obj = this.rowFlags.get(ht);
			if(obj!=null)
				flag = (Boolean)obj;
		}
		

		Object comp = null;
		PinnedCellRenderer renderer;
		if (row % 2 == 1) {
			renderer = oddRowAttributes;
		}
		else {
			renderer = evenRowAttributes;
		}

		
		if(ht != null && ht.isEnabled() )
			renderer = hotStoryAttributes;

		// The column-based font set here is then restyled by the row flag below, which decides the
		// final weight.
		if (getColumnName(column).contentEquals(Messages.getMessage("News", "Headline"))) {
			//set bold
			if (boldFont == null)
				boldFont = FontFactory.deriveFontByStyle(renderer.getCellFont(), FontStyle.STYLE_BOLD);

			renderer.setCellFont(boldFont);
		} else {
			if (plainFont == null)
				// set not bold
				plainFont = FontFactory.deriveFontByStyle(renderer.getCellFont(), FontStyle.STYLE_PLAIN);

			renderer.setCellFont(plainFont);
		}

		// A true rowFlags entry draws the row plain; every other row is drawn bold.
		if(flag)
			renderer.setCellFont( FontFactory.deriveFontByStyle(renderer.getCellFont(), FontStyle.STYLE_PLAIN) );
		else
			renderer.setCellFont( FontFactory.deriveFontByStyle(renderer.getCellFont(), FontStyle.STYLE_BOLD) );
		

		// Only the Categories column shows a pin, taken from the news groups' flag for the item's
		// label.
		if (getColumnName(column).contentEquals(Messages.getMessage("News", "Categories")))
		{
			if(ht!=null)
				renderer.setPinned( this.newsGroups.getFlag(ht.getLabel()) );
		}

		return renderer;
	}
	

	/**
	 * fetches settings; only changes if necessary
	 */
	public void applySettings()
	{ 
		
			PropertyContainer pc = settings.getStore();
			
			Font defaultFont = null;
			Enumeration e = pc.propertyNames();
			
	// Each stored property is matched by its key, and keys not listed here are ignored. Each key
	// writes its own target, so the order of enumeration does not affect the result.
	while(e.hasMoreElements())
	{
		String key = (String)e.nextElement();
		
		Property p = pc.getProperty(key);
		if(key.equals( "even row bg" ) ) {
			evenRowAttributes.setBackground( (Color)p.getValue());
			continue;
		}
		if(key.equals( "even row fg" ) ) {
			evenRowAttributes.setForeground( (Color)p.getValue());
			continue;
		}
		if(key.equals( "odd row bg" ) ) {
			oddRowAttributes.setBackground( (Color)p.getValue());
			continue;
		}
		if(key.equals( "odd row fg" ) ) {
			oddRowAttributes.setForeground( (Color)p.getValue());
			continue;
		}
		if(key.equals( "hot story bg" ) ) {
			hotStoryAttributes.setBackground( (Color)p.getValue());
			continue;
		}
		if(key.equals( "hot story fg" ) ) {
			hotStoryAttributes.setForeground( (Color)p.getValue());
			continue;
		}
		if(key.equals( "Autoscroll to latest news" ) ) {
			this.autoscrollToLatest = (Boolean)p.getValue();
			continue;
		}
		// The font comes from the font settings, not from this property's value, and it is applied
		// to all three renderers and the header.
		if(key.equals( "font size" ) )
		{
			Font f = FontUtils.getEffectiveFont(settings.getFontSettings());
			defaultFont =FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
			
			evenRowAttributes.setCellFont(f);
			oddRowAttributes.setCellFont(f);
			hotStoryAttributes.setCellFont(f);

			getTableHeader().setFont(f);

			// The context menu fonts are replaced only when the default plain font differs in size
			// or style from the menu's current font.
			if(contextMenu!=null) {
				Font curFont = contextMenu.getFont();
				if(curFont==null || defaultFont.getSize() != curFont.getSize() || defaultFont.getStyle() !=
				curFont.getStyle())
				{
					
					markUnreadItem.setFont(defaultFont);
					markReadItem.setFont(defaultFont);
					hideItem.setFont(defaultFont);
					
					SwingUtils2.applyFontToMenu(contextMenu, defaultFont);
				}
			}

			//derived fonts switch
			if(this.plainFont != null)
				this.plainFont = FontFactory.deriveFontByStyle(f, FontStyle.STYLE_PLAIN);
			if(this.boldFont!=null)
				this.boldFont = FontFactory.deriveFontByStyle(f, FontStyle.STYLE_BOLD);
			// Row height is the font size plus 5, and setRowHeight then adds the row padding; for
			// example, size 12 with padding 2 gives 19.
			int height = f.getSize() + 5;
			try{
				setRowHeight(height);
			}
			catch(IllegalArgumentException ex)
			{
				// JTable rejects heights below 1; the exception is printed, and the remaining keys
				// are still applied.
				ex.printStackTrace();
			}
			continue;
		}
	}

		// The grid colour is read outside the loop. A missing property or a value of the wrong
		// type is reported rather than thrown.
		try {
			setGridColor((Color)pc.getProperty("table grid color").getValue());
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "News - update grid");
		}

		syncHeadlineColumnWidth();
		return;
	}

	protected void syncHeadlineColumnWidth()
	{
		// With fewer than two columns there is no column 1 to size.
		if(getColumnCount()<2)
			return;

		PropertyContainer pc = settings.getStore();
		int curWidth = getColumnModel().getColumn(1).getPreferredWidth();
		int setWidth = ((Integer)pc.getProperty("col width ts headline").getValue()).intValue();
		// Writes only when the widths differ, then queues a ColumnWidthTask through
		// SwingUtils.invokeLater.
		if (setWidth != curWidth) {
			getColumnModel().getColumn(1).setPreferredWidth(setWidth);
			updateLater();
		}
			
	}

	public void updateLater()
	{
		SwingUtils.invokeLater(new ColumnWidthTask(this));
	}

	/**
	 * Adds a listener to fire when a headline is selected
	 */
	public void addHeadlineListener(ItemSubscriber listener)
	{
		headlineListeners.addElement(listener);
	}

	/**
	 * Unsets a listener to fire when a headline is selected
	 */
	public void removeHeadlineListener(ItemSubscriber listener)
	{
		headlineListeners.removeElement(listener);
	}

	private void notifyHeadlineSelected(AbstractDataset ht, SelectRowAction sra)
	{
		// Each listener runs in its own try block, so one failing listener is reported and the
		// rest still receive the event.
		for(int i=0;i<headlineListeners.size();i++)
		{
			ItemSubscriber hl = (ItemSubscriber)headlineListeners.elementAt(i);
			try {
				hl.onHeadlineSelected(ht, sra);
			}
			catch (Exception ex)
			{
				ErrorReporter.report(ex, getClass(), "Modules/News/HeadlinesPane - headlineSelected: "+ht);
			}
		}
	}
	
	

	private void notifyHeadlineActioned(AbstractDataset ht)
	{
		// Uses the same failure handling as notifyHeadlineSelected: errors are reported and the
		// loop goes on.
		for(int i=0;i<headlineListeners.size();i++)
		{
			ItemSubscriber hl = (ItemSubscriber)headlineListeners.elementAt(i);
			try {
				hl.onHeadlineActioned(ht);
			}
			catch (Exception ex)
			{
				ErrorReporter.report(ex, getClass(), "Modules/News/HeadlinesPane - headlineActioned: "+ht);
			}
		}
	}
	
	


	/**
	 * Fires a headline selected event
	 */
	final void activateSelected(SelectRowAction sra)
	{
		int row = getSelectedRow();

		AbstractDataset ht = this.headlineModel.getItemAt(row);

		// When the model has no item for the selected row, no listener is told and the sort row is
		// left as it was.
		if(ht==null) return;
		
		notifyHeadlineSelected(ht, sra);
		
		// The model records the selected row only after the listeners have run.
		headlineModel.setSortRow( getSelectedRow() );
	}

	final void fireSelectedActioned()
	{
		// Listeners get whatever item the model returns for the selected row.
		notifyHeadlineActioned( headlineModel.getItemAt( getSelectedRow() ) );
	}
	
	
	public void addNotifyListener(IndexedValueListener il)
	{
		notifyListeners.addElement(il);
	}

	public void removeNotifyListener(IndexedValueListener il)
	{
		notifyListeners.removeElement(il);
	}

	/**
	 * passes an event code and its data to all notify listeners
	 */
	private void notifyEvent(int eventCode, Object data)
	{
		for(int i=0;i<notifyListeners.size();i++)
		{
			IndexedValueListener nl = (IndexedValueListener)
				notifyListeners.elementAt(i);
			// A listener that throws is reported, and the remaining listeners are still called.
			try {
				nl.onItemChanged(eventCode, data);
			}
			catch (Exception ex)
			{
				ErrorReporter.report(ex, getClass(), "Modules/News/HeadlinesPane - onNotify");
			}
		}
	}


	public void setFilter(NewsItem filter) {
		// Adds filter as one more source of the model, so addIfMatches then tests new items
		// against it too.
		this.headlineModel.addSource(filter);
	}

	public void setCriteria(ObjectList sources) {
		this.headlineModel.setSources(sources);
	}


	/**
	 * Adds the headline to the model for each source whose criteria it matches.
	 */
	public void addIfMatches(AbstractDataset ht)
	{
		// A Category source matches when the item's items hold an entry equal to its phrase, and a
		// Search source asks matchesItem. insertItem runs once for every matching source, and
		// other source types are skipped.
		synchronized(lock) {

			ObjectList sources = this.headlineModel.getSources();
			for(int i=0;i<sources.size();i++)
			{
				NewsGroup2 ng = (NewsGroup2)sources.get(i);
				if (ng.getType() == NewsGroup.Category) {
					String cat = ng.getPhrase();
					int idx = ht.getItems().indexOfEqual(cat);
					if (idx >= 0)
						headlineModel.insertItem(ht);
				}
				else if (ng.getType() == NewsGroup.Search) {
					if (ng.matchesItem(ht))
						headlineModel.insertItem(ht);
				}
			}
		}
	}

	public void removeIfMatches(AbstractDataset ht)
	{
		// Matching follows addIfMatches, but each hit calls updateItem on the model.
		synchronized(lock) {
			ObjectList sources = this.headlineModel.getSources();
			for(int i=0;i<sources.size();i++)
			{
				NewsGroup2 ng = (NewsGroup2)sources.get(i);
				if (ng.getType() == NewsGroup.Category) {
					String cat = ng.getPhrase();
					int idx = ht.getItems().indexOfEqual(cat);
					if (idx >= 0)
						this.headlineModel.updateItem(ht);
				}
				else if (ng.getType() == NewsGroup.Search) {
					if (ng.matchesItem(ht))
						this.headlineModel.updateItem(ht);
				}
			}
		}
	}

	public AbstractDataset getSelectedHeadline()
	{
		// Anything thrown by the model lookup yields null instead of an exception.
		try {
			return this.headlineModel.getItemAt(getSelectedRow());
		}
		catch (Throwable t) {
			return null;
		}
	}

	/**
	 * Gets the headline at the specified row index.
	 *
	 * @param index the row index
	 * @return the headline
	 */
	public AbstractDataset getHeadline(int index)
	{
		try {
			return this.headlineModel.getItemAt(index);
		}
		catch (Throwable t) {
			return null;
		}
	}

	/**
	 * Scrolls to the latest headline when autoscroll is on and no row is selected
	 */
	protected void autoscroll(int curRow, int selRow)
	{
		Rectangle vr = getVisibleRect();
			// Scrolls only when the setting is on and nothing is selected. The x position and
			// viewport size stay the same, and only y moves to the target row.
			if (autoscrollToLatest && getSelectedRow() < 0) {
				Rectangle rect;
				if (!headlineModel.isDescending()) {
					rect = getCellRect(0, 0, true);
					scrollRectToVisible(new Rectangle(vr.x, rect.y, vr.width, vr.height));
				}
				else {
					rect = getCellRect(getRowCount() + 1, 0, true);
					scrollRectToVisible(new Rectangle(vr.x, rect.y, vr.width, vr.height));
				}
				repaint();
			}
	}

	/**
	 * Refreshes the model's ordering and repaints the header.
	 */
	public void refresh()
	{
		// Flips the model's sort order, then repaints the header so it is drawn against the new
		// order.
		headlineModel.toggleSort();
		getTableHeader().repaint();
	}

	/**
	 * Returns whether the model lists headlines in descending order.
	 */
	public boolean isShowingEnd()
	{
		return headlineModel.isDescending();
	}

	public void setRowHeight(int rowHeight)
	{
		// JTable's own constructor calls setRowHeight before settings is assigned, so the padding
		// is added only once settings exist.
		if(settings!=null)
			rowHeight += settings.getRowPadding();
		
		super.setRowHeight(rowHeight);
	}
	
	/**
	 * stores the width of column 1 in the settings when it changes
	 */
	public void columnMarginChanged(ChangeEvent e)
	{
		// Runs on every column resize. For a showing HeadlinesTable with two columns, it copies
		// column 1's preferred width into the stored property and skips the write when the values
		// are equal. Errors are reported, not thrown.
		super.columnMarginChanged(e);
		
		try
		{
			if(!(this instanceof HeadlinesTable2))
			{
				if(this.isShowing()) {
					if(getTableHeader().getColumnModel().getColumnCount()>1)
					{
						PropertyContainer pc = settings.getStore();
						int w = getTableHeader().getColumnModel().getColumn(1).getPreferredWidth();
						Property p = pc.getProperty("col width ts headline");
						if( ((Integer)p.getValue()).intValue() != w )
							p.setValue(Integer.valueOf(w));
					}
				}
			}
				
			
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t, getClass());
		}
	}
	
	
	public void createDefaultColumnsFromModel()
	{
		// Replaces whatever columns exist with exactly two, for model columns 0 and 1. JTable can
		// call this while constructing, before settings is set, so column 1 then gets the fixed
		// 145-pixel width.
		if(getModel()==null)
			return;

		TableColumn column; 
		TableColumnModel cm = getColumnModel(); 
		while(cm.getColumnCount()>0) 
			cm.removeColumn(cm.getColumn(0));
		addColumn(new TableColumn(0));
		
		if(settings!=null)
		{
			int width  = ((Integer)settings.getStore().getProperty("col width ts headline").getValue()).intValue();
			column = new TableColumn(1, width);
		}
		else
		{
			column = new TableColumn(1, 145);
		}
		
		addColumn(column);
	}


	/**
	* clears the selection and resets the model's selected row
	*
	**/
	public void clearSelection()
	{
		super.clearSelection();
		// headlineModel is null until the four-argument constructor sets it, so the model's row
		// reset is skipped before then.
		if(headlineModel!=null)
			headlineModel.setSortRow(-1);
	}
	
	
	public void changeSelection(final int row, final int column, boolean toggle, boolean extend)
	{
		
		// Mouse and keyboard selection changes routed through changeSelection are ignored while
		// the mouse handler's enabled flag is false.
		if(!mouseHandler.enabled)
			return;
		
		super.changeSelection(row, column, toggle, extend);
	}
	
	
	@Override
	public int findHeadline(String headline, int startRow)
	{
		// The match is a trimmed, case-insensitive substring search starting at startRow. It
		// selects and scrolls to the first hit and returns its row. Rows with no item or no title
		// are skipped, and no hit returns -1.
		headline = headline.trim();
		
		// Runs under the same lock as addIfMatches and removeIfMatches.
		synchronized(lock)
		{	
			for(int i = startRow; i < headlineModel.getRowCount(); i++ )
			{
				if( headlineModel.getItemAt(i) == null )
					continue;
					
				String at = headlineModel.getItemAt(i).getTitle();
				
				if(at == null)
					continue;

				
				if(at.toLowerCase().contains( headline.toLowerCase() )) {
					setRowSelectionInterval(i, i);
					Rectangle rect = getCellRect(i, 1, true);
					this.scrollRectToVisible(rect);
					return i;
				}
			} 
		}
		
		return -1;
	}
	


	/**
	 * determines if the viewport of this table is at the end such that
	 * the last headline is visible
	 *
	 * @return true if the last headline is visible, false if not
	 */
	public boolean isLastHeadlineVisible()
	{
		// basic fail-checks
		if (!isVisible())
			return false;

		// A hidden table, or one whose visible area is empty, reports false.
		Rectangle vr = getVisibleRect();

		if (vr.isEmpty()) {
			return false;
		}

		try {
			// The row tested is row 0 when the model is not descending, and otherwise the row at
			// getRowCount() - 2. The answer is whether that row's cell rectangle meets the visible
			// area, and any exception is reported and counts as false.
			boolean descOrder = !headlineModel.isDescending();
			int row = descOrder ? 0 : getRowCount() - 2;
			return vr.intersects(getCellRect(row, 0, true));
		}
		catch (Exception e) {
			ErrorReporter.report(e, getClass(), "error - isVisible_lastHeadlineUpdate()");
			return false;
		}
	}

	public void setHeaderHighlight(boolean b)
	{
		JTableHeader hdr = getTableHeader();
		if (hdr == null)
			return;

		// Highlighting uses a red foreground and the bold font, while normal uses black and the
		// plain font. Either font is applied only if getCellRenderer has already derived it.
		if (b) { // highlight
			hdr.setForeground(new Color(205, 0, 0));
			if (boldFont != null)
				hdr.setFont(boldFont);
		}
		else { // set normal
			hdr.setForeground(Color.BLACK);
			if(plainFont != null)
		    	hdr.setFont(plainFont);
		}
	}
}
