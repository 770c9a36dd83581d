/*
 * Orders strategies leg by leg so they can be sorted. compare casts both arguments to Strategy and
 * calls compareStrategies, which walks the shared leg positions and recurses into nested
 * strategies. compareLegs orders single contracts by instrument name, then year, then month. For
 * two options it then uses option type, timestamp and settlement root.
 */
package CVS.contractview;

import CVS.collections.ObjectListView;
import CVS.derivatives2.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.FutureMonthCode;
import CVS.contract.OptionRoot;
import CVS.contract.Security;
import CVS.contract.Strategy;
import CVS.contract.YearCode;
import CVS.util.ObjectComparator;

/** Compares two strategies.
  */

public class StrategyComparator implements ObjectComparator {

	/** Compares two contracts.
	  */
	
private int compareLegs(Contract a, Contract b)
{
	Security aIns = a.getInstrument();
	Security bIns = b.getInstrument();

	// Instruments are compared by identity first; different instruments are ordered by their text
	// form.
	if (aIns!=bIns) {
		return aIns.toString().compareTo(bIns.toString());
	}

	FutureMonthCode aMth = a.getPricing();
	FutureMonthCode bMth = b.getPricing();
	YearCode aYear = a.getSettings();
	YearCode bYear = b.getSettings();

	// Year is compared before month, so month 12 of year Y sorts before month 1 of year Y+1.
	if (aYear.getYear()<bYear.getYear())
	{
		return -1;
	}

	if (aYear.getYear()>bYear.getYear())
	{
		return 1;
	}

	if (aMth.getMonthNumber()<bMth.getMonthNumber())
	{
		return -1;
	}

	if (aMth.getMonthNumber()>bMth.getMonthNumber())
	{
		return 1;
	}

	ContractFactory fact = ContractFactory.getInstance();

	// When only one contract is an option, the option sorts after the other.
	boolean aIsOpt = fact.isOption(a);
	boolean bIsOpt = fact.isOption(b);

	if ((aIsOpt)&&(bIsOpt))
	{
		ContractDetails aOpt = fact.asOption(a);
		ContractDetails bOpt = fact.asOption(b);

		if (aOpt.getOptionType()!=bOpt.getOptionType())
		{
			return aOpt.getOptionType().compareTo(bOpt.getOptionType());
		}

		long diff = aOpt.getTimestamp()-bOpt.getTimestamp();

		if (diff<0)
		{
			return -1;
		}

		if (diff>0)
		{
			return 1;
		}

		if (aOpt.getSettlement()!=bOpt.getSettlement())
		{
			OptionRoot aR = aOpt.getSettlement();
			OptionRoot bR = bOpt.getSettlement();
		
			// A missing settlement root sorts before a present one.
			if ((aR==null)||(bR==null))
			{
				if (aR!=null)
				{
					return 1;
				}
				else
				{
					return -1;
				}
			}
			else
			{
				return aR.toString().compareTo(bR.toString());
			}
		}
	}
	else
	{
		if (aIsOpt)
		{
			return 1;
		}
		else if (bIsOpt)
		{
			return -1;
		}
	}

	return 0;
}

/** Compares two strategies leg by leg and returns the comparator value.
  */

public int compareStrategies(Strategy a, Strategy b)
{
	ObjectListView aLegs = a.getLegs();
	ObjectListView bLegs = b.getLegs();

	// Only the shared leg positions are compared, so strategies that differ only in leg count
	// compare as equal.
	int legCount = Math.min(aLegs.size(),bLegs.size());

	ContractFactory fact = ContractFactory.getInstance();

	for (int i=0;i<legCount;i++)
	{
		Contract aC = (Contract)aLegs.get(i);
		Contract bC = (Contract)bLegs.get(i);

		boolean aIs = fact.isStrategy(aC);
		boolean bIs = fact.isStrategy(bC);

		if ((aIs)&&(bIs))
		{
			Strategy aSub = fact.asStrategy(aC);
			Strategy bSub = fact.asStrategy(bC);

			int res = compareStrategies(aSub,bSub);

			if (res!=0)
			{
				return res;
			}
		}
		else if (aIs)
		{
			// A nested strategy is compared through its first leg against the plain contract; on a
			// tie, the nested side sorts after.
			Strategy aSub = fact.asStrategy(aC);
			Contract aSub1 = (Contract)aSub.getLegs().first();

			int res = compareLegs(aSub1,bC);

			if (res!=0)
			{
				return res;
			}

			return 1;
		}
		else if (bIs)
		{
			Strategy bSub = fact.asStrategy(bC);
			Contract bSub1 = (Contract)bSub.getLegs().first();

			int res = compareLegs(aC,bSub1);

			if (res!=0)
			{
				return res;
			}

			return -1;
		}
		else
		{
			int res = compareLegs(aC,bC);

			if (res!=0)
			{
				return res;
			}
		}
	}

	return 0;
}

/** Compares two strategies and returns the comparator value.
  * @param a The first instance
  * @param b The second instance
  * @return zero if a equals b, -ve if a is before b, +ve if a is after b.
  */

@Override
public int compare(Object a, Object b)
{
	return compareStrategies((Strategy)a,(Strategy)b);
}

}
