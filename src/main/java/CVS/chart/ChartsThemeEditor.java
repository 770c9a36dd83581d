/*
 * Builds the Charts theme editor: a tabbed pane (General, Dataviews and, when the feature gate
 * allows it, Order Entry) above a titled preview, where most rows come from createRow with a
 * translated label and a setting key of the module config. The scroll-cursor radio options and the
 * wicks check box are not plain rows: they are read from Boolean settings when built and written
 * back through onCommand and the check listener. Changes to four color properties are also passed
 * into ChartsModuleTheme before the base handling runs. The controls must already exist when the
 * constructor registers listeners and loads values, and dispose releases them afterwards.
 */
package CVS.chart;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.TransparencySlider;
import CVS.IconLoader;
import CVS.OperatingSystem;
import CVS.i18n.Translations;
import CVS.properties.Property;
import CVS.themes.LayeredPreviewPanel;
import CVS.themes.ModuleConfig;
import CVS.themes.ThemePanel;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.Spring;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Theme panel for the chart module, keyed "Charts". All controls are built in createContentPanel.
 * The constructor then wires events and loads the saved state.
 */
public class ChartsThemeEditor extends ThemePanel {

    // === Scroll group ===
    private RadioButton scrollVerticalOption;
    private RadioButton scrollHorizontalOption;
    private RadioButton scrollCrosshairOption;
    private RadioButton scrollNoneOption;

    // === Candles group ===
    private CVSCheckBox wicksCheckBox;

    // === Fonts and sizes ===
    private Font font;
    /**
     * Metrics of the plain default font, kept so createCandlesPanel can size the wicks label in
     * pixels.
     */
    private FontMetrics fontMetrics3;
    /**
     * Line height of the plain font, reused to size the data-view rows, label heights and the
     * bottom padding of the General tab.
     */
    private int fontHeight;
    /**
     * Scratch field: each panel gets a freshly created border assigned here, so after building it
     * only holds the last border made.
     */
    private TitledBorder titledBorder;

    // Buttons for view type selection
    private JRadioButton barsButton;
    /**
     * The five view-type buttons share one ButtonGroup built in createContentPanel, so selecting
     * one clears the others; loadActiveDataView picks one from the saved "Active DataView"
     * setting.
     */
    private JRadioButton candlesButton;
    private JRadioButton areaButton;
    private JRadioButton linesButton;
    private JRadioButton pointFigureButton;

