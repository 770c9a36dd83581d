package CVS.q.c.timezone;

/**
 * Per-chart converter from server timestamps to the time shown on the axis.
 */
public interface ZoneConverter {

	public long convertTime(long serverTime);

	public String getLabel();

	public String getDescription();
}
