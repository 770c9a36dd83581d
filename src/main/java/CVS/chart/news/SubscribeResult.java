package CVS.chart.news;

import java.util.Objects;

/**
 * Descriptors for news items subscription.
 * Objects of this class describe subscriptions to the news service.
 * The object always has one of two forms:
 * <ul>
 * <li> Error       - a string describing the error
 * <li> Subscribed  - the subscription ID
 * </ul>
 * Each object has exactly one property set.
 */
class SubscribeResult
{
	/**
	 * Subscription ID.
	 */
	private long subscriptionId;

	/**
	 * Error that occurred.
	 */
	private String error;

	/**
	 * Initializes the descriptor for successful subscription.
	 *
	 * @param service News service (must not be null).
	 * @param id Subscription ID.
	 */
	public SubscribeResult(ChartNewsService service, long id)
	{
		// Check
		Objects.requireNonNull(service);

		// Create the instance
		this.subscriptionId = id;
	}

	/**
	 * Initializes the descriptor for failed subscription.
	 *
	 * @param service News service (must not be null).
	 * @param error The error that occurred.
	 */
	public SubscribeResult(ChartNewsService service, String error)
	{
		// Check
		Objects.requireNonNull(service);

		// Create the instance
		this.error = error;
	}

	/**
	 * Returns true if the subscription was successful.
	 * @return True if the subscription was successful.
	 */
	public boolean isSuccess()
	{
		// Success is judged only by a null error. The string constructor given a null error
		// therefore yields a success with subscription ID 0.
		return this.error == null;
	}

	/**
	 * Returns subscription id.
	 *
	 * @return Subscription ID.
	 */
	public long getSubscriptionId()
	{
		return this.subscriptionId;
	}

	/**
	 * Returns {@code Error}.
	 * @return {@code Error}.
	 */
	public String getError()
	{
		return this.error;
	}
}
