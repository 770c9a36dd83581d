package CVS.dom.connection;

/**
 * Joins the parts of an order entry's description as an order's key (CVSOrder.getKey) joins them:
 * the account name (a fill's order id), the adapter and the account description, separated by '_'.
 */
final class DescriptionFormat {

  private DescriptionFormat() {
  }

  static String format(String adapter, String description, String accountName) {
    StringBuilder sb = new StringBuilder();
    sb.append(accountName);
    sb.append('_');
    sb.append(adapter);
    sb.append('_');
    sb.append(description);
    return sb.toString();
  }
}
