package CVS.ComponentsV2.scrollbar;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.Objects;

/**
 * <p>
 * Esta clase escucha cualquier accion sobre el modelo de una barra de
 * desplazamiento.
 * </p>
 */

class ScrollBarMouseListener extends MouseListenerAdapter 
{
  
  /** Panel */
	final ScrollBarPanel panel;
  
  /**
   * Constructor.
   * @param panel Panel
   */
  
	ScrollBarMouseListener(ScrollBarPanel panel) 
  {
    super();
		// A null panel is rejected at construction rather than on the first event.
		Objects.requireNonNull(panel);
		this.panel = panel;
	}

  /**
   * Interpreta una pulsacion del boton del mouse.
   * @param e Evento
   */

  @Override
  public void handlePressed(MouseEvent e) 
  {
    panel.handlePress(e.getX(),e.getY());
  }
  
  /**
   * Interpreta la liberacion del boton del mouse.
   * @param e Evento
   */

  @Override
  public void handleReleased(MouseEvent e) 
  {
    panel.handleRelease(e.getX(),e.getY());
  }
  
	/**
	 * Interpreta el arrastre del mouse sobre la barra.
	 * @param e Evento
	 */

	@Override
	public void handleDragged(MouseEvent e) 
  {
		panel.handleDrag(e.getX(),e.getY());
	}

  /**
   * Interpreta el movimiento del mouse sobre la barra.
   * @param e Evento
   */

	@Override
	public void handleMoved(MouseEvent e) 
  {
		panel.handleMove(e.getX(),e.getY());
	}

  /**
   * Interpreta el momento en que sale el mouse.
   * @param e Evento
   */

	@Override
	public void handleExited(MouseEvent e) 
  {
    panel.handleExit();
	}
  
	/**
	 * Interpreta el movimiento de la rueda del mouse.
	 * @param e Evento
	 */

	@Override
	public void handleWheel(MouseWheelEvent e) 
  {
		// getUnitsToScroll combines the wheel rotation with the scroll amount; it is negative when
		// the wheel turns up or away from the user.
		panel.handleWheel(e.getX(),e.getY(),e.getUnitsToScroll());
	}
  
  
  /**
   * Interpreta el momento en que se hace click del boton derecho sobre la barra.
   * @param e Evento
   */

	@Override
	public void handleClicked(MouseEvent e) 
  {
		// Only clicks whose modifiers include button 3 are passed on here. Press and release are
		// passed on for every button, so a right click also sets the position.
		if((e.getModifiers()&MouseEvent.BUTTON3_MASK)==MouseEvent.BUTTON3_MASK) {
			panel.handleRightClick(e.getX(),e.getY());
		}
	}

}
