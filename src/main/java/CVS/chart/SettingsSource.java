/*
 * Supplies a Contract through getSource; TimeBasedFilterPane passes an instance to its intraday
 * pane.
 */
package CVS.chart;

import CVS.contract.Contract;

public interface SettingsSource {

    public Contract getSource();
}
