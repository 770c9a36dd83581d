package CVS.contract;

/**
 * Settings of the Contract entry field.
 */
public interface ContractOptions
    extends SuggestionGate {

    public boolean isEditable();

    public boolean isValid();

    /**
     * Reports whether the items should be filtered again with the current text
     * when the entry field gains focus.
     *
     * @return true if the items should be filtered on focus; otherwise false.
     */
    public boolean isReformatOnFocus();

    /**
     * DerivativesRule and EditableCheck both treat a default filter as permission to go ahead.
     */
    public boolean isDefault();

}
