/*
 * Lets the user pick the application module with radio buttons and restarts Main with the choice.
 * initialize links the first four buttons to each other. clickSelect, also reached with ENTER,
 * maps the selection to a module number, stores it through Main.con and runs Main.start again on
 * the FX thread. ESCAPE hides the window without storing anything.
 */
package sample;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.RadioButton;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;

public class ModulesController {
    @FXML
    RadioButton rdBtn1, rdBtn2, rdBtn3, rdBtn4, rdBtn5, rdBtn6, rdBtn0;
    @FXML
    Button btnSelect;

    public void initialize(){
        // Each of the first four listeners clears the other three on any change, so at most one of
        // them stays selected; rdBtn5, rdBtn6 and rdBtn0 are not linked here.
        rdBtn1.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue.equals(rdBtn1.isSelected())){
                rdBtn2.setSelected(false);
                rdBtn3.setSelected(false);
                rdBtn4.setSelected(false);
            }
        });
        rdBtn2.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue.equals(rdBtn2.isSelected())){
                rdBtn1.setSelected(false);
                rdBtn3.setSelected(false);
                rdBtn4.setSelected(false);
            }
        });
        rdBtn3.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue.equals(rdBtn3.isSelected())){
                rdBtn2.setSelected(false);
                rdBtn1.setSelected(false);
                rdBtn4.setSelected(false);
            }
        });
        rdBtn4.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue.equals(rdBtn4.isSelected())){
                rdBtn2.setSelected(false);
                rdBtn1.setSelected(false);
                rdBtn3.setSelected(false);
            }
        });
        btnSelect.addEventHandler(MouseEvent.ANY, new CustomGreenMouseHandler());
    }
    public void clickSelect() {
        // Checked in order, so the first selected button wins; rdBtn0 maps to 7, the backOffice
        // scene in startModule, and no selection stores 0, which brings the start-up screen back
        // after the restart.
        int i = 0;
        if(rdBtn1.isSelected()) {
            i = 1;
        } else if(rdBtn2.isSelected()) {
            i = 2;
        } else if(rdBtn3.isSelected()) {
            i = 3;
        } else if(rdBtn4.isSelected()) {
            i = 4;
        } else if(rdBtn5.isSelected()) {
            i = 5;
        } else if(rdBtn6.isSelected()) {
            i = 6;
        } else if(rdBtn0.isSelected()) {
            i = 7;
        }
        Main.con.updateModule(i);

        //restart the app with new module
        rdBtn1.getScene().getWindow().hide();
        Main.primaryStage.close();
        // start runs again on a new Main and reconnects from scratch; setImplicitExit(false), set
        // by the first start, keeps the application alive while no window is open.
        Platform.runLater(() ->{
            try {
                new Main().start(Main.primaryStage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public void enterSelect(KeyEvent keyEvent) {
        if(keyEvent.getCode() == KeyCode.ENTER) {
            clickSelect();
        }
    }

    public void escPressed(KeyEvent keyEvent) {
        if(keyEvent.getCode() == KeyCode.ESCAPE) {
            btnSelect.getScene().getWindow().hide();
        }
    }
}
