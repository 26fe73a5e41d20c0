package unnamed;

/**
 * A line of text that the host shows over the current scene until it is due: after duration
 * milliseconds, or with -1 until the notices are cleared. A notice that closes on a key goes
 * with the next key press.
 */
public final class Notice {
    final String text;
    int framesLeft;
    final boolean closesOnKey;

    public Notice(String text, int duration, boolean closesOnKey) {
        this.text = text;
        this.framesLeft = duration < 0 ? -1 : duration / GameCore.FRAME_MS;
        this.closesOnKey = closesOnKey;
    }
}
