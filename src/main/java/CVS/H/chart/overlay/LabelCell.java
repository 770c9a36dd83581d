/*
 * One table cell's text style, color, alignment and value; changes are reported to the owning
 * table's refresh dispatcher.
 */
package CVS.H.chart.overlay;

import java.awt.Color;

import qst.trading.bridge.ILabel;
import qst.trading.params.Value;

class LabelCell implements ILabel {
    private FontStyle style;
    private Color color;
    private Alignment align;
    private Value value;
    /**
     * Table whose notifier receives this cell's refresh requests.
     */
    final LabelTable owner;

    /**
     * Defaults to plain, black, right-aligned text, as data cells use.
     */
    public LabelCell(LabelTable owner) {
        this.owner = owner;
        this.style = FontStyle.PLAIN;
        this.color = Color.BLACK;
        this.align = Alignment.RIGHT;
    }

    public LabelCell(LabelTable owner, FontStyle style, Color color, Alignment align) {
        this.owner = owner;
        this.style = style;
        this.color = color;
        this.align = align;
    }

    @Override
    public void customize(Color color) {
        // An unchanged color sends no notification. A new one requests a redraw; the size stays.
        if (!this.color.equals(color)) {
            this.color = color;
            this.owner.notifier.requestRefresh();
        }
    }

    public FontStyle getStyle() {
        return this.style;
    }

    public Color getColor() {
        return this.color;
    }

    public Alignment getAlign() {
        return this.align;
    }

    public Value getValue() {
        return this.value;
    }

    @Override
    public void setValue(Value value) {
        // An equal value is ignored, so repeated updates cause no refresh.
        if (this.value != null && this.value.equals(value)) {
            return;
        }

        // A longer text may widen the column, so the layout is refreshed at once.
        boolean repaintNow = false;
        if (this.value != null) {
            String oldText = this.value.toString();
            String newText = value.toString();
            // Only growth in text length flushes; e.g. "9.5" to "10.25" (3 to 5 chars) flushes,
            // while "10.25" to "9.5" only requests a refresh.
            if (oldText.length() < newText.length()) {
                repaintNow = true;
            }
        } else {
            // The first value set on a cell always flushes.
            repaintNow = true;
        }

        this.value = value;
        this.owner.notifier.requestRefresh();
        if (repaintNow) {
            this.owner.notifier.flushRefresh();
        }
    }
}
