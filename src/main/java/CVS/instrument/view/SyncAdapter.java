/*
 * Theme editor page for the instrument view, registered under the theme key Instrument.
 * createContentPanel places a row of color properties above the preview supplied by the inherited
 * theme selector and gives the preview the properties row's width. Every titled border uses
 * getFont, which prefers the factory's default plain font.
 */
package CVS.instrument.view;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;
import CVS.themes.LayeredPreviewPanel;
import CVS.themes.ModuleConfig;
import CVS.themes.ThemePanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class SyncAdapter extends ThemePanel {

    public SyncAdapter(ModuleConfig config) {
        super(config);
    }

    @Override
    protected String getThemeKey() {
        return "Instrument";
    }

    @Override
    protected JPanel createContentPanel() {
        JPanel propertiesPanel = createPropertiesPanel();
        LayeredPreviewPanel previewPanel = createPreviewPanel();

        JPanel result = new JPanel(new BorderLayout());
        result.add(propertiesPanel, BorderLayout.NORTH);
        result.add(previewPanel, BorderLayout.CENTER);

        // The preview keeps its own preferred height but takes the properties row's preferred
        // width, so both parts line up in the BorderLayout.
        int height = previewPanel.getPreferredSize().height;
        int width = propertiesPanel.getPreferredSize().width;
        previewPanel.setPreferredSize(new Dimension(width, height));

        TitledBorder border = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Preview"));
        previewPanel.setBorder(border);

        // The title font is set after the border is attached; it uses the same font as the
        // property groups.
        border.setTitleFont(getFont());

        return result;
    }

    private LayeredPreviewPanel createPreviewPanel() {
        return getThemeSelector();
    }

    /**
     * Builds a General group for label and background colors on the left and a Table group for row
     * and bid/ask colors on the right.
     */
    private JPanel createPropertiesPanel() {
        Font font = getFont();

        JPanel table = new JPanel();
        TitledBorder titledBorder = new TitledBorder(Messages.getMessage("Properties", "Table"));
        titledBorder.setTitleFont(font);
        table.setBorder(titledBorder);
        // GridLayout fills row by row, so even row background and bid form the first row and odd
        // row background and ask form the second.
        table.setLayout(new GridLayout(2, 2, 5, 5));
        table.add(createRow(Messages.getMessage("Properties", "id_even_row_background"), "even row background"));
        table.add(createRow(Messages.getMessage("TableHeaders", "id_bid"), "data bid"));
        table.add(createRow(Messages.getMessage("Properties", "id_odd_row_background"), "odd row background"));
        table.add(createRow(Messages.getMessage("TableHeaders", "id_ask"), "data ask"));

        JPanel general = new JPanel();
        TitledBorder title = new TitledBorder("General");
        title.setTitleFont(font);
        general.setBorder(title);
        // Two rows in one column: foreground above background.
        general.setLayout(new GridLayout(2, 1, 5, 5));
        general.add(createRow(Messages.getMessage("General", "Foreground"), "view labels"));
        general.add(createRow(Messages.getMessage("General", "Background"), "view background"));

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(general);
        panel.add(table);

        return panel;
    }

    /**
     * Falls back to the inherited font when the factory returns no default.
     */
    @Override
    public Font getFont() {
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        if(font == null)
            return super.getFont();
        return font;
    }
}
