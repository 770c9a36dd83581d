/*
 * Tooltip that shows a contract's description and a label, followed by a 5 by 5 spacer. update
 * rebuilds the items only when the series or the label differs from the pair last shown. The
 * layout flag is set from outside, and validateLayout just returns it without checking anything
 * itself.
 */
package CVS.chart;

import CVS.contract.Contract;
import CVS.order.entry3.ContractUtil;
import CVS.order.tooltip.Tooltip;
import CVS.order.tooltip.TooltipSettings;
import CVS.order.tooltip.TooltipSpacer;
import CVS.order.tooltip.TooltipText;

import java.util.Objects;

class SeriesLabel extends Tooltip
{
    private boolean layoutValid;

    private Contract series;
    private String label;

    //-----------------------------------------------------
    public SeriesLabel(ChartPanel panel, TooltipSettings settings)
    {
        super(settings);

        Objects.requireNonNull(panel);

    }

    //-----------------------------------------------------
    /*
     * update the label to use the specified series
     */
    public void update(Contract series, String label)
    {
        // reset only if we should
        if (this.series != null && this.series.equals(series) == true &&
            this.label != null && this.label.equals(label) == true)
        {
            // The call is skipped only when both the series and the label equal the stored pair; a
            // null stored value always rebuilds. For example, update(c, "A") twice does nothing
            // the second time, while update(c, "B") rebuilds.
            return;
        }

        String symbol = ContractUtil.describeContract(series);

        this.clearItems();

        // add the symbol and label texts, followed by a spacer
        this.addItem(new TooltipText(this, symbol));
        this.addItem(new TooltipText(this, label));
        this.addItem(new TooltipSpacer(this, 5,5));

        // The pair is stored after the items are rebuilt, so the next call compares against what
        // is now shown.
        this.series = series;
        this.label = label;
    }

    //----------------------------------------------------
    public void setLayoutValid(boolean valid)
    {
        this.layoutValid = valid;
    }

    //----------------------------------------------------
    public boolean validateLayout()
    {
        return this.layoutValid;
    }
}
// EOF
