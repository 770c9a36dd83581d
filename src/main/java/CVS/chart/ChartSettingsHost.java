/*
 * Tells the settings panel whether to show resolution and contract options.
 */
package CVS.chart;

public interface ChartSettingsHost {
    boolean supportsResolutions();
    boolean supportsContracts();
}
