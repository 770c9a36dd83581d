/*
 * Groups entries of a StyledTextPanel under a flags byte and an optional background colour. The
 * entries are kept in an ObjectList in the order added and read back by index. release frees that
 * list, then hands on to LifecycleObject.
 */
package CVS.ComponentsV2;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

import java.awt.Color;
import java.util.Objects;

public class ItemGroup extends LifecycleObject
{
  ObjectList children = new ObjectList(1);
  private byte flags;
  private Color background;

  ItemGroup(StyledTextPanel panel, byte flags)
  {
    // A group built this way has a null background.
    this(panel, null, flags);
  }

  ItemGroup(StyledTextPanel panel, Color background, byte flags)
  {
    Objects.requireNonNull(panel);
    this.background = background;
    this.flags = flags;

  }
  @Override
  protected void release()
  {
    // Once released, a second call returns here and does not release the children list again.
    if (isReleased2())
    {
      return;
    }
    children.release();
    super.release();
  }
  public void addChild(ItemBase newEntry)
  {
    children.add(newEntry);
  }

  public int childCount()
  {
    return children.size();
  }

  public ItemBase getChild(int i)
  {
    return (ItemBase) children.get(i);
  }

  public byte getFlags()
  {
    return flags;
  }

  public Color getBackground()
  {
    return background;
  }
}
