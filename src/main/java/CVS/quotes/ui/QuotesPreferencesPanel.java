/*
 * Edits a private copy of quotes-page settings in a popup and shows a live preview of them. The
 * constructor clones the settings and creates the listeners. It then builds a SpringLayout grid of
 * titled sections whose rows each bind one named property's editor and register the preview
 * listener on it. Property changes reach onPropertyChanged, which resizes the preview for font or
 * row-inset changes and repaints it, while refreshHandlers hands the copy to every open quotes
 * pages pane. Listeners for all properties and for the font properties are attached in beforeShow
 * and detached in beforeHide, and dispose releases the controls.
 */
package CVS.quotes.ui;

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
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.Spring;
import javax.swing.SpringLayout;
import javax.swing.border.TitledBorder;

/**
 * Controls edit the cloned settings field; refreshHandlers is what passes that copy on to the open
 * quotes panes.
 */
public class QuotesPreferencesPanel extends PopupContent
{
    public QuotesPreferencesPanel(QuotesPageSettings s)
    {
        // labelFont is set by its field initializer, which runs before this body, so its metrics
        // are ready for every size computed below.
        fontMetrics = FallbackFont.getMetrics(labelFont);

        // Editing a clone leaves the caller's settings object untouched by anything the controls
        // do.
        settings = (QuotesPageSettings) s.clone();
        // The listeners must exist before createButtonBar and buildPanel run, because those
        // register buttonListener on the bar and propertyListener on each property row.
        propertyListener = new PreviewPropertyListener(this);
        buttonListener = new SettingsActionListener(this);
        refreshListener = new SettingsKeyHandler(this);
        // The preview and the font editor must also exist first: buildPanel wraps the preview in
        // its scroller and places themeSelector in the separator section, and updatePreviewSize
        // measures fonts through the preview.
        previewPanel = new QuotePagePanel(this);
        themeSelector = FontUtils.createEditor(
                settings.getTableModel(), true);

        setLayout(new BorderLayout());

        // The bar is built before dialog, which wraps it, and dialog before buildPanel, which
        // appends it below the scrollable content.
        buttonBar = createButtonBar();
        dialog = new LabeledControlPanel(buttonBar,
            "CVS.Modules.QuotesMonitor.PreferencesDialog", 0);

        // buildPanel also assigns contentPanel, so it has to run before the key listener is
        // attached to that panel.
        add(buildPanel());

        // Key listener added to all controls of the content panel.
        //
        SwingUtils2.addKeyListenerRecursively(contentPanel,
            refreshListener);
    }

    /**
     * Applies the edited settings to every open quotes pages pane.
     */
    final void refreshHandlers()
    {
        // Walks every pane in the workspace; panes that are not QuotesPagesPane are skipped and
        // each quotes pane receives this panel's settings object.
        ObjectListView workspaceInfo = CVSModulesFactory.getInstance()
            .getWorkspaceInfo();
        for (int i = 0; i < workspaceInfo.size(); i++) {
            AbstractContentPane contentPane = (AbstractContentPane) workspaceInfo.get(i);
            if (!(contentPane instanceof QuotesPagesPane)) {
                continue;
            }
            var quotesPages = (QuotesPagesPane) contentPane;
            quotesPages.applySettings(settings);
        }
    }

    @Override
    public void dispose()
    {
        // Clearing propertyListener makes addFontListeners and removeFontListeners return early
        // from now on.
        propertyListener = null;

        themeSelector.dispose();
        dialog.dispose();
        buttonBar.removeListener(buttonListener);
        buttonListener = null;
        buttonBar.dispose();

        // Mirrors the recursive registration made in the constructor on the same contentPanel.
        SwingUtils2.removeKeyListenerRecursively(contentPanel,
            refreshListener);

        // The superclass is disposed last, after this panel's editor, dialog, bar and listeners
        // are released.
        super.dispose();
    }

    // Manage the size of the specified set of components so they
    // are as small as possible, while still being as big as the
    // biggest component among them.
    //
    private Spring maxWidth(SpringLayout layout, Vector v)
    {
        // Starting from a zero spring, the result tracks the largest width spring among the
        // components, and stays 0 for an empty vector. Spring.max is evaluated lazily, so its
        // value follows later changes to those widths.
        Spring max = Spring.constant(0);
        for (int i = 0; i < v.size(); i++) {
            Component component = (Component) v.elementAt(i);
            max = Spring.max(max, layout.getConstraints(component).getWidth());
        }
        return max;
    }

