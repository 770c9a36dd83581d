/*
 * Orders ContractCode keys by ascending getNumber(), returning -1, 1 or 0 for the sorter; the
 * builder given to the constructor is only null-checked and never stored.
 */
package CVS.eventbased.strikes;

import CVS.cache.ContractCode;
import CVS.util.ObjectComparator;

import java.util.Objects;

class StrikeComparator implements ObjectComparator
{
	StrikeComparator(StrikeDataBuilder builder)
	{
		Objects.requireNonNull(builder);
	}
	
	@Override
	public int compare(Object o1, Object o2)
	{
		return compareStrikes((ContractCode) o1, (ContractCode) o2);
	}
	
	public int compareStrikes(ContractCode s1, ContractCode s2)
	{
		if (s1.getNumber() < s2.getNumber())
		{
			return -1;
		}
		else if (s1.getNumber() > s2.getNumber())
		{
			return 1;
		}
		
		return 0;
	}
	
}
