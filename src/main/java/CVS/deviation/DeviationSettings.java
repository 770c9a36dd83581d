package CVS.deviation;

import java.util.Objects;

/**
 * Stores the return on investment parameters.
 */
public class DeviationSettings {

    /**
     * The expected price direction.
     */
    private TrendDirection direction = TrendDirection.UNCHANGED;

    /**
     * The unit of the volatility change.
     */
    private DeviationMode unitType = DeviationMode.ABSOLUTE;

    /**
     * The volatility change value.
     */
    private double unitValue = 1;

    /**
     * Whether to use the quotation return on investment.
     */
    private boolean roi = true;

    /**
     * The ROI offset.
     */
    private double offset = 0;

    /**
     * The number of offsets calculated above and below the center.
     */
    private int decimals = 4;

    /**
     * Compares all the settings.
     */
    @Override
    public boolean equals(Object other) {
        // Compares all six settings; doubles use Double.compare, so NaN matches NaN.
        if (other == null) {
            return false;
        }
        else if (other == this) {
            return true;
        }

        if (other instanceof DeviationSettings) {
            DeviationSettings data = (DeviationSettings) other;

            if (data.decimals != this.decimals) {
                return false;
            }
            else if (data.roi != this.roi) {
                return false;
            }
            else if (Double.compare(data.offset, this.offset) != 0) {
                return false;
            }

            else if (data.direction != this.direction) {
                return false;
            }
            else if (data.unitType != this.unitType) {
                return false;
            }
            else if (Double.compare(data.unitValue, this.unitValue) != 0) {
                return false;
            }

            // Ok, so far so good.
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Hashes all the settings.
     */
    @Override
    public int hashCode() {
        // Uses the same six fields as equals, which DeviationKey2.hashCode relies on.
        final int prime = 31;
        int result = 1;
        result = prime * result + Integer.hashCode(decimals);
        result = prime * result + Double.hashCode(offset);
        result = prime * result + Boolean.hashCode(roi);

        result = prime * result +
                 Objects.hashCode(unitType);
        result = prime * result + Double.hashCode(unitValue);
        result = prime * result +
                 Objects.hashCode(direction);
        return result;
    }

    /**
     * @param decimals the decimals to set
     */
    public void setDecimals(int decimals) {
        // Also sets the number of offsets on each side of the center in each DeviationResult; the
        // default of 4 gives 9 slots.
        this.decimals = decimals;
    }

    /**
     * @return the decimals
     */
    public int getDecimals() {
        return decimals;
    }

    /**
     * @param direction the direction to set
     */
    public void setDirection(TrendDirection direction) {
        this.direction = direction;
    }

    /**
     * @return the direction
     */
    public TrendDirection getDirection() {
        return direction;
    }

    /**
     * @param unitType the unit type to set
     * @param unitValue the unit value to set
     */
    public void setUnit(DeviationMode unitType, double unitValue) {
        // Type and value are set together, since the value is read in the unit of the type.
        this.unitType = unitType;
        this.unitValue = unitValue;
    }

    /**
     * @return the unit type
     */
    public DeviationMode getUnitType() {
        return unitType;
    }

    /**
     * @return the unit value
     */
    public double getUnitValue() {
        return unitValue;
    }

    /**
     * @param roi the roi to set
     */
    public void setRoi(boolean roi) {
        this.roi = roi;
    }

    /**
     * @return the roi
     */
    public boolean isRoi() {
        return roi;
    }

    /**
     * @param offset the offset to set
     */
    public void setOffset(double offset) {
        this.offset = offset;
    }

    /**
     * @return the offset
     */
    public double getOffset() {
        return offset;
    }
}
