/*
 * Builds and runs the quote board preferences popup, which edits a clone of a quote board model
 * and not the model the caller passed in. The constructor creates the listeners and the button bar
 * first. It then builds the content pane, which places each setting's own editor component into
 * titled sections for colours, thermometer, print and events. While the popup is shown, a settings
 * listener is attached to every property of the copy, and it is removed on hide. onSettingChanged
 * derives dependent foreground and net-change colours from a changed background. The button
 * listener sets the accepted flag, saves defaults, pushes the copy to open quote boards, or writes
 * a chosen theme into the copy.
 */
package CVS.quoteboard;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.LabeledControlPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.font.FontEditor;
import CVS.ComponentsV2.font.FontUtils;
import CVS.ComponentsV2.panes.FramePrefsPane;
import CVS.collections.ObjectListView;
import CVS.contentpanes.CVSModulesFactory;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.themes.ColorUtils;
import CVS.themes.ModuleConfig;
import CVS.themes.ThemesManager;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;
import CVS.workspace.AbstractContentPane;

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
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

public class QuoteBoardPreferences extends PopupContent {

    /**
     * Reassigned for each titled section that buildContentPane builds, so the field keeps only the
     * border of the last such section.
     */
    private TitledBorder titledBorder;
    /**
     * Clone of the constructor's model. Every editor in the dialog is bound to this copy's
     * properties, and dispose releases it.
     */
    QuoteBoardModel settings;
    /**
     * Set only by the Apply command. Cancel, Escape and other ways of hiding leave it false, and
     * callers read it through isAccepted.
     */
    boolean accepted;
    private FramePrefsPane buttonBar;
    private LabeledControlPanel dialogPanel;
    /**
     * Metrics of the default plain font, used to compute pixel sizes for the buttons, colour
     * editors and check boxes.
     */
    private FontMetrics fontMetrics;
    private ComponentPanel contentPanel;
    private FontEditor chartOptionsPanel;
    /**
     * Package-visible so that PreferencesKeyListener can send Enter and Escape to it as commands.
     */
    PreferencesButtonListener buttonListener;
    /**
     * Non-null only while the popup is shown: beforeShow creates it and beforeHide clears it.
     */
    SettingsListener settingsListener;
    private HighlightCheckListener highlightListener;
    private PreferencesKeyListener keyListener;

    public QuoteBoardPreferences(QuoteBoardModel d, FontMetricsCache cw) {
        // copy settings from the given model
        settings = (QuoteBoardModel) d.clone();
        // The metrics must exist before createQuoteBoard and buildContentPane run, because both
        // size components from them.
        fontMetrics = FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        keyListener = new PreferencesKeyListener(this);
        // Both listeners are created before createQuoteBoard runs, because that method registers
        // buttonListener on the button bar and would otherwise read a null field.
        buttonListener = new PreferencesButtonListener(this);

        setLayout(new BorderLayout());
        buttonBar = createQuoteBoard();
        dialogPanel = new LabeledControlPanel(buttonBar, "CVS.Modules.QuotesMonitor.PreferencesDialog", 0);
        // The font editor is bound to the copy's font settings adapter, and buildContentPane
        // places it in the second column.
        chartOptionsPanel = FontUtils.createEditor(settings.getFontSettingsAdapter(), true, false);
        // buildContentPane assigns contentPanel, so the key listener below can only be attached
        // after it returns.
        add(buildContentPane());
        // Putting the key listener on the content and its nested components lets Enter and Escape
        // work from whichever editor has focus.
        SwingUtils2.addKeyListenerRecursively(contentPanel, keyListener);

    }

    @Override
    public void dispose() {
        buttonListener = null;
        // The key listener is detached from the same panel it was attached to in the constructor.
        SwingUtils2.removeKeyListenerRecursively(contentPanel, keyListener);
        dialogPanel.dispose();
        buttonBar.removeListener(buttonListener);
        buttonBar.dispose();
        // After this call the settings copy is released, so getProperties and applyToOpenFrames
        // should not be used afterwards.
        settings.release();
        super.dispose();
    }

