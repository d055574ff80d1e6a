/*
 * Drives a password-change form in which the current password typed into oldPass is checked
 * through Main.con.checkCredentials on every text change. On a match it loads the user, shows the
 * name, locks that field and enables the panel for the new password. Saving needs the two new
 * fields to be equal and a YES in the confirmation. It then calls updatePassword and resets the
 * form to its starting state. Enter moves focus through the fields toward the save button, and
 * Escape hides the window.
 */
package sample;

import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import sample.Objects.User;

public class ChangePasswordController {
    @FXML
    Button btnSaveNewPass;
    @FXML PasswordField oldPass;
    @FXML PasswordField newPass;
    @FXML PasswordField newPassRepeat;
    @FXML Label userNameTxt;
    @FXML Label errorReportTxt;
    /**
     * Holds the result of the latest credential check on oldPass.
     */
    boolean logged;
    /**
     * Set only after a successful check; clickSaveNewPass passes it to updatePassword.
     */
    User user;
    @FXML VBox newPanel;

    public void initialize(){
        oldPass.textProperty().addListener((observable, oldValue, newValue) -> {

            if(newValue.length() > 6)
                oldPass.setText(oldValue);
            // The check runs on every change, so it can succeed in the middle of typing as soon as
            // the text matches.
            logged = Main.con.checkCredentials(newValue);
            if(logged) {
                user = Main.con.getUserdata(newValue);
                userNameTxt.setText(user.name);
                // Locking the field stops further checks until a successful save enables it again.
                oldPass.setDisable(true);
                newPanel.setDisable(false);
                newPass.requestFocus();
            }
        });
    }

    public void enterOld(KeyEvent keyEvent){
        if(keyEvent.getCode() == KeyCode.ENTER)
            newPass.requestFocus();
    }

    public void enterNew(KeyEvent keyEvent){
        if(keyEvent.getCode() == KeyCode.ENTER)
            newPassRepeat.requestFocus();
    }
    public void enterNewRepeat(KeyEvent keyEvent){
        if(keyEvent.getCode() == KeyCode.ENTER)
            btnSaveNewPass.requestFocus();
    }
    public void enterSave(){
        clickSaveNewPass();
    }

    /**
     * On a mismatch only an error message is shown; a NO or CANCEL answer leaves all fields as
     * they are.
     */
    public void clickSaveNewPass(){
        if(newPass.getText().equals(newPassRepeat.getText())) {
            Alert al = new Alert(Alert.AlertType.CONFIRMATION, "Внимание!!!", ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
            al.setTitle("Внимаие!!!");
            al.setHeaderText(null);
            al.setContentText("Дали сакате да ја зачувате новата лозинка?");
            al.showAndWait();
            if(al.getResult() == ButtonType.YES) {

                Main.con.updatePassword(user, newPass.getText());
                errorReportTxt.setTextFill(Color.GREEN);
                newPass.clear();
                oldPass.clear();
                newPassRepeat.clear();

                // Restores the starting state, so another user can enter a current password.
                oldPass.setDisable(false);
                newPanel.setDisable(true);
                userNameTxt.setText("");

                errorReportTxt.setText("Успешна промена!");
            }
        }
        else{
            errorReportTxt.setText("Лозинките не се совпаѓаат");
        }
    }

    public void escPressed(KeyEvent keyEvent){
        if(keyEvent.getCode() == KeyCode.ESCAPE)
            btnSaveNewPass.getScene().getWindow().hide();
    }
}
