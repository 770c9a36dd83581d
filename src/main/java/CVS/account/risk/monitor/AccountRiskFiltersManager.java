package CVS.account.risk.monitor;

import CVS.G.condition.FilterManager;
import CVS.G.filter.manager.FilterException;
import CVS.G.f.c.expression.BinaryNode;
import CVS.G.f.c.expression.Evaluable;
import CVS.G.f.c.expression.Expression;
import CVS.G.f.c.expression.ExpressionTree;
import CVS.G.f.c.expression.LeafNode;
import CVS.G.f.c.expression.Literal;
import CVS.G.f.c.expression.NegatableExpression;
import CVS.G.f.c.expression.Operator;
import CVS.util.filter.manager.expression.ValueType;
import CVS.G.f.c.expression.Variable;
import CVS.workspace.FilterHeaderSettings;

/**
 * Specialization of the filters manager for the account filtering.
 */
class AccountRiskFiltersManager extends FilterManager {
   private AccountColumnModel accountTable;

   /**
    * Creates a new instance of this class.
    * @param accountTable the column model with the available attributes.
    */
   public AccountRiskFiltersManager(AccountColumnModel accountTable) {
      super();

      this.accountTable = accountTable;
      setEvaluator(new AccountRowValueResolver(this));
      loadColumns();
   }

   /**
    * Clear the manager.
    */
   @Override
   public void reset() {
      // After this, loadColumns does nothing and getColumnKey throws NullPointerException.
      // applyExpression also throws internally, but it reports the failure and swallows it.
      accountTable = null;
   }

   /**
    * Loads column names of the account table.
    */
   public void loadColumns() {
      // check column model
      AccountColumnModel accountTable = this.accountTable;
      // The field is read once into a local, so a reset() during the loop does not affect it.
      if (accountTable == null)
         return;

      // The Boolean is unboxed in the loop, so it must be non-null. When enabled, attributes take
      // the column's type; otherwise every attribute is a string.
      Boolean headerVersionEnabled = FilterHeaderSettings.getInstance().getHeaderVersionEnabled();
      for (int i = 0; i < accountTable.getColumnCount(); i++) {
         String header = accountTable.getColumn(i).getHeaderValue().toString();
         if (headerVersionEnabled)
            addAttributeType(header, accountTable.getColumnType(accountTable.getIdentifierByHeader(header)));
         else
            addAttributeType(header, ValueType.STRING);
      }

      // add default account
      addFilter(accountTable.getHeaderByIdentifier("Account"), Operator.CONTAINS);

      refresh();
   }

   final String getColumnKey(String fieldName) {
      return accountTable.getIdentifierByHeader(fieldName);
   }

   /**
    * Sets a filter expression to the class, so that all rows shown match said filter expression.
    * @param filter the filter expression to be applied to the display.
    */
   @Override
   public void applyExpression(String filter) throws FilterException {
      try {
         filters.clearRule();
         // The expression is parsed and checked. If an Account comparison was rewritten, it is
         // parsed again from its text form, so the stored filter matches the corrected tree.
         filters.setFilter(filter, true);

         // adjust expression in the case of the account number condition
         NegatableExpression resultExpression = filters.getFilterExpression().getRoot();
         if ((resultExpression instanceof ExpressionTree)) {
            // validate account column expression
            Expression treeOperator = ((ExpressionTree) resultExpression).getRoot();
            if (treeOperator instanceof BinaryNode) {
               String columnName = accountTable.getHeaderByIdentifier("Account");
               // This bracketed form is what each variable's toExpression() text is compared
               // against.
               if (correctTreeExpression((BinaryNode) treeOperator, "[" + columnName + "]")) {
                  filters.clearRule();
                  String correctedExpression = resultExpression.toExpression();
                  filters.setFilter(correctedExpression, true);
               }
            }
         }
      } catch (FilterException ex) {
         throw ex;
      } catch (Throwable ex) {
         CVS.util.ErrorReporter.report(ex, this.getClass(),
            "AccountRiskMonitorFiltersManager - setFilter() - " + filter);
      }
   }

   /**
    * Modifies the given expression tree replacing double literal values in the specified
    * column attribute by String literal values without the fractional part.
    * @param treeNode the nested binary expression.
    * @param columnName the name of the column.
    * @return true if the expression was changed.
    */
   private boolean correctTreeExpression(BinaryNode treeNode, String columnName) {
      // Only a comparison with the Account variable on the left and a literal on the right is
      // rewritten; a literal on the left is left alone.
      boolean modified = false;
      try {
         Expression treeLeftNode = (treeNode).getLeft();
         Expression treeRightNode = (treeNode).getRight();
         boolean modifiedSubTree;
         if (treeLeftNode instanceof BinaryNode) {
            modifiedSubTree = correctTreeExpression((BinaryNode) treeLeftNode, columnName);
            modified = modified || modifiedSubTree;
         }
         if (treeRightNode instanceof BinaryNode) {
            modifiedSubTree = correctTreeExpression((BinaryNode) treeRightNode, columnName);
            modified = modified || modifiedSubTree;
         }
         if (treeLeftNode instanceof LeafNode) {
            // check for attributes in the leaf nodes
            Evaluable leftLeaf = ((LeafNode) treeLeftNode).getNode();
            if (((leftLeaf instanceof Variable)) && (leftLeaf.toExpression().equals(columnName))) {
               if ((treeRightNode instanceof BinaryNode)) {
                  modifiedSubTree = correctTreeExpression((BinaryNode) treeRightNode, columnName);
                  modified = modified || modifiedSubTree;
               } else if (treeRightNode instanceof LeafNode) {
                  Evaluable literal = ((LeafNode) treeRightNode).getNode();
                  if ((literal instanceof Literal)) {
                     Object value = ((Literal) literal).getValue();
                     // A whole-number literal becomes a quoted string, so it parses as text when
                     // the expression is read back. For example, 12345.0 passes 12345.0 % 1.0 == 0
                     // and becomes '12345', while 12.5 stays a number.
                     if ((value instanceof Double val) && (val % 1.0 == 0)) {
                        // creates the string value
                        String stringValue = String.valueOf(val.longValue());
                        ((Literal) literal).setValue("'" + stringValue + "'");
                        modified = true;
                     }
                  }
               }
            }
         }
      } catch (Throwable ex) {
         // A failure in one subtree is reported, and the flag gathered so far is returned.
         CVS.util.ErrorReporter.report(ex, this.getClass(),
            "AccountRiskMonitorFiltersManager - "
               + "correctTreeExpression() - " + treeNode);
      }
      return modified;
   }
}