    /**
     * Gives every component in the vector the same width spring, so they grow and shrink together.
     */
    private void setWidths(SpringLayout layout, Vector v, Spring width)
    {
        for (int i = 0; i < v.size(); i++) {
            Component component = (Component) v.elementAt(i);
            layout.getConstraints(component).setWidth(width);
        }
    }

    private Spring maxHeight(SpringLayout layout, Vector v)
    {
        // Same scheme as maxWidth, applied to the height springs.
        Spring max = Spring.constant(0);
        for (int i = 0; i < v.size(); i++) {
            Component component = (Component) v.elementAt(i);
            max = Spring.max(max, layout.getConstraints(component).getHeight());
        }
        return max;
    }

    private void setHeights(SpringLayout layout, Vector v, Spring width)
    {
        // Applies the given spring as the height of every component in the vector.
        for (int i = 0; i < v.size(); i++) {
            Component component = (Component) v.elementAt(i);
            layout.getConstraints(component).setHeight(width);
        }
    }

    private ComponentPanel buildPanel()
    {
        // All sections go into main under one SpringLayout and are positioned by the constraints
        // set further down; main is then wrapped in a vertically centred scroll pane with the
        // dialog controls beneath it.
        ComponentPanel main = new ComponentPanel();
        SpringLayout layout = new SpringLayout();
        main.setLayout(layout);

        //
        // Header section
        //
        ComponentPanel header = new ComponentPanel();
        TitledBorder headerGroup = BorderFactory.createTitledBorder(
            Messages.getMessage("Properties", "Page Header Color"));
        headerGroup.setTitleFont(labelFont);
        header.setBorder(headerGroup);
        header.setLayout(new BoxLayout(header, BoxLayout.Y_AXIS));
        // Glue at both ends keeps the rows centred vertically once the section is stretched to the
        // shared height set later; the same pattern repeats in the sections below.
        header.add(Box.createVerticalGlue());
        header.add(createPropertyRow(
            Messages.getMessage("Properties", "Background"), "Header Background"));
        header.add(Box.createVerticalStrut(5));
        header.add(createPropertyRow(
            Messages.getMessage("Properties", "Foreground"), "Header Foreground"));
        header.add(Box.createVerticalStrut(2));
        header.add(Box.createVerticalGlue());

        //
        // Row titles section
        //
        ComponentPanel rowTitles = new ComponentPanel();
        TitledBorder rowTitlesGroup = BorderFactory.createTitledBorder(
            Messages.getMessage("Properties", "Titled Rows Colors"));
        rowTitlesGroup.setTitleFont(labelFont);
        rowTitles.setBorder(rowTitlesGroup);
        rowTitles.setLayout(new BoxLayout(rowTitles, BoxLayout.Y_AXIS));
        rowTitles.add(Box.createVerticalGlue());
        rowTitles.add(createPropertyRow(
            Messages.getMessage("Properties", "Background"), "Titled Row Background"));
        rowTitles.add(Box.createVerticalStrut(5));
        rowTitles.add(createPropertyRow(
            Messages.getMessage("Properties", "Foreground"), "Titled Row Foreground"));
        rowTitles.add(Box.createVerticalStrut(2));
        rowTitles.add(Box.createVerticalGlue());

        //
        // Rows section
        //
        ComponentPanel rows = new ComponentPanel();
        TitledBorder rowsGroup = BorderFactory.createTitledBorder(
            Messages.getMessage("Properties", "Rows Colors"));
        rowsGroup.setTitleFont(labelFont);
        rows.setBorder(rowsGroup);
        rows.setLayout(new BoxLayout(rows, BoxLayout.Y_AXIS));
        rows.add(Box.createVerticalGlue());
        rows.add(createPropertyRow(
            Messages.getMessage("Properties", "Background"), "Row Background"));
        rows.add(Box.createVerticalStrut(5));
        rows.add(createPropertyRow(
            Messages.getMessage("Properties", "Foreground"), "Row Foreground"));
        rows.add(Box.createVerticalStrut(2));
        rows.add(Box.createVerticalGlue());

        //
        // Highlighting section
        //
        ComponentPanel highlight = new ComponentPanel();
        TitledBorder highlightGroup = BorderFactory.createTitledBorder(
            Messages.getMessage("Properties", "Highlight Colors"));
        highlightGroup.setTitleFont(labelFont);
        highlight.setBorder(highlightGroup);
        highlight.setLayout(new BoxLayout(highlight, BoxLayout.Y_AXIS));
        highlight.add(Box.createVerticalGlue());
        highlight.add(createPropertyRow(
            Messages.getMessage("Properties", "Enabled"), "Enable Highlight"));
        highlight.add(Box.createVerticalStrut(2));
        highlight.add(Box.createVerticalGlue());
        highlight.add(createPropertyRow(
            Messages.getMessage("Properties", "Background"), "Highlight Background"));
        highlight.add(Box.createVerticalStrut(5));
        highlight.add(Box.createVerticalGlue());
        highlight.add(createPropertyRow(
            Messages.getMessage("Properties", "Foreground"), "Highlight Foreground"));
        highlight.add(Box.createVerticalStrut(2));
        highlight.add(Box.createVerticalGlue());

        //
        // Net change section
        //
        ComponentPanel net = new ComponentPanel();
        TitledBorder netColorGroup = BorderFactory.createTitledBorder(
            Messages.getMessage("Properties", "Net Change Colors"));
        netColorGroup.setTitleFont(labelFont);
        net.setBorder(netColorGroup);
        net.setLayout(new BoxLayout(net, BoxLayout.Y_AXIS));
        net.add(Box.createVerticalGlue());
        net.add(createPropertyRow(
            Messages.getMessage("Properties", "Positive"), "Net Change Positive Color"));
        net.add(Box.createVerticalStrut(2));
        net.add(Box.createVerticalGlue());
        net.add(createPropertyRow(
            Messages.getMessage("Properties", "Negative"), "Net Change Negative Color"));
        net.add(Box.createVerticalStrut(2));
        net.add(Box.createVerticalGlue());

        //
        // Separator and theme section
        //
        ComponentPanel sep = new ComponentPanel();
        // Unlike the other colour sections, this one has no titled border of its own: the theme
        // font editor sits on top and the separator colour row beneath it carries the border.
        sep.setLayout(new BoxLayout(sep, BoxLayout.Y_AXIS));
        sep.add(themeSelector);
        sep.add(Box.createVerticalStrut(2));
        sep.add(Box.createVerticalGlue());
        ComponentPanel separator = createPropertyRow(
            Messages.getMessage("Properties", "Background"), "Separator Color");
        TitledBorder separatorLabel = BorderFactory.createTitledBorder(
            Messages.getMessage("Properties", "id_separator"));
        separatorLabel.setTitleFont(labelFont);
        separator.setBorder(separatorLabel);
        sep.add(separator);

        //
        // Table section
        //
        TitledBorder tableGroup = new TitledBorder(
            Messages.getMessage("Properties", "Table"));
        tableGroup.setTitleFont(labelFont);
        ComponentPanel table = new ComponentPanel();
        table.setBorder(tableGroup);
        table.setLayout(new BoxLayout(table, BoxLayout.Y_AXIS));
        table.add(createPropertyRow(
            Messages.getMessage("Properties", "Grid"), "Table Grid Color"));
        table.add(Box.createVerticalStrut(5));
        // Changes to Row Insets reach onPropertyChanged, which resizes the preview because row
        // height depends on it.
        table.add(createPropertyRow(
            Messages.getMessage("Properties", "id_insets"), "Row Insets"));

        //
        // Mouse Events section
        //
        ComponentPanel actions = new ComponentPanel();
        TitledBorder mouseEventGroup = BorderFactory.createTitledBorder(
            Messages.getMessage("Properties", "Mouse Events"));
        mouseEventGroup.setTitleFont(labelFont);
        actions.setBorder(mouseEventGroup);
        actions.setLayout(new BoxLayout(actions, BoxLayout.Y_AXIS));
        // A stacked row puts the long question label above its control instead of beside it.
        actions.add(createStackedRow(
            Messages.getMessage("Properties", "When double click a contract do"),
            "Double Click On Symbol"));

        //
        // Display section
        //
        ComponentPanel display = new ComponentPanel();
        TitledBorder displayGroup = BorderFactory.createTitledBorder(
            Messages.getMessage("Properties", "Display"));
        displayGroup.setTitleFont(labelFont);
        display.setBorder(displayGroup);
        display.setLayout(new BoxLayout(display, BoxLayout.Y_AXIS));
        display.add(Box.createVerticalGlue());
        display.add(createPropertyRow(Messages.getMessage("Properties", "Show Year Digit after Month"),
            "Show year digit after month abbreviation"));
        display.add(Box.createVerticalGlue());
        display.add(createPropertyRow(Messages.getMessage("Properties", "Use Alternate Layout"),
            "Use alternate layout"));
        display.add(Box.createVerticalGlue());

        //
        // Preview section
        //
        ComponentPanel preview = new ComponentPanel();
        preview.setLayout(new BoxLayout(preview, BoxLayout.X_AXIS));
        TitledBorder previewGroup = BorderFactory.createTitledBorder(
            Messages.getMessage("Properties", "id_preview"));
        previewGroup.setTitleFont(labelFont);
        preview.setBorder(previewGroup);
        // Scroll bars appear only when the preview panel is larger than the viewport size fixed
        // further down.
        JScrollPane scroller = new JScrollPane(previewPanel,
            ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        setScrollIncrements(scroller);
        scroller.setVerticalScrollBarPolicy(
            ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        preview.add(scroller);
        
        //
        // Add groups to main panel
        //
        main.add(header);
        main.add(rowTitles);
        main.add(rows);
        main.add(highlight);
        main.add(net);
        main.add(sep);
        main.add(table);
        main.add(actions);
        main.add(display);
        main.add(preview);

        //
        // Configure the layout
        //

        // Spacing
        Spring colSpacing = Spring.constant(5);
        Spring rowSpacing = Spring.constant(5);
        Spring firstWidth = Spring.constant(0);
        Spring firstHeight = Spring.constant(0);

        // The color sections share the largest width and height
        Vector v;

        // The six sections in the first two rows, sep included, share one width and one height,
        // each the largest among them. Several widths are then overridden individually below.
        v = new Vector();
        v.addElement(header);
        v.addElement(rowTitles);
        v.addElement(rows);
        v.addElement(highlight);
        v.addElement(net);
        v.addElement(sep);
        setWidths(layout, v, maxWidth(layout, v));
        setHeights(layout, v, maxHeight(layout, v));

        // Actions section constraints
        SpringLayout.Constraints group2 = layout.getConstraints(actions);
        // Separator section constraints
        SpringLayout.Constraints sepC = layout.getConstraints(sep);

        // Place the sections
        SpringLayout.Constraints headerC = layout.getConstraints(header);
        // Row one: header at x=5, then rowTitles and rows to its right, each 5 pixels apart and 5
        // pixels from the top.
        headerC.setX(Spring.constant(5));
        headerC.setY(rowSpacing);

        SpringLayout.Constraints rowTitleC = layout.getConstraints(rowTitles);
        // rowTitles takes the actions section's width instead of the shared one; the actions
        // section is itself positioned further down.
        rowTitleC.setWidth(group2.getWidth());
        rowTitleC.setX(Spring.sum(colSpacing, headerC.getConstraint(SpringLayout.EAST)));
        rowTitleC.setY(rowSpacing);

        // Row two starts 5 pixels below the header: highlight at x=5, net to its right and sep to
        // the right of net.
        SpringLayout.Constraints highlightC = layout.getConstraints(highlight);
        highlightC.setX(Spring.constant(5));
        highlightC.setY(Spring.sum(rowSpacing, headerC.getConstraint(SpringLayout.SOUTH)));

        SpringLayout.Constraints netC = layout.getConstraints(net);
        // net follows the actions width as well, and is set again after the actions section is
        // positioned.
        netC.setWidth(group2.getWidth());
        netC.setX(Spring.sum(colSpacing, highlightC.getConstraint(SpringLayout.EAST)));
        netC.setY(Spring.sum(rowSpacing, headerC.getConstraint(SpringLayout.SOUTH)));

        // sepPosC is the same constraints object as sepC, fetched again for the same component.
        SpringLayout.Constraints sepPosC = layout.getConstraints(sep);
        sepPosC.setX(Spring.sum(colSpacing, netC.getConstraint(SpringLayout.EAST)));
        sepPosC.setY(Spring.sum(rowSpacing, headerC.getConstraint(SpringLayout.SOUTH)));

        SpringLayout.Constraints rowsC = layout.getConstraints(rows);
        // rows takes sep's width, which after setWidths is the shared maximum spring.
        rowsC.setWidth(sepC.getWidth());
        rowsC.setX(Spring.sum(colSpacing, rowTitleC.getConstraint(SpringLayout.EAST)));
        rowsC.setY(rowSpacing);

        // Row three: table sits under highlight at x=5 with highlight's width; actions goes to its
        // right and display lines up under sep.
        SpringLayout.Constraints tableC = layout.getConstraints(table);
        tableC.setWidth(highlightC.getWidth());
        tableC.setX(colSpacing);
        tableC.setY(Spring.sum(rowSpacing, highlightC.getConstraint(SpringLayout.SOUTH)));

        // Place the actions section beside the table section
        group2.setX(Spring.sum(colSpacing, tableC.getConstraint(SpringLayout.EAST)));
        // Actions is placed to the right of table and 5 pixels below net.
        group2.setY(Spring.sum(rowSpacing, netC.getConstraint(SpringLayout.SOUTH)));

        // Repeated after placement so that net keeps matching the actions width.
        netC.setWidth(group2.getWidth());
        
        // Resize the display section so it lines up with the actions section
        SpringLayout.Constraints displayC = layout.getConstraints(display);
        // display takes sep's width and x position and shares its top edge with the actions
        // section.
        displayC.setWidth(sepC.getWidth());
        displayC.setX(sepPosC.getX());
        displayC.setY(group2.getY());

        // table and actions take display's height, so the third row has one common height.
        tableC.setHeight(displayC.getHeight());
        group2.setHeight(displayC.getHeight());

        // Sizes the preview from the current font settings before the scroller's viewport size is
        // fixed.
        updatePreviewSize();

        // The viewport spans the three column widths as they evaluate at this moment, gaps
        // excluded. Widths of 200, 180 and 220 give 600 pixels.
        int width = group2.getWidth().getValue() +
                highlightC.getWidth().getValue() +
                displayC.getWidth().getValue();
        // Ten label-font lines plus 10 pixels; a 15-pixel line height gives 160.
        int height = fontMetrics.getHeight() * 10 + 10;

        scroller.setPreferredSize(new Dimension(width, height));

        SpringLayout.Constraints previewC = layout.getConstraints(preview);
        previewC.setX(Spring.constant(5));
        // The preview sits at x=5, 5 pixels below the actions section.
        previewC.setY(Spring.sum(rowSpacing, group2.getConstraint(SpringLayout.SOUTH)));

        // Position the lower right corner of the layout
        layout.putConstraint(SpringLayout.EAST, main,
                5, SpringLayout.EAST, display);
        // main's right edge is 5 pixels past display and its bottom 5 pixels below preview; these
        // two edges give main its preferred size.
        layout.putConstraint(SpringLayout.SOUTH, main,
                rowSpacing, SpringLayout.SOUTH, preview);

        // Center the main panel vertically
        contentPanel = new ComponentPanel();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        // Glue above and below keeps main vertically centred when the scroll viewport is taller
        // than it.
        contentPanel.add(Box.createVerticalGlue());
        contentPanel.add(main);
        contentPanel.add(Box.createVerticalGlue());
        // contentPanel is the field that the constructor and dispose use for the recursive key
        // listener.
        JScrollPane result = new JScrollPane(contentPanel);
        setScrollIncrements(result);

        // Scrollable content above the dialog controls
        ComponentPanel panel = new ComponentPanel();
        // The dialog controls sit outside the scroll pane, so they remain visible while the
        // settings scroll.
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(result);
        panel.add(dialog);
        return panel;
    }

    private FramePrefsPane createButtonBar()
    {
        // The bar carries Apply, Default for New, Apply to All, a theme control for the QuotesPage
        // theme key, and Cancel.
        FramePrefsPane bar = FramePrefsPane.createBuilder()
                .withApply()
                .withDefaultForNew()
                .withApplyToAll()
                .withTheme("QuotesPage")
                .withCancel()
                .withColumns(10)
                .build();

        bar.setBorder(BorderFactory.createEmptyBorder(0, 10, 5, 10));
        // buttonListener is already assigned by the constructor when this runs, so the bar gets
        // the live listener.
        bar.addListener(buttonListener);

        // All buttons share one width: the widest of the four localised captions plus 25. Captions
        // of 30, 60, 80 and 40 pixels give 105.
        int stringWidth = Math.max(fontMetrics.stringWidth(
            Messages.getMessage("Properties", "Apply")),
            Math.max(fontMetrics.stringWidth(
            Messages.getMessage("Properties", "Apply to All")),
            Math.max(fontMetrics.stringWidth(
            Messages.getMessage("Properties", "Default for New")),
            fontMetrics.stringWidth(
            Messages.getMessage("Properties", "Cancel"))))) + 25;
        // Button height is the label-font line height plus 10 pixels.
        int height = fontMetrics.getHeight() + 10;
        bar.setControlSize("Apply", stringWidth, height);
        bar.setControlSize("Default for New", stringWidth, height);
        bar.setControlSize("Apply to All", stringWidth, height);
        bar.setControlSize("Cancel", stringWidth, height);
        bar.setControlSize("Themes", stringWidth, height);
        return bar;
    }

    /**
     * Builds one row bound to the named property in the edited copy. The property must exist,
     * since the lookup result is used at once. Registering propertyListener routes every edit in
     * the row to the preview.
     */
    private ComponentPanel createPropertyRow(String labelText, String name)
    {
        // Value controls are fixed at six 'W' widths plus 40 pixels; with a 10-pixel W that is 100
        // wide by line height plus 6.
        int width = fontMetrics.charWidth('W') * 6 + 40;
        int height = fontMetrics.getHeight() + 6;
        Dimension dimension = new Dimension(width, height);
        Property prop = settings.getSettings().getProperty(name);
        prop.addChangeListener(propertyListener);

        // Build a row container...
        ComponentPanel panel = new ComponentPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        // ...create the value portion of the child
        JComponent comp = prop.getOrCreateComponent();
        // A checkbox carries its own caption, so no separate label is added and labelText is shown
        // exactly as passed. The box is pinned to the caption width plus 40.
        if (comp instanceof JCheckBox) {
            panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
            // Give the checkbox its label text
            JCheckBox box = (JCheckBox) comp;
            box.setText(labelText);
            panel.add(box);
            panel.add(Box.createHorizontalGlue());
            // Constrain checkbox size to that containing the text
            int w = fontMetrics.stringWidth(labelText) + 40;
            Dimension checkboxDimen = new Dimension(w, height);
            box.setMinimumSize(checkboxDimen);
            box.setPreferredSize(checkboxDimen);
            box.setMaximumSize(checkboxDimen);
        } else {
            // Label the child, constrain panel if a child was returned...
            Font plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
            // In this branch labelText is looked up again in the Properties messages before it is
            // displayed.
            JLabel label = new JLabel(Messages.getMessage("Properties", labelText));
            label.setFont(plainFont);
            panel.add(label);
            // Strut then glue push the control to the right edge, leaving at least 5 pixels after
            // the label.
            panel.add(Box.createHorizontalStrut(5));
            panel.add(Box.createHorizontalGlue());
            // When the property supplies no component, the row holds only the label.
            if (comp != null) {
                comp.setFont(plainFont);
                // Take up no more space than necessary...
                comp.setMinimumSize(dimension);
                comp.setPreferredSize(dimension);
                comp.setMaximumSize(dimension);
                panel.add(comp);  // ...add to container
            }
        }
        return panel;
    }

    /**
     * Like createPropertyRow, but the label sits above the control in a BorderLayout with 5-pixel
     * gaps. The control is one 'W' wider, seven instead of six.
     */
    private Component createStackedRow(String labelText, String name)
    {
        int width = fontMetrics.charWidth('W') * 7 + 40;
        int height = fontMetrics.getHeight() + 6;
        Dimension dimension = new Dimension(width, height);
        Property prop = settings.getSettings().getProperty(name);
        prop.addChangeListener(propertyListener);

        // Build a row container...
        ComponentPanel panel = new ComponentPanel();
        panel.setLayout(new BorderLayout(5, 5));
        // ...create the value portion of the child
        JComponent comp = prop.getOrCreateComponent();
        Font plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        JLabel label = new JLabel(Messages.getMessage("Properties", labelText));
        label.setFont(plainFont);
        panel.add(label, BorderLayout.NORTH);
        if (comp != null) {
            comp.setFont(plainFont);
            // Take up no more space than necessary...
            comp.setMinimumSize(dimension);
            comp.setPreferredSize(dimension);
            comp.setMaximumSize(dimension);
            panel.add(comp, BorderLayout.CENTER);  // ...add to container
        }
        return panel;
    }

    ////////////////////////////////////////////////////////////////////////
    // Utility methods
    ////////////////////////////////////////////////////////////////////////

    /**
     * Returns the dirty flag.
     */
    public boolean isDirty()
    {
        return dirty;
    }

    public PropertyContainer getProperties()
    {
        // Returns the container of the edited copy, not of the settings passed to the constructor.
        return settings.getSettings();
    }

    /**
     * For each background property, sets the paired foreground to a colour adjusted against that
     * background with the black-foreground flag on; any other property name changes nothing.
     */
    private void syncColors(Property prop)
    {
        final boolean blackForeground = true;
        PropertyContainer properties = getProperties();
        String name = prop.getName();

        if (name.equals("Header Background")) {
            // Header
            Color headerColor = (Color) prop.getValue();
            Color headerForegroundColor = ColorUtils.getAdjustedColor(
                    headerColor, null, blackForeground);
            properties.getProperty("Header Foreground").setValue(headerForegroundColor);
        } else if (name.equals("Row Background")) {
            // Quote row
            Color rowColor = (Color) prop.getValue();
            // A row background change also resets both net change colours. Green and red are kept
            // unless they are too similar to the new row colour, in which case a contrasting
            // colour replaces them.
            Color rowForegroundColor = ColorUtils.getAdjustedColor(
                    rowColor, null, blackForeground);
            Color netIncrease = pickReadableColor(rowColor, Color.green);
            Color netDecrease = pickReadableColor(rowColor, Color.red);
            properties.getProperty("Row Foreground").setValue(rowForegroundColor);
            properties.getProperty("Net Change Positive Color").setValue(netIncrease);
            properties.getProperty("Net Change Negative Color").setValue(netDecrease);
        } else if (name.equals("Titled Row Background")) {
            // Title row
            Color titledRowColor = (Color) prop.getValue();
            Color titledRowForegroundColor = ColorUtils.getAdjustedColor(
                    titledRowColor, null, blackForeground);
            properties.getProperty("Titled Row Foreground").setValue(titledRowForegroundColor);
        } else if (name.equals("Highlight Background")) {
            // Highlight
            Color highlightColor = (Color) prop.getValue();
            Color highlightForegroundColor = ColorUtils.getAdjustedColor(
                    highlightColor, null, blackForeground);
            properties.getProperty("Highlight Foreground").setValue(highlightForegroundColor);
        }
    }

    /**
     * Listen to property changes
     */
    private void addPropertyListeners()
    {
        // A new adapter is made on every show and kept in the field, so removePropertyListeners
        // detaches that same instance.
        propertiesAdapter = new PreviewPropertyListener(this);

        // Failures are reported rather than thrown, so the popup still shows even if registration
        // stops part way through the properties.
        try {
            // Attach it
            attachListeners(getProperties(), propertiesAdapter);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "register properties adapter");
        }
    }

    private void attachListeners(PropertyContainer props,
            PreviewPropertyListener l)
    {
        // Names that resolve to no property are skipped.
        Enumeration names = props.propertyNames();
        while (names.hasMoreElements()) {
            Property property = props.getProperty(((String) names.nextElement()).toString());
            if (property != null) {
                property.addChangeListener(l);
            }
        }
    }

    private void removePropertyListeners()
    {
        // Nothing to detach when no adapter is held, such as on a second hide without a show in
        // between.
        if (propertiesAdapter == null) {
            return;
        }
        try {
            detachListeners(getProperties(), propertiesAdapter);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "unregister properties adapter");
        }
        // Cleared even if detaching failed, so a later hide does not try again with the same
        // adapter.
        propertiesAdapter = null;
    }

