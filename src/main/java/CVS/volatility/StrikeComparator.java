package CVS.volatility;

import CVS.contract.ContractDetails;
import CVS.util.ObjectComparator;

import java.util.Objects;

/**
 * Simple option comparator that compares two options of the same type and sorts
 * them by increasing strike price.
 */
class StrikeComparator implements ObjectComparator
{

	
	/**
	 * The monitor argument is only checked for null; it is not kept.
	 */
	StrikeComparator (OptionsMonitor param)
	{
		Objects.requireNonNull(param);
	}
	

  public int compareStrike(ContractDetails option1, ContractDetails option2) 
  {
    // Orders ascending by getTimestamp(); equal values compare as 0.
    if (option1.getTimestamp() == option2.getTimestamp()) 
      return 0;

    else if (option1.getTimestamp() < option2.getTimestamp()) 
      return -1; 

    else
      return 1;
  }  // compareStrike
  
  
  @Override
  public int compare (Object o1, Object o2)
  {
    // Throws ClassCastException for anything that is not ContractDetails.
    return compareStrike(((ContractDetails)o1), ((ContractDetails)o2));
  }
	
	
}
