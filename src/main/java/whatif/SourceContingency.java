package whatif;

/**
 * Portfolio totals published by WhatIfCalculator; a NaN value means no position contributed.
 */
public interface SourceContingency {

    public double getFairValue();


    public double getDelta();


    public double getVega();


    public double getTheta();


    public double getGamma();


    public double getPnl();


    public double getRho();
}
