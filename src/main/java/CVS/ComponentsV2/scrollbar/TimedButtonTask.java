package CVS.ComponentsV2.scrollbar;

import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 *  Tarea que dispara la accion del boton.
 */

class TimedButtonTask extends ScheduledTask 
{
  
  /** Boton */
  final TimedButton owner;
  
  /**
   * 
   * @param owner Boton
   */
  
  TimedButtonTask(TimedButton owner) 
  {
    super();
    // A null owner is rejected at construction.
    Objects.requireNonNull(owner);
    this.owner = owner;
  }
  
  /**
   * Disparar la accion del boton.
   */
  
  @Override
  public void execute() 
  {
    // Each scheduled run fires the owner's action once.
    owner.fireAction();
  }

}
