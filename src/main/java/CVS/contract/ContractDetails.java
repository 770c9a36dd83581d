package CVS.contract;

/** 
 This is a data-container that explains an option contract.
*/
public interface ContractDetails
{
    /**
     Get type of option that is associated with this contract
     @return see above
    */
    OptionType getOptionType();

    /**
     Get the underlying contract of the option
     @return the underlying (could be null)
    */
    Contract getUnderlying();

    /**
     Get strike code of option
     @return the code
    */
    char getCode();

    /**
     Get strike price of option
     @return the price
    */
    double getPrice();

    /**
     Get the name of the option contract (full).
     @return the name
    */
    String getFullName();

    /**
     Get timestamp for this details
     @return the timestamp
    */
    long getTimestamp();

    /**
     Get settlement style
    */
    OptionRoot getSettlement();
    
    /**
     Unpriced, underlying contract. 
    */
    Contract getContract2();
    
}
