package com.zenrevo.coltellinosvizzero.library;

import java.util.Comparator;

/**
 * Orders list values by ListOrder. Values without one (from the Products query) compare equal,
 * so the stable sort keeps the query's order.
 */
public class BLListValueComparator implements Comparator<BLListValue> 
{
	private int order(BLListValue lv)
	{
		return (Common.isEmpty(lv.listOrder()) ? 0 : Integer.parseInt(lv.listOrder()));
	}
	
	@Override
	public int compare(BLListValue lhs, BLListValue rhs)
	{
		return order(lhs) - order(rhs);
	}
}
