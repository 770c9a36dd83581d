/*
 * Shows the orders table in a scroll pane and keeps the table's settings in step with the
 * workspace lifecycle callbacks. settings17 holds the live settings the table shows, while
 * settingsNode holds XML staged for later use. loadContent and saveContent fill settingsNode from
 * the stored default or from the cache, setupContent applies it, and refreshContent resends it.
 * updateContent serializes the live table state back to the cache under the frame's file name.
 * Themes, font commands, the preferences dialog and filter-header changes all end in applySettings
 * or refresh.
 */
package CVS.enlt;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.cache.TextLayer;
import CVS.i18n.Messages;
import CVS.quotes.ServiceLocator;
import CVS.themes.ModuleConfig;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;
import app.filter.dialog.FilterTableHeader;
import CVS.G.filter.manager.FilterException;
import CVS.workspace.ColorRole;
import CVS.workspace.FilterHeaderSettings;
import CVS.workspace.FilterHeaderVersionListener;
import CVS.workspace.FrameVisibilityTask;
import CVS.workspace.ObservableBase;
import CVS.workspace.ResourceDescriptor;
import CVS.workspace.SettingsStore;
import CVS.workspace.UndoManager;
import CVS.M.undo.StringKeyUndoAction;
import CVS.xml.XmlNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

