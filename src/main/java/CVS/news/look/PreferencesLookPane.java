/*
 * Builds the look tab of the news preferences: rows of color and value editors grouped into titled
 * panels, a font editor, a fixed/adaptive layout choice and a live cards preview, all bound to one
 * LookSettings. The editors come from the settings' properties, so user edits change property
 * values directly. The pane listens on every property and reacts in propertyChanged, either
 * refreshing the preview's font or rebuilding its colors and insets. The layout radio buttons
 * report back through actionPerformed, which writes layout_adaptive. The listeners registered in
 * the constructor are removed again in destroy.
 */
package CVS.news.look;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.LimitedScrollPane;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.font.FontEditor;
import CVS.ComponentsV2.font.FontUtils;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.i18n.Messages;
import CVS.news2.CardPanel;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyListener;
import CVS.util.ErrorReporter;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

class PreferencesLookPane extends ComponentPanel implements StringActionListener, PropertyListener {

    /**
     * Package-visible so that CardsPreviewPane can read colors and insets from it; destroy clears
     * it.
     */
    LookSettings settings;
    private CardsPreviewPane preview;
    private FontEditor fontPanel;

    /**
     * Create a look prefs pane to edit the passed settings
     * @param settings
     */
    PreferencesLookPane(LookSettings settings) {
        this.settings = settings;
        // The font editor must exist before buildLayout, which places it in the general panel.
        fontPanel = FontUtils.createEditor(settings.getPreview(), true);
        buildLayout();
        // Registered only after buildLayout, because propertyChanged uses the preview created
        // there.
        registerListener(settings.getProperties().getModel(), this);
    }

    @Override
    public void destroy() {
        if(canClose())
            return;

        // Uses the same property container as the constructor, so each property that received this
        // listener drops it again.
        unregisterListener(settings.getProperties().getModel(), this);

        preview.destroy();
        fontPanel.destroy();
        settings = null;
        super.destroy();
    }


