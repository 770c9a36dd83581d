package CVS.chart;

/**
 * How imported data joins the chart: as its primary series or as an overlay.
 */
public enum ImportType {
	PRIMARY,
	OVERLAY
}
