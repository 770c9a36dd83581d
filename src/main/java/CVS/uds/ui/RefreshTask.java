package CVS.uds.ui;

import CVS.util.TimerTask;

/** Tooltip refresher worker. */
class RefreshTask extends TimerTask {
  /** @param owner FavouriteTemplatesList owner */
  RefreshTask(FavouriteTemplatesList owner) {
    super();
    if (owner == null) {
      throw new NullPointerException();
    }
    this.owner = owner;
  }

  /** Asks the list to hide the tooltip if it is not hovered by the mouse. */
  @Override
  public void execute() {
    // Runs on the timer; the tooltip stays while the mouse is over it.
    owner.hideTooltipIfIdle();
  }

  /** FavouriteTemplatesList owner */
  final FavouriteTemplatesList owner;

}
