package CVS.chart;

import java.util.Objects;

/**
 * Mutable settings holder with three price representations, all created against the same dialog.
 */
class IndicatorSettings {
    public PriceRepresentation primarySettings;
    public PriceRepresentation secondarySettings;
    public PriceRepresentation tertiarySettings;
    public String name;
    public boolean selected;
    final OverlaySpreadChartDialog dialog;

    IndicatorSettings(OverlaySpreadChartDialog dialog) {
         Objects.requireNonNull(dialog);
         this.dialog = dialog;
        this.primarySettings = new PriceRepresentation(this.dialog);
        this.secondarySettings = new PriceRepresentation(this.dialog);
        this.tertiarySettings = new PriceRepresentation(this.dialog);
        // A new entry starts with an empty name and unselected; callers fill these in.
        this.name = "";
        this.selected = false;
    }
}
