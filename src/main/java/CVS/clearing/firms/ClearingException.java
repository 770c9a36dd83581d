/*
 * Checked exception whose message is a ClearingError's text or, when a firm is not found, a
 * localized "OrderEntry" message.
 */
package CVS.clearing.firms;

import CVS.i18n.Messages;

import java.util.HashMap;

public class ClearingException extends Exception {

    private String message;

    public ClearingException(ClearingError error) {
        super(error.toString());
        this.message = error.toString();
    }

    /**
     * For FIRM_NOT_FOUND, getMessage returns the localized text with firmId and lineCode filled
     * into the "firmId" and "exchange" placeholders, while the superclass message keeps the raw
     * error text.
     */
    public ClearingException(ClearingError error, String firmId, String lineCode) {
        super(error.toString());

        if (error == ClearingError.FIRM_NOT_FOUND) {
            HashMap language = new HashMap(2);
            language.put("firmId", firmId);
            language.put("exchange", lineCode);

            message = Messages.getMessage("OrderEntry", "clearing_firm_not_found", language);
        }
    }

    @Override
    public String getMessage() {
        return this.message;
    }
}
