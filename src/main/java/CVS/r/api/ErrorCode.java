/*
 * Enumerates the error codes that a session failure can carry, and SessionException stores one
 * alongside its origin and message. The constants fall into groups by name: connection and access
 * failures, invalid order field values, values that are not accepted, required values that are
 * missing, conflicts with an order's current state, and limit breaches. Callers compare against
 * the constants directly. Declaration order sets each constant's ordinal, so inserting or
 * reordering constants changes ordinal() and compareTo results for any code that stores or sorts
 * by them.
 */
package CVS.r.api;

public enum ErrorCode {
    INTERNAL_ERROR                          , 
    WARNING                                 , 
    NOT_SUPPORTED                           , 
    RESPONSE_TIMEOUT                        , 
    DISCONNECTED                            , 
    ACCESS_DENIED                           , 
    LOGON_FAILED                            , 
    UNAUTHORIZED_FOR_ORDER_ENTRY            , 
    UNAUTHORIZED_FOR_ACCOUNT                , 
    /**
     * Constants with the INVALID_ prefix each name one order field whose value was rejected.
     */
    INVALID_SIDE                            , 
    INVALID_QUANTITY                        , 
    INVALID_COMMODITY                       , 
    INVALID_MONTH                           , 
    INVALID_YEAR                            , 
    INVALID_OPTION_TYPE                     , 
    INVALID_STRIKE                          , 
    INVALID_POSITION_TYPE                   , 
    INVALID_CONTRACT                        , 
    INVALID_SESSION                         , 
    INVALID_EXPIRATION_DATE                 , 
    INVALID_ORDER_TYPE                      , 
    INVALID_EXECUTION_INSTRUCTION           , 
    INVALID_LIFETIME                        , 
    INVALID_ACCOUNT_ID                      , 
    INVALID_ORDER_ID                        , 
    INVALID_PRICE                           , 
    INVALID_SECOND_PRICE                    , 
    INVALID_CABINET_PRICE                   , 
    INVALID_CURRENCY                        ,
    /**
     * Constants ending in _NOT_ACCEPTED name a value that was supplied but refused, while those
     * ending in _MISSING below name a value that was required but absent.
     */
    ORDER_TYPE_NOT_ACCEPTED                 , 
    GTC_NOT_ACCEPTED                        , 
    GTD_NOT_ACCEPTED                        , 
    SPREAD_NOT_ACCEPTED                     , 
    PRICE_NOT_ACCEPTED                      , 
    SECOND_PRICE_NOT_ACCEPTED               , 
    CABINET_PRICE_NOT_ACCEPTED              , 
    EXPIRATION_DATE_NOT_ACCEPTED            , 
    PRICE_MISSING                           , 
    SECOND_PRICE_MISSING                    , 
    CABINET_PRICE_MISSING                   , 
    EXPIRATION_DATE_MISSING                 , 
    SPREAD_LEG_MISSING                      , 
    SPREAD_BUY_MISSING                      , 
    SPREAD_SELL_MISSING                     , 
    ORDER_CANCELED_OR_REJECTED              , 
    ORDER_ALREADY_FILLED                    , 
    ORDER_TOO_LATE_TO_CANCEL                , 
    PRICE_OUTSIDE_DAY_RANGE                 , 
    LOT_SIZE_EXCEEDED                       , 
    POSITION_QUANTITY_EXCEEDS_LIMIT         , 
    ORDERS_ENTERED_3_MINUTES                , 
    CANCEL_REPLACE_NOT_ALLOWED_BY_ORDER_TYPE, 
    CANCEL_REPLACE_NOT_ALLOWED_BY_QUANTITY  , 
    /**
     * This is the last constant, and the terminating semicolon sits on a later line, so a new
     * constant needs a comma added after this one.
     */
    REQUEST_REJECTED

;

	
	
}
