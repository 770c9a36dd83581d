package CVS.ComponentsV2.scrollbar;

import CVS.ComponentsV2.buttons.CellGridPanel;
import CVS.util.ScheduledTask;
import CVS.util.TimerRegistry;

import java.awt.Color;

import javax.swing.BorderFactory;

/**
 * Boton que repite su accion de forma periodica mientras esta presionado.
 */

class TimedButton extends CellGridPanel 
{

  /** Tarea que repite la accion */
  private ScheduledTask task;
  
  /**
   * Constructor.
   * @param label Etiqueta
   */

	public TimedButton(String label) 
  {
		super(label);
    this.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
    // The button always keeps a fixed size of 20 by 20.
    setFixedSize(20,20);
    setColors(Color.BLACK,Color.BLUE);
    setFocusPainted(false);
    task = null;
	}
  
  /**
   * Liberar memoria.
   */
	
  @Override
  public void dispose() 
  {
    super.dispose();
  }

  /**
   * Iniciar la tarea que repite la accion.
   */

	@Override
	protected void onPress() 
  {
    // A disabled button repeats nothing. Every press creates a new task that is attached with
    // arguments 200 and 100. Any exception while attaching is ignored, so the press then repeats
    // nothing.
    if (!isEnabled()) return;
    task = new TimedButtonTask(this);
		try {
			TimerRegistry.getInstance().getDefaultGroup()
				.attachRepeating(task, 200L, 100L);
		}
    catch(Throwable t) {
		}
	}

  /**
   * Detener la tarea que repite la accion.
   */
  
  @Override
  protected void onRelease()
  {
    // Cancel errors are ignored, and the task is nulled so that a second release does nothing.
    if(task!=null) {
      try {
        task.cancel();
      }
      catch(Throwable t) {
      }
      task = null;
    }
  }
  
  /**
   * Indicar que el componente dentro del objeto esta disponible.
   * @param enabled Booleano. True ó False
   */
  
  @Override
  public void setEnabled
    (boolean enabled) 
  {
    // The parent state is updated and the colors change here.
    super.setEnabled(enabled);
    if(enabled) {
      setColors(Color.BLACK,Color.BLUE);
    }
    else {
      setColors(Color.GRAY,Color.GRAY);
    }
    repaint();
  }
  
}
