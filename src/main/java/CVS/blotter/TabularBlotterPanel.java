/*
 * Builds the theme editor panel for the tabular trade blotter: titled groups of background and
 * foreground rows for odd and even rows, placed above a preview sized from the metrics of the
 * default plain font. Rows are made by createRow from setting keys that use the same names
 * BlotterSettings2 exchanges with TradeBlotterTheme. A property change schedules the shared
 * PreviewRefresher, which repaints previewTable once createContentPanel has assigned it.
 */
package CVS.blotter;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CachedFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.util.ScheduledTask;
import CVS.util.TimerRegistry;
import CVS.i18n.Messages;
import CVS.themes.LayeredPreviewPanel;
import CVS.themes.ModuleConfig;
import CVS.themes.ThemePanel;
import CVS.properties.Property;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class TabularBlotterPanel extends ThemePanel {
    public TabularBlotterPanel(ModuleConfig config) {
        super(config);

    }


    @Override
    protected String getThemeKey() {
        return "Tabular Trade Blotter";
    }

    /**
     * A single task instance, created during field initialization with this panel, is reused for
     * every scheduled refresh.
     */
    ScheduledTask refreshTask = new PreviewRefresher(this);

    /**
     * Stays null until createContentPanel runs, which is why PreviewRefresher checks it before
     * repainting.
     */
    LayeredPreviewPanel previewTable;
    @Override
    protected JPanel createContentPanel() {
        Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        FontMetrics fm = CachedFont.getMetrics(f);

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());

        JPanel pnlColors = new JPanel();
        pnlColors.setLayout(new GridLayout(0, 1));

        ComponentPanel oddRowsColors = new ComponentPanel();
        oddRowsColors.setLayout(new GridLayout(2, 1));

        TitledBorder b = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Odd rows colors"));
        b.setTitleFont(f);
        oddRowsColors.setBorder((b));

        oddRowsColors.add(createRow(Messages.getMessage("Properties", "Background") + ": ", "Odd cell background"));
        oddRowsColors.add(createRow(Messages.getMessage("Properties", "Foreground") + ": ", "Odd cell foreground"));

        pnlColors.add(oddRowsColors);

        ComponentPanel evenRowsColors = new ComponentPanel();
        evenRowsColors.setLayout(new GridLayout(2, 1));

        b = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Even rows colors"));
        b.setTitleFont(f);
        evenRowsColors.setBorder((b));

        evenRowsColors.add(createRow(Messages.getMessage("Properties", "Background") + ": ", "Even cell background"));
        evenRowsColors.add(createRow(Messages.getMessage("Properties", "Foreground") + ": ", "Even cell foreground"));

        pnlColors.add(evenRowsColors);

        mainPanel.add(pnlColors, BorderLayout.NORTH);

        JPanel pnlPreview = new JPanel();
        pnlPreview.setLayout(new BoxLayout(pnlPreview, BoxLayout.Y_AXIS));
        b = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Preview"));
        b.setTitleFont(f);
        pnlPreview.setBorder(b);
        previewTable = getThemeSelector();
        // Five lines of the default font plus a fixed 34 pixels; with a font height of 16 this
        // gives 16 * 5 + 34 = 114.
        previewTable.setHeight2(
                fm.getHeight() * 5 + 34
        );
        // The width is seven columns, each as wide as the padded "Net Change Percent" label in the
        // same font.
        previewTable.setWidth2(fm.stringWidth("  Net Change Percent  ") * 7);

        pnlPreview.add(previewTable);

        mainPanel.add(pnlPreview, BorderLayout.SOUTH);

        return mainPanel;
    }

    @Override
    protected void onPropertyChanged(Property p) {
        // Without a config nothing is scheduled; otherwise the same task is scheduled 500 ms ahead
        // on the default timer group.
        if (getConfig() != null) {
            // coalesce preview repaints after a property change
            TimerRegistry.getInstance().
                    getDefaultGroup().
                      schedule(refreshTask, 500L);
        }
    }

}
