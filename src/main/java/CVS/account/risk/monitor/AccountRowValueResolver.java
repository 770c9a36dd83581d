package CVS.account.risk.monitor;

import java.util.Objects;

import CVS.G.filter.manager.ValueExtractor;

/**
 * Resolves the filter attribute values of the account risk monitor rows.
 */
class AccountRowValueResolver implements ValueExtractor {
   final AccountRiskFiltersManager manager;

   /**
    * The main constructor of this class.
    * @param manager the parent object.
    */
   AccountRowValueResolver(AccountRiskFiltersManager manager) {
      Objects.requireNonNull(manager);
      this.manager = manager;
   }

   /**
    * Returns the value of the account table column attribute given the filter attribute name.
    * <p/>
    * This method trusts the clients to know which object class they're dealing with when then
    * request the different filter attribute values by their names.
    * @param object the object with the demanded attribute.
    * @param filterAttribute the name of the attribute of the given object we want to aquire.
    * @return the value, when possible, of the defined filter attribute.
    */
   @Override
   public Object extract(Object object, String filterAttribute) {
      if (object == null)
         return null;
      // Filter attributes are column headers. The manager maps them to the column key the row
      // understands, and an unknown header gives null.
      String key = manager.getColumnKey(filterAttribute);
      if (key == null)
         return null;
      // The object must be an DataRow; any other type throws ClassCastException, which is
      // not caught here.
      return ((DataRow) object).getValue(key);
   }
}
