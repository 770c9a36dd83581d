/*
 * Builds an open-position record from one FIX response message by copying its tagged fields onto
 * the inherited order fields. The account, instrument, trading status, side, quantity, average
 * price, timestamp and open/close settlement are read in turn. Missing or unparsable fields fall
 * back to defaults or are left unset, so construction does not fail on them. The last step
 * composes a synthetic order id from the values already set.
 */
package CVS.fix.orderentry;

import CVS.contract.Contract;
import CVS.contract.TimeOffsets;
import CVS.r.order.AccountSettings;
import CVS.order.FeedSource;
import CVS.order.OpenClose;
import CVS.order.TradeType;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.Timestamp2;
import CVS.dom.connection.OpenOrder;
import CVS.fix.codes.FixDateParser;
import CVS.fix.codes.FixResponse;
import CVS.fix.codes.FixTag;
import CVS.fix.codes.Side;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

/**
 * A position built from a FIX message.
 */
public class FixPosition extends OpenOrder {
  /**
   * Creates a position from a FIX message.
   * 
   * @param mode
   *          the account settings to create this with
   * @param source
   *          the {@link FeedSource} to look the instrument up in
   * @param message
   *          the {@link FixResponse} from which to extract the position content
   */
  @SuppressWarnings("unused")
  public FixPosition(final AccountSettings mode, final FeedSource source,
      final FixResponse message) {
    final String accountName = message.getString(FixTag.TAG_ACCOUNT);
    final AccountDescription account = new AccountDescription(accountName);
    account.setSettings(mode);
    this.setAccount(account);
    final String symbol = message.getString(FixTag.TAG_SYMBOL);
    this.setVenue(symbol);
    Contract contract = null;
    // Without a symbol no lookup is done, so the contract stays null and later steps run without
    // it.
    if (null != symbol) {
      contract = FixUtils.findInstrument(symbol, source);
      this.setPrice(contract);
    }
    if (null != contract) {
      try {
        // The session type is taken from the contract; a failed lookup is reported and falls back
        // to ELECTRONIC, the same value used when no contract was found.
        this.setStatus(OrderEntryUtilities.resolveSessionType(contract));
      } catch (Exception e) {
        ErrorReporter.report(e, FixPosition.class,
            "Exception when setting session from contract " + contract);
        this.setStatus(TradeType.ELECTRONIC);
      }
    } else {
      this.setStatus(TradeType.ELECTRONIC);
    }

    final String fixSide = message.getString(FixTag.TAG_SIDE);
    try {
      // If the side text cannot be converted, the side is left unset rather than failing the whole
      // position.
      this.setSide(Side.toFixSide(fixSide));
    } catch (Throwable t) {
      // ignored
    }

    this.setOrderQuantity(message.getInt(FixTag.TAG_LAST_SHARES));

    Double price = Double.valueOf(Double.NaN);
    price = message.getDouble(FixTag.TAG_AVG_PX);
    // A NaN average price leaves the inherited average price untouched.
    if (!Double.isNaN(price.doubleValue())) {
      this.setAveragePrice(price.doubleValue());
    }

    char c = FixUtils.getPriceFormatOverride(price.doubleValue(), contract);
    // A space means the contract needs no price-format override, so the type code is only replaced
    // for any other character.
    if (' ' != c) {
      this.setTypeCode(c);
    }

    String fillDate = null;
    if (message.hasTag(FixTag.TAG_TRANSACT_TIME)) {
      fillDate = message.getString(FixTag.TAG_TRANSACT_TIME);
    }
    // The transaction time takes precedence; the clearing business date is consulted only when the
    // transaction-time tag is absent. A parse failure is reported and leaves no timestamp set.
    if (null != fillDate) {
      try {
        final Timestamp2 timestamp = new Timestamp2(contract);
        long date = FixDateParser.DateParser.parse(fillDate).getTime();
        date -= -TimeOffsets.zoneOffsetAt(date);
        timestamp.setMillis(date);
        this.setTimestamp(timestamp);
      } catch (Exception e) {
        ErrorReporter.report(e, this.getClass(),
            "CVSFIXPosition - exception setting fillDate from: " + fillDate);
      }
    } else {
      String clearingBusinessdate = null;
      if (message.hasTag(FixTag.TAG_CLEARING_BUSSINESS_DATE)) {
        clearingBusinessdate = message
            .getString(FixTag.TAG_CLEARING_BUSSINESS_DATE);
      }
      if (null != clearingBusinessdate) {
        try {
          final Timestamp2 timestamp2 = new Timestamp2(contract);
          final long date = FixDateParser.DateParser.parse(clearingBusinessdate)
              .getTime();
          // Unlike the transaction-time branch, this date is stored with no zone-offset
          // adjustment.
          timestamp2.setMillis(date);
          this.setTimestamp(timestamp2);
        } catch (Exception e) {
          ErrorReporter
              .report(
                  e,
                  this.getClass(),
                  "CVSFIXPosition - exception setting date from clearingBusinessDate: "
                      + clearingBusinessdate);
        }
      }
    }

    // A present open/close tag is mapped through the FIX code table; a missing tag defaults to
    // OPEN.
    if (message.hasTag(FixTag.TAG_OPEN_CLOSE)) {
      this.setSettlement(CVS.fix.codes.OpenClose.toFixValue(message
          .getString(FixTag.TAG_OPEN_CLOSE)));
    } else {
      this.setSettlement(OpenClose.OPEN);
    }

    final StringBuilder idBuilder = StringBuilderPool.borrow();
    String baseId = message.getString(FixTag.TAG_MSG_SEQ_NUM);
    final String reportId = message.getString(FixTag.TAG_POS_MAINT_RPT_ID);

    // A non-empty position-report id replaces the message sequence number as the id prefix; for
    // example report id "R7" and symbol "ES" give an id starting "R7_ES_".
    if (reportId != null && reportId.length() > 0) {
      baseId = reportId;
    }
    idBuilder.append(baseId);
    idBuilder.append("_");
    idBuilder.append(symbol);
    idBuilder.append("_");
    idBuilder.append(this.getOrderQuantity());
    idBuilder.append("_");
    idBuilder.append(this.getQuantity());
    // The account was created above and is never null here, so its id segment is always appended.
    if (account != null) {
      idBuilder.append("_");
      idBuilder.append(account.getId());
    }
    if (mode != null) {
      idBuilder.append("_");
      idBuilder.append(mode.getMode());
    }
    this.setOrderId(idBuilder.toString());

    // The builder goes back to the pool only after toString, and must not be touched after this
    // call.
    StringBuilderPool.recycle(idBuilder);
  }
}