    /**
     * Builds every control and panel and returns the root, with the tabs on top and the preview
     * below. Besides the returned panel, it assigns the scroll options, the view-type buttons and,
     * through createCandlesPanel, wicksCheckBox. The constructor and dispose use these fields
     * directly.
     */
    @Override
    protected JPanel createContentPanel() {
        // Get drawing font for HI-DPI related settings
        font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        // The metrics and height come from the same font that every label and border title uses,
        // so sizes derived from fontHeight follow the font size.
        fontMetrics3 = FallbackFont.getMetrics(font);
        fontHeight = fontMetrics3.getHeight();
        JPanel contentPanel = new JPanel();
        // One listener instance is shared by all five view-type buttons.
        DataViewActionListener dataViewListener = new DataViewActionListener(this);
        // These first constructor arguments are the same strings that onCommand tests for, which
        // route scroll choices to saveScrollSetting instead of the base handling.
        scrollHorizontalOption = new RadioButton("Scroll Horizontal", "");
        scrollHorizontalOption.setFont(font);
        scrollVerticalOption = new RadioButton("Scroll Vertical", "");
        scrollVerticalOption.setFont(font);
        scrollCrosshairOption = new RadioButton("Scroll Crosshair", "");
        scrollCrosshairOption.setFont(font);
        scrollNoneOption = new RadioButton("Scroll None", "");
        scrollNoneOption.setFont(font);
        // Grouping comes before loadScrollSetting so that selecting one option from the saved
        // flags leaves the others unselected.
        RadioGroup scrollGroup = new RadioGroup();
        scrollGroup.addOption(scrollHorizontalOption);
        scrollGroup.addOption(scrollVerticalOption);
        scrollGroup.addOption(scrollCrosshairOption);
        scrollGroup.addOption(scrollNoneOption);
        // Runs while the options are still unplaced. If none of the three flags is true, no option
        // ends up selected.
        loadScrollSetting();
        // SCROLL_TAB_LAYOUT keeps the two or three tabs on one row and scrolls them rather than
        // wrapping to a second row.
        JTabbedPane tabbedPane = new JTabbedPane(SwingConstants.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
        tabbedPane.setFont(font);
        JPanel generalPanel = new JPanel();
        titledBorder = BorderFactory.createTitledBorder(Translations.get("Properties", "General"));
        titledBorder.setTitleFont(font);
        generalPanel.setBorder(titledBorder);
        generalPanel.setLayout(new BoxLayout(generalPanel, BoxLayout.Y_AXIS));
        generalPanel.add(createRow(Translations.get("Properties", "Background"), "background color"));
        generalPanel.add(createRow(Translations.get("Properties", "Grid"), "grid color"));
        // Trailing strut adds 25 pixels under the two color rows, giving these short panels extra
        // bottom space in their columns.
        generalPanel.add(Box.createVerticalStrut(25));
        JPanel valuesScalePanel = new JPanel();
        titledBorder = BorderFactory.createTitledBorder(Translations.get("Properties", "Values Scale"));
        titledBorder.setTitleFont(font);
        valuesScalePanel.setBorder(titledBorder);
        valuesScalePanel.setLayout(new BoxLayout(valuesScalePanel, BoxLayout.Y_AXIS));
        valuesScalePanel.add(createRow(Translations.get("Properties", "Values"), "values scale text scolor"));
        valuesScalePanel.add(createRow(Translations.get("Properties", "Scale"), "values scale line color"));
        valuesScalePanel.add(Box.createVerticalStrut(25));
        JPanel timeScalePanel = new JPanel();
        titledBorder = BorderFactory.createTitledBorder(Translations.get("Properties", "Time Scale"));
        titledBorder.setTitleFont(font);
        timeScalePanel.setBorder(titledBorder);
        timeScalePanel.setLayout(new BoxLayout(timeScalePanel, BoxLayout.Y_AXIS));
        timeScalePanel.add(createRow(Translations.get("Properties", "Values"), "time scale text color"));
        timeScalePanel.add(createRow(Translations.get("Properties", "Scale"), "time scale line color"));
        timeScalePanel.add(createRow(Translations.get("Properties", "Special Values"), "time scale special text color"));
        timeScalePanel.add(createRow(Translations.get("Properties", "id_session_separator"), "session separator color"));
        timeScalePanel.add(Box.createVerticalStrut(5));
        JPanel informationPanel = new JPanel();
        titledBorder = BorderFactory.createTitledBorder(Translations.get("Properties", "Information"));
        titledBorder.setTitleFont(font);
        informationPanel.setBorder(titledBorder);
        informationPanel.setLayout(new BoxLayout(informationPanel, BoxLayout.Y_AXIS));
        informationPanel.add(createRow(Translations.get("Properties", "Information"), "info text color"));
        informationPanel.add(createRow(Translations.get("Properties", "Higher Value"), "info higher value color"));
        informationPanel.add(createRow(Translations.get("Properties", "Lower Value"), "info lower value color"));
        informationPanel.add(createRow(Translations.get("Properties", "Background"), "info box color"));
        informationPanel.add(Box.createVerticalStrut(5));
        ComponentPanel scrollPanel = new ComponentPanel();
        ComponentPanel scrollOptionsPanel = new ComponentPanel();
        // With the row count fixed at 1, GridLayout ignores the column argument and derives
        // columns from the component count. The four options added below therefore sit in four
        // equal cells of one row.
        scrollOptionsPanel.setLayout(new GridLayout(1, 3));
        // The option strip stays at 20 pixels tall whatever the font size.
        scrollOptionsPanel.setFixedHeight(20);
        // Order in the strip is vertical, horizontal, crosshair, none, which differs from the
        // order they were added to the radio group. Each radio button is paired with its icon.
        scrollOptionsPanel.add(createScrollOptionPanel(scrollVerticalOption, IconLoader.getIcon("Vertical Line")));
        scrollOptionsPanel.add(createScrollOptionPanel(scrollHorizontalOption, IconLoader.getIcon("Horizontal Line")));
        scrollOptionsPanel.add(createScrollOptionPanel(scrollCrosshairOption, IconLoader.getIcon("Crosshair Lines")));
        scrollOptionsPanel.add(createScrollOptionPanel(scrollNoneOption, IconLoader.getIcon("No Cursor")));
        scrollPanel.setLayout(new BoxLayout(scrollPanel, BoxLayout.Y_AXIS));
        scrollPanel.add(createRow(Translations.get("Properties", "Color"), "scroll color"));
        scrollPanel.add(createRow(Translations.get("Properties", "Text"), "scroll text color"));
        scrollPanel.add(createRow(Translations.get("Properties", "Width"), "scroll width"));
        scrollPanel.add(Box.createVerticalStrut(10));
        scrollPanel.add(scrollOptionsPanel);
        scrollPanel.add(Box.createVerticalStrut(5));
        titledBorder = BorderFactory.createTitledBorder(Translations.get("Charts", "scrollType"));
        titledBorder.setTitleFont(font);
        scrollPanel.setBorder(titledBorder);
        ComponentPanel tooltipPanel = new ComponentPanel();
        titledBorder = BorderFactory.createTitledBorder(Translations.get("Properties", "Tooltip"));
        titledBorder.setTitleFont(font);
        tooltipPanel.setBorder(titledBorder);
        tooltipPanel.setLayout(new BoxLayout(tooltipPanel, BoxLayout.Y_AXIS));
        tooltipPanel.add(createRow(Translations.get("Properties", "Box"), "Tooltip box color"));
        tooltipPanel.add(createRow(Translations.get("Properties", "Text"), "Tooltip text color"));
        // Cast expects an Integer value. A missing or non-Integer setting throws here, and the
        // exception escapes createContentPanel.
        Integer tooltipTransparency = (Integer) getConfig().getSetting("Tooltip transparency").getValue();
        TransparencySlider tooltipSlider = new TransparencySlider("", tooltipTransparency.intValue());
        tooltipPanel.add(Box.createVerticalStrut(10));
        tooltipPanel.add(createSliderRow(Translations.get("Properties", "Transparency"), tooltipSlider));
        tooltipPanel.add(Box.createVerticalStrut(5));
        JPanel dataViewTypePanel = new JPanel();
        // Selection among view types is exclusive through this group. Bars starts selected, so it
        // stays selected if the saved view matches no case in loadActiveDataView.
        ButtonGroup dataViewGroup = new ButtonGroup();
        // No action command is set for Bars. Swing then reports the button text, the translated
        // label, as the command, unlike the buttons below with fixed English commands.
        barsButton = new JRadioButton(Translations.get("Properties", "Bars"));
        barsButton.setFont(font);
        barsButton.addActionListener(dataViewListener);
        barsButton.setSelected(true);
        dataViewGroup.add(barsButton);
        candlesButton = new JRadioButton(Translations.get("Properties", "Candles"));
        candlesButton.setFont(font);
        candlesButton.setActionCommand("Candles");
        candlesButton.addActionListener(dataViewListener);
        dataViewGroup.add(candlesButton);
        linesButton = new JRadioButton(Translations.get("Properties", "Lines"));
        linesButton.setFont(font);
        linesButton.setActionCommand("Lines");
        linesButton.addActionListener(dataViewListener);
        dataViewGroup.add(linesButton);
        areaButton = new JRadioButton(Translations.get("Charts", "area_view"));
        areaButton.setFont(font);
        areaButton.setActionCommand("Area");
        areaButton.addActionListener(dataViewListener);
        dataViewGroup.add(areaButton);
        pointFigureButton = new JRadioButton(Translations.get("Properties", "Point & Figure"));
        pointFigureButton.setFont(font);
        pointFigureButton.addActionListener(dataViewListener);
        pointFigureButton.setActionCommand("Point & Figure");
        dataViewGroup.add(pointFigureButton);
        // View types sit in two rows: bars, lines, area on the first and candles, point & figure
        // on the second. Glue between buttons spreads them across the row.
        ComponentPanel firstTypeRow = new ComponentPanel();
        firstTypeRow.setLayout(new BoxLayout(firstTypeRow, BoxLayout.X_AXIS));
        firstTypeRow.add(barsButton);
        firstTypeRow.add(Box.createHorizontalGlue());
        firstTypeRow.add(linesButton);
        firstTypeRow.add(Box.createHorizontalGlue());
        firstTypeRow.add(areaButton);
        // Row height is the font height but never below 15 pixels; for example, a 12-pixel font
        // height still gives 15.
        firstTypeRow.setFixedHeight(Math.max(fontHeight, 15));
        ComponentPanel secondTypeRow = new ComponentPanel();
        secondTypeRow.setLayout(new BoxLayout(secondTypeRow, BoxLayout.X_AXIS));
        secondTypeRow.add(candlesButton);
        secondTypeRow.add(Box.createHorizontalGlue());
        secondTypeRow.add(pointFigureButton);
        secondTypeRow.setFixedHeight(Math.max(fontHeight, 15));
        titledBorder = BorderFactory.createTitledBorder(Translations.get("General", "Chart Type - In preview"));
        titledBorder.setTitleFont(font);
        dataViewTypePanel.setBorder(titledBorder);
        dataViewTypePanel.setLayout(new BoxLayout(dataViewTypePanel, BoxLayout.Y_AXIS));
        dataViewTypePanel.add(firstTypeRow);
        dataViewTypePanel.add(secondTypeRow);
        JPanel generalTab = new JPanel();
        SpringLayout generalLayout = new SpringLayout();
        generalTab.setLayout(generalLayout);
        generalTab.add(generalPanel);
        generalTab.add(informationPanel);
        generalTab.add(tooltipPanel);
        generalTab.add(valuesScalePanel);
        generalTab.add(timeScalePanel);
        generalTab.add(scrollPanel);
        // A 5-pixel gap separates panels from each other and from the tab's top and left edges,
        // horizontally and vertically.
        Spring xGap = Spring.constant(5);
        Spring yGap = Spring.constant(5);
        // Reused list: first the six General panels, later cleared and refilled with the six
        // Dataviews panels.
        Vector panels = new Vector<>();
        panels.addElement(generalPanel);
        panels.addElement(informationPanel);
        panels.addElement(tooltipPanel);
        panels.addElement(valuesScalePanel);
        panels.addElement(timeScalePanel);
        panels.addElement(scrollPanel);
        // The column width is the Spring.max of all six panels' widths, so each column is as wide
        // as the widest panel.
        Spring columnWidth = computeMaxWidth(generalLayout, panels);
        // Every panel gets the same width spring, so the three columns line up and each pair in a
        // column has equal width.
        applyWidth(generalLayout, panels, columnWidth);
        // Three columns: general/information, values/time scale, tooltip/scroll
        SpringLayout.Constraints generalConstraints = generalLayout.getConstraints(generalPanel);
        // Each top panel is placed at the gap. The panel below it is placed one gap under its
        // South edge, and the next column starts one gap right of the previous column's East edge.
        generalConstraints.setX(xGap);
        generalConstraints.setY(yGap);
        SpringLayout.Constraints informationConstraints = generalLayout.getConstraints(informationPanel);
        informationConstraints.setX(xGap);
        informationConstraints.setY(Spring.sum(yGap, generalConstraints.getConstraint("South")));
        SpringLayout.Constraints valuesScaleConstraints = generalLayout.getConstraints(valuesScalePanel);
        valuesScaleConstraints.setX(Spring.sum(xGap, generalConstraints.getConstraint("East")));
        valuesScaleConstraints.setY(yGap);
        SpringLayout.Constraints timeScaleConstraints = generalLayout.getConstraints(timeScalePanel);
        timeScaleConstraints.setX(Spring.sum(xGap, generalConstraints.getConstraint("East")));
        timeScaleConstraints.setY(Spring.sum(yGap, valuesScaleConstraints.getConstraint("South")));
        SpringLayout.Constraints tooltipConstraints = generalLayout.getConstraints(tooltipPanel);
        tooltipConstraints.setX(Spring.sum(xGap, valuesScaleConstraints.getConstraint("East")));
        tooltipConstraints.setY(yGap);
        SpringLayout.Constraints scrollConstraints = generalLayout.getConstraints(scrollPanel);
        scrollConstraints.setX(Spring.sum(xGap, valuesScaleConstraints.getConstraint("East")));
        scrollConstraints.setY(Spring.sum(yGap, tooltipConstraints.getConstraint("South")));
        // Tab bottom is the information panel's bottom plus 15 pixels and four font heights. For
        // example, with fontHeight 16 that is 5 + 64 + 10 = 79 pixels. The information panel sets
        // the height of the whole tab.
        generalLayout.putConstraint("South", generalTab, 5 + fontHeight * 4 + 10, "South", informationPanel);
        // Tab width ends one gap past the tooltip panel, the top of the third column, which fixes
        // the tab's preferred width.
        generalLayout.putConstraint("East", generalTab, xGap, "East", tooltipPanel);
        ComponentPanel barsPanel = createBarsPanel();
        ComponentPanel candlesPanel = createCandlesPanel();
        ComponentPanel linesPanel = createLinesPanel();
        ComponentPanel areaPanel = createAreaPanel();
        ComponentPanel pointFigurePanel = createPointFigurePanel();
        ComponentPanel dataViewsTab = new ComponentPanel();
        SpringLayout dataViewsLayout = new SpringLayout();
        dataViewsTab.setLayout(dataViewsLayout);
        dataViewsTab.add(barsPanel);
        dataViewsTab.add(candlesPanel);
        dataViewsTab.add(dataViewTypePanel);
        dataViewsTab.add(linesPanel);
        dataViewsTab.add(areaPanel);
        dataViewsTab.add(pointFigurePanel);
        // Two columns sharing the width of the three general columns
        Spring dataViewWidth = Spring.constant((columnWidth.getValue() * 3 + 10) / 2 + 5);
        // Clearing reuses the vector for the Dataviews panels. The General panels keep the springs
        // already applied to them.
        panels.clear();
        panels.addElement(barsPanel);
        panels.addElement(candlesPanel);
        panels.addElement(dataViewTypePanel);
        panels.addElement(linesPanel);
        panels.addElement(areaPanel);
        panels.addElement(pointFigurePanel);
        // All six Dataviews panels share the fixed width, so both columns match.
        applyWidth(dataViewsLayout, panels, dataViewWidth);
        SpringLayout.Constraints barsConstraints = dataViewsLayout.getConstraints(barsPanel);
        barsConstraints.setX(xGap);
        barsConstraints.setY(yGap);
        SpringLayout.Constraints candlesConstraints = dataViewsLayout.getConstraints(candlesPanel);
        candlesConstraints.setX(xGap);
        candlesConstraints.setY(Spring.sum(yGap, barsConstraints.getConstraint("South")));
        SpringLayout.Constraints dataViewTypeConstraints = dataViewsLayout.getConstraints(dataViewTypePanel);
        dataViewTypeConstraints.setX(xGap);
        dataViewTypeConstraints.setY(Spring.sum(yGap, candlesConstraints.getConstraint("South")));
        SpringLayout.Constraints linesConstraints = dataViewsLayout.getConstraints(linesPanel);
        // Left column: bars, candles, then the view-type selector. Right column: lines, area,
        // point & figure, offset one gap from the bars panel's East edge.
        linesConstraints.setX(Spring.sum(xGap, barsConstraints.getConstraint("East")));
        linesConstraints.setY(yGap);
        SpringLayout.Constraints areaConstraints = dataViewsLayout.getConstraints(areaPanel);
        areaConstraints.setX(Spring.sum(xGap, barsConstraints.getConstraint("East")));
        areaConstraints.setY(Spring.sum(yGap, linesConstraints.getConstraint("South")));
        SpringLayout.Constraints pointFigureConstraints = dataViewsLayout.getConstraints(pointFigurePanel);
        pointFigureConstraints.setX(Spring.sum(xGap, barsConstraints.getConstraint("East")));
        pointFigureConstraints.setY(Spring.sum(yGap, areaConstraints.getConstraint("South")));
        tabbedPane.addTab(Translations.get("Properties", "General"), generalTab);
        tabbedPane.addTab(Translations.get("General", "Dataviews"), dataViewsTab);
        // Order Entry tab is added only when the feature gate allows it, so the tab count is two
        // or three.
        if (CVS.FeatureGate.hasOrderEntry()) {
            tabbedPane.addTab(Translations.get("Properties", "Order Entry"), createOrderEntryPanel());
        }
        ComponentPanel previewPanel = new ComponentPanel();
        titledBorder = BorderFactory.createTitledBorder(Translations.get("Properties", "Preview"));
        titledBorder.setTitleFont(font);
        previewPanel.setBorder(titledBorder);
        LayeredPreviewPanel preview = getThemeSelector();
        // The General tab is the container of generalLayout, so its constraints carry the width
        // set by the East constraint above.
        SpringLayout.Constraints generalTabConstraints = generalLayout.getConstraints(generalTab);
        // Scale the preview height with the font size
        preview.setHeight2((int) (170.0 * Math.max(1.0F, font.getSize() / 12.0F)));
        // Preview width follows the General tab's computed width plus 2 pixels, so the preview
        // spans the same width as the tabs.
        preview.setWidth2(generalTabConstraints.getWidth().getValue() + 2);
        previewPanel.add(preview);
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        // Glue above, between and below the two parts shares any extra height, keeping tabs and
        // preview centred vertically.
        contentPanel.add(Box.createVerticalGlue());
        contentPanel.add(tabbedPane);
        contentPanel.add(Box.createVerticalGlue());
        contentPanel.add(previewPanel);
        contentPanel.add(Box.createVerticalGlue());
        return contentPanel;
    }

    /**
     * Removes the shared action listener from the four scroll options, disposes them and the wicks
     * check box, then runs the base dispose.
     */
    @Override
    public void dispose() {
        // When canClose() reports true, the method returns here and neither the controls nor the
        // base class are disposed.
        if (canClose()) return;

        // Listeners come off before the controls are disposed. Each call fetches the base listener
        // again, so it must return the instance added in the constructor for removal to match.
        scrollHorizontalOption.removeActionListener(getActionListener());
        scrollVerticalOption.removeActionListener(getActionListener());
        scrollCrosshairOption.removeActionListener(getActionListener());
        scrollNoneOption.removeActionListener(getActionListener());

        scrollCrosshairOption.dispose();
        scrollHorizontalOption.dispose();
        scrollVerticalOption.dispose();
        scrollNoneOption.dispose();
        wicksCheckBox.dispose();

        super.dispose();
    }

    /**
     * Identifier of this editor's theme section.
     */
    @Override
    public String getThemeKey() {
        return "Charts";
    }

    /**
     * Calls the base constructor and then wires events onto controls that createContentPanel
     * assigned. The fields have no initializers, so values set during super(config) are not reset
     * afterwards.
     */
    public ChartsThemeEditor(ModuleConfig config) {
        // Module config
        super(config);

        // Register events
        try {
            // Each scroll option reports to the base action listener, which reaches onCommand with
            // the option's command string.
            scrollHorizontalOption.addActionListener(getActionListener());
            scrollVerticalOption.addActionListener(getActionListener());
            scrollCrosshairOption.addActionListener(getActionListener());
            scrollNoneOption.addActionListener(getActionListener());

            // Each check change of the wicks box writes the setting and repaints the preview.
            wicksCheckBox.addCheckListener((b, checkState) -> saveWicksSetting());

            // Load setting
            loadWicksSetting();
            // Runs after wicks loading. A failure in either load, such as a null setting value,
            // skips the rest and is reported below rather than thrown.
            loadActiveDataView();
        } catch (Throwable e) {
            // Any Throwable, including a NullPointerException from controls that were never built,
            // is reported, and construction still completes.
            ErrorReporter.report(e, this.getClass(), "Create charts module theme editor");
        }
    }

    /**
     * Returns a spring whose value is the largest width among the given components' constraints.
     * The seed is a zero constant, so an empty vector gives width 0.
     */
    private Spring computeMaxWidth(SpringLayout layout, Vector v) {
        Spring w = Spring.constant(0);

        for (int i = 0; i < v.size(); i++) {
            Component c = (Component)v.elementAt(i);
            SpringLayout.Constraints constraints = layout.getConstraints(c);
            Spring width = constraints.getWidth();
            // Spring.max composes springs instead of reading numbers, so the result is computed
            // when the layout asks for it.
            w = Spring.max(w, width);

        }
        return w;
    }

    /**
     * Sets one shared width spring on every component in the vector, so all of them resize
     * together.
     */
    private void applyWidth(SpringLayout layout, Vector v, Spring width) {
        for (int i = 0; i < v.size(); i++) {
            Component c = (Component)v.elementAt(i);
            SpringLayout.Constraints constraints = layout.getConstraints(c);
            constraints.setWidth(width);

        }
    }

    /**
     * Builds one grid cell holding a scroll radio option followed by its icon label.
     */
    private ComponentPanel createScrollOptionPanel(RadioButton option, ImageIcon icon) {
        ComponentPanel panel = new ComponentPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        // Glue on both sides centres the option and icon inside their grid cell.
        panel.add(Box.createHorizontalGlue());
        panel.add(option);
        panel.add(new JLabel(icon));
        panel.add(Box.createHorizontalGlue());
        return panel;
    }

    /**
     * Panel of two bar color rows and the bar size row, each tied to its setting key.
     */
    private ComponentPanel createBarsPanel() {
        ComponentPanel panel = new ComponentPanel();
        titledBorder = BorderFactory.createTitledBorder(Translations.get("Properties", "Bars Settings"));
        titledBorder.setTitleFont(font);
        panel.setBorder(titledBorder);
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        // Zero-height struts add no visible space between rows.
        panel.add(Box.createVerticalStrut(0));
        panel.add(createRow(Translations.get("Properties", "Open < Close"), "bars dataview higher close color"));
        panel.add(Box.createVerticalStrut(0));
        panel.add(createRow(Translations.get("Properties", "Open > Close"), "bars dataview higher open color"));
        panel.add(Box.createVerticalStrut(0));
        panel.add(createRow(Translations.get("Properties", "Size"), "bars dataview size"));
        panel.add(Box.createVerticalStrut(0));
        return panel;
    }

    /**
     * Panel of the line color and width rows for the lines view.
     */
    private ComponentPanel createLinesPanel() {
        ComponentPanel panel = new ComponentPanel();
        titledBorder = BorderFactory.createTitledBorder(Translations.get("Properties", "Lines Settings"));
        titledBorder.setTitleFont(font);
        panel.setBorder(titledBorder);
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(Box.createVerticalStrut(0));
        panel.add(createRow(Translations.get("Properties", "Color"), "lines dataview color"));
        panel.add(Box.createVerticalStrut(0));
        panel.add(createRow(Translations.get("Properties", "Width"), "lines dataview width"));
        panel.add(Box.createVerticalStrut(0));
        return panel;
    }

    /**
     * Panel of the area color and width rows for the area view.
     */
    private ComponentPanel createAreaPanel() {
        ComponentPanel panel = new ComponentPanel();
        titledBorder = BorderFactory.createTitledBorder(Translations.get("Properties", "Area Settings"));
        titledBorder.setTitleFont(font);
        panel.setBorder(titledBorder);
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(Box.createVerticalStrut(0));
        panel.add(createRow(Translations.get("Properties", "Color"), "area dataview color"));
        panel.add(Box.createVerticalStrut(0));
        panel.add(createRow(Translations.get("Properties", "Width"), "area dataview width"));
        panel.add(Box.createVerticalStrut(0));
        return panel;
    }

    /**
     * Besides building the candle panel, it assigns wicksCheckBox, which the constructor and
     * dispose use later. It must therefore run inside createContentPanel before either of them.
     */
    private ComponentPanel createCandlesPanel() {
        wicksCheckBox = new CVSCheckBox("Enable Wicks", Translations.get("Properties", "Wicks Color"));
        ComponentPanel panel = new ComponentPanel();
        titledBorder = BorderFactory.createTitledBorder(Translations.get("Properties", "Candles Settings"));
        titledBorder.setTitleFont(font);
        panel.setBorder(titledBorder);
        ComponentPanel wicksRow = new ComponentPanel();
        wicksRow.setLayout(new BoxLayout(wicksRow, BoxLayout.X_AXIS));
        wicksCheckBox.setFont(font);
        // Label width is the pixel width of "Wicks Color" in the plain font plus 30. For a
        // 70-pixel string that gives 100 pixels.
        wicksCheckBox.setLabelWidth(fontMetrics3.stringWidth("Wicks Color") + 30);
        wicksRow.add(wicksCheckBox);
        wicksRow.add(Box.createHorizontalGlue());
        // The wicks color control comes from the setting itself and is pushed to the right edge of
        // the row by the glue before it.
        wicksRow.add(getConfig().getSetting("candles dataview wicks color").getOrCreateComponent());
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(Box.createVerticalStrut(0));
        panel.add(createRow(Translations.get("Properties", "Open < Close"), "candles dataview higher close color"));
        panel.add(Box.createVerticalStrut(0));
        panel.add(createRow(Translations.get("Properties", "Open > Close"), "candles dataview higher open color"));
        panel.add(Box.createVerticalStrut(0));
        panel.add(wicksRow);
        panel.add(Box.createVerticalStrut(0));
        panel.add(createRow(Translations.get("Properties", "Size"), "candles dataview size"));
        panel.add(Box.createVerticalStrut(0));
        return panel;
    }

    private ComponentPanel createPointFigurePanel() {
        ComponentPanel panel = new ComponentPanel();
        titledBorder = BorderFactory.createTitledBorder(Translations.get("Properties", "Point & Figure Settings"));
        titledBorder.setTitleFont(font);
        panel.setBorder(titledBorder);
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(Box.createVerticalStrut(0));
        panel.add(createRow(Translations.get("Properties", "X Color"), "pnf dataview x color"));
        panel.add(Box.createVerticalStrut(0));
        panel.add(createRow(Translations.get("Properties", "O Color"), "pnf dataview o color"));
        panel.add(Box.createVerticalStrut(0));
        panel.add(createRow(Translations.get("Properties", "Month Color"), "pnf dataview month color"));
        panel.add(Box.createVerticalStrut(0));
        panel.add(createRow(Translations.get("Properties", "Size"), "pnf dataview size"));
        panel.add(Box.createVerticalStrut(0));
        return panel;
    }

    /**
     * Builds the Order Entry tab: arrow colors and two transparency sliders on the left, and the
     * horizontal line and profit/loss panels stacked on the right.
     */
    private ComponentPanel createOrderEntryPanel() {
        ComponentPanel arrowsPanel = new ComponentPanel();
        arrowsPanel.setLayout(new BoxLayout(arrowsPanel, BoxLayout.Y_AXIS));
        arrowsPanel.add(createRow(Translations.get("Properties", "Buy"), "Arrow buy color"));
        arrowsPanel.add(createRow(Translations.get("OrderEntry", "Sell"), "Arrow sell color"));
        arrowsPanel.add(createRow(Translations.get("Properties", "Flat"), "Arrow flat color"));
        arrowsPanel.add(createRow(Translations.get("Properties", "Aggregate"), "Arrow aggregate color"));
        arrowsPanel.add(createRow(Translations.get("General", "Order Text"), "Order arrow text color"));
        arrowsPanel.add(createRow(Translations.get("General", "Position Text"), "Position arrow text color"));
        // Each slider starts at its stored Integer value. A missing or non-Integer setting throws
        // from this method.
        Integer orderTransparency = (Integer) getConfig().getSetting("Order arrow transparency").getValue();
        TransparencySlider orderSlider = new TransparencySlider("", orderTransparency.intValue());
        Integer positionTransparency = (Integer) getConfig().getSetting("Position arrow transparency").getValue();
        TransparencySlider positionSlider = new TransparencySlider("", positionTransparency.intValue());
        arrowsPanel.add(Box.createVerticalStrut(5));
        arrowsPanel.add(createSliderRow(Translations.get("Properties", "Order Transparency"), orderSlider));
        arrowsPanel.add(Box.createVerticalStrut(5));
        arrowsPanel.add(createSliderRow(Translations.get("Properties", "Position Transparency"), positionSlider));
        titledBorder = BorderFactory.createTitledBorder(Translations.get("Properties", "Arrow(s) displayed on charts"));
        titledBorder.setTitleFont(font);
        arrowsPanel.setBorder(titledBorder);
        ComponentPanel profitLossPanel = new ComponentPanel();
        profitLossPanel.setLayout(new BoxLayout(profitLossPanel, BoxLayout.Y_AXIS));
        profitLossPanel.add(createRow(Translations.get("Properties", "Gain"), "Profit/loss gain color"));
        profitLossPanel.add(createRow(Translations.get("Properties", "Loss"), "Profit/loss loss color"));
        profitLossPanel.add(createRow(Translations.get("Properties", "Breakeven"), "Profit/loss breakeven color"));
        Integer profitLossTransparency = (Integer) getConfig().getSetting("Profit/loss transparency").getValue();
        TransparencySlider profitLossSlider = new TransparencySlider("", profitLossTransparency.intValue());
        profitLossPanel.add(Box.createVerticalStrut(5));
        profitLossPanel.add(createSliderRow(Translations.get("Properties", "Transparency"), profitLossSlider));
        titledBorder = BorderFactory.createTitledBorder(Translations.get("General", "How to Display Profit / Loss"));
        titledBorder.setTitleFont(font);
        profitLossPanel.setBorder(titledBorder);
        ComponentPanel horizontalLinePanel = new ComponentPanel();
        // The two-row grid gives the color and width rows equal heights.
        horizontalLinePanel.setLayout(new GridLayout(2, 1));
        horizontalLinePanel.add(createRow(Translations.get("Properties", "Color"), "Horizontal line color"));
        horizontalLinePanel.add(createRow(Translations.get("Properties", "Width"), "Horizontal line width"));
        titledBorder = BorderFactory.createTitledBorder(Translations.get("Properties", "Horizontal Line"));
        titledBorder.setTitleFont(font);
        horizontalLinePanel.setBorder(titledBorder);
        ComponentPanel rightColumn = new ComponentPanel();
        rightColumn.setLayout(new BoxLayout(rightColumn, BoxLayout.Y_AXIS));
        rightColumn.add(horizontalLinePanel);
        rightColumn.add(Box.createVerticalStrut(5));
        rightColumn.add(profitLossPanel);
        ComponentPanel columnsPanel = new ComponentPanel();
        // Grid of one row and two columns gives both columns the same width, with 5-pixel gaps.
        columnsPanel.setLayout(new GridLayout(1, 2, 5, 5));
        columnsPanel.add(arrowsPanel);
        columnsPanel.add(rightColumn);
        columnsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        ComponentPanel orderEntryPanel = new ComponentPanel();
        orderEntryPanel.setLayout(new BorderLayout());
        // Placed at North of a BorderLayout, the columns keep their preferred height instead of
        // stretching to fill the tab.
        orderEntryPanel.add(columnsPanel, "North");
        return orderEntryPanel;
    }

    /**
     * Builds a row with a label on the left and the slider pushed to the right, after fixing the
     * slider's focus and size.
     */
    private ComponentPanel createSliderRow(String text, TransparencySlider slider) {
        ComponentPanel row = new ComponentPanel();
        slider.setFocusable(false);
        // Slider is 100 by 20 pixels. On Linux it is then enlarged to 35 pixels tall.
        slider.setPreferredDimensions(100, 20);
        if (OperatingSystem.detect().equals(OperatingSystem.LINUX)) {
            slider.setPreferredDimensions(100, 35);
        }
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
        AutoSizeLabel label = new AutoSizeLabel(text);
        label.setFont(font);
        // Label height matches the font height, so rows scale with the font.
        label.setFixedHeight(fontHeight);
        row.add(label);
        row.add(Box.createHorizontalGlue());
        row.add(slider);
        return row;
    }

    /**
     * Mirrors four color properties into ChartsModuleTheme before the base handling. The casts
     * require the module config to be a ChartsModuleTheme and the values to be Colors; otherwise a
     * ClassCastException is thrown. All other properties go only to the base class.
     */
    @Override
    protected void onPropertyChanged(Property property) {
        // The four names differ, so at most one branch runs for a given property.
        if (property.getName().equals("background color")) {
            ((ChartsModuleTheme) getConfig()).applyColorTheme((Color) property.getValue());
        }
        if (property.getName().equals("scroll color")) {
            ((ChartsModuleTheme) getConfig()).applyScrollTextColor((Color) property.getValue());
        }
        if (property.getName().equals("Tooltip box color")) {
            ((ChartsModuleTheme) getConfig()).applyTooltipTextColor((Color) property.getValue());
        }
        if (property.getName().equals("info box color")) {
            ((ChartsModuleTheme) getConfig()).applyInfoValueColors((Color) property.getValue());
        }
        // The base handling runs after the mirroring, so it sees ChartsModuleTheme already
        // updated.
        super.onPropertyChanged(property);
    }

    /**
     * Picks the scroll option from three flags. Both axis flags give crosshair; one axis flag
     * gives that axis; "hide scroll" counts only when neither axis flag is set.
     */
    private void loadScrollSetting() {
        boolean horizontal = readFlag("show scroll H axe");
        boolean vertical = readFlag("show scroll V axe");
        boolean hidden = readFlag("hide scroll");
        // Example: H true and V false selects horizontal even if "hide scroll" is true. All three
        // false leaves every option unselected.
        if (horizontal && vertical) {
            scrollCrosshairOption.setSelected(true);
        } else if (horizontal) {
            scrollHorizontalOption.setSelected(true);
        } else if (vertical) {
            scrollVerticalOption.setSelected(true);
        } else if (hidden) {
            scrollNoneOption.setSelected(true);
        }
    }

    /**
     * Writes all three flags for the selected option, so each choice leaves a combination that
     * loadScrollSetting maps back to the same option.
     */
    private void saveScrollSetting() {
        // Each branch sets "hide scroll" explicitly, so switching away from None clears it.
        if (scrollHorizontalOption.isSelected()) {
            writeFlag("hide scroll", false);
            writeFlag("show scroll H axe", true);
            writeFlag("show scroll V axe", false);
        } else if (scrollVerticalOption.isSelected()) {
            writeFlag("hide scroll", false);
            writeFlag("show scroll H axe", false);
            writeFlag("show scroll V axe", true);
        } else if (scrollCrosshairOption.isSelected()) {
            writeFlag("hide scroll", false);
            writeFlag("show scroll H axe", true);
            writeFlag("show scroll V axe", true);
        } else if (scrollNoneOption.isSelected()) {
            writeFlag("hide scroll", true);
            writeFlag("show scroll V axe", false);
            writeFlag("show scroll H axe", false);
        }
    }

    /**
     * Returns the Boolean value of a setting. A missing setting, a non-Boolean value or a null
     * value all end in false.
     */
    private boolean readFlag(String key) {
        try {
            return (Boolean) getConfig().getSetting(key).getValue();
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Stores the boolean as a Boolean setting value, reporting any failure instead of throwing.
     */
    private void writeFlag(String key, boolean value) {
        try {
            getConfig().getSetting(key).setValue(value ? Boolean.TRUE : Boolean.FALSE);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Save flag to theme");
        }
    }

    /**
     * Routes the four scroll commands to saveScrollSetting. Every other command goes to the base
     * class.
     */
    @Override
    protected void onCommand(String command) {
        // Matches the exact strings the scroll options were built with.
        if (!command.equals("Scroll Horizontal") && !command.equals("Scroll Vertical") && !command.equals("Scroll Crosshair")
                && !command.equals("Scroll None")) {
            super.onCommand(command);
        } else {
            saveScrollSetting();
            // After saving, property-change handling runs again with the scroll color setting,
            // which passes that color to ChartsModuleTheme and then to the base handling.
            onPropertyChanged(getConfig().getSetting("scroll color"));
        }
    }

    /**
     * Copies the stored wicks flag into the check box. A null value fails on unboxing and ends in
     * the constructor's catch.
     */
    private void loadWicksSetting() {
        Boolean enabled = (Boolean) getConfig().getSetting("candles dataview enable wicks").getValue();
        // wicksCheckBox must exist here, so createCandlesPanel has to have run.
        wicksCheckBox.setSelected(enabled);
    }

    /**
     * Writes the check box state as a Boolean setting and then asks the preview to repaint.
     */
    private void saveWicksSetting() {
        ModuleConfig moduleConfig = getConfig();
        Boolean enabled = wicksCheckBox.isSelected() ? Boolean.TRUE : Boolean.FALSE;
        moduleConfig.getSetting("candles dataview enable wicks").setValue(enabled);
        // Repainting right after the write makes the preview show the new wicks state.
        getThemeSelector().repaintPreview();
    }

    /**
     * Selects the view-type button named by the "Active DataView" setting.
     */
    private void loadActiveDataView() {
        // Switching on a null String throws a NullPointerException, which the constructor's catch
        // reports.
        switch ((String) getConfig().getSetting("Active DataView").getValue()) {
            case "Bars":
                barsButton.setSelected(true);
                break;
            case "Lines":
                linesButton.setSelected(true);
                break;
            case "Candles":
                candlesButton.setSelected(true);
                break;
            case "Area":
                areaButton.setSelected(true);
                break;
            case "Point & Figure":
                pointFigureButton.setSelected(true);
                break;
            // Unknown names change nothing, so Bars, selected during construction, stays selected.
            default:
                break;
        }
    }
}
