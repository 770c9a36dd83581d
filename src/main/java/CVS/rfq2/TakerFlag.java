package CVS.rfq2;

/**
 * Fixed taker boolean; RfqPanel reads it to decide whether the extra panel is shown.
 */
class TakerFlag {
  private boolean taker;

  public TakerFlag(boolean taker) {
    this.taker = taker;
  }

  public boolean getTaker() {
    return taker;
  }
}
