package CVS.orderentry;

/**
 * State is 0 after reset. updateState makes it 2 if beginEdit ran since then, else 1.
 * suppressCount counts events to swallow. endSuppression consumes one, and commits only when none
 * is pending.
 */
class AccountComboState {
  /**
   * Constructor
   * @param combo the combo
   */
  public AccountComboState(AccountsComboBox combo) {
    super();
    this.combo = combo;
    this.reset();
  }

  /**
   * Reset the state
   */
  public void reset() {
    this.state = 0;
    this.pendingOpen = false;
    this.suppressCount = 0;
  }
  private byte state;

  /**
   * @return the current state test.
   */
  public byte getState() {
    return this.state;
  }

  /**
   * Turn on the state.
   */
  public void updateState() {
    // pendingOpen is cleared only by reset, so state stays 2 until then.
    this.state = (byte)(pendingOpen ? 2 : 1);
  }

  /**
   * Called when the typed text changes; nothing to do.
   * @param text the typed text
   * @param selected the currently selected value
   */
  public void onChange(Object text, Object selected) {
  }

  /**
   * Beginning the editing process.
   */
  public void beginEdit() {
    if (this.combo.isPopupVisible()) {
      // Counted only while the popup is open.
      ++this.suppressCount;
    }
    this.pendingOpen = true;
  }
  private boolean pendingOpen;

  /**
   * Just (re)set the selected value.
   */
  public void restoreSelection() {
    ++this.suppressCount;
    this.combo.setSelectedItem(this.combo.lastSelected);
    this.combo.commitSelection(true);
  }

  /**
   * End any suppression (i.e. consume events)
   */
  public void endSuppression() {
    if (this.suppressCount > 0) {
      --this.suppressCount;
    } else {
      this.combo.commitSelection(true);
    }
  }

  /**
   * Suppress the current rebuild operation.
   */
  public void suppress() {
    ++this.suppressCount;
  }
  private volatile int suppressCount;

  final AccountsComboBox combo;
}
