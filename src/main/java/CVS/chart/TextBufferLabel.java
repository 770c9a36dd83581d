/*
 * A title row that starts with the text "N/A", a zero timestamp and an empty string buffer. A null
 * panel is rejected.
 */
package CVS.chart;

import java.util.Objects;

//==========================================================================
class TextBufferLabel extends ChartTitleRow
{
    private StringBuffer textBuffer;
    private long timestamp;

    //----------------------------------------------------
    public TextBufferLabel(QuoteInfoPanel panel)
    {
        super(panel, "N/A");

        Objects.requireNonNull(panel);

        this.timestamp = 0;
        this.textBuffer = new StringBuffer();
    }


}
// EOF
