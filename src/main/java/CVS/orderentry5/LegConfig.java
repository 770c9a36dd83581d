/*
 * Per-leg accessors for a Side through the contract methods, a quantity, a price, an instrument
 * Contract and an account string.
 */
package CVS.orderentry5;

import CVS.contract.Contract;
import CVS.order.Side;

public interface LegConfig
{
    
    Side getContract();
    
    void setContract(Side contract);
    
    int getQuantity();
    
    void setQuantity(int quantity);
    
    double getPrice();
    
    void setPrice(double price);
    
    Contract getInstrument();
    
    void setInstrument(Contract spec);
    
    String getAccount();
    
    void setAccount(String account);
}
