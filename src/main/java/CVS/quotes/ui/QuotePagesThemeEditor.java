/*
 * Builds the editing panel for the quote pages theme and keeps the derived colors in step with
 * edits. createContentPanel lays out five titled groups, each with two color rows bound to
 * QuotePagesTheme setting names, above a preview whose size is computed from the default font.
 * When a background setting changes, onPropertyChanged asks the theme to recompute the matching
 * foreground and then repaints the preview through the theme selector.
 */
package CVS.quotes.ui;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.VideoHelpPanel;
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

public class QuotePagesThemeEditor extends ThemePanel
{
    /**
     * Reused for every titled group. After createContentPanel it holds the Preview border, so that
     * is the only border reachable through this field.
     */
    private TitledBorder sectionBorder;

    public QuotePagesThemeEditor (ModuleConfig moduleConfig)
    {
        super(moduleConfig);
    }

    @Override
    protected String getThemeKey ()
    {
        return "QuotesPage";
    }

    @Override
    protected void onPropertyChanged (Property prop)
    {
        // The cast expects the editor to have been built with a QuotePagesTheme; any other
        // ModuleConfig throws ClassCastException on the first change.
        QuotePagesTheme moduleSettings = (QuotePagesTheme) this.getConfig();

        // Only background edits trigger a recalculation, and each one overwrites its paired
        // foreground. A header background edit also resets the net change colors through
        // applyTextColors. Foreground and net change edits only lead to the repaint.
        if (prop.getName().equals("page header background color"))
            moduleSettings.applyTextColors((Color) prop.getValue());

        if (prop.getName().equals("row background color"))
            moduleSettings.applyRowForeground((Color) prop.getValue());

        if (prop.getName().equals("highlight background color"))
            moduleSettings.applyHighlightForeground((Color) prop.getValue());

        if (prop.getName().equals("titled row background color"))
            moduleSettings.applyTitledRowForeground((Color) prop.getValue());

        // The selector is likewise cast to FuturesOverviewPage; when there is no selector, the
        // repaint is skipped.
        FuturesOverviewPage overviewPage = (FuturesOverviewPage) this.getThemeSelector();

        if (overviewPage != null)
            overviewPage.repaintPreview();
    }

