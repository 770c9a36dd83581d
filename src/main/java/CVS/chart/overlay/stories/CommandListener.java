package CVS.chart.overlay.stories;

/**
 * A simple listener interface to receive notifications of command messages.
 */


public
interface CommandListener {

       /**
        * Handles the event of an active control just invoking a command operation.
        * @param  command the brief name of the performed command operation.
        */
       public  void  onCommand(String command);
}
