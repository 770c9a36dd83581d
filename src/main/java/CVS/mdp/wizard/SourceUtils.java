/*
 * Static helpers that map feed sources to networks, derive short source keys, read account
 * credentials and the current login, and check whether any MDP configs are stored. getSourceKey
 * and getTypeKey both go through buildSourceKey, so an adapter type and a network whose names
 * share a first letter get the same key.
 */
package CVS.mdp.wizard;

import CVS.ProductConfig;
import CVS.auth3.LoginCredentials;
import CVS.quotes.AdapterType;
import CVS.quotes.Network;
import CVS.quotes.ServiceLocator;
import CVS.r.order.AccountSettings;
import CVS.order.FeedSource;
import CVS.util.StringBuilderPool;

public class SourceUtils {
   public static Network toWireType(FeedSource type) {
      // Only CQG and RTH map to networks; any other source gives null.
      if (type == FeedSource.CQG) {
         return Network.CXX;
      } else {
         return type == FeedSource.RTH ? Network.RXX : null;
      }
   }

   public static String getSourceKey(AdapterType type) {
      return buildSourceKey(type.getName());
   }

   public static String getTypeKey(Network type) {
      return buildSourceKey(type.getName());
   }

   // Key is the first letter of the name followed by "SRC".
   private static String buildSourceKey(String name) {
      StringBuilder builder = StringBuilderPool.borrow();
      // The name must be non-empty, since charAt(0) throws otherwise; "Alpha" gives "ASRC", and
      // the builder goes back to the pool before the key is returned.
      builder.append(name.charAt(0));
      builder.append("SRC");
      name = builder.toString();
      StringBuilderPool.recycle(builder);
      return name;
   }

   public static String getPrimaryKey(AccountSettings settings) {
      return settings.getString(AccountSettings.usernameKey);
   }

   public static String getSecondaryKey(AccountSettings settings) {
      return settings.getString(AccountSettings.passwordKey);
   }

   public static String getCurrentKey() {
      int sortOrder = ProductConfig.getProductSortOrder();
      String userName = LoginCredentials.load().getUserName();
      // The product sort order and the user name are joined by a dash, so 3 and "user" give
      // "3-user".
      return String.valueOf(sortOrder) + "-" + userName;
   }

   public static String getCurrentName() {
      LoginCredentials credentials = LoginCredentials.load();
      return credentials.getUserName();
   }

   public static boolean isFeatureEnabled() {
      return false;
   }

   public static boolean hasPendingItems() {
      // True when the stored config snapshot holds at least one entry.
      return ServiceLocator.getInstance().getMarketAPI().getTable().getStore().getSnapshot().size() > 0;
   }
}
