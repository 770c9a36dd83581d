package CVS.whatif.plotter;

/**
 * One computed point of a payoff curve, in chart values. Built with y first, then x.
 */
class PayoffPoint {
    private final double y;
    private final double x;

    PayoffPoint(double y, double x) {
        this.y = y;
        this.x = x;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
