package CVS.orderentry3;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.r.order.MultiLegOrder;
import CVS.order.OrderType;
import CVS.dom.connection.OrderEntry;
import CVS.q.u.orderresults.TicketAccountPair;

import java.util.Objects;

/**
 * Group wrapper for mapping individual orders with allocations
 * 
 */
class OrderGroupPreview extends AmendRow{
	
	/**
	 * Save the reference of the outer class in order to access its own fields
	 */
	final PreviewDialog owner;
	
			private String instrumentName;
	
			/**
			 * List of OrderEntry tickets.
			 */
			private ObjectListView orders;

			/**
			 * List of rollover tickets, one per order.
			 */
			private ObjectListView allocations;

			
			/**
			 * The first order and first ticket stand for the group in the row. orders and
			 * allocations must have the same length and be aligned by index.
			 */
			public OrderGroupPreview(PreviewDialog owner, String instrumentName, ObjectListView orders, ObjectListView allocations){
				//Display the first order as being the representative for this combination.
				
				super(Objects.requireNonNull(owner),(OrderEntry)orders.first(),(MultiLegOrder)allocations.first());
				//Save the reference to the outer class and force an exception if that is null
				this.owner=owner;
				this.instrumentName=instrumentName;
				
				this.orders=orders;
				this.allocations=allocations;
				
				//Show quantity as being combined
				int qty=0;
				// The shown quantity is the sum of each ticket's current leg quantity. For
				// example, tickets of 2 and 3 show 5.
				for (MultiLegOrder allocation:(Iterable<MultiLegOrder>)allocations)
					qty+=allocation.getCurrentLegQuantity();
				quantityLabel.setText(String.valueOf(qty));
			}
			
			
			/**
			 * Build list of order tickets for rollover, one ticket for each order in group.
			 * 
			 */
			@Override
			public ObjectListView createTicket(){
				ObjectList newRollovers=new ObjectList();
				OrderType routing=orderTypeBox.getOrderType();
				// Every ticket gets the row's order type, price and stop price, replacing its own,
				// and is paired with the account of the order at the same index.
				for (int k=0; k<allocations.size(); k++){
					OrderEntry order=(OrderEntry)orders.get(k);
					MultiLegOrder allocation=(MultiLegOrder)allocations.get(k);
					
					allocation.setRouting(routing);
					
					allocation.setPrice(bidField.getValue());
					allocation.setStopPrice(askField.getValue());
					
					newRollovers.add(new TicketAccountPair(allocation,order.getAccount()));
				}
				return newRollovers.getView();
			}


			public String getInstrumentName() {
				return instrumentName;
			}
			
}
