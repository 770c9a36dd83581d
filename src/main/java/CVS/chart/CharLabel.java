/*
 * A title row that starts with the text "N/A", a blank symbol character and a NaN value.
 * QuoteInfoPanel sets the symbol whenever its chart changes.
 */
package CVS.chart;

import java.util.Objects;

//==========================================================================
class CharLabel extends ChartTitleRow
{
    private char symbol;
    private double numericValue;

    //----------------------------------------------------
    public CharLabel(QuoteInfoPanel panel)
    {
        super(panel, "N/A");

        Objects.requireNonNull(panel);

        this.symbol = ' ';
        this.numericValue = Double.NaN;
    }

    //----------------------------------------------------
    public void setSymbol(char symbol)
    {
        this.symbol = symbol;
    }
}
// EOF
