/*
 * Restyles the Button it is attached to with a brown-to-salmon radial gradient. The gradient's
 * centre moves up on press and reverses its colours on exit and release. A drop shadow is shown
 * only while the button is pressed. Event types other than the four handled pass through
 * unchanged, so the handler can be registered for every mouse event.
 */
package sample;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.effect.DropShadow;
import javafx.scene.input.MouseEvent;

public class CustomOrangeMouseHandler implements EventHandler {
    /**
     * One shadow per handler instance, reused on every press.
     */
    DropShadow shadow = new DropShadow();


    @Override
    public void handle(Event event) {
        // The event source must be a Button; any other node makes this cast throw.
        Button sourceBtn = (Button) event.getSource();

        if (event.getEventType().equals(MouseEvent.MOUSE_ENTERED)) {
            /* the mouse is hovering over the btn */
            sourceBtn.setStyle("-fx-border-color: #ffffff; -fx-background-radius: 10; -fx-border-radius: 10;-fx-background-color: radial-gradient(center 80% 50%, radius 100%, #964B00, #FA8072); -fx-font-size: 13px");

        } else if (event.getEventType().equals(MouseEvent.MOUSE_PRESSED)) {
            /* the mouse has clicked the btn */
            sourceBtn.setStyle("-fx-border-color: #ffffff; -fx-background-radius: 10; -fx-border-radius: 10;-fx-background-color: radial-gradient(center 80% 0%, radius 100%, #964B00, #FA8072); -fx-font-size: 13px");
            // The shadow is shown from press until exit or release clears it.
            sourceBtn.setEffect(shadow);

        } else if (event.getEventType().equals(MouseEvent.MOUSE_EXITED)) {
            /* the mouse has exited the btn space */
            sourceBtn.setStyle("-fx-border-color: #ffffff; -fx-background-radius: 10; -fx-border-radius: 10;-fx-background-color:  radial-gradient(center 50% 0%, radius 100%, #FA8072, #964B00); -fx-font-size: 13px");
            sourceBtn.setEffect(null);

        } else if (event.getEventType().equals(MouseEvent.MOUSE_RELEASED)) {
            /* the mouse click finished, restore the default look */
            sourceBtn.setStyle("-fx-border-color: #ffffff; -fx-background-radius: 10; -fx-border-radius: 10;-fx-background-color:  radial-gradient(center 50% 0%, radius 100%, #FA8072, #964B00); -fx-font-size: 13px");
            // Release gives the same look as exit, so a click ends on the resting style.
            sourceBtn.setEffect(null);
        }
    }


}