    /**
     * Pushes this dialog's settings copy to every open workspace frame that is a QuoteBoardPane. Frames
     * of any other type are skipped.
     */
    final void applyToOpenFrames() {
        // Every matching frame is given the same settings instance from this dialog.
        final ObjectListView frames = CVSModulesFactory.getInstance().getWorkspaceInfo();
        for (int i = 0; i < frames.size(); i++) {
            // The cast requires every workspace entry to be an AbstractContentPane; an entry of
            // another type throws ClassCastException before the instanceof check.
            AbstractContentPane wksFrame = (AbstractContentPane) frames.get(i);
            if (wksFrame instanceof QuoteBoardPane) {
                QuoteBoardPane quoteBoard = (QuoteBoardPane) wksFrame;
                quoteBoard.applyPageSettings(settings);
            }
        }
    }

    /**
     * Assembles the dialog body. A two-column grid and the button bar sit inside a scroll pane,
     * with dialogPanel below it. Any exception is reported, and an empty panel is returned in
     * place of the editors.
     */
    private ComponentPanel buildContentPane() {
        try {
            // One plain font is shared by all section titles and check boxes.
            final Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

            // Text Colors Panel
            final ComponentPanel textColorsPanel = new ComponentPanel();
            titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Text Colors"));
            titledBorder.setTitleFont(font);
            textColorsPanel.setBorder(titledBorder);
            final BoxLayout boxLayout1 = new BoxLayout(textColorsPanel, BoxLayout.Y_AXIS);
            textColorsPanel.setLayout(boxLayout1);
            // Vertical glue around the rows shares out extra height, and the 2-pixel struts keep
            // the rows from touching.
            textColorsPanel.add(Box.createVerticalGlue());
            // Each colour row shows the editor component of the named property in the settings
            // copy, so editing it changes the copy directly.
            textColorsPanel.add(createColorRow(Messages.getMessage("Properties", "Background"), "textBackground"));
            textColorsPanel.add(Box.createVerticalStrut(2));
            textColorsPanel.add(Box.createVerticalGlue());
            textColorsPanel.add(createColorRow(Messages.getMessage("Properties", "Foreground"), "textForeground"));
            textColorsPanel.add(Box.createVerticalStrut(2));
            textColorsPanel.add(Box.createVerticalGlue());

            // Symbol Colors Panel
            final ComponentPanel symbolColorsPanel = new ComponentPanel();
            titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Symbol Colors"));
            titledBorder.setTitleFont(font);
            symbolColorsPanel.setBorder(titledBorder);
            final BoxLayout boxLayout2 = new BoxLayout(symbolColorsPanel, BoxLayout.Y_AXIS);
            symbolColorsPanel.setLayout(boxLayout2);
            symbolColorsPanel.add(Box.createVerticalGlue());
            symbolColorsPanel.add(createColorRow(Messages.getMessage("Properties", "Background"), "symbolBackground"));
            symbolColorsPanel.add(Box.createVerticalStrut(2));
            symbolColorsPanel.add(Box.createVerticalGlue());
            symbolColorsPanel.add(createColorRow(Messages.getMessage("Properties", "Foreground"), "symbolForeground"));
            symbolColorsPanel.add(Box.createVerticalStrut(2));
            symbolColorsPanel.add(Box.createVerticalGlue());

            // Net Change Colors Panel
            final ComponentPanel netChangeColorsPanel = new ComponentPanel();
            titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Net Change Colors"));
            titledBorder.setTitleFont(font);
            netChangeColorsPanel.setBorder(titledBorder);
            final BoxLayout boxLayout3 = new BoxLayout(netChangeColorsPanel, BoxLayout.Y_AXIS);
            netChangeColorsPanel.setLayout(boxLayout3);
            netChangeColorsPanel.add(Box.createVerticalGlue());
            netChangeColorsPanel.add(createColorRow(Messages.getMessage("Properties", "Positive"), "positiveNC"));
            netChangeColorsPanel.add(Box.createVerticalStrut(2));
            netChangeColorsPanel.add(Box.createVerticalGlue());
            netChangeColorsPanel.add(createColorRow(Messages.getMessage("Properties", "Negative"), "negativeNC"));
            netChangeColorsPanel.add(Box.createVerticalStrut(2));
            netChangeColorsPanel.add(Box.createVerticalGlue());

            // Highlight Panel
            final ComponentPanel highlightPanel = new ComponentPanel();
            final BoxLayout boxLayout4 = new BoxLayout(highlightPanel, BoxLayout.Y_AXIS);
            highlightPanel.setLayout(boxLayout4);
            // This section uses a local border, so the titledBorder field is not changed here.
            final TitledBorder titledBorder1 = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Highlight Colors"));
            titledBorder1.setTitleFont(font);
            highlightPanel.setBorder(titledBorder1);
            highlightPanel.add(Box.createVerticalGlue());

            // apply highlight check
            final ComponentPanel checkPanel = new ComponentPanel();
            final BoxLayout boxLayout5 = new BoxLayout(checkPanel, BoxLayout.X_AXIS);
            checkPanel.setLayout(boxLayout5);
            // The check box is the component created by the applyHightlight property, so the cast
            // requires that component to be a CVSCheckBox.
            final CVSCheckBox applyHLCheck = (CVSCheckBox) settings.getSettings().getProperty("applyHightlight").getOrCreateComponent();
            // The listener is registered before the colour rows exist. It still reaches their
            // editors because it asks the same properties through getOrCreateComponent.
            highlightListener = new HighlightCheckListener(this);
            applyHLCheck.addCheckListener(highlightListener);
            applyHLCheck.setFont(font);
            applyHLCheck.setText(Messages.getMessage("Properties", "Apply Highlight"));
            checkPanel.add(Box.createHorizontalStrut(2));
            checkPanel.add(applyHLCheck);
            checkPanel.add(Box.createHorizontalGlue());
            highlightPanel.add(checkPanel);
            // sync the highlight colour fields with the check state
            applyHLCheck.onAction();
            
            highlightPanel.add(Box.createVerticalStrut(2));
            highlightPanel.add(createColorRow(Messages.getMessage("Properties", "Background"), "highlightBackground"));
            highlightPanel.add(Box.createVerticalStrut(2));
            highlightPanel.add(createColorRow(Messages.getMessage("Properties", "Foreground"), "highlightForeground"));
            highlightPanel.add(Box.createVerticalGlue());

            // Thermometer Panel
            final ComponentPanel thermometerPanel = new ComponentPanel();
            titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Thermometer"));
            titledBorder.setTitleFont(font);
            thermometerPanel.setBorder(titledBorder);
            final BoxLayout boxLayout6 = new BoxLayout(thermometerPanel, BoxLayout.Y_AXIS);
            thermometerPanel.setLayout(boxLayout6);
            thermometerPanel.add(Box.createVerticalGlue());
            thermometerPanel.add(createColorRow(Messages.getMessage("Properties", "Low to Last"), "lowToLastColor"));
            thermometerPanel.add(Box.createVerticalStrut(2));
            thermometerPanel.add(Box.createVerticalGlue());
            thermometerPanel.add(createColorRow(Messages.getMessage("Properties", "Last to High"), "lastToHighColor"));
            thermometerPanel.add(Box.createVerticalStrut(2));
            thermometerPanel.add(Box.createVerticalGlue());
            thermometerPanel.add(createColorRow(Messages.getMessage("Properties", "Open"), "openColor"));
            thermometerPanel.add(Box.createVerticalStrut(2));
            thermometerPanel.add(Box.createVerticalGlue());

            // print Panel
            final Property rescale = settings.getSettings().getProperty("Rescale to Fit Page");
            final ComponentPanel printPanel = new ComponentPanel();
            titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Print"));
            titledBorder.setTitleFont(font);
            printPanel.setBorder(titledBorder);
            // A 1x1 grid lets the single check box fill the print section.
            final GridLayout gridLayout4 = new GridLayout(1, 1);
            printPanel.setLayout(gridLayout4);

            final JCheckBox check = (JCheckBox) rescale.getOrCreateComponent();
            check.setFont(font);
            // The size is fixed to the check box's current text width plus 25 by the font height
            // plus 6. For example, 120 px of text and a 15 px font give 145 x 21.
            setFixedSize(check, new Dimension(fontMetrics.stringWidth(check.getText()) + 25, fontMetrics.getHeight() + 6));
            check.setText(Messages.getMessage("Properties", "Rescale to Fit Page"));
            printPanel.add(check);

            // Layout arrangement
            final ComponentPanel firstColumnPanel = new ComponentPanel();
            final BoxLayout boxLayout7 = new BoxLayout(firstColumnPanel, BoxLayout.Y_AXIS);
            firstColumnPanel.setLayout(boxLayout7);
            firstColumnPanel.add(textColorsPanel);
            firstColumnPanel.add(Box.createVerticalStrut(5));
            firstColumnPanel.add(symbolColorsPanel);
            firstColumnPanel.add(Box.createVerticalStrut(5));
            firstColumnPanel.add(netChangeColorsPanel);
            firstColumnPanel.add(Box.createVerticalStrut(5));
            firstColumnPanel.add(highlightPanel);

            // double click events panel
            final ComponentPanel doubleClickPanel = new ComponentPanel();
            // A grid of rows with 10-pixel gaps, where every child gets the same height; the
            // 5-pixel empty border pads the block.
            final GridLayout gridLayout_clickPanel = new GridLayout(3, 1, 10, 10);
            doubleClickPanel.setLayout(gridLayout_clickPanel);
            doubleClickPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            // The editor width is six 'W' widths plus 25 pixels. With 'W' at 11 px that is 91 px.
            doubleClickPanel.add(createSizedRow(Messages.getMessage("Properties", "When double click a contract do"), "Double Click On Symbol", fontMetrics.charWidth('W') * 6 + 25));

            final ComponentPanel eventsPanel = new ComponentPanel();
            final BoxLayout boxLayout_eventsPanel = new BoxLayout(eventsPanel, BoxLayout.Y_AXIS);
            eventsPanel.setLayout(boxLayout_eventsPanel);
            // open ranges
            final Property open = settings.getSettings().getProperty("Show Opening Range");
            final Property tooltip = settings.getSettings().getProperty("Show Tooltip");

            final JCheckBox check2 = (JCheckBox) open.getOrCreateComponent();
            check2.setFont(font);
            check2.setText(Messages.getMessage("Properties", "Show Opening Range"));
            // These check boxes get 40 extra pixels of width, so 150 px of text gives a 190 px
            // wide box.
            setFixedSize(check2, new Dimension(fontMetrics.stringWidth(check2.getText()) + 40, fontMetrics.getHeight() + 6));
            eventsPanel.add(check2);

            // Tooltip event
            final JCheckBox check3 = (JCheckBox) tooltip.getOrCreateComponent();
            check3.setFont(font);
            check3.setText(Messages.getMessage("Properties", "Show Bid/Ask/Size Tooltip"));
            setFixedSize(check3, new Dimension(fontMetrics.stringWidth(check3.getText()) + 40, fontMetrics.getHeight() + 6));
            eventsPanel.add(check3);

            doubleClickPanel.add(eventsPanel);

            // second column of the dialog window
            final ComponentPanel secondColumnPanel = new ComponentPanel();
            final BoxLayout boxLayout8 = new BoxLayout(secondColumnPanel, BoxLayout.Y_AXIS);
            secondColumnPanel.setLayout(boxLayout8);           
            secondColumnPanel.add(thermometerPanel);
            secondColumnPanel.add(Box.createVerticalStrut(5));
            secondColumnPanel.add(printPanel);
            secondColumnPanel.add(Box.createVerticalStrut(5));
            secondColumnPanel.add(chartOptionsPanel);
            secondColumnPanel.add(Box.createVerticalStrut(5));
            secondColumnPanel.add(doubleClickPanel);
            
            // content panel holding both columns
            contentPanel = new ComponentPanel();
            // GridLayout makes both columns the width of the wider one, with 5-pixel gaps between
            // them.
            final GridLayout gridLayout5 = new GridLayout(1, 2, 5, 5);
            contentPanel.setLayout(gridLayout5);
            contentPanel.add(firstColumnPanel);
            contentPanel.add(secondColumnPanel);

            // Main panel
            final ComponentPanel mainPanel = new ComponentPanel();
            final BoxLayout boxLayout9 = new BoxLayout(mainPanel, BoxLayout.Y_AXIS);
            mainPanel.setLayout(boxLayout9);
            // Glue above, between and below lets the content and the button bar share extra
            // vertical space.
            mainPanel.add(Box.createVerticalGlue());
            mainPanel.add(contentPanel);
            mainPanel.add(Box.createVerticalGlue());
            mainPanel.add(buttonBar);
            mainPanel.add(Box.createVerticalGlue());

            // The columns and the button bar scroll as one unit, while dialogPanel stays outside
            // the scroll pane.
            final JScrollPane scrollpane = new JScrollPane(mainPanel);
            configureScrolling(scrollpane);

            final ComponentPanel container = new ComponentPanel();
            final BoxLayout boxLayout0 = new BoxLayout(container, BoxLayout.Y_AXIS);
            container.setLayout(boxLayout0);
            container.add(scrollpane);
            container.add(dialogPanel);
            container.add(Box.createVerticalGlue());
            return container;
        } catch (Exception e) {
            ErrorReporter.report(e, getClass(), "Build content pane");
            return new ComponentPanel();
        }
    }

