/**
 * Callback interface that receives the UI component an event came from.
 */
public interface EventHandler {
    void handle(UiComponent source);
}
