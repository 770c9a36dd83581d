package CVS.ui.options;

import CVS.LifecycleObject;
import CVS.properties.PropertyContainer;

/**
 * Interest rate settings backed by the table properties.
 */
class InterestRateSettings extends LifecycleObject {

    private TableProperties owner;
    private boolean defaultRateFlag;
    private float storedRate;
    private float currentRate;

    public InterestRateSettings(TableProperties owner){
        this.owner = owner;
        // The owner must be non-null here because loadSettings reads its store at once.
        loadSettings();
    }

    @Override
	public void release() {
        if (isReleased2()) {
            return;
        }
        owner = null;
        super.release();
    }

    /**
     * Loads the default rate flag and the stored interest rate from the properties.
     */
    public void loadSettings() {
        PropertyContainer propStore = owner.getPropertyStore();

        defaultRateFlag = (Boolean) propStore.getProperty("Default_rate_of_interest").getValue();
        storedRate = ((Double) propStore.getProperty("Rate_of_interest").getValue()).floatValue();
        currentRate = storedRate;
    }

    /**
     * Returns the current rate when the default rate is used, else the stored rate.
     */
    public float getRate() {
        // currentRate starts at the loaded rate and is then updated by setRate.
        return defaultRateFlag ? currentRate : storedRate;
    }

    public void setRate(float value) {
        // currentRate always changes, but the store is written only in default mode. storedRate is
        // never touched here.
        currentRate = value;
        if (defaultRateFlag) {
            owner.getPropertyStore().getProperty("Rate_of_interest").setValue(new Double(value));
        }
    }

    public boolean isDefaultRate() {
        return defaultRateFlag;
    }

    public void saveSettings(boolean defaultRate, float rate) {
        // The fields and the property store are updated together so they stay consistent.
        defaultRateFlag = defaultRate;
        storedRate = rate;

        PropertyContainer data = owner.getPropertyStore();
        data.getProperty("Default_rate_of_interest").setValue(defaultRate ? Boolean.TRUE : Boolean.FALSE);
        data.getProperty("Rate_of_interest").setValue(new Double(rate));
    }
}
