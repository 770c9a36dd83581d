/*
 * Edits option-chain display settings on a working copy of the owner's OptionsSettings and copies
 * them back when the user applies. The constructor builds the underlying-symbol dual list, the
 * options view and the button bar before buildContent lays them out, because the tabbed pane and
 * footer read those fields. Button commands and the Enter/Escape keys all arrive in onCommand. It
 * saves the view state into the copy through saveSettings, copies the copy into the owner, and can
 * also push it to every open options panel. While the dialog is shown an observer sits on the
 * copy's property store, and applyColorChange derives dependent text and grid colors when a
 * background property changes.
 */
package CVS.options.chain;

import CVS.ComponentsV2.DualListPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.LabeledControlPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.panes.FramePrefsPane;
import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.collections.ObjectListView;
import CVS.contentpanes.CVSModulesFactory;
import CVS.ui.options.TableProperties;
import CVS.i18n.Messages;
import CVS.themes.ColorUtils;
import CVS.themes.ThemesManager;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.workspace.AbstractContentPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * Preferences dialog of the options chain.
 */
class PreferencesDialog extends PopupContent {

    /**
     * Settings being edited. They receive the working copy on Apply or on a confirmed Apply to
     * All, and are null after destroy.
     */
    private OptionsSettings owner;
    /**
     * Working copy taken at construction. All edits go here first, and it is released in destroy.
     */
    private OptionsSettings context;
    private boolean applied = false;

    /**
     * Content of the Look tab. It supplies the mirror flag and the volume checkbox, and recognizes
     * command strings that are its own option keys.
     */
    private final TableOptionsPanel optionsView;

    /**
     * True when the module factory reports "Options Chain" as simple content. In that case Apply
     * to All is hidden, left out of button sizing and ignored in onCommand.
     */
    private final boolean isOptionsChain;

    /**
     * Content of the Underlying tab. saveSettings reads its available and displayed lists back
     * into the copy.
     */
    private DualListPanel underlyingPanel;

    private DialogKeyListener keyListener;
    private FramePrefsPane buttonBar;
    private LabeledControlPanel footer;
    private CloseAndMaxTabbedPane tabbedPane;

    /// Last option value read from the options view
    boolean mirrorColumns;
    /**
     * Mirror flag that Cancel writes back to the owner. It starts as the view's initial value and
     * changes only on a confirmed Apply to All.
     */
    private boolean savedMirror;

    private Font font;
    private FontMetrics fontMetrics;

    /**
     * Observer on the working copy's properties. It is non-null only between beforeShow and
     * beforeHide.
     */
    private FormatSettings observer;

