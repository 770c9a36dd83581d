package CVS.priceselector;

import CVS.collections.DoubleList;
import CVS.collections.DoubleSlice;

/**
 * Ladder levels taken from a fixed list of prices in rising order, such as the strikes of an
 * option chain, centred on the listed price nearest to the base price.
 */
class StepLadderState implements PadState {

    private char format;
    private double[] steps;
    private int basePosition;
    private int quantity;
    private int index;
    private DoubleList prices = new DoubleList();

    StepLadderState(char format, double[] steps, double price) {
        this.format = format;
        this.steps = (steps == null) ? new double[0] : steps;
        this.basePosition = nearestPosition(this.steps, price);
    }

    private static int nearestPosition(double[] steps, double price) {
        int best = 0;
        for (int i = 1; i < steps.length; i++) {
            if (Math.abs(steps[i] - price) < Math.abs(steps[best] - price)) {
                best = i;
            }
        }
        return best;
    }

    void release() {
        this.prices.clear();
    }

    /**
     * The list position shown in the given row; rows higher up show higher prices.
     */
    private int positionOfRow(int row) {
        return this.basePosition - (this.index + row - this.quantity / 2);
    }

    @Override
    public char getSymbol() {
        return this.format;
    }

    @Override
    public DoubleSlice getDisplayMode() {
        this.prices.clear();
        for (int row = 0; row < this.quantity; row++) {
            int position = this.positionOfRow(row);
            this.prices.add((position >= 0 && position < this.steps.length) ? this.steps[position] : Double.NaN);
        }
        return this.prices.getView();
    }

    @Override
    public void setQuantity(int stepCount) {
        this.quantity = stepCount;
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public boolean isActive() {
        return this.positionOfRow(0) + 1 < this.steps.length;
    }

    @Override
    public boolean isLocked() {
        return this.positionOfRow(this.quantity - 1) - 1 < 0;
    }
}
