/*
 * Table header that shows per-column sort and filter state and, when a column is clicked, builds a
 * popup menu for sorting, filtering and picking contract types. The constructor wires the renderer
 * (buttons), its mouse handler and a forwarder that passes header mouse events to that renderer,
 * then registers this header with the table, the filter set and its own click-listener list;
 * clear() undoes those registrations. handleClick stores the clicked column's identifier and
 * header name in fields, and menu choices come back as command strings to actionPerformed, which
 * reads those fields, so a click must come before any action. Sort and filter changes go to the
 * table's sort model and the FilterManager, and onRecord and onReset rebuild the per-column icon
 * state through updateButtonsState.
 */
package CVS.filter.header;

import CVS.ComponentsV2.ColumnSlot;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.PopupMenu;
import CVS.ComponentsV2.SortOrder3;
import CVS.ComponentsV2.SortableTable;
import CVS.ComponentsV2.approximation.ApproximatedValue;
import CVS.ComponentsV2.listener.RecordListener;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.model.ManagedColumnModel;
import CVS.ComponentsV2.model.SortModel;
import CVS.G.condition.FilterManager;
import CVS.util.filter.ui.FilterDropdown;
import CVS.G.condition.ui.FilterManagerPanel;
import CVS.G.f.a.filtereditor.FilterEditorPanel;
import CVS.G.f.c.expression.FilterCondition;
import CVS.G.f.c.expression.Operator;
import CVS.util.filter.manager.expression.ValueType;
import CVS.G.filter.manager.FilterApplyListener;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.util.TextUtils;
import app.expr.model.TermChain;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

/**
 * A header for a sortable table that allows to sort and filter the
 * underlying model. It adds a pop-up filter/sort menu to the header.
 */