    @Override
    protected JPanel createContentPanel ()
    {
        JPanel content = new JPanel();
        // The label font sets both the group titles and the preview size computed below.
        Font labelFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        FontMetrics metrics = FallbackFont.getMetrics(labelFont);

        ComponentPanel colorsPanel = new ComponentPanel();
        colorsPanel.setLayout(new GridLayout(3, 2, 5, 5));
        colorsPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        JPanel headerColorsPanel = new JPanel();
        this.sectionBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Page Header Colors"));
        this.sectionBorder.setTitleFont(labelFont);
        headerColorsPanel.setBorder(this.sectionBorder);
        headerColorsPanel.setLayout(new BoxLayout(headerColorsPanel, BoxLayout.Y_AXIS));

        // Each group is a vertical box of glue, background row, 2px strut, glue, foreground row,
        // 2px strut and glue, so the two rows spread evenly over the available height.
        headerColorsPanel.add(Box.createVerticalGlue());
        // The second argument of createRow has to match a setting name defined in QuotePagesTheme.
        headerColorsPanel.add(this.createRow(Messages.getMessage("Properties", "Background"), "page header background color"));
        headerColorsPanel.add(Box.createVerticalStrut(2));
        headerColorsPanel.add(Box.createVerticalGlue());
        headerColorsPanel.add(this.createRow(Messages.getMessage("Properties", "Foreground"), "page header foreground color"));
        headerColorsPanel.add(Box.createVerticalStrut(2));
        headerColorsPanel.add(Box.createVerticalGlue());

        JPanel titledRowColorsPanel = new JPanel();
        this.sectionBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Titled Rows Colors"));
        this.sectionBorder.setTitleFont(labelFont);
        titledRowColorsPanel.setBorder(this.sectionBorder);
        titledRowColorsPanel.setLayout(new BoxLayout(titledRowColorsPanel, BoxLayout.Y_AXIS));

        titledRowColorsPanel.add(Box.createVerticalGlue());
        titledRowColorsPanel.add(this.createRow(Messages.getMessage("Properties", "Background"), "titled row background color"));
        titledRowColorsPanel.add(Box.createVerticalStrut(2));
        titledRowColorsPanel.add(Box.createVerticalGlue());
        titledRowColorsPanel.add(this.createRow(Messages.getMessage("Properties", "Foreground"), "titled row foreground color"));
        titledRowColorsPanel.add(Box.createVerticalStrut(2));
        titledRowColorsPanel.add(Box.createVerticalGlue());

        JPanel rowColorsPanel = new JPanel();
        this.sectionBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Rows Colors"));
        this.sectionBorder.setTitleFont(labelFont);
        rowColorsPanel.setBorder(this.sectionBorder);
        rowColorsPanel.setLayout(new BoxLayout(rowColorsPanel, BoxLayout.Y_AXIS));

        rowColorsPanel.add(Box.createVerticalGlue());
        rowColorsPanel.add(this.createRow(Messages.getMessage("Properties", "Background"), "row background color"));
        rowColorsPanel.add(Box.createVerticalStrut(2));
        rowColorsPanel.add(Box.createVerticalGlue());
        rowColorsPanel.add(this.createRow(Messages.getMessage("Properties", "Foreground"), "row foreground color"));
        rowColorsPanel.add(Box.createVerticalStrut(2));
        rowColorsPanel.add(Box.createVerticalGlue());

        JPanel highlightsColorsPanel = new JPanel();
        this.sectionBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Highlight Colors"));
        this.sectionBorder.setTitleFont(labelFont);
        highlightsColorsPanel.setBorder(this.sectionBorder);
        highlightsColorsPanel.setLayout(new BoxLayout(highlightsColorsPanel, BoxLayout.Y_AXIS));

        highlightsColorsPanel.add(Box.createVerticalGlue());
        highlightsColorsPanel.add(this.createRow(Messages.getMessage("Properties", "Background"), "highlight background color"));
        highlightsColorsPanel.add(Box.createVerticalStrut(2));
        highlightsColorsPanel.add(Box.createVerticalGlue());
        highlightsColorsPanel.add(this.createRow(Messages.getMessage("Properties", "Foreground"), "highlight foreground color"));
        highlightsColorsPanel.add(Box.createVerticalStrut(2));
        highlightsColorsPanel.add(Box.createVerticalGlue());

        JPanel netChangeColorsPanel = new JPanel();
        this.sectionBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Net Change Colors"));
        this.sectionBorder.setTitleFont(labelFont);
        netChangeColorsPanel.setBorder(this.sectionBorder);
        netChangeColorsPanel.setLayout(new BoxLayout(netChangeColorsPanel, BoxLayout.Y_AXIS));

        netChangeColorsPanel.add(Box.createVerticalGlue());
        // Net change rows are labeled Positive and Negative instead of Background and Foreground.
        netChangeColorsPanel.add(this.createRow(Messages.getMessage("Properties", "Positive"), "positive net change"));
        netChangeColorsPanel.add(Box.createVerticalStrut(2));
        netChangeColorsPanel.add(Box.createVerticalGlue());
        netChangeColorsPanel.add(this.createRow(Messages.getMessage("Properties", "Negative"), "negative net change"));
        netChangeColorsPanel.add(Box.createVerticalStrut(2));
        netChangeColorsPanel.add(Box.createVerticalGlue());

        colorsPanel.add(headerColorsPanel);
        colorsPanel.add(titledRowColorsPanel);
        colorsPanel.add(rowColorsPanel);
        colorsPanel.add(highlightsColorsPanel);
        colorsPanel.add(netChangeColorsPanel);
        colorsPanel.add(Box.createGlue());

        ComponentPanel previewPanel = new ComponentPanel();
        previewPanel.setLayout(new BoxLayout(previewPanel, BoxLayout.Y_AXIS));

        this.sectionBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Preview"));
        this.sectionBorder.setTitleFont(labelFont);
        previewPanel.setBorder(this.sectionBorder);

        LayeredPreviewPanel selectorPanel = this.getThemeSelector();

        // preview size grows with the font size
        int height = (metrics.getHeight() * 10) + (metrics.getHeight() < 12 ? 8 : 18);
        // For example, a 12px line height gives 12*10+18 = 138, and an 11px one gives 110+8 = 118.
        int fontSize = labelFont.getSize();
        int percent = 60;
        int minWidth = 425;
        // Width adds 120 for every full three points above 10, plus 0, 60 or 120 depending on the
        // remainder. At 13pt that is 425+120+0 = 545, at 12pt 425+0+60 = 485, and at 27pt
        // 425+600+120 = 1145.
        int count = (fontSize - 10) / 3;
        int sizeGroup = fontSize % 3 == 1 ? 0 : percent;

        if (fontSize > 24 && (fontSize % 3 == 0))
            sizeGroup = 2 * percent;

        int width = minWidth + ((2 * percent) * count) + sizeGroup;

        // At 9pt the width stays at the 425 minimum and the height is padded by only 6. Without
        // this branch, 9pt would get 485, because (9-10)/3 truncates to 0 and 9%3 is 0.
        if (fontSize == 9)
        {
            width = minWidth;
            height = (metrics.getHeight() * 10) + 6;
        }

        // Passes the computed width and height to the selector through moveBy before adding it to
        // the preview.
        selectorPanel.moveBy(width, height);
        previewPanel.add(selectorPanel);

        // A Swing component has only one parent, so adding a group here takes it out of
        // colorsPanel. These row groups hold the layout that is actually placed in content.
        ComponentPanel firstRowGroup = new ComponentPanel();
        firstRowGroup.setLayout(new GridLayout(1, 2, 5, 5));
        firstRowGroup.add(headerColorsPanel);
        firstRowGroup.add(titledRowColorsPanel);

        ComponentPanel secondRowGroup = new ComponentPanel();
        secondRowGroup.setLayout(new GridLayout(1, 2, 5, 5));
        secondRowGroup.add(rowColorsPanel);
        secondRowGroup.add(highlightsColorsPanel);

        ComponentPanel thirdRowGroup = new ComponentPanel();
        thirdRowGroup.setLayout(new GridLayout(1, 2, 5, 5));
        thirdRowGroup.add(netChangeColorsPanel);
        thirdRowGroup.add(Box.createGlue());

        ComponentPanel compoundedPanel = new ComponentPanel();
        compoundedPanel.setLayout(new BoxLayout(compoundedPanel, BoxLayout.Y_AXIS));
        compoundedPanel.add(firstRowGroup);
        compoundedPanel.add(secondRowGroup);
        compoundedPanel.add(thirdRowGroup);
        // Read after the selector has been added, so the preview's preferred width includes it.
        compoundedPanel.setWidth2(previewPanel.getPreferredSize().width);

        content.setLayout(new BorderLayout());
        content.add(compoundedPanel, BorderLayout.NORTH);
        content.add(previewPanel, BorderLayout.CENTER);
        // The color groups go north, the preview takes the remaining center space, and a video
        // help panel keyed by this string sits south.
        content.add(new VideoHelpPanel("CVS.Modules.QuotesPage.CVSQuotesPageModuleThemeEditor"), BorderLayout.SOUTH);

        return content;
    }
}
