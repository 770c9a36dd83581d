/*
 * Turns order-entry fill events into paired HTML and plain-text notification emails. The
 * constructor hands this sender to an OrderListener registered on the order source and to an
 * EmailNotifyLoop thread. onFill either mails a fill at once through buildOrderEmail or parks it
 * in pendingFills under its order description. flushPartialFills later sends the groups that have
 * gone quiet or grown old, through sendFillsEmail and sendSummaryEmail, and removes them. Both
 * builders fill an HTML and a plain buffer in step through the append helpers and pass them to
 * sendEmail, which starts one EmailNotifyTask per message; onFill and flushPartialFills share
 * pendingFills and lock on it.
 */
package CVS.orderentry;

import CVS.util.DoubleStrings;
import CVS.util.StringBuilderPool;
import CVS.LifecycleObject;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderLinkType;
import CVS.clearing.firms.Firm;
import CVS.clearing.firms.FirmCache;
import app.order.text.OrderStatusHelper;
import app.order.text.OrderText;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.Strategy;
import CVS.i18n.Messages;
import CVS.order.ExecutionStatus;
import CVS.order.FeedSource;
import CVS.order.OrderFeature;
import CVS.order.ReportAction;
import CVS.order.TimeInForce;
import CVS.order.TradeType;
import CVS.order.TradingMode;
import CVS.r.order.AccountSettings;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.OrderTextFormatter;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Extends LifecycleObject, so an instance is expected to be ended with release, which stops its
 * background loop and detaches it from the order source.
 */
public class OrderEmailSender extends LifecycleObject {

    /**
     * Wiring order matters: the listener is registered before pendingFills and flushThread are
     * assigned, so a listener that calls back into this object during registration would find
     * those fields still null.
     */
    public OrderEmailSender(OrderEntryAPI orderSource) {
        this.orderSource = orderSource;
        orderListener = new OrderListener(this);
        this.orderSource.addEventListener(orderListener);

         // The duplicate filter is built on the same order source.
         fillTracker = new DuplicateOrderFilter(orderSource);

         pendingFills = new NullSafeHashtable();

         // The loop thread is started here, in the constructor, so it runs from construction until
         // release calls markFinished on it.
         flushThread = new EmailNotifyLoop(this);
         flushThread.start();
    }

    @Override
    public void release() {
      // Makes release idempotent: a second call returns at once instead of removing the listener
      // again or dereferencing the nulled orderSource.
      if (isReleased2()) { return; }
      else {
        // The listener is removed before the references are nulled, because removeEventListener
        // needs both orderSource and orderListener.
        orderSource.removeEventListener( orderListener );
        orderListener = null;
        orderSource = null;
        // The loop is only flagged as finished here, not joined, so a pass that is already in
        // flight may still run after release returns.
        flushThread.markFinished();
        // Pending groups are discarded without being mailed, so fills still waiting in the
        // grouping window when release is called produce no email.
        pendingFills.clear();
        super.release();
      }
    }

    /**
     * Background loop created and started by the constructor and told to finish by release.
     */
    private EmailNotifyLoop flushThread;
    private OrderListener orderListener;
    /**
     * The order source this sender listens to; release sets it to null.
     */
    OrderEntryAPI orderSource;
    DuplicateOrderFilter fillTracker;
    static boolean debug = false;
    String profileName = CVS.ProductConfig.getProductDisplayName();
    String clientIdentity = CVS.Provisioning.getInstance().getRecipientAddress();
    /**
     * Maps an order description to an ObjectList of AccountState entries, one per fill of that
     * order, kept in arrival order; onFill and flushPartialFills only touch it while holding its
     * lock.
     */
    NullSafeHashtable pendingFills;

    /**
     * Chooses between the two settings by trading mode; either lookup yields false when the
     * setting cannot be read.
     */
    private boolean isEmailEnabled(boolean isPaper) {
        return isPaper ? isPaperEmailEnabled() : isLiveEmailEnabled();
    }

    /**
     * A new fill joins the pending group of its order, which flushPartialFills mails as one;
     * busted fills and fills marked as reported or unreported are mailed at once.
     */
    final void onFill(AccountDescription account, FilledOrder fill, ReportAction action, boolean isPaper) {
        // A null account or fill, or email switched off for this trading mode, drops the event
        // without queuing anything.
        if (account == null || fill == null || !isEmailEnabled(isPaper)) {
            return;
        }
        // Busted fills and fills arriving with a report action bypass grouping: a correction or a
        // re-mark is mailed as its own message rather than folded into a summary.
        boolean busted = fill.getStatus2() == ExecutionStatus.BUSTED;
        if (busted || action != null) {
            buildOrderEmail(account, fill, true, isPaper, action, busted);
            return;
        }
        // AccountState fields are reused under their own names: view holds the account,
        // tradingMode the fill, account the report action and loaded the paper flag;
        // sendFillsEmail and sendSummaryEmail read them back the same way.
        AccountState pending = new AccountState(this);
        pending.view = account;
        pending.tradingMode = fill;
        // On this path action is always null, since a non-null action returned above, so grouped
        // fills carry no report action.
        pending.account = action;
        pending.loaded = isPaper;
        // The arrival time drives the flush rules in flushPartialFills: it is compared against the
        // group's first and last entries.
        pending.timestamp = System.currentTimeMillis();
        // Groups are keyed by the order description, the key flushPartialFills removes them by.
        synchronized (pendingFills) {
            // Fills sharing a description land in one list in arrival order, so first() is the
            // oldest fill and last() the newest.
            ObjectList group = (ObjectList) pendingFills.get(fill.getDescription());
            if (group == null) {
                group = new ObjectList();
                pendingFills.put(fill.getDescription(), group);
            }
            group.add(pending);
        }
    }

    /**
     * Each email gets its own EmailNotifyTask, started right away; this method does not wait for
     * the send to finish.
     */
    final void sendEmail(String subject, String htmlMessage, String plainMessage) {
        EmailNotifyTask sendTask = new EmailNotifyTask(this, "send e-mail",subject,htmlMessage,plainMessage);
        sendTask.start();
    }

