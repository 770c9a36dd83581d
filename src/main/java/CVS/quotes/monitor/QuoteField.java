/*
 * Lists the quote fields a monitor table can show, each with an id and a lookup code. The id
 * doubles as the message key in the TableHeaders bundle, so getHeader and toString give the
 * localized column title. Three static finders map back to a constant: by id, by lookup code after
 * a few stream aliases are folded, and by fixed English label. Each finder returns null when
 * nothing matches. Ids are distinct, but many constants share the lookup code "na".
 */
package CVS.quotes.monitor;

import CVS.i18n.Messages;

public enum QuoteField {
    // BEWARE: if you add a label here, make sure to update the internationalization files
        TIMESTAMP ( "id_timestamp" , "lsts" ),
        ASK ( "id_ask" , "ak" ),
        BID ( "id_bid" , "bd" ),
        ASK_TS ( "id_ask_timestamp" , "akts" ),
        BID_TS ( "id_bid_timestamp" , "bdts" ),
        LAST ( "id_last" , "ls" ),
        NET_CHANGE ( "id_net_change" , "nc" ),
        NET_CHANGE_PERCENT ( "id_net_change_percent" , "pnc" ),
        /**
         * First constant with code "na"; fromLookupCode scans in declaration order and stops here
         * for that code.
         */
        TICK ( "id_tick" , "na" ),
        HIGH ( "id_high" , "hg" ),
        LOW ( "id_low" , "lw" ),
        VOLUME ( "id_volume", "vl" ),
        OPEN_INTEREST ( "id_open_interest" , "oi" ),
        SETTLEMENT ( "id_settlement" , "st" ),
        PREV_SETTLEMENT ( "id_prev_settlement" , "ps" ),
        OPEN ( "id_open", "op" ),
        CLOSE ( "id_close", "cl" ),
        CONTRACT ( "id_contract" , "na" ),
        CONTRACT_DESCRIPTION ( "id_contract_description" , "na" ),
        CONTRACT_MONTH ( "id_contract_month" , "na" ),
        QUOTED_INSTRUMENT ( "id_quoted_instrument" , "na" ),
        SHORT_INSTRUMENT ( "id_short_instrument" , "na" ),
        MINI_CHART ( "id_mini_chart" , "na" ),
        PRESSURE ( "id_pressure" , "na" ),
        ALARM_HIGH ( "id_alarm_high" , "na" ),
        ALARM_LOW ( "id_alarm_low" , "na" ),
        ORDER_ENTRY ( "id_order_entry" , "na" ),
        NET_POSITION ( "id_net_position" , "na" ),
        AUTO_BUY ( "id_auto_buy" , "na" ),
        AUTO_SELL ( "id_auto_sell" , "na" ),
        ASK_SIZE ( "id_ask_size" , "aksz" ),
        BID_SIZE ( "id_bid_size" , "bdsz" ),
        ASK_IMPLIED_SIZE ( "id_ask_implied_size" , "imaksz" ),
        BID_IMPLIED_SIZE ( "id_bid_implied_size" , "imbdsz" ),
        ASK_OUTRIGHT_SIZE ( "id_ask_outright_size" , "outaksz" ),
        BID_OUTRIGHT_SIZE ( "id_bid_outright_size" , "outbdsz" ),
        LAST_SIZE ( "id_last_size" , "lssz" ),
        DHL_MIN ( "id_dhl_min" , "dhlmin" ),
        DHL_MAX ( "id_dhl_max" , "dhlmax" ),
        BEST_TRADE ( "id_bst_trade" , "best" ),
        BEST_NET_CHANGE ( "id_bst_nc" , "ncbest" ),
        BLOCK_TRADES_VOLUME ( "id_bt_volume" , "na" ),
        PRC ( "id_prc" , "na" ),
        SECURITY_STATUS ( "id_security_status" , "ss" ),
        EXPIRATION_DATE ( "id_expiration_date" , "dtexp" ),
        NOTES ( "id_notes_column" , "na" ),
        ESTIMATED_ASK ( "id_estimated_ask", "eak" ),
        ESTIMATED_BID ( "id_estimated_bid", "ebd" ),
        BUY_ORDERS ( "id_buy_orders" , "na" ),
        SELL_ORDERS ( "id_sell_orders" , "na" ),
        STRIKE ( "id_strike" , "na" ),
        ROW_LABEL ( "id_row_label" , "na" ),
        SPREAD ( "id_spread" , "na" ),
        PTMMM ( "id_ptmmm" , "na" ),
        THIS_MONTH_PRICE_GROWTH ( "id_this_month" , "na" ), // season tables
        ONE_MONTH_PRICE_GROWTH ( "id_one_month" , "na" ),   // season tables
        THREE_MONTHS_PRICE_GROWTH ( "id_three_months" , "na" ),  // season tables
        SIX_MONTHS_PRICE_GROWTH ( "id_six_months" , "na" ), // season tables
        THIS_YEAR_PRICE_GROWTH ( "id_this_year" , "na" ), // season tables
        ONE_YEAR_PRICE_GROWTH ( "id_one_year" , "na" )   // season tables
       ,INDICATIVE_OPEN_PRICE  ( "id_iop" , "iop" )
       ,INDICATIVE_OPEN_VOLUME ( "id_iov" , "iov" )
	   ,INDICATIVE_OPEN_TS     ( "id_iot" , "iot" )
        ;
        // note: one id may have multiple values in the quotestream
        // so lookupCode is the primary code to identify field to the client

