package CVS.uds.ui;

import CVS.util.RunnableTask;

/** Asks the owner list to hide its tooltip. */
class RecallLegsTask extends RunnableTask {
  @Override
  protected void execute() {
    owner.hideTooltip();
  }

  /** @param owner FavouriteTemplatesList owner */
  public RecallLegsTask(FavouriteTemplatesList owner) {
    super();
    // An owner is required because perform calls it unconditionally.
    if (owner == null)
      throw new NullPointerException();
    this.owner = owner;
  }

  /** FavouriteTemplatesList owner */
  final FavouriteTemplatesList owner;
}
