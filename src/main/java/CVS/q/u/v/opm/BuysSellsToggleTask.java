package CVS.q.u.v.opm;

import CVS.util.ScheduledTask;

/**
 * Refreshes the order buys/sells display when the setting is on.
 */
class BuysSellsToggleTask extends ScheduledTask
{
    /**
     * Set by markIfEnabled and cleared by execute, so many marks collapse into one refresh.
     */
    private boolean dirty;

    /**
     * The view to update when necessary
     */
    final OpmModel owner;

    /**
     * Constructor
     *
     * @param optionsModel model
     */
    BuysSellsToggleTask(OpmModel optionsModel)
    {
        super();
        this.owner = optionsModel;
    }

    public void markIfEnabled()
    {
      // Marks made while the setting is off are dropped.
      if (owner.settings.getBooleanSetting("Show Order Buys/Sells"))
      {
        dirty = true;
      }
    }

    @Override
    public void execute()
    {
        if (!dirty)
          return;

        // Cleared before refreshing, so a mark made during the refresh triggers another run.
        dirty = false;

        // Refresh the order buys/sells
        owner.updateOrderBuysSells();
    }
};
