package sample;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.effect.DropShadow;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;

/*
 * Event handler for custom white buttons
 * provides the following behaviour:
 *  - on entered: hover gradient
 *  - on pressed: pressed gradient with white shadow
 *  - on exited / released: base gradient, no shadow
 *
 * implements EventHandler so it can be applied to JavaFX objects
 */
public class CustomWhiteMouseHandler implements EventHandler {
    /**
     * One shadow instance is shared by every button using this handler.
     */
    DropShadow shadow = new DropShadow();

    @Override
    public void handle(Event event) {
        // The colour is set on every event rather than once; the result is always a white shadow
        // on press.
        shadow.setColor(Color.WHITE);
        //base button
        Button sourceBtn = (Button)event.getSource();
        if(event.getEventType().equals(MouseEvent.MOUSE_ENTERED)) {
            // Each setStyle replaces the whole inline style, so border, radius and font size are
            // repeated in every state.
            sourceBtn.setStyle("-fx-border-color: #ffffff; -fx-background-radius: 10px; -fx-border-radius: 10px;" +
                    "-fx-background-color: radial-gradient(center 80% 50%, radius 100%, #808080, #EBECEE); -fx-font-size: 13px");
        } else if (event.getEventType().equals(MouseEvent.MOUSE_PRESSED)) {
            sourceBtn.setStyle("-fx-border-color: #ffffff; -fx-background-radius: 10px; -fx-border-radius: 10px;" +
                    "-fx-background-color: radial-gradient(center 80% 0%, radius 100%, #808080, #EBECEE); -fx-font-size: 13px");
            sourceBtn.setEffect(shadow);
        } else if (event.getEventType().equals(MouseEvent.MOUSE_EXITED)) {
            // This resting style should match the initial style given to the button, as in
            // DodatociController, or the look jumps after the first exit.
            sourceBtn.setStyle("-fx-border-color: #ffffff; -fx-background-radius: 10px; -fx-border-radius: 10px;" +
                    "-fx-background-color: radial-gradient(center 50% 0%, radius 100%, #EBECEE, #DADBDD); -fx-font-size: 13px");
            sourceBtn.setEffect(null);
        } else if (event.getEventType().equals(MouseEvent.MOUSE_RELEASED)) {
            // Release matches exit, so after a click the button looks unhovered even while the
            // pointer is still over it.
            sourceBtn.setStyle("-fx-border-color: #ffffff; -fx-background-radius: 10px; -fx-border-radius: 10px;" +
                    "-fx-background-color: radial-gradient(center 50% 0%, radius 100%, #EBECEE, #DADBDD); -fx-font-size: 13px");
            sourceBtn.setEffect(null);
        }
    }
}
