/*
 * Reasons an order request can be refused; each holds a message key looked up under "RFQ" on every
 * toString call, so the shown text comes from Messages.
 */
package app.reject;

import CVS.i18n.Messages;

public enum RejectReason {

  INVALID_RFQ("id_reject_invalid_rfq"),

  SERVICE_UNAVAILABLE("id_reject_service_unavailable"),

  DISCONNECTED("id_reject_disconnected"),

  TIMED_OUT("id_reject_request_timed_out"),

  SERVER_REJECT("id_reject_server_reject"),
  
  OTHER("id_reject_other");

  private String messageKey;

  private RejectReason(String key) {
    messageKey = key;
  }

  @Override
  public String toString() {
    return Messages.getMessage("RFQ", messageKey);
  }
}
