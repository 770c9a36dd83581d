/*
 * Base of panel entries; the constructor only rejects a null panel and stores nothing.
 */
package CVS.ComponentsV2;

import java.util.Objects;

public class ItemBase {
  public ItemBase(StyledTextPanel panel) {

    Objects.requireNonNull(panel);
  }
}
