/*
 * Builds a popup that edits a private copy of block-trades table settings in Look, Columns and
 * Notifications tabs, set above a row of command buttons. The constructor clones the incoming
 * settings, then builds the column sorter, the button row, the font editor and the tabs, and hooks
 * a key handler into the tabs. Every control acts on the copy, which callers read back through
 * getSettings, using isApplied to learn whether Apply closed the popup. Button and key commands
 * both arrive at onCommand, which first writes the sorter's column order into the copy. A change
 * observer is attached in beforeShow and detached in beforeHide, while dispose unhooks listeners
 * and releases the copy.
 */
package CVS.blocktrades;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.LabeledControlPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.font.FontEditor;
import CVS.ComponentsV2.font.FontUtils;

import CVS.ComponentsV2.model.SortPanel;
import CVS.ComponentsV2.model.ManagedColumnModel;
import CVS.ComponentsV2.panes.FramePrefsPane;
import CVS.ComponentsV2.shapes.TitledBorder3;
import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.themes.ColorUtils;
import CVS.themes.ModuleConfig;
import CVS.themes.ThemesManager;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public class BlockTradesPanel extends PopupContent {

    /**
     * Change listener on the copy's column, grid and inset properties; it is non-null only between
     * beforeShow and beforeHide.
     */
    private ActivationPanel observer;
    private BlockTradesKeyHandler keyHandler;
    /**
     * Working copy cloned from the constructor's source; every editor and command in this panel
     * acts on this object.
     */
    private BlockTradesSettings settings;
    /**
     * Set only by the Apply command, so closing through Cancel or any other path leaves it false.
     */
    private boolean applied;

    private FramePrefsPane buttonPanel;
    private LabeledControlPanel modulePanel;

    private SortPanel columnTable;
    private CVSCheckBox enableNotificationsBox;
    private CVSCheckBox enableAudioBox;

    private CloseAndMaxTabbedPane tabs;

    private FontEditor tableSettingsPanel;

    /**
     * Receives the copy on Default for New and Apply to All, and is set to null in dispose.
     */
    private BlockTradesCallback callback;

    public BlockTradesPanel(BlockTradesSettings source, BlockTradesCallback callback, ManagedColumnModel columnModel) {
        this.callback = callback;
        // The clone keeps the editors built below off the caller's object; the caller reads
        // isApplied to decide whether to take the copy.
        this.settings = (BlockTradesSettings) source.clone();

        setLayout(new BorderLayout());

        final Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        final FontMetrics fm = FallbackFont.getMetrics(font);
        // The column list is fifteen W glyphs plus 30 pixels wide, so a 9-pixel W gives 9 * 15 +
        // 30 = 165; it is passed to the sorter together with a fixed 250.
        final int columnsWidth = fm.charWidth('W') * 15 + 30;
        // The sorter is built from the source's column settings, not the copy's; onCommand later
        // writes the sorter's order into the copy.
        columnTable = new SortPanel(
                columnModel,
                source.getColumns(),
                columnsWidth,
                250
        );
        buttonPanel = createButtonPanel();

        modulePanel = new LabeledControlPanel(buttonPanel, "CVS.Modules.BTModule", 0);
        keyHandler = new BlockTradesKeyHandler(this);

        // The font editor is bound to the copy's table peer, so font edits change the copy's
        // column model and font properties.
        tableSettingsPanel = FontUtils.createEditor(settings.getTablePeer(), true);

        // buildUi places columnTable, modulePanel and tableSettingsPanel into the layout, so these
        // must exist before the call.
        buildUi();

        // The key handler can only be attached once buildUi has created tabs; it is spread across
        // the tabs' components so Enter and Escape work wherever focus sits.
        SwingUtils2.addKeyListenerRecursively(tabs, keyHandler);
        SwingUtils2.findFocusableComponent(tabs);
    }

    public BlockTradesSettings getSettings() {
        return settings;
    }

    public boolean isApplied() {
        return applied;
    }

    @Override
    public void dispose() {
        // When canClose reports true, the method returns at once and releases nothing.
        if (canClose()) {
            return;
        }

        // Listeners are unhooked first; after that the child components, the column sorter and the
        // settings copy are released.
        tableSettingsPanel.dispose();

        buttonPanel.removeListener(getActionListener());

        SwingUtils2.removeKeyListenerRecursively(tabs, keyHandler);

        modulePanel.dispose();
        buttonPanel.dispose();
        columnTable.release();
        settings.release();

        // Dropping the callback means no later command can reach the receiver after disposal.
        callback = null;

        super.dispose();
    }

    /**
     * Builds the themed button row wired to this popup's action listener and gives all five
     * buttons one size. The width is the widest of the Apply, Apply to All, Default for New and
     * Cancel captions plus 25, and the height is the font height plus 10. For example, captions of
     * 40, 70, 90 and 45 pixels give 115 pixels. The Themes caption is not measured; that button
     * only takes the shared size.
     */
    private FramePrefsPane createButtonPanel() {
        final FramePrefsPane prefsPane = FramePrefsPane.createWithTheme("Block Trades");
        prefsPane.addListener(getActionListener());

        prefsPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 5, 10));
        final Font fontPlain = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        final FontMetrics metrics = FallbackFont.getMetrics(fontPlain);
        final int height = metrics.getHeight() + 10;

        int width = Math.max(metrics.stringWidth(Messages.getMessage("Properties", "Apply")),
                Math.max(metrics.stringWidth(Messages.getMessage("Properties", "Apply to All")),
                        Math.max(metrics.stringWidth(Messages.getMessage("Properties", "Default for New")),
                                metrics.stringWidth(Messages.getMessage("Properties", "Cancel")))));
        width += 25;
        prefsPane.setControlSize("Apply", width, height);
        prefsPane.setControlSize("Default for New", width, height);
        prefsPane.setControlSize("Cancel", width, height);
        prefsPane.setControlSize("Apply to All", width, height);
        prefsPane.setControlSize("Themes", width, height);
        return prefsPane;
    }

    private void buildUi() {
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        final FontMetrics metrics = FallbackFont.getMetrics(font);
        // Fixed height for each notification check box: font height plus 10 pixels.
        final int rowHeight = metrics.getHeight() + 10;

        // The top of the Look tab holds two titled boxes, odd rows and even rows, each with a
        // background and a foreground editor taken from the copy's column settings.
        JPanel oddEvenRowsColorsPane = new JPanel();
        oddEvenRowsColorsPane.setLayout(new BoxLayout(oddEvenRowsColorsPane, BoxLayout.X_AXIS));
        {
            ComponentPanel oddRowsPanel = new ComponentPanel();
            oddRowsPanel.setBorder(new TitledBorder3(Messages.getMessage("Properties", "Odd rows colors")));
            oddRowsPanel.setLayout(new GridLayout(2, 1));
            oddRowsPanel.add(createLabeledEditor("odd background", Messages.getMessage("Properties", "Background")));
            oddRowsPanel.add(createLabeledEditor("odd foreground", Messages.getMessage("Properties", "Foreground")));
            oddEvenRowsColorsPane.add(oddRowsPanel);

            ComponentPanel evenRowsPanel = new ComponentPanel();
            evenRowsPanel.setBorder(new TitledBorder3(Messages.getMessage("Properties", "Even rows colors")));
            evenRowsPanel.setLayout(new GridLayout(2, 1));
            evenRowsPanel.add(createLabeledEditor("even background", Messages.getMessage("Properties", "Background")));
            evenRowsPanel.add(createLabeledEditor("evan foreground", Messages.getMessage("Properties", "Foreground")));
            oddEvenRowsColorsPane.add(evenRowsPanel);
        }
        oddEvenRowsColorsPane.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

        // The Table box holds the grid color and row insets editors, which write straight into the
        // copy's table properties.
        TitledBorder titledBorderTable = new TitledBorder(Messages.getMessage("Properties", "Table"));
        titledBorderTable.setTitleFont(font);
        ComponentPanel tableSettingsPanelLocal = new ComponentPanel();
        {

            tableSettingsPanelLocal.setBorder(titledBorderTable);
            tableSettingsPanelLocal.setLayout(new BoxLayout(tableSettingsPanelLocal, BoxLayout.Y_AXIS));


            JComponent wrapped = wrapWithLabel(settings.getTableSettings().getGridColor().getOrCreateComponent(), Messages.getMessage("Properties", "Grid"));
            tableSettingsPanelLocal.add(wrapped);


            wrapped = wrapWithLabel(settings.getTableSettings().getRowInsets().getOrCreateComponent(), Messages.getMessage("Properties", "id_insets"));
            tableSettingsPanelLocal.add(wrapped);
        }

        // The font editor and the Table box share one row in two equal grid cells.
        ComponentPanel tableFontAndStylePanel = new ComponentPanel();
        {

            tableFontAndStylePanel.setLayout(new GridLayout(1, 2));
            tableFontAndStylePanel.add(tableSettingsPanel);
            tableFontAndStylePanel.add(tableSettingsPanelLocal);
            tableFontAndStylePanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        }
        ComponentPanel lookPanelComponent = new ComponentPanel();
        {
            lookPanelComponent.setLayout(new BoxLayout(lookPanelComponent, BoxLayout.Y_AXIS));
            lookPanelComponent.add(oddEvenRowsColorsPane);
            lookPanelComponent.add(tableFontAndStylePanel);
        }

        ComponentPanel notificationsPanelComponent = new ComponentPanel();
        {
            notificationsPanelComponent.setLayout(new GridLayout(2,1,5,5));
            notificationsPanelComponent.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
            ComponentPanel enableNotificationsGroup = new ComponentPanel();
            enableNotificationsGroup.setBorder(new TitledBorder3(""));
            enableNotificationsGroup.setLayout(new GridLayout(3,1));

            // These check boxes are the flag properties' own components, so toggling one writes
            // into the copy; the cast requires the property to supply a CVSCheckBox.
            enableNotificationsBox = (CVSCheckBox) settings.getPropertyComponent("enableNotificationsBT");
            enableNotificationsBox.setText(Messages.getMessage("Properties", "enableNotificationsBT"));
            enableNotificationsBox.setFont(font);
            enableNotificationsBox.setFixedHeight(rowHeight);

            enableAudioBox = (CVSCheckBox) settings.getPropertyComponent("enableAudioBT");
            enableAudioBox.setText(Messages.getMessage("Properties", "enableAudioBT"));
            enableAudioBox.setFont(font);
            enableAudioBox.setFixedHeight(rowHeight);

            enableNotificationsGroup.add(enableNotificationsBox);
            enableNotificationsGroup.add(enableAudioBox);
            notificationsPanelComponent.add(enableNotificationsGroup);
        }
        // Each tab's content sits in its own scroll pane with 20-pixel scroll steps.
        JScrollPane lookScroller = new JScrollPane(lookPanelComponent);
        setScrollIncrements(lookScroller);

        JPanel columnsPanel = new JPanel();
        columnsPanel.setBorder(BorderFactory.createEmptyBorder(3, 0, 9, 0));
        columnsPanel.setLayout(new BorderLayout());
        columnsPanel.add(columnTable, "Center");
        JScrollPane columnsScroller = new JScrollPane(columnsPanel);
        setScrollIncrements(columnsScroller);

        JScrollPane notificationsScroller = new JScrollPane(notificationsPanelComponent);
        setScrollIncrements(notificationsScroller);

        // Tab captions are padded with one space on each side.
        tabs = new CloseAndMaxTabbedPane(true, SwingConstants.TOP);
        tabs.setScrollButtonsVisible(false);
        tabs.setFont(font);
        tabs.addTab(" " + Messages.getMessage("Properties", "Look") + " ", lookScroller);
        tabs.addTab(" " + Messages.getMessage("Properties", "Columns") + " ", columnsScroller);
        tabs.addTab(" " + Messages.getMessage("Properties", "Notifications") + " ", notificationsScroller);

        // The tabs are stacked above the button row with a 5-pixel gap between them.
        JPanel southPanel = new JPanel();
        southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.Y_AXIS));
        southPanel.add(tabs);
        southPanel.add(Box.createVerticalStrut(5));
        southPanel.add(modulePanel);

        southPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

        setLayout(new BorderLayout());

        // With no constraint given, BorderLayout places the panel in the center, so it fills the
        // popup.
        add(southPanel);
    }

    /**
     * Looks up the editor for the named setting in the copy's column settings; if the lookup gives
     * null, wrapWithLabel also returns null.
     */
    private JComponent createLabeledEditor(String name, String label)
    {
        return wrapWithLabel(settings.getColumns().getSettingEditor(name), label);
    }

    /**
     * Pins c to one fixed size: six W glyphs plus 30 wide and the font height plus 6 tall, so a
     * 9-pixel W and a 15-pixel height give 84 by 21. Minimum, preferred and maximum sizes are set
     * equal, so BoxLayout neither stretches nor shrinks it. A null component returns null.
     */
    private JComponent wrapWithLabel(JComponent c, String label) {
        if(c != null) {
            AutoSizeLabel lab = null;
            // An empty label adds no label and no spacing, so c stands alone in the wrapper.
            if(!"".equals(label)) {
                lab = new AutoSizeLabel(label);
            }

            final Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
            final FontMetrics fm = FallbackFont.getMetrics(font);
            final int colWidth = fm.charWidth('W') * 6 + 30;
            final int rowHeight = fm.getHeight() + 6;
            final Dimension dim = new Dimension(colWidth, rowHeight);

            c.setFont(font);
            c.setMinimumSize(dim);
            c.setPreferredSize(dim);
            c.setMaximumSize(dim);

            JPanel wrapper = new JPanel();
            wrapper.setLayout(new BoxLayout(wrapper, BoxLayout.X_AXIS));
            if(!"".equals(label)) {
                wrapper.add(lab);
                // A 10-pixel gap, then glue that pushes c to the right edge of the row.
                wrapper.add(Box.createHorizontalStrut(10));
                wrapper.add(Box.createHorizontalGlue());
            }

            wrapper.add(c);

            return wrapper;
        } else
            return null;
    }

    @Override
    protected void onCommand(String command) {
        // The sorter's current order goes into the copy before any command is handled, Cancel
        // included, so getSettings always carries the order shown when the popup closed.
        ObjectListView availableColumns = columnTable.getOptions().getColumns().getView();
        settings.applySorting(availableColumns);

        if (command.equals("Apply"))
        {
            // The flag is set before closing so isApplied is already true when the close takes
            // effect.
            applied = true;
            requestClose();
        }
        else if (command.equals("Default for New"))
        {
            // The callback runs only if the user confirms, and the popup stays open either way;
            // the dialog is disposed whatever the answer.
            ConfirmationDialog cd = new ConfirmationDialog(Messages.getMessage("General", "id_save_settings_as_default"));
            cd.showPopupTitled(this, Messages.getMessage("General", "Acknowledge"), true);
            if (cd.wasConfirmed()) callback.saveAsDefault(settings);
            cd.dispose();
        }
        else if (command.equals("Cancel"))
        {
            requestClose();
        }
        else if (command.equals("Apply to All"))
        {
            // Same confirm-then-callback pattern as Default for New, passing the copy to
            // applyToAll.
            ConfirmationDialog cd = new ConfirmationDialog(Messages.getMessage("General", "id_apply_settings_existing_frames"));
            cd.showPopupTitled(this, Messages.getMessage("General", "Acknowledge"), true);
            if (cd.wasConfirmed()) callback.applyToAll(settings);
            cd.dispose();
        }
        else if (command.equals("Themes")) {
            showThemeDialog();
        }
        else
            super.onCommand(command);
    }

    /**
     * Opens the theme chooser for this module, seeded with the copy's odd-row background. A
     * non-null choice is cast to BlockTradesTheme and written into the copy; a null result leaves
     * the settings as they are.
     */
    private void showThemeDialog() {
        final ThemesManager manager = ThemesManager.getInstance();

        final ModuleConfig config = manager.showThemeChooser(this,
                                                             "Block Trades",
                                                             settings.getColumns().getOddBackground());

        if ( config != null ) {
            ((BlockTradesTheme) config).saveTo(settings);
        }
    }

    /**
     * Derives dependent colors when a row background changes. For odd background, it computes the
     * odd foreground from the new color, an even background adjusted from it, and the even
     * foreground from that, then the grid color from the new odd and derived even backgrounds. For
     * even background, only the even foreground and grid color are recomputed. Properties with any
     * other name are ignored.
     */
    void applyColorProperty(Property source) {
        boolean is_adjusted = true;
        final CVS.ComponentsV2.model.TableSettings columns = settings.getColumns();

        if (source.getName().equals("odd background")) {
            final Color background = (Color) source.getValue();
            final Color oddFore = ColorUtils.getAdjustedColor(background, null, is_adjusted);
            final Color evenBack = ColorUtils.adjustForBackground(background);
            final Color evenFore = ColorUtils.getAdjustedColor(evenBack, null, is_adjusted);

            columns.setOddForeground(oddFore);
            columns.setEvenBackground(evenBack);
            columns.setEvenForeground(evenFore);

            final Color gridColor = ThemeColors.computeGridColorAgainst(
                    (Color) source.getValue(),
                    columns.getEvenBackground()
            );

            settings.getTableSettings().getGridColor().setValue(gridColor);

        } else if (source.getName().equals("even background")) {
            columns.setEvenForeground(ColorUtils.getAdjustedColor(
                    (Color) source.getValue(), null, is_adjusted
                    )
            );

            final Color gridColor = ThemeColors.computeGridColorAgainst(
                    columns.getOddBackground(),
                    (Color) source.getValue()
            );

            settings.getTableSettings().getGridColor().setValue(gridColor);
        }
    }

    private void attachObserver(PropertyContainer props, ActivationPanel observer) {
        // Registers the observer on each property named in the container; names with no property
        // behind them are skipped.
        Enumeration propertyNames = props.propertyNames();
        while (propertyNames.hasMoreElements()) {
            final Object key = propertyNames.nextElement();
            Property property = props.getProperty(key.toString());
            if (property != null) property.addChangeListener(observer);
        }
    }

    private void detachObserver(PropertyContainer props, ActivationPanel observer) {
        // A missing container or observer makes this a no-op.
        if(props == null || observer == null) return;

        final Enumeration propertyNames = props.propertyNames();

        while(propertyNames.hasMoreElements()) {
            final Object key = propertyNames.nextElement();
            final Property property = props.getProperty(key.toString());

            if(property != null) {
                property.removeChangeListener(observer);
            }
        }

    }

    private void attachPropertyObserver() {
        // The field is assigned before registration, so detachPropertyObserver still runs after a
        // partial failure below.
        observer = new ActivationPanel(this);
        PropertyContainer props = settings.getColumns().getSettingsStore();
        try {
            attachObserver(props, observer);
            settings.getTableSettings().getGridColor().addChangeListener(observer);
            settings.getTableSettings().getRowInsets().addChangeListener(observer);
        } catch (Throwable th) {
            ErrorReporter.report(th, getClass(), "register properties observer");
        }
    }

    private void detachPropertyObserver() {
        // Returns when nothing is attached, so a second call does nothing because the field is
        // cleared at the end.
        if(observer == null) return;

        final PropertyContainer props = settings.getColumns().getSettingsStore();

        try {
            detachObserver(props, observer);
            settings.getTableSettings().getGridColor().removeChangeListener(observer);
            settings.getTableSettings().getRowInsets().removeChangeListener(observer);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "unregister properties observer");
        }

        observer = null;
    }

    private void setScrollIncrements(JScrollPane scroll) {
        if (scroll != null) {
            // One arrow click or wheel step scrolls 20 pixels in either direction.
            scroll.getVerticalScrollBar().setUnitIncrement(20);
            scroll.getHorizontalScrollBar().setUnitIncrement(20);
        }
    }

    @Override
    protected void beforeShow() {
        // The observer is attached before the superclass's show steps run, and fitToScreen comes
        // last.
        attachPropertyObserver();
        super.beforeShow();
        super.fitToScreen();
    }

    @Override
    protected void beforeHide() {
        // The observer is detached before the superclass hides the popup.
        detachPropertyObserver();
        super.beforeHide();
    }
}
