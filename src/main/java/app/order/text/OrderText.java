/*
 * Builds user-facing text for order entries and fills from localized message templates, and
 * answers report-status questions about fills. The short and verbose builders follow the same
 * steps: fill a placeholder map with account, action and quantities, and render it through a
 * template chosen by order kind. They then append the resolved contract text, the option value
 * with put or call, the price or EVEN, and an open or close marker. describeOrderByMode picks
 * between them from OrderEntrySettings, and describeFill adds give-up and EFP text for fills.
 * Builders borrow a StringBuilder from StringBuilderPool and copy the text out before returning it
 * to the pool.
 */
package app.order.text;

import CVS.IconLoader;
import CVS.clearing.firms.ClearingFirms;
import CVS.clearing.firms.Firm;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.OptionRoot;
import CVS.contract.PriceCodec;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderKind;
import CVS.i18n.Messages;
import CVS.order.ExecutionStatus;
import CVS.order.FeedSource;
import CVS.order.OpenClose;
import CVS.order.OptionRight;
import CVS.order.OrderFeature;
import CVS.order.Side;
import CVS.order.TradeType;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.OrderTextFormatter;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry2.OrderEntryItem;
import CVS.quotes.ContractConverter;
import CVS.quotes.PriceConverter;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.contract.Contract;

import java.util.HashMap;

import javax.swing.ImageIcon;

public class OrderText {
   private OrderText(){}
   /**
    * Uses the order's own order quantity as the displayed size; the item overload below takes the
    * size from the item instead.
    */
   public static String describeOrder(OrderEntry order){
      return buildDescription(order, order.getOrderQuantity());
   }
   public static String describeOrder(OrderEntryItem item){
      return buildDescription(item.getOrder(), item.getQuantity());
   }

