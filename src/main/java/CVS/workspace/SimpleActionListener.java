package CVS.workspace;

/*
** Event listener to process a notification of an event with no additional
** data.
*/
public interface SimpleActionListener
{
   /**
   ** Called to initiate an action.
   */
   public void onAction();
}
