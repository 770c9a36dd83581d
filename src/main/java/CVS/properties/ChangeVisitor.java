package CVS.properties;

import java.util.Objects;

/**
 * Copies the value of each visited property into the group's property of the same name.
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
  owner.updateProperty(property.getName(), property);
}

}
