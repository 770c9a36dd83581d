package CVS.orderentry3;

import CVS.CVSApplication;
import CVS.IconLoader;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.Orientation;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.ToolsBarSeparator;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.PriceEditor;
import CVS.i18n.Messages;
import CVS.order.text.OrderEntryUtilities;
import CVS.r.order.MultiLegOrder;
import CVS.order.OrderFeature;
import CVS.order.OrderType;
import CVS.orderentry.OrderFactory;
import CVS.order.entry3.ContractUtil;
import CVS.order.entry3.LookupStatus;
import CVS.order.entry3.OrderLookupResult;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.OrderEntry;
import CVS.util.ErrorReporter;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/**
 * Dialog to present preview of rollover orders.
 * 
 */
public class PreviewDialog extends PopupContent{

			/**
			 * List of AmendRow previews to be displayed.
			 */
			private ObjectList previews;
			
			/**
			 * true if user clicked Ok
			 */
			private boolean confirmed;
			

			/**
			 * Panel with Ok and Cancel buttons.
			 */
			private OkCancelPane buttons;
			
			/**
			 * The font to use in this popup dialog.
			 */
			Font font;
			
			/**
			 * Provides access to the metrics for the default font.
			 */
			FontMetrics fontMetrics;
			
			/**
			 * Column width in the preview table.
			 */
			int columnWidth;
					
			int minimumHeight;
		
