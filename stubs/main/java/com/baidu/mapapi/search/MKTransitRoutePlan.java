// Stand-in for the Baidu search SDK class com.baidu.mapapi.search.MKTransitRoutePlan, written for
// this app's build (the vendor SDK is not served by any registry). One transit plan: a walk to the
// first stop, the rides, and a walk from the last stop, with the distance summed from the points.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;

/**
 * A transit plan from a start point to an end point.
 */
public class MKTransitRoutePlan {
	private final GeoPoint mStart;
	private final GeoPoint mEnd;
	private final List<MKLine> mLines;
	private final int mDistance;

	MKTransitRoutePlan(GeoPoint start, GeoPoint end, List<MKLine> lines) {
		mStart = start;
		mEnd = end;
		mLines = lines;
		GeoPoint at = start;
		int distance = 0;
		for (MKLine line : lines) {
			distance += MKSearch.metres(at, line.getGetOnStop().pt);
			distance += MKSearch.metres(line.getGetOnStop().pt, line.getGetOffStop().pt);
			at = line.getGetOffStop().pt;
		}
		mDistance = distance + MKSearch.metres(at, end);
	}

	public int getNumLines() {
		return mLines.size();
	}

	public MKLine getLine(int index) {
		return mLines.get(index);
	}

	/** Whole length in metres, walks included. */
	public int getDistance() {
		return mDistance;
	}

	public GeoPoint getStart() {
		return mStart;
	}

	public GeoPoint getEnd() {
		return mEnd;
	}
}
