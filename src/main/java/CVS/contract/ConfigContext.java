/*
 * Holds the book-type parser used while reading configuration and releases it with itself; the
 * resolver argument is only null-checked, never kept.
 */
package CVS.contract;

import CVS.LifecycleObject;

import java.util.Objects;

public class ConfigContext extends LifecycleObject
{
  private BookTypeParser registry;

  public ConfigContext(AttributeResolver resolver)
  {
    Objects.requireNonNull(resolver);

    registry = new BookTypeParser();
  }
  public BookTypeParser getRegistry()
  {
    return registry;
  }
  public void release()
  {
    // A second release returns here, so the parser is released once.
    if (isReleased2())
      return;

    registry.release();
    super.release();
  }
}