        String fieldId;
        /**
         * Primary stream code; fromLookupCode folds the aliases of it before the scan.
         */
        private String lookupCode;
        /**
         * Filled on the first lookup and reused afterwards by both fromFieldId and fromLookupCode.
         */
        private static QuoteField[] valuesCache;

        QuoteField( String fieldId, String lookupCode ) {
                this.fieldId = fieldId;
                this.lookupCode = lookupCode;
        }

        /**
         * The id is also what fromFieldId accepts, and since ids are distinct, each constant
         * round-trips through it.
         */
        public String getFieldId() {
                return fieldId;
        }

        /**
         * Returns the primary code only; alias codes such as "op1" are never returned here.
         */
        public String getLookupCode() {
                return lookupCode;
        }

        /**
         * Looks the id up in the TableHeaders bundle on each call, so the title follows the
         * current messages.
         */
        public String getHeader() {
                return Messages.getMessage("TableHeaders", fieldId );
        }

        /**
         * Returns the localized header, not the constant name, so name() must be used where the
         * fixed identifier is needed.
         */
        public String toString() {
                return getHeader();
        }

        /**
         * Exact, case-sensitive match on the id. Example: "id_bid" returns BID, while "ID_BID" or
         * an unknown id returns null.
         */
        public static QuoteField fromFieldId( String fieldId ) {
                // A null id returns null before the cache is touched.
                if ( fieldId == null ) {
                        return null;
                }
                // cached, since values() creates a new array on every call
                if ( valuesCache == null ) {
                        valuesCache = values();
                }
                for ( int i=0; i < valuesCache.length; i++ ) {
                        if ( fieldId.equals( valuesCache[i].fieldId ) ) {
                                return valuesCache[i];
                        }
                }
                return null;
        }

        /**
         * Folds stream variants onto their primary code before scanning: "op1" and "op2" become
         * "op", "cl1" and "cl2" become "cl", and "ist" becomes "st". Example: "cl2" is rewritten
         * to "cl", the code of CLOSE. The scan returns the first constant in declaration order
         * whose code matches, or null.
         */
        public static QuoteField fromLookupCode( String lookupCode ) {
                if ( lookupCode == null ) {
                        return null;
                } else if ( lookupCode == "op1" || lookupCode == "op2" ) {
                        lookupCode = "op";
                } else if ( lookupCode == "cl1" || lookupCode == "cl2" ) {
                        lookupCode = "cl";
                } else if ( lookupCode == "ist" ) {
                        lookupCode = "st";
                }
                if ( valuesCache == null ) {
                        valuesCache = values();
                }
                for ( int i=0; i < valuesCache.length; i++ ) {
                        if ( lookupCode == valuesCache[i].lookupCode ) {
                                return valuesCache[i];
                        }
                }
                return null;
        }

