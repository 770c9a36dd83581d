/*
 * Validation errors whose toString gives a message looked up by key from the Properties messages
 * when each constant is created.
 */
package CVS.account.risk.monitor;

import CVS.i18n.Messages;

enum ValidationError 
{
	ERROR_EMPTY_VALUE("id_empty_field"),
	ERROR_INVALID_VALUE("id_invalid_value");
	private String key, message;
	ValidationError(final String key) {
		this.key=key;
		this.message=Messages.getMessage("Properties",key);
	}
	@Override public String toString() {return message;}
}
