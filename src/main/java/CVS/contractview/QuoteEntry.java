package CVS.contractview;

import CVS.contract.Security;

/**
 * <p>Title: CVS</p>
 * <p>Description: A security paired with a key.</p>
 */
public class QuoteEntry {
  private String key;
  private Security value;

  /**
   * Both fields are fixed after construction, and nulls are stored as given.
   */
  public QuoteEntry(String key, Security value) {
    this.key = key;
    this.value = value;
  }

  public String getKey() {
    return key;
  }

  public Security getValue() {
    return value;
  }

}