    private void buildLayout() {
        try {
            final JPanel genPan = createGeneralPanel();
            final JPanel detailPan = createDetailsPanel();
            final JPanel headerPan = createHeaderPanel();
            final JPanel evenPan = createEvenRowsPanel();
            final JPanel oddPan = createOddRowsPanel();
            final JPanel hotPan = createHotStoryPanel();
            final JPanel miscPan = createMiscPanel();

            preview = createPreview();
            final CardPanel table = preview.getTable();
            // The preview table keeps its full preferred height but takes its width from its
            // preferred scrollable viewport size.
            table.setPreferredSize(new Dimension(table.getPreferredScrollableViewportSize().width, table.getPreferredSize().height));

            final ComponentPanel main = new ComponentPanel();
            final GridBagLayout gbl = new GridBagLayout();
            main.setLayout(gbl);


            final GridBagConstraints gbc = new GridBagConstraints();
            // The general panel spans columns 0 and 1 in the first row. With gridy left relative,
            // each later add stacks below the previous component in its column: details, even rows
            // and misc in column 0, and header, odd rows and hot story in column 1.
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.gridx = 0;
            gbc.weightx = 1.0;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.insets = new Insets(0, 0, 5, 5);
            gbc.gridwidth = 2;
            main.add(genPan, gbc);

            gbc.gridwidth = 1;
            main.add(detailPan, gbc);
            main.add(evenPan, gbc);
            main.add(miscPan, gbc);

            gbc.gridx = 1;
            main.add(headerPan, gbc);
            main.add(oddPan, gbc);
            main.add(hotPan, gbc);

            // The preview sits in column 2 and spans the four rows to its left; it takes all extra
            // vertical space, stretches only vertically and has no insets.
            gbc.insets = new Insets(0, 0, 0, 0);
            gbc.gridheight = 4;
            gbc.gridx = 2;
            gbc.weighty = 1.0;
            gbc.fill = GridBagConstraints.VERTICAL;
            main.add(preview, gbc);

            final LimitedScrollPane lsp = new LimitedScrollPane(main, 0.9, 0.8);
            add(lsp);
            lsp.setBorder(null);

            setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "News V2 - build the preferences look pane");
        }
    }


    private JPanel createDetailsPanel() {
        final ComponentPanel bgPan = createPropertyRow("details_bg", Messages.getMessage("General", "Background"));
        final ComponentPanel fgPan = createPropertyRow("details_fg", Messages.getMessage("General", "Foreground"));

        // A two-row grid stacks the background row above the foreground row.
        final JPanel pan = new JPanel(new GridLayout(2, 0));
        pan.add(bgPan);
        pan.add(fgPan);
        final TitledBorder titled = BorderFactory.createTitledBorder(Messages.getMessage("News", "id_details")); //$NON-NLS-1$ //$NON-NLS-2$
        pan.setBorder(titled);
        titled.setTitleFont(getFont());
        return pan;
    }

    private CardsPreviewPane createPreview() {
        final CardsPreviewPane pan = new CardsPreviewPane(this);
        // Uses the same effective-font calculation as propertyChanged, so the initial preview font
        // matches later updates.
        pan.setFont(FontUtils.getEffectiveFont(settings.getPreview()));
        return pan;
    }

    private JPanel createGeneralPanel() {
        final ComponentPanel bgPan = createPropertyRow("bg", Messages.getMessage("Properties", "Background")); //$NON-NLS-1$

        final ComponentPanel lPan = createLayoutRow("layout_adaptive"); //$NON-NLS-1$
        // The background and layout rows form the left half and the font editor the right half;
        // the title border goes on the left half only.
        final JPanel pan = new JPanel(new GridLayout(2, 1, 10, 0));
        pan.add(bgPan);
        pan.add(lPan);

        final JPanel tempPanel = new JPanel(new GridLayout(1, 1, 10, 0));
        tempPanel.add(fontPanel);

        final JPanel finalPanel = new JPanel(new GridLayout(1, 2));
        finalPanel.add(pan);
        finalPanel.add(tempPanel);

        final TitledBorder titled = BorderFactory.createTitledBorder("General"); //$NON-NLS-1$ //$NON-NLS-2$
        pan.setBorder(titled);
        titled.setTitleFont(getFont());
        return finalPanel;
    }


    private ComponentPanel createLayoutRow(String prop) {
        final String layoutMessage = Messages.getMessage("Properties", "Layout"); //$NON-NLS-1$
        final JLabel lab = new JLabel(layoutMessage);
        lab.setFont(getFont());
        final String fixedMessage = Messages.getMessage("OrderEntry", "id_fixed"); //$NON-NLS-1$
        // The first RadioButton argument is the command string that actionPerformed switches on,
        // so "Fixed" and "Adaptive" must stay in step with the cases there.
        final RadioButton fixedRb = new RadioButton("Fixed", fixedMessage); //$NON-NLS-1$
        final String adaptiveMessage = Messages.getMessage("Properties", "id_adaptive"); //$NON-NLS-1$ //$NON-NLS-2$
        final RadioButton adaptiveRb = new RadioButton("Adaptive", adaptiveMessage); //$NON-NLS-1$
        fixedRb.addActionListener(this);
        adaptiveRb.addActionListener(this);

        final RadioGroup rg = new RadioGroup();
        rg.addRadio(adaptiveRb);
        rg.addRadio(fixedRb);

        // The initial selection mirrors the current layout_adaptive value; later clicks update
        // that value through actionPerformed.
        final boolean adaptive = (Boolean) settings.getProperties().getModel().getProperty("layout_adaptive").getValue(); //$NON-NLS-1$
        if (adaptive) {
            adaptiveRb.setSelected(true);
        } else {
            fixedRb.setSelected(true);
        }
        final String fixedTooltip = Messages.getMessage("Properties", "id_fixed_tooltip"); //$NON-NLS-1$
        final String adaptiveTooltip = Messages.getMessage("Properties", "id_adaptive_tooltip"); //$NON-NLS-1$
        fixedRb.setToolTipText(fixedTooltip);
        adaptiveRb.setToolTipText(adaptiveTooltip);


        final ComponentPanel cpan = new ComponentPanel();
        cpan.setLayout(new BoxLayout(cpan, BoxLayout.LINE_AXIS));
        cpan.add(lab);
        int padding = 3;
        cpan.add(Box.createHorizontalGlue());
        cpan.add(adaptiveRb);
        cpan.add(fixedRb);
        cpan.setBorder(BorderFactory.createEmptyBorder(padding, padding, padding, padding));
        return cpan;
    }


    private ComponentPanel createPropertyRow(String prop, String label) {
        // Every editor is fixed to one size derived from the pane font: height is the font height
        // plus 6, and width is six 'W' widths plus 30. For example, a 15-pixel-high font with an
        // 11-pixel W gives 96 by 21.
        final AutoSizeLabel lab = new AutoSizeLabel(label);
        final JComponent component = settings.getEditor(prop);
        final Font font = getFont();
        final FontMetrics fm = FallbackFont.getMetrics(font);
        final int height = fm.getHeight()+6;
        final int width = fm.charWidth('W')*6 + 30;
        final Dimension size = new Dimension(width, height);
        component.setMinimumSize(size);
        component.setPreferredSize(size);
        component.setMaximumSize(size);
        component.setFont(font);
        int padding = 3;
        final ComponentPanel cpan = new ComponentPanel();
        cpan.setLayout(new BoxLayout(cpan, BoxLayout.X_AXIS));
        cpan.add(lab);
        cpan.add(Box.createHorizontalStrut(padding));
        // The glue between label and editor pushes the editor to the right edge of the row.
        cpan.add(Box.createHorizontalGlue());
        cpan.add(component);
        cpan.setBorder(BorderFactory.createEmptyBorder(padding, padding, padding, padding));
        return cpan;
    }


    private JPanel createHeaderPanel() {
        // The header, hot story, odd-row and even-row panels each stack two property rows under a
        // titled border that uses the pane font.
        final JPanel pan = new JPanel();
        pan.setLayout(new BoxLayout(pan, BoxLayout.Y_AXIS));
        pan.add(createPropertyRow("header_bg", Messages.getMessage("General", "Background"))); //$NON-NLS-1$
        pan.add(createPropertyRow("header_fg", Messages.getMessage("General", "Foreground"))); //$NON-NLS-1$
        final TitledBorder titled = BorderFactory.createTitledBorder("Cards Header"); //$NON-NLS-1$ //$NON-NLS-2$
        pan.setBorder(titled);
        titled.setTitleFont(getFont());
        return pan;
    }


    private JPanel createHotStoryPanel() {
        final JPanel pan = new JPanel();
        pan.setLayout(new BoxLayout(pan, BoxLayout.Y_AXIS));
        pan.add(createPropertyRow("hot_story_accent", Messages.getMessage("Properties", "Accent"))); //$NON-NLS-1$
        pan.add(createPropertyRow("hot_story_fg", Messages.getMessage("General", "Foreground"))); //$NON-NLS-1$
        final TitledBorder titled = BorderFactory.createTitledBorder("Hot Story"); //$NON-NLS-1$ //$NON-NLS-2$
        titled.setTitleFont(getFont());
        pan.setBorder(titled);
        return pan;
    }


    private JPanel createOddRowsPanel() {
        final JPanel pan = new JPanel();
        pan.setLayout(new BoxLayout(pan, BoxLayout.Y_AXIS));
        pan.add(createPropertyRow("odd_row_bg", Messages.getMessage("General", "Background"))); //$NON-NLS-1$
        pan.add(createPropertyRow("odd_row_fg", Messages.getMessage("General", "Foreground"))); //$NON-NLS-1$
        final TitledBorder titled = BorderFactory.createTitledBorder("Cards Odd Rows"); //$NON-NLS-1$ //$NON-NLS-2$
        pan.setBorder(titled);
        titled.setTitleFont(getFont());
        return pan;
    }


    private JPanel createEvenRowsPanel() {
        final JPanel pan = new JPanel();
        pan.setLayout(new BoxLayout(pan, BoxLayout.Y_AXIS));
        pan.add(createPropertyRow("even_row_bg", Messages.getMessage("General", "Background"))); //$NON-NLS-1$
        pan.add(createPropertyRow("even_row_fg", Messages.getMessage("General", "Foreground"))); //$NON-NLS-1$
        final TitledBorder titled = BorderFactory.createTitledBorder("Cards Even Rows"); //$NON-NLS-1$ //$NON-NLS-2$
        pan.setBorder(titled);
        titled.setTitleFont(getFont());
        return pan;
    }

    private JPanel createMiscPanel() {
        final JPanel pan = new JPanel();
        pan.setLayout(new BoxLayout(pan, BoxLayout.Y_AXIS));
        pan.add(createPropertyRow("grid_Color", Messages.getMessage("Properties", "Grid Color"))); //$NON-NLS-1$
        // insets is an int property, so this row holds that property's editor at the same fixed
        // size as the color rows.
        pan.add(createPropertyRow("insets", Messages.getMessage("Properties", "Insets"))); //$NON-NLS-1$
        final TitledBorder titled = BorderFactory.createTitledBorder("Misc"); //$NON-NLS-1$
        pan.setBorder(titled);
        titled.setTitleFont(getFont());
        return pan;
    }


    private void registerListener(final PropertyContainer c, final PropertyListener cl) {
        // Adds the listener to every non-null property in the container. A null container does
        // nothing, and a failure midway is reported, leaving the earlier properties registered.
        if(c == null)
            return;
        try {
            for(final Property p : (Iterable<Property>) c.getModel()) {
                if(p != null)
                    p.addChangeListener(cl);
            }
        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "PreferencesLookPane.registerPropertiesListener() - ");
        }
    }

    private void unregisterListener(final PropertyContainer c, final PropertyListener cl) {
        // Counterpart of registerListener: removes the listener from each non-null property, with
        // the same null and failure handling.
        if(c == null)
            return;
        try {
            for(final Property p : (Iterable<Property>) c.getModel()) {
                if(p != null)
                    p.removeChangeListener(cl);
            }
        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "PreferencesLookPane.unregisterPropertiesListener() - ");
        }
    }


    @Override
    public Font getFont() {
        // Labels, titled borders and editor sizing all use this font: the factory's plain default
        // when available, otherwise the inherited Swing font.
        final Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        if(f == null)
            return super.getFont();
        else
            return f;

    }

    /* (non-Javadoc)
     * @see CVS.properties.PropertyListener#propertyChanged(CVS.properties.Property)
     */
    @Override
    public void propertyChanged(final Property prop) {
        try {
            // Only the five font-related properties change the preview's font. Any other property,
            // including colors, insets and layout_adaptive, reruns the preview's buildLayout so it
            // rereads colors and insets.
            final String name = prop.getName();
            if(name.equals("fontBold") || name.equals("overrideFontSize") || name.equals("fontSize")  //$NON-NLS-1$
                    || name.equals("overrideFontFamily") || name.equals("fontFamily"))  { //$NON-NLS-1$     //$NON-NLS-1$
                final Font font = FontUtils.getEffectiveFont(settings.getPreview());
                preview.setFont(font);
            } else
                preview.buildLayout();
        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "PreferencesLookPane.propertyChanged() - ");
        }
    }


    /* (non-Javadoc)
     * @see CVS.ComponentsV2.listener.StringActionListener#actionPerformed(java.lang.String)
     */
    @Override
    public void actionPerformed(final String command) {
        // Only the Fixed and Adaptive commands change layout_adaptive; any other command leaves it
        // untouched.
        final Property p = settings.getProperties().getModel().getProperty("layout_adaptive"); //$NON-NLS-1$
        switch(command) {
        case "Fixed":
            p.setValue(Boolean.valueOf(false));
            break;
        case "Adaptive":
            p.setValue(Boolean.valueOf(true));
            break;
        }
    }
}
