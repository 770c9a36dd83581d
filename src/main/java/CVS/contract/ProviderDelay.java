/*
 * Pairs an OptionType provider with a delay value. Both are set once in the constructor and only
 * read afterward.
 */
package CVS.contract;

public class ProviderDelay {
  private OptionType provider;
  private long delay;

  public ProviderDelay(OptionType provider, long delay) {
    super();

    // set
    this.provider = provider;
    this.delay = delay;
  } // the constructor

  public OptionType getProvider() {
    return provider;
  }

  public long getDelay() {
    return this.delay;
  } // getDelay()

}
