/*
 * Chooses which quote side ChartData asks SourceFactory to build.
 */
package ladder.chart;

public enum Side {
	
	BIDS, ASKS;
	
}
