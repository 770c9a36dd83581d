/*
 * Builds the advanced color options page, with titled groups of color rows for odd rows, even
 * rows, highlights, last/low/high and strikes placed above a table preview. When one of five
 * background settings changes, onPropertyChanged has the ThemeOptions config recompute the text or
 * net-change colors paired with it. It then asks the PreviewPanel to refresh, so the preview
 * follows the new settings. The config given to the constructor must be a ThemeOptions, and the
 * theme selector must be a PreviewPanel, or those casts throw.
 */
package CVS.ui.options;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.themes.LayeredPreviewPanel;
import CVS.themes.ModuleConfig;
import CVS.themes.ThemePanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class AdvancedOptionsPanel2 extends ThemePanel {
    /**
     * Reassigned for each titled group in createContentPanel, so after that method runs it holds
     * the Preview group's border.
     */
    private TitledBorder border;

    public AdvancedOptionsPanel2(ModuleConfig config) {
        super(config);
    }

    @Override
    public String getThemeKey() {
        return "Advanced Options";
    }

    /**
     * Runs for any edited setting, but only the five background names below cause derived colors
     * to be rewritten.
     */
    @Override
    protected void onPropertyChanged(Property changedProperty) {
        // Throws ClassCastException unless the config passed to the constructor is a ThemeOptions.
        ThemeOptions opt = (ThemeOptions)getConfig();

        // The five names are distinct, so at most one branch runs. Each passes the new background
        // so ThemeOptions can derive a readable text color: for example, a new odd-row background
        // also resets the odd-row text color and both odd-row net-change colors.
        if (changedProperty.getName().equals("odd rows background color")) {
            opt.setOddRowColors((Color)changedProperty.getValue());
        }
        if (changedProperty.getName().equals("even rows background color")) {
            opt.setEvenRowColors((Color)changedProperty.getValue());
        }
        if (changedProperty.getName().equals("highlight background color")) {
            opt.setHighlightTextColor((Color)changedProperty.getValue());
        }
        if (changedProperty.getName().equals("last, low, high background color")) {
            opt.setLastLowHighTextColor((Color)changedProperty.getValue());
        }
        // The strikes background value is passed in, and the setter derives and stores the strikes
        // foreground from it.
        if (changedProperty.getName().equals("strikes background color")) {
            opt.setStrikesForegroundColor((Color)changedProperty.getValue());
        }

        // The selector may be null, but when present it must be a PreviewPanel; its repaintPreview
        // reapplies the table font, and PreviewTable re-reads the colors from the settings at
        // render time.
        PreviewPanel panel = (PreviewPanel)getThemeSelector();
        if (panel != null) {
            panel.repaintPreview();
        }
    }

    /**
     * Builds a new layout on each call but reuses the theme selector instance that
     * onPropertyChanged later refreshes.
     */
    @Override
    protected JPanel createContentPanel(){
        JPanel allPanel = new JPanel();
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        FontMetrics fm = FallbackFont.getMetrics(font);

        // Each group is a vertical stack of rows; createRow pairs a localized label with the
        // setting name that the row edits, and the same names are read by PreviewTable and
        // ThemeOptions.
        JPanel oddPanel = new JPanel();
        border = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Prices Odd Rows Colors"));
        border.setTitleFont(font);
        oddPanel.setBorder(border);
        oddPanel.setLayout(new BoxLayout(oddPanel, BoxLayout.Y_AXIS));
        oddPanel.add(createRow(Messages.getMessage("Properties", "Background"), "odd rows background color"));
        oddPanel.add(createRow(Messages.getMessage("Properties", "Foreground"), "odd rows text color"));
        oddPanel.add(createRow(Messages.getMessage("Properties", "NC negative"), "odd rows NC negative color"));
        oddPanel.add(createRow(Messages.getMessage("Properties", "NC positive"), "odd rows NC positive color"));

        JPanel evenPanel = new JPanel();
        border = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Prices Even Rows Colors"));
        border.setTitleFont(font);
        evenPanel.setBorder(border);
        evenPanel.setLayout(new BoxLayout(evenPanel, BoxLayout.Y_AXIS));
        evenPanel.add(createRow(Messages.getMessage("Properties", "Background"), "even rows background color"));
        evenPanel.add(createRow(Messages.getMessage("Properties", "Foreground"), "even rows text color"));
        evenPanel.add(createRow(Messages.getMessage("Properties", "NC negative"), "even rows NC negative color"));
        evenPanel.add(createRow(Messages.getMessage("Properties", "NC positive"), "even rows NC positive color"));

        JPanel highlightPanel = new JPanel();
        border = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Highlight Colors"));
        border.setTitleFont(font);
        highlightPanel.setBorder(border);
        highlightPanel.setLayout(new BoxLayout(highlightPanel, BoxLayout.Y_AXIS));
        highlightPanel.add(createRow(Messages.getMessage("Properties", "Background"), "highlight background color"));
        highlightPanel.add(createRow(Messages.getMessage("Properties", "Foreground"), "highlight text color"));

        JPanel lastHighlightPanel = new JPanel();
        border = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Last, Low and High Highlight Colors"));
        border.setTitleFont(font);
        lastHighlightPanel.setBorder(border);
        lastHighlightPanel.setLayout(new BoxLayout(lastHighlightPanel, BoxLayout.Y_AXIS));
        lastHighlightPanel.add(createRow(Messages.getMessage("Properties", "Background"), "last, low, high background color"));
        lastHighlightPanel.add(createRow(Messages.getMessage("Properties", "Foreground"), "last, low, high text color"));

        JPanel strikesPanel = new JPanel();
        border = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Strikes Colors"));
        border.setTitleFont(font);
        strikesPanel.setBorder(border);
        strikesPanel.setLayout(new BoxLayout(strikesPanel, BoxLayout.Y_AXIS));
        strikesPanel.add(createRow(Messages.getMessage("Properties", "Background"), "strikes background color"));
        strikesPanel.add(createRow(Messages.getMessage("Properties", "Foreground"), "strikes foreground color"));

        // Fills the empty right cell of the strikes row with a rigid area the size of the strikes
        // group's preferred size, so both grid cells ask for the same space.
        JPanel secondColumn = new JPanel();
        secondColumn.add(Box.createRigidArea(strikesPanel.getPreferredSize()));

        ComponentPanel previewPanel = new ComponentPanel();
        previewPanel.setLayout(new BoxLayout(previewPanel, BoxLayout.Y_AXIS));
        border = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Preview"));
        border.setTitleFont(font);
        previewPanel.setBorder(border);

        LayeredPreviewPanel panel = getThemeSelector();
        // Width is ten times the width of the text Net Change, and height is nine line heights
        // plus 18 pixels, both in the plain default font. For example, a 60-pixel string and
        // 15-pixel lines give 600 by 153. Nine lines is one more than the eight sample rows in
        // PreviewPanel.
        panel.setWidth2(fm.stringWidth("Net Change") * 10);
        panel.setHeight(fm.getHeight() * 9 + 18);
        previewPanel.add(panel);

        // Three one-row, two-column grids with 5-pixel gaps keep each pair of groups side by side:
        // odd with even, highlight with last/low/high, and strikes with the filler.
        ComponentPanel topPanel = new ComponentPanel();
        topPanel.setLayout(new GridLayout(1, 2, 5, 5));
        topPanel.add(oddPanel);
        topPanel.add(evenPanel);

        ComponentPanel middlePanel = new ComponentPanel();
        middlePanel.setLayout(new GridLayout(1, 2, 5, 5));
        middlePanel.add(highlightPanel);
        middlePanel.add(lastHighlightPanel);

        ComponentPanel bottomPanel = new ComponentPanel();
        bottomPanel.setLayout(new GridLayout(1, 2, 5, 5));
        bottomPanel.add(strikesPanel);
        bottomPanel.add(secondColumn);

        ComponentPanel leftPanel = new ComponentPanel();
        leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
        leftPanel.add(topPanel);
        leftPanel.add(middlePanel);
        leftPanel.add(bottomPanel);
        // Must come after the preview is sized above, because the preview's preferred width sets
        // the left column's width.
        leftPanel.setWidth2(previewPanel.getPreferredSize().width);

        // Puts the color groups at the top and the preview at the bottom of a BorderLayout.
        allPanel.setLayout(new BorderLayout());
        allPanel.add(leftPanel, BorderLayout.NORTH);
        allPanel.add(previewPanel, BorderLayout.SOUTH);

        return allPanel;
    }
}
