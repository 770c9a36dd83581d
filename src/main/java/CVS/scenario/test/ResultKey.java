/*
 * Path templates a test condition can refer to. ScenarioTest replaces the text "ID" with an id,
 * keeping the "#", so Order_Status for order 7 becomes "order(#7).status"; the bare Order,
 * Position and Contingency templates serve as lookup keys for whole stores.
 */
package CVS.scenario.test;

public enum ResultKey {
	
	Order("order(#ID)"),
	Order_Status("order(#ID).status"),
	Order_Offset("order(#ID).offset"),
	Order_Type("order(#ID).type"),
	Order_Quantity("order(#ID).quantity"),
	Order_FilledQuantity("order(#ID).filledQuantity"),
	Order_TotalQuantity("order(#ID).totalQuantity"),
	Position("position(#ID)"),
	Position_Offset("position(#ID).offset"),
	Position_Quantity("position(#ID).quantity"),
	Position_OrderedQuantity("position(#ID).orderedQuantity"),
	Position_RemainingQuantity("position(#ID).remainingQuantity"),
	Contingency("contingency(#ID)"),
	Contingency_Status("contingency(#ID).status"),
	Contingency_Quantity("contingency(#ID).quantity"),
	Contingency_Price("contingency(#ID).price");
	
	
	private String template;

	ResultKey(String template) {
		this.template = template;
	}
	
	public String getTemplate() {
		return this.template;
	}
}