public class FilterTableHeader extends app.filter.dialog.FilterTableHeader implements RecordListener, StringActionListener, ColumnClickListener, FilterApplyListener
    {
    /**
     * Dropdown built over the filter manager in createPopup and added as the last item of each
     * column popup; setFont skips all work while it is still null.
     */
    private FilterDropdown filterMenu;
    /**
     * ColumnClickListeners called in order by notifyListeners; the constructor adds this header
     * itself, so its own handleClick is one of them.
     */
    private Vector listeners;
    /**
     * Per-column visibility flags keyed by column index; a column with no entry counts as visible
     * in isButtonVisible.
     */
    private NullSafeHashtable buttonVisibility;
    FilterHeaderRenderer buttons;
    SortableTable table;
    FilterManager filterSource;
    
    /**
     * Identifier and header name of the column last clicked, set by handleClick and read by
     * actionPerformed to know which column a menu command targets.
     */
    private String columnIdentifier;
    private String columnName;
    /**
     * Off by default; setContractsVisible turns on the contract-type menu items and the contract
     * refresh in onReset.
     */
    private boolean showContractItems = false;
    private boolean popupItemsEnabled = true;	// Enable/Disable the popup menu items
    
    /**
     * Per-column icon state keyed by header name, cleared and set again for every column by
     * updateButtonsState.
     */
    private FilterIconState iconCache;

    /**
     * Built again on each column click, so the items always reflect the current sort and filter
     * state.
     */
    PopupMenu headerMenu;
    /**
     * Records which contract types the current filters include, and sets the check marks of the
     * contract items in the popup.
     */
    private ProductFlags contractState;	
    
    /**
     * Creates a new FilterTableHeader
     * @param table SortableTable
     * @param filterSource FilterManager
     */
    public FilterTableHeader(SortableTable table, FilterManager filterSource)
        {
        // Every later step sits in one try block, so a failure is reported rather than thrown and
        // the header may be left partly set up; clear() checks for null fields for this reason.
        super(table.getColumnModel());

        try
            {
            listeners = new Vector();
            iconCache = new FilterIconProvider();
            buttonVisibility = new NullSafeHashtable();
            this.table = table;
            this.filterSource = filterSource;
            // The renderer must exist before the mouse handler and the forwarder below, which both
            // use it.
            buttons = new FilterHeaderRenderer(this);

            contractState = new ProductFlags();
            // Runs while filterMenu is still null, so on the event thread the setFont call inside
            // it changes nothing; off the event thread it is queued and applied later.
            createPopup();

            FilterHeaderMouseHandler mouseHandler = new FilterHeaderMouseHandler(this, this, buttons);
            buttons.addMouseListener(mouseHandler);
            buttons.addMouseMotionListener(mouseHandler);
            setDefaultRenderer(buttons);

            HeaderMouseForwarder forwarder =  new HeaderMouseForwarder(this);
            addMouseListener(forwarder);
            addMouseMotionListener(forwarder);

            // The filter buttons start active; setAllChecked can switch them later.
            buttons.setFilterActive(true);

            // Seeds the contract check states and the icon state from the filters and sort order
            // that exist at creation, before any change event arrives.
            refreshContractState();
            updateButtonsState();
            // HeaderUpdater calls updateUI on this header through SwingUtils.invokeNowOrLater, so
            // the renderer and icons just set up get installed.
            SwingUtils.invokeNowOrLater(new HeaderUpdater(this));

            // make sure we get events when the table header needs updating
            this.table.addListener(this);
            filterSource.getFilters().addListener(this);
            addListener(this);
            }
            catch (Throwable ex)
            {
            ErrorReporter.report(ex,getClass(),"Filter Table Header - create");
            }

        }
        @Override
        public void clear()
        	{
        	// Removes the three registrations made by the constructor. Each errors is reported, so
        	// one failed removal stops the rest.
        	try {
        		removeListener(this);
        		// Null checks cover a constructor that failed before it assigned these fields.
        		if (this.table != null)
        		   this.table.removeListener(this);
        		if (this.filterSource != null)
        			this.filterSource.getFilters().removeListener(this);
        		}
            	catch (Throwable ex)
            	{
            	ErrorReporter.report(ex,getClass(),"Filter Table Header - release");
            	}
        	}
    private void createPopup()
        {
        try {
        	// initial popup
        	setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        	// The dropdown is created after the font call above, so that call, when made on the
        	// event thread, did not reach it.
        	filterMenu = new FilterDropdown(filterSource);
        }
        	catch (Throwable ex)
        	{
        	ErrorReporter.report(ex, getClass(), "Filter Table Header - popup");
        	}
        }
    /**
     * Adds a object to the listener list
     * @param listener ColumnClickListener
     */
    public void addListener(ColumnClickListener listener)
        {
        try {
        	// Duplicates are not checked, so a listener added twice is called twice per click.
        	listeners.add(listener);
        	}
        	catch (Throwable ex)
        	{
        	ErrorReporter.report(ex,getClass(),"Filter Table Header - add listener");
        	}
        }

    /**
     * Removes a object from the listener list
     * @param listener ColumnClickListener
     */
    public void removeListener(ColumnClickListener listener)
        {
        try {
            listeners.remove(listener);
            }
            catch (Throwable ex)
            {
            ErrorReporter.report(ex, getClass(),"Filter Table Header - remove listener");
            }
        }

    /**
     * Notifies all of the ColumnClickListeners in the listener list
     * that a event as happened
     * @param column index
     */
    final void notifyListeners(int column, MouseEvent event)
        {
        try {
        	// A listener that throws stops the loop, and the later listeners are not called for
        	// that click.
        	for (Object listener : listeners)
                ((ColumnClickListener) listener).handleClick(column, event);
        }
        	catch (Throwable ex)
        	{
        	ErrorReporter.report(ex, getClass(), "Filter Table Header - notify listeners");
        	}
        }

    /**
     * Action performed
     * @param command String
     */
    @Override
    public void actionPerformed(String command)
        {
        try {
        								
        // The column is taken from the fields set by the last handleClick. The strings in the
        // cases and tests below must match the action commands given to the menu items there.
        SortModel sortModel = table.getSortModel();
        switch (command)
	        {
	        case "Sort... ":
	            table.showSortDialog();
	            break;
	        case "Sort Ascending":
	        	
	            // Ascending acts as a toggle: a column already ascending becomes unsorted.
	            // Otherwise all other sort keys are cleared first, so the result is a single-key
	            // sort on this column.
	            if (sortModel.getOrder(columnIdentifier)==SortOrder3.ASCENDING)
	                {
	                sortModel.clearKeys();
	                sortModel.sortBy(columnIdentifier, SortOrder3.UNSORTED);
	                }
	            else
	                {
	                sortModel.clearKeys();
	                sortModel.sortBy(columnIdentifier, SortOrder3.ASCENDING);
	                }
	            table.refresh();
	            break;
	        case "Sort Descending":
	            // Same toggle as ascending: a column already descending becomes unsorted,
	            // otherwise the sort becomes descending on this column alone.
	            if (sortModel.getOrder(columnIdentifier)==SortOrder3.DESCENDING)
	                {
	                sortModel.clearKeys();
	                sortModel.sortBy(columnIdentifier, SortOrder3.UNSORTED);
	                }
	            else
	                {
	                sortModel.clearKeys();
	                sortModel.sortBy(columnIdentifier, SortOrder3.DESCENDING);
	                }
	            table.refresh();
	            break;
	        case "Remove filter":
	            // None of the switch cases matches the commands tested below, so each command
	            // takes at most one branch.
	            filterSource.removeFilters(this, columnName);
	            break;
	        }

        if (command.equals("Set filter"))
            filterSource.showEditor(this, columnName, null, false, false);
        else if (command.equals("Quick filter"))
        	{
        			int found = 0;
                	// The quick filter first looks in the cache history for an entry equal to the
                	// filters' display text. If it finds one, and the column has a value, it opens
                	// a resizable "Filter Builder" popup holding a FilterEditorPanel for that
                	// entry and the current filter string. Otherwise it falls back to the column
                	// editor. If the display text is null, nothing is shown.
                	String term = filterSource.getFilters().getDisplayText();
                    Object columnValue = filterSource.getFilters().getComponentValue(columnName);
                    if (term!=null)
                    	{
                        ObjectList masterCacheList = filterSource.getCache().getHistory();
                        
                        for (int ii = 0; ii < masterCacheList.size(); ii++)
                    	{
                    		// History entries are cast to String, so the history list must hold
                    		// only strings.
                    		String tempName = (String)masterCacheList.get(ii);
                    		if (tempName!=null && columnValue!=null)
                    		{
                                // An empty display text never matches, so it always goes to the
                                // fallback editor below.
                                if (!term.equals("") && tempName.equals(term))
                                    {
                                	String fName = filterSource.getFilters().getFilterString();
                                    FilterManagerPanel mainPanel = new FilterManagerPanel(filterSource);
                                	
                                	PopupContent mainPopup = new PopupContent();
                                	mainPopup.setTitle("Filter Builder");
                                	Font filterFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
                                	mainPopup.setFont(filterFont);
                                	
                                    final FilterEditorPanel editor = new FilterEditorPanel(filterSource, mainPopup, tempName, fName);
                                    // The editor is set to apply its result to the server.
                                    editor.setApplyToServer(true);
                                    editor.setFont(filterFont);
                                    mainPopup.setLayout(new BorderLayout());
                                    mainPopup.add(editor, BorderLayout.CENTER);
                                    mainPopup.setResizable(true);

                                    mainPopup.onAction();
                                    // The popup is shown on top of a new FilterManagerPanel, after
                                    // onAction and before finishShowing.
                                    mainPopup.showPopupOnTop(mainPanel,true);
                                    mainPopup.finishShowing();
                                	
                                	found = 1;
                                	// Ends the history scan at the first match, so each click
                                	// opens at most one builder popup.
                                	break;
                                    }
                    			}
                    	}
                      	
                        if (found == 0)
                        	{
                        		if(columnValue!=null)
                        			{
                        			// Without a history match, the editor opens pre-filled with
                        			// the column's current filter value, using both flags true.
                        			// With no value it opens empty, as "Set filter" does.
                        			filterSource.showEditor(this, columnName, columnValue.toString(), true, true);
                        			return;
                        			}
                        		else
                        			{
                        			filterSource.showEditor(this, columnName, null, false, false);
                        			return;
                        			}
                        		}
                    }
        	}
        
        
        else if (command.equals("Futures") ||
                 command.equals("Options") ||
                 command.equals("Strategies") ||
                 command.equals("Equities"))
            {
            // Each of these commands comes from a contract check item and toggles its type in the
            // combined Contract rule.
            applyContractFilter(command);
            }
        }
        	catch (Throwable ex)
        	{
        	ErrorReporter.report(ex, getClass(), "Filter Table Header - action performed");
        	}
        }

    @Override
    public void onRecord(SortableTable table)
        {
        // Any change reported by the table rebuilds the sort and filter icons for all columns.
        updateButtonsState();
        }
    @Override
    public void onReset()
        {
        try {
            // The contract check states are read again from the filters only when the contract
            // items are on, since only then are they shown.
            if (showContractItems) refreshContractState();
            updateButtonsState();
            repaint();
        }
        catch(Throwable ex)
        	{
        	ErrorReporter.report(ex,getClass(),"Filter Table Header - filter changed");
        	}
        }

    @Override
    public void handleClick(int column, MouseEvent e)
        {
        try {
        	// The column is found from the mouse x position, not from the column argument.
        	// headerPos adds up the widths of the columns to its left, so the popup opens under
        	// the clicked column's left edge. For example, with widths 80 and 120 and a click in
        	// the third column, headerPos is 200.
        	int columnIndex = getColumnModel().getColumnIndexAtX(e.getX());
            int headerPos = 0;
            for (int ii=0; ii < columnIndex; ii++)
                headerPos += getColumnModel().getColumn(ii).getWidth();

            columnIdentifier = table.getColumnIdentifier(columnIndex);
            // The header text serves as the filter attribute name for the whole menu, and it is
            // stored for actionPerformed.
            columnName = getColumnModel().getColumn(columnIndex).getHeaderValue().toString();
            filterMenu.setColumnName(columnName);
            // The sort items are added only when the sort model allows this column.
            boolean isSortable = table.getSortModel().isAllowed(columnIdentifier);
            
            // additional menu items
            Font mFnt = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

            // Each item carries an action command that actionPerformed tests exactly, including
            // the trailing space in "Sort... ".
            JMenuItem sortItem = new JMenuItem(Messages.getMessage("General","Sort")+"..."); sortItem.setActionCommand("Sort... ");
            JMenuItem ascItem = new JCheckBoxMenuItem(Messages.getMessage("General","id_sort_a_to_z")); ascItem.setActionCommand("Sort Ascending");
            JMenuItem descItem = new JCheckBoxMenuItem(Messages.getMessage("General","id_sort_z_to_a")); descItem.setActionCommand("Sort Descending");

            JMenuItem setItem = new JMenuItem(Messages.getMessage("PositionMonitor","Add filter") + "...");
            setItem.setActionCommand("Set filter");
            
            JMenuItem quickItem = new JMenuItem(Messages.getMessage("General","id_quick_filter") + "...");
            quickItem.setActionCommand("Quick filter");
            
            JMenuItem removeItem = new JMenuItem(Messages.getMessage("PositionMonitor","id_remove_filter"));
            removeItem.setActionCommand("Remove filter");

            JMenuItem futuresItem = null;
            JMenuItem optionsItem = null;
            JMenuItem strategyItem = null;
            JMenuItem equityItem = null;

            // The header name is compared without case, so "Contract" and "CONTRACT" both show the
            // four contract items when they are on.
            if (columnName.equalsIgnoreCase("contract") && showContractItems)
                {
                futuresItem = new JCheckBoxMenuItem("Futures");
                futuresItem.setSelected(contractState.isEnabled(ProductType.FUTURES));
                futuresItem.setActionCommand("Futures");

                optionsItem = new JCheckBoxMenuItem("Options");
                optionsItem.setFont(mFnt);
                optionsItem.setSelected(contractState.isEnabled(ProductType.OPTIONS));
                optionsItem.setActionCommand("Options");

                strategyItem = new JCheckBoxMenuItem("Strategies");
                strategyItem.setFont(mFnt);
                strategyItem.setSelected(contractState.isEnabled(ProductType.STRATEGIES));
                strategyItem.setActionCommand("Strategies");

                equityItem = new JCheckBoxMenuItem("Equities");
                equityItem.setFont(mFnt);
                equityItem.setSelected(contractState.isEnabled(ProductType.EQUITIES));
                equityItem.setActionCommand("Equities");
                }

            headerMenu = new PopupMenu();

            if (isSortable)
                {
                SortModel sortModel = table.getSortModel();

                // The check marks match the current order: ascending checks only A to Z,
                // descending checks only Z to A, and any other order leaves both unchecked.
                if (sortModel.getOrder(columnIdentifier)==SortOrder3.ASCENDING)
                    {
                    ascItem.setSelected(true);
                    descItem.setSelected(false);
                    }
                else if (sortModel.getOrder(columnIdentifier)==SortOrder3.DESCENDING)
                    {
                    ascItem.setSelected(false);
                    descItem.setSelected(true);
                    }
                else
                    {
                    ascItem.setSelected(false);
                    descItem.setSelected(false);
                    }

                headerMenu.addMenuItem(sortItem);
                sortItem.setFont(mFnt);

                headerMenu.addMenuItem(ascItem);
                ascItem.setFont(mFnt);

                headerMenu.addMenuItem(descItem);
                descItem.setFont(mFnt);
                }
           
            Object columnValue = filterSource.getFilters().getComponentValue(columnName);
            // A filter value equal to the empty string counts as no filter.
            boolean hasFilter = columnValue!=null && !columnValue.equals("");

            // When setPopupItemsEnabled(false) has been called, only the sort items (if any)
            // appear.
            if (popupItemsEnabled)
            	{
              	// "Add filter" appears only for a column without a filter; for a filtered column
              	// the quick item is relabelled to edit it.
              	if (!hasFilter)
                {  
                headerMenu.addMenuItem(setItem);
                setItem.setFont(mFnt);
                }
	            headerMenu.addMenuItem(quickItem);
	            quickItem.setFont(mFnt);
	            headerMenu.addMenuItem(removeItem);
	            removeItem.setFont(mFnt);
	
	            if (columnName.equalsIgnoreCase("contract") && showContractItems)
	                {
	                if (futuresItem != null) {
	                    headerMenu.addMenuItem(futuresItem);
	                    futuresItem.setFont(mFnt);
	                    }
	                if (optionsItem != null) {
	                    headerMenu.addMenuItem(optionsItem);
	                    optionsItem.setFont(mFnt);
	                    }
	                if (strategyItem != null) {
	                    headerMenu.addMenuItem(strategyItem);
	                    strategyItem.setFont(mFnt);
	                    }
	                if (equityItem != null) {
	                    headerMenu.addMenuItem(equityItem);
	                    equityItem.setFont(mFnt);
	                    }
	                }
	          headerMenu.addMenuItem(this.filterMenu);
	            filterMenu.setFont(mFnt);
            }
            // Menu selections come back to actionPerformed as the items' action command strings.
            headerMenu.addActionListener(this);

            if (hasFilter)
            	quickItem.setText(Messages.getMessage("PositionMonitor", "id_edit_filter"));
            else	
            	{
            	String str = Messages.getMessage("General","id_quick_filter") + "...";
            	String columnname = getColumnModel().getColumn(columnIndex).getHeaderValue().toString();
            	// With no filter, a column whose filter type is STRING gets the "begins with"
            	// label; any other type keeps the quick filter label.
            	if(filterSource.getAttributes().getFilterType(columnname)==ValueType.STRING)
            		str = Messages.getMessage("General","id_begins_with") + "...";

            	quickItem.setText(str);
            	}
            // The click is consumed before the menu is shown at the column's left edge, just below
            // the header.
            e.consume();
            headerMenu.show(this, headerPos, getHeight());
            }
        catch (Throwable ex)
        	{
        	ErrorReporter.report(ex, getClass(), "Filter Table Header - show popup on column");
        	}
        }
    public int convertToModelIndex(int columnIndex)
        {
        try {
        	// Returns -1 when the column lookup fails, after the error is reported.
        	return getColumnModel().getColumn(columnIndex).getModelIndex();
        	}
        	catch (Throwable ex)
        	{
        	ErrorReporter.report(ex,getClass(),"Filter Table Header - model index");
        	return -1;
        	}
        }
    /**
     * Enables or disables the buttons
     * @param isVisible boolean
     */
    @Override
    public void setAllChecked(boolean isVisible)
        {
        try {
        	// Changes only whether the filter buttons are active, then repaints so the icons
        	// update.
        	buttons.setFilterActive(isVisible);
            repaint();
            }
            catch (Throwable ex)
            {
            ErrorReporter.report(ex,getClass(),"Filter Table Header - set buttons enabled");
            }
        }
    /**
     * Are the buttons enabled?
     * @return boolean
     */
    public Boolean areButtonsEnabled()
        {
        try
        	{
        	return buttons.getFilterActive();
        	}
        	catch (Throwable ex)
        	{
        	ErrorReporter.report(ex,getClass(),"Filter Table Header - are buttons enabled?");
        	return Boolean.valueOf(false);
        	}
        }
    /**
     * Sets the visibility of a button
     * @param column int
     * @param isVisible boolean
     */
    @Override
    public void setChecked(int column, boolean isVisible)
        {
        try {
        	// The column index is boxed as the key, so later calls for the same column replace the
        	// earlier flag.
        	buttonVisibility.put(column, isVisible);
        	}
        	catch (Throwable ex)
        	{
        	ErrorReporter.report(ex,getClass(),"Filter Table Header - set buttons visible");
        	}

        }
    /**
     * Is the button visible?
     * @param column int
     * @return boolean
     */
    public boolean isButtonVisible(int column)
        {
        try
        	{
        	// A column never set is visible by default. Any error is reported and gives false.
        	if (buttonVisibility.get(column)==null)
                return true;
            return (Boolean)buttonVisibility.get(column);
        	}
        	catch (Throwable ex)
        	{
        	ErrorReporter.report(ex,getClass(),"Filter Table Header - is button visible?");
        	return false;
        	}
        }
    /**
     * Gets the image stored in the cache
     * @param key String
     * @return Icon
     */
    public Icon getIcon(String key)
        {
        try
        	{
        	// Returns null when the lookup throws, after the error is reported.
        	return iconCache.getIcon(key);
        	}
        	catch (Throwable ex)
        	{
        	ErrorReporter.report(ex,getClass(), "Filter Table Header - get image");
        	return null;
        	}
        }
    
    public void setPopupItemsEnabled(boolean enablePopupItems)
	    {
	    this.popupItemsEnabled = enablePopupItems;
	    }
    
    /**
     * Synchronized so updates from the table and the filter callbacks do not interleave their
     * reset-then-set steps on iconCache. Each column is first reset, then marked as filtered,
     * ascending or descending, and given a priority slot.
     */
    private synchronized void updateButtonsState()
        {
        try {

        for (int ii=0; ii < table.getColumnCount(); ii++)
            {
            String columnName = table.getColumnHeaderName(ii);
            String identifier = table.getColumnIdentifier(ii);

            // The icon state is keyed by header name, but the sort model is queried by column
            // identifier, so both come from the table for the same index.
            iconCache.reset(columnName);

            // check for filters
            if (filterSource.getFilters().countComponents(columnName) > 0)
                iconCache.setFiltered(columnName);

            // check for active sort ordering
            SortModel sortModel = table.getSortModel();
            if (sortModel.getOrder(identifier) == SortOrder3.ASCENDING)
                iconCache.setAscending(columnName);
            else if (sortModel.getOrder(identifier) == SortOrder3.DESCENDING)
                iconCache.setDescending(columnName);

            // The column's place among the sort keys, first to third, picks the priority marker;
            // any other slot leaves none.
            ColumnSlot slot = sortModel.getColumnPosition(identifier);
            switch (slot)
                {
                case FIRST:  iconCache.setFirst(columnName);  break;
                case SECOND: iconCache.setSecond(columnName); break;
                case THIRD:  iconCache.setThird(columnName);  break;
                }
            }
       }
            catch (Throwable ex)
            {
            ErrorReporter.report(ex,getClass(), "Filter Table Header - update buttons state");
            }
        	}
    protected boolean canBeFiltered(int column)
        {
        try
        	{
        	// A column can be filtered only when its header text names an attribute known to the
        	// filter manager.
        	String attrName = getColumnModel().getColumn(column).getHeaderValue().toString();
        	return filterSource.hasAttribute(attrName);
        	}
        	catch (Throwable ex)
        	{
        	ErrorReporter.report(ex, getClass(), "Filter Table Header - can be filtered?");
        	return false;
        	}
        }

    /**
     * Checks to see if the condition is used to filter the contract types
     * @param condition FilterCondition
     * @return boolean
     */
    private boolean isContractTypeRule(FilterCondition condition)
        {
        try
        	{
     	// A condition counts as a contract-type rule when its literals include any of the four
     	// type names.
     	return condition.getLiterals().contains("Futures") ||
                condition.getLiterals().contains("Options") ||
                condition.getLiterals().contains("Strategies") ||
                condition.getLiterals().contains("Equities");
               
        	}
        	catch (Throwable ex)
        	{
        	ErrorReporter.report(ex,getClass(),"Filter Table Header - is contract type rule?");
        	return false;
        	}
        }
    private void addContractRule(TermChain chain, String name)
        {
        try {
        	String attr = "Contract";

        	// Fills one term, Contract equals name, with OR as its modifier, and pushes it onto
        	// the chain. For futures plus options the chain gets two such terms.
        	chain.setOperator(Operator.EQUALS);
        	chain.setName(attr);
        	chain.setValue(name);
        	chain.setModifier(Operator.OR);
        	chain.pushCurrentTerm();
        	}
        	catch (Throwable ex)
        	{
        	ErrorReporter.report(ex, getClass(), "Filter Table Header - create");
        	}
        }
    /**
     * Add a rule to filter by contract type
     * @param futures boolean
     * @param options boolean
     * @param strategy boolean
     * @param equities boolean
     */
    private void addContractFilter(boolean futures, boolean options, boolean strategy, boolean equities)
        {
        try {
        	// Builds one combined rule holding one term per chosen type, sets PLUS as its group
        	// operator, closes the last term and loads the chain's text into the filters.
        	TermChain chain = new TermChain(filterSource.getAttributes());

            if (futures) addContractRule(chain, "Futures");
            if (options) addContractRule(chain, "Options");
            if (strategy) addContractRule(chain, "Strategies");
            if (equities) addContractRule(chain, "Equities");

            chain.setGroupOperator(Operator.PLUS);
            chain.closeLastTerm();
          
		    filterSource.getFilters().loadComponent(chain.toString(),true);
        }
        	catch (Throwable ex)
        	{
        	ErrorReporter.report(ex,getClass(),"Filter Table Header - add rule");
        	}
        }

    /**
     * Apply the given contract filter
     * @param type String
     */
    private void applyContractFilter(String type)
        {
        try {
        	// Toggles the clicked type inside the combined Contract rule. With no Contract rules,
        	// only the clicked type is added. Otherwise each contract-type rule is removed and its
        	// types are merged in, except that the clicked type is turned off when that rule
        	// already lists it. The rule is rebuilt only if some type is still on.
        	boolean futures = false;
            boolean options = false;
            boolean strategy = false;
            boolean equities = false;

            Vector rules = filterSource.getFilters().findComponents("Contract");

            // For example, a click on "Options" with no Contract rule gives
            // addContractFilter(false, true, false, false).
            if (rules.size() == 0)
                {
                if (type.equals("Futures")) futures = true;
                if (type.equals("Options")) options = true;
                if (type.equals("Equities")) equities = true;
                if (type.equals("Strategies")) strategy = true;

                addContractFilter(futures, options, strategy, equities);
                }
            else
                {
                // Set before the loop so that the clicked type is still added when none of the
                // found rules is a contract-type rule.
                if (type.equals("Futures")) futures = true;
                if (type.equals("Options")) options = true;
                if (type.equals("Strategies")) strategy = true;
                if (type.equals("Equities")) equities = true;

                for (int ii=0; ii < rules.size(); ii++)
                    {
                    FilterCondition condition = (FilterCondition)rules.elementAt(ii);

                    if (isContractTypeRule(condition))
                        {
                        if (type.equals("Futures")) futures = true;
                        if (type.equals("Options")) options = true;
                        if (type.equals("Strategies")) strategy = true;
                        if (type.equals("Equities")) equities = true;

                        if (condition.getLiterals().contains("Futures")) futures = true;
                        if (condition.getLiterals().contains("Options")) options = true;
                        if (condition.getLiterals().contains("Strategies")) strategy = true;
                        if (condition.getLiterals().contains("Equities")) equities = true;

                        // For example, a rule listing Futures and Options plus a click on
                        // "Options" leaves only futures true, so the rule is rebuilt with Futures
                        // alone.
                        if (condition.getLiterals().contains("Futures") && type.equals("Futures")) futures = false;
                        if (condition.getLiterals().contains("Options") && type.equals("Options")) options = false;
                        if (condition.getLiterals().contains("Strategies") && type.equals("Strategies")) strategy = false;
                        if (condition.getLiterals().contains("Equities") && type.equals("Equities")) equities = false;

                        filterSource.getFilters().removeComponent(condition);
                        }
                    }

                // Turning off the last listed type leaves all four false, so the old rule is
                // removed and none is added.
                if (futures || options || strategy || equities)
                    addContractFilter(futures, options, strategy, equities);
                }
            }
        	catch(Throwable ex)
        	{
        	ErrorReporter.report(ex, getClass(), "Filter Table Header - apply contract filter");
        	}
        }

    public void setContractsVisible(boolean isVisible)
        {
        // Takes effect on the next popup and on the next onReset refresh.
        showContractItems = isVisible;
        }

    
    private void refreshContractState()
        {
        try
        	{
        	// Every condition on the Contract variable adds its listed types. A type appearing in
        	// no such condition ends up false in contractState.
        	if(filterSource.getFilters().getComponentIterator()==null)
        		return;
        	
        	boolean futures = false, options = false, strategy = false, equities = false;

        	Iterator conditions = filterSource.getFilters().getComponentIterator();
            while (conditions.hasNext())
                {
                FilterCondition condition = (FilterCondition)conditions.next();
                if (condition.hasVariable("Contract"))
                    {
                    if (condition.getLiterals().contains("Futures")) futures = true;
                    if (condition.getLiterals().contains("Options")) options = true;
                    if (condition.getLiterals().contains("Strategies")) strategy = true;
                    if (condition.getLiterals().contains("Equities")) equities = true;
                    }
                }

            contractState.setEnabled("Futures", futures);
            contractState.setEnabled("Options", options);
            contractState.setEnabled("Strategies", strategy);
            contractState.setEnabled("Equities", equities);
            
        }
            catch (Throwable ex)
            {
            	ErrorReporter.report(ex,getClass(),"Filter Table Header - generate descriptor");
            }
        }
    
    @Override
    public void setFont(Font f)
        {
         // Off the event thread, the call is queued as a FontUpdater that calls this method again
         // on the event thread, and returns straight away.
         if(!SwingUtils.isOnEventThread())
	            {
	            SwingUtils.invokeLater(new FontUpdater(this, f));
	            return;
	            }          
        // A null font, or one set before createPopup makes filterMenu, is ignored, including for
        // the superclass.
        if (f != null && filterMenu != null)
            {
            try {
	            // Errors while updating the dropdown or the renderer are reported, and the
	            // superclass font is still set.
	            filterMenu.updateFont();
	            buttons.applyFont(f);
	            }
	            catch (Throwable ex)
	            {
	            	ErrorReporter.report(ex,getClass(),"CVSFilterTableHeader - setFont() - ");
	            }
            super.setFont(f);
            }
        
        }
    
    @Override
    public String getToolTipText(MouseEvent e)
	    {
	    try {	    		
	    	// For an approximated column, the tooltip shows the value's symbol and description
	    	// when the column has no display name or the pointer is over the filter icon;
	    	// otherwise it shows the display name. Other columns use the default header tooltip. A
	    	// pointer past the last column gives index -1 and no tooltip.
	    	int idx = columnModel.getColumnIndexAtX(e.getX());
	    	if (idx < 0)
	    		return null;
	        String identifier = columnModel.getColumn(idx).getIdentifier().toString();
		    String desc = null;	
		    // desc stays null when the column model is not a ManagedColumnModel, so approximated
		    // columns then always show their symbol and description.
		    if (getColumnModel() instanceof ManagedColumnModel)
		    	{
		    	ManagedColumnModel mdlm = (ManagedColumnModel)getColumnModel();
		    	desc = mdlm.getDisplayName(identifier);
		    	}
		    if(containsEntry(identifier))
		        {
		        Rectangle r = getHeaderRect(idx);
		        if(TextUtils.isEmpty(desc) || (TextUtils.isNotEmpty(desc)&&buttons.isOverFilterIcon(r, e)))
		            {
		            ApproximatedValue av = getEntry(identifier);
		            // The symbol and description are joined with no separator.
		            desc = av.getSymbol()+av.getDescription();        
		            }
		        }
		    else
		    	{		    	
			    desc = super.getToolTipText(e);
		    	}		    	
     	   return desc;
	            }
	        catch(Throwable ex)
	        	{
	        	ErrorReporter.report(ex,getClass(), "Filter Table Header - get tooltip text");
	        	}

    // Reached only after an error has been reported, so a failed lookup gives no tooltip.
    return null;
    }
    	@Override
    	public Dimension getPreferredSize()
    		{
    		Dimension size = super.getPreferredSize();
    		// The height is at least 18 pixels. For example, a preferred height of 14 becomes 18,
    		// and 22 stays 22.
    		size.height = Math.max(size.height, 18);
    		return(size);
    		}
    }
