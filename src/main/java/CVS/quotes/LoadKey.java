/*
 * Immutable description of a file to load: a name, plus an optional suffix and the autoLoad and
 * strict flags. Every public constructor passes through the private one, which fills unset values
 * with null or false.
 */
package CVS.quotes;

/**
 * Identifies file to load.
 */
public class LoadKey {
  private String name;

  private String suffix;

  private boolean autoLoad;

  private boolean strict;

  public LoadKey(String name) {
    this(name, null, false, false);
  }

  public LoadKey(String name, String suffix) {
    this(name, suffix, false, false);
  }

  public LoadKey(String name, boolean autoLoad) {
    this(name, null, autoLoad, false);
  }

  public LoadKey(String name, boolean autoLoad, boolean strict) {
    this(name, null, autoLoad, strict);
  }

  private LoadKey(String name, String suffix, boolean autoLoad, boolean strict) {
    this.name = name;
    this.suffix = suffix;
    this.autoLoad = autoLoad;
    this.strict = strict;
  }

  public String getName() {
    return name;
  }

  public String getSuffix() {
    return suffix;
  }

  public boolean isAutoLoad() {
    return autoLoad;
  }
}
