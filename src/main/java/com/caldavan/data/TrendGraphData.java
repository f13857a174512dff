/*
 * Holds per-month summary values, their month labels and a maximum; the constructor keeps the
 * given arrays, not copies.
 */
package com.caldavan.data;

public class TrendGraphData {
	public int[] SummaryValueLast7Month;
	public String[] ListMonth;
	public int maxValue;

	public TrendGraphData(int[] SummaryValueLast7Month, String[] ListMonth, int maxValue) {
		this.SummaryValueLast7Month = SummaryValueLast7Month;
		this.ListMonth = ListMonth;
		this.maxValue = maxValue;
	}
}
