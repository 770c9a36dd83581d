/*
 * Ranks OrderPadItem entries by the orders they hold, so a MarkerList can sort them. The
 * SortOrder2 value picks which key comes first: time, or type and price. The other key then breaks
 * ties. SortDirection flips the sign of each key. Items whose order is null sort after all others.
 */
package app.chart.pad;

import CVS.dom.connection.CVSOrder;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.text.OrderTextFormatter;
import CVS.util.ObjectComparator;

/**
 * Order comparator for in-pad order sorting.
 **/
class OrderComparator implements ObjectComparator {
	private SortOrder2 sortMode;
	private SortDirection direction;
	
	public OrderComparator(MarkerList markerList_, SortOrder2 sortMode_, SortDirection direction_){
		this.sortMode = sortMode_;
		this.direction = direction_;
	}
	
	/**
	 * The identity check returns 0 both for the same order object and for two null orders. It must
	 * run before the null checks, so that a null order is ranked only against a non-null one. A
	 * null order1 returns 1, which places it after order2.
	 */
	public int compareOrders(OrderPadItem m1, OrderPadItem m2){
		CVSOrder order1 = m1 == null ? null : m1.getChart();
		CVSOrder order2 = m2 == null ? null : m2.getChart();

		if (order1 == order2){
			return 0;
		} else if (order1 == null){
			return 1;
		} else if (order2 == null){
			return -1;
		}
		
		int result = 0;
		// Any mode other than BY_TIME takes the type-and-price key first.
		if (this.sortMode == SortOrder2.BY_TIME){
			// Compare by time first then by type and price
			result = compareByTime(order1, order2);

			if (result == 0){
				result = compareByTypeAndPrice(order1, order2);
			}
		} else{
			// Compare by type and price first then by time
			result = compareByTypeAndPrice(order1, order2);

			if (result == 0){
				result = compareByTime(order1, order2);
			}
		}
		return result;
	}
	
