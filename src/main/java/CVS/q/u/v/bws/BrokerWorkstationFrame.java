package CVS.q.u.v.bws;

import CVS.contentpanes.CVSModulesFactory;
import CVS.positions.monitor.OpmContentPane;
import CVS.contentpanes.positions.monitor.OrdersPositionsFrame;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.workspace.ResourceDescriptor;

import javax.swing.JComponent;

public class BrokerWorkstationFrame
        extends OrdersPositionsFrame {


    /**
     * @param rd      the ResourceDescriptor
     * @param factory the returned component factory
     */
    public BrokerWorkstationFrame(ResourceDescriptor rd,
                                  CVSModulesFactory factory) {

        super(rd, factory);
    }

    @Override
    protected JComponent createContentPanel() {

        // lazy generation
        if (monitorSettings == null) {
            // Settings are created once and reused; the content pane is rebuilt on every call.
            monitorSettings = new BrokerWorkstationConfig();
        }

        content = new OpmContentPane(this, monitorSettings, true);

        return content;
    }

    /**
     * reimplemented to reset start up configuration on bws specific rules
     *
     * @param step the height increase / decrease in pts
     */
    @Override
    public void initSize(int step) {
        // Works on a fresh config loaded from the default file, not on this frame's
        // monitorSettings. It changes and saves the stored font size.
        try {
            BrokerWorkstationConfig config = new BrokerWorkstationConfig();

            // if no default file exists - quit here
            if (ServiceLocator.getInstance().getCachedResponse(config
                    .getDefaultSettingsFileName()) == null)
                return;

            // reload
            config.reloadSettings();

            PropertyContainer pc = config.getSettings();

            // increase font size
            Property property = pc.getProperty("Font Size");
            Object value = property.getValue();
            // step may be negative. The sum is clamped to 9..36, so 12 + 30 gives 36 and 10 - 3
            // gives 9. A non-Integer value throws and is reported below.
            Integer temp = ((Integer) value).intValue() + step;

            // within limits?
            temp = Math.max(Math.min(temp, 36), 9);

            // set the property
            property.setValue(temp);
            pc.setProperty("Font Size", property);

            // now save
            config.setSettings(pc);

            // save
            config.saveCurrentSettings();
        } catch (Throwable t) {
            // Any failure is reported; the saved default is left as it was.
            ErrorReporter.report(t, getClass(),
                    "OPM content pane - save new default font size");
        }
    }
}
