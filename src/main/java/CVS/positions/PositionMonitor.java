/*
 * Named entry whose equality and hash code depend only on its name, and whose display text is the
 * localized message for that name.
 */
package CVS.positions;

import CVS.i18n.Messages;

public class PositionMonitor {
  private String name;

  public PositionMonitor(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  @Override
  public int hashCode() {
    // A null name hashes to 0; otherwise the hash is the name's, consistent with equals comparing
    // names.
    return name == null ? 0 : name.hashCode();
  }

  public boolean accepts(String column) {
    // Returns false for every column.
    return false;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof PositionMonitor))
      return false;

    if (((PositionMonitor) o).getName().equals(name))
      return true;

    return false;
  }

  @Override
  public String toString() {
    // The name is looked up as a key in the "PositionMonitor" message group.
    return Messages.getMessage("PositionMonitor", name);
  }
}