    /**
     * A missing setting makes booleanValue throw a NullPointerException, and a non-Boolean value a
     * ClassCastException; both are caught and reported, and email for paper trading is then
     * treated as off.
     */
    private boolean isPaperEmailEnabled(){
      try {
        Boolean bPaper =
            ((Boolean) OrderEntrySettings.getInstance().getValue("Send email in Paper Trading"));
        return bPaper.booleanValue();
      } catch (Throwable panic) {
        CVS.AppContext.ErrorReporter.report(panic,getClass());
        return false;
      }
    }

    /**
     * Same pattern as the paper check, reading the live-trading setting; any failure means email
     * is off.
     */
    private boolean isLiveEmailEnabled() {
      try {
        Boolean bLive =
            ((Boolean) OrderEntrySettings.getInstance().getValue("Send email in Live Trading"));
        return bLive.booleanValue();
      } catch (Throwable panic) {
        CVS.AppContext.ErrorReporter.report(panic,getClass());
        return false;
      }
    }

    /**
     * Sends and removes the pending fill groups whose first fill is more than
     * 30 seconds old or whose last fill is more than 5 seconds old.
     */
    final void flushPartialFills() {
        // Holding the pendingFills lock for the whole pass keeps onFill from adding to a group
        // that is being sent and removed, but onFill blocks while these emails are built.
        synchronized (pendingFills) {
            ObjectList foundPartials = new ObjectList();
            Iterator iter = pendingFills.entrySet().iterator();
            while (iter.hasNext()) {
                java.util.Map.Entry entry = (java.util.Map.Entry) iter.next();
                ObjectList pendingFillGroup = (ObjectList)entry.getValue();
                // now is read per group, so a long pass can judge later groups against a slightly
                // later time.
                long now = System.currentTimeMillis();
                long firstInGroup = ((AccountState)pendingFillGroup.first()).timestamp;
                long lastInGroup = ((AccountState)pendingFillGroup.last()).timestamp;

                // Either limit closes a group. Example: fills at 0 s, 4 s and 8 s keep the group
                // open until 13 s have passed (5 s quiet after the last). A steady stream every 3
                // s never goes quiet and is cut off once the first fill is more than 30 s old.
                if (
                (now - firstInGroup > 30000)
                  ||
                (now - lastInGroup > 5000)
                ) {
                    // A failure while building or sending is reported, but the group is still
                    // queued for removal below, so a failing group is dropped rather than retried.
                    try {
                        sendFillsEmail(pendingFillGroup.getView());
                    } catch (Throwable panic) {
                        CVS.AppContext.ErrorReporter.report(panic,getClass(),"exception Sending multiple partial "+
                                                                      "fills email");
                    }
                    // The removal key is the first fill's description, which equals the map key
                    // because onFill grouped by that same description.
                    foundPartials.add(
                            ((AccountState)pendingFillGroup.first()).tradingMode.getDescription()
                            );
                }
            }

            // remove partial fill groups outside of the loop above;
            // cannot hashtable.remove() inside the loop

            Iterator removeIter = foundPartials.iterator();
            while (removeIter.hasNext()) {
                 String desc = (String) removeIter.next();
                 pendingFills.remove(desc);
            }

            // Releases the temporary list once its keys have been removed from pendingFills.
            foundPartials.release();
         } // end synchronized - pendingFills
    }

    /**
     * Builds a single-order email: the subject is a trading-mode tag plus a localized message, and
     * the body is the account line, the optional ENLT client line, the localized order text, then
     * session, fill status, special instructions, entered-by and give-up lines.
     */
    final void buildOrderEmail(AccountDescription acctView, OrderEntry tm, boolean isFill,
                               boolean isPaper, ReportAction action, boolean isFillBusted) {

      StringBuffer subjectBuff = new StringBuffer();

        // The bracketed prefix lets the subject show at a glance whether the event came from paper
        // or live trading.
        subjectBuff.append(isPaper ? "[Paper Trading]" : "[Live Trading]");
        subjectBuff.append(" ");


        // The same order description feeds both subject and body: line breaks are stripped for the
        // subject copy, while the body copy (props2) keeps them.
        String order = OrderText.describeOrder(tm);
        HashMap props = new HashMap(1);
        props.put("order",stripLineBreaks(order));
        // delayed is false here, so subjectKey picks a singular key.
        String key = subjectKey(tm, isFill, false, action);
        // Overrides the chosen key with the busted-fill subject whenever the caller flags the fill
        // as busted.
        if (isFillBusted)
          key = "mail_subject_busted_fill";

        subjectBuff.append(Messages.getMessage("OrderEntry",
                                                           key, props));

        // the html and plain text bodies are built side by side
        StringBuffer plainText = new StringBuffer();
        StringBuffer htmlText = new StringBuffer();
        htmlText.append("<html> <body>");

        // The account line comes first and is written with no leading break, so the body opens
        // with it.
        appendAccountInfo(acctView,htmlText,plainText,props); 

        if (tm instanceof FilledOrder) {
          FilledOrder fillTm = (FilledOrder) tm;
          TradeType status = fillTm.getStatus();
          // Only ENLT fills with a known client get an extra line naming that client's account.
          if (status == TradeType.ENLT) {
             String enltClient = fillTm.getEnltClient();
             if (enltClient != null) {
               htmlText.append("<br/>"+OrderTextFormatter.localizedAccountOfTpClient(enltClient));
               plainText.append("\n"+OrderTextFormatter.localizedAccountOfTpClient(enltClient));
             }
          }
        }

        htmlText.append("<br/><br/>");
        plainText.append("\n\n");

        // The body reuses the subject's message key but with the unstripped order text.
        HashMap props2 = new HashMap(1);
        props2.put("order", order);
        String commonMsgBody = Messages.getMessage("OrderEntry",
                                                           key, props2);

        htmlText.append(commonMsgBody);
        plainText.append(commonMsgBody);

        // Session and fill status are appended for every entry; appendFillStatus itself writes
        // nothing unless tm is a FilledOrder.
        appendPositionSession(tm,htmlText,plainText,props2);
        appendFillStatus(tm,htmlText,plainText,props2);

        // give up info
        boolean has_give_up = false;
        // Give-up is shown only when both the give-up firm id and the give-up account are present;
        // one of them alone does not count.
        if (tm instanceof FilledOrder) {
          FilledOrder fillTm = (FilledOrder) tm;
          appendFillSpecialInstructions(fillTm,htmlText,plainText,props2);
          appendEnteredBy((Object)fillTm,htmlText,plainText,props2);
          if (fillTm.getGiveupFirmId() != null && fillTm.getGiveupAccount() != null)
           has_give_up = true;
        }
        if (has_give_up) {
          appendFillGiveUp((FilledOrder)tm,htmlText,plainText,props2);
        }

        htmlText.append(" </body> </html> ");

        // Subject, HTML and plain bodies are handed off together; the HTML body is closed just
        // before.
        sendEmail(subjectBuff.toString(),
                          htmlText.toString(),
                          plainText.toString());
    }

