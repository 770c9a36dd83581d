package CVS.util;

/**
 * Task schedulabil
 */
public interface Task
{
    /**
     * Numele task-ului
     * @return numele
     */
    String getName();
    
    /**
     * Executa task-ul
     */
    void execute();
}
