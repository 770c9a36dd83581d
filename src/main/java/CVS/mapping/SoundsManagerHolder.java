package CVS.mapping;

import CVS.resource.CachedValue;

/**
 * Supplies the shared SoundsManager and clears its mappings on reset.
 */
class SoundsManagerHolder extends CachedValue {

    /**
     * Each creation runs the constructor, which may create and write the config file.
     */
    @Override
    protected SoundsManager create() {
        return new SoundsManager();
    }

    /**
     * Reset empties the mappings but keeps the instance, and nothing is reloaded here.
     */
    @Override
    protected void dispose(Object soundsManager) {
        ((SoundsManager) soundsManager).reset();
    }
}
