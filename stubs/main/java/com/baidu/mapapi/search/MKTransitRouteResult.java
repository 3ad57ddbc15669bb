// Stand-in for the Baidu search SDK class com.baidu.mapapi.search.MKTransitRouteResult, written for
// this app's build (the vendor SDK is not served by any registry). The answer to a transit search.
package com.baidu.mapapi.search;

import java.util.List;

/**
 * Transit plans found between two nodes, or the candidates when a node was ambiguous.
 */
public class MKTransitRouteResult {
	private final MKPlanNode mStart;
	private final List<MKTransitRoutePlan> mPlans;
	private final MKRouteAddrResult mAddrResult;

	MKTransitRouteResult(MKPlanNode start, List<MKTransitRoutePlan> plans, MKRouteAddrResult addrResult) {
		mStart = start;
		mPlans = plans;
		mAddrResult = addrResult;
	}

	/** The resolved start, with its point set. */
	public MKPlanNode getStart() {
		return mStart;
	}

	public int getNumPlan() {
		return mPlans.size();
	}

	public MKTransitRoutePlan getPlan(int index) {
		return mPlans.get(index);
	}

	public MKRouteAddrResult getAddrResult() {
		return mAddrResult;
	}
}
