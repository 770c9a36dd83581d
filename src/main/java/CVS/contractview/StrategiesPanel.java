/*
 * A content pane that shows a left UdsBuilder panel beside a NotificationPanel, whose getContent
 * returns a scroll pane holding a DataDescriptorPanel header above a ThemedView table. Selections
 * come in through onSelect: in FORE mode they are applied on the Swing event thread with undo and
 * redo entries, and in any other mode the latest one is held until setExecutionMode switches to
 * FORE. Settings live in a private DataSuite copy; the font commands change its fonts and then
 * reapply everything through applySettings. Selections round-trip through XML, and a synchronized
 * symbol-to-value map is written and read by toStrategiesXml and fromStrategiesXml.
 */
package CVS.contractview;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.notification.NotificationContent;
import CVS.ComponentsV2.notification.NotificationPanel;
import CVS.uds.ui.UdsBuilder;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.UndoManager;
import CVS.M.undo.StringKeyUndoAction;
import CVS.i18n.Messages;
import CVS.contract.TimeBasis;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.xml.XmlNode;
import CVS.xml.XmlParser2;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

class StrategiesPanel
        extends ComponentPanel
        implements NotificationContent, ViewContext, MenuListener2 {

    /**
     * A new DataSuite filled with copyFrom, not the caller's object; applySettings and
     * copySettingsTo copy in and out of it.
     */
    private final DataSuite settings;
    /**
     * Starts as EXCHANGE; setDataSource is the only method that changes it.
     */
    private TimeBasis dataSource;

    private AbstractContentPane parentFrame;
    private ColorRole executionMode;
    /**
     * The font methods read current sizes and styles from here, and applySettings refreshes it
     * from the settings' look.
     */
    private final LookSettings fonts;
    private final ComponentPanel content;
    private final DataDescriptorPanel header;
    private final ThemedView table;
    private InstrumentListenerList listeners;
    private final UdsBuilder leftPanel;
    private final NotificationPanel dataView;
    private final JScrollPane scrollPane;
    /**
     * Header text after the last applied selection, used as the undo target of the next one; it is
     * null before the first selection.
     */
    private String lastSymbol;
    /**
     * Synchronized map from symbol to value; it is iterated only inside synchronized(strategyMap),
     * and destroy clears it and sets it to null.
     */
    private Map strategyMap;

    public StrategiesPanel(AbstractContentPane parentFrame,
                           DataSuite settings,
                           ColorRole mode,
                           InstrumentListenerList listeners) {

        super();

        this.parentFrame = parentFrame;
        this.executionMode = mode;
        this.listeners = listeners;
        this.settings = new DataSuite();
        this.settings.copyFrom(settings);
        this.dataSource = TimeBasis.EXCHANGE;
        this.fonts = new LookSettings();

        // create map to hold our own strategies to save on/read from disk
        this.strategyMap = Collections.synchronizedMap(new HashMap(1));

        // create components
        this.leftPanel = new UdsBuilder();
        this.content = new ComponentPanel();
        this.header = new DataDescriptorPanel(fonts, mode);
        this.table = new ThemedView(this, mode, leftPanel);

        // setup layout
        content.setLayout(new BorderLayout());
        content.add(header, BorderLayout.NORTH);
        content.add(table, BorderLayout.CENTER);

        scrollPane = new JScrollPane(content);
        // Each unit step of the vertical bar scrolls 20 pixels.
        scrollPane.getVerticalScrollBar().setUnitIncrement(20);

        dataView = new NotificationPanel(this);
        // The text size is taken from the settings argument; applySettings later sets the text
        // font to this size plus 10.
        dataView.setTextSize(settings.getFont(ThemeFont.TABLE_DATA).getSize());

        setLayout(new BorderLayout());
        add(leftPanel.getPanel(), BorderLayout.WEST);
        add(dataView, BorderLayout.CENTER);

        header.addListener(this);
        lastSymbol = null;
    }

    @Override
    public void destroy() {
        // When canClose returns true, destroy returns at once and nothing is released.
        if (canClose()) return;

        parentFrame = null;

        // The header stops calling this pane before the header itself and the other views are
        // destroyed.
        header.removeListener(this);

        dataView.destroy();
        header.destroy();
        table.destroy();

        fonts.release();
        settings.release();

        // The listener list comes from outside, so only the reference is dropped here and the list
        // is not released.
        listeners = null;

        leftPanel.release();

        strategyMap.clear();
        strategyMap = null;

        super.destroy();
    }

    /**
     * Closes the pane with its frame: the same as destroy, so the views are released.
     */
    @Override
    public void close() {
        destroy();
    }

    public void applySettings(DataSuite settings) {
        // Copies into the private settings, then passes the look to fonts, to the notification
        // panel and to the table and header. Example: a 12-point table font sets the notification
        // text size to 22.
        this.settings.copyFrom(settings);
        fonts.copyFrom(settings.getLook());
        Font font = settings.getLook().getFont(ThemeFont.TABLE_DATA);
        dataView.setTextFont(font.getSize() + 10, font);

        table.refresh();

        header.setBackground(settings.getLook().getColor(ThemeColor.HEADER_BG));
        header.layoutItems();
    }

    public void copySettingsTo(DataSuite settings) {
        settings.copyFrom(this.settings);
    }

    public void loadFromXml(XmlNode xml) {
        // An independent="true" attribute marks XML written by buildSelection, which is applied
        // directly without undo; any other XML is handed to the header as its descriptor.
        if (isIndependent(xml)) {
            // direct load from cloned selection
            SelectionItem l = resolveSelection(xml);
            if (l != null) {
                onSelect(l, false);
            }
        } else {
            header.loadDescriptor(xml);
        }
    }

    /**
     * The header's descriptor comes first; only when it has none is the table's current item
     * serialized and marked independent, which is the form loadFromXml recognises.
     */
    public XmlNode getSelectionXml() {
        XmlNode xml = header.getDescriptor();
        if (xml == null) {
            // get xml from table
            SelectionItem l = table.getStyle();
            if (l != null) {
                xml = buildSelection(l);
            }
        }
        return xml;
    }

    private boolean isIndependent(XmlNode xml) {
        String s = xml.getAttribute("independent");
        if (s == null) {
            return false;
        } else {
            // Boolean.parseBoolean reads only "true", in any case, as true; every other string
            // gives false.
            return Boolean.parseBoolean(s);
        }
    }

    private XmlNode buildSelection(SelectionItem l) {
        XmlNode xml = ProductSerializer.getInstance().toElement(l);
        if (xml == null) {
            return null;
        }
        xml.setAttribute("independent", String.valueOf(true));
        return xml;
    }

    private SelectionItem resolveSelection(XmlNode xml) {
        return ProductSerializer.getInstance().fromElement(xml);
    }

    public void openProperties() {

        // The dialog edits a clone, so the live settings change only if apply is requested.
        DataPageSettingsPanel spp = new DataPageSettingsPanel((DataSuite) settings.clone());

        HashMap params = new HashMap(1);
        params.put("frame", parentFrame.getTitle2());
        spp.setTitle(Messages.getMessage("Properties", "id_frame_properties", params));
        spp.showModal(this, true);
        if (spp.isApplyRequested()) {

            // The undo entry is built before applySettings and the redo entry after it, so
            // together they bracket the change.
            StringKeyUndoAction undoable = new StringKeyUndoAction(parentFrame.getFrameName());

            applySettings(spp.getDataPage());

            StringKeyUndoAction redoable = new StringKeyUndoAction(parentFrame.getFrameName());

            UndoManager.ensureInstance().addUndoable(undoable, redoable);
        }
        // The dialog is destroyed whether or not apply was requested.
        spp.destroy();
    }

    @Override
    public void setFont(Font f) {

        super.setFont(f);
    }

    /**
     * Increase font size for all text elements.
     */
    public void increaseFontSize() {

        // Every font grows by one point up to 36, and a font already at 36 stays as it is.
        // leftPanel ends up with the size from the last font changed in enum order.
        for (ThemeFont bf : ThemeFont.values()) {
            Font font2 = fonts.getFont(bf);
            int size2 = font2.getSize() + 1;
            if (size2 <= 36) {
                // set bigger size
                font2 = FallbackFont.deriveSize(font2, (float) size2);
                settings.setFont(bf, font2);
                leftPanel.setFontSize(size2);
            }
        }

        // fonts is not updated inside the loop, so every step reads the old sizes; applySettings
        // then pushes the new ones everywhere.
        applySettings(settings);
    }

    /**
     * Reduce font size for all text elements.
     */
    public void decreaseFontSize() {

        for (ThemeFont bf : ThemeFont.values()) {
            Font font2 = fonts.getFont(bf);
            int size2 = font2.getSize() - 1;
            // HEADER_TITLE stops at 13 and every other font at 9. Example: a 13-point title stays
            // 13 while a 10-point table font drops to 9.
            if ((bf == ThemeFont.HEADER_TITLE) && (size2 < 13)) {
                continue;
            }
            if (size2 >= 9) {
                // set smaller size
                font2 = FallbackFont.deriveSize(font2, (float) size2);
                settings.setFont(bf, font2);
                leftPanel.setFontSize(size2);
            }
        }

        applySettings(settings);
    }

    /**
     * Rescale all fonts by the size difference, based on the given font
     *
     * @param oldAlt          old size
     * @param newAlt          new size
     * @param newContextClass font the rescaled fonts are derived from
     */
    public void rescaleFonts(int oldAlt, int newAlt, Font newContextClass) {

        Font font = settings.getFont(ThemeFont.TABLE_DATA);

        // The method returns early only when the size offset is zero and the family is the same; a
        // new family at the same size still rebuilds every font.
        if ((oldAlt == newAlt) && FontFactory.isSameFamily(font, newContextClass)) {
            // family not changed and size not changed...no need to rescale font sizes
            return;
        }

        // The base is the table font shifted by the size difference. Example: table 12, oldAlt 10,
        // newAlt 13 gives 15 before clamping.
        int fSize_ = font.getSize() + (newAlt - oldAlt);
        fSize_ = FontFactory.clampFontSize(fSize_);

        for (ThemeFont bf : ThemeFont.values()) {
            // Each font keeps its current style but takes its family from newContextClass.
            FontStyle fs = FontStyle.fromValue(fonts.getFont(bf).getStyle());

            if (bf == ThemeFont.HEADER_TITLE) {
                int add;
                // The header title is 4 points above the base but capped at 36. Example: a base of
                // 34 gives add 2 and a 36-point title.
                if (fSize_ + 4 > 36) {
                    add = 36 - fSize_;
                } else {
                    add = 4;
                }

                settings.setFont(bf,
                                 FontFactory.deriveFontBySizeAndStyle(newContextClass, fSize_ + add, fs));
            } else {
                settings.setFont(bf,
                                 FontFactory.deriveFontBySizeAndStyle(newContextClass, fSize_, fs));
            }
        }
        leftPanel.setFontSize(fSize_);
        applySettings(settings);
    }

    public void refreshHeader() {
        header.reselect();
    }

    public void setDataSource(TimeBasis time) {
        if (dataSource != time) {
            dataSource = time;
        }
    }

    /**
     * Latest selection received outside FORE mode; each new one replaces the one before.
     */
    private SelectionItem pendingSelection = null;

    @Override
    public void onSelect(SelectionItem l, boolean appendToUndoRedo) {
        // Only FORE mode applies a selection at once. A call made off the event thread is queued
        // with invokeLater so that the Swing parts are touched only on that thread.
        if (executionMode == ColorRole.FORE) {
            if (SwingUtils.isOnEventThread()) {
                applySelection(l, appendToUndoRedo);
            } else {
                SwingUtils.invokeLater(new ApplySelectionTask(this, l, appendToUndoRedo));
            }
        } else {
            pendingSelection = l;
        }
    }


    /**
     * The undo target is the previous symbol. The redo target is read from the header only after
     * the table and layout are updated.
     */
    void applySelection(SelectionItem l, boolean appendToUndoRedo) {
        // undo state before the selection
        ContractLoadAction undo = new ContractLoadAction(parentFrame.getFrameName(), lastSymbol);

        dataView.hideMessage();

        table.setStyle(l);

        // refresh layout
        content.onAction();

        String symbol = header.getDescriptorText();

        ContractLoadAction redo = new ContractLoadAction(parentFrame.getFrameName(), symbol);

        // With appendToUndoRedo false, as for XML loads and held selections, nothing is recorded,
        // but lastSymbol still moves on so the next recorded undo returns here.
        if (appendToUndoRedo) {
            UndoManager.ensureInstance().addUndoable(undo, redo);
        }
        lastSymbol = symbol;
    }

    @Override
    public void onLink(ProductLink lInfo) {
        table.openLink(lInfo);

        // refresh layout
        content.onAction();
    }

    public void setExecutionMode(ColorRole executionMode) {

        if (this.executionMode == executionMode) {
            return;
        }
        this.executionMode = executionMode;
        header.setColorMode(executionMode);
        table.setListener(executionMode);

        // On switching to FORE, a held selection is applied without undo; if none is held and the
        // table is empty, the select-instrument hint is shown instead.
        if (executionMode == ColorRole.FORE) {
            if (pendingSelection != null) {
                onSelect(pendingSelection, false);
                pendingSelection = null;
            } else if (table.getStyle() == null) {
                onMessage(Messages.getMessage("General", "id_select_instrument_from_bar_above"));
            }
        }
    }

    public void refreshHeaderText() {
        header.refreshColors();
    }

    @Override
    public LookSettings getTheme() {
        return fonts;
    }

    @Override
    public InstrumentListenerList getSettings() {
        return listeners;
    }

    public UdsBuilder getLeftPanel() {
        return leftPanel;
    }

    @Override
    public JComponent getContent() {
        return scrollPane;
    }

    @Override
    public Rectangle getBounds2(Rectangle r) {
        // getBounds fills r and returns it. The header height is then removed from the top, and
        // the horizontal bar height from the bottom when that bar is shown. Example: height 500,
        // header 40 and a visible 15-pixel bar give y plus 40 and height 445.
        Rectangle r2 = scrollPane.getBounds(r);
        int headerHeight = header.getHeight();
        r2.y += headerHeight;
        r2.height -= headerHeight;
        JScrollBar b = scrollPane.getHorizontalScrollBar();
        if (b.isVisible()) {
            r2.height -= b.getHeight();
        }
        return r2;
    }

    @Override
    public void onMessage(String message) {
        if (dataView != null) {
            dataView.showMessage(message);
        }
    }

    @Override
    public void onDismiss() {
        if (dataView != null) {
            dataView.hideMessage();
        }
    }

    /*
     * Load selection info from XML
     *
     * @param xml
     */

    public void loadSelectionFromXml(String xml) {
        // create DOM Document by parsing the XML
        XmlNode root = new XmlParser2().parse(xml);
        // If parse returns null, the hint is shown and the table is emptied instead of loading
        // anything.
        if (root == null) {
            showSelectHint();
            return;
        }

        loadFromXml(root);
    }

    private void showSelectHint() {
        dataView.showMessage(Messages.getMessage("General", "id_select_instrument_from_bar_above"));
        table.removeAll();
    }


    /**
     * @return map of stored strategy selections
     */
    @Override
    public Map getProperties() {
        return strategyMap;
    }

    /**
     * Returns null when the map is empty or when any error occurs; errors are reported, not
     * thrown. String.valueOf writes a null value as the text null.
     */
    public XmlNode toStrategiesXml() {
        XmlNode xml = null;
        try {
            // A synchronizedMap's iterator is not locked by itself, so the whole walk holds the
            // map's lock.
            synchronized (strategyMap) {
                if (strategyMap.size() > 0) {
                    xml = new XmlNode("strategies");
                    Iterator it = strategyMap.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry pairs = (Map.Entry)it.next();
                        XmlNode selectionNode = new XmlNode("selection");
                        selectionNode.setAttribute("symbol", (String)pairs.getKey());
                        selectionNode.setAttribute("value", String.valueOf(pairs.getValue()));
                        xml.addChild(selectionNode);
                    }
                }
            }
        } catch (Throwable e2) {
            ErrorReporter.report(e2, this.getClass(), "get Strategies XML");
        }
        return xml;
    }

    /**
     * Drops the stored strategy selections, the layout that toStrategiesXml saves.
     */
    public void resetLayout() {
        strategyMap.clear();
    }

    /**
     * Entries are merged into the map without clearing it first, so a repeated symbol overwrites
     * its value. A missing attribute stores null, and a null root is caught and reported.
     */
    public void fromStrategiesXml(XmlNode root) {
        try {
            XmlNode xml_dtn = root.getChild("strategies");
            if (xml_dtn != null) {
                Vector selection_nodes = xml_dtn.getChildren();
                if (selection_nodes == null) {
                    return;
                }
                for (int i = 0; i < selection_nodes.size(); i++) {
                    XmlNode selection_node = (XmlNode)selection_nodes.elementAt(i);
                    String symbol = selection_node.getAttribute("symbol");
                    String column = selection_node.getAttribute("value");
                    strategyMap.put(symbol, column);
                }
            }
        } catch (Throwable e2) {
            ErrorReporter.report(e2, this.getClass(), "load Strategies XML");
        }
    }
}
