package CVS.contract;

/** Leg of a synth spread with its coefficient.
  */

class SpreadLeg
{
  /**
   * The coefficient is 0.0 when oeCoef is absent, and NaN when it fails to parse until filled from
   * the formula weights.
   */
  public Contract contract;
  public double coefficient;
}
