/*
 * Indicator groups, each tied to a fixed id string that getId returns, for example AVERAGES gives
 * "id_averages".
 */
package CVS.chart;

public enum IndicatorGroup
{
	VOLUME("id_volume"),
	OSCILLATORS("id_oscillators"),
	WAVES("id_waves"),
	AVERAGES("id_averages"),
	CHANNELS("id_channels"),
	VOLATILITIES("id_volatilities"),
	MARKERS("id_markers"),
	PATTERNS("id_patterns"),
	OTHERS("id_others"),
	CUSTOM("id_custom");

	private final String id;

	private IndicatorGroup(String id)
	{
		this.id = id;
	}

	public String getId()
	{
		return (id);
	}
}
