/*
 * Decides whether order entry applies to a chart. It is available when the chart's symbol resolves
 * to a known contract and the order-entry settings are enabled, and visible when it is also
 * available and the separate flag from getOapSettings is enabled. The chart can be swapped through
 * setSettings. A null chart or symbol info skips the contract check, but layer is always
 * dereferenced.
 */
package CVS.chart.orderentry;

import CVS.chart.AbstractChart;
import CVS.chart.ChartSettings2;
import CVS.chart.SeriesDescriptor;
import CVS.contract.ContractFactory;

public class VisibilityChecker {

    private AbstractChart settings;
    private ChartSettings2 layer;

    public VisibilityChecker(AbstractChart settings, ChartSettings2 layer) {
        this.settings = settings;
        this.layer = layer;
    }

    public void setSettings(AbstractChart settings) {
        this.settings = settings;
    }

    public boolean isAvailable() {
        if (settings != null) {
            SeriesDescriptor symInfo = settings.getSymbolInfo();

            if (symInfo != null) {
                // The chart descriptor takes precedence, and the pf descriptor is checked only
                // when the chart descriptor is null; if both are null, the contract check passes.
                if (symInfo.getChartDescriptor() != null) {
                    String symbol = symInfo.getChartDescriptor().getSymbol();
                    if (ContractFactory.getInstance().findContract(symbol) == null) {
                        return false;
                    }
                }
                else
                if (symInfo.getPfDescriptor() != null) {
                    String symbol = symInfo.getPfDescriptor().getSymbol();
                    if (ContractFactory.getInstance().findContract(symbol) == null) {
                        return false;
                    }
                }
            }
        }

        return layer.getOrderEntrySettings().isEnabled();
    }

    public boolean isVisible() {
        if (settings != null) {
            SeriesDescriptor symInfo = settings.getSymbolInfo();

            if (symInfo != null) {
                if (symInfo.getChartDescriptor() != null) {
                    String symbol = symInfo.getChartDescriptor().getSymbol();
                    if (ContractFactory.getInstance().findContract(symbol) == null) {
                        return false;
                    }
                }
                else
                if (symInfo.getPfDescriptor() != null) {
                    String symbol = symInfo.getPfDescriptor().getSymbol();
                    if (ContractFactory.getInstance().findContract(symbol) == null) {
                        return false;
                    }
                }
            }
        }

        // This repeats the contract check and then also requires isAvailable, so it returns true
        // only when the symbol resolves, order entry is enabled and the getOapSettings flag is
        // enabled.
        return isAvailable() ? layer.getOapSettings().isEnabled() : false;
    }
}
