/*
 * Validation errors for clearing items; each carries the text that toString returns and that
 * ClearingException uses as its message.
 */
package CVS.clearing.firms;

enum ClearingError {
    EMPTY_ACCOUNT("Empty account."),
    EMPTY_EXCHANGE("Empty exchange."),
    EMPTY_FIRM("Empty firm."),
    /**
     * This text equals the message key that ClearingException looks up for a localized
     * firm-not-found message.
     */
    FIRM_NOT_FOUND("clearing_firm_not_found"),
    ACCOUNT_TOO_LONG("The account should have max. 10 characters."),
    ITEM_ALREADY_EXISTS("The item already exists with the same Firm and Account."),
    ITEM_LABEL_ALREADY_EXISTS("An item with the same display text already exists."),
    INVALID_ITEM("Invalid item.");
    private String text;

    private ClearingError(String s) {
        this.text = s;
    }

    @Override
    public String toString() {
        return text;
    }
}
