package CVS.priceselector;

import java.awt.Color;
import java.awt.Font;

public class SelectorStyle {
    private BacktestConfig font;

    /**
     * This form passes no alignment state.
     */
    public SelectorStyle(Font font, Color foreground, Color background) {
        this.font = new BacktestConfig(font, foreground, background);
    }

    public SelectorStyle(Font font, Color foreground, Color background, Alignment alignment) {
        AlgoStateStore state = null;
        // Any other alignment, null included, leaves the state null.
        if(alignment == Alignment.LEFT) {
            state = AlgoStateStore.LEFT;
        } else if(alignment == Alignment.RIGHT) {
            state = AlgoStateStore.RIGHT;
        }

        this.font = new BacktestConfig(font, foreground, background, state);
    }

    BacktestConfig getFont() {
        return this.font;
    }
}