    /**
     * Decides how one closed group of fills is summarized: as one email, as one email per leg
     * contract, or, for a fully filled multi-leg package, as one email with the package quantity.
     */
    private void sendFillsEmail(ObjectListView filledOrderGroup) {

        // The whole group is skipped when fill emails are switched off; a missing setting makes
        // the unboxing throw, which flushPartialFills catches and reports.
        Boolean doFillEmail = (Boolean)OrderEntrySettings.getInstance().getValue("Send email for new Fill");
        if (!doFillEmail.booleanValue())
          return;

        // The account and representative order come from the group's first fill, which is its
        // oldest.
        AccountDescription acctView = ((AccountState)filledOrderGroup.first()).view;
        OrderEntry tm = ((AccountState)filledOrderGroup.first()).tradingMode;
        Contract multileg = tm.getPrice();

        // The parent-order lookup is done only for FilledOrder entries that are locked or whose
        // account provider is OAK; every other group goes straight to a single summary.
        if ((tm instanceof FilledOrder) &&
            ((((FilledOrder)tm).getLocked()) || (acctView.getProvider() == FeedSource.OAK))) {

             // The parent order is looked up by the account descriptor, its source and the first
             // fill's getAccountName().
             CVSOrder parentOrder =
                OrderEntryAPI.getInstance().getOrderEntry(acctView.getDescriptor(),
                                                     acctView.getDescriptor().getSource(),
                                                     tm.getAccountName());

             // With no parent order the group is summarized on the fill's own contract, without
             // dividing by leg count.
             if (parentOrder == null) {
                 sendSummaryEmail(filledOrderGroup, acctView, multileg, -1);
                 return;
             }
             else {
                 // From here on the parent's contract replaces the fill's, so a package order is
                 // recognised as a Strategy below.
                 multileg = parentOrder.getContract();
             }

             // group the fills by contract
             if (multileg instanceof Strategy) {
                 // Fills are bucketed by their own contract so the number of legs that actually
                 // traded can be compared with the strategy's leg count.
                 Strategy strat = (Strategy) multileg;
                 ObjectListView legs = strat.getLegs();
                 int q2 = 0;
                 Hashtable byContract = new Hashtable();
                 ObjectList lastGroup = null;
                 Contract lastContract = null;
                 Iterator iter = filledOrderGroup.iterator();
                 while (iter.hasNext()) {
                     AccountState group = (AccountState) iter.next();
                     OrderEntry againTm = group.tradingMode;
                     Contract thisContract = againTm.getPrice();
                     // Bucketing uses Hashtable lookups, so it relies on Contract's equals and
                     // hashCode to put fills of the same leg together.
                     lastGroup = (ObjectList) byContract.get(thisContract);
                     lastContract = thisContract;
                     if (lastGroup == null) {
                        lastGroup = new ObjectList();
                        byContract.put(lastContract, lastGroup);
                        // q2 adds getQuantityMultiplier once per distinct contract, from the first fill
                        // seen for it. Example: legs with factors 1 and 2, each filled at least
                        // once, give q2 = 3.
                        if (againTm instanceof FilledOrder) {
                           FilledOrder fm = (FilledOrder)againTm;
                           q2 += fm.getQuantityMultiplier();
                        }
                     }
                     lastGroup.add(group);
                 }
                 // one summary when every leg has fills, otherwise one email per contract
                 if (byContract.size() == legs.size())
                    sendSummaryEmail(filledOrderGroup, acctView, multileg,q2);
                 else if (byContract.size() > 0) {
                     // Not every leg has traded yet, so each contract bucket is mailed separately,
                     // each with its own contract and no leg divisor.
                     Iterator outIter = byContract.entrySet().iterator();
                     while (outIter.hasNext()) {
                        java.util.Map.Entry entry = (java.util.Map.Entry) outIter.next();
                        Contract contract = (Contract) entry.getKey();
                        ObjectList list = (ObjectList) entry.getValue();
                        ObjectListView ro = list.getView();
                        sendSummaryEmail(ro, acctView, contract, -1);
                     }
                 }
                 else
                    sendSummaryEmail(filledOrderGroup, acctView, multileg, -1);
              
                 // release memory
                 iter = byContract.entrySet().iterator();
                 // Frees the per-contract lists once all summaries are sent; the views passed to
                 // sendSummaryEmail are not used after this point.
                 while (iter.hasNext()) {
                     java.util.Map.Entry entry = (java.util.Map.Entry) iter.next();
                     if (entry != null && entry.getValue() != null) ((ObjectList)entry.getValue()).release();
                 }
                 byContract.clear();
             }
             else
               sendSummaryEmail(filledOrderGroup, acctView, multileg, -1);
        }
        else {
           sendSummaryEmail(filledOrderGroup, acctView, multileg, -1);
        }
    }

