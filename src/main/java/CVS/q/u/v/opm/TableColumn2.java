/*
 * Lists the order table columns, each with a message key and a text.
 */
package CVS.q.u.v.opm;

import CVS.i18n.Messages;

/**
 * This class represents column header names.
 **/
public enum TableColumn2
{
  /**
   * getHeader and toString both look up only the first argument, the key, in the "TableHeaders"
   * messages, so changing the second text does not change what is shown.
   */
  ORDER_NR_COLUMN             ("id_ord_pos_no", "Ord/Pos #"),
  CANCEL_NR_COLUMN            ("id_cancel_no", "Cancel #"),
  ACCOUNT_NR_COLUMN           ("id_account_no", "Account #"),
  SALES_CODE_COLUMN           ("id_sales_code", "Sales Code"),
  ORDER_TIME_COLUMN           ("id_ord_date", "Order Time"),          
  FILL_TIME_COLUMN           ("id_fill_date", "Fill Time"),
  SIDE_COLUMN                 ("id_ord_pos", "Ord/Pos"),
  QUANTITY_COLUMN             ("id_qty", "Qty"),
  CONTRACT_COLUMN             ("id_contract", "Contract"),
  PUT_CALL_COLUMN             ("id_call_put", "Call/Put"),
  STRIKE_COLUMN               ("id_strike", "Strike"),
  POSITION_COLUMN             ("id_open_close", "Open/Close"),
  PRICE_COLUMN                ("id_price", "Price"),
  ORDER_TYPE_COLUMN           ("id_ord_type", "Ord Type"),
  LIMIT_COLUMN                ("id_limit", "Limit"),
  LAST_TICK_COLUMN            ("id_last_tick", "Last Tick"),
  LIFETIME_COLUMN            ("id_lifetime", "Lifetime"),
  SESSION_COLUMN              ("id_session", "Session"),
  FUTURES_PROFIT_LOSS_COLUMN  ("id_futures_pl", "Futures P/L"),
  OPTIONS_PROFIT_LOSS_COLUMN  ("id_options_pl", "Options P/L"),
  GOOD_TILL_DATE_COLUMN       ("id_good_till_date", "Good Till Date"),
  STATUS_COLUMN               ("id_status", "Status"),
  EXCHANGE_ID_COLUMN          ("id_exchange_id"           , "Exchange ID"),
  EXCHANGE_ORDER_ID_COLUMN    ("id_exchange_ord_pos_no"    , "Exchange Ord/Pos #"),
  ENTERED_BY_COLUMN           ("id_entered_by"         , "Entered By"),
  
  SPECIAL_INSTRUCTIONS ("id_special_instructions","Special Instructions");
  
  private String header;
  private String key;    

  private TableColumn2 (String key, String header)
  {
    this.key = key;
    this.header = header;
  }

  /**
   * Returns the localized header string for this column.
   **/                     
  public String getHeader()
  {    
    // The lookup runs again on each call, with no cached value.
    return Messages.getMessage("TableHeaders", key);
  }
  
  @Override
  public String toString()
  {     
    return Messages.getMessage("TableHeaders", key);
  }
}
