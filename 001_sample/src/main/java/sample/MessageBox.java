package sample;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.stage.Stage;

/**
 * An Alert of the given type, owned by the given stage, with the given text and buttons.
 */
public class MessageBox extends Alert {

    public MessageBox(AlertType alertType, Stage owner, String contentText, ButtonType... buttons) {
        super(alertType, contentText, buttons);
        initOwner(owner);
        setHeaderText(null);
    }
}
