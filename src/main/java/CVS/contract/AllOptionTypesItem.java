/*
 * A suggestion entry with no contract that always shows the label "All Option Types". Every
 * instance is equal to every other and shares one hash code.
 */
package CVS.contract;

import java.util.Objects;

public class AllOptionTypesItem extends ContractItem {
  
  public AllOptionTypesItem(final OptionsSuggestions parent) {
    super(Objects.requireNonNull(parent), null, false);
  }
  
  @Override
  public String toString() {
    return "All Option Types";
  }
  
  @Override
  public boolean equals(final Object another) {
    // Equality ignores the parent, so any two instances match each other.
    return this == another || another instanceof AllOptionTypesItem;
  }
  
  @Override
  public int hashCode() {
    return AllOptionTypesItem.class.hashCode();
  }
  
}