    /**
     * Builds the button bar. It reads buttonListener and fontMetrics, so the constructor must set
     * both before calling it.
     */
    private FramePrefsPane createQuoteBoard() {
        final FramePrefsPane buttonBar = FramePrefsPane.createBuilder().withApply().withDefaultForNew().withApplyToAll().withTheme("Quote Board").withColumns(0).build();
        buttonBar.addListener(buttonListener);
        buttonBar.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
        // All buttons share one width: the widest of the four localized labels plus 25 px. For
        // example, labels of 30, 70, 90 and 40 px give 115 px.
        final int butW = Math.max(fontMetrics.stringWidth(Messages.getMessage("Properties", "Apply")),
                Math.max(fontMetrics.stringWidth(Messages.getMessage("Properties", "Apply to All")),
                Math.max(fontMetrics.stringWidth(Messages.getMessage("Properties", "Default for New")),
                fontMetrics.stringWidth(Messages.getMessage("Properties", "Cancel"))))) + 25;
        // The button height is the font height plus 10, so a 15 px font gives 25 px.
        final int butH = fontMetrics.getHeight() + 10;
        // Buttons are addressed by the same command strings that PreferencesButtonListener
        // matches.
        buttonBar.setButtonSize("Apply", butW, butH);
        buttonBar.setButtonSize("Default for New", butW, butH);
        buttonBar.setButtonSize("Apply to All", butW, butH);
        buttonBar.setButtonSize("Cancel", butW, butH);
        buttonBar.setButtonSize("Themes", butW, butH);
        return buttonBar;
    }

