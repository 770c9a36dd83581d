package CVS.contract;

/** 
 This interface is implemented by a listener
 that would like to know about update/query success
 or errors.
*/
public interface UpdateListener
{
    /**
     Called when an update or query has succeeded
     @param req The editor object that instigated the
     query or update
     @param opcode The relevant opcode
     @param payLoad The payload to the order or query
    */
    public void onUpdate(PriceEditor req, String opcode, String payLoad);

    /**
     Called if an update failed
     @param editor The editor that describes what was attempted
     @param errorMsg Error message
    */
    public void onUpdate(PriceEditor editor, String errorMsg);

}
