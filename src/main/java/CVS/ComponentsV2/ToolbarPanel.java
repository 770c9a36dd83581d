/*
 * A horizontal bar made of a ScrollBarPanel with a block button and a unit button on each side,
 * laid out as leftBlock, leftUnit, bar, rightUnit, rightBlock. The four buttons and a
 * KeyboardManager all report to one ToolbarValueListener, which holds this panel. handleCommand
 * moves the bar's position by one or by its visible size, then updateButtons enables or disables
 * each side. The public accessors map onto the bar under other names: getValue returns the bar's
 * max, setValue and getMaxValue use its visible size, and getMinValue and setStep use its
 * position.
 */
package CVS.ComponentsV2;

import CVS.ComponentsV2.listener.TimerListener;
import CVS.ComponentsV2.scrollbar.LeftBlockButton;
import CVS.ComponentsV2.scrollbar.LeftUnitButton;
import CVS.ComponentsV2.scrollbar.RightBlockButton;
import CVS.ComponentsV2.scrollbar.RightUnitButton;
import CVS.ComponentsV2.scrollbar.ScrollBarPanel;

import javax.swing.BoxLayout;

public class ToolbarPanel extends ComponentPanel
{
  private ScrollBarPanel scrollBar = new ScrollBarPanel();
  private LeftUnitButton leftUnit = new LeftUnitButton();
  private LeftBlockButton leftBlock = new LeftBlockButton();
  private RightUnitButton rightUnit = new RightUnitButton();
  private RightBlockButton rightBlock = new RightBlockButton();
  private CVS.ComponentsV2.display.KeyboardManager scrollBarHandler = new CVS.ComponentsV2.display.KeyboardManager(this);
  /**
   * A single listener is shared by every button and by the keyboard manager; dispose must remove
   * it from each of them.
   */
  private ToolbarValueListener valueListener = new ToolbarValueListener(this);
  
  public ToolbarPanel()
  {
    leftBlock.addListener(valueListener);
    leftUnit.addListener(valueListener);
    rightUnit.addListener(valueListener);
    rightBlock.addListener(valueListener);
    scrollBarHandler.addKeyStrokeListener(valueListener);
    buildLayout();
  }

  @Override
  public void dispose()
  {
    // The shared listener is first detached from every source, then the keyboard manager is
    // released and each part is disposed of. No superclass dispose is called.
    scrollBarHandler.removeKeyStrokeListener(valueListener);
    leftBlock.removeListener(valueListener);
    leftUnit.removeListener(valueListener);
    rightUnit.removeListener(valueListener);
    rightBlock.removeListener(valueListener);
    
    scrollBarHandler.release();
    
    scrollBar.dispose();
    leftUnit.dispose();
    leftBlock.dispose();
    rightUnit.dispose();
    rightBlock.dispose();
  }

  private void buildLayout()
  {
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    this.add(leftBlock);
    this.add(leftUnit);
    this.add(scrollBar);
    this.add(rightUnit);
    this.add(rightBlock);
  }

  public void addValueListener(TimerListener listener)
  {
    scrollBar.addListener(listener);
  }
  
  public void removeValueListener(TimerListener listener)
  {
    scrollBar.removeListener(listener);
  }
  
  public void setRange(long min, long max)
  {
    scrollBar.setRange(min, max);
  }
  
  public long getValue()
  {
    // Returns the bar's max, not its position.
    return scrollBar.getMax();
  }
  
  public void setValue(long value)
  {
    // Sets the bar's visible size.
    scrollBar.setVisibleSize(value);
  }

  public long getMaxValue()
  {
    // Returns the bar's visible size.
    return scrollBar.getVisibleSize();
  }
  
  public long getMinValue()
  {
    // Returns the bar's position.
    return scrollBar.getPosition();
  }

  public void setStep(long step)
  {
    // Moves the position and then refreshes both button pairs.
    scrollBar.setPosition(step);
    updateButtons();
  }

  public boolean canDecrement()
  {
    // True when the bar reports it is at its end; updateButtons then disables the right pair.
    return scrollBar.isAtEnd();
  }

  public boolean canIncrement()
  {
    // True when the bar reports it is at its start; updateButtons then disables the left pair.
    return scrollBar.isAtStart();
  }  

  void handleCommand(String command)
  {
    // Unit commands move the position by 1 and block commands by the visible size. For example,
    // with position 40 and visible size 10, "Left Block" requests 30 and "Right Unit" requests 41.
    // Any other string leaves the position alone but still refreshes the buttons, and a null
    // command throws a NullPointerException.
    if(command.equals("Left Unit"))
    {
      scrollBar.setPosition(scrollBar.getPosition() - 1);
    }
    else if(command.equals("Right Unit"))
    {
      scrollBar.setPosition(scrollBar.getPosition() + 1);
    }
    else if(command.equals("Left Block"))
    {
      scrollBar.setPosition(scrollBar.getPosition() - scrollBar.getVisibleSize());
    }
    else if(command.equals("Right Block"))
    {
      scrollBar.setPosition(scrollBar.getPosition() + scrollBar.getVisibleSize());
    }

    // The buttons are refreshed from whatever position the bar settled on.
    updateButtons();
  }
  
  public void updateButtons()
  {
    // Each side's block and unit buttons are always switched together: the left pair follows
    // canIncrement and the right pair follows canDecrement.
    if (canIncrement())
    {
      leftBlock.setEnabled(false);
      leftUnit.setEnabled(false);
    }
    else
    {
      leftBlock.setEnabled(true);
      leftUnit.setEnabled(true);
    }
    if (canDecrement())
    {
      rightBlock.setEnabled(false);
      rightUnit.setEnabled(false);
    }
    else
    {
      rightBlock.setEnabled(true);
      rightUnit.setEnabled(true);
    }

  }

}
