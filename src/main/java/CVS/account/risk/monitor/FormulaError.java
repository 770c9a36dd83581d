/*
 * Enumerates the kinds of formula error, each with a localized message that Messages.getMessage
 * resolves once, when the enum class initializes; toString returns that message, so printing a
 * constant shows the translated text rather than the constant's name.
 */
package CVS.account.risk.monitor;

import CVS.i18n.Messages;

enum FormulaError {

    INVALID_FORMULA(Messages.getMessage("Properties", "id_invalid_formula")),
    MISSING_QUOTATION(Messages.getMessage("Properties", "id_missing_quotation")),
    MISSING_PARANTHESES(Messages.getMessage("Properties", "id_missing_parentheses")),
    INVALID_VARIABLE(Messages.getMessage("Properties", "id_invalid_variable")),
    INVALID_COLUMN_NAME(Messages.getMessage("Properties", "id_invalid_column_name")),
    RECURSION_DETECTED(Messages.getMessage("Properties", "id_recursion"));

    private String message;

    FormulaError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
