/*
 * Exposes a PrintSettings store through the FontSettings interface by mapping each getter and
 * setter onto a fixed property key: "font size", "font family", "font bold" and the two override
 * flags. Reads and writes go straight to the shared store, so a change made here is seen by every
 * other holder of the same PrintSettings.
 */
package CVS.news.ui;

import java.util.Objects;

import CVS.ComponentsV2.font.FontSettings;

class FontSettingsAdapter implements FontSettings {
    final PrintSettings settings;

    FontSettingsAdapter(PrintSettings settings){
        // A null settings object fails here with a NullPointerException rather than on the first
        // getter or setter call.
        this.settings = Objects.requireNonNull(settings);
    }

    @Override
    public void setSize(int size){
        settings.setInt("font size",size);
    }

    @Override
    public void setOverrideSize(boolean b){
        settings.setBoolean("override font size", b);
    }

    @Override
    public void setOverrideFamily(boolean b){
        settings.setBoolean("override font family", b);
    }

    @Override
    public int getSize(){
        return settings.getInt("font size");
    }

    @Override
    public void setFamily(String familyName){
        settings.setString("font family", familyName);
    }

    @Override
    public String getFamily(){
        return settings.getString("font family");
    }

    @Override
    public boolean isOverrideSize(){
        return settings.getBoolean("override font size");
    }

    @Override
    public boolean isOverrideFamily(){
        return settings.getBoolean("override font family");
    }

    @Override
    public void setBold(boolean b){
        settings.setBoolean("font bold", b);
    }

    @Override
    public boolean isBold(){
        return settings.getBoolean("font bold");
    }
}