    private void detachListeners(PropertyContainer props,
            PreviewPropertyListener l)
    {
        // A null container or listener makes this a no-op.
        if (props == null || l == null) {
            return;
        }
        Enumeration names = props.propertyNames();
        while (names.hasMoreElements()) {
            Property property = props.getProperty(((String) names.nextElement()).toString());
            if (property != null) {
                property.removeChangeListener(l);
            }
        }
    }

    /**
     * Listen to font-relevant changes
     */
    private void addFontListeners()
    {
        PropertyContainer props = getProperties();
        // Returns without registering once dispose has cleared propertyListener, or when there is
        // no container. All six registrations share one try, so the first missing property is
        // reported and the ones after it are skipped.
        if (propertyListener == null || props == null) {
            return;
        }
        try {
            props.getProperty("Bold").addChangeListener(propertyListener);
            props.getProperty("Override Font Size").addChangeListener(propertyListener);
            props.getProperty("Font Size").addChangeListener(propertyListener);
            props.getProperty("Override Font Family").addChangeListener(propertyListener);
            props.getProperty("Font Family").addChangeListener(propertyListener);
            props.getProperty("Row Insets").addChangeListener(propertyListener);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Register font properties listener");
        }
    }

    private void removeFontListeners()
    {
        PropertyContainer props = getProperties();
        if (propertyListener == null || props == null) {
            return;
        }
        // Same single try as in addFontListeners: one failure reports and leaves the remaining
        // listeners attached.
        try {
            props.getProperty("Bold").removeChangeListener(propertyListener);
            props.getProperty("Override Font Size").removeChangeListener(propertyListener);
            props.getProperty("Font Size").removeChangeListener(propertyListener);
            props.getProperty("Override Font Family").removeChangeListener(propertyListener);
            props.getProperty("Font Family").removeChangeListener(propertyListener);
            props.getProperty("Row Insets").removeChangeListener(propertyListener);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Unregister font properties listener");
        }
    }

