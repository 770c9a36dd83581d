/*
 * Names the columns of a price-history table, each paired with its header text; fromLabel maps a
 * header back to its column, ignoring case.
 */
package CVS.A.stock;

//
// HistoryColumn 
//

enum HistoryColumn {

 DATE ("Date"),
 TIMESTAMP ("Timestamp"),
 OPEN ("Open"), 
 HIGH ("High"),
 LOW ("Low"),
 CLOSE ("Close"),
 VOLUME("Volume"),
 ADJ_CLOSE ("Adj Close");

 // Properties
 
 private String txt;

 // Constructor
 
 HistoryColumn (String value){

  txt = value;
 }
 
 // Methods 
 
 @Override
 public String toString (){

  return txt;
 }

 // Static Helpers
 
 public static HistoryColumn fromLabel (String value){
 
  // Null input and a label matching no constant both give null, for example "Adj close" matches
  // ADJ_CLOSE but "Price" gives null.
  if (value == null) return null;
 
  for (HistoryColumn c : values()){
  
   if (value.equalsIgnoreCase (c.txt)) return c;
  }
  
  return null;
 } 
}