        /**
         * Maps fixed English labels, matched case-sensitively, to constants. These labels are
         * independent of the localized headers, so a translated header is recognized only if it
         * equals one of these strings. Fields with no entry here, such as SETTLEMENT or
         * SECURITY_STATUS, and any other text return null. Example: "Prev. Settlement" gives
         * PREV_SETTLEMENT, but "prev. settlement" gives null.
         */
        public static QuoteField fromLabel( String label ) {
                if ( label == null ) {
                        return null;
                } else if ( label.equals( "Ask" ) ) {
                        return ASK;
                } else if ( label.equals( "Bid" ) ) {
                        return BID;
                } else if ( label.equals( "Ask Size" ) ) {
                        return ASK_SIZE;
                } else if ( label.equals( "Bid Size" ) ) {
                        return BID_SIZE;
                } else if ( label.equals( "Ask Implied Size" ) ) {
                        return ASK_IMPLIED_SIZE;
                } else if ( label.equals( "Bid Implied Size" ) ) {
                        return BID_IMPLIED_SIZE;
                } else if ( label.equals( "Ask Outright Size" ) ) {
                        return ASK_OUTRIGHT_SIZE;
                } else if ( label.equals( "Bid Outright Size" ) ) {
                        return BID_OUTRIGHT_SIZE;
                } else if ( label.equals( "Ask Timestamp" ) ) {
                        return ASK_TS;
                } else if ( label.equals( "Bid Timestamp" ) ) {
                        return BID_TS;
                } else if ( label.equals( "High" ) ) {
                        return HIGH;
                } else if ( label.equals( "Low" ) ) {
                        return LOW;
                } else if ( label.equals( "Last" ) ) {
                        return LAST;
                } else if ( label.equals( "Last Size" ) ) {
                        return LAST_SIZE;
                } else if ( label.equals( "Order Entry" ) ) {
                        return ORDER_ENTRY;
                } else if ( label.equals( "Net Change" ) ) {
                        return NET_CHANGE;
                } else if ( label.equals( "Net Change Percent" ) ) {
                        return NET_CHANGE_PERCENT;
                } else if ( label.equals( "Volume" ) ) {
                        return VOLUME;
                } else if ( label.equals( "Open" ) ) {
                        return OPEN;
                } else if ( label.equals( "Close" ) ) {
                        return CLOSE;
                } else if ( label.equals( "Prev. Settlement" ) ) {
                        return PREV_SETTLEMENT;
                } else if ( label.equals( "Open Interest" ) ) {
                        return OPEN_INTEREST;
                } else if ( label.equals( "Timestamp" ) ) {
                        return TIMESTAMP;
                } else if ( label.equals( "Alarm High" ) ) {
                        return ALARM_HIGH;
                } else if ( label.equals( "Alarm Low" ) ) {
                        return ALARM_LOW;
                } else if ( label.equals( "Tick" ) ) {
                        return TICK;
                } else if ( label.equals( "Contract" ) ) {
                        return CONTRACT;
                } else if ( label.equals( "Contract Description" ) ) {
                        return CONTRACT_DESCRIPTION;
                } else if ( label.equals( "Contract Month" ) ) {
                        return CONTRACT_MONTH;
                } else if ( label.equals( "Mini Chart" ) ) {
                        return MINI_CHART;
                } else if ( label.equals( "Pressure" ) ) {
                        return PRESSURE;
                } else if ( label.equals( "Auto Buy" ) ) {
                        return AUTO_BUY;
                } else if ( label.equals( "Auto Sell" ) ) {
                        return AUTO_SELL;
                } else if ( label.equals( "DHL Min" ) ) {
                        return DHL_MIN;
                } else if ( label.equals( "DHL Max" ) ) {
                        return DHL_MAX;
                } else if ( label.equals( "Best Trade" ) ) {
                        return BEST_TRADE;
                } else if ( label.equals( "Best Net Change" ) ) {
                        return BEST_NET_CHANGE;
                } else if ( label.equals( "Expiration Date" ) ) {
                    return EXPIRATION_DATE;
                } else if ( label.equals( "Notes" ) ) {
                        return NOTES;
                } else if ( label.equals( "Buy Orders" ) ) {
                        return BUY_ORDERS;
                } else if ( label.equals( "Sell Orders" ) ) {
                        return SELL_ORDERS;
                } else if ( label.equals( "Net Position" ) ) {
                        return NET_POSITION;
                } else if ( label.equals( "Strike" ) ) {
                            return STRIKE;
                } else if ( label.equals( "Spread" ) ) {
                            return SPREAD;
                } else if ( label.equals( "PTMMM" ) ) {
                            return PTMMM;
                } else if ( label.equals( "This Month %" ) ) {
                            // The season labels mix spelled-out and numeric forms ("This Month %",
                            // "1 Month %", "One Year %"); only these exact strings match.
                            return THIS_MONTH_PRICE_GROWTH;
                } else if ( label.equals( "1 Month %" ) ) {
                            return ONE_MONTH_PRICE_GROWTH;
                } else if ( label.equals( "3 Months %" ) ) {
                            return THREE_MONTHS_PRICE_GROWTH;
                } else if ( label.equals( "6 Months %" ) ) {
                            return SIX_MONTHS_PRICE_GROWTH;
                } else if ( label.equals( "This Year %" ) ) {
                            return THIS_YEAR_PRICE_GROWTH;
                } else if ( label.equals( "One Year %" ) ) {
                            return ONE_YEAR_PRICE_GROWTH;
                }
                return null;
        }

}
