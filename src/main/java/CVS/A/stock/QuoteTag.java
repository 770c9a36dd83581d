/*
 * Lists the quote fields a QuoteRecord can hold, each tied to a short request code that toString
 * returns in place of the constant name.
 */
package CVS.A.stock;

//
// QuoteTag 
//

enum QuoteTag {

 /**
  * Codes are grouped as identity, prices, sizes and volume, then last-trade date and time.
  */
 SYMBOL ("s"),
 SYMBOL_NAME ("n"),
 SYMBOL_NOTES ("n4"),

 PRICE_ASK ("a"),
 PRICE_BID ("b"),
 PRICE_LAST ("l1"),
 PRICE_HIGH ("h"),
 PRICE_LOW ("g"),
 PRICE_OPEN ("o"),
 PRICE_NET_CHANGE ("c1"), 

 VALUE_ASK_SIZE ("a5"),
 VALUE_BID_SIZE ("b6"),
 VALUE_VOLUME ("v"),
 VALUE_LAST_SIZE ("k3"),
 VALUE_NET_CHANGE_PERCENT ("p2"),
 
 LAST_TRADE_DATE ("d1"),
 LAST_TRADE_TIME ("t1");

 private String code;

 // Constructor
 
 QuoteTag (String value){

  code = value;
 }
 
 // Methods

 @Override
 public String toString (){

  return code;
 }
}
