/*
 * Builds the theme editor for news cards: a titled three-by-two grid of color editors above a
 * titled preview. The preview is sized from the default font and is repainted on every property
 * change. It edits six of the nine theme colors; the details colors and the background have no
 * editor here.
 */
package CVS.news.cards;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.themes.ModuleConfig;
import CVS.themes.ThemePanel;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class NewsCardsThemeEditor extends ThemePanel
{
    public NewsCardsThemeEditor(ModuleConfig module)
    {
        super(module);
    }

    @Override
    protected String getThemeKey() {
        return "News Cards";
    }

    @Override
    protected JPanel createContentPanel()
    {
        try
        {
            JPanel editors = createColorEditors();

            // compute preferred height
            Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
            // The preview height comes from SwingUtils2.linearScale(250, 400, font size). The
            // width is set to the editor grid's preferred width so the two line up.
            double size = SwingUtils2.linearScale(250, 400, font.getSize());

            // The cast requires that the inherited theme selector is a NewsCardsThemePreview.
            NewsCardsThemePreview preview = (NewsCardsThemePreview) super.getThemeSelector();
            preview.setPreviewSize(editors.getPreferredSize().width, (int) size);


            JPanel top = new JPanel();
            top.add(preview);

            // add the properties panel
            TitledBorder border = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Colors"));
            editors.setBorder(border);

            TitledBorder previewBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Preview"));
            top.setBorder(previewBorder);

            // Both border titles use the default plain font that was used to size the preview.
            previewBorder.setTitleFont(font);
            border.setTitleFont(font);

            JPanel panel = new JPanel(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.weightx = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            panel.add(editors, gbc);

            // The editors stretch only horizontally; the preview panel gets all extra space in
            // both directions.
            gbc.weighty = 1;
            gbc.fill = GridBagConstraints.BOTH;
            panel.add(top, gbc);
            return panel;
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, getClass(), "CVSNewsV2ModuleThemeEditor.createContentPane() - ");
        }
        // Reached only after a reported failure, so callers receive null instead of a panel.
        return null;
    }

    private JPanel createColorEditors()
    {
        // GridLayout fills row by row: the header pair comes first, then the odd and even
        // backgrounds, then the odd and even foregrounds, with odd on the left.
        JPanel panel = new JPanel(new GridLayout(3, 2, 10, 10));
        panel.add(createRow(Messages.getMessage("Properties", "Header Background"), "header background color"));
        panel.add(createRow(Messages.getMessage("Properties", "Header Foreground"), "header foreground color"));
        panel.add(createRow(Messages.getMessage("Properties", "Odd Background"), "odd rows background color"));
        panel.add(createRow(Messages.getMessage("Properties", "Even Background"), "even rows background color"));
        panel.add(createRow(Messages.getMessage("Properties", "Odd Foreground"), "odd rows text color"));
        panel.add(createRow(Messages.getMessage("Properties", "Even Foreground"), "even rows text color"));
        return panel;
    }

    @Override
    protected void onPropertyChanged(Property property) {
        // The selector may not exist yet; in that case nothing is repainted.
        NewsCardsThemePreview preview = (NewsCardsThemePreview) super.getThemeSelector();
        if(preview != null)
        {
            preview.repaintPreview();
        }
    }
}