    /**
     * Builds one summary email for a list of fills: a subject naming the order and total filled
     * quantity, one detail block per fill, and a closing summary line when there are two or more
     * fills. legsInOrder is -1 for no package division, or the summed leg multipliers from
     * sendFillsEmail.
     */
    private void sendSummaryEmail(ObjectListView vector, AccountDescription acctView, Contract contract, int legsInOrder) {

       OrderEntry tm = ((AccountState)vector.first()).tradingMode;
       ReportAction action = ((AccountState)vector.first()).account;
       boolean isPaper = ((AccountState)vector.first()).loaded;

       // The account descriptor's source, when available, overrides the paper flag stored with the
       // first fill.
       if (acctView != null && acctView.getDescriptor() != null && acctView.getDescriptor().getSource() != null)
          isPaper = (acctView.getDescriptor().getSource() == TradingMode.PAPER);

       // The subject message gets an empty order placeholder, because the order text is appended
       // to the subject separately after the loop.
       HashMap header = new HashMap(1);
       header.put("order","");
       StringBuffer subjectBuff = new StringBuffer();
       subjectBuff.append(isPaper ? "[Paper Trading]" : "[Live Trading]");
       subjectBuff.append(" ");
       subjectBuff.append(Messages.getMessage("OrderEntry",
                                                           subjectKey(tm, true, true, action),
                                                           header));

       StringBuffer plainText = new StringBuffer();
       StringBuffer htmlText = new StringBuffer();
       htmlText.append("<html> <body>");

       appendAccountInfo(acctView,htmlText,plainText,header);     
 
       // cOut accumulates the scaled quantity of every fill; qtySum accumulates getQuantity()
       // weighted by that scaled quantity, giving the average shown after "@".
       Iterator iter = vector.iterator();
       double qtySum = 0.0;
       double cOut = 0.0;
       int fills = 0;
       int factor = 1;
       boolean all_have_give_up = true;

       while (iter.hasNext()) {
           AccountState fillstate = (AccountState)iter.next();
           OrderEntry fillTm = fillstate.tradingMode;
           ReportAction fillAction = fillstate.account;

           // Quantities are scaled by the fill's contract before summing, so fills of different
           // contract sizes add up in common units.
           double qty = (double) OrderEntryUtilities.scaleUpQuantity(fillTm.getPrice(), fillTm.getOrderQuantity());
           cOut += qty;
           // no average price when the fills differ in contract or side
           if ((fillTm.getPrice() != null && !fillTm.getPrice().equals(tm.getPrice()))
                ||
               (fillTm.getSide() != tm.getSide()))
               qtySum = Double.NaN;
           else
               qtySum += fillTm.getQuantity()*qty;

           fills++;
  
           htmlText.append("<br>");
           plainText.append("\n");

           // give up info
           boolean has_give_up = false;
           // all_have_give_up turns false on the first FilledOrder missing either give-up field;
           // entries that are not FilledOrder leave it unchanged.
           if (fillTm instanceof FilledOrder) {
              FilledOrder fillTm2 = (FilledOrder) fillTm;
              if (fillTm2.getGiveupAccount() != null && fillTm2.getGiveupFirmId() != null) {
                 has_give_up = true;
              }
              else
                 all_have_give_up = false;
           }

           // Each fill gets a fresh map with its verbose description; the map left over after the
           // loop belongs to the last fill and is reused for the summary message.
           header = new HashMap(1);
           header.put("order",OrderText.describeOrderVerbose(fillTm));
           String subject_key = subjectKey(fillTm, true, false, fillAction);
           String msgBody = Messages.getMessage("OrderEntry",
                                                            subject_key, header);

           htmlText.append("<br/>"+msgBody);
           plainText.append("\n\n"+msgBody);

           // Per-fill detail mirrors buildOrderEmail: session, then for filled orders status,
           // special instructions and entered-by, then give-up when present.
           appendPositionSession(fillTm,htmlText,plainText,header);

           if (fillTm instanceof FilledOrder) {
               FilledOrder fill2 = (FilledOrder) fillTm;
               // factor ends up as getQuantityMultiplier of the last filled order in the group. Non-fill
               // entries leave it unchanged.
               factor = fill2.getQuantityMultiplier();
               appendFillStatus(fillTm,htmlText,plainText,header);
               appendFillSpecialInstructions(fill2,htmlText,plainText,header);
               appendEnteredBy((Object)fill2,htmlText,plainText,header);
           }

           // give up info
           if (has_give_up) {
               appendFillGiveUp((FilledOrder)fillTm,htmlText,plainText,header);
           }
       }
        
       double avgPx = 0.0;
       String avgPxString = "";
       if (!Double.isNaN(qtySum)) {
          // Example: scaled quantities 2 and 3 with getQuantity() of 100 and 105 give qtySum 515
          // and cOut 5, so avgPx is 103 and the text reads " @103" formatted to 4 decimals.
          avgPx = qtySum/cOut;
          avgPxString = " @"+DoubleStrings.formatDecimal(avgPx,4);
       }

       double fillq = 0;
       // For -1, or 0 when no fill was a FilledOrder, the filled quantity is the plain total.
       // Otherwise the total is divided by the summed leg multipliers, e.g. legs with factors 1
       // and 2 traded as 10 and 20 give cOut 30, q2 3 and fillq 10 packages.
       if (legsInOrder == -1 || legsInOrder == 0)
          fillq = cOut;
       else {
          fillq = cOut/legsInOrder;
          // After dividing by the package multipliers the per-fill factor would scale the quantity
          // twice, so it is reset to 1.
          factor = 1;
       }

      StringBuilder order = StringBuilderPool.borrow();
      if (contract == null) {
         order.append("#").append(tm.getAccountName());
      }
      else {
          // The default side and total come from the first fill; the total is getLastQuantity
          // divided by the contract's quantity factor and multiplied by the last fill's
          // multiplier.
          String action_x = tm.getBuySellDescription();

          double contracts_float = OrderEntryUtilities.getQuantityFactor(tm.getPrice());
          double contractsf2 =  tm.getLastQuantity()/contracts_float*factor;
          // for an order package, use the parent order's quantity and side
          if (contract instanceof Strategy && !contract.equals(tm.getPrice())) {
              // When the summary contract is a strategy other than the fill's own contract, the
              // parent order's total quantity and side replace the fill-based values, so the line
              // reads as "filled X of the package total".
              CVSOrder order_x = OrderEntryAPI.getInstance().getOrderEntry(acctView.getDescriptor(),
                                                             acctView.getDescriptor().getSource(),
                                                             tm.getAccountName());

              if (order_x != null) {
                  contractsf2 = order_x.getTotalQty();
                  action_x = OrderTextFormatter.describeSideLabelPast(order_x.getBuySell());
              }
          }

          // Produces text of the form "#<getAccountName> <side> <filled> of <total> <contract
          // name>" followed by " @<avg>" when an average exists.
          order.append("#").append(tm.getAccountName()).append(" ").append(action_x).append(" ")
             .append(OrderEntryUtilities.representQuantity(fillq)).append(" of ").append(OrderEntryUtilities.representQuantity(contractsf2)).append(" ").append(contract.getName()).append(avgPxString);
      }
      String order2 = order.toString();
      StringBuilderPool.recycle(order);

      // Clears the order placeholder in the reused map, so the summary message carries only its
      // fixed wording.
      header.put("order","");
      // The give-up wording is used only when every filled order in the list carried give-up
      // details.
      String summary = ( all_have_give_up ? Messages.getMessage("OrderEntry",
                                                           "mail_subject_give_up_partial_fills",
                                                           header) : Messages.getMessage("OrderEntry",
                                                           "mail_subject_partial_fills", header));
      String summary2 = "[Summary] "+summary+" "+order2;
      // The subject ends with the order text and an ellipsis.
      subjectBuff.append(order2).append("...");

       htmlText.append("<br/>");

       // A single fill already shows all its detail above, so the closing summary line is added
       // only for two or more fills.
       if (fills >= 2) {
         htmlText.append("<br/>"+summary2+" ");
         plainText.append("\n\n"+summary2+" ");
       }

       htmlText.append(" </body> </html> ");

       sendEmail(subjectBuff.toString(),htmlText.toString(),plainText.toString());
    }

