package CVS.util;

/**
 * Notificari schimbare performante
 */
public interface PerformanceObserver
{
    /**
     * Performanta scazuta
     * @param p durata, in ms
     */
    void onLowPerformance(int p);
    
    /**
     * Performanta normala
     * @param p durata, in ms
     */
    void onNormalPerformance(int p);
}
