/*
 * Base key for a table row; subclasses give the lookup key and the name column's text.
 */
package CVS.bots.table.model;

public abstract class RowKey {
  private boolean ready = false;

  protected RowKey() {
  }

  public boolean getReady() {
    return this.ready;
  }

  public abstract Object getKey();

  public abstract String getName();
}