public class OrderMonitorPanel extends ObservableBase
        implements FilterHeaderVersionListener {

    private OrderEntryTable table;
    private OrdersTableModel tableModel;
    private OrderEntryColumnModel renderer;
    /**
     * Live settings the table reflects; applySettings copies into it and updateContent and
     * createSubject serialize it.
     */
    private OrdersTableSettings settings17;
    private JScrollPane scrollPane;
    /**
     * Staged settings XML, filled by loadContent, saveContent and the theme merge, and read by
     * setupContent and refreshContent; it stays null if loading fails.
     */
    private XmlNode settingsNode;
    /**
     * Header installed by refresh, replaced on each filter-header version change and cleared on
     * destroy.
     */
    private FilterTableHeader tableHeader;

    public OrderMonitorPanel(ResourceDescriptor descriptor, SettingsStore store) {
        super(descriptor, store);
    }

    /**
     * Runs once, because later calls return at the isDestroyed check. An exception in any step
     * skips the remaining steps, including the listener removal, and is reported rather than
     * thrown.
     */
    @Override
    public void destroy() {
        if (isDestroyed()) {
            return;
        }

        super.destroy();

        try {
            scrollPane = null;

            if (table != null) {
                table.dispose();
                table = null;
            }
            if (renderer != null) {
                renderer.release();
                renderer = null;
            }
            if (tableModel != null) {
                tableModel.release();
                tableModel = null;
            }
            if (settings17 != null) {
                settings17.release();
                settings17 = null;
            }
            if (tableHeader != null) {
                tableHeader.clear();
            }

            FilterHeaderSettings.getInstance().removeFilterListener(this);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass());
        }
    }

    @Override
    protected void beforeLayout() {
        super.beforeLayout();
        // The renderer must exist before the model, and the settings, model and renderer must all
        // exist before the table; refresh then needs the table and the model to build the filter
        // header.
        settings17 = new OrdersTableSettings();
        renderer = new OrderEntryColumnModel();
        tableModel = new OrdersTableModel(renderer);
        table = new OrderEntryTable(tableModel, renderer, settings17);
        // If the table is not yet inside a scroll pane, refresh only installs the header and skips
        // the viewport reset.
        refresh();
    }

    /**
     * Wraps the table built in beforeLayout; refresh later finds this scroll pane as the table's
     * ancestor when the header changes.
     */
    @Override
    protected JComponent createContentPanel() {
        ComponentPanel panel = new ComponentPanel();
        panel.setLayout(new BorderLayout());

        scrollPane = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setBorder(new EtchedBorder(EtchedBorder.RAISED));
        panel.add(scrollPane, BorderLayout.CENTER);

        return panel;
    }


    /**
     * A missing filter value and the word none both become an empty expression. A rejected
     * expression is reported and the settings are still applied. Nothing happens when no XML is
     * staged.
     */
    @Override
    protected void setupContent() {
        try {
            XmlNode cNode = settingsNode;

            if (cNode != null) {
                // load table settings
                settings17.loadSettings(cNode);

                XmlNode filterNode = cNode.getChild("filters");

                if (filterNode != null) {
                    String filters = filterNode.getValue();
                    try {
                        tableModel.getColumns().applyExpression(filters == null ? "" :
                                                                filters.equals("none") ? "" : filters
                        );
                    } catch (FilterException e) {
                        ErrorReporter.report(e, getClass());
                    }
                }
                Object unused = null;
                // re-apply settings
                applySettings(settings17);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "ENLTOM - apply settings");
        }
    }

    /**
     * The temporary settings object is released once it has been serialized into the staged XML.
     */
    @Override
    protected void loadContent() {
        try {
            // load the default configuration as the settings node
            OrdersTableSettings settings = OrdersTableSettings.loadDefault();
            settingsNode = settings.toXmlElement();
            settings.release();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "ENLTOM - load default settings");
        }
    }


    /**
     * Stages what the cache holds under this frame's file name, which is the same id that
     * updateContent sends to.
     */
    @Override
    protected void saveContent() {
        try {
            String requestId = getSettings().getFileName();
            settingsNode = ServiceLocator.getInstance().getCachedResponse(requestId);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "ENLTOM - load settings");
        }
    }

    /**
     * Serializes the live settings together with an added filters child, so the cached copy
     * restores both the layout and the column filters.
     */
    @Override
    protected void updateContent() {
        try {
            // get current columns width and position
            table.saveSettings(settings17.getColumnSettings());

            // get current table settings
            settings17.copyFrom(settings17);

            // and send them for persistence in cache
            String requestId = getSettings().getFileName();
            XmlNode node = settings17.toXmlElement();

            // append the column filters
            node.addChild(createSettingsNode());

            ServiceLocator.getInstance().sendCachedRequest(
                    requestId,
                    node
            );
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "ENLTOM - save settings");
        }
    }

    /**
     * Builds the filters child that setupContent later reads back by name; the expression is
     * stored as CDATA.
     */
    public XmlNode createSettingsNode() {
        XmlNode filterNode = new XmlNode("filters");

        filterNode.setCdata(tableModel.getColumns().getExpression());

        return filterNode;
    }


    @Override
    protected void refreshContent() {
        // persist the loaded settings that were not applied
        try {
            XmlNode cNode = settingsNode;

            if (cNode != null) {
                String requestId = getSettings().getFileName();
                ServiceLocator.getInstance().sendCachedRequest(
                        requestId, cNode
                );
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "ENLTOM - save unapplied settings");
        }
    }


    @Override
    public XmlNode createPublishData() {
        // we handle settings persistence for widget on our own
        return null;
    }

    @Override
    public void onActiveEvent(XmlNode config) {
        // we do not accept being configured by this
    }

    /**
     * Merges a theme into the staged XML only, leaving the live table unchanged until that XML is
     * applied. It starts from the staged settings when there are any, otherwise from a new object;
     * a source that is not a ColorTheme fails the cast and is reported.
     */
    @Override
    protected void onInactiveEvent(ModuleConfig source) {
        try {
            // load existing general settings
            OrdersTableSettings settings = new OrdersTableSettings();

            if (settingsNode != null) {
                settings.loadSettings(settingsNode);
            }

            // overwrite their general colors with the given ones
            settings.loadFromProperties((ColorTheme) source);

            // set current persisted configuration
            settingsNode = settings.toXmlElement();
            settings.release();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "ENLTOM - apply theme to XML");
        }
    }

    /**
     * The clone takes the theme colors, so settings17 changes only through applySettings. The
     * result is also saved as the default, and the clone is then released.
     */
    @Override
    protected void onActiveEvent(ModuleConfig source) {
        try {
            ColorTheme theme = (ColorTheme) source;

            // load currently applied settings
            OrdersTableSettings settings = (OrdersTableSettings) settings17.clone();

            // load all user-defined colors from given container
            settings.loadFromProperties(theme);

            // apply new settings
            applySettings(settings);
            OrdersTableSettings.saveDefault(settings);
            settings.release();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "ENLTOM - apply theme");
        }
    }

    /**
     * The new theme is pre-filled from the live settings, so it starts from what the table
     * currently shows.
     */
    @Override
    protected ModuleConfig createContentFor(String name) {
        ColorTheme theme = new ColorTheme(name);

        // copy the current widget settings into the theme
        settings17.saveToProperties(theme);

        return theme;
    }

    /**
     * Grows the font by one, stopping at 36; for example 12 becomes 13, while 36 stays 36.
     */
    @Override
    public void onPrepare() {
        int fontSize = settings17.getFontSize();

        if (fontSize != 36) {
            settings17.setFontSize(fontSize + 1);
            applyFontSize(fontSize + 1);
        }
    }

    /**
     * Shrinks the font by one, stopping at 9; for example 10 becomes 9, while 9 stays 9.
     */
    @Override
    public void onUpdate() {
        int fontSize = settings17.getFontSize();

        if (fontSize != 9) {
            settings17.setFontSize(fontSize - 1);
            applyFontSize(fontSize - 1);
        }
    }

    /**
     * The header font is derived from the panel's own font, so the panel font must be current
     * before this runs.
     */
    private void applyFontSize(int fontSize) {
        table.setFontSize(fontSize);
        table.getTableHeader().setFont(FontFactory.deriveFontBySize(getFont(), fontSize));
    }

    @Override
    public void applyMenuFont(int oldSize, int newSize, Font font) {
        // do not apply anything if there was no change in the font size
        if (oldSize == newSize && FontFactory.isSameFamily(getFont(), font)) return;

        // The table size moves by the menu's size change and is then clamped: with old 12, new 14
        // and a table at 16, the requested size is 18.
        int fontSize = FontFactory.clampFontSize(
                settings17.getFontSize() + (newSize - oldSize));

        settings17.setFontSize(fontSize);
        // setFont comes before applyFontSize because the header font is derived from getFont().
        setFont(font);
        applyFontSize(fontSize);
    }


    /**
     * The live settings are updated first, then the column layout goes to both the model and the
     * table. A failure in any step is reported and leaves the later steps unapplied.
     */
    protected void applySettings(OrdersTableSettings newSettings) {
        try {
            // adorn table with given settings
            settings17.copyFrom(newSettings);

            // set the saved columns settings - column widths & positions
            tableModel.loadColumnSettings(newSettings.getColumnSettings());
            table.applySettings(newSettings.getColumnSettings());

            // Row height is the table's font size plus five; for example 12 gives 17.
            table.setRowHeight(table.getFontSize() + 5);

            Color color;

            // grid color from the settings
            color = newSettings.getColor("Table Grid Color");

            table.setGridColor(color);

            // set preserved font size
            Font font = FontFactory.deriveFontBySize(
                    FontFactory.getDefaultFontByStyle(
                            FontStyle.STYLE_PLAIN
                    ),
                    newSettings.getFontSize()
            );

            // The header uses the default plain font at the stored size, not the panel font that
            // applyFontSize derives from.
            table.getTableHeader().setFont(font);


        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "ENLTOM - load given settings");
        }
    }

    /**
     * Writes the model's and the table's current column state into the given settings, then copies
     * them into the live settings so the dialog opened next sees the present layout.
     */
    private void notifyOrderRequested(OrdersTableSettings property) {
        try {
            // save column settings
            tableModel.saveColumnSettings(property.getColumnSettings());

            // ensure we get the up-to-date column widths and positions
            table.saveSettings(property.getColumnSettings());

            settings17.copyFrom(property);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "ENLTOM - save to settings");
        }
    }

    @Override
    protected void performAction(String commandStr) {
        // show the preferences dialog
        if (commandStr.equals("Preferences")) {
            notifyOrderRequested(settings17);

            AccountRiskMonitorSettingsPanel pane = new AccountRiskMonitorSettingsPanel(settings17,
                                                                                       renderer);

            HashMap map = new HashMap<>(1);
            map.put("frame", getFrame().getTitle());
            pane.setTitle(
                    Messages.getMessage("Properties", "id_frame_properties", map));

            pane.showDialog(this, true);

            // Nothing changes unless the dialog was applied; the two undo records are created
            // immediately before and after applySettings.
            if (pane.isApplied()) {

                // save old state before changing anything
                StringKeyUndoAction in = new StringKeyUndoAction(getFrameName());

                // apply newly selected settings
                applySettings(pane.getSettings());

                // save new state
                StringKeyUndoAction out = new StringKeyUndoAction(getFrameName());

                UndoManager.getInstance().addUndoable(in, out);
            }

            pane.destroy();
        }

        // increase / decrease the font size and record the change in the undo manager
        else if (commandStr.equals("Increase Font")) {
            // The boolean flags of the undo pair are swapped between Increase Font and Decrease
            // Font.
            FrameVisibilityTask source = new FrameVisibilityTask(getFrameName(), false);
            onPrepare();
            FrameVisibilityTask destination = new FrameVisibilityTask(getFrameName(), true);

            UndoManager.getInstance().addUndoable(source, destination);
        } else if (commandStr.equals("Decrease Font")) {

            FrameVisibilityTask source = new FrameVisibilityTask(getFrameName(), true);
            onUpdate();
            FrameVisibilityTask destination = new FrameVisibilityTask(getFrameName(), false);

            UndoManager.getInstance().addUndoable(source, destination);
        } else {
            super.performAction(commandStr);
        }
    }

    @Override
    protected void onSelectionChanged(String commandStr, boolean selected) {
        // Only the Test command is handled: selecting it refreshes the table's orders, and
        // deselecting it clears them.
        if (commandStr == "Test") {
            if (selected) {
                table.refreshOrders();
            } else {
                table.clearOrders();
            }
        }
    }


    @Override
    protected XmlNode createSubject() {
        return settings17.toXmlElement();
    }

    /**
     * Loads the received XML into the live settings and applies them to the table.
     */
    @Override
    protected void onInactiveEvent(XmlNode value) {
        settings17.loadSettings(value);
        applySettings(settings17);
    }

    @Override
    public void setGround(ColorRole fore) {
        try {
            super.setGround(fore);

            // The model exists only after beforeLayout; until then only the base class records the
            // role, and onFirstPaint sets it again later.
            if (tableModel != null) {
                // FORE maps to the foreground text layer, and every other role maps to the
                // background one.
                TextLayer textLayer =
                        (fore == ColorRole.FORE) ?
                                TextLayer.FORE :
                                TextLayer.BACK;

                tableModel.setFilter(textLayer);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "ENLTOM - set ground");
        }
    }

    @Override
    protected void onFirstPaint() {
        super.onFirstPaint();
        setGround(getGround());
    }

    /**
     * Changes only the stored default font size, not this panel. The size is shifted by direction
     * and kept within 9 to 36: 35 with direction 2 gives 36, and 10 with direction -3 gives 9.
     * Without a cached default, nothing is saved.
     */
    @Override
    public void initSize(int direction) {
        try {
            XmlNode root = ServiceLocator.getInstance()
                    .getCachedResponse("ENLTOM_default.xml");

            if (root == null) {
                return;
            }

            OrdersTableSettings settings = new OrdersTableSettings();
            settings.loadSettings(root);

            int adjustedSize = settings.getFontSize() + direction;
            adjustedSize = Math.min(adjustedSize, 36);
            adjustedSize = Math.max(adjustedSize, 9);

            settings.setFontSize(adjustedSize);
            OrdersTableSettings.saveDefault(settings);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(),
                                 "ENLT Orders Monitor content pane - save new default font size");
        }
    }

    private void refresh() {
        // release the previous header before creating a new one
        if (tableHeader != null) {
            tableHeader.clear();
        }

        // The new header registers this panel as its version listener, which is what lets
        // filterTableHeaderVersionChanged trigger the next refresh.
        tableHeader =
                FilterHeaderSettings.getInstance()
                        .createTableHeader(table, tableModel.getColumns(), this);
        table.setTableHeader(tableHeader);
        tableHeader.setFont(table.getFont());

        // The scroll pane is not automatically updated for a changed header height.
        Container ancestor = SwingUtilities
                .getAncestorOfClass(JScrollPane.class,
                                    table);

        // ancestor is null while the table is not yet inside a scroll pane, and in that case only
        // the header is replaced.
        if (ancestor != null) {
            // brute force by removing/adding the view.
            ancestor.remove(table);
            ((JScrollPane) ancestor).setViewportView(table);
            ancestor.revalidate();
        }
    }

    @Override
    public void filterTableHeaderVersionChanged() {
        // Header rebuilds must run on the event thread; when called from any other thread, the
        // method reschedules itself there and returns.
        if (ThreadSupport.isOnEventThread()) {
            refresh();
        } else {
            ThreadSupport.invokeLater(this::filterTableHeaderVersionChanged);
        }
    }

}
