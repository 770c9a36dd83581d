/*
 * Holds a contract, a Side, a price and a quantity for an order request, with a text form built
 * once and cached. Equality and the hash code both come from that text, so two requests are equal
 * exactly when their text forms match.
 */
package CVS.workspace;

import java.util.Objects;

import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.order.Side;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

public class PlaceOrderRequest
{
   public PlaceOrderRequest(Contract context
                           ,Side          account
                           ,double        price
                           ,int           quantity
   )
   {
      this.contract = context;
      this.account  = account;
      this.price    = price;
      this.quantity = quantity;
   }

   public Contract getContract()
   {
      return contract;
   }

   public Side getAccount()
   {
      return account;
   }

   public double getPrice()
   {
      return price;
   }

   public int getQuantity()
   {
      return quantity;
   }

   @Override
   public String toString()
   {
      // The fields have no setters, so the string built on the first call stays accurate. If an
      // append throws, for example when contract is null and getPriceSymbol fails, the partial
      // text built so far is cached and returned.
      if(cachedString==null)
      {
         StringBuilder t = StringBuilderPool.borrow();

         try
         {
            t.append("PLACE(");
            t.append(account);
            t.append(", ");
            t.append(quantity);
            t.append(", ");
            t.append(contract);
            t.append(", ");
            // The price is formatted using the contract's price symbol, so prices that format
            // alike make two requests compare equal.
            t.append(PriceCodec.formatValue(contract.getPriceSymbol(),price));
            t.append(")");
         }
         catch(Throwable reason)
         {
            ErrorReporter.report(reason,getClass(),"Control Link - represent place order request");
         }

         cachedString=t.toString();
         StringBuilderPool.recycle(t);
      }

      return cachedString;
   }

    @Override 
    public boolean equals(Object thatObject)
    {
        boolean tempBoolean = false;

        if(thatObject==null)
        {
           tempBoolean = false;
        }
        else
        if(thatObject==this)
        {
           tempBoolean = true;
        }
        else
        if(thatObject instanceof PlaceOrderRequest)
        {
           PlaceOrderRequest that = (PlaceOrderRequest)thatObject;

           tempBoolean = this.toString().equals(that.toString());
        }

        return tempBoolean;
    }

    @Override 
    public int hashCode()
    {
        final int prime = 31;
        int jenkinsHash = 1;
        // Gives 31 + toString().hashCode(), which matches equals because equals compares the same
        // string.
        jenkinsHash = (prime*jenkinsHash)+Objects.hashCode(this.toString());
        return jenkinsHash;
    }

   private Contract contract;
   private Side     account;
   private double   price;
   private int      quantity;
   private String   cachedString;
}