    /**
     * Replaces each line feed and each carriage return with a space, so "a\r\nb" becomes "a  b"
     * with two spaces; null becomes an empty string.
     */
    private String stripLineBreaks(String in) {
      if (in == null)
          return "";
      if (in.contains("\n"))
          in = in.replaceAll("\n"," ");
      if (in.contains("\r"))
          in = in.replaceAll("\r"," ");
      return in;
    }

    /**
     * Appends a localized status line for an order; an order with no state adds nothing, and any
     * failure while formatting is reported and the line is skipped.
     */
    private void appendOrderStatus(CVSOrder that, StringBuffer htmlBuff, StringBuffer msgBuff, HashMap props) {
        if (that == null || htmlBuff == null || msgBuff == null)
            return;

        if (that.getState() == null) {
          return;
        }

        try {
         // The acceptance flag is passed with the state so the status text can reflect whether the
         // order was accepted.
         String status_ord = OrderTextFormatter.describeOrderStatusWithCare(that.getState(),that.isAccepted());
         HashMap theProps = new HashMap(1);
         theProps.put("status",status_ord);
         String statusString = Messages.getMessage("OrderEntry",
                                                           "mail_status",
                                                           theProps);
         htmlBuff.append("<br/>"); msgBuff.append("\n");
         htmlBuff.append(statusString); msgBuff.append(statusString);
        }
        catch (Throwable panic) {
            CVS.AppContext.ErrorReporter.report(panic,getClass(),"OE Email - status field error for order: "+that); 
        }
    }

    /**
     * Adds a status line only for FilledOrder entries; other entries and all failures add nothing
     * beyond a report.
     */
    private void appendFillStatus(OrderEntry that, StringBuffer htmlBuff, StringBuffer msgBuff, HashMap props) {

        if (that == null || htmlBuff == null || msgBuff == null)
            return;

        try{

          if (that instanceof FilledOrder) {
             ExecutionStatus fillStatus = ((FilledOrder)that).getStatus2();
             boolean booked = ((FilledOrder)that).getBooked();
             // A NEW fill is shown only once it is booked; a null status is never shown. An empty
             // description from the formatter is also skipped.
             if (fillStatus != null && (fillStatus != ExecutionStatus.NEW || booked)) {
                 String fillCare = OrderTextFormatter.describeFillStatusWithCare(fillStatus,booked);
                 if (fillCare != null && fillCare.length() > 0) {
                    HashMap theProps = new HashMap(1);
                    theProps.put("status",fillCare);
                    String msg = Messages.getMessage("OrderEntry",
                                                                 "mail_status",
                                                                 theProps);
                    htmlBuff.append("<br> "+msg+" "); msgBuff.append("\n"+msg+" ");
                 }
               }
          }
        }
        catch(Throwable panic) {
            CVS.AppContext.ErrorReporter.report(panic,getClass(),"OE Email - status field error for fill: "+that); 
        }
    }

    /**
     * Lists the order's routable contingencies on one line, each description followed by a space;
     * non-routable ones are left out and no line is written when none qualify.
     */
    private void appendContingency(CVSOrder that, StringBuffer htmlBuff, StringBuffer msgBuff, HashMap props) {
        if (that == null || htmlBuff == null || msgBuff == null)
            return;

        try{

         if (that.hasContingencies()) {
             // The pooled builder is borrowed here and not recycled on any path in this method.
             StringBuilder b = StringBuilderPool.borrow();
             int ct = 0;

             Iterator iter = that.getContingencies().iterator();
             while (iter.hasNext()) {
                 OrderFeature oe = (OrderFeature) iter.next();
                 if (OrderFeature.isRoutable(oe)) {
                     b.append(OrderTextFormatter.describeOrderAttribute(oe)).append(" ");
                     ct++;
                 }
             }

             if (ct > 0) {
              HashMap theProps = new HashMap(1);
              theProps.put("contingency",b.toString());
              String statusString = Messages.getMessage("OrderEntry",
                                                           "mail_contingency",
                                                           theProps);

              htmlBuff.append("<br/>"); msgBuff.append("\n");
              htmlBuff.append(statusString); msgBuff.append(statusString);
             }
         }
       }
       catch(Throwable panic) {
             CVS.AppContext.ErrorReporter.report(panic,getClass(),"OE Email - contingency field error for order: "+that);

       }
    }

