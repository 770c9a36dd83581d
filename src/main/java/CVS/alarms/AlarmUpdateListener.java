package CVS.alarms;

/**
 * Told by AlarmManager of each alarm hit, with the value and time that met the condition, and of
 * each alarm removed.
 */
public interface AlarmUpdateListener {

  public void onPriceUpdate(PriceAlarm alarm, String value, String timeStamp);

  public void onVolumeUpdate(VolumeAlarm alarm, String value, String timeStamp);

  public void onTradeUpdate(TradeSizeAlarm alarm, String value, String timeStamp);

  public void onTimeAlarm(TimeAlarm alarm);

  public void onAlarmRemoved(EmailNotification alarm);
}
