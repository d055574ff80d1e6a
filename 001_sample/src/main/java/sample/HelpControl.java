/*
 * Controller holding an FXML-injected help text area; initialize sets nothing up.
 */
package sample;

import javafx.fxml.FXML;
import javafx.scene.control.TextArea;

public class HelpControl {

    @FXML
    TextArea helpText;

    public void initialize() {
    }
}
