package CVS.properties;

import java.util.Objects;

/**
 * Adds each visited property to the group (callers register a group's properties through it).
 */
class ChangeVisitor implements PropertyVisitor
{

final PropertyGroup owner;

ChangeVisitor(PropertyGroup owner)
{
  Objects.requireNonNull(owner);
  this.owner = owner;
}

@Override
public void visit(Property property)
{
  owner.addProperty(property);
}

}
