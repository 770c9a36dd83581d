/*
 * Builds a settings dialog for a box-shaped drawing. It has two tabs of seven level rows each: one
 * uses GannBox's horizontal (price) line keys and the other its vertical (time) line keys. Below
 * the tabs come a label-visibility grid and centered position settings. Each tab opens with a
 * background block: its fill checkbox enables or disables a transparency slider through a
 * LevelEnabler, and the slider writes its value to the model through a BackgroundSliderListener on
 * each action. The sliders, listeners and enablers are kept in fields so that onCommand can copy
 * the final slider values on "Ok" and dispose can unhook them before the superclass tears the
 * dialog down.
 */
package CVS.chart.settings;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparencySlider;
import CVS.charts.primitives.PositionSettings;
import CVS.chart.gann.GannBox;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public class BackgroundLevelsPanel extends PrimitivePropertiesDialog {

    // Fields
    private TransparencySlider horizontalTransparency;
    private TransparencySlider verticalTransparency;
    /**
     * Each listener, enabler and slider field stays null when its direction's fill or transparency
     * property is missing from the model. For that reason onCommand and dispose check each one for
     * null before using it.
     */
    private BackgroundSliderListener horizontalListener;
    private BackgroundSliderListener verticalListener;
    private LevelEnabler horizontalEnabler;
    private LevelEnabler verticalEnabler;

    // Constructors
    public BackgroundLevelsPanel(String id, PropertyContainer model) {
        super(id, model);
    }

    /**
     * Stacks the tabbed pane, a 5-pixel gap, the labels grid, another gap and the position
     * settings in a vertical BoxLayout. Building the tabs fills the slider, listener and enabler
     * fields as a side effect, so those fields are only set after this method has run.
     */
    @Override
    protected ComponentPanel buildContentPanel(PropertyContainer source) {
        ComponentPanel panel = new ComponentPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        // SCROLL_TAB_LAYOUT keeps the tab headers on one scrollable row instead of wrapping them.
        JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
        tabbedPane.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

        // The price-level tab is added first and uses the H_ background keys and the horizontal
        // line keys. The time-level tab comes second and uses the V_ keys.
        tabbedPane.add(Messages.getMessage("Charts", "id_price_levels"), model(source));
        tabbedPane.add(Messages.getMessage("Charts", "id_time_levels"), verticalModel(source));

        panel.add(tabbedPane);
        panel.add(Box.createVerticalStrut(5));
        panel.add(createLabelsPanel(source));

        panel.add(Box.createVerticalStrut(5));
        // Center the PositionSettings panel horizontally without stretching.
        JComponent positionSettings = PositionSettings.buildComponent(source);
        // Ensure it keeps its preferred size and doesn't try to fill available width
        java.awt.Dimension preferred = positionSettings.getPreferredSize();
        positionSettings.setMinimumSize(preferred);
        positionSettings.setPreferredSize(preferred);
        positionSettings.setMaximumSize(preferred);
        // BoxLayout stretches this wrapper rather than the settings component. The zero-gap
        // centered FlowLayout then shows the child at its pinned size in the middle. The wrapper
        // is non-opaque so the parent's background shows around it.
        JPanel centered = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        centered.setOpaque(false);
        centered.add(positionSettings);
        panel.add(centered);

        return panel;
    }

    /**
     * Builds the price-level tab: the background block for the H_ fill and transparency keys, then
     * a titled block with a header row followed by one row per level.
     */
    private JPanel model(PropertyContainer source) {
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        panel.add(createTransparencyPanel(source, "H_Fill_Background", "H_Background_Transparency", true));
        panel.add(Box.createVerticalStrut(10));

        JPanel levelsPanel = new JPanel();
        levelsPanel.setLayout(new BoxLayout(levelsPanel, BoxLayout.Y_AXIS));
        levelsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                Messages.getMessage("Charts", "id_levels")));
        ((TitledBorder) levelsPanel.getBorder()).setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

        // Each row label is this prefix plus a 1-based number, so index 0 shows as the level text
        // followed by " 1" and index 6 as the level text followed by " 7".
        String prefix = Messages.getMessage("Charts", "id_level") + " ";
        // Header row for the levels block
        levelsPanel.add(createHeaderRow());
        levelsPanel.add(Box.createVerticalStrut(3));

        // Builds seven rows, indices 0 to 6. Each index goes to the GannBox key builders, so every
        // row edits its own enabled, percentage, color, weight and style properties. A 3-pixel
        // strut follows each row.
        for (int level = 0; level < 7; level++) {
            String levelText = prefix + (level + 1);
            levelsPanel.add(createLevelRow(GannBox.hLineEnabledKey(level), levelText,
                    GannBox.hLinePercentageKey(level), GannBox.hLineColorKey(level),
                    GannBox.hLineWeightKey(level), GannBox.hLineStyleKey(level), source));
            levelsPanel.add(Box.createVerticalStrut(3));
        }

        panel.add(levelsPanel);
        return panel;
    }

    /**
     * Same layout as model, but for the time-level tab. It uses the V_ background keys and
     * GannBox's vertical line keys, and passes false so its slider, listener and enabler land in
     * the vertical fields.
     */
    private JPanel verticalModel(PropertyContainer source) {
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        panel.add(createTransparencyPanel(source, "V_Fill_Background", "V_Background_Transparency", false));
        panel.add(Box.createVerticalStrut(10));

        JPanel levelsPanel = new JPanel();
        levelsPanel.setLayout(new BoxLayout(levelsPanel, BoxLayout.Y_AXIS));
        levelsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                Messages.getMessage("Charts", "id_levels")));
        ((TitledBorder) levelsPanel.getBorder()).setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

        String prefix = Messages.getMessage("Charts", "id_level") + " ";
        // Header row for the levels block
        levelsPanel.add(createHeaderRow());
        levelsPanel.add(Box.createVerticalStrut(3));

        for (int level = 0; level < 7; level++) {
            String levelText = prefix + (level + 1);
            levelsPanel.add(createLevelRow(GannBox.vLineEnabledKey(level), levelText,
                    GannBox.vLinePercentageKey(level), GannBox.vLineColorKey(level),
                    GannBox.vLineWeightKey(level), GannBox.vLineStyleKey(level), source));
            levelsPanel.add(Box.createVerticalStrut(3));
        }

        panel.add(levelsPanel);
        return panel;
    }

    /**
     * Returns a titled one-column grid: the fill checkbox row, then a row with a label and the
     * transparency slider. If either property is missing, the panel is returned early with the
     * rows added so far, and nothing is stored for that direction.
     */
    private JPanel createTransparencyPanel(PropertyContainer source, String fillKey, String transparencyKey,
                                           boolean horizontal) {
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(0, 1));
        panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                Messages.getMessage("Charts", "id_background")));
        ((TitledBorder) panel.getBorder()).setTitleFont(font);

        Property fillBackground = source.getProperty(fillKey);
        if (fillBackground == null)
            return panel;
        panel.add(createPropertyRow(Messages.getMessage("Charts", "Fill Background"), fillBackground));

        // The fill property's component must be a CVSCheckBox, or this cast throws
        // ClassCastException.
        CVSCheckBox fillCheckBox = (CVSCheckBox) fillBackground.getOrCreateComponent();

        final Property transparencyProperty = source.getProperty(transparencyKey);
        if (transparencyProperty == null)
            return panel;

        // The transparency property's value must be a non-null Integer, because it is cast and
        // unboxed here to seed the slider.
        final int transparency = (Integer) transparencyProperty.getValue();
        final TransparencySlider field = new TransparencySlider(transparencyKey, transparency);
        field.setWidth2(180);

        JPanel transparencyRow = new JPanel();
        transparencyRow.setLayout(new BoxLayout(transparencyRow, BoxLayout.X_AXIS));
        JLabel label = new JLabel(Messages.getMessage("Charts", "Background Transparency"));
        label.setFont(font);
        transparencyRow.add(label);

        // The fixed 50-pixel strut keeps the label and slider apart. The glue pushes the slider to
        // the right edge when the row is wider than it needs.
        transparencyRow.add(Box.createHorizontalStrut(50));
        transparencyRow.add(Box.createHorizontalGlue());
        transparencyRow.add(field);
        panel.add(transparencyRow);

        // The listener writes the slider's transparency back to the model on each action, so the
        // model follows the slider while the dialog is open.
        BackgroundSliderListener listener = new BackgroundSliderListener(source, transparencyKey, field);
        field.addActionListener(listener);

        if (horizontal) {
            horizontalTransparency = field;
            horizontalListener = listener;
        } else {
            verticalTransparency = field;
            verticalListener = listener;
        }

        // Sets the label's and slider's enabled state from the checkbox's current selection right
        // away, then keeps them in step on every later item change.
        if (fillCheckBox != null) {
            LevelEnabler enabler = new LevelEnabler(fillCheckBox, label, field);
            enabler.updateEnabled();
            fillCheckBox.addItemListener(enabler);
            if (horizontal) {
                horizontalEnabler = enabler;
            } else {
                verticalEnabler = enabler;
            }
        }

        return panel;
    }

    /**
     * Lays out one level row from left to right: the level's visibility checkbox captioned with
     * labelText, then unlabeled color, style, weight and percentage editors, then a "%" label.
     * This order matches the header columns built by createHeaderRow. The visibility key must
     * resolve to a property, since its lookup is dereferenced directly.
     */
    private ComponentPanel createLevelRow(String visibilityKey, String labelText, String percentageKey,
                                          String colorKey, String weightKey, String styleKey, PropertyContainer source) {
        ComponentPanel panel = new ComponentPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

        JCheckBox visibilityBox = (JCheckBox) source.getProperty(visibilityKey).getOrCreateComponent();
        visibilityBox.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        // Sets the caption on the component the property hands back, so the checkbox itself shows
        // the level text and no separate label is needed.
        visibilityBox.setText(labelText);
        panel.add(visibilityBox);

        panel.add(createPropertyRow("", source.getProperty(colorKey)));
        panel.add(createPropertyRow("", source.getProperty(styleKey)));
        panel.add(createPropertyRow("", source.getProperty(weightKey)));
        panel.add(createPropertyRow("", source.getProperty(percentageKey)));

        JLabel percentSign = new JLabel("%");
        percentSign.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        panel.add(percentSign);

        return panel;
    }

    /**
     * Builds a 2x2 grid with 5-pixel gaps, filled row by row: the top and bottom label toggles on
     * the first row, the left and right toggles on the second.
     */
    private ComponentPanel createLabelsPanel(PropertyContainer source) {
        ComponentPanel panel = new ComponentPanel();
        panel.setLayout(new GridLayout(2, 2, 5, 5));
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

        TitledBorder border = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "id_labels"));
        border.setTitleFont(font);
        panel.setBorder(border);

        Property showTopLabels = source.getProperty("Show Top Labels");
        panel.add(createPropertyRow(Messages.getMessage("Charts", "id_show_top_labels"), showTopLabels));

        Property showBottomLabels = source.getProperty("Show Bottom Labels");
        panel.add(createPropertyRow(Messages.getMessage("Charts", "id_show_bottom_labels"), showBottomLabels));

        Property showLeftLabels = source.getProperty("Show Left Labels");
        panel.add(createPropertyRow(Messages.getMessage("Charts", "id_show_left_labels"), showLeftLabels));

        Property showRightLabels = source.getProperty("Show Right Labels");
        panel.add(createPropertyRow(Messages.getMessage("Charts", "id_show_right_labels"), showRightLabels));

        return panel;
    }

    /**
     * Detaches the enablers first, then removes the slider listeners, then drops the slider
     * references, and only then calls the superclass dispose. Every step is guarded, so a
     * direction that was never built does nothing, and neither does a second call.
     */
    @Override
    public void dispose() {
        if (horizontalEnabler != null) {
            horizontalEnabler.detach();
            horizontalEnabler = null;
        }
        if (verticalEnabler != null) {
            verticalEnabler.detach();
            verticalEnabler = null;
        }

        if (horizontalTransparency != null && horizontalListener != null) {
            horizontalTransparency.removeActionListener(horizontalListener);
            horizontalListener = null;
        }
        if (verticalTransparency != null && verticalListener != null) {
            verticalTransparency.removeActionListener(verticalListener);
            verticalListener = null;
        }

        horizontalTransparency = null;
        verticalTransparency = null;

        super.dispose();
    }

    /**
     * On "Ok", copies each built slider's current value into its transparency property before the
     * superclass handles the command. This way the stored value matches the slider even if no
     * final slider action fired. Any other command passes straight through. text must be non-null.
     */
    @Override
    protected void onCommand(String text) {
        if (text.equals("Ok")) {
            PropertyContainer source = getModel();

            if (horizontalTransparency != null) {
                final int transparency = horizontalTransparency.getTransparency();
                Property transparencyProperty = source.getProperty("H_Background_Transparency");
                transparencyProperty.setValue(transparency);
            }

            if (verticalTransparency != null) {
                final int transparency = verticalTransparency.getTransparency();
                Property transparencyProperty = source.getProperty("V_Background_Transparency");
                transparencyProperty.setValue(transparency);
            }
        }

        super.onCommand(text);
    }

    /**
     * Creates the header row with centered column labels: Levels, Color, Style, Weight, Percentage.
     */
    private JPanel createHeaderRow() {
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        FontMetrics metrics = FallbackFont.getMetrics(font);

        JPanel row = new JPanel();
        row.setOpaque(false);
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));

        String levelsText = Messages.getMessage("Charts", "id_levels");
        // The levels column is as wide as the header text plus " 10", plus 40 pixels of padding.
        // These widths come from font metrics and are not measured from the row components.
        int levelTextWidth = metrics.stringWidth(levelsText + " 10");
        int levelTotalWidth = levelTextWidth + 40;

        // Each other column is six 'W' widths plus 50 pixels. For example, a 10-pixel 'W' gives 60
        // + 30 + 20 = 110 pixels.
        int colorWidth = metrics.charWidth('W') * 6 + 30 + 20;

        JLabel levelsLabel = new JLabel(levelsText); levelsLabel.setFont(font);
        row.add(wrapWithWidth(levelsLabel, levelTotalWidth));

        JLabel colorLabel = new JLabel(Messages.getMessage("Charts", "Color")); colorLabel.setFont(font);
        row.add(wrapWithWidth(colorLabel, colorWidth));

        JLabel styleLabel = new JLabel(Messages.getMessage("Charts", "Style")); styleLabel.setFont(font);
        row.add(wrapWithWidth(styleLabel, colorWidth));

        JLabel weightLabel = new JLabel(Messages.getMessage("Charts", "Weight")); weightLabel.setFont(font);
        row.add(wrapWithWidth(weightLabel, colorWidth));

        JLabel percentageLabel = new JLabel(Messages.getMessage("Charts", "Percentage")); percentageLabel.setFont(font);
        row.add(wrapWithWidth(percentageLabel, colorWidth));

        row.add(Box.createHorizontalStrut(18)); // percent sign column footprint

        return row;
    }

    /**
     * Centers the label in a BorderLayout wrapper. Its minimum and preferred sizes are fixed at
     * the given width and the label's height, and its maximum width is also that width. A
     * horizontal BoxLayout therefore gives each header column exactly this width, while the height
     * may still grow.
     */
    private JPanel wrapWithWidth(JLabel c, int width) {
        c.setHorizontalAlignment(SwingConstants.CENTER);
        JPanel wrap = new JPanel();
        wrap.setOpaque(false);
        wrap.setLayout(new BorderLayout());
        wrap.add(c, BorderLayout.CENTER);
        java.awt.Dimension d = new java.awt.Dimension(width, c.getPreferredSize().height);
        wrap.setMinimumSize(d);
        wrap.setPreferredSize(d);
        wrap.setMaximumSize(new java.awt.Dimension(width, Integer.MAX_VALUE));
        return wrap;
    }
}
