/*
 * Fixed set of delays, in minutes, between individual interval orders, matched both to text labels
 * and to millisecond values.
 */
package CVS.order.entry4;

/**
 * Delay between each two individual orders that will be submitted in time interval.
 */
public enum IntervalDelay
{
	// --- values ---

	MIN_1(1), MIN_5(5), MIN_15(15), MIN_30(30), MIN_60(60);


	// --- attributes ---

	private static IntervalDelay[] ALL_VALUES = IntervalDelay.values();

	private int minutes;


	// --- constructor ---

	private IntervalDelay(int minutes)
	{
		this.minutes = minutes;
	}


	// --- methods ---

	public int toMillis()
	{
		// Uses int arithmetic; the largest value, 60 minutes, gives 3,600,000 ms.
		return minutes * 60 * 1000;
	}

	@Override
	public String toString()
	{
		return minutes + "";
	}

	public static IntervalDelay fromLabel(String label)
	{
		if(label == null) {
			return null;
		}

		for(IntervalDelay delay : ALL_VALUES)
		{
			if(delay.toString().equals(label)) {
				return delay;
			}
		}
		return null;
	}

	/**
	 * Truncates to whole minutes and then matches by label: 300,000 ms gives MIN_5, while 120,000
	 * ms gives null.
	 */
	public static IntervalDelay fromMillis(long millis)
	{
		int minutes = (int) (millis / 1000 / 60);
		return fromLabel(minutes + "");
	}
}
