/*
 * Extends JTable with one- or three-slot sorting held in a SortModel, a header popup menu and a
 * sort dialog, striped row colors, and font settings that can be saved to and loaded from
 * TableSettings. Header clicks reach handleHeaderClick through HeaderMouseListener and
 * HeaderClickTask. A left click toggles the clicked column's order; a right click records the
 * column in sortColumn and opens the popup, built on first use, whose commands return through
 * SortMenuListener to handleSortAction. Sort changes end in notifyListeners, which calls each
 * RecordListener's onRecord and refreshes the header. setFont keeps fontSize, the header font and
 * the row height in step.
 */
package CVS.ComponentsV2;

import CVS.ComponentsV2.listener.RecordListener;
import CVS.ComponentsV2.model.StripedCellRenderer;
import CVS.ComponentsV2.model.HeaderRenderer;
import CVS.ComponentsV2.model.ManagedColumnModel;
import CVS.ComponentsV2.model.SortModel;
import CVS.ComponentsV2.model.TableSettings;
import CVS.FeatureGate;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.util.ErrorDestination;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.workspace.KeyStrokes;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * A JTable with optional multi-column sort support, custom cell renderers,
 * font/color customization, and sort order persistence.
 */
public class SortableTable extends JTable {

    /**
     * Popup menu.
     */
    protected PopupMenu sortMenu;
    /**
     * Created by buildSortMenu, so they stay null until the first right click on an allowed
     * column.
     */
    protected JCheckBoxMenuItem ascendingItem, descendingItem;
    protected JMenuItem sortItem;

    /**
     * The column the menu is activated for.
     */
    protected String sortColumn = null;

    /**
     * Column information.
     */
    protected SortModel sortModel;

    /**
     * Mouse listener.
     */
    protected HeaderMouseListener headerMouseListener;

    /**
     * Popup menu listener.
     */
    protected SortMenuListener menuListener;

    /**
     * True if disposed.
     */
    private boolean disposed;

    /** Listeners. */
    protected ObjectList listeners;

    /**
     * Whether the custom cell renderer is used.
     */
    protected boolean customRenderer = false;

    /**
     * Row settings.
     */
    private Color rowBackground = Color.WHITE;
    /**
     * The alt colors are passed together with the row colors to StripedCellRenderer and only take
     * effect while customRenderer is true.
     */
    private Color altRowBackground = Color.WHITE;
    private Color rowForeground = Color.BLACK;
    private Color altRowForeground = Color.BLACK;
    /**
     * fontSize tracks the installed font, because setFont overwrites it with the size of any font
     * it applies.
     */
    private int fontSize = 12;
    private boolean boldText = false;

    /**
     * Selection color constants.
     */
    public static final Color SELECTION_FOREGROUND = ThemeColors.TEXT_COLOR;
    public static final Color SELECTION_BACKGROUND = ThemeColors.SELECTION_BG;

    /**
     * Header renderer.
     */
    protected HeaderRenderer headerRenderer;

