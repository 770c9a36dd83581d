/*
 * Opens or refreshes the trades recap dialog for a TradesRecapContext2 source. show warns and
 * stops when the source has no account, when a non-update call finds no dialog showing, or when an
 * OPM selection or view has nothing selected. Only a call with updateOnly true can create the
 * dialog; otherwise the existing dialog is brought to front and given the new source. A dialog
 * whose canClose() is true counts as gone, and update, refresh and setPricePrecision act only
 * while one is showing.
 */
package CVS.trades.recap2;

import CVS.LifecycleObject;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.i18n.Messages;
import CVS.order.SelectionScope;
import CVS.orderentry2.AccountDescription;
import CVS.util.ErrorReporter;

import java.awt.Component;
import java.util.HashMap;
import java.util.Set;

/**
 * Displays the trades recap; owns the TradesRecapDialog
 */
public class TradesRecapDisplayer extends LifecycleObject{
	
	
	 
	private  Component parent;
	
	private TradesRecapDialog recapWindow;
	private TradesRecapContext context;
	/**
	 * Starts at 0 and is handed to each newly created dialog, so a value set earlier still applies
	 * to a dialog opened later.
	 */
	private int avgPrecision;
	
	
	public TradesRecapDisplayer(TradesRecapContext context, Component parent){
		this.context=context;
		this.parent=parent;
	}
	
	@Override
	public void release(){
		if(isReleased2()) return;
		
		parent=null;
		
		if(recapWindow!=null){
			recapWindow.closeWindow();
		}
		context=null;
			
		
		super.release();
	}
	
	
	/**
	 * 
	 * @param source
	 * @param updateOnly 
	 */
	public void show(TradesRecapContext2 source, boolean updateOnly){
		
		try{
			AccountDescription account=source.getAccount();
			
			if(account==null){
				String msg=Messages.getMessage("PositionMonitor","id_trades_recap_no_account_warning");
				MessageWindow msgWindow= new MessageWindow(msg, MessageWindow.warningLevel);
				msgWindow.setTitle(Messages.getMessage("PositionMonitor", "id_trades_recap"));
				msgWindow.buildContent(parent,true);
				msgWindow.closeWindow();
				
				return;
			}
			// With updateOnly false and no dialog showing, this branch always returns after the
			// no-fills warning, so creation below is reached only on update calls.
			if(!updateOnly) {
				if(isShowing()){ //show only one recap window
					recapWindow.bringToFront();
				}
				else{//not showing but called to display..let user know there are no trades
					HashMap map=new HashMap(1);
					map.put("account", account.toString());
					String msg=Messages.getMessage("PositionMonitor","id_trades_recap_no_fills_found",map);
					MessageWindow msgWindow= new MessageWindow(msg, MessageWindow.warningLevel);
					msgWindow.setTitle(Messages.getMessage("PositionMonitor", "id_trades_recap"));
					msgWindow.buildContent(parent,true);
					msgWindow.closeWindow();
					
					return;
				}
			}
			
			//if we have no fills to show then let user know about it
			SelectionScope ct=source.getContextType();
			Set selection=source.getSelection();
			String ownerName=source.getOwnerName();
			if(ct==SelectionScope.OPM_SELECTION || ct==SelectionScope.OPM_VIEW){
				if(	isShowing()){
					recapWindow.bringToFront();
				}
				else{
					// An OPM source with an empty or null selection gets a frame-specific warning.
					// The frame defaults to "OPM" when the owner name is null, and the plain text
					// is kept for any other scope.
					if(selection==null || selection.size()==0){
						HashMap map=new HashMap(1);
						
						if(ownerName!=null)
							map.put("frame", ownerName);
						else
							map.put("frame","OPM");
						
						String msg="No fills found/selected.";
						if(ct==SelectionScope.OPM_SELECTION)
							msg=Messages.getMessage("PositionMonitor","id_trades_recap_no_fills_selected_in_frame",map);
						
						else if(ct==SelectionScope.OPM_VIEW)
							msg=Messages.getMessage("PositionMonitor","id_trades_recap_no_fills_in_frame",map);
							
						//show error
						MessageWindow msgWindow= new MessageWindow(msg, MessageWindow.warningLevel);
						msgWindow.setTitle(Messages.getMessage("PositionMonitor", "id_trades_recap"));
						msgWindow.buildContent(parent,true);
						msgWindow.closeWindow();
						return;	
					}
				}
				
					
				
			}
			
			// A closable dialog is dropped so that a fresh one is created below instead of reusing
			// it.
			if(recapWindow!=null && recapWindow.canClose()){
				recapWindow=null;
			}
			
			
			if(recapWindow==null){
				
				recapWindow=new TradesRecapDialog(context, source, avgPrecision);
				recapWindow.setWindowType(2);
				recapWindow.showPopupOnTop(parent,false);
			}
			else{
				recapWindow.bringToFront();
				update(source);
				
			}
		}
		catch(Throwable th){
			ErrorReporter.report(th, getClass(), "CVSTradesRecapDisplayer->show trades recap for "+source);
		}
		
	}
	
	/**
	 * returns true if window has been opened
	 * @return whether the recap window is showing
	 */
	public boolean isShowing() {
		
		// A dialog that still exists but can close is treated as not showing.
		return recapWindow!=null && !recapWindow.canClose();
	}
	
	/**
	 * retrieve the source type
	 * @return
	 */
	public SelectionScope getSourceType(){
		if(isShowing()){
			return  recapWindow.getSourceType();
			
		}
		return null;
	}
	/**
	 * updates the recap window with the new source
	 * @param source the source to set
	 */
	public void update(TradesRecapContext2 source) { 
		try{
			
			if(isShowing()){
				recapWindow.setSource(source);
			}
		}
		catch(Throwable th){
			ErrorReporter.report(th, getClass(), "TradesRecap UPDATE with "+source);
		}
	}
	public void refresh() {
		try{
			
			if(isShowing()){
				recapWindow.refresh(); 
			}
		}
		catch(Throwable th){
			String ctx="";
			if(recapWindow!=null) ctx=""+recapWindow.getSource();
			
			ErrorReporter.report(th, getClass(), "TradesRecap UPDATE for current context "+ctx);
		}
	}

	public void setPricePrecision(int precision){
		try{
			
			// Returns early when the value is unchanged, so an unchanged precision is not pushed
			// to the dialog again.
			if(avgPrecision==precision) return;
			avgPrecision=precision;
			if(isShowing()){
				recapWindow.setDecimals(avgPrecision);
			}
			
		}
		catch(Throwable th){
			ErrorReporter.report(th, getClass(), "TradesSummaryDisplayer - update average buys/sells price precision");
		}
		
	}
}
