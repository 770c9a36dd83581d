package CVS.util;

/**
 * Verificare posibilitate de renuntare
 */
public interface CancelCheck
{
    /**
     * Se renunta?
     * @return true/false
     */
    boolean isCancelled();
}
