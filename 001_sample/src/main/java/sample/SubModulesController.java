/*
 * Shows seven switches for optional submodules loaded through Main.con, saves the choices in the
 * same order, and restarts the application so they take effect. Each list position maps to rdBtn1
 * through rdBtn7, so loading and saving must keep that order. Enter saves, and Escape closes
 * without saving.
 */
package sample;

import java.util.ArrayList;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.RadioButton;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;

public class SubModulesController {

    @FXML
    RadioButton rdBtn1;
    @FXML
    RadioButton rdBtn2;
    @FXML
    RadioButton rdBtn3;
    @FXML
    RadioButton rdBtn4;
    @FXML
    RadioButton rdBtn5;
    @FXML
    RadioButton rdBtn6;
    @FXML
    RadioButton rdBtn7;
    @FXML
    Button btnSelect;

    public void initialize(){

        // The list must hold at least seven entries, or get throws an IndexOutOfBoundsException.
        ArrayList<Boolean> submodules = Main.con.selectSubModules();

        rdBtn1.setSelected(submodules.get(0));
        rdBtn2.setSelected(submodules.get(1));
        rdBtn3.setSelected(submodules.get(2));
        rdBtn4.setSelected(submodules.get(3));
        rdBtn5.setSelected(submodules.get(4));
        rdBtn6.setSelected(submodules.get(5));
        rdBtn7.setSelected(submodules.get(6));

        btnSelect.addEventHandler(MouseEvent.ANY,new CustomGreenMouseHandler());

    }


    public void clickSelect(){

        ArrayList<Boolean> submoduleList = new ArrayList<>();

        submoduleList.add(rdBtn1.isSelected());
        submoduleList.add(rdBtn2.isSelected());
        submoduleList.add(rdBtn3.isSelected());
        submoduleList.add(rdBtn4.isSelected());
        submoduleList.add(rdBtn5.isSelected());
        submoduleList.add(rdBtn6.isSelected());
        submoduleList.add(rdBtn7.isSelected());

        Main.con.updateSubModules(submoduleList);

        // Both this dialog and the primary stage close before the restart.
        rdBtn1.getScene().getWindow().hide();
        Main.primaryStage.close();

        // Restart the application so the new submodules take effect
        Platform.runLater(()->{
            try {
                // Runs after the current event finishes and reuses the same primary Stage object
                // for the new start.
                new Main().start(Main.primaryStage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }


    public void enterSelect(KeyEvent keyEvent) {
        if(keyEvent.getCode() == KeyCode.ENTER){
            clickSelect();
        }
    }


    public void escPressed(KeyEvent keyEvent) {
        if(keyEvent.getCode() == KeyCode.ESCAPE){
            btnSelect.getScene().getWindow().hide();
        }
    }
}
