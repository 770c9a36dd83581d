/*
 * Shows a table's column headers with filter awareness: it listens to the table model and to the
 * filter registry, and on each record or reset event it rebuilds per-column filter state and HTML
 * tooltips from the registry's attributes and conditions. Boolean attribute columns get the
 * FilterHeader renderer, and all other columns use the controller's renderer. A
 * HeaderMouseForwarder passes header mouse events on to those renderer components. Filtering can
 * be switched off globally or per column, and clear() removes the listeners it registered and
 * releases the three helpers, once only.
 */
package ui.table.header;

import CVS.ComponentsV2.SortableTable;
import CVS.ComponentsV2.approximation.ApproximatedValue;
import CVS.ComponentsV2.listener.RecordListener;
import CVS.util.StringBuilderPool;
import CVS.G.condition.FilterManager;
import CVS.G.filter.manager.FilterApplyListener;
import CVS.G.f.c.expression.Evaluable;
import CVS.G.f.c.expression.FilterCondition;
import CVS.G.f.c.expression.Literal;
import CVS.G.f.c.expression.Operator;
import CVS.util.filter.manager.expression.ValueType;
import CVS.G.f.c.expression.Variable;
import app.filter.dialog.FilterTableHeader;
import CVS.G.f.b.b.exchange.FilterFactory;
import ui.table.filter.FilterHeader;
import ui.table.filter.FilterHeaderRenderer;
import CVS.table.filter.header.ColumnHeaderController;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;
import java.util.function.Function;

import javax.swing.JToolTip;
import javax.swing.table.TableColumn;

public class ColumnHeaderTable extends FilterTableHeader implements RecordListener, FilterApplyListener {

    /**
     * Installed as the table's default header renderer, so every column without its own renderer
     * uses it; it also answers the sort-area hit test in getToolTipText.
     */
    private final ColumnHeaderController cellRenderer;

    /**
     * Supplies the renderer set on boolean attribute columns and receives their filter state from
     * updateHeaders.
     */
    private final FilterHeader headerRenderers;

    private final FilterManager dataSource;

    private final SortableTable model;

    /**
     * Global switch read by isColumnActive; starts true and changes only through setAllChecked.
     */
    private boolean filtersEnabled;

    /**
     * Attribute name to HTML tooltip, or to null when the attribute has no conditions;
     * getToolTipText looks it up by header text, so a tooltip shows only where the header text
     * equals the attribute name.
     */
    private final Map headerTexts;

    /**
     * Set by clear() so that a second call returns at once.
     */
    private boolean released;

    /**
     * View column index to enabled flag; a column with no entry counts as enabled.
     */
    private final Map columnEnabled;

    private final HeaderMouseForwarder mouseForwarder;

    public ColumnHeaderTable(SortableTable model, FilterManager registry) {
        // Uses the controller's default renderer factory.
        this(model, registry, ColumnHeaderController.RENDERER_FACTORY);
    }

    public ColumnHeaderTable(SortableTable model, FilterManager registry, Function renderer) {
        super(model.getColumnModel());
        this.model = model;
        this.dataSource = registry;
        headerTexts = new HashMap();
        columnEnabled = new HashMap();
        filtersEnabled = true;
        // The helpers are created before applyBooleanHeaders and updateHeaders because both push
        // state into them; the forwarder registers itself as this header's mouse listener as soon
        // as it is constructed.
        headerRenderers = new FilterHeader(this);
        cellRenderer = new ColumnHeaderController(this, renderer);
        mouseForwarder = new HeaderMouseForwarder(this);
        applyBooleanHeaders();
        // Record events from the model and reset events from the filter registry both lead to
        // updateHeaders; clear() removes both registrations.
        this.model.addListener(this);
        this.setDefaultRenderer(cellRenderer.getHeaderRenderer());
        registry.getFilters().addListener(this);
        updateHeaders();
    }

    @Override
    public void clear() {
        if (released) {
            return;
        }
        if (dataSource != null) {
            dataSource.getFilters().removeListener(this);
        }
        headerTexts.clear();
        columnEnabled.clear();
        model.removeListener(this);
        mouseForwarder.release();
        headerRenderers.release();
        cellRenderer.release();
        released = true;
    }

    /**
     * Called only from the constructor, so only columns present then get the boolean renderer;
     * later events run updateHeaders, which refreshes state but sets no renderers.
     */
    private void applyBooleanHeaders() {
        FilterHeaderRenderer renderer = headerRenderers.getHeader();
        for (int col = 0; col < model.getColumnCount(); col++) {
            String id = model.getColumnIdentifier(col);
            Variable var = dataSource.getAttributes().getFilter(id);
            if (var != null && var.getType() == ValueType.BOOLEAN) {
                model.getColumnModel().getColumn(col).setHeaderRenderer(renderer);
            }

        }
    }

    public HeaderToolTip newToolTip() {
        HeaderToolTip toolTip = new HeaderToolTip();
        toolTip.setComponent(this);
        return toolTip;
    }

    @Override
    public String getToolTipText(MouseEvent event) {
        // A result below zero means the pointer is past every column, so no tooltip is shown.
        int col = this.getColumnModel().getColumnIndexAtX(event.getX());
        if (col < 0) {
            return null;
        }
        String name = this.getColumnName(col);
        String internal = model.getColumnInternalName(col);
        String htmlToolTip = (String) headerTexts.get(name);
        // The approximation entry wins unless the pointer is in the sort area and a filter tooltip
        // exists; then the filter conditions are shown instead.
        if (containsEntry(internal) && !(cellRenderer.isInSortArea(getHeaderRect(col), event)
                && htmlToolTip != null)) {
            ApproximatedValue entry = getEntry(internal);
            return entry.getSymbol() + entry.getDescription();
        }
        return htmlToolTip;
    }

