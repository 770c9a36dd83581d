package CVS.chart;

import CVS.contract.Contract;

import java.util.Objects;

class ChartContext
{
    private Contract contract;
    private OverlaySyncSettings settings;

    public ChartContext(ChartContainer2 chart, Contract contract, OverlaySyncSettings overlaysSettings)
    {
        super();
        // The chart is only null-checked and not kept; the context holds just the contract and the
        // overlay sync settings.
        Objects.requireNonNull(chart);
        this.contract = contract;
        settings = overlaysSettings;

    }

    public Contract getContract()
    {
        return contract;
    }

    public OverlaySyncSettings getSettings()
    {
        return settings;
    }

    // The color of the separator lines between the chart's parts. Nothing in this build sets it.
    java.awt.Color separatorColor;
}
