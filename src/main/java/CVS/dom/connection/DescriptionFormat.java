package CVS.dom.connection;

/**
 * Joins the parts of an order entry's description: the adapter, the account description and the
 * account name, separated by '_' like the order keys.
 */
final class DescriptionFormat {

  private DescriptionFormat() {
  }

  static String format(String adapter, String description, String accountName) {
    StringBuilder sb = new StringBuilder();
    sb.append(adapter);
    sb.append('_');
    sb.append(description);
    sb.append('_');
    sb.append(accountName);
    return sb.toString();
  }
}
