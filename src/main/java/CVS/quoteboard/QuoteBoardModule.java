/*
 * Theme editor page for the quote board. It shows color rows in five titled groups above a live
 * preview. When a background color changes, onPropertyChanged has the theme recompute the colors
 * that depend on it, then repaints the preview. createContentPanel sizes the preview from the
 * default plain font, so larger fonts give a larger preview.
 */
package CVS.quoteboard;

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

public class QuoteBoardModule extends ThemePanel {
    public QuoteBoardModule(ModuleConfig config) {
        super(config);
    }

    @Override
    protected String getThemeKey() {
        return "Quote Board";
    }

    /**
     * A "Background Color" change resets the foreground, net change and thermometer colors through
     * applyForeground. A "Symbol Background Color" change resets only the symbol foreground. The
     * preview is repainted after every property change, including ones that trigger neither
     * branch. The cast assumes the config is a QuoteBoardModuleTheme.
     */
    @Override
    protected void onPropertyChanged(Property property) {
        QuoteBoardModuleTheme theme = (QuoteBoardModuleTheme) getConfig();
        if (property.getName().equals("Background Color")) {
            theme.applyForeground((Color) property.getValue());
        }
        if (property.getName().equals("Symbol Background Color")) {
            theme.applySymbolForeground((Color) property.getValue());
        }
        QuoteBoardView view = (QuoteBoardView) getThemeSelector();
        if (view != null) {
            view.repaintPreview();
        }
    }

