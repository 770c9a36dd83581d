package CVS.chart;

import CVS.util.ScheduledTask;

import java.util.Objects;

/*
 *  Задача, поручающая владельцу сохранить описание графика в кэш.
 */
class RefreshTask2 extends ScheduledTask
{
  // Владелец
  final ChartDataManager owner;


  //*************************   CONSTRUCTOR   **********************************

  RefreshTask2( ChartDataManager theOwner )
  {
    super();
    // The owner is required. Each run only delegates to it.
    this.owner = Objects.requireNonNull(theOwner);
  }

  //*************************   METHODS   **************************************

  @Override
  public void execute()
  {
    // The task keeps no state, so every execution saves the owner's current description again.
    owner.saveToCache();
  }
}
