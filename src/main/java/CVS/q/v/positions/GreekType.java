/*
 * Names the five Greeks whose ordinals index RiskSnapshot's greeks array.
 */
package CVS.q.v.positions;

//---------------------------------------------------------------------------

public enum GreekType
{
  DELTA,
  GAMMA,
  THETA,
  VEGA,
  RHO
}
