/*
 * Shows the order-confirmation dialog listing the orders in the given text panel, titled
 * Confirmation, over the active window. GridDataModel.placeOrders runs it through
 * SwingUtils.invokeAndWait and afterwards reads result.updating to decide whether to place the
 * orders.
 */
package CVS.orderentry.grid;

import CVS.CVSApplication;
import CVS.ComponentsV2.StyledTextPanel;
import CVS.util.RunnableTask;

class ConfirmPlaceTask extends RunnableTask
{
    /*==================================================[ MEMBER VARIABLES ]======*/
    
    final StyledTextPanel orders;
    final UpdateState result;
    
    final GridDataModel grid;
    
    /*==================================================[ CONSTRUCTORS ]==========*/
    
    ConfirmPlaceTask( GridDataModel grid, StyledTextPanel orders, UpdateState result )
    {
        this.orders = orders;
        this.result = result;
        
        // The grid is checked here, but orders and result are not; a null result only fails later,
        // when the user confirms.
        if( grid == null )
            throw new NullPointerException();
        
        this.grid = grid;
    }
    
    /*==================================================[ OVERRIDES ]=============*/
    
    @Override
    protected void execute()
    {
        OrderPlacementDialog dialog = new OrderPlacementDialog( grid, orders );
        dialog.showPopupTitled( CVSApplication.getInstance().getActiveWindow2(),"Confirmation",true );
        // result.updating is written only on confirmation, so a cancelled dialog leaves it at
        // whatever UpdateState started with.
        if (dialog.isConfirmed())
        {
            result.updating = dialog.isConfirmed();
            dialog.requestClose();
        }
    }

}
