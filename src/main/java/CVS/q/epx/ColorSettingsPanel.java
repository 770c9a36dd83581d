/*
 * Builds a popup in which the user edits the row colours, highlight colours, font and row insets
 * of E-px quote tables. It works on a clone of the AppearanceSettings it is given. Colour rows sit
 * on the left and highlight, font and inset controls on the right, above a live PreviewTable and
 * the button bar; each row's editor is the component of the matching Property. A ColumnDef
 * observer is attached to every property while the popup is shown and detached when it hides.
 * Given a changed property, applyPropertyChange derives the dependent colours and refreshes the
 * preview height. ButtonListener and EnterEscapeHandler send the Apply, Cancel, theme and
 * apply-to-all actions back into this class.
 */
package CVS.q.epx;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.LabeledControlPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.font.FontEditor;
import CVS.ComponentsV2.font.FontUtils;
import CVS.ComponentsV2.panes.FramePrefsPane;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.contentpanes.CVSModulesFactory;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.themes.ColorUtils;
import CVS.themes.ModuleConfig;
import CVS.themes.ThemesManager;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;
import CVS.workspace.AbstractContentPane;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class ColorSettingsPanel extends PopupContent {

    /**
     * Created anew on each show and attached to every property; it is null while hidden, which is
     * what unregisterObserver tests.
     */
    private ColumnDef observer;
    private EnterEscapeHandler keyHandler;

    /**
     * Header and sample rows for the preview table; each of the seven rows holds one value per
     * column.
     */
    static String[] columnNames = { Messages.getMessage("General", "Contract"),  //$NON-NLS-1$
                                    "Last", //$NON-NLS-1$
                                    "Change", //$NON-NLS-1$
                                    "Time"}; //$NON-NLS-1$

    static String[][] rowData = { { "EDM8", "97.1800", "-0.00030", "09:54:20" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

                                  { "EDU8", "97.0505", "-0.00040", "09:54:20" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

                                  { "EDZ8", "97.04610", "-0.00050", "09:54:20" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

                                  { "EDH9", "97.04190", "-0.00050", "09:54:20" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

                                  { "EDM9", "97.03790", "-0.00050", "09:54:20" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

                                  { "EDU9", "97.03410", "-0.00050", "09:54:20" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

                                  { "EDZ9", "97.03030", "-0.00060", "09:54:20" } }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

    /**
     * The plain default font and its metrics size the toolbar buttons, property rows and border
     * titles, so both must be set before buildToolbar and buildLayout run.
     */
    private Font font;
    private FontMetrics fontMetrics;

    private PreviewPanel previewPanel = new PreviewPanel(this);

    /**
     * Package-visible so EnterEscapeHandler can route Enter and Escape through the same commands
     * as the buttons.
     */
    ButtonListener buttonListener = new ButtonListener(this);

    /**
     * Working copy that the controls and the preview read; destroy disposes it and sets it to
     * null, after which getProperties and the preview table can no longer use it.
     */
    AppearanceSettings settings;
    /**
     * Set to true only by the Apply command, from the button or from Enter; Cancel and Escape hide
     * the popup without setting it, so callers use isApplied to tell the two apart.
     */
    boolean applied;

    // gui
    private FramePrefsPane buttonBar;
    private LabeledControlPanel moduleView;
    private JPanel optionsPanel;
    private FontEditor fontChooser;

    /**
     * Steps run in dependency order: metrics before the toolbar that measures with them, the
     * toolbar before the moduleView that wraps it, and the font editor before buildLayout places
     * it. Key listeners come last because optionsPanel and previewPanel are set inside
     * buildLayout.
     */
    public ColorSettingsPanel(AppearanceSettings source)
    {
        this.settings = (AppearanceSettings)source.clone();
        keyHandler = new EnterEscapeHandler(this);
        font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        fontMetrics = FallbackFont.getMetrics(font);
        buttonBar = buildToolbar();
        moduleView = new LabeledControlPanel(buttonBar, "CVS.Modules.EPXModule", 0);
        fontChooser = FontUtils.createEditor(settings.getFontAdapter(), true);
        buildLayout();
        SwingUtils2.addKeyListenerRecursively(optionsPanel, keyHandler);
        SwingUtils2.addKeyListenerRecursively(previewPanel, keyHandler);
    }

    public PropertyContainer getProperties() {
        return settings.getSettings();
    }

    public boolean isApplied() {
        return applied;
    }

    @Override
    public void destroy()
    {
        if(canClose()) return;

        // Key listeners come off the same two panels they were added to in the constructor.
        SwingUtils2.removeKeyListenerRecursively(optionsPanel, keyHandler);
        SwingUtils2.removeKeyListenerRecursively(previewPanel, keyHandler);

        // After this the panel must not be shown again, since getProperties and the preview table
        // read settings.
        settings.dispose();
        settings = null;
        moduleView.destroy();
        buttonBar.removeListener(buttonListener);
        buttonBar.destroy();
        super.destroy();
    }

    private void buildLayout()
    {
        // Two equal columns with a 5 pixel gap: row colours on the left, and highlight, font and
        // insets on the right.
        optionsPanel = new JPanel();
        optionsPanel.setLayout(new GridLayout(1,2,5,0)); //left right

        //////////////////////LEFT SIDE/////////////////////
        JPanel colorsPanel = new JPanel();
        colorsPanel.setLayout(new BoxLayout(colorsPanel, BoxLayout.Y_AXIS));

        ComponentPanel oddPanel = new ComponentPanel();
        oddPanel.setLayout(new GridLayout(2,1));
        TitledBorder border = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Odd Rows Colors"));
        border.setTitleFont(font);
        oddPanel.setBorder(border);
        oddPanel.add(createPropertyRow(Messages.getMessage("Properties", "Background") + ": ", "Odd cell background"));
        oddPanel.add(createPropertyRow(Messages.getMessage("Properties", "Foreground") + ": ", "Odd cell foreground"));
        colorsPanel.add(oddPanel);

        ComponentPanel evenPanel = new ComponentPanel();
        evenPanel.setLayout(new GridLayout(2,1));
        border = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Even Rows Colors"));
        border.setTitleFont(font);
        evenPanel.setBorder(border);
        evenPanel.add(createPropertyRow(Messages.getMessage("Properties", "Background") + ": ", "Even cell background"));
        evenPanel.add(createPropertyRow(Messages.getMessage("Properties", "Foreground") + ": ", "Even cell foreground"));
        colorsPanel.add(evenPanel);
        optionsPanel.add(colorsPanel);

        //////////////////////RIGHT SIDE/////////////////////

        ComponentPanel highlightPanel = new ComponentPanel();
        highlightPanel.setLayout(new BoxLayout(highlightPanel, BoxLayout.Y_AXIS));

        ComponentPanel highlightRows = new ComponentPanel();
        highlightRows.setLayout(new GridLayout(3,1));
        border = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Highlight Colors"));
        border.setTitleFont(font);
        highlightRows.setBorder(border);
        // Empty label, because this row sizes its editor to the translated property name and shows
        // that name as a tooltip; see createPropertyRow.
        highlightRows.add(createPropertyRow("", "Enable Highlight")); //$NON-NLS-1$ //$NON-NLS-2$
        highlightRows.add(createPropertyRow(Messages.getMessage("Properties", "Foreground") + ": ", "Highlight Foreground"));
        highlightRows.add(createPropertyRow(Messages.getMessage("Properties", "Background") + ": ", "Highlight level 1"));

        highlightPanel.add(highlightRows);

        ComponentPanel tablePanel = new ComponentPanel();
        tablePanel.setLayout(new BoxLayout(tablePanel, BoxLayout.X_AXIS));
        border = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Table"));
        border.setTitleFont(font);
        tablePanel.setBorder(border);
        tablePanel.add(createPropertyRow(Messages.getMessage("Properties", "id_insets"), "Row Insets"));

        highlightPanel.add(fontChooser);
        highlightPanel.add(tablePanel);
        optionsPanel.add(highlightPanel);

        //////////////////////////////////////////////////

        previewPanel = new PreviewPanel(this);
        // The preview listens to the whole container, so a change to any property refreshes its
        // font and row height.
        settings.getSettings().addChangeListener(previewPanel);

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

        add(optionsPanel);

        TitledBorder pBorder = BorderFactory.createTitledBorder(Messages.getMessage("General", "Preview"));
        pBorder.setTitleFont(font);
        // The border must be set before updatePreviewHeight, which reads its insets.
        previewPanel.setBorder(pBorder);
        updatePreviewHeight();
        add(previewPanel);
        add(moduleView);
    }

    private FramePrefsPane buildToolbar()
    {
        // The buttons are added below, with their sizes; the builder only sets the padding.
        FramePrefsPane bar = FramePrefsPane.createBuilder()
            .withColumns(10)
            .build();
        bar.setBorder(BorderFactory.createEmptyBorder(0,10,5,10));
        // The listener is attached before any button is added, and each command string passed to
        // addButton is one that ButtonListener tests for.
        bar.setListener(buttonListener);

        // All five buttons share one size: height is the font height plus 10, and width is the
        // widest of four translated labels plus 25. For example, labels 30, 62, 85 and 40 pixels
        // wide give a width of 110.
        int ch = fontMetrics.getHeight() + 10;
        int cw = Math.max(fontMetrics.stringWidth(Messages.getMessage("Properties", "Apply")),
                        Math.max(fontMetrics.stringWidth(Messages.getMessage("Properties", "Apply to All")),
                            Math.max(fontMetrics.stringWidth(Messages.getMessage("Properties", "Default for New")),
                                fontMetrics.stringWidth(Messages.getMessage("Properties", "Cancel")))))
                            + 25;

        bar.addButton("Apply", cw, ch);
        bar.addButton("Default for New", cw, ch);
        bar.addButton("Cancel", cw, ch);

        bar.addButton("Apply to All", cw, ch);
        bar.addButton("Themes", cw, ch);

        return bar;
    }

    private ComponentPanel createPropertyRow(String text, String propertyName)
    {
        // Editors are 6 pixels taller than a text line, so a 16 pixel font height gives 22 pixel
        // rows.
        int epxCellHeight = fontMetrics.getHeight() + 6;
        Property prop = settings.getSettings().getProperty(propertyName);
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

        JLabel label = new JLabel(text);
        label.setFont(font);
        JComponent comp = prop.getOrCreateComponent();

        ComponentPanel combinedPanel = new ComponentPanel();
        combinedPanel.setLayout(new BoxLayout(combinedPanel, BoxLayout.X_AXIS));
        combinedPanel.add(label);

        int compWidth;
        // Ordinary rows push the editor right with glue and give it room for six 'W' characters
        // plus 30 pixels. The Enable Highlight row has no glue and sizes its editor to the
        // translated property name.
        if(!propertyName.equals("Enable Highlight")) //$NON-NLS-1$
        {
            combinedPanel.add(Box.createHorizontalGlue());
            compWidth =  (fontMetrics.charWidth('W') * 6) + 30;
        }
        else
        {
            comp.setToolTipText(Messages.getMessage("Properties", prop.getName())); //$NON-NLS-1$
            compWidth =  fontMetrics.stringWidth(Messages.getMessage("Properties", prop.getName())) + 30; //$NON-NLS-1$
        }

        if(comp != null)
        {
            //Tame the width of the combos/spinners.
            Dimension size = new Dimension(compWidth,epxCellHeight);
            comp.setMinimumSize(size);
            comp.setPreferredSize(size);
            comp.setMaximumSize(size);
            comp.setFont(font);
            combinedPanel.add(comp);
        }

        return combinedPanel;
    }

    final void applyToAllFrames()
    {
        // Walks every pane listed in the workspace and applies this working copy to each one that
        // is an EpxContentPane; other pane types are skipped.
        ObjectListView frames = CVSModulesFactory.getInstance().getWorkspaceInfo();
        for(int i = 0; i < frames.size(); i++)
        {
            if(((AbstractContentPane)frames.get(i)) instanceof EpxContentPane pane)
            {
                pane.applySettings(settings);
            }
        }
    }

    private void updatePreviewHeight()
    {
        int height;
        int defaultFontSize = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN).getSize();

        // While the table font is no larger than the default font, the preview is sized to fit the
        // whole table plus the border's top and bottom insets. For a larger font, the height comes
        // from SwingUtils2.linearScale over the default font size instead.
        if (previewPanel.getTableFont().getSize() <= defaultFontSize)
        {
            Insets b = previewPanel.getBorder().getBorderInsets(previewPanel);
            height = previewPanel.getPreferredTableHeight() +
                        b.top + b.bottom;
            previewPanel.setHeight2(height);
        }
        else
        {
            height = (int)Math.round(SwingUtils2.linearScale(107.0, 330.0, defaultFontSize));
            previewPanel.setHeight2(height);
        }
    }

    final void applyPropertyChange(Property property)
    {
        boolean isLightTint = true;
        Color color1, color2, color3, color4;
        PropertyContainer p = this.getProperties();

        //EPX
        if(property.getName().equals("Odd cell background"))
        {
            color1 = (Color)property.getValue();
            color2 = ColorUtils.getAdjustedColor(color1, null, isLightTint);
            color3 = ColorUtils.adjustForBackground(color1);
            color4 = ColorUtils.getAdjustedColor(color3, null, isLightTint);

            p.getProperty("Odd cell foreground").setValue(color2); //$NON-NLS-1$
            p.getProperty("Even cell background").setValue(color3); //$NON-NLS-1$
            p.getProperty("Even cell foreground").setValue(color4); //$NON-NLS-1$
        }
        else if(property.getName().equals("Even cell background"))
        {
            color1 = (Color)property.getValue();
            color2 = ColorUtils.getAdjustedColor(color1, null, isLightTint);

            p.getProperty("Even cell foreground").setValue(color2); //$NON-NLS-1$
        }
        else if(property.getName().equals("Highlight level 1"))
        {
            color1 = (Color)property.getValue();
            color2 = ColorUtils.adjustBrightness(color1);
            color3 = ColorUtils.adjustBrightness(color2);
            color4 = ColorUtils.getAdjustedColor(color2, null, isLightTint);

            p.getProperty("Highlight level 2").setValue(color2); //$NON-NLS-1$
            p.getProperty("Highlight level 3").setValue(color3); //$NON-NLS-1$
            p.getProperty("Highlight Foreground").setValue(color4); //$NON-NLS-1$
        }

        // Each of these font properties can change the table's line height, so the preview height
        // is recomputed.
        String name = property.getName();
        if("font size".equals(name) || "override font size".equals(name) || "Bold".equals(name) || //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                "font family".equals(name) || "override font family".equals(name)) //$NON-NLS-1$ //$NON-NLS-2$
        {
            updatePreviewHeight();
        }
    }

    private void registerObserver()
    {
        observer = new ColumnDef(this);
        // A failure is reported rather than thrown, so the popup still opens; observer stays set,
        // so unregisterObserver still tries to detach it.
        try
        {
            attachObservers(getProperties(), observer);
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t,getClass(),"register properties observer");
        }
    }

    private void unregisterObserver()
    {
        // Nothing to detach when registration never ran.
        if(observer == null) return;
        try
        {
            detachObservers(getProperties(), observer);
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t,getClass(),"unregister properties observer");
        }
        observer = null;
    }

    private void attachObservers(PropertyContainer p, ColumnDef observer)
    {
        Enumeration enumeration;
        Property property;

        // Looks up each name the container lists and attaches the observer; a name with no
        // property is skipped.
        enumeration = p.propertyNames();
        while(enumeration.hasMoreElements())
        {
            property = p.getProperty(enumeration.nextElement().toString());
            if(property != null)
            {
                property.addChangeListener(observer);
            }
        }
    }

    private void detachObservers(PropertyContainer p, ColumnDef observer)
    {
        // Mirrors attachObservers, and does nothing when either argument is null.
        if((p != null) && (observer != null))
        {
            Enumeration enumeration;
            Property property;

            enumeration = p.propertyNames();
            while(enumeration.hasMoreElements())
            {
                property = p.getProperty(enumeration.nextElement().toString());
                if(property != null)
                {
                    property.removeChangeListener(observer);
                }
            }
        }else
        {
            return;
        }
    }

    @Override
    protected void beforeShow() {
        // The observer exists only while the popup is visible: it is attached here and detached in
        // beforeHide, so each show starts with a fresh ColumnDef.
        registerObserver();
        super.beforeShow();
    }

    @Override
    protected void beforeHide() {
        unregisterObserver();
        super.beforeHide();
    }

    final void showThemes()
    {
        ThemesManager manager = ThemesManager.getInstance();
        PropertyContainer p = settings.getSettings();
        // The chooser is seeded with the current odd background colour, and a null result leaves
        // the settings unchanged. A chosen theme is cast to EpxModuleTheme, which writes its
        // values into the working container.
        Property oddBg = p.getProperty("Odd cell background");
        Color oddBgColor = (Color) oddBg.getValue();
        ModuleConfig theme = manager.showThemeChooser(this, "E-px", oddBgColor);
        if (theme != null) {
            ((EpxModuleTheme)theme).saveTo(p);
        }
    }
}
