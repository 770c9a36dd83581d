/*
 * Price attributes holding a fraction character and a minimum price step. The step defaults to the
 * unit PriceCodec gives for a blank fraction character.
 */
package CVS.properties;

import CVS.contract.PriceCodec;

public class PriceConstraints extends PropertyAttributes
{

public char fractionChar = ' ';

public double minPriceVariation =
  PriceCodec.getUnit(fractionChar);

@Override
public void copyFrom(PropertyAttributes other)
{
  super.copyFrom(other);
  PriceConstraints pa = null;
  // A null source or one of another type resets both fields to those blank-character defaults.
  try { pa = (PriceConstraints)other; } catch (Throwable ex) { }
  if (pa == null) {
    fractionChar      = ' ';
    minPriceVariation = PriceCodec.getUnit(fractionChar);
  } else {
    fractionChar      = pa.fractionChar;
    minPriceVariation = pa.minPriceVariation;
  }
}

@Override
protected PropertyAttributes newInstance()
{
  return new PriceConstraints();
}

}