    /**
     * Constructs the Options Properties dialog box.
     */
    public PreferencesDialog(OptionsSettings properties) {
        owner = properties;

        // the dialog works on a copy of the owner's settings
        context = owner.copy();
        applied = false;

        isOptionsChain = CVSModulesFactory.getInstance().isSimpleContent("Options Chain");

        font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        fontMetrics = FallbackFont.getMetrics(font);
        // Button width for the dual list is 25 pixels of padding plus fifteen 'W' widths, so a
        // 10-pixel 'W' gives 175.
        int buttonW = 25 + fontMetrics.charWidth('W') * 15;

        // underlyings:
        underlyingPanel = new DualListPanel(context.getOptionsVector(),
                context.getOptionsVectorB(), buttonW, 250);

        underlyingPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 10, 5));

        keyListener = new DialogKeyListener(this);

        // Must exist before buildContent, because createOptionsPane wraps it in the Look tab.
        optionsView = new TableOptionsPanel(context, properties, getActionListener());
        savedMirror = optionsView.isMirrorEnabled();

        buttonBar = createButtonBar();
        // The footer holds the button bar and must be built before buildContent adds it to the
        // south edge.
        footer = new LabeledControlPanel(buttonBar, "CVS.Modules.QuotesMonitor.PreferencesDialog", 0);

        buildContent();
        // Runs after buildContent, because tabbedPane is assigned there. Enter and Escape in any
        // nested component then reach onCommand as Apply and Cancel.
        SwingUtils2.addKeyListenerRecursively(tabbedPane, keyListener);

        SwingUtils2.findFocusableComponent(tabbedPane);

        setResizable(false);
    }

    @Override
    public void destroy() {
        // Repeated calls return here, so the release steps run only once.
        if (isDestroyed()) {
            return;
        }

        // An exception in any step is reported and skips the remaining steps, but super.destroy
        // still runs.
        try {
            footer.destroy();

            optionsView.destroy();

            buttonBar.removeActionListener(getActionListener());
            buttonBar.destroy();

            // Removes the listener from the same component tree it was added to in the
            // constructor.
            SwingUtils2.removeKeyListenerRecursively(tabbedPane, keyListener);
            context.release();
            // From here on context and owner are null, so no command or color method may run on a
            // destroyed dialog.
            context = null;
            owner = null;
        } catch (Exception ex) {
            ErrorReporter.report(ex, getClass(), "Release");
        }

        super.destroy();
    }

    private void buildContent() {
        try {
            // Assigns the field that the constructor's key-listener step and destroy both use.
            tabbedPane = createTabbedPane();

            setLayout(new BorderLayout());
            add(tabbedPane, BorderLayout.CENTER);
            add(footer, BorderLayout.SOUTH);

            setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        } catch (Exception ex) {
            ErrorReporter.report(ex, getClass(), "Build content pane");
        }
    }

    /**
     * Creates the tabbed pane.
     */
    private CloseAndMaxTabbedPane createTabbedPane() {
        CloseAndMaxTabbedPane tabbedPane = new CloseAndMaxTabbedPane(JTabbedPane.TOP);
        // A failure while adding pages is reported, and the pane is still returned with whatever
        // pages were already added.
        try {
            tabbedPane.setFont(font);

            tabbedPane.addPage(Messages.getMessage("Properties", "Look"), createOptionsPane());

            tabbedPane.addPage(Messages.getMessage("Properties", "Underlying"), wrapInScrollPane(underlyingPanel));

            tabbedPane.setScrollButtonsVisible(false);
        } catch (Exception ex) {
            ErrorReporter.report(ex, getClass(), "Create tabbed pane");
        }
        return tabbedPane;
    }

    /**
     * Wraps the dual list panel in a scroll pane.
     */
    private JScrollPane wrapInScrollPane(DualListPanel dualListPanel) {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        // The box layout stacks the dual list in a panel, so the scroll pane scrolls the whole
        // panel.
        panel.add(dualListPanel);

        JScrollPane scrollPane = new JScrollPane(panel);

        setScrollIncrement(scrollPane);
        return scrollPane;
    }

    /**
     * Builds the button bar.
     */
    private FramePrefsPane createButtonBar() {
        final String source = "Options Basic";

        FramePrefsPane buttonBar = FramePrefsPane.createBuilder()
                .withApply().withDefaultForNew().withApplyToAll().withTheme(source).withCancel()
                .withColumns(10).build();
        buttonBar.addActionListener(getActionListener());

        if (isOptionsChain) {
            buttonBar.hideButton("Apply to All");
        }

        // all buttons get the width of the widest label
        final int padding = 25;
        // Every button gets one width: 25 pixels of padding plus the widest localized label.
        // Labels measuring 40, 70, 90 and 45 give 115. When Apply to All is hidden, its label is
        // left out of the maximum.
        int wa = fontMetrics.stringWidth(Messages.getMessage("Properties", "Apply"));
        int wb = fontMetrics.stringWidth(Messages.getMessage("Properties", "Apply to All"));
        int wc = fontMetrics.stringWidth(Messages.getMessage("Properties", "Default for New"));
        int wd = fontMetrics.stringWidth(Messages.getMessage("Properties", "Cancel"));
        int BUTTON_W;
        if (!isOptionsChain) {
            BUTTON_W = padding + Math.max(wa, Math.max(wb, Math.max(wc, wd)));
        } else {
            BUTTON_W = padding + Math.max(wa, Math.max(wc, wd));
        }

        // Height is the font height plus 10, so a 14-pixel font gives 24.
        final int BUTTON_H = fontMetrics.getHeight() + 10;

        buttonBar.setButtonSize("Apply", BUTTON_W, BUTTON_H);
        buttonBar.setButtonSize("Default for New", BUTTON_W, BUTTON_H);
        if (!isOptionsChain) {
            buttonBar.setButtonSize("Apply to All", BUTTON_W, BUTTON_H);
        }
        buttonBar.setButtonSize("Cancel", BUTTON_W, BUTTON_H);
        // Themes is sized the same, although its label is not among those measured.
        buttonBar.setButtonSize("Themes", BUTTON_W, BUTTON_H);

        return buttonBar;
    }

    /**
     * Wraps the options view in a scroll pane.
     */
    private JScrollPane createOptionsPane() {
        JScrollPane scrollPane = new JScrollPane(optionsView);
        setScrollIncrement(scrollPane);
        return scrollPane;
    }

    /**
     * Whether the last closing command was "Apply".
     */
    public
    boolean isApplied() {
        return applied;
    }

    /**
     * Manage clicks on dialog buttons.
     */
    @Override
    public
    void onCommand(String arg) {
        // A null command is ignored.
        if (arg == null) {
            return;
        }

        if (arg.equals("Apply")) {
            // Apply does not hide the dialog in this method; only the Cancel branch calls
            // setVisible(false).
            applied = true;
            applySettings();
        } else if (arg.equals("Cancel")) {
            // Cancel restores the owner's mirror flag to savedMirror. That value is the flag the
            // dialog opened with until "Apply to All" has been confirmed. Other edits stay in the
            // working copy and are not applied.
            owner.setValue("Mirror Columns Calls and Puts", savedMirror);
            applied = false;
            setVisible(false);
        } else if (arg.equals("Default for New")) {
            // The mirror flag is written into the copy before the confirmation, so it stays there
            // even if the user declines. Only the font size write depends on the answer.
            mirrorColumns = optionsView.isMirrorEnabled();
            context.setValue("Mirror Columns Calls and Puts", mirrorColumns);
            ConfirmationDialog confirm = new ConfirmationDialog(Messages.getMessage("General", "id_save_settings_as_default"));
            confirm.showPopupTitled(this, Messages.getMessage("General", "Acknowledge"), true);

            if (confirm.wasConfirmed()) {
                // Stores the copy's Font_Size as the default under OptionsBasic.xml. The value
                // must be an Integer or the cast fails.
                context.getOptionsStore().setFontSize("OptionsBasic.xml", ((Integer) context.getValue("Font_Size")).intValue());
            }
            confirm.destroy();
        }
        else if (arg.equals("Apply to All")) {
            // Ignored in the options-chain case, which matches the hidden button.
            if (!isOptionsChain) {
                context.setValue("Mirror Columns Calls and Puts", mirrorColumns = optionsView.isMirrorEnabled());
                ConfirmationDialog confirm = new ConfirmationDialog(Messages.getMessage("General", "id_apply_settings_existing_frames"));
                confirm.showPopupTitled(this, Messages.getMessage("General", "Acknowledge"), true);

                if (confirm.wasConfirmed()) {
                    saveSettings();
                    // After this confirmed step, Cancel no longer reverts the mirror flag to the
                    // value the dialog opened with.
                    savedMirror = mirrorColumns;
                    owner.copyFrom(context);
                    // Runs after owner.copyFrom, so open panels receive the updated owner.
                    refreshOpenFrames();
                }

                confirm.destroy();
            }
        } else if (arg.equals("Themes")) {
            chooseTheme();
        } else if (optionsView.isKnownKey(arg)) {
            optionsView.saveOption(arg);
        } else {
            super.onCommand(arg);
        }
    }

    private void chooseTheme() {
        // The chooser starts from the copy's current Odd_Background. A null result leaves the copy
        // unchanged.
        OptionsBasicTheme c = (OptionsBasicTheme) ThemesManager.getInstance().showThemeChooser(this, "Options Basic",
                context.getColor("Odd_Background")
        );

        if (c != null) {
            c.saveTo(context);
        }
    }

    /**
     * Saves the dialog state into the working copy and applies it to the owner.
     */
    public
    void applySettings() {
        // Order matters: the view state must reach the copy before the copy is copied into the
        // owner.
        saveSettings();
        owner.copyFrom(context);
    }

    /**
     * Passes the owner's settings to every open options panel.
     */
    private
    void refreshOpenFrames() {
        // Walks every workspace frame, and only OptionsBasicPanel instances receive the owner's
        // settings.
        ObjectListView frames = CVSModulesFactory.getInstance().getWorkspaceInfo();

        for (int i = 0; i < frames.size(); i++) {
            AbstractContentPane frame = (AbstractContentPane) frames.get(i);

            if (frame instanceof OptionsBasicPanel) {
                OptionsBasicPanel optionsFrame = (OptionsBasicPanel) frame;

                optionsFrame.setProperties(owner);
            }
        }

    }

    /**
     * Writes the mirror flag, the volume checkbox when present and both underlying lists into the
     * copy. The owner is not touched.
     */
    private

    /**
     * Reads the dialog state into the working copy of the settings.
     */
    void saveSettings()
    {
        context.setValue("Mirror Columns Calls and Puts", mirrorColumns = optionsView.isMirrorEnabled());

        JCheckBox check = optionsView.getVolumeCheckBox();
        if (check != null) {
            context.setValue("Show Volume and Open Interest Columns", check.isSelected());
        }

        // Displayed items are stored as vector B and available items as vector A.
        context.setVectorB(underlyingPanel.getDisplayedItems());
        context.setVectorA(underlyingPanel.getAvailableItems());
    }    // end save

    @Override
    public void setVisible(boolean visibility) {
        super.setVisible(visibility);

    }

    /**
     * Derives the dependent colors when a background color property changes.
     */
    final void applyColorChange(Property property) {
        // strict is passed to each getAdjustedColor call. pool is the working copy's property
        // store, so derived colors stay in the copy until they are applied.
        boolean strict = true;
        PropertyContainer pool = context.getOptionsStore().getPropertyStore();
        final String k = "Odd_Background";
        // A change to Odd_Background derives the other backgrounds: even from adjustForBackground,
        // highlight from pickHighlight, and the grid from the odd and even pair. It then
        // recomputes the text colors for all three.
        if (property.getName().equals(k)) {
            Color newOdd = (Color) (property.getValue());
            Color newEven = ColorUtils.adjustForBackground(newOdd);
            Color newHighlight = ColorUtils.pickHighlight(newOdd);
            Color newGridColor = ThemeColors.computeGridColorAgainst(newOdd, newEven);

            applyOddColors(newOdd, strict, pool);    // compute Odd text colors
            applyEvenColors(newEven, strict, pool);  // compute Even text colors
            applyHighlightColors(newHighlight, strict, pool);  // compute Highlight text colors

            // The text colors were computed from the new values before these background properties
            // are written.
            pool.getProperty("Highlight_Background").setValue(newHighlight);
            pool.getProperty("Even_Background").setValue(newEven);
            pool.getProperty("Table Grid Color").setValue(newGridColor);
        } else if (property.getName().equals("Even_Background")) {
            Color newEven = (Color) (property.getValue());
            Color newOdd = (Color) (pool.getProperty("Odd_Background").getValue());
            Color newGridColor = ThemeColors.computeGridColorAgainst(newOdd, newEven);
            pool.getProperty("Table Grid Color").setValue(newGridColor);
            applyEvenColors(newEven, strict, pool);  // compute Even text colors
        } else if (property.getName().equals("Highlight_Background")) {
            Color newHighlight = (Color) (property.getValue());
            applyHighlightColors(newHighlight, strict, pool);  // compute Highlight text colors
        } else if (property.getName().equals("Strikes_Degardee_Background")) {
            Color gardee = (Color) (property.getValue());
            Color gardeeText = ColorUtils.getAdjustedColor(gardee, null, strict);
            pool.getProperty("Strikes_Degardee_Text").setValue(gardeeText);
        }
    }

    private
    void registerObserver() {
        // A new observer is created on each show, and unregisterObserver drops it on hide.
        observer = new FormatSettings(this);

        // colors and fonts
        TableProperties options = context.getOptionsStore();

        try {
            addObservers(options.getPropertyStore(), observer);
        } catch (Throwable thr) {
            ErrorReporter.report(thr, getClass(), "register properties observer");
        }
    }

    private
    void unregisterObserver() {
        // colors and fonts
        if (observer == null) {
            // Nothing is registered, for example when the dialog is hidden without having been
            // shown.
            return;
        }

        TableProperties options = context.getOptionsStore();

        try {
            removeObservers(options.getPropertyStore(), observer);
        } catch (Throwable th) {
            ErrorReporter.report(th, getClass(), "unregister properties observer");
        }

        observer = null;
    }

    private void addObservers(PropertyContainer properties, FormatSettings observer) {
        // Each named property with a non-null entry gets the observer. removeObservers walks the
        // same names.
        for (Enumeration e = properties.propertyNames(); e.hasMoreElements(); ) {
            Property p = properties.getProperty(((String) e.nextElement()).toString());
            if (p != null) {
                p.addChangeListener(observer);
            }
        }
    }

    private void removeObservers(PropertyContainer properties, FormatSettings observer) {
        // A null store or observer makes this a no-op.
        if (properties == null || observer == null) return;
        for (Enumeration e = properties.propertyNames(); e.hasMoreElements(); ) {
            Property p = properties.getProperty(((String) e.nextElement()).toString());
            if (p != null) {
                p.removeChangeListener(observer);
            }
        }
    }

    /**
     * Registers the property observer before the dialog is shown.
     */
    @Override
    protected
    void beforeShow() {
        // The observer is attached before the superclass shows the dialog and fits it to the
        // screen.
        registerObserver();
        super.beforeShow();
        super.fitToScreen();
    }


    @Override
    protected
    void beforeHide() {
        // Detaches the observer before the superclass hides the dialog. It is reattached on the
        // next show.
        unregisterObserver();
        super.beforeHide();
    }

    private
    void setScrollIncrement(JScrollPane scroll) {
        if (scroll != null) {
            JScrollBar bar = scroll.getVerticalScrollBar();
            // One scroll unit moves 20 pixels on both bars. A null pane is ignored.
            bar.setUnitIncrement(20);
            bar = scroll.getHorizontalScrollBar();
            bar.setUnitIncrement(20);
        }

    }

    /**
     * Blends the color with the reference color when the two are too similar.
     */
    private Color mixColor(Color refColor, Color toDarken) {
        // Only a color that isTooSimilar flags is blended with the reference color. Any other
        // color is returned unchanged.
        if (ColorUtils.isTooSimilar(refColor, toDarken)) {
            return ColorUtil.blend(refColor, toDarken);

        }
        return toDarken;
    }

    /**
     * Sets Odd_Text from getAdjustedColor, and sets the positive and negative entries from green
     * and red, each blended only when too close to the odd background.
     */
    private void applyOddColors(Color newOdd, boolean strict, PropertyContainer pool) {
        Color adjusted_fore = ColorUtils.getAdjustedColor(newOdd, null, strict);
        Color nc_up = mixColor(newOdd, Color.GREEN);
        Color nc_down = mixColor(newOdd, Color.RED);
        pool.getProperty("Odd_Text").setValue(adjusted_fore);
        pool.getProperty("Odd_NC_Positive").setValue(nc_up);
        pool.getProperty("Odd_NC_Negative").setValue(nc_down);
    }

    /**
     * Does the same as applyOddColors for the even background and its Even_* properties.
     */
    private void applyEvenColors(Color newEven, boolean strict, PropertyContainer pool) {
        Color adjusted_fore = ColorUtils.getAdjustedColor(newEven, null, strict);
        Color nc_up = mixColor(newEven, Color.GREEN);
        Color nc_down = mixColor(newEven, Color.RED);
        pool.getProperty("Even_Text").setValue(adjusted_fore);
        pool.getProperty("Even_NC_Positive").setValue(nc_up);
        pool.getProperty("Even_NC_Negative").setValue(nc_down);
    }

    /**
     * Highlight has only a text color to derive.
     */
    private void applyHighlightColors(Color newHighlight, boolean strict, PropertyContainer pool) {
        Color adjusted_fore = ColorUtils.getAdjustedColor(newHighlight, null, strict);
        pool.getProperty("Highlight_Text").setValue(adjusted_fore);
    }
}
