/*
 * A title row that starts with the text "N/A", a zero update time, a zero buffer length and an
 * empty string buffer. The panel must be non-null.
 */
package CVS.chart;

import java.util.Objects;

//==============================================================================
class StatusLabel extends ChartTitleRow
{
    private StringBuffer buffer;
    private int bufferLength;

    private long lastUpdateTime;

    //-----------------------------------------------------
    public StatusLabel(QuoteInfoPanel panel)
    {
        super(panel, "N/A");

        Objects.requireNonNull(panel);

        this.lastUpdateTime = 0;

        this.bufferLength = 0;
        this.buffer = new StringBuffer();
    }
}
// EOF
