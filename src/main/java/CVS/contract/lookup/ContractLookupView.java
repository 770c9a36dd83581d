package CVS.contract.lookup;

/**
 * A lookup pane whose symbols are narrowed by a chosen exchange or category group.
 */
interface ContractLookupView {

    /**
     * Whether the chosen group is an exchange or a category; null for other group kinds.
     */
    FilterSettings getFilterSettings();

    /**
     * Name of the chosen group.
     */
    String getGroupName();
}
