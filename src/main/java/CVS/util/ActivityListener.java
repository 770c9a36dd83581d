package CVS.util;

/**
 * implementors receive notification when some activity(no)
 * was detected.
 */
public interface ActivityListener {

	/**
	 * after subscribe, activity notification was detected.
	 * @param timestamp - point when activity was detected;
	 */
	void onActivityReported(long timestamp);

	/**
	 * after subscribe, at least no activity on client machine was detected during 
	 * specified 'ActivityRecord.threshold'; notification will be sent with defined
	 * duration: 'ActivityRecord.interval'
	 * @param duration - duration in seconds from last activity reported till now;
	 */
	void onNoActivity(long duration);
	
	/**
	 * specifies settings for listener;
	 * @return settings of this listener
	 */
	ActivityRecord getActivityRecord();
}
