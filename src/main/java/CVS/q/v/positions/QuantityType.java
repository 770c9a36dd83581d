/*
 * Names the four quantity slots whose ordinals index RiskSnapshot's quantities array.
 */
package CVS.q.v.positions;

//---------------------------------------------------------------------------

public enum QuantityType
{
  FUTURES_ORIGINAL,
  FUTURES_ADJUSTED,
  OPTIONS_ORIGINAL,
  OPTIONS_ADJUSTED
}
