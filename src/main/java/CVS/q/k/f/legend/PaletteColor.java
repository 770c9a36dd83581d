package CVS.q.k.f.legend;

import java.awt.Color;

/**
 * Individual color object that marks its usage to avoid
 * re-using the same color for two different tickers.
 *
 */
class PaletteColor {
    // -- Fields, colors  ------------------- //

    private final Color color;
    /**
     * False when created. ColorPalette sets it when handing the color out and clears it after
     * every color is used.
     */
    private boolean used;

    
    // -- Initialization  ------------------- //

    public PaletteColor(Color color) {
        this.color = color;
    }


    // -- Internal Methods  ------------------- //

    public void setUsed(boolean used) {
        this.used = used;
    }

    public Color getColor() {
        return color;
    }

    public boolean isUsed() {
        return used;
    }

}
