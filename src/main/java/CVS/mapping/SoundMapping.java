/*
 * Pairs one sound event with a file path; the event is fixed at construction, while the path can
 * be replaced.
 */
package CVS.mapping;

class SoundMapping {

    private SoundEvent event;
    private String path;

    public SoundMapping(SoundEvent event, String path) {
        this.event = event;
        this.path = path;
    }

    public SoundEvent getEvent() {
        return event;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