    /**
     * Joins the order type and the reference account with "; ", each only when non-blank, e.g. "X"
     * and "Y" give "X; Y"; no line is written when both are blank or null.
     */
    final void appendSpecialInstructions(CVSOrder that, StringBuffer htmlBuff, StringBuffer msgBuff, HashMap props) {

        if (that == null || htmlBuff == null || msgBuff == null)
            return;

        try{

          String si = null;

          if (that.getOrderType() != null && that.getOrderType().trim().length() > 0)
            si = that.getOrderType();
          if (that.getReferenceAccount() != null && that.getReferenceAccount().trim().length() > 0) {
             if (si == null)
               si = that.getReferenceAccount();
             else
               si = si + "; "+that.getReferenceAccount();
             }

          if (si != null && si.trim().length() > 0) {
             HashMap theProps = new HashMap(1);
             theProps.put("text",si);
             String msg = Messages.getMessage("OrderEntry",
                                                           "mail_special_instructions",
                                                           theProps);
             htmlBuff.append("<br/>"); msgBuff.append("\n");
             htmlBuff.append(msg); msgBuff.append(msg);
           }

        }
        catch(Throwable panic) {
           CVS.AppContext.ErrorReporter.report(panic,getClass(),"OE Email - special instr field error for order: "+that);
        }
    }

    /**
     * Same joining rule as appendSpecialInstructions, using the fill's getOrderId2 and
     * getAccount2; since each part must be non-blank, si is non-blank whenever it is non-null.
     */
    private void appendFillSpecialInstructions(FilledOrder that, StringBuffer htmlBuff, StringBuffer msgBuff, HashMap props) {

        if (that == null || htmlBuff == null || msgBuff == null)
            return;

        try{

          String si = null;

          if (that.getOrderId2() != null && that.getOrderId2().trim().length() > 0)
             si = that.getOrderId2();
          if (that.getAccount2() != null && that.getAccount2().trim().length() > 0) {
             if (si == null)
               si = that.getAccount2();
             else
               si = si + "; "+that.getAccount2();
             }

          if (si != null) {
             HashMap theProps = new HashMap(1);
             theProps.put("text",si);
             String msg = Messages.getMessage("OrderEntry",
                                                           "mail_special_instructions",
                                                           theProps);
             htmlBuff.append("<br/>"); msgBuff.append("\n");
             htmlBuff.append(msg); msgBuff.append(msg);
           }
        }
        catch(Throwable panic) {
           CVS.AppContext.ErrorReporter.report(panic,getClass(),"OE Email - special instr field error for fill: "+that);
        }
    }


    /**
     * Writes the time-in-force line, extended for FAK orders by the minimum quantity in
     * parentheses and for GTD orders by the formatted good-till time; an order without a duration
     * writes nothing.
     */
    final void appendLifetime(CVSOrder that, StringBuffer htmlBuff, StringBuffer msgBuff, HashMap props) {

        if (that == null || htmlBuff == null || msgBuff == null || that.getDuration() == null)
            return;

        try{

          HashMap theProps = new HashMap(1);
          TimeInForce ldt = that.getDuration();
          theProps.put("lifetime",ldt != null ? ldt.toString() : "");
          String statusString = Messages.getMessage("OrderEntry",
                                                           "mail_lifetime",
                                                           theProps);
          htmlBuff.append("<br/>"); msgBuff.append("\n");
          htmlBuff.append(statusString); msgBuff.append(statusString);

          // FAK with a positive minimum quantity prints e.g. "(5)" directly after the lifetime
          // text, without a space.
          if (ldt == TimeInForce.FAK && that.getMinQuantity() > 0) {
             statusString = "("+that.getMinQuantity()+")";
             htmlBuff.append(statusString); msgBuff.append(statusString);
          }
         else if (ldt == TimeInForce.GTD && that.getGoodTill() > 0) {
             statusString = that.formatGoodTill();
             if (statusString != null) {
               htmlBuff.append(" "+statusString); msgBuff.append(" "+statusString);
             }
          }
       }
       catch(Throwable panic) {
             CVS.AppContext.ErrorReporter.report(panic,getClass(),"OE Email - lifetime field error for order: "+that);

       }
    }


    /**
     * Writes the session line from orderSessionDetails; orders without an execution mode write
     * nothing, so that method's fallback for a null mode is not reached from here.
     */
    final void appendSession(CVSOrder that, StringBuffer htmlBuff, StringBuffer msgBuff, HashMap props) {
        if (that == null || htmlBuff == null || msgBuff == null || that.getExecutionMode() == null)
            return;

        try {
         HashMap theProps = new HashMap(1);

         theProps.put("session",orderSessionDetails(that));
         String statusString = Messages.getMessage("OrderEntry",
                                                           "mail_session",
                                                           theProps);
         htmlBuff.append("<br/>"); msgBuff.append("\n");
         htmlBuff.append(statusString); msgBuff.append(statusString);

        }
        catch(Throwable panic) {
          CVS.AppContext.ErrorReporter.report(panic,getClass(),"OE Email - session field error for order: "+that);
        }
    }

    /**
     * The session defaults to "unknown", or the TradeType name when known; for a FilledOrder the
     * richer fillSessionDetails text replaces either.
     */
    private void appendPositionSession(OrderEntry that, StringBuffer htmlBuff, StringBuffer msgBuff, HashMap props) {
        if (that == null || htmlBuff == null || msgBuff == null)
            return;

        try
        {
         TradeType session = that.getStatus();
         HashMap theProps = new HashMap(1);
         String set = "unknown";
         if (session != null) set = session.toString();
         if (that instanceof FilledOrder)
           set = fillSessionDetails((FilledOrder)that);
         theProps.put("session",set);
         String statusString = Messages.getMessage("OrderEntry",
                                                           "mail_session",
                                                           theProps);
         htmlBuff.append("<br> ").append(statusString);
         msgBuff.append("\n").append(statusString);

        }
        catch(Throwable panic) {
             CVS.AppContext.ErrorReporter.report(panic,getClass(),"OE Email - session field error for position: "+that);
        }
    }


