/*
 * Gives a VBox used as a touch-screen button its visual feedback by rewriting its inline style on
 * mouse events: a darker fill on hover, a still darker fill plus a white drop shadow on press, and
 * the image background with no effect on exit or release. One handler instance can be registered
 * for all four event types and reuses a single DropShadow, whose colour is set again on each call.
 */
package sample;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.effect.DropShadow;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

public class TouchScreenButtonHandler implements EventHandler {

    DropShadow shadow = new DropShadow();

    @Override
    public void handle(Event event) {
        shadow.setColor(Color.WHITE);
        // The event source is cast to VBox, so the handler must only be attached to VBox nodes;
        // any other source throws ClassCastException.
        VBox sourceBtn = (VBox) event.getSource();
        if (event.getEventType().equals(MouseEvent.MOUSE_ENTERED)){
            sourceBtn.setStyle("-fx-border-color: #ffffff; -fx-background-radius: 10; " +
                    "-fx-border-radius: 0 0 10 10;" +
                    "-fx-background-color: derive(#000000, 50%);" +
                    "-fx-font-size: 16;");
        }
        else if (event.getEventType().equals(MouseEvent.MOUSE_PRESSED)) {
            sourceBtn.setStyle("-fx-border-color: #ffffff; -fx-background-radius: 10; " +
                    "-fx-border-radius: 0 0 10 10;" +
                    "-fx-background-color: derive(#000000, 60%);" +
                    "-fx-font-size: 16;");
            sourceBtn.setEffect(shadow);
        }
        else if (event.getEventType().equals(MouseEvent.MOUSE_EXITED)){
            sourceBtn.setStyle("-fx-border-color: #ffffff; -fx-background-radius: 10; " +
                    "-fx-border-radius: 0 0 10 10;" +
                    "-fx-background-image: url('sample/Res/button_background.jpeg');"+
                    "-fx-background-size: 450 100; -fx-background-repeat: stretch; -fx-opacity: 95%; " +
                    "-fx-font-size: 16;");
            sourceBtn.setEffect(null);
        }
        else if (event.getEventType().equals(MouseEvent.MOUSE_RELEASED)) {
            sourceBtn.setStyle("-fx-border-color: #ffffff; -fx-background-radius: 10; " +
                    "-fx-border-radius: 0 0 10 10;"+
                    "-fx-background-image: url('sample/Res/button_background.jpeg');"+
                    "-fx-background-size: 450 100; -fx-background-repeat: stretch; -fx-opacity: 95%; " +
                    "-fx-font-size: 16;");
            sourceBtn.setEffect(null);
        }
    }
}
