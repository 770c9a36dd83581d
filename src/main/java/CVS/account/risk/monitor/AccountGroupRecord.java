package CVS.account.risk.monitor;

/**
 * A record containing the account group data.
 */
class AccountGroupRecord extends DataRow {
   private GroupAttributes parentGroup;

   /**
    * Creates a new instance of this class.
    * @param parentGroup the owner group.
    * @param accountData the associated account data.
    * @param accountTable the manager of the column definitions.
    */
   public AccountGroupRecord(GroupAttributes parentGroup, AccountRiskData accountData,
               AccountColumnModel accountTable) {
      // The parent group must be non-null; its source is passed to the base class.
      super(accountData, parentGroup.getCurrency(), accountTable);
      this.parentGroup = parentGroup;
   }

   /**
    * Creates a new instance of this class.
    * @param original the original instance to clone.
    */
   public AccountGroupRecord(AccountGroupRecord original) {
      // The copy is built from the original's parent group, account data and column model as their
      // getters return them.
      this(original.parentGroup, original.getAccount(), original.getDefinitions());
   }

   public GroupAttributes getParentGroup() {
      return parentGroup;
   }
}