    /**
     * Describes how an order trades; for EFP, EFR and ENLT it adds the contra firm, contra account
     * and contract number when each is present.
     */
    private String orderSessionDetails(CVSOrder that) {

        if (that == null)
          return "";

        TradeType tmet = that.getExecutionMode();
        // A missing execution mode is inferred from contingencies, checked in the order EFP, EFR,
        // ENLT, and otherwise from the contract; a null contract gives an empty string.
        if (tmet == null) {
          if (that.hasContingency(OrderFeature.EFP))
            tmet = TradeType.EFP;
          else if (that.hasContingency(OrderFeature.EFR))
            tmet = TradeType.EFR;
          else if (that.hasContingency(OrderFeature.ENLT))
            tmet = TradeType.ENLT;
          else {
             Contract conx = that.getContract();
             if (conx == null)
               return "";
             else
               tmet = OrderEntryUtilities.resolveSessionType(conx);
          }
        }

        if (tmet == null)
            return "";
        else if (tmet == TradeType.EFP || tmet == TradeType.EFR || tmet == TradeType.ENLT) {

          StringBuilder b = StringBuilderPool.borrow();
          b.append(OrderTextFormatter.describeTradeMethod(tmet));

          try {

           String value = that.getContraFirm();
           if (value != null) {
                // The contra firm id is resolved through FirmCache with the account's settings
                // when an account reference exists; an unknown id is shown as given.
                b.append(" ");  AccountSettings customSettings = null;
                AccountDescription ad = that.getAccountRef();
                if (ad != null) customSettings = ad.getSettings();
                Firm contraFirm = FirmCache.getInstance().findFirm(customSettings,value);
                HashMap theProps = new HashMap(1);
                if (contraFirm != null)
                  theProps.put("firmID",contraFirm.toString());
                else
                  theProps.put("firmID",value);
                String statusString = Messages.getMessage("OrderEntry",
                                                           "EFP Contra FirmID",
                                                           theProps);
                // A line break follows the firm text only when the firm was resolved.
                b.append(statusString);if (contraFirm != null) b.append("\n");
           }
           value = that.getContraAccount();
           if (value != null) {
                 b.append(", "); HashMap theProps = new HashMap(1); theProps.put("account",value);
                 String contraA = Messages.getMessage("OrderEntry",
                                                           "EFP Contra Account",
                                                           theProps);
                 b.append(contraA);
           } 
           value = that.getEfpContractNo();
           if (value != null) {
             b.append(", ");
             HashMap theProps2 = new HashMap(1); theProps2.put("contractNo",value);
             String efr = Messages.getMessage("OrderEntry",
                                                           "EFP Contract#",
                                                           theProps2);
             b.append(efr);
          }
         }
         catch(Throwable caught) { CVS.AppContext.ErrorReporter.report(caught,OrderEntryUtilities.class,"exception getting session details for order "+that); }

         // The builder is converted before being recycled to the pool, so the returned string does
         // not depend on it.
         String token1 = b.toString(); StringBuilderPool.recycle(b); return token1;
      }
      else
         return OrderTextFormatter.describeTradeMethod(tmet);
    }

    /**
     * Fill counterpart of orderSessionDetails: it starts from the fill's getStatus, falls back
     * only to the contract, and returns "unknown" instead of an empty string when nothing is
     * known.
     */
    private String fillSessionDetails(FilledOrder that) {

        if (that == null)
          return "unknown";

        TradeType tmet = that.getStatus();
        if (tmet == null) {
           Contract conx = that.getPrice();
             if (conx == null)
               return "unknown";
             else
               tmet = OrderEntryUtilities.resolveSessionType(conx);
        }

        if (tmet == null)
            return "unknown";
        else if (tmet == TradeType.EFP || tmet == TradeType.EFR || tmet == TradeType.ENLT) {

            StringBuilder b = StringBuilderPool.borrow();
            b.append(OrderTextFormatter.describeTradeMethod(tmet));

          try {

           String value = that.getContraFirm();
           if (value != null) {
                b.append(" ");  AccountSettings customSettings = null;
                AccountDescription ad = that.getAccount();
                if (ad != null) customSettings = ad.getSettings();
                Firm contraFirm = FirmCache.getInstance().findFirm(customSettings,value);
                HashMap theProps = new HashMap(1);
                if (contraFirm != null)
                  theProps.put("firmID",contraFirm.toString());
                else
                   theProps.put("firmID",value);
                String statusString = Messages.getMessage("OrderEntry",
                                                           "EFP Contra FirmID",
                                                           theProps);
                b.append(statusString); if (contraFirm != null) b.append("\n");
           }
           value = that.getContraAccount();
           if (value != null) {
                 b.append(", ");HashMap theProps = new HashMap(1); theProps.put("account",value);
                 String contraA = Messages.getMessage("OrderEntry",
                                                           "EFP Contra Account",
                                                           theProps);
                 b.append(contraA);
           }
           value = that.getEfpContractNo();
           if (value != null) {
               b.append(", ");
               HashMap theProps2 = new HashMap(1); theProps2.put("contractNo", value);
               String efr = Messages.getMessage("OrderEntry",
                                                           "EFP Contract#",
                                                           theProps2);
               b.append(efr);
          }
         }
         catch(Throwable caught) { CVS.AppContext.ErrorReporter.report(caught,OrderEntryUtilities.class,"exception getting session details for fill "+that); }

         String token1 = b.toString(); StringBuilderPool.recycle(b); return token1;
      }
      else
         return OrderTextFormatter.describeTradeMethod(tmet);

    }



    /**
     * Writes the order's account id with " - <name>" appended when the account reference has a
     * name. It has no try/catch, so any failure here reaches the caller.
     */
    final void appendAccount(CVSOrder that, StringBuffer htmlBuff, StringBuffer msgBuff, HashMap props) {
      if (that == null || htmlBuff == null || msgBuff == null)
            return;

      HashMap theProps = new HashMap(1);
      theProps.put("accountId",that.getAccount().getDescription());
      String name = "";
      AccountDescription acctd = that.getAccountRef();
      if (acctd != null && acctd.getName() != null)
          name = " - "+acctd.getName();
      theProps.put("accountName", name);
      String accStg = Messages.getMessage("OrderEntry",
                                                           "mail_account",
                                                           theProps);
      htmlBuff.append(accStg);
      msgBuff.append(accStg);
    }

    /**
     * Writes the account line used at the top of every email body: the id, plus " - <name>" when a
     * name exists; a null account writes nothing.
     */
    private void appendAccountInfo(AccountDescription that, StringBuffer htmlBuff, StringBuffer msgBuff, HashMap props) {
      if (htmlBuff == null || msgBuff == null || that == null)
            return;

      HashMap theProps = new HashMap(1);
      theProps.put("accountId",that.getId());
      String name = "";
      if (that.getName() != null)
          name = " - "+that.getName();
      theProps.put("accountName", name);
      String accStg = Messages.getMessage("OrderEntry",
                                                           "mail_account",
                                                           theProps);
      htmlBuff.append(accStg);
      msgBuff.append(accStg);
    }


