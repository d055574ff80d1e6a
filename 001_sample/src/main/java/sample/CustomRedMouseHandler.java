/*
 * Gives a button a dark red rounded gradient that changes with the mouse. The event source is cast
 * to Button, and its inline style is replaced on enter, press, exit and release. Every style
 * repeats the white border, 10-pixel radii and 13px font, because setStyle replaces the whole
 * inline style string rather than merging it. Pressing also adds a drop shadow. Exiting and
 * releasing restore the base gradient, centered at 50% instead of 80%, and clear the shadow. Other
 * mouse events leave the button unchanged.
 */
package sample;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.effect.DropShadow;
import javafx.scene.input.MouseEvent;

/*
 * Event handler for custom red buttons
 * provides the following behaviour:
 *  - on entered: hover gradient
 *  - on pressed: pressed gradient with shadow
 *  - on exited / released: base gradient, no shadow
 *
 * implements EventHandler so it can be applied on JavaFX objects
 */
public class CustomRedMouseHandler implements EventHandler {
    /**
     * A single shadow is reused on each press and left at its default color.
     */
    DropShadow shadow = new DropShadow();
    @Override
    public void handle(Event event) {
        Button sourceBtn = (Button)event.getSource();
        if(event.getEventType().equals(MouseEvent.MOUSE_ENTERED)) {
            sourceBtn.setStyle("-fx-border-color: #ffffff; -fx-background-radius: 10; -fx-border-radius: 10;" +
                    "-fx-background-color: radial-gradient(center 80% 0%, radius 100%, #800000, #B22222); -fx-font-size: 13px");
        } else if (event.getEventType().equals(MouseEvent.MOUSE_PRESSED)) {
            sourceBtn.setStyle("-fx-border-color: #ffffff; -fx-background-radius: 10; -fx-border-radius: 10;" +
                    "-fx-background-color: radial-gradient(center 80% 0%, radius 100%, #900000, #C22222); -fx-font-size: 13px");
            sourceBtn.setEffect(shadow);
        } else if (event.getEventType().equals(MouseEvent.MOUSE_EXITED)) {
            sourceBtn.setStyle("-fx-border-color: #ffffff; -fx-background-radius: 10; -fx-border-radius: 10;" +
                    "-fx-background-color: radial-gradient(center 50% 0%, radius 100%, #B22222, #800000); -fx-font-size: 13px");
            sourceBtn.setEffect(null);
        } else if (event.getEventType().equals(MouseEvent.MOUSE_RELEASED)) {
            sourceBtn.setStyle("-fx-border-color: #ffffff; -fx-background-radius: 10; -fx-border-radius: 10;" +
                    "-fx-background-color: radial-gradient(center 50% 0%, radius 100%, #B22222, #800000); -fx-font-size: 13px");
            sourceBtn.setEffect(null);
        }
    }
}
