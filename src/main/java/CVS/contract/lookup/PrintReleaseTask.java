package CVS.contract.lookup;

import CVS.util.TimerTask;

/**
 * Releases the printing resources once printing has finished.
 */
class PrintReleaseTask extends TimerTask {
  // owner
  final SymbolPrintable printable;

  /**
   * Constructor
   *
   * @param owner A SymbolPrintable owner.
   */
  PrintReleaseTask(SymbolPrintable owner) {
    super();
    this.printable = owner;
  }

  @Override
  public void execute() {
    // Blocks for up to the print timeout so the builder and layout are not cleared while pages are
    // still being painted.
    printable.waitForPrintToFinish();
    if (printable.pageBuilder != null) {
      // Clean the page builder
      printable.pageBuilder.clear();
    }
    if (printable.layout != null) {
      // Clean layout
      printable.layout.clear();
    }
  }
}