    /**
     * Writes the detailed give-up text only for orders that carry the GIVE_UP contingency.
     */
    final void appendGiveUp(CVSOrder that, StringBuffer htmlBuff, StringBuffer msgBuff, HashMap props) {

        if (that == null || htmlBuff == null || msgBuff == null)
            return;

        if (!that.hasContingency(OrderFeature.GIVE_UP))
          return;

        try{

          String statusString = OrderStatusHelper.getGiveUpInfoDetailed(that, true);
          htmlBuff.append("<br/>"); msgBuff.append("\n");
          htmlBuff.append(statusString); msgBuff.append(statusString);

        }
        catch(Throwable panic) {
           CVS.AppContext.ErrorReporter.report(panic,getClass(),"OE Email - give_up info error for order: "+that);

        }
    }

    private void appendFillGiveUp(FilledOrder that, StringBuffer htmlBuff, StringBuffer msgBuff, HashMap props) {

        if (that == null || htmlBuff == null || msgBuff == null)
            return;

        // Requires both give-up fields, the same test the callers apply before calling.
        if (that.getGiveupAccount() == null || that.getGiveupFirmId() == null)
            return;

        try{

          String statusString = OrderText.describeGiveUp(that, true);
          htmlBuff.append("<br/>"); msgBuff.append("\n");
          htmlBuff.append(statusString); msgBuff.append(statusString);

        }
        catch(Throwable panic) {
           CVS.AppContext.ErrorReporter.report(panic,getClass(),"OE Email - give_up info error for fill: "+that);

        }
    }


    /**
     * Picks the message key for a subject or body. isFill selects the "partial" wording and
     * delayed the plural wording used by summaries; give-up presence selects the give-up variant.
     */
    private String subjectKey(OrderEntry os, boolean isFill, boolean delayed, ReportAction action) {

        if (os instanceof FilledOrder) {
            FilledOrder fill = (FilledOrder) os;

            // Busted status wins over every other flag.
            if (fill.getStatus2() == ExecutionStatus.BUSTED)
                return "mail_subject_busted_fill";

            boolean give_up = false;
            boolean reported = false;
            if (fill.getGiveupFirmId() != null && fill.getGiveupAccount() != null)
              give_up = true;

            if (ExecutionStatus.REPORTED == fill.getStatus2())
              reported = true;

            // A REPORTED fill takes the reported keys whatever the action. Example: REPORTED with
            // give-up, isFill true, delayed false gives
            // "mail_subject_reported_give_up_partial_fill".
            if (reported) {
               if (isFill) {
                if (delayed)
                 return give_up ? "mail_subject_reported_give_up_partial_fills" : "mail_subject_reported_partial_fills";
                else
                 return give_up ? "mail_subject_reported_give_up_partial_fill" : "mail_subject_reported_partial_fill";
               } else {
                if (delayed)
                 return give_up ? "mail_subject_reported_give_up_fills" : "mail_subject_reported_fills";
                else
                 return give_up ? "mail_subject_reported_give_up_fill" : "mail_subject_reported_fill";
               }
            }
            else {
                // With no action the key is a partial or new fill key, depending on isFill.
                if (action == null) {
                 if (isFill) {
                  if (delayed)
                   return ( give_up ? "mail_subject_give_up_partial_fills" : "mail_subject_partial_fills" );
                  else
                   return ( give_up ? "mail_subject_give_up_partial_fill" : "mail_subject_partial_fill" );
                 } else {
                  if (delayed)
                   return ( give_up ? "mail_subject_new_give_up_fills" : "mail_subject_new_fills" );
                  else
                  return (give_up ? "mail_subject_new_give_up_fill" : "mail_subject_new_fill");
                 }
                }

                // Only MARK_AS_UNREPORTED has its own keys; any other non-null action on an
                // unreported fill, and any non-fill entry, falls through to the default.
                if (action == ReportAction.MARK_AS_UNREPORTED) {
                  if (isFill) {
                  if (delayed)
                   return give_up ? "mail_subject_unreported_give_up_partial_fills" : "mail_subject_unreported_partial_fills";
                  else
                   return give_up ? "mail_subject_unreported_give_up_partial_fill" : "mail_subject_unreported_partial_fill";
                 } else {
                  if (delayed)
                   return give_up ? "mail_subject_unreported_give_up_fills" : "mail_subject_unreported_fills";
                  else
                   return give_up ? "mail_subject_unreported_give_up_fill" : "mail_subject_unreported_fill";
                 }
               }
            }
        }

        // default subject
        return  "mail_subject_new_fills";
    }

    /**
     * Takes Object so one helper serves both orders, using the ENTERED_BY tag, and fills, using
     * getOrderTag; any other type writes nothing.
     */
    private void appendEnteredBy(Object that, StringBuffer htmlBuff, StringBuffer msgBuff, HashMap props) {

        if (that == null || htmlBuff == null || msgBuff == null)
            return;

        try{

          String eb = null;

          // CVSOrder is tested first, so an object that is both types is read as an order.
          if (that instanceof CVSOrder){
             CVSOrder o = (CVSOrder)that;
             eb = o.getTag(OrderLinkType.ENTERED_BY);
          }
          else if (that instanceof FilledOrder) {
            FilledOrder ft = (FilledOrder)that;
            eb = ft.getOrderTag();
          }

          if ( eb != null) {
             HashMap theProps = new HashMap(1);
             theProps.put("text",eb);
             String msg = Messages.getMessage("OrderEntry",
                                                           "mail_entered_by",
                                                           theProps);
             htmlBuff.append("<br/>"); msgBuff.append("\n");
             htmlBuff.append(msg); msgBuff.append(msg);
           }

        }
        catch(Throwable panic) {
           CVS.AppContext.ErrorReporter.report(panic,getClass(),"OE Email - entered by field error for: "+that);

        }
    }

}
