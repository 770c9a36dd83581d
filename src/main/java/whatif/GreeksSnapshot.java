/*
 * Holds portfolio totals of fair value, greeks and unrealised P&L as plain fields behind the
 * SourceContingency getters. Each WhatIfCalculator.update overwrites them, six through setValues
 * and rho separately through setRho, so every getter reads 0.0 until the first update.
 */
package whatif;

class GreeksSnapshot implements SourceContingency {

    private double fairValue;
    private double delta;
    private double vega;
    private double theta;
    private double gamma;
    private double pnl;
    private double rho;


    GreeksSnapshot(WhatIfCalculator parent) {
        super();
    }


    @Override
    public double getFairValue() {
        return this.fairValue;
    }


    @Override
    public double getDelta() {
        return this.delta;
    }


    @Override
    public double getVega() {
        return this.vega;
    }


    @Override
    public double getTheta() {
        return this.theta;
    }


    @Override
    public double getGamma() {
        return this.gamma;
    }


    @Override
    public double getPnl() {
        return this.pnl;
    }

    @Override
    public double getRho() {
        return this.rho;
    }

    /**
     * Set with the other totals by WhatIfCalculator.update.
     */
    public void setRho(double rho) {
        this.rho = rho;
    }


    /**
     * Values are stored exactly as given, including NaN when an aggregator had nothing to sum.
     */
    public void setValues(
        double fairValue,
        double delta,
        double vega,
        double theta,
        double gamma,
        double pnl
    ) {
        this.fairValue = fairValue;
        this.delta = delta;
        this.vega = vega;
        this.theta = theta;
        this.gamma = gamma;
        this.pnl = pnl;
    }
}
