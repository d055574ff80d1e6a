/*
 * Lets the user pick a language with check boxes, asks for confirmation, stores the choice through
 * Main.con and restarts Main on the primary stage.
 */
package sample;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;

public class LanguageControl {
    @FXML CheckBox mkdBox;
    @FXML CheckBox srbBox;
    @FXML CheckBox albBox;
    @FXML CheckBox bugBox;
    @FXML CheckBox greBox;
    @FXML CheckBox engBox;
    @FXML CheckBox espBox;
    @FXML CheckBox deuBox;
    @FXML Button btnChoose;

    public void initialize(){

    }

    public void clickChoose() {
        // Boxes are checked in this order and a later selected box overrides earlier ones, e.g.
        // mkdBox and engBox both checked give 6; none checked leaves 0.
        int i = 0;
        if(mkdBox.isSelected()) {
            i = 1;
        }
        if(srbBox.isSelected()) {
            i = 2;
        }
        if(albBox.isSelected()) {
            i = 3;
        }
        if(bugBox.isSelected()) {
            i = 4;
        }
        if(greBox.isSelected()) {
            i = 5;
        }
        if(engBox.isSelected()) {
            i = 6;
        }
        if(espBox.isSelected()) {
            i = 7;
        }
        if(deuBox.isSelected()) {
            i = 8;
        }
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION, Main.resources.getString("caution.content"), ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
        alert.setTitle("");
        // This replaces the content text passed to the constructor, so the dialog shows the
        // language.restart message.
        alert.setContentText(Main.resources.getString("language.restart"));
        alert.setHeaderText("");
        alert.showAndWait();

        // Only YES applies the choice; NO or CANCEL changes nothing.
        if (alert.getResult() == ButtonType.YES) {
            Main.con.selectLanguage(i);
            btnChoose.getScene().getWindow().hide();
            Main.primaryStage.close();

            // start runs later on the FX thread, after this handler returns, and reuses the closed
            // primary stage.
            Platform.runLater(() -> {
                try {
                    new Main().start(Main.primaryStage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }

    }
}
