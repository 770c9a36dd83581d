package CVS.alarms;

import java.util.Objects;

/**
 * The manager's side of the alarm groups: price, volume, trade-size and time hits reported by
 * the groups and tasks go to the AlarmManager that built this context.
 */
class AlarmContext implements AlarmHandler {
  final AlarmManager owner;

  AlarmContext(AlarmManager owner) {
    Objects.requireNonNull(owner);
    this.owner = owner;
  }

  @Override
  public void handlePriceHit(PriceAlarm alarm, String symbol, String alarmName) {
    owner.handlePriceHit(alarm, symbol, alarmName);
  }

  @Override
  public void handleVolumeHit(VolumeAlarm alarm, String symbol, String alarmName) {
    owner.handleVolumeHit(alarm, symbol, alarmName);
  }

  @Override
  public void handleTradeSizeHit(TradeSizeAlarm alarm, String symbol, String alarmName) {
    owner.handleTradeSizeHit(alarm, symbol, alarmName);
  }

  @Override
  public void handleTimeHit(TimeAlarm alarm) {
    owner.handleTimeHit(alarm);
  }

  @Override
  public void onQueued(EmailNotification notification) {
    owner.onQueued(notification);
  }
}
