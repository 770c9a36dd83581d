/*
 * Tree model of quote rows: a title row with the symbol name, then captioned Last, Change, High
 * and Low value labels, then status and text-buffer rows. The label objects are created once and
 * reused across rebuilds. setChart passes the chart's symbol character to the four value labels
 * and then rebuilds every row.
 */
package CVS.chart;

import java.awt.Color;

//==============================================================================
class QuoteInfoPanel extends IndicatorTreeModel
{
    private AbstractChart chart;

    private CharLabel lastLabel, changeLabel, highLabel, lowLabel;
    private StatusLabel statusLabel;
    private TextBufferLabel textBufferLabel;

    //-----------------------------------------------------
    public QuoteInfoPanel()
    {
        super();

        this.chart = null;

        // The labels exist before rebuildItems runs and are added again on each rebuild, so values
        // set on them outlive a rebuild.
        this.lastLabel = new CharLabel(this);
        this.changeLabel = new CharLabel(this);
        this.highLabel = new CharLabel(this);
        this.lowLabel = new CharLabel(this);
        this.statusLabel = new StatusLabel(this);
        this.textBufferLabel = new TextBufferLabel(this);

        // The chart is still null here, so this rebuild only clears the rows.
        this.rebuildItems();
    }

    //-----------------------------------------------------
    @Override
    public void release()
    {
        if (this.isReleased2() == true)
            return;

        this.chart = null;

        super.release();
    }

    //-----------------------------------------------------
    public void setChart(AbstractChart chart)
    {
        this.chart = chart;

        // A null chart gives a blank symbol; otherwise the character comes from chart.restart().
        char symbol = chart == null ? ' ' : chart.restart();
        this.lastLabel.setSymbol(symbol);
        this.highLabel.setSymbol(symbol);
        this.lowLabel.setSymbol(symbol);
        this.changeLabel.setSymbol(symbol);

        // reconstruct the labels
        this.rebuildItems();
    }

    //---------------------------------------------------------
    @Override
    protected void rebuildItems()
    {
        // Rows are cleared first so that a rebuild never duplicates them; with no chart, the panel
        // is left empty.
        this.clearRows();
        if (this.chart == null)
            return;


        // add root node with the symbol contents
        String symbol = this.chart.isTrading() ?
            this.chart.getSymbolInfo().getIndexedName(this.chart.getBarMinutes(), this.chart.isDayOnly()) :
            this.chart.getSymbolInfo().getName(this.chart.isDayOnly());
        ChartTitleRow title = new ChartTitleRow(this, symbol);
        this.addRow(title);
        this.addRow(new ChartBlankRow(this));

        // Each value section is a dark-gray caption, an indent row of 5, the value label and then
        // a blank separator row.
        ChartTitleRow row = new ChartTitleRow(this, "Last:");
        row.setColor(Color.DARK_GRAY);
        this.addRow(row);
        this.addRow(new ChartIndentRow(this, 5));
        this.addRow(this.lastLabel);

        this.addRow(new ChartBlankRow(this));

        row = new ChartTitleRow(this, "Change:");
        row.setColor(Color.DARK_GRAY);
        this.addRow(row);
        this.addRow(new ChartIndentRow(this, 5));
        this.addRow(this.changeLabel);
        
        this.addRow(new ChartBlankRow(this));

        row = new ChartTitleRow(this, "High:");
        row.setColor(Color.DARK_GRAY);
        this.addRow(row);
        this.addRow(new ChartIndentRow(this, 5));
        this.addRow(this.highLabel);

        this.addRow(new ChartBlankRow(this));

        row = new ChartTitleRow(this, "Low:");
        row.setColor(Color.DARK_GRAY);
        this.addRow(row);
        this.addRow(new ChartIndentRow(this, 5));
        this.addRow(this.lowLabel);

        this.addRow(new ChartBlankRow(this));

        // The status and text-buffer rows have no caption, and the text-buffer label is indented
        // by 5.
        this.addRow(this.statusLabel);

        this.addRow(new ChartIndentRow(this, 5));
        this.addRow(this.textBufferLabel);
    }
}
// EOF