    /**
     * Sets the default scroll bar scroll increments
     */
    private void setScrollIncrements(JScrollPane pane)
    {
        // A null pane is ignored; both scroll bars move 20 pixels per unit step.
        if (pane != null) {
            pane.getVerticalScrollBar().setUnitIncrement(20);
            pane.getHorizontalScrollBar().setUnitIncrement(20);
        }
    }

    ////////////////////////////////////////////////////////////////////////
    // Overrides of PopupContent class
    ////////////////////////////////////////////////////////////////////////

    @Override
    protected void beforeShow()
    {
        // Listeners are attached before the superclass shows the popup, and fitToScreen runs last,
        // after super.beforeShow.
        addPropertyListeners();
        addFontListeners();
        super.beforeShow();
        super.fitToScreen();
    }

    @Override
    protected void beforeHide()
    {
        // Detaches the all-properties adapter and the font-property registrations made in
        // beforeShow before the superclass hides the popup.
        removePropertyListeners();
        removeFontListeners();
        super.beforeHide();
    }

    ////////////////////////////////////////////////////////////////////////
    // Utility methods for theme application
    ////////////////////////////////////////////////////////////////////////

    private Color pickReadableColor(Color backGround, Color foreGround)
    {
        // Keeps the wanted foreground unless ColorUtils judges it too close to the background,
        // then asks ColorUtil for a contrasting colour.
        if (ColorUtils.isTooSimilar(backGround, foreGround)) {
            return ColorUtil.getContrastColor(backGround, foreGround);
        }
        return foreGround;
    }

