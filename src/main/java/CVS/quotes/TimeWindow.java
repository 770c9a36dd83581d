package CVS.quotes;

/**
 * Holder for a time window. The setters are package-private, so only CVS.quotes code fills it.
 * endTime and step have no getters here.
 */
public class TimeWindow
{
  private long startTime;

  /**
   * Field count
   */
  private int count;

  /**
   * Field endTime
   */
  private long endTime;

  /**
   * Field step
   */
  private int step;

  /**
   * Method getStartTime
   *
   *
   * @return
   *
   */
  public long getStartTime()

  {
    return startTime;
  }

  /**
   * Method getCount
   *
   *
   * @return
   *
   */
  public int getCount()
  {
    return count;
  }

  /**
   * Method setStartTime
   *
   *
   * @param time
   *
   */
  void setStartTime(long time)
  {
    startTime = time;
  }

  /**
   * Method setCount
   *
   *
   * @param count
   *
   */
  void setCount(int count)
  {
    this.count = count;
  }

  /**
   * Method setEndTime
   *
   *
   * @param time
   *
   */
  void setEndTime(long time)
  {
    endTime = time;
  }

  /**
   * Method setStep
   *
   *
   * @param step
   *
   */
  void setStep(int step)
  {
    this.step = step;
  }
}