	/**
	 * In DESCENDING, each tier returns 1 when order1 ranks higher. MKT orders come first, then
	 * MOO/MOC, then the higher price. At an equal price, ties go by side and quantity, then to
	 * LIMIT, then by the reversed type description.
	 */
	private int compareByTypeAndPrice(CVSOrder order1, CVSOrder order2){
		// Compare by order type first
		OrderType type1 = order1.getExchange();
		OrderType type2 = order2.getExchange();
		
		if (this.direction == SortDirection.DESCENDING){
			if (type1 == OrderType.MKT){
				// Market orders are on top
				if (type2 == OrderType.MKT){
					// For two MKT orders on the same side, the smaller quantity returns 1. For
					// example, qty1=5 and qty2=10 give 1.
					if (order1.getBuySell() == order2.getBuySell()){
						int qty1 = order1.getTotalQty();
						int qty2 = order2.getTotalQty();
						if (qty1 == qty2){
							return 0;
						} else if (qty1 < qty2){
							return 1;
						} else {
							return -1;
						}
					}

					// When the sides differ, a BUY order1 returns 1 whatever the quantities are.
					if (order1.getBuySell() == Side.BUY){
						return 1;
					}
					return -1;
				} else {
					// Mkt > other exchanges
					return 1;
				}
			} else if (type2 == OrderType.MKT){
				// Mkt > other exchanges
				return -1;
			} else if ((type1 == OrderType.MOO) || (type1 == OrderType.MOC)){
				// MOO and MOC are first after Market
				if ((type2 == OrderType.MOO) || (type2 == OrderType.MOC)){
					String orderType1 = OrderTextFormatter.describeOrderType(type1);
					String orderType2 = OrderTextFormatter.describeOrderType(type2);
					if (orderType1.compareTo(orderType2) > 0){
						return -1;
					}
					if (orderType1.compareTo(orderType2) < 0){
						return 1;
					}
					if (orderType1.compareTo(orderType2) == 0){
						return 0;
					}
				} else {
					return 1;
				}
			} else if ((type2 == OrderType.MOO) || (type2 == OrderType.MOC)){
				return -1;
			}

			double price1 = order1.getPrice();
			double price2 = order2.getPrice();

			// Double.compare gives a total order, including NaN. For example, price1=101.5 and
			// price2=100 give xResult=1, so the method returns 1.
			int xResult = Double.compare(price1, price2);
			if (xResult != 0){
				// Higher prices on top
				if (xResult > 0){
					return 1;
				}
				return -1;
			}

			// Same type at the same price: the order is resolved by side, then by quantity, the
			// same way as for two MKT orders.
			if (type1 == type2){
				if (order1.getBuySell() == order2.getBuySell()){
					int qty1 = order1.getTotalQty();
					int qty2 = order2.getTotalQty();
					if (qty1 == qty2){
						return 0;
					} else if (qty1 < qty2){
						return 1;
					} else {
						return -1;
					}
				}

				if (order1.getBuySell() == Side.BUY){
					return 1;
				}
				return -1;
			}

			// Same price; limit order is on top
			if (type1 == OrderType.LIMIT){
				return 1;
			} 
			if (type2 == OrderType.LIMIT){
				return -1;
			}

			// Otherwise compare them by order type names
			String orderType1 = OrderTextFormatter.describeOrderType(type1);
			String orderType2 = OrderTextFormatter.describeOrderType(type2);
			if (orderType1.compareTo(orderType2) > 0){
				return -1;
			}
			if (orderType1.compareTo(orderType2) < 0){
				return 1;
			}
			if (orderType1.compareTo(orderType2) == 0){
				return 0;
			}
		}
		// ASCENDING reverses every DESCENDING result. For example, MKT against LIMIT returns -1
		// here, where DESCENDING returns 1.
		if (this.direction == SortDirection.ASCENDING){
			if (type1 == OrderType.MKT){
				if (type2 == OrderType.MKT){
					if (order1.getBuySell() == order2.getBuySell()){
						int qty1 = order1.getTotalQty();
						int qty2 = order2.getTotalQty();
						// The higher the quantity the more to the
						// top the corresponding order is positioned
						if (qty1 == qty2){
							return 0;
						} else if (qty1 < qty2){
							return -1;
						} else {
							return 1;
						}
					}

					if (order1.getBuySell() == Side.BUY){
						return -1;
					}
					return 1;
				} else {
					return -1;
				}
			} else if (type2 == OrderType.MKT){
				return 1;
			} else if ((type1 == OrderType.MOO) || (type1 == OrderType.MOC)){
				// MOO and MOC are first after Market
				if ((type2 == OrderType.MOO) || (type2 == OrderType.MOC)){
					String orderType1 = OrderTextFormatter.describeOrderType(type1);
					String orderType2 = OrderTextFormatter.describeOrderType(type2);
					// String.compareTo may return any magnitude, so callers should rely only on
					// the sign of the result.
					return orderType1.compareTo(orderType2);
				} else {
					return -1;
				}
			} else if ((type2 == OrderType.MOO) || (type2 == OrderType.MOC)){
				return 1;
			}

			double price1 = order1.getPrice();
			double price2 = order2.getPrice();

			int xResult = Double.compare(price1, price2);

			if (xResult == 0){
				if (type1 == type2){
					if (order1.getBuySell() == order2.getBuySell()){
						int qty1 = order1.getTotalQty();
						int qty2 = order2.getTotalQty();
						if (qty1 == qty2){
							return 0;
						} else if (qty1 < qty2){
							return -1;
						} else {
							return 1;
						}
					}
					if (order1.getBuySell() == Side.BUY){
						return -1;
					}
					return 1;
				}

				// Same price; limit order is on bottom
				if (type1 == OrderType.LIMIT){
					return -1;
				}
				if (type2 == OrderType.LIMIT){
					return 1;
				}

				// Otherwise compare them by order type names
				String orderType1 = OrderTextFormatter.describeOrderType(type1);
				String orderType2 = OrderTextFormatter.describeOrderType(type2);

				return orderType1.compareTo(orderType2);
			}

			// Lower prices on top
			if (xResult > 0){
				return -1;
			}
			return 1;
		}
		
		// Reached only when direction is neither DESCENDING nor ASCENDING, so every pair ties on
		// this key.
		return 0;
	}
	
	/**
	 * Times are compared at millisecond precision, so orders less than a millisecond apart tie. In
	 * DESCENDING, time1=2000 and time2=1000 return 1; in ASCENDING the same pair returns -1.
	 */
	private int compareByTime(CVSOrder order1, CVSOrder order2){
		long time1 = order1.getSourceTime().toMillis();
		long time2 = order2.getSourceTime().toMillis();

		// We want latest times on top
		if (this.direction == SortDirection.DESCENDING){
			if (time1 > time2){
				return 1;
			}
			if (time1 < time2){
				return -1;
			}
		}
		if (this.direction == SortDirection.ASCENDING){
			if (time1 > time2){
				return -1;
			}
			if (time1 < time2){
				return 1;
			}
		}

		return 0;
	}
	
	/**
	 * Compares two order objects
	 * @param obj1 Order
	 * @param obj2 Order
	 * @return int
	 */
	@Override
	public int compare(Object obj1, Object obj2){
		// Both arguments are cast to OrderPadItem, so a list holding any other element type throws
		// ClassCastException during the sort.
		return compareOrders(
				(OrderPadItem)obj1,
				(OrderPadItem)obj2);
	}
}