    public SortableTable(TableModel dm, DefaultTableColumnModel cm) {
        super(dm);

        if (cm != null) {
            // A supplied column model replaces the one JTable built from the table model.
            super.setColumnModel(cm);
        }

        // Initialize the model
        sortModel = new SortModel(3);

        // Create the menu listener
        menuListener = new SortMenuListener(this);

        // Create listeners
        listeners = new ObjectList();
        // The listener keeps this table so its queued click tasks can call back into it; it is
        // registered on the header below, next to the renderer.
        headerMouseListener = new HeaderMouseListener(this);

        headerRenderer = new HeaderRenderer(this);
        getTableHeader().setDefaultRenderer(headerRenderer);
        getTableHeader().addMouseListener(headerMouseListener);

        // Unbind F2 and F8 in the table
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("F2"), "none");
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("F8"), "none");

        // Shift+Delete is unbound as well, but only when FeatureGate allows it.
        if (FeatureGate.isBuildAllowedAT())
        {
           getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                 .put(KeyStrokes.shiftDelete, "none");
        }

        // isMultiSortSupported returns false here, so a plain table gets one sort slot and
        // subclasses that override it get three.
        if (isMultiSortSupported()) {
            setSlotCount(3);
        }
        else {
            setSlotCount(1);
        }

        // These setters run for their side effects, such as the header refresh. setFontSize and
        // setBoldText receive the fields' current values and so return at their equality checks.
        setSortEnabled(true);
        setFontSize(fontSize);
        setBoldText(boldText);
        setHeaderEnabled(true);
        setCustomRenderer(false);
        setSelectionBackground(ThemeColors.SELECTION_BG);
        setSelectionForeground(ThemeColors.TEXT_COLOR);
    }

    public SortableTable(TableModel dm) {
        this(dm, null);
    }

    @Deprecated
    public SortableTable(TableModel dm, boolean ignored) {
        this(dm, null);
    }

    public void dispose() {
        // Repeated calls return here, so the header listener and renderer are removed only once.
        if (disposed) {
            return;
        }

        disposed = true;

        listeners.release();

        if (this.sortMenu != null) {
            sortMenu.dispose();
            sortMenu = null;
        }

        JTableHeader header = this.getTableHeader();

        if (header != null) {
            header.removeMouseListener(headerMouseListener);
        }

        this.headerRenderer.uninstall();
    }

    public boolean isDisposed() {
        return disposed;
    }

    public void setCustomRenderer(boolean tableCustomRender) {
        this.customRenderer = tableCustomRender;
    }

    public Color getRowBackground() {
        return this.rowBackground;
    }

    public void setRowBackground(Color rowBackground) {
        this.rowBackground = rowBackground;
    }

    public Color getAltRowBackground() {
        return this.altRowBackground;
    }

    public void setAltRowBackground(Color altRowBackground) {
        this.altRowBackground = altRowBackground;
    }

    public Color getRowForeground() {
        return rowForeground;
    }

    public void setRowForeground(Color rowForeground) {
        this.rowForeground = rowForeground;
    }

    public Color getAltRowForeground() {
        return altRowForeground;
    }

    public void setAltRowForeground(Color altRowForeground) {
        this.altRowForeground = altRowForeground;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        // An equal size returns early. Otherwise a font with the new size and the current bold
        // style is derived and passed to setFont, which updates the header and sets the row height
        // to the size plus 5: 14 gives 19.
        if (this.fontSize == fontSize)
            return;

        this.fontSize = fontSize;

        getFont();
        FontStyle s = boldText ? FontStyle.STYLE_BOLD : FontStyle.STYLE_PLAIN;
        Font nf = FontFactory.deriveFontBySizeAndStyle(this.getFont(), fontSize,
                s);
        setFont(nf);
    }

    public boolean isBoldText() {
        return boldText;
    }

    public void setBoldText(boolean boldText) {
        // Same pattern as setFontSize: the size is kept and only the style switches.
        if (this.boldText == boldText)
            return;

        this.boldText = boldText;
        FontStyle s = boldText ? FontStyle.STYLE_BOLD : FontStyle.STYLE_PLAIN;
        Font nf = FontFactory.deriveFontBySizeAndStyle(this.getFont(), fontSize,
                s);
        setFont(nf);
    }

    public void setHeaderEnabled(boolean enable) {
        // Only toggles the renderer's gradient; the header itself stays installed.
        if (headerRenderer != null)
            this.headerRenderer.setGradientEnabled(enable);
    }

    public String getSlotColumn(ColumnSlot slot) {
        return sortModel.getColumnName(slot);
    }

    public void setSlotColumn(ColumnSlot slot, String column) {
        sortModel.setColumnName(slot, column);
    }

    public void setSlotColumn(ColumnSlot slot, String column, SortOrder3 order) {
        sortModel.setColumn(slot, column, order);
    }

    public SortOrder3 getSlotOrder(ColumnSlot slot) {
        return sortModel.getOrderAt(slot);
    }

    /**
     * Other names of getSlotColumn and getSlotOrder.
     */
    public String getSortColumn(ColumnSlot slot) {
        return getSlotColumn(slot);
    }

    public SortOrder3 getSortOrder(ColumnSlot slot) {
        return getSlotOrder(slot);
    }

    public void setSlotOrder(ColumnSlot slot, SortOrder3 order) {
        // SortModel takes the arguments in the reverse order, order first and then slot.
        sortModel.setOrderAt(order, slot);
    }

    public boolean isSortEnabled() {
        return sortModel.isEnabled();
    }

    public void setSortEnabled(boolean enable) {
        // The header is refreshed at once so the renderer reflects the new state; listeners are
        // not notified.
        sortModel.setEnabled(enable);
        JTableHeader h = getTableHeader();

        if (h != null) {
            h.updateUI();
        }
    }

    public void setSlotCount(int count) {
        // Clamped to 1..3, the number of real ColumnSlot positions: 0 becomes 1 and 5 becomes 3.
        count = java.lang.Math.max(1, java.lang.Math.min(3, count));
        sortModel.setKeyCount(count);
    }

    public int getSlotCount() {
        return sortModel.getKeyCount();
    }

    /**
     * Returns the live model; changes made through it reach listeners only after refresh or
     * another notifying call.
     */
    public SortModel getSortModel() {
        return sortModel;
    }

    protected boolean isMultiSortSupported() {
        return false;
    }

    /**
     * Listeners are called on each notifyListeners or refreshListeners, and only while sorting is
     * enabled.
     */
    public void addListener(RecordListener l) {
        listeners.add(l);
    }

    public void removeListener(RecordListener l) {
        listeners.removeIdentity(l);
    }

    protected void notifyListeners() {
        // Nothing happens while sorting is disabled. Otherwise every RecordListener gets onRecord,
        // then the header is refreshed, directly when on the event thread or by queuing a
        // HeaderRefreshTask from other threads.
        if (this.isSortEnabled()) {
            for (RecordListener l : (Iterable<RecordListener>) listeners) {
                l.onRecord(this);
            }

            if (SwingUtils.isOnEventThread()) {
                JTableHeader h = this.getTableHeader();

                if (h != null) {
                    h.updateUI();
                }
            }
            else {
                SwingUtils.invokeLater(new HeaderRefreshTask(this));
            }
        }
    }

    public void refreshListeners() {

        // Same listener pass as notifyListeners, but without the header refresh.
        if (this.isSortEnabled()) {
            for (RecordListener l : (Iterable<RecordListener>) listeners) {
                l.onRecord(this);
            }
        }
    }

    public void refresh() {
        notifyListeners();
    }

    public void showSortDialog() {
        if (!isSortEnabled()) {
            return;
        }

        ObjectList columns = new ObjectList();
        ObjectList names = new ObjectList();

        // Only columns with a non-null identifier that the sort model allows are offered.
        // Identifiers and header names go into two lists at matching positions.
        for (int i = 0; i < this.getColumnCount(); i++) {
            String id = getColumnIdentifier(i);

            if ((id != null) && (sortModel.isAllowed(id))) {
                columns.add(getColumnIdentifier(i));
                names.add(String.valueOf(getColumnHeaderName(i)));
            }
        }

        SortDialog sd = new SortDialog(columns.getView(), names.getView(),
                getSlotCount());

        // All three slots are pre-filled even when the slot count is 1; the dialog receives the
        // count separately.
        sd.setSortValue(ColumnSlot.FIRST, getSlotColumn(ColumnSlot.FIRST));
        sd.setSortOrder(ColumnSlot.FIRST, getSlotOrder(ColumnSlot.FIRST));
        sd.setSortValue(ColumnSlot.SECOND, getSlotColumn(ColumnSlot.SECOND));
        sd.setSortOrder(ColumnSlot.SECOND, getSlotOrder(ColumnSlot.SECOND));
        sd.setSortValue(ColumnSlot.THIRD, getSlotColumn(ColumnSlot.THIRD));
        sd.setSortOrder(ColumnSlot.THIRD, getSlotOrder(ColumnSlot.THIRD));

        sd.buildContent(this, true);

        // isConfirmed is read as soon as buildContent returns. On confirm all keys are cleared and
        // the three slots rewritten, so a slot left empty in the dialog ends up cleared.
        if (sd.isConfirmed()) {
            sortModel.clearKeys();
            setSlotColumn(ColumnSlot.FIRST, sd.getSortValue(ColumnSlot.FIRST),
                    sd.getSortOrder(ColumnSlot.FIRST));
            setSlotColumn(ColumnSlot.SECOND,
                    sd.getSortValue(ColumnSlot.SECOND),
                    sd.getSortOrder(ColumnSlot.SECOND));
            setSlotColumn(ColumnSlot.THIRD, sd.getSortValue(ColumnSlot.THIRD),
                    sd.getSortOrder(ColumnSlot.THIRD));
            notifyListeners();
        }
    }

    public void setSortModel(SortModel model) {
        // Copies only the first model.getKeyCount() slots of the argument, counted from that model
        // and not from this table.
        sortModel.clearKeys();
        int c = model.getKeyCount();

        for (int i = 0; i < c; i++) {
            // Slots the loop does not reach stay cleared by clearKeys.
            ColumnSlot slot = SortModel.positionOf(i);
            sortModel.setColumn(slot, model.getColumnName(slot),
                    model.getOrderAt(slot));
        }

        notifyListeners();
    }

    protected void handleSortAction(String command) {
        // Command strings must match the action commands set in buildSortMenu. Choosing the order
        // a column already has sets it to UNSORTED: ascending on an ascending column clears its
        // sort, and on any other state makes it ascending.
        if (command.equals("Sort...")) {
            showSortDialog();
        }
        else if (command.equals("Sort Ascending")) {
            if (sortModel.getOrder(sortColumn) == SortOrder3.ASCENDING) {
                sortModel.sortBy(sortColumn, SortOrder3.UNSORTED);
            }
            else {
                sortModel.sortBy(sortColumn, SortOrder3.ASCENDING);
            }

            refresh();
        }
        else if (command.equals("Sort Descending")) {
            if (sortModel.getOrder(sortColumn) == SortOrder3.DESCENDING) {
                sortModel.sortBy(sortColumn, SortOrder3.UNSORTED);
            }
            else {
                sortModel.sortBy(sortColumn, SortOrder3.DESCENDING);
            }

            refresh();
        }
    }

    private void buildSortMenu() {
        // If it's already built, then that's good enough
        if (sortMenu != null)
            return;

        // Built once and reused; every item's command goes through menuListener to
        // handleSortAction.
        sortMenu = new PopupMenu();
        sortMenu.addActionListener(menuListener);

        // The visible label gets "..." appended, while the action command stays the fixed string
        // "Sort...".
        sortItem = new JMenuItem(Messages.getMessage("PositionMonitor",
                "menu_sort") + "...");

        sortItem.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        sortItem.setActionCommand("Sort...");
        sortMenu.addMenuItem(sortItem);

        ascendingItem = new JCheckBoxMenuItem(Messages.getMessage(
                "OrderEntry", "Sort A to Z"));
        ascendingItem.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        ascendingItem.setActionCommand("Sort Ascending");
        sortMenu.addMenuItem(ascendingItem);

        descendingItem = new JCheckBoxMenuItem(Messages.getMessage(
                "OrderEntry", "Sort Z to A"));
        descendingItem.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        descendingItem.setActionCommand("Sort Descending");
        sortMenu.addMenuItem(descendingItem);
    }

    protected void handleHeaderClick(MouseEvent e) {
        // Left click: the column under the pointer becomes sortColumn, SortModel toggles its
        // order, and listeners are notified.
        if (e.getButton() == MouseEvent.BUTTON1) {
            String s = getColumnIdentifier(columnModel.getColumnIndexAtX(e
                    .getX()));
            sortColumn = s;

            sortModel.toggleOrder(s);
            notifyListeners();
        }
        else if (e.getButton() == MouseEvent.BUTTON3) {
            // Right click: sortColumn is recorded first because the menu commands read it later in
            // handleSortAction; disallowed columns get no menu.
            sortColumn = getColumnIdentifier(columnModel.getColumnIndexAtX(e
                    .getX()));

            if (!getSortModel().isAllowed(sortColumn))
                return;

            buildSortMenu();

            // Check marks mirror the column's current order; UNSORTED or any other value clears
            // both.
            if (sortModel.getOrder(sortColumn) == SortOrder3.ASCENDING) {
                ascendingItem.setSelected(true);
                descendingItem.setSelected(false);
            }
            else if (sortModel.getOrder(sortColumn) == SortOrder3.DESCENDING) {
                ascendingItem.setSelected(false);
                descendingItem.setSelected(true);
            }
            else {
                ascendingItem.setSelected(false);
                descendingItem.setSelected(false);
            }

            sortMenu.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    /**
     * Applies table settings to the column model.
     */
    public void applySettings(TableSettings s) {
        if (s == null) {
            return;
        }

        TableColumnModel cm = this.getColumnModel();

        // Only a ManagedColumnModel takes the column layout; other column models skip this step.
        if (cm instanceof ManagedColumnModel) {
            ((ManagedColumnModel) cm).loadSettings(s);
        }

        this.setRowBackground(s.getEvenBackground());
        this.setAltRowBackground(s.getOddBackground());
        this.setRowForeground(s.getEvenForeground());
        this.setAltRowForeground(s.getOddForeground());

        // Bold is applied before size, and each setter derives from the current font, so
        // afterwards the font carries both the loaded style and size.
        this.setBoldText(s.isBold());
        this.setFontSize(s.getFontSize());

        // Sort keys are loaded last, and listeners are notified once for the whole load.
        this.sortModel.load(s);
        notifyListeners();
    }

    /**
     * Saves table settings from the column model.
     */
    public void saveSettings(TableSettings s) {
        TableColumnModel cm = this.getColumnModel();

        if (cm instanceof ManagedColumnModel) {
            ((ManagedColumnModel) cm).saveSettings(s);
        }

        // The mapping mirrors applySettings: the row colors are the even pair and the alt colors
        // the odd pair.
        s.setEvenBackground(rowBackground);
        s.setOddForeground(altRowForeground);
        s.setEvenForeground(rowForeground);
        s.setOddBackground(altRowBackground);

        s.setBold(boldText);
        s.setFontSize(fontSize);

        this.sortModel.save(s);
    }

    @Override
    public void updateUI() {
        try {
            super.updateUI();
        }
        catch (ArrayIndexOutOfBoundsException e) {
            // Log and ignore failures when the column model changed
            ErrorReporter.report(e, this.getClass(), "column model changed",
                    false, ErrorDestination.LOCAL);
        }
    }

    @Override
    public void setColumnModel(TableColumnModel cm) {
        super.setColumnModel(cm);
    }

    public String getColumnIdentifier(int index) {
        // Uses the column's identifier when set, otherwise JTable's column name for that view
        // index.
        TableColumn col = columnModel.getColumn(index);

        if ((col != null) && (col.getIdentifier() != null))
            return col.getIdentifier().toString();

        return super.getColumnName(index);
    }

    /**
     * The same as getColumnIdentifier.
     */
    public String getColumnInternalName(int index) {
        return getColumnIdentifier(index);
    }

    public String getColumnHeaderName(int index) {
        // Same fallback as getColumnIdentifier, but with the header value that is shown to the
        // user.
        TableColumn col = columnModel.getColumn(index);

        if ((col != null) && (col.getHeaderValue() != null))
            return col.getHeaderValue().toString();

        return super.getColumnName(index);
    }

    /**
     * Same as setFont except that fontSize is left unchanged.
     */
    public void applyFont(Font f) {
        Font of = this.getFont();

        if (of == f)
            return;

        if ((of != null) && (f != null) && of.equals(f))
            return;

        super.setFont(f);

        if (f != null) {
            JTableHeader header = this.getTableHeader();

            if (header != null) {
                header.setFont(f);
            }

            // Adjust row height for new font
            setRowHeight(f.getSize() + 5);
        }
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        // A new StripedCellRenderer is built for every cell request, carrying the row, the column,
        // both color pairs and the current font; otherwise JTable's normal renderer lookup
        // applies.
        if (customRenderer) {
            return new StripedCellRenderer(row, column, rowBackground,
                    rowForeground, altRowBackground, altRowForeground,
                    getFont());
        }

        return super.getCellRenderer(row, column);
    }

    @Override
    public void setFont(Font f) {
        Font of = this.getFont();

        // The same reference or an equal font returns early, so the header font and row height
        // change only on a real change.
        if (of == f)
            return;

        if ((of != null) && (f != null) && of.equals(f))
            return;

        super.setFont(f);

        if (f != null) {
            JTableHeader header = this.getTableHeader();

            if (header != null) {
                header.setFont(f);
            }

            // Adjust row height for new font
            this.fontSize = f.getSize();
            setRowHeight(f.getSize() + 5);
        }
    }

    @Override
    public Font getFont() {
        Font f = super.getFont();

        // Never returns null: with no font set, the default plain font is returned instead.
        if (f == null) {
            f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        }

        return f;
    }
}
