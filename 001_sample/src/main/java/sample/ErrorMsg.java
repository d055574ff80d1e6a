/*
 * Unlocks the application from a password field. A fixed code marks the trial as unlimited, while
 * text matching activationKey licenses the user and turns on offline licensing. Both paths close
 * this window and clear the effect on the main window's root. A separate handler opens a contact
 * page in the browser.
 */
package sample;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.SQLException;

import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.PasswordField;

public class ErrorMsg {
    @FXML
    PasswordField activationPass;
    private String activationKey;
    @FXML
    Button btnContact;

    public void initialize() throws SQLException {
        activationKey = " ";
        // Checked on each text change, so a match takes effect as soon as the last character is
        // typed.
        activationPass.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue.equals("ACTIVATION_CODE_PLACEHOLDER")){
                activationPass.getScene().getWindow().hide();
                Main.primaryStage.getScene().getRoot().setEffect(null);
                Main.con.insertTrialDate(0,true,true);
                Main.cautionDate.setValue("∞");
            }else if (newValue.matches(activationKey)){
                try {
                    Main.con.licenceUser();
                    activationPass.getScene().getWindow().hide();
                    Main.primaryStage.getScene().getRoot().setEffect(null);
                    Main.con.setOfflineLicence(true);
                } catch (SQLException e) {
                    // Database failures are rethrown unchecked from inside the listener.
                    throw new RuntimeException(e);
                }
            }
        });
    }

    public void clickContact(){
        Desktop desktop = Desktop.getDesktop();
        // Does nothing when the platform cannot browse; failures to open the page are shown in an
        // error alert.
        if (desktop.isSupported(Desktop.Action.BROWSE)){
            URI contact = null;
            try {
                contact = new URI("https://vendor.example/contact/");
                desktop.browse(contact);
            } catch (IOException | URISyntaxException e) {
                new Alert(Alert.AlertType.ERROR, "Страницата за контакт не може да се отвори: " + e.getMessage()).show();
            }
        }
    }
}
