/*
 * Restyles the Button it is attached to with a green linear gradient whose start point drops on
 * press. Exit and release switch it to a lighter green gradient. While the button is pressed it
 * gets a drop shadow and a thin solid white inner border. The shadow is removed only on release;
 * the exit branch sets the style alone. The event source is cast to Button.
 */
package sample;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.effect.DropShadow;
import javafx.scene.input.MouseEvent;

public class CustomGreenMouseHandler implements EventHandler {
    /**
     * One shadow per handler instance, shared by every press.
     */
    DropShadow shadow = new DropShadow();


    @Override
    public void handle(Event event) {
        // Any source that is not a Button makes this cast throw.
        Button sourceBtn = (Button) event.getSource();

        if (event.getEventType().equals(MouseEvent.MOUSE_ENTERED)) {
            /* the mouse is hovering over the btn */
            sourceBtn.setStyle("-fx-background-radius: 10px; -fx-background-color: linear-gradient(from 10% 10% to 100% 85%, #2E8B57, #3CB371);"+"-fx-border-color: #ffffff; -fx-background-radius: 10px; -fx-border-radius: 10px; -fx-font-size: 13px");

        } else if (event.getEventType().equals(MouseEvent.MOUSE_PRESSED)) {
            /* the mouse has clicked the btn */
            sourceBtn.setStyle("-fx-background-color: linear-gradient(from 10% 80% to 100% 85%, #2E8B57, #3CB371); -fx-border-style: solid inside; -fx-border-radius: 10px; -fx-border-width: 0.5px; -fx-border-color: #ffffff; -fx-background-radius: 10px; -fx-font-size: 13px");
            // The shadow stays on until a release event clears it.
            sourceBtn.setEffect(shadow);

        } else if (event.getEventType().equals(MouseEvent.MOUSE_EXITED)) {
            /* the mouse has exited the btn space */
            sourceBtn.setStyle("-fx-background-color: linear-gradient(from 10% 10% to 100% 85%, #3CB371, #90EE90); -fx-background-radius: 10px; -fx-border-color: #ffffff; -fx-background-radius: 10px; -fx-border-radius: 10px; -fx-font-size: 13px");

        } else if (event.getEventType().equals(MouseEvent.MOUSE_RELEASED)) {
            /* the mouse click finished, restore the default look */
            sourceBtn.setStyle("-fx-background-color: linear-gradient(from 10% 10% to 100% 85%, #3CB371, #90EE90);"+"-fx-background-radius: 10px; -fx-border-color: #ffffff; -fx-background-radius: 10px; -fx-border-radius: 10px; -fx-font-size: 13px");
            // Release puts back the same look as exit, with the shadow removed.
            sourceBtn.setEffect(null);
        }
    }




}
