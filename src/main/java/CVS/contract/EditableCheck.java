/*
 * Reports availability from the owning field's filter, which isAvailable reads on every call, so a
 * change of filter takes effect at the next check.
 */
package CVS.contract;

import java.util.Objects;

/**
 * Availability check based on the owner's filter.
 */
class EditableCheck
    implements ExchangeCheck {

    final ContractTextField2 owner;

    EditableCheck( ContractTextField2 owner ) {
        super(); Objects.requireNonNull( owner );
        this.owner = owner;
    }

    @Override
    public boolean isAvailable() {
        // With no filter set, the check passes.
        boolean result = true;

        ContractOptions filter = owner.getFilter();
        if( filter != null ) {
            result = filter.isDefault();
        }

        return result;
    }

}
