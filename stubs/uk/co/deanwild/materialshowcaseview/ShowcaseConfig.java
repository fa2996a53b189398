package uk.co.deanwild.materialshowcaseview;

/**
 * Stand-in for the tutorial-overlay library's sequence settings.
 */
public class ShowcaseConfig {
    long delay;

    /** Milliseconds before each item shows. */
    public void setDelay(long delay) {
        this.delay = delay;
    }
}
