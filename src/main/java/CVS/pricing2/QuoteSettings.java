/*
 * Quote settings with a repeat-safe release() and copySettings delegating to copyFrom.
 */
package CVS.pricing2;

public class QuoteSettings extends ComputerBase
{
    public void release()
    {
        if (isReleased2()) {
            return;
        }
        super.release();
    }
    
    public void copySettings(QuoteSettings source)
    {
        super.copyFrom(source);
    }
}
