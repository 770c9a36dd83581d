package CVS.quotes.monitor;

/**
 * <b>-2</b> - initial, idle; no tick occurred<br>
 * <b>-1</b> - wait; expect tick recall start<br>
 * <b>1</b> - first recall<br>
 * <b>2</b> - second recall<br>
 * <b>3</b> - last recall<br>
 * <b>4</b> - stop blinking
 */
class TickState{
	       
	   private byte state = -2;
       /**
        * Set by every state change; consumeDirty reads and clears it.
        */
       private boolean dirty = false; //the state has been modified
      
	   public TickState(){}
	   
	   /**
	    * Cycle: -1 goes to 1, 2, 3, then -2, and 4 goes to -2. For -2 and any other value, neither
	    * state nor dirty changes. After requestStart, four calls bring the cell back to idle.
	    */
	   public void advance(){
	  
  	      switch(state){
	        case -1: 
	        	state = 1; 
		        dirty = true;
		        break; //1-st flash
	        case 1: state = 2; 
	        	dirty = true;
	        	break; //2-nd flash
	        case 2: state = 3; 
	            dirty = true;
	            break; //3-rd
	        case 3: state = -2; 
				dirty = true;
				break; //ceased; back to normal
            case 4: state = -2;
                dirty = true;
                break;
			default: //do nothing
	      }//switch
	 	      
	   }
	   
	   
	   public void requestStart(){
		   state = -1; //start blinking
		   dirty = true;  
	   }
	   
	   public void markDone(){
		   state = 4;
		   dirty = true;
	   }
	   
	   
	   /**
	    * Marks dirty even when the value is unchanged.
	    */
	   public void setState(byte state){
		     this.state = state;
		     dirty = true;
	   }
	   
	   
	   
	   public void reset(){
		  // An already idle cell is not reported dirty again.
		  if (this.state != -2){ 
		      this.state = -2;
		      dirty = true;
	      }
	   }
	   
	   
	   public byte getState(){
		   return state;
	   }
	   
	   public boolean consumeDirty(){
	      boolean d = dirty;
	      dirty = false;
	      return d;
	   }
	   
	   
	   
}