    /**
     * Builds the page. A row of group panels (three in a left column, two in a right column) goes
     * north, and the titled preview goes south.
     */
    @Override
    protected JPanel createContentPanel() {
        ComponentPanel root = new ComponentPanel();
        // One font is shared by every group title, and its metrics set the preview height below.
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        FontMetrics metrics = FallbackFont.getMetrics(font);

        String bgLabel = Messages.getMessage("Properties", "Background");
        String fgLabel = Messages.getMessage("Properties", "Foreground");

        ComponentPanel topPanel = new ComponentPanel();
        ComponentPanel textPanel = new ComponentPanel();
        textPanel.setLayout(new BoxLayout(textPanel, BoxLayout.Y_AXIS));
        textPanel.add(Box.createVerticalStrut(2));
        // Each second argument passed to createRow names a setting created in
        // QuoteBoardModuleTheme.createSettings, so the strings must match exactly.
        textPanel.add(createRow(bgLabel, "Background Color"));
        textPanel.add(createRow(fgLabel, "Foreground Color"));
        textPanel.add(Box.createVerticalStrut(2));
        TitledBorder border = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Text Colors"));
        border.setTitleFont(font);
        textPanel.setBorder(border);

        ComponentPanel symbolPanel = new ComponentPanel();
        symbolPanel.setLayout(new BoxLayout(symbolPanel, BoxLayout.Y_AXIS));
        symbolPanel.add(Box.createVerticalStrut(2));
        symbolPanel.add(createRow(bgLabel, "Symbol Background Color"));
        symbolPanel.add(createRow(fgLabel, "Symbol Foreground Color"));
        symbolPanel.add(Box.createVerticalStrut(2));
        border = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Symbol Colors"));
        border.setTitleFont(font);
        symbolPanel.setBorder(border);

        ComponentPanel netChangePanel = new ComponentPanel();
        netChangePanel.setLayout(new BoxLayout(netChangePanel, BoxLayout.Y_AXIS));
        netChangePanel.add(Box.createVerticalStrut(2));
        netChangePanel.add(createRow(Messages.getMessage("Properties", "Positive"), "Net Change Positive Color"));
        netChangePanel.add(createRow(Messages.getMessage("Properties", "Negative"), "Net Change Negative Color"));
        netChangePanel.add(Box.createVerticalStrut(2));
        border = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Net Change Colors"));
        border.setTitleFont(font);
        netChangePanel.setBorder(border);

        ComponentPanel thermometerPanel = new ComponentPanel();
        thermometerPanel.setLayout(new BoxLayout(thermometerPanel, BoxLayout.Y_AXIS));
        thermometerPanel.add(Box.createVerticalStrut(2));
        thermometerPanel.add(createRow(Messages.getMessage("Properties", "Low to Last"), "Thermometer Low To Last Color"));
        thermometerPanel.add(createRow(Messages.getMessage("Properties", "Last to High"), "Thermometer Last To High Color"));
        thermometerPanel.add(createRow(Messages.getMessage("Properties", "Open"), "Thermometer Open Color"));
        thermometerPanel.add(Box.createVerticalStrut(2));
        border = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Thermometer"));
        border.setTitleFont(font);
        thermometerPanel.setBorder(border);

        ComponentPanel highlightPanel = new ComponentPanel();
        highlightPanel.setLayout(new BoxLayout(highlightPanel, BoxLayout.Y_AXIS));
        highlightPanel.add(Box.createVerticalStrut(2));
        highlightPanel.add(createRow(Messages.getMessage("Properties", "Background"), "Highlight Background"));
        highlightPanel.add(createRow(Messages.getMessage("Properties", "Foreground"), "Highlight Foreground"));
        highlightPanel.add(Box.createVerticalStrut(2));
        border = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Highlight Colors"));
        border.setTitleFont(font);
        highlightPanel.setBorder(border);

        // Unlike the color groups, the preview panel gets no vertical struts, only its titled
        // border.
        ComponentPanel previewPanel = new ComponentPanel();
        previewPanel.setLayout(new BoxLayout(previewPanel, BoxLayout.Y_AXIS));
        border = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Preview"));
        border.setTitleFont(font);
        previewPanel.setBorder(border);

        // The preview grows with the font size
        int baseWidth = 425;
        int padding = 18;
        int rows = 12;
        LayeredPreviewPanel preview = getThemeSelector();
        // The preview is tall enough for 12 text lines plus 18 pixels. For example, a 15-pixel
        // line height gives 15 * 12 + 18 = 198.
        int height = metrics.getHeight() * rows + padding;
        int fontSize = font.getSize();
        int step = 60;
        // Integer division, so sizes 10 to 12 give 0 steps, 13 to 15 give 1, and so on. Each step
        // adds 2 * 60 = 120 pixels. Sizes with remainder 1 add nothing extra. Other sizes add 60,
        // and multiples of 3 above 24 add 120. For example, size 14 gives 425 + 120 + 60 = 605,
        // and size 27 gives 425 + 5 * 120 + 120 = 1145.
        int steps = (fontSize - 10) / 3;
        int extra = fontSize % 3 == 1 ? 0 : step;
        if (fontSize > 24 && fontSize % 3 == 0) {
            extra = step * 2;
        }
        int width = baseWidth + step * 2 * steps + extra;
        // Size 9 would otherwise come out as 485 (0 steps plus 60). It is pinned to the base width
        // instead, with only 6 pixels of vertical padding.
        if (fontSize == 9) {
            width = baseWidth;
            height = metrics.getHeight() * rows + 6;
        }
        // The computed width and height are handed to moveBy before the preview is added, so the
        // panel's preferred size already reflects them.
        preview.moveBy(width, height);
        previewPanel.add(preview);

        ComponentPanel leftColumn = new ComponentPanel();
        // Three rows and two rows with 5-pixel gaps. Within each column the cells are equal in
        // size.
        leftColumn.setLayout(new GridLayout(3, 1, 5, 5));
        leftColumn.add(textPanel);
        leftColumn.add(symbolPanel);
        leftColumn.add(netChangePanel);

        ComponentPanel rightColumn = new ComponentPanel();
        rightColumn.setLayout(new GridLayout(2, 1, 5, 5));
        rightColumn.add(highlightPanel);
        rightColumn.add(thermometerPanel);

        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
        topPanel.add(leftColumn);
        topPanel.add(Box.createVerticalGlue());
        topPanel.add(rightColumn);
        // Must come after the preview is added, because the preview panel's preferred width
        // depends on it. This keeps the top row the same width as the preview.
        topPanel.setWidth2(previewPanel.getPreferredSize().width);

        // Settings in the north and preview in the south, both under BorderLayout.
        root.setLayout(new BorderLayout());
        root.add(topPanel, "North");
        root.add(previewPanel, "South");
        return root;
    }
}
