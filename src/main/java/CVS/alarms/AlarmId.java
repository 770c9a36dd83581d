/*
 * Wraps one int identifier, set once at construction and read through getValue.
 */
package CVS.alarms;

public class AlarmId {
    private int value;
    
    public AlarmId( int i) {
       value = i;
    } 
   
    public int getValue() {
       return value;
    }
}
