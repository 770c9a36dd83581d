/*
 * Wraps a Security for display in the position table, exposing its symbol, names and currency.
 * Equality and hashing use the wrapped security, so two wrappers of equal securities count as the
 * same entry.
 */
package CVS.pricing.columns;

import CVS.contract.CurrencyCode;
import CVS.contract.Money;
import CVS.contract.Security;

//Template meant to house position data
public class PositionEntry {
    //Member variables
    private Security source;

    //Constructor/Setup
    public PositionEntry(Security entry){
        this.source = entry;
    }

    //Properties
    public Security getSource(){
        return this.source;
    }
    /**
     * Returns the currency of the price, or of the fee when there is no price. The result is null
     * when both are missing.
     */
    public CurrencyCode getModel(){
        Money price = this.source.getPrice();
        if(price == null) {
            price = this.source.getFee();
        }
        return (price == null) ? null : price.getCurrency();
    }

    //Methods
    public String getSymbol(){
        return this.source.getSymbol();
    }
    public String getDescription(){
        return this.source.getNameDefault();
    }

    //Inherited Methods
    public String toString(){
        return this.source.getNameShort();
    }
    public int hashCode(){
        return this.source.hashCode();
    }
    /**
     * Consistent with hashCode, since both defer to the wrapped security. Because the check uses
     * instanceof, subclasses can also compare equal.
     */
    public boolean equals(Object that){
        if(that == null){
            return false;
        }
        if(that == this){
            return true;
        }
        if(that instanceof PositionEntry){
            PositionEntry e2 = (PositionEntry)that;
            return e2.source.equals(this.source);
        }

        return false;
    }
}