    /**
     * Builds one labelled row. Glue pushes the editor to the right edge, and the editor is fixed
     * at six 'W' widths plus 30 by the font height plus 6; with 'W' at 11 px and a 15 px height
     * that is 96 x 21. If the property gives no component, the row holds only the label.
     */
    private ComponentPanel createColorRow(final String label, final String property) {
        final int prefChange = fontMetrics.charWidth('W') * 6 + 30;
        final int prefHeight = fontMetrics.getHeight() + 6;
        final Dimension pref = new Dimension(prefChange, prefHeight);
        final Property prop = settings.getSettings().getProperty(property);
        final ComponentPanel panel = new ComponentPanel();
        final BoxLayout boxLayout3 = new BoxLayout(panel, BoxLayout.X_AXIS);
        panel.setLayout(boxLayout3);
        panel.add(Box.createHorizontalStrut(5));
        final JLabel l = new JLabel(label);
        l.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        panel.add(l);
        panel.add(Box.createHorizontalGlue());
        panel.add(Box.createHorizontalStrut(5));
        final JComponent comp = prop.getOrCreateComponent();
        if (comp != null) {
            // Equal minimum, preferred and maximum sizes keep BoxLayout from stretching or
            // shrinking the editor.
            comp.setMinimumSize(pref);
            comp.setPreferredSize(pref);
            comp.setMaximumSize(pref);
            panel.add(comp);
        }
        return panel;
    }

