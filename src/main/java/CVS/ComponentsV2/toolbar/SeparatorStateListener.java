package CVS.ComponentsV2.toolbar;

/**
 *  Listener of separator events of a tool bar
 */

public interface SeparatorStateListener {
    
    /**
        Separator collapsed
    */
    public void onCompress();

    
    /**
        Separator expanded
    */
    public void onExpand();
    
    
    /**
        Separator asks to customize
    */
    public void onCustomize();
}
