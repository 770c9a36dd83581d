/*
 * Tree row that holds a text label with an indent fixed at 2 and a third colour, which is red
 * until setColor3 replaces it.
 */
package CVS.chart;

import java.awt.Color;
import java.util.Objects;

public class ColoredIndicatorItem extends ChartTitleRow {
    private int indent;
    private Color color3;

    public ColoredIndicatorItem(IndicatorTreeModel model, String text) {
        super(model, text);
         Objects.requireNonNull(model);
        this.indent = 2;
        this.color3 = Color.RED;
    }

    public void setColor3(Color color) {
        this.color3 = color;
    }
}
