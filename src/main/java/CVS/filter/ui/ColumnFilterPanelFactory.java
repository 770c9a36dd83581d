/*
 * Builds the popup filter editor for a column header and handles the sort button shared by all
 * such popups. createColumnFilter picks a filter panel for each column. Special columns get a
 * group panel unless an override type exists. Other columns take their picker from the override
 * map, then the table's declared value type, then the model's column class. The chosen panel is
 * wrapped together with the sort button and, for BaseFilterPanel content, a collapsible expander
 * whose open state is remembered per column name. Override types, value lists and default values
 * come in through setters and are read again each time a popup is built.
 */
package CVS.filter.ui;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.listener.StringActionListener;
import ui.filter.popup.FilterPopup;
import CVS.G.f.b.b.exchange.FilterFactory;
import CVS.G.f.b.b.exchange.FilterGroupPanel;
import CVS.G.f.b.b.menu.ToolbarButton;
import CVS.util.filter.manager.expression.ValueType;
import CVS.IconLoader;
import CVS.LifecycleObject;
import CVS.table.filter.header.FilterModel;
import CVS.util.DateTime;
import CVS.workspace.UndoManager;
import ui.filter.popup.FilterPopupPanel;
import ui.table.header.ColumnHeaderTable;
import ui.table.header.TableStyles;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class ColumnFilterPanelFactory extends LifecycleObject implements StringActionListener, ExpansionListener, PopupMenuListener {

    /**
     * Lower-case names of columns that get a group panel; buildColumnPanel lower-cases the column
     * name before checking, so "Contract" also matches.
     */
    private final static List SPECIAL_COLUMNS = Arrays.asList("contract", "instrument");
    private final ColumnHeaderTable table;
    /**
     * A single button shared by every popup; adding it to a new wrapper moves it there, since a
     * Swing component has only one parent.
     */
    private final ToolbarButton sortButton;
    private FilterFactory filterFactory;
    /**
     * Column name to PickerType, cast in createFilterPanel; an entry here also turns a special
     * column back into an ordinary picker panel.
     */
    private Map overrideTypes;
    /**
     * Column name to a List that replaces the model's own possible values in createPanel.
     */
    private Map valueLists;
    /**
     * Column name to a String that is set as the starting value of comparator-range panels only.
     */
    private Map defaultValues;
    /**
     * Column name to Boolean expansion state; it outlives single popups because each popup is
     * rebuilt from scratch and reads it in createExpander.
     */
    private final Map expandedState;

    // ====================================================================
    // Construction
    // ====================================================================
    public ColumnFilterPanelFactory(ColumnHeaderTable table) {
        this.table = table;
        // actionPerformed matches this "sort_level" command name; this factory is the button's
        // fire listener.
        sortButton = new ToolbarButton("sort_level");
        sortButton.setIcon(IconLoader.loadIcon("Sort"));
        sortButton.addFireListener(this);

        // Empty maps let lookups work before any setter is called; the setters replace them with
        // the caller's maps.
        overrideTypes = new HashMap();
        valueLists = new HashMap();
        defaultValues = new HashMap();
        filterFactory = FilterFactory.createDefault();
        expandedState = new HashMap();
    }

    @Override
    public void release() {
        // A second release returns here, so the maps are cleared and the button is disposed only
        // once.
        if (isReleased2()) {
            return;
        }

        // The setters store the caller's maps by reference, so clearing here also empties those
        // maps.
        overrideTypes.clear();
        valueLists.clear();
        defaultValues.clear();
        sortButton.dispose();
        expandedState.clear();
        super.release();
    }

    /**
     * Returns null when no panel can be built, for example for a column with no possible values;
     * the listener is added only once content exists.
     */
    public FilterPopup createColumnFilter(int columnIndex) {
        var columnName = table.getColumnName(columnIndex);
        var popup = new FilterPopup(columnIndex);
        var content = buildColumnPanel(columnIndex, columnName, popup);
        if (content == null) {
            return null;
        }

        popup.setContent(content);
        popup.addPopupMenuListener(this);
        return popup;
    }

    private ComponentPanel buildColumnPanel(int columnIndex, String columnName, FilterPopup popup) {
        // A fresh FilterModel for each popup, bound to the table's data source and this column
        // name.
        var model = new FilterModel(table.getDataSource(), columnName);
        ComponentPanel content;

        // Example: "Instrument" with no override gets a group panel; with an override keyed
        // exactly "Instrument" it goes through createFilterPanel. The override lookup is
        // case-sensitive, while the special-column check is not.
        if (SPECIAL_COLUMNS.contains(columnName.toLowerCase())) {
            if (overrideTypes.containsKey(columnName)) {
                content = createFilterPanel(columnIndex, model);
            } else {
                content = createGroupPanel(filterFactory, popup, model);
            }
        } else {
            content = createFilterPanel(columnIndex, model);
        }

        // createPanel yields null for an empty value list or an unmatched picker type.
        if (content == null) {
            return null;
        }

        // Layout: the content spans two columns in the first row; the sort button sits below it in
        // column 0, with an optional expander in column 1.
        var wrapper = new ComponentPanel();
        wrapper.setBackground(Color.WHITE);
        wrapper.setLayout(new GridBagLayout());

        var constraints = new GridBagConstraints();
        constraints.weightx = 1.0;
        constraints.gridx = 0;
        constraints.insets = new Insets(4, 5, 2, 5);
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridwidth = 2;
        wrapper.add(content, constraints);

        // The constraints object is reused; GridBagLayout stores a copy on each add, so changing
        // fields here leaves the content's placement unchanged.
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weightx = 0;
        constraints.gridwidth = 1;
        constraints.insets.top = 0;

        sortButton.setPreferredSize(TableStyles.getLargeIconSize(content.getFont()));
        sortButton.setToolTipText("Sort Columns up to 3 Levels");
        wrapper.add(sortButton, constraints);

        // TextFilterPanel and the group panel are BaseFilterPanel types, so both get an expander.
        if (content instanceof BaseFilterPanel) {
            var expander = createExpander(columnName, content, model);
            // Zero left inset puts the expander flush against the sort button.
            constraints.insets.left = 0;
            constraints.gridx = 1;
            constraints.weightx = 1.0;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.anchor = GridBagConstraints.CENTER;
            constraints.gridwidth = 1;
            wrapper.add(expander, constraints);
        }

        return wrapper;
    }

    /**
     * Wires the expander both ways: the filter panel reports to it, and it reports expansion
     * changes to this factory, which records them by column name.
     */
    private CollapsiblePanel createExpander(String columnName, ComponentPanel content, FilterModel model) {
        var filterPanel = (BaseFilterPanel) content;
        var expander = new CollapsiblePanel(model, filterPanel);
        filterPanel.setListener(expander);
        expander.setExpansionListener(this);
        // A column never seen before has no entry and opens collapsed.
        expander.setState((Boolean) expandedState.getOrDefault(columnName, false) ? "expanded" : "collapsed");
        expander.setBackground(Color.WHITE);
        return expander;
    }

    /**
     * Example: with no override and a null declared type, a Double column class gives
     * COMPARATOR_RANGE_PICKER.
     */
    private ComponentPanel createFilterPanel(int columnIndex, FilterModel model) {
        var columnName = table.getColumnName(columnIndex);

        if (overrideTypes.containsKey(columnName)) {
            return createPanel((PickerType)overrideTypes.get(columnName), columnName, model);
        }

        var valueType = table.getColumnType(columnName);
        if (valueType != null) {
            return createPanel(pickerForType(valueType), columnName, model);
        }

        final Class modelColumnClass = table.getModel().getColumnClass(columnIndex);
        return createPanel(pickerForClass(modelColumnClass), columnName, model);
    }

    /**
     * Receives the current field, so setFilterSource affects only group panels built afterwards.
     */
    private BaseFilterPanel createGroupPanel(FilterFactory filterFactory, FilterPopup popup, FilterModel model) {
        return new FilterGroupPanel(model, filterFactory, popup);
    }

    /**
     * Exact class identity checks: Integer and DateTime share the multi-range picker, while
     * subclasses and unlisted classes such as Long fall through to the text-and-choice default.
     */
    private PickerType pickerForClass(Class modelColumnClass) {
        if (modelColumnClass == String.class) {
            return PickerType.TEXT_FIELD_CHOICE_PICKER;
        }

        if (modelColumnClass == Integer.class) {
            return PickerType.MULTI_RANGE_PICKER;
        }

        if (modelColumnClass == Float.class || modelColumnClass == Double.class || modelColumnClass == BigDecimal.class) {
            return PickerType.COMPARATOR_RANGE_PICKER;
        }

        if (modelColumnClass == DateTime.class) {
            return PickerType.MULTI_RANGE_PICKER;
        }

        return PickerType.TEXT_FIELD_CHOICE_PICKER;
    }

    /**
     * STRING maps to TEXT_FIELD_PICKER (a TextFilterPanel), whereas a String column class maps to
     * TEXT_FIELD_CHOICE_PICKER (a SearchTermPanel). PRICE, NUMBER and CURRENCY compare; DATE,
     * DATE_TIME and TIME use ranges; CONTRACT uses choices.
     */
    private PickerType pickerForType(ValueType valueType) {
        if (valueType == ValueType.STRING) {
            return PickerType.TEXT_FIELD_PICKER;
        }

        if (valueType == ValueType.PRICE) {
            return PickerType.COMPARATOR_RANGE_PICKER;
        }

        if (valueType == ValueType.NUMBER) {
            return PickerType.COMPARATOR_RANGE_PICKER;
        }

        if (valueType == ValueType.DATE) {
            return PickerType.MULTI_RANGE_PICKER;
        }

        if (valueType == ValueType.CURRENCY) {
            return PickerType.COMPARATOR_RANGE_PICKER;
        }

        if (valueType == ValueType.DATE_TIME) {
            return PickerType.MULTI_RANGE_PICKER;
        }

        if (valueType == ValueType.TIME) {
            return PickerType.MULTI_RANGE_PICKER;
        }

        if (valueType == ValueType.CONTRACT) {
            return PickerType.CHOICE_PICKER;
        }

        return PickerType.TEXT_FIELD_CHOICE_PICKER;
    }

    // ====================================================================
    // Create Selection Panel
    // ====================================================================

    private ComponentPanel createPanel(PickerType pickerType, String columnName, FilterModel model) {
        // The supplied list is set before the empty check, so it can give values to a column that
        // has none, or hide the popup by being empty.
        if (valueLists.containsKey(columnName)) {
            model.setPossibleValues((List) valueLists.get(columnName));
        }

        // No values leads createColumnFilter to return null, so no popup is shown.
        if (model.getPossibleValues().size() == 0) {
            return null;
        }

        if (pickerType == PickerType.TEXT_FIELD_CHOICE_PICKER) {
            return new SearchTermPanel(model);
        }

        if (pickerType == PickerType.MULTI_RANGE_PICKER) {
            return new RangeFilterPanel(model);
        }

        if (pickerType == PickerType.CHOICE_PICKER) {
            // Example: four values give checkboxes; five or more give a table.
            if (model.getPossibleValues().size() > 4) {
                return new TableFilterPanel(model);
            }
            return new CheckboxFilterPanel(model);
        }

        if (pickerType == PickerType.COMPARATOR_RANGE_PICKER) {
            var popupPanel = new FilterPopupPanel(model);
            if (defaultValues.containsKey(columnName)) {
                popupPanel.setValue((String) defaultValues.get(columnName));
            }

            return popupPanel;
        }

        if (pickerType == PickerType.TEXT_FIELD_PICKER) {
            return new TextFilterPanel(model);
        }

        // Any picker type not matched above yields null.
        return null;
    }

    // ====================================================================
    // Event Handling
    // ====================================================================

    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
    }

    /**
     * Both hiding and cancelling end up in notifyPopupClosed.
     */
    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        notifyPopupClosed(e);
    }

    @Override
    public void popupMenuCanceled(PopupMenuEvent e) {
        notifyPopupClosed(e);
    }

    private void notifyPopupClosed(PopupMenuEvent e) {
        // Events from other sources are ignored.
        if (e.getSource() instanceof FilterPopup) {
            ((FilterPopup) e.getSource()).onPopupClosed();
        }
    }

    // ====================================================================
    // Properties
    // ====================================================================

    public void setFilterSource(FilterFactory filterSource) {
        this.filterFactory = filterSource;
    }

    /**
     * Stored by reference without a copy; release later clears this same map.
     */
    public void setOverrideTypes(Map overrideTypes) {
        this.overrideTypes = overrideTypes;
    }

    public void setValueLists(Map valueLists) {
        this.valueLists = valueLists;
    }

    public void setDefaultValues(Map defaultValues) {
        this.defaultValues = defaultValues;
    }

    @Override
    public void onExpansionChanged(String columnName, boolean isExpanded) {
        // Stored boxed and read the next time this column's popup is built.
        expandedState.put(columnName, isExpanded);
    }

    @Override
    public void actionPerformed(String command) {
        if (command.equals("sort_level")) {
            // Snapshots of the sort model are taken before and after the dialog, so undo restores
            // the earlier order and redo the later one. Recording stays blocked while the dialog
            // runs and is unblocked before the pair is added, which happens even if nothing
            // changed.
            UndoManager.ensureInstance().block();
            var sortTable = table.getModel();
            var beforeModel = sortTable.getSortModel().copy();
            var undoCommand = new SortLevelCommand(sortTable, beforeModel);
            sortTable.showSortDialog();
            // Listeners are refreshed before the after-snapshot is taken.
            sortTable.refreshListeners();
            var afterModel = sortTable.getSortModel().copy();
            var redoCommand = new SortLevelCommand(sortTable, afterModel);
            UndoManager.ensureInstance().unblock();
            UndoManager.ensureInstance().addUndoable(undoCommand, redoCommand);
        }
    }
}
