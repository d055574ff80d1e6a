package sample;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.effect.DropShadow;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;

/*
 * Event handler for custom red H boxes
 * provides the following behaviour:
 *  - on entered: hover color
 *  - on pressed: pressed color with shadow
 *  - on exited / released: back to the base color, no shadow
 *  NOTE: Almost same as other handlers, except after release, color is base
 * implements EventHandler so it can be applied on JavaFX objects
 */
public class CustomRedBoxMouseHandler implements EventHandler {

    /**
     * Base background colour restored on exit and release; it is inserted into the CSS string as
     * given, so it must be a valid CSS colour.
     */
    String color;
    public CustomRedBoxMouseHandler(String color){
        this.color = color;
    }

    DropShadow shadow = new DropShadow();
    @Override
    public void handle(Event event) {
        // Only works when registered on an HBox; any other source throws ClassCastException.
        HBox sourceBtn = (HBox)event.getSource();
        if(event.getEventType().equals(MouseEvent.MOUSE_ENTERED)) {
            // Hover and pressed colours are fixed, while only the resting colour comes from the
            // constructor.
            sourceBtn.setStyle("-fx-background-color: #D2042D");
        } else if (event.getEventType().equals(MouseEvent.MOUSE_PRESSED)) {
            sourceBtn.setStyle("-fx-background-color: #C33333");
            sourceBtn.setEffect(shadow);
        } else if (event.getEventType().equals(MouseEvent.MOUSE_EXITED)) {
            // Exit and release both return to the constructor colour and clear the shadow.
            sourceBtn.setStyle("-fx-background-color: " + color);
            sourceBtn.setEffect(null);
        } else if (event.getEventType().equals(MouseEvent.MOUSE_RELEASED)) {
            sourceBtn.setStyle("-fx-background-color: " + color);
            sourceBtn.setEffect(null);
        }
    }
}
