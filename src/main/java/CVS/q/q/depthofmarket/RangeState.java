/*
 * Remembers the first contract seen, together with a reversed setting and a search value, and
 * reports later changes of contract. init stores them only once, when no contract is held yet and
 * the refresh count is positive; it then sets reversed and asks the panel to refresh. updateFlags
 * and updateData do nothing until that has happened.
 */
package CVS.q.q.depthofmarket;

import java.util.Objects;

/**
 * The RangeState class maintains state for the contract
 */
class RangeState {

    private CVS.contract.Contract currentContract;
    private boolean reversedValue;
    private int search;
    /**
     * Set by init and then read as the ready flag by the other methods.
     */
    boolean reversed;
    final DepthOfMarketPanel panel;

    RangeState(DepthOfMarketPanel depthOfMarketPanel) {

        Objects.requireNonNull(depthOfMarketPanel);
        panel = depthOfMarketPanel;

        currentContract = null;
        reversedValue = false;
        search = -1;
        reversed = false;

    }

    final void init(CVS.contract.Contract __contract, boolean _reversed, int _search, int _refreshCount) {

        if (currentContract == null && __contract != null) {

            if (_refreshCount > 0) {

                currentContract = __contract;

                reversedValue = _reversed;
                search = _search;

                reversed = true;
                panel.refreshLater();

            }

        }

    }

    final void updateFlags(boolean _reversed, int _search) {

        if (!reversed) {
            return;
        }

        boolean flag = false;

        if (_reversed != reversedValue) {
            flag = true;
            reversedValue = _reversed;
        }

        if (_search != search) {

            search = _search;

            if (!flag) {
                flag = true;
            }

        }

    }

    final boolean updateData(CVS.contract.Contract contract) {

        if (!reversed) {
            return false;
        }

        if (contract == null && currentContract == null) {
            return false;
        }

        // When exactly one side is null, a change is reported but nothing is stored, so a null
        // argument against a held contract keeps returning true.
        if (contract == null || currentContract == null) {
            return true;
        }

        // Example: while holding A, passing B stores B and returns true; passing B again returns
        // false.
        if (contract.equals(currentContract)) {
            return false;
        }

        currentContract = contract;
        return true;

    }

}
