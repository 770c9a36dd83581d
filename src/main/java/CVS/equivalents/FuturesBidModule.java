/*
 * Module shell for the futures bid preview. It holds static sample data and package-visible
 * references to components that BidHeaderPanel and BidTablePanel create and that
 * HeaderThemeListener recolors. createContent builds the whole component tree through
 * BidHeaderPanel, and isActive gates the module on an entitlement check.
 */
package CVS.equivalents;

import CVS.Provisioning;
import CVS.ComponentsV2.ComponentPanel;
import CVS.contentpanes.CVSModulesFactory;
import CVS.themes.LayeredPreviewPanel;
import CVS.themes.ModuleConfig;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class FuturesBidModule extends LayeredPreviewPanel {
    static String[] columnNames = new String[]{"1", "2"};
    /**
     * Five rows of two string columns that fill the bid table.
     */
    static String[][] bidRows = new String[][]{{"40", "97.1800"}, {"41", "97.0505"}, {"42", "97.0460"}, {"43", "97.0419"}, {"44", "97.0379"}};
    JPanel tableHeaderPanel;
    /**
     * The current config; the panels reassign it from getConfig before they read colors.
     */
    ModuleConfig theme;
    private BidHeaderPanel headerPanel;
    ComponentPanel quantityPanel;
    ComponentPanel titlePanel;
    ComponentPanel ratePanel;
    JLabel highLabel;
    JLabel lowLabel;
    JLabel lastLabel;
    JLabel titleLabel;

    public FuturesBidModule(ModuleConfig config) {
        super(config);
    }

    @Override
    protected ComponentPanel createContent() {
        this.headerPanel = new BidHeaderPanel(this);
        return this.headerPanel;
    }

    @Override
    public boolean isActive() {
        // The module is active only when the modules factory reports the entitlement for this
        // fixed code against the provisioning singleton.
        return CVSModulesFactory.getInstance().hasEntitlement(Provisioning.getInstance(), 1152921504607895552L);
    }
}