   /**
    * The size argument is the quantity shown in the message and also the threshold for showing a
    * total, so the two public overloads can report different figures for the same order.
    */
   private static String buildDescription(OrderEntry order, int size){
      StringBuilder result = StringBuilderPool.borrow();
      // Every key starts as an empty string so the message template always finds its placeholders,
      // even when the account, action or total is absent.
      HashMap repository = new HashMap(1);
      repository.put("id", "");
      repository.put("action", "");
      repository.put("quantity", "");
      repository.put("totalQuantity", "");
      // A blank or whitespace-only account name is treated as missing and leaves id empty.
      if(order.getAccountName()!=null && order.getAccountName().trim().length()>0) {
         repository.put("id", order.getAccountName());
      }
      // Only NET, OPEN and FILL kinds set an action; any other kind keeps the empty action. Any
      // side other than BUY reads as the short or sold wording.
      if(order.getOrderKind()==OrderKind.NET) {
         if(order.getSide()==Side.BUY)
            repository.put("action", Messages.getMessage("OrderEntry", "Net Long"));
         else
            repository.put("action", Messages.getMessage("OrderEntry", "Net Short"));
      } else if(order.getOrderKind()==OrderKind.OPEN){
         if(order.getSide()==Side.BUY)
            repository.put("action", Messages.getMessage("OrderEntry", "Long"));
         else
            repository.put("action", Messages.getMessage("OrderEntry", "Short"));
      } else if(order.getOrderKind()==OrderKind.FILL){
         if(order.getSide()==Side.BUY)
            repository.put("action", Messages.getMessage("OrderEntry", "Bought"));
         else
            repository.put("action", Messages.getMessage("OrderEntry", "Sold"));
      }
      repository.put("quantity", OrderEntryUtilities.formatQty(order.getPrice(), size));
      // For a fill the total is getQuantityMultiplier() times the last quantity, e.g. 3 and 10 give 30. For
      // other orders the total is filled in only when the last quantity is at least size;
      // otherwise it stays empty.
      if(order instanceof FilledOrder){
         int total = ((FilledOrder)order).getQuantityMultiplier();
         repository.put("totalQuantity", OrderEntryUtilities.formatQty(order.getPrice(), total*order.getLastQuantity()));
      }else{
         if(order.getLastQuantity()>=size) {
            repository.put("totalQuantity", OrderEntryUtilities.formatQty(order.getPrice(), order.getLastQuantity()));
         }

      }
      // OPEN orders are rendered as positions; every other kind, including NET, uses the
      // filled-quantity template.
      if(order.getOrderKind()==OrderKind.OPEN){
        result.append(Messages.getMessage("OrderEntry", "position_quantity_message", repository));
      } else
        result.append(Messages.getMessage("OrderEntry", "filled_quantity_message", repository));
      Contract prod = order.getPrice();
      ContractFactory cfactory = ContractFactory.getInstance();
      // The contract is converted to its GUI form before resolution; a null contract is still
      // passed to resolve, and a null result falls through to the venue text.
      if(prod!=null)
         prod = ContractConverter.toGui(prod);
      Contract smb = cfactory.resolve(prod);
      if(smb!=null) {
         // Normalization runs only when the factory reports it can resolve the already resolved
         // contract.
         if(ContractFactory.getInstance().canResolve(smb))
            smb = cfactory.normalize(smb);
         result.append(" ");
         result.append(smb.getName());
      } else{
          // With no resolvable contract the venue is shown after Unsupported Contract; when the
          // venue is null nothing is appended for the contract.
          String exc = order.getVenue();
         if(exc!=null) {
            result.append(" ");
            result.append("Unsupported Contract ");
            result.append(exc);
         }
      }
      // Checks the converted contract rather than the resolved one, so the settlement root appears
      // in braces only when the GUI form is a ContractDetails.
      if((prod!=null) && (prod instanceof ContractDetails)) {
         OptionRoot settlement = ((ContractDetails)prod).getSettlement();
         if (settlement != null) {
            result.append("{").append(settlement.toString()).append("}");
         }
      }
      // A non-NaN quantity value switches the price format code to the instrument's yield code and
      // turns on the put/call and open/close parts below.
      double qval = order.getQuantityValue();
      boolean iqval = !Double.isNaN(qval);
      char pfi0 = ' ';
      // Without a resolved contract pfi0 stays a blank character and is passed to the price
      // formatter unchanged.
      if(smb != null) {
         if(iqval)
            pfi0 = smb.getInstrument().getYieldCode();
         else
            pfi0 = order.getTypeCode();
         if(PriceConverter.isDecimal()){
            // In decimal mode the code is swapped for its decimal counterpart only when PriceCodec
            // knows a unit for it; a NaN unit keeps the original code.
            double unit = PriceCodec.getUnit(pfi0);
            if(!Double.isNaN(unit))
               pfi0 = PriceConverter.getDecimalPfi(pfi0, unit);
         }
      }
      if(iqval) {
         char pfi = ' ';
         if(smb!=null) {
            // The value is formatted with the instrument's spread code, separate from pfi0, which
            // formats the price later.
            pfi = smb.getInstrument().getSpreadCode();
         }
         String str = PriceCodec.formatValue(pfi, qval);
         result.append(" ");
         result.append(str);
         // Anything other than PUT, including a missing right, is labelled Call.
         if(order.getQuoteInfo() == OptionRight.PUT)
            result.append(Messages.getMessage("OrderEntry", "short version Put"));
         else
            result.append(Messages.getMessage("OrderEntry", "short version Call"));
      }
      // A sent fill shows EVEN in place of a price; otherwise getQuantity supplies the price, and
      // a NaN value omits the @ part entirely.
      if(order instanceof FilledOrder && ((FilledOrder)order).getSent()) {
         result.append(" ");
         result.append("EVEN");
      }else{
         double price = order.getQuantity();
         if(!Double.isNaN(price)) {
            String str = PriceConverter.formatValue(price, pfi0);
            result.append(" @");
            result.append(str);
         }
      }
      if(iqval) {
         result.append(" ");
         // The separating space is appended even when the settlement is neither OPEN nor CLOSE,
         // which leaves a trailing blank.
         if(order.getSettlement() == OpenClose.OPEN) {
            result.append(Messages.getMessage("OrderEntry", "short version Open"));
         }
         else if(order.getSettlement() == OpenClose.CLOSE){
            result.append(Messages.getMessage("OrderEntry", "short version Close"));
         }
      }
      // The text is copied out before the builder goes back to the pool, since a recycled builder
      // may be handed to the next caller.
      String final_result = result.toString();
      StringBuilderPool.recycle(result);
      return final_result;
   }
   public static String describeOrderVerbose(OrderEntry order){
      return buildVerboseDescription(order, order.getOrderQuantity());
   }
   public static String describeOrderVerbose(OrderEntryItem item){
      return buildVerboseDescription(item.getOrder(), item.getQuantity());
   }
   /**
    * Follows the same steps as buildDescription but spells out the contract as pricing label,
    * apostrophe plus short year, settlement root name, instrument name and an OTC marker, each
    * part skipped when its source is null.
    */
   private static String buildVerboseDescription(OrderEntry order, int size){
      StringBuilder result = StringBuilderPool.borrow();
      HashMap repository = new HashMap(1);
      repository.put("id", "");
      repository.put("action", "");
      repository.put("quantity", "");
      repository.put("totalQuantity", "");
      if(order.getAccountName()!=null && order.getAccountName().trim().length()>0) {
         repository.put("id", order.getAccountName());
      }
      if(order.getOrderKind()==OrderKind.NET) {
         if(order.getSide()==Side.BUY)
            repository.put("action", Messages.getMessage("OrderEntry", "Net Long"));
         else
            repository.put("action", Messages.getMessage("OrderEntry", "Net Short"));
      } else if(order.getOrderKind()==OrderKind.OPEN){
         if(order.getSide()==Side.BUY)
            repository.put("action", Messages.getMessage("OrderEntry", "Long"));
         else
            repository.put("action", Messages.getMessage("OrderEntry", "Short"));
      } else if(order.getOrderKind()==OrderKind.FILL){
         if(order.getSide()==Side.BUY)
            repository.put("action", Messages.getMessage("OrderEntry", "Bought"));
         else
            repository.put("action", Messages.getMessage("OrderEntry", "Sold"));
      }
      repository.put("quantity", OrderEntryUtilities.formatQty(order.getPrice(), size));
      if(order instanceof FilledOrder){
         int total = ((FilledOrder)order).getQuantityMultiplier();
         repository.put("totalQuantity", OrderEntryUtilities.formatQty(order.getPrice(), total*order.getLastQuantity()));
      }else{
         if(order.getLastQuantity()>=size) {
            repository.put("totalQuantity", OrderEntryUtilities.formatQty(order.getPrice(), order.getLastQuantity()));
         }

      }
      if(order.getOrderKind()==OrderKind.OPEN){
        result.append(Messages.getMessage("OrderEntry", "position_quantity_message", repository));
      } else
      result.append(Messages.getMessage("OrderEntry", "filled_quantity_message", repository));
      Contract prod = order.getPrice();
      ContractFactory cfactory = ContractFactory.getInstance();
      if(prod!=null)
         prod = ContractConverter.toGui(prod);
      Contract smb = cfactory.resolve(prod);
      if(smb!=null) {
         if(ContractFactory.getInstance().canResolve(smb))
            smb = cfactory.normalize(smb);
         result.append(" ");
         if(smb.getPricing()!=null) {
            result.append(smb.getPricing().getLabel(true));
         }
         if(smb.getSettings()!=null) {
            result.append("'");
            result.append(smb.getSettings().getShortYear());
         }
         // Here the settlement name is part of the contract text instead of a braced suffix after
         // it.
         if((prod!=null) && (prod instanceof ContractDetails)) {
            OptionRoot settlement = ((ContractDetails)prod).getSettlement();
            if (settlement != null) {
               result.append(" ");
               result.append(settlement.getName());
            }
         }
         result.append(" ");
         result.append(smb.getInstrument().getName());

         if(cfactory.isOtc(smb)){
            result.append(" OTC ");
         }
      } else{
          String exc = order.getVenue();
         if(exc!=null) {
            result.append(" ");
            result.append("Unsupported Contract ");
            result.append(exc);
         }
      }
      double qval = order.getQuantityValue();
      boolean iqval = !Double.isNaN(qval);
      char pfi0 = ' ';
      if(smb != null) {
         if(iqval)
            pfi0 = smb.getInstrument().getYieldCode();
         else
            pfi0 = order.getTypeCode();
         if(PriceConverter.isDecimal()){
            double unit = PriceCodec.getUnit(pfi0);
            if(!Double.isNaN(unit))
               pfi0 = PriceConverter.getDecimalPfi(pfi0, unit);
         }
      }
      if(iqval) {
         char pfi = ' ';
         if(smb!=null) {
            pfi = smb.getInstrument().getSpreadCode();
         }
         String str = PriceCodec.formatValue(pfi, qval);
         result.append(" ");
         result.append(str);
         if(order.getQuoteInfo() == OptionRight.PUT)
            result.append(Messages.getMessage("OrderEntry", "short version Put"));
         else
         result.append(Messages.getMessage("OrderEntry", "short version Call"));
      }
      if(order instanceof FilledOrder && ((FilledOrder)order).getSent()) {
         result.append(" ");
         result.append("EVEN");
      }else{
         double price = order.getQuantity();
         if(!Double.isNaN(price)) {
            // The verbose form formats the price through PriceCodec with pfi0, where the short
            // form uses PriceConverter.
            String str = PriceCodec.formatValue(pfi0, price);
            result.append(" @");
            result.append(str);
         }
      }
      if(iqval) {
         result.append(" ");
         if(order.getSettlement() == OpenClose.OPEN) {
            result.append(Messages.getMessage("OrderEntry", "short version Open"));
         }
         else if(order.getSettlement() == OpenClose.CLOSE){
            result.append(Messages.getMessage("OrderEntry", "short version Close"));
         }
      }
      String final_result = result.toString();
      StringBuilderPool.recycle(result);
      return final_result;
   }
   /**
    * Picks the verbose text when the full-messages setting is on, otherwise the short text; the
    * setting is read on every call.
    */
   public static String describeOrderByMode(OrderEntry order) {
      return OrderEntrySettings.getInstance().isFullMessages() ?
             describeOrderVerbose(order) : describeOrder(order);
   }

