/*
 * Gives the broker workstation its own default settings file, a fixed list of fifteen
 * position-monitor menu actions in a set order, and copies typed as this subclass, with copy
 * delegating to copy2.
 */
package CVS.q.u.v.bws;

import CVS.positions.PositionMonitor;
import CVS.colors.OrdersAndPositionsMonitorSettings;

import java.util.Vector;

/**
 * the broker workstation extension of <code>OrdersAndPositionsMonitorSettings</code>
 *
 */
public class BrokerWorkstationConfig
        extends OrdersAndPositionsMonitorSettings {

    /**
     * reimplemented for customized default settings for bws
     *
     * @return "BrokerWorkstation_default.xml"
     */
    @Override
    public String getDefaultSettingsFileName() {

        return "BrokerWorkstation_default.xml";
    }

    /**
     * A new raw Vector is built on each call, so every caller gets its own list of the fifteen
     * entries in the order they are added below.
     */
    @Override
    public Vector getAllMenuItems() {
        Vector ls = new Vector();
        ls.add(new PositionMonitor("Cross"));
        ls.add(new PositionMonitor("Take"));
        ls.add(new PositionMonitor("Reject"));
        ls.add(new PositionMonitor("Send to Xchg"));
        ls.add(new PositionMonitor("Recall from Xchg"));
        ls.add(new PositionMonitor("Cancel"));
        ls.add(new PositionMonitor("Cancel / Replace"));
        ls.add(new PositionMonitor("Cancel / Replace Market"));
        ls.add(new PositionMonitor("Offset"));
        ls.add(new PositionMonitor("Reverse"));
        ls.add(new PositionMonitor("Rollover"));
        ls.add(new PositionMonitor("Mark Fill as Reported"));
        ls.add(new PositionMonitor("Exercise Option"));
        ls.add(new PositionMonitor("Exercise and Offset Against"));
        ls.add(new PositionMonitor("Export to Excel File"));
        return ls;
    }

    /**
     * creates a copy of this config
     *
     * @return the copy
     */
    public BrokerWorkstationConfig copy2() {
        BrokerWorkstationConfig copy = new BrokerWorkstationConfig();

        // The property container is copied before the displayed and hidden column lists, so the
        // new instance carries this instance's property values as well as its columns.
        copy.settings.copyFrom(settings);

        // sets the displayed and hidden columns
        copy.setDisplayedColumns(getDisplayedColumns());
        copy.setHiddenColumns(getHiddenColumns());

        return copy;
    }

    @Override
    public OrdersAndPositionsMonitorSettings copy() {
        // Delegates to copy2, so callers holding the base settings type still receive a
        // BrokerWorkstationConfig.
        return copy2();
    }
}
