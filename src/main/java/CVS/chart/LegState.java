package CVS.chart;

import java.util.Objects;

//BEGIN CLASS DEFINITION
class LegState {


    // BEGIN OBJECT FIELDS
    public String value;
    public boolean enabled;
    // The multiplier applied to the leg corresponding to this parameter object.
    public double multiplier;
    
    // CONSTRUCTOR
    // BEGIN CONSTRUCTOR
    LegState(OverlaySpreadChartDialog forWhich) {
        // Rejects a null dialog; the reference itself is never stored in any field.
        Objects.requireNonNull(forWhich);
    }

}//END CLASS DEFINITION