   public static String describeOrderByMode(OrderEntryItem order) {
      return OrderEntrySettings.getInstance().isFullMessages() ?
             describeOrderVerbose(order) : describeOrder(order);
   }

   public static ImageIcon getPositionIcon(OrderEntry order){
      // Orders with a quantity below one get no icon, as do sides other than BUY and SELL.
      if(order.getOrderQuantity()<1) return null;
      if(order.getSide() == Side.BUY)
         return IconLoader.loadIcon("oe buy position");
      else if(order.getSide() == Side.SELL)
         return IconLoader.loadIcon("oe sell position");
      return null;
   }
   /**
    * A null fill is not unreported. For OAK fills any status other than REPORTED counts, while for
    * CQG and QOR only an explicit UNREPORTED does; every other feed returns false.
    */
   public static boolean isUnreported(FilledOrder fill){
      if(fill == null)
         return false;
      FeedSource feed = fill.getContract().getAccount();
      if(feed == FeedSource.OAK){
         if(ExecutionStatus.REPORTED != fill.getStatus2()){
            return true;
         }
      }else if(feed == FeedSource.CQG || feed == FeedSource.QOR){
         if(ExecutionStatus.UNREPORTED == fill.getStatus2()){
            return true;
         }
      }
      return false;
   }
   /**
    * Only CQG and QOR fills can count as reported here, so an OAK fill with REPORTED status
    * returns false from both this and isUnreported.
    */
   public static boolean isReported(FilledOrder fill){
      if(fill == null)
         return false;
      FeedSource feed = fill.getContract().getAccount();
      if((feed == FeedSource.CQG || feed == FeedSource.QOR) &&
         ExecutionStatus.REPORTED == fill.getStatus2()){
         return true;
      }
      return false;
   }
   public static String describeGiveUp(FilledOrder order){
      return describeGiveUp(order, false);
   }
   /**
    * Returns null unless both the give-up firm id and the give-up account are present.
    */
   public static String describeGiveUp(FilledOrder order, boolean fullDescription){
      if(order == null) return null;
      if(order.getGiveupFirmId() == null || order.getGiveupAccount() == null) return null;
      HashMap map = new HashMap(2);
      if(!fullDescription)
         map.put("firm", order.getGiveupFirmId());
      else {
         // The full form looks the firm up for this contract and falls back to the raw id when
         // none is found; if the lookup throws, the error is reported and the message is built
         // without a firm entry.
         try {
            Firm firm = ClearingFirms.getInstance().findFirm(order.getGiveupFirmId(), order.getPrice());
            if(firm != null){
               map.put("firm", firm.toString());
            }else
                map.put("firm", order.getGiveupFirmId());
         } catch (Throwable ex) {
            ErrorReporter.report(ex, OrderText.class, 
                  "exception for Firm details for give-up fill "+order);
         }
      }
      map.put("account", order.getGiveupAccount());
      return Messages.getMessage("OrderEntry", "Give-up Info", map);
   }
   /**
    * Unlike describeGiveUp, the one-argument form defaults to the full description, so the ENLT
    * client account is included.
    */
   public static String describeEfp(FilledOrder order){
      return describeEfp(order, true);
   }
   public static String describeEfp(FilledOrder order, boolean fullDescription){
      if(order != null) {
         // Only EFP, EFR and ENLT trade types produce text; any other type falls through to null.
         if(order == null || order.getStatus() == TradeType.EFP || 
            order.getStatus() == TradeType.EFR || order.getStatus() == TradeType.ENLT) {
            try{
               StringBuilder builder = StringBuilderPool.borrow();
               // The label for the trade type comes first, followed by a colon and a space, then
               // each contra detail that is present.
               if(order.getStatus() == TradeType.EFP)
                  builder.append(OrderTextFormatter.describeOrderAttribute(OrderFeature.EFP))
                    .append(": ");
               else if(order.getStatus() == TradeType.EFR)
                  builder.append(OrderTextFormatter.describeOrderAttribute(OrderFeature.EFR))
                    .append(": ");
               else if(order.getStatus() == TradeType.ENLT)
                  builder.append(OrderTextFormatter.describeOrderAttribute(OrderFeature.ENLT))
                    .append(": ");
               if(order.getContraFirm()!=null){
                  HashMap map = new HashMap(1);
                  map.put("firmID", order.getContraFirm());
                  builder.append(Messages.getMessage("OrderEntry", "EFP Contra FirmID", map));
               }
               if(order.getContraAccount()!=null){
                  HashMap map = new HashMap(1);
                  map.put("account", order.getContraAccount());
                  builder.append(Messages.getMessage("OrderEntry", "EFP Contra Account", map));
               }
               if(order.getEfpContractNo()!=null){
                  HashMap map = new HashMap(1);
                  map.put("contractNo", order.getEfpContractNo());
                  builder.append(Messages.getMessage("OrderEntry", "EFP Contract#", map));
               }
               if(fullDescription && order.getEnltClient() != null){
                  OrderTextFormatter.appendAccountOfTpClient(builder, order.getEnltClient());
               }
               String result = builder.toString();
               StringBuilderPool.recycle(builder);
               if(result.length()>0) return result;
               else return null;
            } catch (Throwable ex) {
               ErrorReporter.report(ex, OrderText.class, 
                     "exception generating EFP representation for fill "+order);
            }
         }
         
      }
      return null;
   }
   /**
    * A null order gives an empty string. For fills, the short give-up text and then the full EFP
    * text are each appended after a space when present.
    */
   public static String describeFill(OrderEntry order, boolean details){
      if(order == null) return "";
      String prefix = "";
      String descr;
      if(details)
         descr = OrderText.describeOrderVerbose(order);
      else
         descr = OrderText.describeOrder(order);
      if(order instanceof FilledOrder){
         String heading = OrderText.describeGiveUp((FilledOrder)order);
         if(heading != null){
            StringBuilder builder = StringBuilderPool.borrow();
            builder.append(descr).append(" ").
                    append(heading);
            descr = builder.toString();
            StringBuilderPool.recycle(builder);
         }
         heading = OrderText.describeEfp((FilledOrder)order);
         if(heading != null){
            StringBuilder builder = StringBuilderPool.borrow();
            builder.append(descr).append(" ").
                    append(heading);
            descr = builder.toString();
            StringBuilderPool.recycle(builder);
         }
      }
      return (descr == null) ? prefix : descr;
   }
}
