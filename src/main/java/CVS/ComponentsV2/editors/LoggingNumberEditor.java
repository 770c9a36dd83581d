/*
 * Integer editor that, once enableLogging has been called, writes each user change of its value to
 * a LogManager and to the service locator's alert sender. Typing, button clicks, the wheel and the
 * arrow keys go through applyUserChange, which records the value before the change and logs it
 * with the value after. Changes made while a button is held are logged by the endIncrease and
 * endDecrease overrides. While logging is off, onAction defers to the superclass; wheel and key
 * steps still pass through applyUserChange, but logChange then returns at once.
 */
package CVS.ComponentsV2.editors;

import CVS.ComponentsV2.Alignment2;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.util.LogManager;
import CVS.util.StringBuilderPool;

// Logging the number typed or number modified using UI components
public class LoggingNumberEditor extends IntegerEditor
{
	private boolean loggingEnabled;
	private String logPrefix; 
    private LogManager logger;
    private String logCategory;   
    /**
     * Subsystem and level passed to the alert sender; both stay 0 until enableLogging sets them.
     */
    private byte logSubsystem;
    private byte logLevel;
    
    public LoggingNumberEditor(String name, int value, int minimum, int maximum, int step) 
    {
        super(name, value, minimum, maximum, step, Alignment2.RIGHT);
        loggingEnabled = false;
        logPrefix = "";
        logger = null;
        logCategory = "";
    }
	
    public void enableLogging(String prefix, LogManager logger, String logCategory, byte subsystem, byte level)
    {        
    	this.loggingEnabled = true;
    	logPrefix = prefix;
        this.logger = logger;
        this.logCategory = logCategory;
        this.logSubsystem = subsystem;
        this.logLevel = level;
    }
        
    private void logChange(String originator, int initialValue, int newValue, String event)
    {
        if (!loggingEnabled)
        {
            return;
        }
        try
        {
            StringBuilder sb = StringBuilderPool.borrow();
            sb.append(logPrefix);
            sb.append(event + "; ");
                   
            // Typed changes log only the value read again now; button, wheel, key and held-button
            // changes log both the before and after values.
            if (!originator.equals("Field"))                
            {
                sb.append("Initial Value = " + initialValue + "; "
                        + "New Value = " + newValue);                
            }
            else
            {
                sb.append(" New Value = " + getFieldComponent().getValue());
            }
            // The same text goes to the log category and to the alert sender.
            logger.log(logCategory, sb.toString()); 
            ServiceLocator.getInstance().getAlertSender().logEvent(logSubsystem, logLevel, "Debug Message", sb.toString());
            StringBuilderPool.recycle(sb);
        }
        catch (Exception ex)
        {
        	ErrorReporter.report(ex, getClass());
        }
    }
    
    
    protected void onAction(String source)
    {
    	if (loggingEnabled)
    	{
    		// The field's own action and the button actions both go through applyUserChange, which
    		// performs the change and then logs it.
    		if (source.equals("Field"))
        	{ 	
        	    applyUserChange(source, "Value Changed by USER; event = Number Typed");  
        	}
        	else // Increase/decrease buttons 
        	{ 
        	    applyUserChange(source, "Value Changed by USER; event = Click on the Increase/Decrease Buttons"); 
        	}
    	}
    	else
    	{
    	    super.onAction(source);
    	}
    	
    }
    
    protected void applyUserChange(String originator, String event)
    {
        int initialValue = getFieldComponent().getValue();
        
        // Typed input fires the editor's actions directly. Any other originator goes to the
        // superclass onAction, which skips this class's override so the change is not routed back
        // here.
        if (originator.equals("Field"))
        { 
            fireActions();
        }
        else // Increase/decrease buttons
        {
            super.onAction(originator);
        }
        
        logChange(originator, initialValue, getFieldComponent().getValue(), event); // Last value is New Value            
    }        

    protected void endIncrease() 
    {
        // The value is captured before super.endIncrease steps it, so the log shows the change
        // from this step; the empty originator selects the before-and-after format.
        int initialValue = getFieldComponent().getValue();
        super.endIncrease();        
        logChange("", initialValue, getFieldComponent().getValue(), "Value Changed by USER; event = Mouse While Pressed on the Increase/Decrease Buttons");
    }
    
    protected void endDecrease()
    {
        int initialValue = getFieldComponent().getValue();
        super.endDecrease();
        logChange("", initialValue, getFieldComponent().getValue(), "Value Changed by USER; event = Mouse While Pressed on the Increase/Decrease Buttons");
    }

    @Override
    protected void increaseByWheel()
    {
        // Wheel and key steps reuse the button command names so that the superclass onAction
        // performs the step.
        applyUserChange("Increase", "Value Changed by USER; event = Mouse Wheel Move (Scroll)");
    }

    @Override
    protected void decreaseByWheel()
    {
        applyUserChange("Decrease", "Value Changed by USER; event = Mouse Wheel Move (Scroll)");
    }
     
    protected void increaseByKey()
    {
        applyUserChange("Increase", "Value Changed by USER; event = Up Arrow Key Pressed (INCREASE)");        
    }
    
    protected void decreaseByKey()
    {
        applyUserChange("Decrease", "Value Changed by USER; event = Down Arrow Key Pressed (DECREASE)");
    }  
}