    /**
     * Builds the same kind of row as createColorRow, but the caller chooses the editor width and
     * the editor also gets the default plain font.
     */
    private ComponentPanel createSizedRow(final String label, final String property, int prefChange) {

        final Property prop = settings.getSettings().getProperty(property);
        final ComponentPanel panel = new ComponentPanel();
        final BoxLayout boxLayout3 = new BoxLayout(panel, BoxLayout.X_AXIS);
        panel.setLayout(boxLayout3);
        panel.add(Box.createHorizontalStrut(5));
        final JLabel l = new JLabel(label);
        l.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        panel.add(l);
        panel.add(Box.createHorizontalGlue());
        panel.add(Box.createHorizontalStrut(5));
        final JComponent comp = prop.getOrCreateComponent();
        comp.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        if (comp != null) {
            final Dimension pref = new Dimension(prefChange, fontMetrics.getHeight() + 6);
            comp.setMinimumSize(pref);
            comp.setMaximumSize(pref);
            comp.setPreferredSize(pref);
            panel.add(comp);
        }
        return panel;
    }

    public boolean isAccepted() {
        return accepted;
    }

    /**
     * Returns the container of the dialog's copy, not the model the caller passed in.
     */
    public PropertyContainer getProperties() {
        return settings.getSettings();
    }

