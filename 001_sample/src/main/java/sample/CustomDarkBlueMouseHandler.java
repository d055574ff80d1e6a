/*
 * Restyles the Button it is attached to on mouse enter, press, exit and release by replacing its
 * whole inline style. The teal radial gradient moves its centre on hover and on press, and the
 * colours reverse on exit and release. A drop shadow is shown only while the button is pressed.
 * The event source is cast to Button, and other event types are ignored.
 */
package sample;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.effect.DropShadow;
import javafx.scene.input.MouseEvent;

public class CustomDarkBlueMouseHandler implements EventHandler {
    /**
     * One shadow per handler instance, reused on every press.
     */
    DropShadow shadow = new DropShadow();


    @Override
    public void handle(Event event) {
        // Attaching the handler to anything other than a Button makes this cast throw.
        Button sourceBtn = (Button) event.getSource();

        if (event.getEventType().equals(MouseEvent.MOUSE_ENTERED)) {
            /* the mouse is hovering over the btn */
            sourceBtn.setStyle("-fx-border-color: #ffffff; -fx-background-radius: 10; -fx-border-radius: 10;-fx-background-color: radial-gradient(center 80% 50%, radius 100%, #088F8F, #5F9EA0); -fx-font-size: 13px");

        } else if (event.getEventType().equals(MouseEvent.MOUSE_PRESSED)) {
            /* the mouse has clicked the btn */
            sourceBtn.setStyle("-fx-border-color: #ffffff; -fx-background-radius: 10; -fx-border-radius: 10;-fx-background-color: radial-gradient(center 80% 0%, radius 100%, #088F8F, #5F9EA0); -fx-font-size: 13px");
            // The shadow appears only in the pressed state; the exit and release branches below
            // clear it.
            sourceBtn.setEffect(shadow);

        } else if (event.getEventType().equals(MouseEvent.MOUSE_EXITED)) {
            /* the mouse has exited the btn space */
            sourceBtn.setStyle("-fx-border-color: #ffffff; -fx-background-radius: 10; -fx-border-radius: 10;-fx-background-color: radial-gradient(center 50% 0%, radius 100%, #5F9EA0, #088F8F); -fx-font-size: 13px");
            sourceBtn.setEffect(null);

        } else if (event.getEventType().equals(MouseEvent.MOUSE_RELEASED)) {
            /* the mouse click finished, restore the default look */
            sourceBtn.setStyle("-fx-border-color: #ffffff; -fx-background-radius: 10; -fx-border-radius: 10;-fx-background-color: radial-gradient(center 50% 0%, radius 100%, #5F9EA0, #088F8F); -fx-font-size: 13px");
            sourceBtn.setEffect(null);
        }
    }


}
