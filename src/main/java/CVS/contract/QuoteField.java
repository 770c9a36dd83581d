/*
 * Fields shown in a quote snapshot, in display order. toString gives each field's localized
 * "TableHeaders" text through its key.
 */
package CVS.contract;

import CVS.i18n.Messages;

enum QuoteField {
  Open ("id_open"), 
  High ("id_high"), 
  Low ("id_low"), 
  Last ("id_last"), 
  Net_Change ("id_net_change"), 
  Last_Timestamp ( "id_timestamp");
  
  private String key;
  
  QuoteField(String key){
    this.key = key;
  }

  @Override
  public String toString() {
    return Messages.getMessage("TableHeaders", key);
  }

}
