package CVS.quotes;

/**
 * Volume result interface.
 */
public interface VolumeResult {
   /**
    * Gets number of source volume members.
    * 
    * @return number of members.
    */
   int size();
   
   /**
    * Gets volume source by index.
    * 
    * @param index given index.
    * @return desired volume member.
    */
   ValueSource get(int index);
   
   /**
    * Valid indexes for get run from 0 to size() - 1.
    */
   void release();
}