    final void applyTheme()
    {
        ThemesManager themeManager = ThemesManager.getInstance();
        // Let the user choose a theme, starting from the current header background...
        PropertyContainer settingsProperties = settings.getSettings();
        // The chooser starts from the edited copy's current header background.
        ModuleConfig config = themeManager.showThemeChooser(this, "QuotesPage",
                (Color) settingsProperties.getProperty("Header Background").getValue());
        // ...and if there was one, save it to the properties.
        if (config != null) {
            // A null result means no theme was picked and the settings stay unchanged; any other
            // result is cast to QuotePagesTheme, so the chooser for this key must return that
            // type.
            settings.saveThemeColors((QuotePagesTheme) config);
        }
    }

    void onPropertyChanged(String name)
    {
        // A null name is ignored, with no repaint.
        if (name == null) {
            return;
        }

        // Font and row-inset changes alter character width or row height, so the preview is
        // resized first; every other change only repaints it.
        if (affectsFont(name) || "Row Insets".equals(name)) {
            updatePreviewSize();
        }

        previewPanel.repaint();
    }

    private boolean affectsFont(String name)
    {
        if (name == null) {
            return false;
        }
        // True for the five font names only; Row Insets is tested separately by the caller.
        return "Font Size".equals(name)
                || "Bold".equals(name)
                || "Font Family".equals(name)
                || "Override Font Size".equals(name)
                || "Override Font Family".equals(name);
    }

