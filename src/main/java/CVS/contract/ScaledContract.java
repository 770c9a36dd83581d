/*
 * Builds a Security from values parsed out of exchange XML, feeding several of them into more than
 * one superclass slot. It also keeps an integer scaling factor, which getIndex reports.
 */
package CVS.contract;

import CVS.quotes.Adjustment;

/**
* An FX contract parsed from exchange XML, carrying a scaling factor.
*
*/
public class ScaledContract extends Security implements Indexed
{
// ------------------------------------------------------------
// data members
// ------------------------------------------------------------
  /**
  * Scaling factor, reported as the contract's index.
  */
  private int scalingFactor;

// ------------------------------------------------------------
// constructors
// ------------------------------------------------------------
	ScaledContract(String id,
							 String descrip,
							 String shortDescrip,
							 String category,
							 char orderCode,
							 double rateValue,
							 QuoteMode quoteMode,
							 QuoteMode domMode,
							 long delayedOffset,
							 boolean hasLevel2,
							 BookTypeSet domSet,
							 byte sessionMask,
							 String exchangeName,
							 Money traded,
							 int scaleFactor,
							 long popularity,
							 String hours,
							 Adjustment bank)
	{
		// The id fills five identifier slots, while orderCode and rateValue each fill three and
		// traded fills two. The literal false and null fill slots that have no constructor
		// parameter.
		super(id, id, id, descrip, shortDescrip,
					category, id, id, id,
					orderCode, orderCode, orderCode,
					rateValue, rateValue, rateValue,
					quoteMode, domMode,
					delayedOffset,
					false,
					hasLevel2, domSet, sessionMask,
					exchangeName,
					traded, traded,
					popularity,
					hours,
					null,
					bank);

    scalingFactor = scaleFactor;
	}		/* ctor */

// ------------------------------------------------------------
// public interface
// ------------------------------------------------------------
  @Override
  public Object clone()
  {
    // This rebuilds the object from superclass getters in constructor-argument order, so each
    // getter must return the value passed in that position. The scaling factor comes back through
    // getIndex.
    return new ScaledContract(getSymbol(),
                       getNameDefault(),
                       getNameShort(),
                       getExchangeCode(),
                       getRateCode(),
                       getRateValue(),
                       getQuoteFeed(),
                       getTradeFeed(),
                       getTimestamp(),
                       isHalted(),
                       getSource(),
                       getPrecision(),
                       getShortCode(),
                       getPrice(),
                       getIndex(),
                       getUpdateTime(),
                       getNote(),
                       getSchedule());
  }   /* clone */
  
  @Override
  public int getIndex()
  {
    return scalingFactor;
  }   /* getIndex */

}		/* end of class ScaledContract */
