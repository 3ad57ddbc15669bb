// Stand-in for the achartengine type org.achartengine.chart.PointStyle, written for this app's
// build from its caller GraphActivity (the library is not served by any registry).
package org.achartengine.chart;

/**
 * Shape drawn at each data point of a series.
 */
public enum PointStyle {
	/** A round dot. */
	CIRCLE
}
