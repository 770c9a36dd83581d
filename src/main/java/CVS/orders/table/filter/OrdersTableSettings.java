package CVS.orders.table.filter;

import CVS.LifecycleObject;
import CVS.ComponentsV2.model.TableSettings;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

/**
 * This class contains the settings for the orders table.
 */
public class OrdersTableSettings extends LifecycleObject {

    /**
     * This private field holds a table settings.
     */
    private TableSettings settings;

    /**
     * Initializes an instance of orders table settings.
     */
    public OrdersTableSettings() {
        settings = new TableSettings();
        
    } // OrdersTableSettings( )

    /**
     * Release resources of this instance.
     */
    @Override
    public void release() {
        // Calling release again does nothing.
        if (isReleased2() == true) {
            return;
        }

        if (settings != null) {
            settings.release();
            settings = null;
        } // if( )

        super.release();

    } // release( )

    /**
     * Update table settings with specified <settings>.
     */
    public void applySettings(TableSettings settings) {

        try {

            // Copies the values into the held object. After release the call is ignored.
            if (this.settings != null) {
                this.settings.copyFrom(settings);
            }

        } catch (Throwable error) {
            ErrorReporter.report(error, this.getClass(), "MM - orders table settings - update settings");
        }

    } // applySettings( )

    /**
     * Load table settings from node.
     */
    public void loadSettings(XmlNode node) {

        try {

            // The expected layout is an ordersTableSettings node holding a table_settings node. If
            // either is missing, the settings stay unchanged.
            XmlNode panelNode = node.getChild("ordersTableSettings");

            if (panelNode != null) {

                XmlNode settingsNode = panelNode.getChild("table_settings");

                if (settingsNode != null) {
                    settings.loadFromXml(settingsNode);
                }

            } // if( )

        } catch (Throwable error) {
            ErrorReporter.report(error, this.getClass(), "MM - orders table settings - load settings");
        }

    } // loadSettings( )

    /**
     * Save table settings to node.
     */
    public void saveSettings(XmlNode node) {

        try {

            if (settings != null) {

                // Each call adds a new ordersTableSettings child, so saving twice into the same
                // node leaves two.
                XmlNode panelNode = new XmlNode("ordersTableSettings");

                panelNode.addChild(settings.toXml());

                node.addChild(panelNode);

            } // if( )

        } catch (Throwable error) {
            ErrorReporter.report(error, this.getClass(), "MM - orders table settings - save settings");
        }

    } // saveSettings( )

    /**
     * Return a table settings.
     */
    public TableSettings getSettings() {
        // Returns the held object itself, which is null after release.
        return settings;
    }

} // OrdersTableSettings
