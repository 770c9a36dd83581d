package CVS.orderentry;

/**
 * Identity of a field in an order entry ticket.
 */
public enum OrderTicketField {

    /** Account number field of the order ticket */ACCOUNT,
    /** Buy/sell instrument field of the order ticket */BUY_SELL,
    /** Quantity field of the order ticket */QUANTITY,
    /** Contract field of the order ticket */CONTRACT,
    /** Price field of the order ticket */PRICE,
    /** Put/call field of the order ticket */PUT_CALL,
    /** Strike field of the order ticket */STRIKE,
    /** Open/close position field of the order ticket */OPEN_CLOSE_POSITION,
    /** Lifetime field of the order ticket */LIFETIME,
    /** Minimum quantity field of the order ticket */MIN_QTY,
    /** Expiration date field of the order ticket */EXPIRATION_DATE,
    /** Option expiration date field of the order ticket */EXPIRATION_DATE_FOR_OPTION_STOCKS,
    /** Order type field of the order ticket */ORDER_TYPE,
    /** Limit or trigger price field of the order ticket */LIMIT,
    /** Offset field of the order ticket */OFFSET,
    /** Session type field of the order ticket */SESSION,
    /** Special instructions field of the order ticket */SPECIAL_INSTRUCTIONS,
    /** Park flag field of the order ticket */PARK,
    /** Care flag field of the order ticket */CARE,
    /** Care ID field of the order ticket */CARE_ID,
    /** EFP contra firm ID field of the order ticket */CONTRA_FIRM_ID,
    /** EFP contra account field of the order ticket */CONTRA_ACCOUNT,
    /** EFP contract number field of the order ticket */CONTRACT_NO,
    /** ENLT omnibus field of the order ticket */ENLT_OMNIBUS,
    /** ENLT account disclaimer field of the order ticket */ENLT_DISCLAIMER_ACCOUNT,
    /** ENLT strategy disclaimer field of the order ticket */ENLT_DISCLAIMER_STRATEGY,
    /** Give-up item field of the order ticket */GIVEUP_ITEM;
}
