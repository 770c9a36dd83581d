/*
 * Presents the font keys of an AppearanceSettings through the FontSettings interface. Each setter
 * writes through the owner's setValue and each getter reads the owner's getValue and casts the
 * result. It keeps no state besides the owner, so changes show up at once in the owner's container
 * and in its saved XML.
 */
package CVS.q.epx;

import CVS.ComponentsV2.font.FontSettings;

import java.util.Objects;

class FontAdapter implements FontSettings
{

    final AppearanceSettings owner;

    FontAdapter(AppearanceSettings owner)
    {
        // Rejects a null owner at construction rather than on the first call.
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void setSize(final int newSize)
    {
        // Goes through setValue, so an unchanged size is not written again.
        owner.setValue("font size", newSize);
    }

    @Override
    public void setOverrideSize(boolean newOverrideSize)
    {
        owner.setValue("override font size", newOverrideSize);
    }

    @Override
    public void setOverrideFamily(boolean newOverride)
    {
        owner.setValue("override font family", newOverride);
    }

    @Override
    public int getSize()
    {
        // The unboxing cast throws when the key is missing, because getValue then returns null;
        // the same holds for the boolean getters.
        return (Integer)owner.getValue("font size");
    }

    @Override
    public void setFamily(String newFamily)
    {
        owner.setValue("font family", newFamily);
    }

    @Override
    public String getFamily()
    {
        return (String)owner.getValue("font family");
    }

    @Override
    public void setBold(boolean newBold)
    {
        owner.setValue("Bold", newBold);
    }

    @Override
    public boolean isBold()
    {
        return (Boolean)owner.getValue("Bold");
    }

    @Override
    public boolean isOverrideSize()
    {
        return (Boolean)owner.getValue("override font size");
    }

    @Override
    public boolean isOverrideFamily()
    {
        return (Boolean)owner.getValue("override font family");
    }
}
