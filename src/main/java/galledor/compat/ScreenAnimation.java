package galledor.compat;

/**
 * Encapsulates time-based open animations for screens.
 * <p>
 * Call {@link #reset()} when the screen opens, then read {@link #getProgress()},
 * {@link #getAlpha()}, etc. Uses nanosecond-resolution time converted to milliseconds
 * for frame-rate independent animation.
 */
public final class ScreenAnimation {

    /**
     * Durations are in milliseconds; progress reaches its end value once elapsed time passes the
     * duration, since the ratio is clamped to 1.
     */
    private static final float SLIDE_DURATION_MS = 550f;
    private static final float ALPHA_DURATION_MS = 350f;
    private static final float BTN_DURATION_MS   = 400f;

    /**
     * Overshoot is the back-easing factor: higher values swing further past 1 before settling, so
     * getSlideY briefly goes slightly negative.
     */
    private static final float SLIDE_OVERSHOOT = 1.4f;
    private static final float BTN_OVERSHOOT   = 1.3f;

    private static final int BTN_SLIDE_OFFSET = 12;

    /**
     * Zero until reset() runs, so reading before reset measures from an arbitrary nanoTime origin
     * and usually yields finished values.
     */
    private long openTimeNanos;

    public void reset() {
        openTimeNanos = System.nanoTime();
    }

    public float getProgress() {
        // nanoTime differences stay correct across counter wraparound, unlike wall-clock time.
        float elapsedMs = (System.nanoTime() - openTimeNanos) / 1_000_000f;
        return easeOutBack(clamp01(elapsedMs / SLIDE_DURATION_MS), SLIDE_OVERSHOOT);
    }

    public float getAlpha() {
        float elapsedMs = (System.nanoTime() - openTimeNanos) / 1_000_000f;
        return easeOutQuad(clamp01(elapsedMs / ALPHA_DURATION_MS));
    }

    /** Slide-in offset: starts at [distance] and animates to 0. */
    public float getSlideY(int distance) {
        return distance * (1f - getProgress());
    }

    /** Per-button slide offset: staggered ease-out-back from [BTN_SLIDE_OFFSET] to 0. */
    public float getButtonSlideY(int index) {
        float elapsedMs = (System.nanoTime() - openTimeNanos) / 1_000_000f;
        // Stagger: button 0 starts at 100 ms, button 1 at 150 ms, button 2 at 200 ms; before its
        // delay the clamp holds progress at 0, giving the full 12-pixel offset.
        float btnDelay = 100f + index * 50f;
        return BTN_SLIDE_OFFSET * (1f - easeOutBack(clamp01((elapsedMs - btnDelay) / BTN_DURATION_MS), BTN_OVERSHOOT));
    }

    /** Per-button alpha fade-in, staggered so later buttons become visible after earlier ones. */
    public float getButtonAlpha(int index) {
        float elapsedMs = (System.nanoTime() - openTimeNanos) / 1_000_000f;
        float btnDelay = 100f + index * 50f;
        return easeOutQuad(clamp01((elapsedMs - btnDelay) / ALPHA_DURATION_MS));
    }

    private static float easeOutBack(float value, float overshoot) {
        float oneMinusValue = 1.0f - value;
        // Returns 0 at value 0 and 1 at value 1; between them it exceeds 1, producing the
        // overshoot.
        return 1.0f - (oneMinusValue * oneMinusValue * oneMinusValue * (1.0f + overshoot * oneMinusValue) - overshoot * oneMinusValue * oneMinusValue);
    }

    private static float easeOutQuad(float value) {
        return 1.0f - (1.0f - value) * (1.0f - value);
    }

    private static float clamp01(float value) {
        return Math.max(0.0f, Math.min(1.0f, value));
    }
}
