package CVS.orderentry2;

public enum HostPreference
{
	RANDOM("random"), PRIMARY("primary"), ALTERNATE("alternate");

	private String label;

	/**
	 * Enum constructor
	 */
	private HostPreference(String label)
	{
		this.label = label;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString()
	{
		return label;
	}

	/**
	 * Returns the host preference for its string representation
	 *
	 * @param label		host preference as string
	 * @return			host preference instance, or null if unknown
	 */
	public static HostPreference fromLabel(String label)
	{
		// Matching is exact and case-sensitive. Unknown labels return null, which
		// ReconnectController treats as primary.
		if (label == null)
		{
			return null;
		}

		if (RANDOM.label.equals(label))
		{
			return RANDOM;
		}
		else if (PRIMARY.label.equals(label))
		{
			return PRIMARY;
		}
		else if (ALTERNATE.label.equals(label))
		{
			return ALTERNATE;
		}

		return null;
	}
}
