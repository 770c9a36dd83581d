/*
 * Label for one option side whose text joins the side title and the title of the shown data type,
 * both taken from OptionChartLabels, and whose font is the plain style of whatever font is
 * supplied. The text is built in a pooled StringBuilder.
 */
package CVS.chart2;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.contract.OptionType;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.awt.Font;

class ChartLabel
        extends AutoSizeLabel {
    private OptionType optionType;

    public ChartLabel(OptionType optionType) {
        super(optionType.toString());
        this.optionType = optionType;
    }

    public void updateText(DataType dataType) {
        StringBuilder sb = StringBuilderPool.borrow();
        // If a title lookup fails the error is reported and whatever was appended so far still
        // becomes the text.
        try {
            sb.append(OptionChartLabels.sideTitle(optionType));
            sb.append(" ");
            sb.append(OptionChartLabels.columnTitle(dataType));
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "AO - chart pane - update label");
        }
        String newText = sb.toString();
        // The builder goes back to the pool only after toString has copied its text out.
        StringBuilderPool.recycle(sb);

        setText(newText);
    }

    public void setLabelFont(Font font) {
        try {
            Font f = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_PLAIN);
            setFont(f);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "AO - chart pane - update label font");
        }

    }

}
