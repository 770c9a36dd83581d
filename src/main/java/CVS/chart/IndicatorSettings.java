package CVS.chart;

import java.util.Objects;

/**
 * Mutable settings holder with three leg states, all created for the same dialog.
 */
class IndicatorSettings {
    public PriceRepresentation primarySettings;
    public PriceRepresentation secondarySettings;
    public PriceRepresentation tertiarySettings;
    public String text;
    public boolean selected;
    final OverlaySpreadChartDialog dialog;

    /**
     * The last state of one leg: contract name, multiplier and whether the leg is used.
     */
    static class PriceRepresentation {
        public String value;
        public double multiplier = 1.0;
        public boolean enabled;
    }

    IndicatorSettings(OverlaySpreadChartDialog dialog) {
         Objects.requireNonNull(dialog);
         this.dialog = dialog;
        this.primarySettings = new PriceRepresentation();
        this.secondarySettings = new PriceRepresentation();
        this.tertiarySettings = new PriceRepresentation();
        // A new entry starts with an empty formula text and unselected; callers fill these in.
        this.text = "";
        this.selected = false;
    }
}
