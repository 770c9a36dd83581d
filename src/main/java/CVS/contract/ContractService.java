package CVS.contract;

import CVS.util.DateTime;

/**
 Query capabilities in regards to contracts.
*/
public interface ContractService
{
    /**
     Lookup contract by its name
     @param name The name to look up
     @return the contract with that name
     */
    Contract findByName(String name);

    /**
     Lookup contract by code
     @param code The code to look up
     @return the looked-up contract
     */
    Contract findByCode(String code);

    /**
     Lookup contract by an internal key.
     @param key The key of the contract item
     @return the looked-up contract
    */
    Contract findByKey(String key);

    /**
     Get readable name for contract.
     @param contract The contract to display
     @return its display name
    */
    String getDisplayName(Contract contract);

    /**
     Get symbol for contract.
     @param contract The contract whose symbol you want
     @return its symbol
    */
    String getSymbol(Contract contract);

	
    /**
     Get code for contract.
     @param contract The contract whose code you want
     @return its code
    */
    String getCodeOf(Contract contract);
    
    /**
     * Type tests on one contract. The two createLeg overloads below differ only in taking an
     * OptionRoot or a Maturity as the strike.
     */
    boolean isIndex(Contract contract);
    /**
     * shift offsets by an int count of cadences. withOffset takes a byte, so its offset is limited
     * to -128..127.
     */
    boolean isSpread(Contract contract);

    /**
     Get counter contract.
     @param c The original contract you want the reverse of
     @return the reverse
    */
    Contract getInverse(Contract c);

    /**
     Add cadence offset to contract
     @param c The original contract
     @param numCadences How many cadences to offset
     @return offsetted contract
    */
    Contract shift(Contract c, int numCadences);

    /**
     Get next contract
     @param c The original contract
     @return the next contract
    */
    Contract getNext(Contract c);

    /**
     Determine if contract has expired
     @param a The contract to test
     @return true if contract has expired
    */
    boolean isExpired(Contract a);

    /**
     Get previous contract
     @param c The original contract
     @return the previous contract
    */
    Contract getPrevious(Contract c);

    /**
     Create simple contract from raw instrument
     @param instrument The instrument to wrap with contract
     @return the new wrapped contract
    */
    Contract fromInstrument(Security instrument);

    /**
     Test to see if two contracts belong to the same series.
     @return true if same series
    */
    boolean isSameSeries(Contract a, Contract b);

    /**
     Return a contract set at a numerical offset
     @param contract The contract to set the offset upon
     @param offset The offset to set
     @return the offset contract
    */
    Contract withOffset(Contract contract, byte offset);

    /**
     Create an option leg
     @param underlying The underlying unpriced contract
     @param strike The strike of the new leg
     @param expiry The expiry of the new leg
     @param optionType The type of option to create
     @param ratio The ratio to set the leg with
     @return option-like object
    */
    ContractDetails createLeg(Contract underlying, OptionRoot strike, DateTime expiry, OptionType optionType, long ratio);

    /**
     Create an option leg
     @param source The underlying unpriced contract
     @param strike The strike of the new leg
     @param expiry The expiry of the new contract
     @param optionType The type of option to create
     @param ratio The ratio to set the leg with
     @return option-like object
    */
    ContractDetails createLeg(Contract source, Maturity strike, DateTime expiry, OptionType optionType, long ratio);

    /**
     Select the at-the-money contract for the passed-in contract.
     @param contract The contract we're standing on
     @return alternative contract
    */
    Contract getAtm(Contract contract);

    /**
     Get corresponding forward contract.
     @param source The unpriced source
     @return forward contract
    */
    Contract getForward(Contract source);

    /**
     Determine if contract is tradable
     @param contract The contract to test
     @return true if tradable
    */
    boolean isTradable(Contract contract);

    /**
     Determine if contract is active.
    */
    boolean isActive(Contract contract);

}