    /**
     * Setting all three size hints and the current size keeps layouts from resizing the component.
     */
    private void setFixedSize(final JComponent comp, final Dimension dim) {
        comp.setMinimumSize(dim);
        comp.setPreferredSize(dim);
        comp.setMaximumSize(dim);
        comp.setSize(dim);
    }

    /**
     * Derives dependent colours from a changed background. textBackground drives textForeground,
     * positiveNC and negativeNC. symbolBackground and highlightBackground each drive their own
     * foreground. Changes to any other property are ignored.
     */
    void onSettingChanged(final Property property) {
        boolean simple = true;
        final PropertyContainer prop = getProperties();
        if (property.getName().equals("textBackground")) {
            // The cast requires the colour properties to hold java.awt.Color values.
            final Color bg = (Color) property.getValue();
            // The foreground is computed from the new background alone, with null as the second
            // argument and simple always true.
            final Color fg = ColorUtils.getAdjustedColor(bg, null, simple);
            // Plain green and red are kept for net change unless they are too similar to the new
            // background, in which case blendOrFallback returns a blend.
            final Color up = blendOrFallback(bg, Color.GREEN);
            final Color down = blendOrFallback(bg, Color.RED);
            prop.getProperty("textForeground").setValue(fg);
            prop.getProperty("positiveNC").setValue(up);
            prop.getProperty("negativeNC").setValue(down);
        } else if (property.getName().equals("symbolBackground")) {
            final Color fg = ColorUtils.getAdjustedColor((Color) property.getValue(), null, simple);
            prop.getProperty("symbolForeground").setValue(fg);
        } else if (property.getName().equals("highlightBackground")) {
            final Color fg = ColorUtils.getAdjustedColor((Color) property.getValue(), null, simple);
            prop.getProperty("highlightForeground").setValue(fg);
        }
    }