			/**
			 * Row height for the preview table.
			 */
			int rowHeight;
			
			
			/**
			 * Constructor.
			 * 
			 * @param orders OrderEntry tickets for rollover.
			 * @param contract used for contract to roll to, with price and expiry data.
			 */
			public PreviewDialog(ObjectListView orders, Contract contract){
				//Null or zero size orders list means nothing to preview
				
				//Determine font size.
				font=FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
				// Column width is at least 90 px and row height at least 18 px. For example, if
				// "W" is 12 px wide, columnWidth = max(90, 96) = 96.
				fontMetrics=getFontMetrics(font);
				columnWidth=Math.max(90, fontMetrics.stringWidth("W")*8);
				rowHeight=Math.max(18, fontMetrics.getHeight());
				
				// With no orders, nothing is built: previews stays null and isBuilt stays false.
				if(orders.size()==0)
					return;
				// With a contract, every order rolls to it. Otherwise each order rolls by its own
				// lookup strategy, and failed lookups are dropped and reported.
				if (contract!=null)
					buildSingleInstrumentPreview(orders, contract);
				else{
					orders=buildFinalResults(ContractUtil.getRolloverResults(orders));
					// Every lookup failed, so there is nothing to preview.
					if (orders.size()==0) return ;
					buildMultiInstrumentPreview(orders);
				}
				// Must run after previews is filled, because the layout adds one block per
				// preview.
				buildLayout();
			}
			
			
			/**
			 * Destroy contained objects except where duplicated.
			 */
			@Override
			public void destroy(){
				if (isDestroyed()) return;
				
				// Previews are destroyed before the base class tears down the popup.
				disposePreviews();
				
				super.destroy();
			}
			
			
			/**
			 * Destroy contained previews.
			 */
			private void disposePreviews(){
				if (previews!=null){
					for (int k=0; k<previews.size(); k++){
						AmendRow preview=(AmendRow)previews.get(k);
						if (preview!=null)
							preview.destroy();
					}	
					previews.release();
				}
			}
			
			
			/**
			 * Build base structure.
			 */
			private void buildLayout(){
				
				//Build headers
				ObjectList headers=new ObjectList();
				headers.add(new AutoSizeLabel(Messages.getMessage("OrderEntry","Buy/Sell")));
				headers.add(new AutoSizeLabel(Messages.getMessage("OrderEntry","Quantity")));
				headers.add(new AutoSizeLabel(Messages.getMessage("General","Contract")));
				headers.add(new AutoSizeLabel(Messages.getMessage("General","id_rollover")));
				headers.add(new AutoSizeLabel(Messages.getMessage("OrderEntry","Order Type")));
				headers.add(new AutoSizeLabel(Messages.getMessage("OrderEntry","Price")));
				headers.add(new AutoSizeLabel(Messages.getMessage("OrderEntry","Limit")));
				headers.add(new AutoSizeLabel(Messages.getMessage("OrderEntry","Session")));
				
				//Bold font and fixed size for header fields
				for(int i=0;i<headers.size();i++){
					AutoSizeLabel currentLabel=(AutoSizeLabel)headers.get(i);
					currentLabel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
					// Matched on translated text, so the Order Type header gets 20 px extra only
					// while both use the same message key.
					if(currentLabel.getText().equals(Messages.getMessage("OrderEntry","Order Type"))){
						//Wider space for Order Type's labels
						currentLabel.setFixedSize(columnWidth+20, rowHeight);
					}else{
						currentLabel.setFixedSize(columnWidth, rowHeight);
					}
					currentLabel.setHorizontalAlignment(SwingConstants.CENTER);
				}
				
				//Header row with a leading strut for indentation
				ComponentPanel headerPanel=new ComponentPanel();
				headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.Y_AXIS));
				
				ComponentPanel headerRow=new ComponentPanel();
				headerRow.setLayout(new BoxLayout(headerRow, BoxLayout.X_AXIS));
				headerRow.add(Box.createHorizontalStrut(20));
				for (int k=0; k<headers.size(); k++)
					headerRow.add((AutoSizeLabel)headers.get(k));
				headerRow.add(Box.createHorizontalGlue());
				
				headerPanel.add(headerRow);
				
				//Fill previews panel
				ComponentPanel previewPanel=new ComponentPanel();
				previewPanel.setLayout(new BoxLayout(previewPanel, BoxLayout.Y_AXIS));
				
				StringBuffer sb=new StringBuffer();
				for (int k=0; k<previews.size(); k++){
					AmendRow preview=(AmendRow)previews.get(k);
					
					// One buffer is reused, so clear it for each row.
					sb.delete(0,sb.length());
					
					// Group rows are titled with the group's order ref, which arrives as
					// instrumentName; single rows are titled with the order id.
					if(preview instanceof OrderGroupPreview){
						OrderGroupPreview renderedInstance=(OrderGroupPreview)preview;
						
						sb.append("Order Group #");
						
						sb.append(renderedInstance.getInstrumentName());
						
					}else{
						sb.append("Account #");
						
						sb.append(preview.getRowOrder().getId());
					}
					
					JLabel instrument=new JLabel(sb.toString());
					instrument.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
					
					ComponentPanel titlePanel=new ComponentPanel();
					titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.X_AXIS));
					
					titlePanel.add(Box.createHorizontalStrut(5));
					titlePanel.add(instrument);
					titlePanel.add(Box.createHorizontalGlue());
					
					previewPanel.add(titlePanel);
					
					previewPanel.add(preview);
					previewPanel.add(Box.createVerticalStrut(3));
					previewPanel.add(new ToolsBarSeparator(Orientation.HORIZONTAL));
				}
				previewPanel.add(Box.createVerticalGlue());
				
				
				// onCommand expects the commands "Ok" and "Cancel".
				buttons=new OkCancelPane(0, 10, "Ok", "Cancel", IconLoader.loadIcon("ok"), IconLoader.loadIcon("cancel"));
				buttons.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
				buttons.addActionListener(getActionListener());
				
				JScrollPane scrollPane=new JScrollPane(previewPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
				scrollPane.setWheelScrollingEnabled(true);
				scrollPane.getVerticalScrollBar().setUnitIncrement(10);
				
				
				//Make scroll pane to not disappear
				final int scrollPaneHeight=200;
				scrollPane.setMaximumSize(new Dimension(scrollPane.getMaximumSize().width,scrollPaneHeight));
				scrollPane.setMinimumSize(new Dimension(scrollPane.getMinimumSize().width,scrollPaneHeight));
				scrollPane.setPreferredSize(new Dimension(scrollPane.getPreferredSize().width,scrollPaneHeight));
				
				setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
				add(headerPanel);
				add(scrollPane);
				add(buttons);
				
				// Popup width includes the vertical scroll bar width
				setPopupWidth(scrollPane.getPreferredSize().width+scrollPane.getVerticalScrollBar().getPreferredSize().width);
				
				// Set only when the whole layout completes.
				built=true;
			}
			
			
			
			/**
			 * React to Button Actions from Ok or Cancel.
			 */
			@Override
			protected void onCommand(String command){
				if (command.equals("Ok")){
					// Invalid fields keep the popup open; validateFields has already shown the
					// error.
					if (!validateFields()){
						return;
					}
					
					confirmed=true;
					hidePopup();
				}
				else if (command.equals("Cancel")){
					hidePopup();
				}
				//Order type selected for this order or group, reformat order type specific properties as needed.
				else if (command.startsWith("Order Type")){
					updateOrderType(command);
				}
				else
					super.onCommand(command);
			}

	              
	        /**
	         * Order Type has been changed at individual pane
	         * 
	         * @param command sent from the sender, composed of the order type command plus the Id from the order.
	         */
	        private void updateOrderType(String command){
	           try{
	               //If no ID then it is not possible to locate the pane to be updated! 
	               if(command.length()<="Order Type".length()+1) return;
	               
	               String targetOrderId=command.substring("Order Type".length()+1);
	               
	               //Search for this order
	               for (int i = 0; i < previews.size(); i++){
	                  AmendRow mapping = (AmendRow) previews.get(i);
	                  
	                  String currentOrderId=mapping.order.getOrderId();
	                  if(currentOrderId!=null && currentOrderId.equals(targetOrderId)){
	                     // Only the first row with a matching id is refreshed; rows whose id is
	                     // null never match.
	                     mapping.refreshEnabled(); //Order spotted, then update it
	                     break;
	                  }
	               }

	           }
	           catch(Throwable e){
	              ErrorReporter.report(e,this.getClass(),"CVSRolloverPreview - update IndividualPane fields");
	           }
	        }
	        


			/**
			 * @return true if user clicked Ok, value not reset to false upon a successive 
			 * 		click on the available Cancel button.
			 */
			public boolean isConfirmed(){
				// Stays true once Ok succeeds, even if Cancel is clicked later.
				return confirmed;
			}	    
			

			/**
			 * @return preview rows selected for the new orders being generated.
			 */
			public ObjectListView getSelectedPreviews(){
				ObjectList tickets=new ObjectList();
				for (int k=0; k<previews.size(); k++){
					AmendRow preview=(AmendRow)previews.get(k);
					// Only ticked rows count, and a group row adds one ticket per order in the
					// group.
					if (preview.selectBox.isSelected())
						tickets.addAll(preview.createTicket());
				}
				return tickets.getView();
			}
			
			/**
			 * @return true if container fields and group fields are valid.
			 */
		    private boolean validateFields(){
			   try{
	    		   String message=null;
	    		   boolean fieldTypeMissing=false;
	    		   boolean fieldsMissing=false;
		    	   // Stops at the first row with a problem. The price comes from bidField for
		    	   // limit types; the limit comes from askField for stop-with-limit types and
		    	   // those isHodLodOrQorMoc accepts.
		    	   for (int k=0; k<previews.size(); k++){
		    		   AmendRow preview=(AmendRow)previews.get(k);
		    		   
		    		   OrderType orderType=preview.orderTypeBox.getOrderType();
		    		   AccountDescription order=preview.getRowOrder();
		    		   PriceEditor bid=preview.bidField;
		    		   PriceEditor ask=preview.askField;
		    		   
		    		   if(OrderEntryUtilities.isLimitType(orderType) && bid!=null){
		    			   fieldsMissing=Double.toString(bid.getValue()).isEmpty() || Double.isNaN(bid.getValue());
		    		   }
		    		   if(OrderEntryUtilities.isStopWithLimitType(orderType) ||
		    		      OrderEntryUtilities.isHodLodOrQorMoc(orderType, order)){
		    			   fieldTypeMissing=Double.toString(ask.getValue()).isEmpty() || Double.isNaN(ask.getValue());
		    		   }
		    		   
		    		   if(fieldsMissing && fieldTypeMissing){
		    			   message=Messages.getMessage("OrderEntry","invalid_order")+" "+
		    					   Messages.getMessage("OrderEntry","missing_price")+" "+
		    					   Messages.getMessage("OrderEntry","missing_limit");
		    			   break;
		    		   }else if(fieldsMissing){
		    			   message=Messages.getMessage("OrderEntry","invalid_order")+" "+Messages.getMessage("OrderEntry","missing_price");
		    			   break;
		    		   }else if(fieldTypeMissing){
		    			   message=Messages.getMessage("OrderEntry","invalid_order")+" "+Messages.getMessage("OrderEntry","missing_limit");
		    			   break;
		    		   }
		    	   }
		    	   
		    	   if(message!=null){
		    		   new MessageWindow(message, MessageWindow.errorLevel).show(
			    				CVSApplication.getInstance().getActiveWindow2(), 
			    				Messages.getMessage("OrderEntry","Order Entry Error"), true);
		    		   return false;
		    	   }
		    	   
		    	   return true;
		    	   
			   }
			   catch (Throwable e) {
		    	   	ErrorReporter.report(e, this.getClass(), "CVSRolloverPreview - validateFields: price and limit price");
		    		// If validation throws, the error is reported and Ok still proceeds.
		    		return true;
		       }
		    }
		    
		    

			/**
			 * Output lookup results, reject any failed orders (those without a strategy).
			 * 
			 * @return results, with successful results passed through, and errors error-notified.
			 */
			private ObjectListView buildFinalResults(ObjectList lookupResults){
				ObjectList failed=new ObjectList();
				ObjectList passed=new ObjectList(lookupResults.size());
				try{
					//Sort failed and passed results
					for (int k=0; k<lookupResults.size(); k++){
						OrderLookupResult lookupResult=(OrderLookupResult)lookupResults.get(k);
						// Any status other than SUCCESS counts as failed.
						if (lookupResult.getStatus()==LookupStatus.SUCCESS)
							passed.add(lookupResult);
						else
							failed.add(lookupResult);
					}
					
					//Build notice for instruments without rollovers
					if (failed.size()>0){
						// Failed names are joined into one notice: names A, B and C become "A, B,
						// C." and fill the "instrument" placeholder.
						String rejected="";
						for (int k=0; k<failed.size(); k++){
							rejected+=((OrderLookupResult)failed.get(k)).getOrder().getPrice().getName();
							if (k==failed.size()-1)
								rejected+=".";
							else
								rejected+=", ";
						}

						
						HashMap<String,String> valueMap=new HashMap<>(1);
						valueMap.put("instrument",rejected);
						String message=Messages.getMessage("OrderEntry","id_rollover_no_exchange_strategy",valueMap);
						new MessageWindow(message,true,MessageWindow.errorLevel).show(
							CVSApplication.getInstance().getActiveWindow2(), 
							Messages.getMessage("OrderEntry","id_rollover_rejected"),
							true);
					}
				}
				catch (Throwable e) {
					ErrorReporter.report(e, this.getClass(), "CVSRolloverPreview - get final results");
				}
				// The passed results are returned even if building or showing the notice throws.
				return passed.getView();
			}
			
			
			/**
			 * True only if preview was constructed properly.
			 */
			private boolean built=false;
			
			
			/**
			 * @return true only if preview was constructed properly.
			 */
			public boolean isBuilt(){
				return built;
			}
			
			
			/**
			 * Build previews for orders rolling to the given contract.
			 */
			private void buildSingleInstrumentPreview(ObjectListView orders, Contract contract){
				try{
					previews=new ObjectList(1);
					NullSafeHashtable groupedOrders=new NullSafeHashtable();
					for (int k=0; k<orders.size(); k++){
						OrderEntry order=(OrderEntry)orders.get(k);
						MultiLegOrder rolloverTicket;
						
						//Group orders?.
						if (order.getOrderRef()!=null){
							ObjectList orderGroup=(ObjectList)groupedOrders.get(order.getOrderRef());
							if (orderGroup==null){
								orderGroup=new ObjectList();
								groupedOrders.put(order.getOrderRef(), orderGroup);
							}
							orderGroup.add(order);
						
						}
						else{
							//Rollover ticket, or none if it cannot be built
							rolloverTicket=OrderFactory.buildRollover(order, contract);
							if (rolloverTicket!=null){
								// Clear the give-up account, staging id and external ref on the
								// single-order ticket before it is previewed.
								rolloverTicket.removeAccount(OrderFeature.GIVE_UP);
								rolloverTicket.setStagingId(null);
								rolloverTicket.setExternalRef(null);
								previews.add(new AmendRow(this, order, rolloverTicket));
							}
						}
					}
					//Process any grouped orders
					for (Map.Entry entry:(Set<Map.Entry>)groupedOrders.entrySet()){
						String ref=(String)entry.getKey();
						ObjectList orders1=(ObjectList)entry.getValue();
				    	ObjectList roverTickets=new ObjectList();
						
				    	// Walk backwards so removeRange(k, 1) cannot shift entries not yet
				    	// visited. Inserting at 0 keeps each ticket at the same index as its
				    	// order, which createTicket relies on.
				    	for (int k=orders1.size()-1; k>=0; k--){
				    		OrderEntry order=(OrderEntry)orders1.get(k);
				    		MultiLegOrder roverTicket=OrderFactory.buildRollover(order, contract);
							if (roverTicket!=null)
								roverTickets.insert(roverTicket, 0);
							else
								orders1.removeRange(k, 1);	//Drop orders without a rollover ticket
						}
				    	previews.add(new OrderGroupPreview(this,ref,orders1.getView(),roverTickets.getView()));
					}
				}catch (Throwable e){
					ErrorReporter.report(e, this.getClass(), "CVSRolloverPreview - build preview for single instrument");
				}

			}
			

			/**
			 * Build normal previews as the order tickets data and lookup results available.
			 */
			private void buildMultiInstrumentPreview(ObjectListView orders){
				try{
					previews=new ObjectList(1);
					NullSafeHashtable groupedOrders=new NullSafeHashtable();
					NullSafeHashtable groupedLookupResults=new NullSafeHashtable();
					for (int k=0; k<orders.size(); k++){
						OrderLookupResult result=(OrderLookupResult)orders.get(k);
						OrderEntry order=result.getOrder();
						MultiLegOrder rolloverTicket;
						
						//Group orders?
						if (order.getOrderRef()!=null){
							ObjectList orderGroup=(ObjectList)groupedOrders.get(order.getOrderRef());
							if (orderGroup==null){
								orderGroup=new ObjectList();
								groupedOrders.put(order.getOrderRef(), orderGroup);
								// Only the first order's lookup result is kept per ref, so the
								// whole group rolls with that strategy.
								groupedLookupResults.put(order.getOrderRef(),result);
							}
							orderGroup.add(order);
						}
						else{
							rolloverTicket=OrderFactory.buildRollover(order, result.getStrategy());
							if (rolloverTicket!=null){
								rolloverTicket.removeAccount(OrderFeature.GIVE_UP);
								rolloverTicket.setStagingId(null);
								rolloverTicket.setExternalRef(null);
								previews.add(new AmendRow(this, order, rolloverTicket));
							}
						}
					}
					//Process any grouped orders
					for (Map.Entry entry:(Set<Map.Entry>)groupedOrders.entrySet()){
						String ref=(String)entry.getKey();
						ObjectList orders2=(ObjectList)entry.getValue();
				    	ObjectList rolloverTickets=new ObjectList();
						
				    	for (int k=orders2.size()-1; k>=0; k--){
				    		OrderEntry order=(OrderEntry)orders2.get(k);
				    		MultiLegOrder rolloverTicket=OrderFactory.buildRollover(order, ((OrderLookupResult)groupedLookupResults.get(ref)).getStrategy());
							if (rolloverTicket!=null)
								rolloverTickets.insert(rolloverTicket, 0);
							else
								orders2.removeRange(k, 1);
						}
						previews.add(new OrderGroupPreview(this,ref,orders2.getView(),rolloverTickets.getView()));
					}
				}catch (Throwable e){
					ErrorReporter.report(e,this.getClass(),"CVSRolloverPreview - build preview for multiple instruments");
				}
			}
		}
