/*
 * Builds the theme-settings page for the quotes monitor: five titled groups of colour rows, each
 * row bound to a setting key, set out in two columns above a sized preview. createContentPanel
 * makes every row through createRow and takes the shared preview from getThemeSelector, sizing it
 * from the default plain font's metrics. When a setting changes, onPropertyChanged passes the
 * background colours of some groups on to the QuotesMonitorModuleTheme config and then asks the
 * preview, if one is attached, to repaint. The font and metrics fields stay null until
 * createContentPanel has run.
 */
package CVS.quotes.monitor;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.themes.LayeredPreviewPanel;
import CVS.themes.ModuleConfig;
import CVS.themes.ThemePanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class ColorPanel extends ThemePanel {
    /**
     * Reused by every group in createContentPanel, each one overwriting it, so once the panel is
     * built it holds only the Preview border.
     */
    private TitledBorder titledBorder;
    /**
     * Filled at the start of createContentPanel together with fontMetrics4; both are used only to
     * size the preview.
     */
    private Font font;
    private FontMetrics fontMetrics4;

    public ColorPanel(ModuleConfig config) {
        super(config);
    }

    @Override
    public String getThemeKey() {
        return "Monitor";
    }

    /**
     * Each name is tested by its own if, so a name matches at most one branch. The value is cast
     * to Color, so a matching property holding any other type throws ClassCastException. Names
     * that match no branch, such as the text, NC and quote-status keys, are not copied into the
     * config here, but they still reach the repaint below.
     */
    @Override
    protected void onPropertyChanged(final Property property) {
        final QuotesMonitorModuleTheme config = (QuotesMonitorModuleTheme) getConfig();

        if (property.getName().equals("odd rows background color"))
            config.applyOddRowColors((Color) property.getValue());
        if (property.getName().equals("even rows background color"))
            config.applyEvenRowColors((Color) property.getValue());
        if (property.getName().equals("highlight background color"))
            config.setHighlightTextColor((Color) property.getValue());
        if (property.getName().equals("titled lines background color"))
            config.setTitledLinesTextColor((Color) property.getValue());
        if (property.getName().equals("last, low, high background color"))
            config.setLastLowHighTextColor((Color) property.getValue());

        // The selector is cast to QuotesPanel, so a selector of another type throws here. The null
        // check covers a page with no preview attached; in that case the change is stored but
        // nothing repaints.
        final QuotesPanel panel = (QuotesPanel) getThemeSelector();
        if (panel != null)
            panel.repaintPreview();
    }

    @Override
    protected JPanel createContentPanel() {
        final JPanel colorsPane = new JPanel();

        // The metrics must exist before the preview is sized further down, because both its height
        // and width come from them.
        font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        fontMetrics4 = FallbackFont.getMetrics(font);

        final JPanel p1 = new JPanel();
        // Each group repeats the same four steps: a localized titled border, the plain default
        // font for the title, the border set on the panel, and a vertical BoxLayout so that the
        // rows stack.
        titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Odd Rows Colors"));
        titledBorder.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        p1.setBorder(titledBorder);
        p1.setLayout(new BoxLayout(p1, BoxLayout.Y_AXIS));

        // The second argument of createRow is the setting key. It must match, character for
        // character, the strings that onPropertyChanged and QuotesTable look up, or the row edits
        // a setting nobody reads.
        p1.add(createRow(Messages.getMessage("Properties", "Background"), "odd rows background color"));
        p1.add(createRow(Messages.getMessage("Properties", "Text"), "odd rows text color"));
        p1.add(createRow(Messages.getMessage("Properties", "NC negative"), "odd rows NC negative color"));
        p1.add(createRow(Messages.getMessage("Properties", "NC positive"), "odd rows NC positive color"));

        final JPanel p2 = new JPanel();
        titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Quote Status Colors"));
        titledBorder.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        p2.setBorder(titledBorder);
        p2.setLayout(new BoxLayout(p2, BoxLayout.Y_AXIS));

        p2.add(createRow(Messages.getMessage("Properties", "Loading Quote"), "loadingQuoteColor"));
        p2.add(createRow(Messages.getMessage("Properties", "Unknown Quote"), "unknownQuoteColor"));

        final JPanel p3 = new JPanel();
        titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties",
                "Even Rows Colors"));
        titledBorder.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        p3.setBorder(titledBorder);
        p3.setLayout(new BoxLayout(p3, BoxLayout.Y_AXIS));

        p3.add(createRow(Messages.getMessage("Properties", "Background"), "even rows background color"));
        p3.add(createRow(Messages.getMessage("Properties", "Text"), "even rows text color"));
        p3.add(createRow(Messages.getMessage("Properties", "NC negative"), "even rows NC negative color"));
        p3.add(createRow(Messages.getMessage("Properties", "NC positive"), "even rows NC positive color"));

        final JPanel p4 = new JPanel();
        titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties",
                "Highlight Colors"));
        titledBorder.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        p4.setBorder(titledBorder);
        p4.setLayout(new BoxLayout(p4, BoxLayout.Y_AXIS));

        p4.add(createRow(Messages.getMessage("Properties", "Background"), "highlight background color"));
        p4.add(createRow(Messages.getMessage("Properties", "Text"), "highlight text color"));

        // last, low, high highlight colors
        final JPanel pLLH = new JPanel();
        titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties",
                "Last, Low, High Highlight Colors"));
        titledBorder.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        pLLH.setBorder(titledBorder);
        pLLH.setLayout(new BoxLayout(pLLH, BoxLayout.Y_AXIS));

        pLLH.add(createRow(Messages.getMessage("Properties", "Background"), "last, low, high background color"));
        pLLH.add(createRow(Messages.getMessage("Properties", "Text"), "last, low, high text color"));

        final JPanel p5 = new JPanel();
        titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties",
                "Titled Lines Colors"));
        titledBorder.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        p5.setBorder(titledBorder);
        p5.setLayout(new BoxLayout(p5, BoxLayout.Y_AXIS));

        p5.add(createRow(Messages.getMessage("Properties", "Background"), "titled lines background color"));
        p5.add(createRow(Messages.getMessage("Properties", "Text"), "titled lines text color"));

        final JPanel p = new JPanel();
        titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Preview"));
        titledBorder.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        p.setBorder(titledBorder);

        final LayeredPreviewPanel panel = getThemeSelector();
        // Extra pixels added below ten text lines; fonts smaller than 12 points get 15 instead of
        // 11. Example: size 12 with line height 15 gives 15*10+11 = 161; size 10 with line height
        // 13 gives 130+15 = 145.
        int delta = 11;
        if (font.getSize() < 12)
            delta = 15;

        panel.setHeight2(fontMetrics4.getHeight() * 10 + delta);
        // The preview is seven times as wide as the string " TITLED LINE " measured in this font.
        panel.setWidth2(fontMetrics4.stringWidth(" TITLED LINE ") * 7);

        p.add(panel);

        // Left column: odd rows, highlight, and last/low/high groups, with 5-pixel struts between
        // them and glue at the end so they sit at the top.
        final JPanel p11 = new JPanel();
        p11.setLayout(new BoxLayout(p11, BoxLayout.Y_AXIS));
        p11.add(p1);
        p11.add(Box.createVerticalStrut(5));
        p11.add(p4);
        p11.add(Box.createVerticalStrut(5));

        p11.add(pLLH);
        p11.add(Box.createVerticalGlue());

        // Right column: even rows, titled lines, and quote status groups, spaced the same way as
        // the left column.
        final JPanel p22 = new JPanel();
        p22.setLayout(new BoxLayout(p22, BoxLayout.Y_AXIS));
        p22.add(p3);
        p22.add(Box.createVerticalStrut(5));
        p22.add(p5);
        p22.add(Box.createVerticalStrut(5));
        p22.add(p2);
        p22.add(Box.createVerticalGlue());

        // A 1x2 GridLayout gives both columns the same width, with a 10-pixel horizontal gap.
        final JPanel pcol = new JPanel();
        // GridLayout(rows, cols, gapw, gaph)
        pcol.setLayout(new GridLayout(1, 2, 10, 5));
        pcol.add(p11);
        pcol.add(p22);

        colorsPane.setLayout(new BoxLayout(colorsPane, BoxLayout.Y_AXIS));

        // Glue above and below keeps the columns and preview together and centred vertically when
        // the page is taller than needed.
        colorsPane.add(Box.createVerticalGlue());
        colorsPane.add(pcol);
        colorsPane.add(Box.createVerticalStrut(5));
        colorsPane.add(p);
        colorsPane.add(Box.createVerticalGlue());
        return colorsPane;
    }
}
