package a.a.a.a;

/**
 * Stand-in for the tutorial-overlay library's sequence settings, under the name the app calls.
 */
public class i {
    long delay;

    /** Milliseconds before each item shows. */
    public void a(long delay) {
        this.delay = delay;
    }
}
