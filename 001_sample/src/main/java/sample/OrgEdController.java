/*
 * Validates a two-field entry form, edtSif and edtName, and closes its window once both are
 * non-empty. Otherwise it shows a warning and returns focus to edtSif. Enter moves focus from
 * edtSif to edtName to btnAdd, Enter on btnAdd submits, and Escape hides the window.
 */
package sample;

import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;

public class OrgEdController {
    @FXML
    TextField edtSif, edtName;
    @FXML
    Button btnAdd;


    public void clickAdd() {
        // Closing the window is the only thing a valid entry does in this method.
        if (!edtSif.getText().equals("") && !edtName.getText().equals("")){
            // The stage is found through the button's scene, so the controller keeps no Stage
            // reference of its own.
            Stage stage = (Stage) btnAdd.getScene().getWindow();
            stage.close();
        }
        else {
            Alert al = new Alert(Alert.AlertType.WARNING);
            al.setTitle("Погрешна операција!");
            al.setHeaderText("Внимание!");
            al.setContentText("Пополнете ги празните полиња");
            al.showAndWait();
            edtSif.requestFocus();
        }
    }

    /**
     * Enter on the add button repeats clickAdd's check and close.
     */
    public void enterAdd(KeyEvent keyEvent){
        if (keyEvent.getCode() == KeyCode.ENTER)  {
            if (!edtSif.getText().equals("") && !edtName.getText().equals("")){
                Stage stage = (Stage) btnAdd.getScene().getWindow();
                stage.close();
            }
            else {
                Alert al = new Alert(Alert.AlertType.WARNING);
                al.setTitle("Погрешна операција!");
                al.setHeaderText("Внимание!");
                al.setContentText("Пополнете ги празните полиња");
                al.showAndWait();
                edtSif.requestFocus();
            }
        }
    }

    public void enterSifra(KeyEvent keyEvent) {
        if (keyEvent.getCode() == KeyCode.ENTER)  {
            edtName.requestFocus();
        }
    }

    public void enterName(KeyEvent keyEvent) {
        if (keyEvent.getCode() == KeyCode.ENTER)  {
            btnAdd.requestFocus();
        }
    }

    /**
     * hide has the same effect here as Stage.close in clickAdd.
     */
    public void escPressed(KeyEvent keyEvent) {
        if (keyEvent.getCode()== KeyCode.ESCAPE){
            btnAdd.getScene().getWindow().hide();
        }
    }
}