    // Builds an HTML tooltip per attribute that lists its filter conditions.
    private void buildHeaderTexts() {
        for (String column : (Vector<String>) dataSource.getAttributes().getFilterNames()) {
            Vector<FilterCondition> filters = dataSource.getFilters().findComponents(column);
            if (filters != null && filters.size() != 0) {
                // The pooled builder is recycled only after toString has copied its contents.
                StringBuilder b = StringBuilderPool.borrow();
                b.append("<html>");
                for (FilterCondition filter : filters) {
                    LinkedList tokens = filter.getTokens();
                    for (Object token : tokens) {
                        Evaluable t = (Evaluable) token;
                        if (t instanceof Variable) {
                            b.append("<b>");
                            b.append(t.toExpression());
                            b.append("</b>");
                        } else if (t instanceof Operator && ((Operator) t).isBoolean()) {
                            b.append(" ");
                            b.append(t.toExpression());
                            b.append(" ");
                        } else if (t instanceof Operator && ((Operator) t).isComparison()) {
                            b.append(" ");
                            b.append(TableStyles.toHtmlOperator((Operator) t));
                            b.append(" ");
                        } else if (t instanceof Literal) {
                            b.append("<b style=\"color:Red\">");
                            b.append(t.toExpression());
                            b.append("</b>");
                        } else {
                            b.append(t.toExpression());
                        }
                    }
                    // One line per condition. Tokens Variable, GREATER, Literal give "<b>v</b>
                    // &#62; <b style=\"color:Red\">l</b><br>", where v and l are their
                    // expressions.
                    b.append("<br>");
                }
                b.append("</html>");
                headerTexts.put(column, b.toString());
                StringBuilderPool.recycle(b);
            } else {
                // Storing null replaces any tooltip left over from conditions that have since been
                // removed.
                headerTexts.put(column, null);
            }
        }
    }

    public boolean isColumnFilterable(final String variable) {
        return dataSource.hasAttribute(variable);
    }

    /**
     * All three must hold: global filtering on, header text naming a registry attribute, and the
     * column not switched off by setChecked.
     */
    public boolean isColumnActive(final int column) {
        String identifier = getColumnModel().getColumn(column).getHeaderValue().toString();
        return isFiltersEnabled() && isColumnFilterable(identifier) && isColumnEnabled(column);
    }

    @Override
    public void setAllChecked(final boolean value) {
        // Only the global switch changes; per-column flags keep their values and apply again once
        // this is set back to true.
        filtersEnabled = value;
    }

    public boolean isFiltersEnabled() {
        return filtersEnabled;
    }

    @Override
    public void setChecked(final int column, final boolean value) {
        columnEnabled.put(column, value);
    }

    public boolean isColumnEnabled(final int column) {
        // The raw map needs the cast; unset columns default to true.
        return (Boolean) columnEnabled.getOrDefault(column, true);
    }

    @Override
    public void onReset() {
        updateHeaders();
    }

    /**
     * For each column backed by an attribute, boolean columns send their header text to
     * FilterHeader, and the others send their internal name to the controller; tooltips are then
     * rebuilt and the header repainted.
     */
    private void updateHeaders() {
        SortableTable model = getModel();
        for (int col = 0; col < model.getColumnCount(); col++) {
            final String id = model.getColumnIdentifier(col);
            Variable pivot = dataSource.getAttributes().getFilter(id);
            if (pivot != null) {
                if (pivot.getType() == ValueType.BOOLEAN) {
                    final String header = model.getColumnModel().getColumn(col).getHeaderValue().toString();
                    headerRenderers.setFilterState(id, header);
                } else {
                    final String identifier = model.getColumnInternalName(col);
                    cellRenderer.setFilterValue(identifier, id);
                }
            }
        }
        buildHeaderTexts();
        repaint();
    }

    public FilterManager getDataSource() {
        return dataSource;
    }

    public SortableTable getModel() {
        return model;
    }

    @Override
    public void onRecord(SortableTable source) {
        updateHeaders();
        repaint();
    }

    public ValueType getColumnType(final String name) {
        return dataSource.getAttributes().getFilterType(name);
    }

    public String getColumnName(final int column) {
        TableColumn col = getColumnModel().getColumn(column);
        return col == null ? null : col.getHeaderValue().toString();
    }

    public void addFilter(final FilterFactory rule) {
        cellRenderer.addFilterRule(rule);
    }

    /**
     * These three setters hand the map to the controller's add, replace and remove menu-item
     * operations in turn, so setColumnStyles removes entries rather than adding them.
     */
    public void setColumnFormats(Map formats) {
        cellRenderer.addMenuItems(formats);
    }

    public void setColumnLabels(Map labels) {
        cellRenderer.replaceMenuItems(labels);
    }

    public void setColumnStyles(Map styles) {
        cellRenderer.removeMenuItems(styles);
    }

    @Override
    public void setFont(final Font font) {
        super.setFont(font);
        // Calls made while the superclass constructor runs see these final fields still null, so
        // the renderers are skipped until they exist.
        if (headerRenderers == null) {
            return;
        }
        headerRenderers.applyFont(font);
        cellRenderer.applyFont(font);
    }

    @Override
    public void setBackground(final Color c) {
        super.setBackground(c);
        if (cellRenderer == null) {
            return;
        }
        cellRenderer.setHeaderBackground(c);
        headerRenderers.setHeaderBackground(c);
    }

    @Override
    public void setForeground(final Color c) {
        super.setForeground(c);
        if (cellRenderer == null) {
            return;
        }
        cellRenderer.setHeaderForeground(c);
        headerRenderers.setHeaderForeground(c);
    }

    @Override
    public JToolTip createToolTip() {
        return newToolTip();
    }

}