    /**
     * Attaches a new SettingsListener to every named property of the copy. Any Throwable is
     * reported and not rethrown, so the popup is still shown.
     */
    private void registerListener() {
        // The field is assigned before registration is tried, so unregisterListener still detaches
        // it if registration fails partway.
        settingsListener = new SettingsListener(this);
        try {
            addListeners(getProperties(), settingsListener);
        } catch (Throwable exc) {
            ErrorReporter.report(exc, getClass(), "register properties adapter");
        }
    }

    private void unregisterListener() {
        // A null field means nothing is registered, so a second call returns at once.
        if (settingsListener == null) {
            return;
        }
        try {
            removeListeners(getProperties(), settingsListener);
        } catch (Throwable exc) {
            ErrorReporter.report(exc, getClass(), "unregister properties adapter");
        }
        // Cleared even when removal failed, so the next show starts with a new listener.
        settingsListener = null;
    }

    /**
     * Walks the container's property names and attaches the adapter to each property that
     * resolves, skipping names that return null. Each name must be a String, or the cast throws.
     */
    private void addListeners(PropertyContainer container, SettingsListener adapter) {
        Enumeration enum2 = container.propertyNames();
        while (enum2.hasMoreElements()) {
            String propertyName = ((String) enum2.nextElement()).toString();
            Property property = container.getProperty(propertyName);
            if (property != null) {
                property.addChangeListener(adapter);
            }
        }
    }

    /**
     * Mirrors addListeners and returns at once when the container or the adapter is null.
     */
    private void removeListeners(PropertyContainer container, SettingsListener adapter) {
        if (container == null || adapter == null) {
            return;
        }
        Enumeration enum2 = container.propertyNames();
        while (enum2.hasMoreElements()) {
            String propertyName = ((String) enum2.nextElement()).toString();
            Property property = container.getProperty(propertyName);
            if (property != null) {
                property.removeChangeListener(adapter);
            }
        }
    }

    @Override
    protected void beforeShow() {
        // Each show attaches one new listener before the superclass prepares the popup, and the
        // hide that follows removes it. fitToScreen runs last.
        registerListener();
        super.beforeShow();
        super.fitToScreen();
    }

    @Override
    protected void beforeHide() {
        // The listener is detached before the superclass hides the popup.
        unregisterListener();
        super.beforeHide();
    }

    private void configureScrolling(JScrollPane scrollPane) {
        if (scrollPane != null) {
            // Scrolling with the arrows or the mouse wheel moves 20 pixels per unit on both bars.
            scrollPane.getVerticalScrollBar().setUnitIncrement(20);
            scrollPane.getHorizontalScrollBar().setUnitIncrement(20);
        }
    }

    /**
     * Keeps the fallback colour unless ColorUtils finds it too similar to the source background,
     * in which case it returns a blend of the two. For example, a green background with a green
     * fallback gives the blend, not plain green.
     */
    private Color blendOrFallback(Color sourceColor, Color fallbackColor) {
        if (ColorUtils.isTooSimilar(sourceColor, fallbackColor)) {
            return ColorUtil.blend(sourceColor, fallbackColor);
        }
        return fallbackColor;
    }

    final void openThemes() {
        final ThemesManager manager = ThemesManager.getInstance();
        // This local variable hides the field of the same name and holds the copy's property
        // container.
        final PropertyContainer settings = this.settings.getSettings();
        // The chooser starts from the current text background colour.
        final ModuleConfig config = manager.showThemeChooser(this, "Quote Board", (Color) settings.getProperty("textBackground").getValue());
        // A null result leaves the settings unchanged. Otherwise the chosen theme writes its
        // values into the copy, and the cast requires it to be a QuoteBoardModuleTheme.
        if (config != null) {
            QuoteBoardModuleTheme theme = (QuoteBoardModuleTheme) config;
            theme.saveTo(settings);
        }
    }
}
