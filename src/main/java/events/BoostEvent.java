package events;

/**
 * Posted through EventBus when the user confirms leaving the app.
 */
public class BoostEvent {
    public final boolean shouldFinish;

    public BoostEvent(boolean shouldFinish) {
        this.shouldFinish = shouldFinish;
    }
}
