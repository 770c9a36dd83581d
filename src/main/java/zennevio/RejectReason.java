/*
 * Reasons a UDS request can be rejected, each constant carrying a key into the UDS message bundle.
 * toString looks the key up on every call, so string concatenation shows the localized text, while
 * name() still gives the constant identifier.
 */
package zennevio;

import CVS.i18n.Messages;

/**
 * Reasons for rejecting UDS, with localized text version available
 */
public enum RejectReason {
	
	API_DISABLED("id_reject_api_disabled"),
	INVALID_UDS_ENTRY("id_reject_invalid_uds_entry"),
	SERVICE_UNAVAILABLE("id_reject_service_unavailable"),
	DISCONNECTED("id_reject_disconnected"),
	TIMED_OUT("id_reject_request_timed_out"),
	SERVER_REJECT("id_reject_server_reject"),
	OTHER("id_reject_other"),
	
	INVALID_INSTRUMENT_REQUESTED("id_reject_invalid_instrument_requested"),
	ALREADY_DEFINED("id_reject_instrument_already_exists"),
	REQUEST_TYPE_NOT_SUPPORTED("id_reject_request_type_not_supported"),
	SYSTEM_UNAVAILABLE_FOR_INSTRUMENT_CREATION("id_reject_system_unavailable_for_instr_creation"),
	INELIGIBLE_INSTRUMENT_GROUP("id_reject_ineligible_instrument_group"),
	INSTRUMENT_ID_UNAVAILABLE("id_reject_instrument_id_unavailable"),
	INVALID_OR_MISSING_DATA_ON_OPTION_LEG("id_reject_invalid_or_missing_data_on_option_leg"),
	INVALID_OR_MISSING_DATA_ON_FUTURE_LEG("id_reject_invalid_or_missing_data_on_future_leg"),	
	INVALID_OR_MISSING_DATA_ON_FX_LEG("id_reject_invalid_or_missing_data_on_fx_leg"),
	INVALID_LEG_PRICE_SPECIFIED("id_reject_invalid_leg_price_specified"),
	INVALID_INSTRUMENT_STRUCTURE_SPECIFIED("id_reject_invalid_instrument_structure_specified");
	
	
	private String messageKey;
	
	private RejectReason(final String messageKey) {
		this.messageKey = messageKey;
	}
	
	@Override
	public String toString() {
		// The lookup runs on each call rather than once, so the text follows whatever the message
		// bundle returns at that moment.
		return Messages.getMessage("UDS", messageKey);
	}
}
