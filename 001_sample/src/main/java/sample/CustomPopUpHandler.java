/*
 * Restyles a label as the mouse moves over and clicks it. The label that fired the event is taken
 * from the event source, and its inline CSS is set to a rounded gradient that depends on the event
 * type. Entering and pressing give a blue border with the gradient stops swapped, and pressing
 * also adds a white drop shadow. Exiting and releasing restore a lighter gradient with a white
 * border and remove the shadow.
 */
package sample;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.Label;
import javafx.scene.effect.DropShadow;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.paint.Color;

/*
 * Event handler for custom edited labels
 * implements EventHandler
 */
public class CustomPopUpHandler implements EventHandler {
    DropShadow shadow = new DropShadow();
    @Override
    public void handle(Event event) {
        // The color is set again on every call, but it only shows in the pressed branch, where the
        // shadow is applied.
        shadow.setColor(Color.WHITE);
        // This cast throws ClassCastException if the handler is attached to a node that is not a
        // Label.
        Label sourceLbl = (Label)event.getSource();
        Background baseColor = sourceLbl.getBackground();
        if(event.getEventType().equals(MouseEvent.MOUSE_ENTERED)) {
            sourceLbl.setStyle("-fx-background-color: " + " radial-gradient(center 50% 0%, radius 100%, #bcbcbe, #DADBDD); -fx-border-color: #7393B3; -fx-background-radius: 10; -fx-border-radius: 10;");
            sourceLbl.setBackground(baseColor);
        } else if (event.getEventType().equals(MouseEvent.MOUSE_PRESSED)) {
             sourceLbl.setStyle("-fx-background-color: " + " radial-gradient(center 50% 0%, radius 100%, #DADBDD, #bcbcbe); -fx-border-color: #7393B3; -fx-background-radius: 10; -fx-border-radius: 10;");
            sourceLbl.setBackground(baseColor);
            sourceLbl.setEffect(shadow);
        } else if (event.getEventType().equals(MouseEvent.MOUSE_EXITED)) {
            sourceLbl.setStyle("-fx-background-color: " + " radial-gradient(center 50% 0%, radius 100%, #EBECEE, #DADBDD); -fx-border-color: #ffffff; -fx-background-radius: 10; -fx-border-radius: 10;");
            sourceLbl.setEffect(null);
        } else if (event.getEventType().equals(MouseEvent.MOUSE_RELEASED)) {
            sourceLbl.setStyle("-fx-background-color: " + " radial-gradient(center 50% 0%, radius 100%, #EBECEE, #DADBDD); -fx-border-color: #ffffff; -fx-background-radius: 10; -fx-border-radius: 10;");
            sourceLbl.setEffect(null);
        }
    }
}
