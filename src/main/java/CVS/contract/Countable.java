package CVS.contract;

/** 
 An object that has a count
*/
public interface Countable
{
    /**
     * Each implementer defines what is counted.
     */
    int count();
}
