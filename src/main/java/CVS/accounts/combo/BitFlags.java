/*
 * Wraps an int bit mask that callers set, clear and test by mask.
 */
package CVS.accounts.combo;

public class BitFlags
{
  private int flags;
  
  public BitFlags(int flags)
  {
    this.flags = flags;
  }
  
  public void setFlag(int flagToChange, boolean enabled)
  {
    if (enabled) {
      this.flags |= flagToChange;
    } else {
      this.flags &= (flagToChange ^ 0xFFFFFFFF);
    }
  }
  
  public boolean hasFlag(int flagToCheck)
  {
    // True only if all bits of the mask are set, so a mask of 0 always matches.
    boolean result = (this.flags & flagToCheck) == flagToCheck;
    
    return result;
  }
}
