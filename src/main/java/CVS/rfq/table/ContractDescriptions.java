package CVS.rfq.table;

import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.FutureMonthCode;
import CVS.contract.OptionRoot;
import CVS.contract.OptionType;
import CVS.contract.YearCode;
import CVS.quotes.OrderCodeEntry;
import CVS.quotes.ServerAPI;
import CVS.quotes.Side2;
import CVS.quotes.UdsEntry;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

/** This class will offers you methods to describe contracts and deals in a nice and short form
 */
public class ContractDescriptions {
   /** Empty constructor for utility class
    */
   private ContractDescriptions(){
      /* empty constructor that does nothing */
   }
   
   /** Generate a short description for contract
    * @param contract The contract that should be described
    * @return The description for the contract specified as parameter
    */
   public static String describeContract(Contract contract){
      // The pooled builder is turned into a string before it is recycled. If an error occurs, the
      // text built so far is returned after the report.
      StringBuilder out = StringBuilderPool.borrow();
      try {
         ContractFactory factory = ContractFactory.getInstance();
         // An option reads roughly as "<instrument> <root> <month> <year> Call <timestamp>".
         // Missing month or year parts are skipped.
         if(factory.isOption(contract)){
            ContractDetails details = factory.asOption(contract);
            out.append(contract.getInstrument().getName());
            OptionRoot optionName = details.getSettlement();
            if(optionName != null){
               OrderCodeEntry code = ServerAPI.getInstance().getContractsHandler().getCodes().findCodeFor(contract);
               if(code != null){
                  // The root name is left out when the contract's code entry refers to the same
                  // details object. It is printed when no code is found or the details differ.
                  if(code.getDetails() == optionName){
                     optionName = null;
                  }
               }
            }
            if(optionName != null){
               out.append(' ');
               out.append(optionName.getName());
               out.append(' ');
            }
            FutureMonthCode futureMonth = contract.getPricing();
            if(futureMonth != null){
               out.append(' ');
               out.append(futureMonth.getMonthName());
            }
            YearCode year = contract.getSettings();
            if(year != null){
               out.append(' ');
               out.append(year.getYear());
            }
            out.append(' ');
            // Any type other than P, null included, prints "Call".
            if(details.getOptionType() == OptionType.P){
               out.append("Put");
            } else {
               out.append("Call");
            }
            out.append(' ');
            out.append(details.getTimestamp());
         } else if(factory.isStrategy(contract)){
            // Strategies use their own toString() text.
            out.append(factory.asStrategy(contract).toString());
         } else {
            out.append(contract.getInstrument().getName());
            FutureMonthCode futureMonth = contract.getPricing();
            if(futureMonth != null){
               out.append(' ');
               out.append(futureMonth.getMonthName());
            }
            YearCode year = contract.getSettings();
            if(year != null){
               out.append(' ');
               out.append(year.getYear());
            }
         }
      } catch (Throwable t){
         ErrorReporter.report (t, ContractDescriptions.class, "UDS - create representation for a contract: " + contract);
      }
      String retv = out.toString();
      StringBuilderPool.recycle(out);
      return retv;
   }
   
   /** Generate a short description for deal leg
    * @param leg The detailed description of one of the legs of the contract
    * @return The short description for the input parameter
    */
   public static String describeLeg(UdsEntry leg){
      StringBuilder out = StringBuilderPool.borrow();
      try {
         Side2 side = leg.getSide();
         
         // Any side other than BUY prints "Sell".
         out.append(side == Side2.BUY ?"Buy" : "Sell"); 
         // The direction comes from the side, so the quantity is printed without a sign. A sell of
         // -5 gives "Sell 5 <contract>".
         int qty = Math.abs(leg.getQuantity());
         out.append(' ');
         out.append(qty);
         Contract legContract = leg.getInstrument();
         // describeContract() borrows a second builder while this one is still out.
         String currentLegInfo = describeContract(legContract);
         out.append(' ');
         out.append(currentLegInfo);
      } catch (Throwable t){
         ErrorReporter.report(t, ContractDescriptions.class, "UDS - create representation for a leg");
      }
      String retv = out.toString();
      StringBuilderPool.recycle(out);
      return retv;
   }
}