    private void updatePreviewSize()
    {
        // Measures the effective table font on the preview: the width of one 'X', and one line
        // height plus the settings' row padding.
        Font font = FontUtils.getEffectiveFont(settings.getTableModel());
        FontMetrics metrics = previewPanel.getFontMetrics(font);
        int charWidth = metrics.stringWidth("X");
        int rowHeight = metrics.getHeight() + settings.getRowPadding();
        final int WIDTH_FACTOR = 60;
        final int HEIGHT_FACTOR = 10;
        // The measurements are scaled to 60 characters by 10 rows: an 8-pixel X and a 16-pixel
        // line with 4 padding give 480 by 200.
        previewPanel.moveBy(WIDTH_FACTOR * charWidth, HEIGHT_FACTOR * rowHeight);
        // Revalidating makes the enclosing scroll pane lay out again for the new size.
        previewPanel.revalidate();
        previewPanel.repaint();
    }

    ////////////////////////////////////////////////////////////////////////
    // Variables
    ////////////////////////////////////////////////////////////////////////

    QuotesPageSettings settings;
    /**
     * Package-visible flag returned by isDirty.
     */
    boolean dirty;
    /**
     * Shown inside the preview scroller; resized by updatePreviewSize and repainted on every
     * property change.
     */
    private QuotePagePanel previewPanel;
    private ComponentPanel contentPanel;
    private FramePrefsPane buttonBar;
    private LabeledControlPanel dialog;
    /**
     * Metrics of labelFont, used to size the buttons, the property rows and the preview viewport
     * height.
     */
    private FontMetrics fontMetrics;
    /**
     * Plain default font used for section titles; it is initialised before the constructor body
     * measures it.
     */
    private Font labelFont = FontFactory.getDefaultFontByStyle(
            FontStyle.STYLE_PLAIN);

    SettingsActionListener buttonListener;

    /**
     * Created once in the constructor, registered on each row's property, and on the font
     * properties while the popup is shown.
     */
    private PreviewPropertyListener propertyListener;

    /**
     * Made on each show by addPropertyListeners and attached to every property; null again after
     * each hide.
     */
    private PreviewPropertyListener propertiesAdapter;

    /**
     * Added recursively to contentPanel's controls in the constructor and removed in dispose.
     */
    private SettingsKeyHandler refreshListener;

    /**
     * Font editor over the settings' table model, placed at the top of the separator section.
     */
    private FontEditor themeSelector;
}
