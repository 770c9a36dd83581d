/*
 * Builds the preview content for the theme editor: a ColorTable filled with fixed sample rows,
 * whose renderer reads every cell color from this panel's config through getConfig each time a
 * cell is rendered. The table exists only after createContent runs, so repaintPreview does nothing
 * before then.
 */
package CVS.q.epx;

import CVS.ComponentsV2.ComponentPanel;
import CVS.Provisioning;
import CVS.contentpanes.CVSModulesFactory;
import CVS.i18n.Messages;
import CVS.themes.LayeredPreviewPanel;
import CVS.themes.ModuleConfig;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;

/**
 * Preview panel showing a sample table in the theme's colors.
 */
public class ColorTablePanel extends LayeredPreviewPanel {

    private static String[] headers = {Messages.getMessage("General", "Contract"), "Last", "Change", "Time"};
    /**
     * Seven sample rows; ColorTable paints column 1 of rows 0, 1 and 2 with highlight levels 1, 2
     * and 3 and alternates odd and even colors elsewhere.
     */
    private static String[][] rows = {
            {"EDM8", "97.1800", "-0.00030", "09:54:20"},
            {"EDU8", "97.0505", "-0.00040", "09:54:20"},
            {"EDZ8", "97.04610", "-0.00050", "09:54:20"},
            {"EDH9", "97.04190", "-0.00050", "09:54:20"},
            {"EDM9", "97.03790", "-0.00050", "09:54:20"},
            {"EDU9", "97.03410", "-0.00050", "09:54:20"},
            {"EDZ9", "97.03030", "-0.00060", "09:54:20"}
    };

    private ColorTable table;

    /**
     * @param moduleConfig  the module's theme specific configuration
     */
    public ColorTablePanel(ModuleConfig moduleConfig)
    {
        super(moduleConfig);
    }

    @Override
    protected ComponentPanel createContent()
    {
        ComponentPanel content = new ComponentPanel();

        table = new ColorTable(this, rows, headers);
        // Replaces the AUTO_RESIZE_OFF set in the ColorTable constructor so the columns stretch to
        // fill the width.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

        JScrollPane scroller =new JScrollPane(table,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        content.setLayout(new BorderLayout());
        content.add(scroller, BorderLayout.CENTER);
        content.moveBy(400, 150);

        return content;
    }

    @Override
    public void repaintPreview()
    {
        if (table!=null)
            table.resizeRows();
    }

    @Override
    public boolean isActive()
    {
        CVSModulesFactory factory = CVSModulesFactory.getInstance();
        Provisioning provisioning = Provisioning.getInstance();
        // Active only when the factory grants this fixed entitlement id for the current
        // provisioning.
        return factory.hasEntitlement(provisioning, 1152921504606879744L);
    }
}
