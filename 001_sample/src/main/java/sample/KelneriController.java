/*
 * Shows, for the date picked in the date picker, one row per worker with fiscal, invoice and
 * overall totals loaded from Main.con. Escape on the picker, on the table or anywhere in the scene
 * hides the window.
 */
package sample;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import sample.Objects.Kelner;

public class KelneriController {
    @FXML TableView<Kelner> kelneriTable;
    @FXML DatePicker kelneriDate;
    @FXML TableColumn<Kelner, String> rabotnikCol;
    @FXML TableColumn<Kelner, Double> fiscalCol;
    @FXML TableColumn<Kelner, Double> fakturiCol;
    @FXML TableColumn<Kelner, Double> totalCol;

    ObservableList<Kelner> list;


    public void initialize(){

        rabotnikCol.setCellValueFactory(new PropertyValueFactory<>("name"));
        fiscalCol.setCellValueFactory(new PropertyValueFactory<>("totalFiscal"));
        fakturiCol.setCellValueFactory(new PropertyValueFactory<>("totalFakturi"));
        totalCol.setCellValueFactory(new PropertyValueFactory<>("total"));

        kelneriDate.valueProperty().addListener((observable, oldValue, newValue) -> {
            // Clearing the picker keeps the previous rows in the table.
            if (newValue == null) {
                return;
            }
            // LocalDate text in ISO form yyyy-MM-dd loses its dashes and is parsed as an int, so
            // the query receives the date as a yyyyMMdd number.
            String to = newValue.toString();
            int date = Integer.parseInt(to.replaceAll("-", ""));
            list = FXCollections.observableArrayList(Main.con.sumByUserByDate(date));

            kelneriTable.setItems(list);
        });


        kelneriDate.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            if(event.getCode() == KeyCode.ESCAPE){
                kelneriDate.getScene().getWindow().hide();
            }
        });

        kelneriTable.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            if(event.getCode() == KeyCode.ESCAPE){
                kelneriDate.getScene().getWindow().hide();
            }
        });

        // The scene-wide filter is added later on the FX thread because during initialize the
        // loaded root is not yet in a scene, so getScene would return null.
        Platform.runLater(() ->{
            Scene scene = kelneriTable.getScene();

            scene.addEventFilter(KeyEvent.KEY_PRESSED, evt -> {
                if (evt.getCode().equals(KeyCode.ESCAPE)) {
                    kelneriTable.getScene().getWindow().hide();
                }
            });
        });
    }
}
