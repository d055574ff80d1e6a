/*
 * Shows inventory differences in a read-only table. initialize loads the rows once from Main.con,
 * binds each column to a row property by name, and lets Escape hide the window.
 */
package sample;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import sample.Objects.Razliki;

public class PopisniRazlikiController {

    @FXML
    TableView<Razliki> razlikiTable;
    @FXML
    TableColumn<Razliki, String> sifraCol;
    @FXML
    TableColumn<Razliki, String> nameCol;
    @FXML
    TableColumn<Razliki, String> merkaCol;
    @FXML
    TableColumn<Razliki, Double> prethodenKolCol;
    @FXML
    TableColumn<Razliki, Double> novKolCol;
    @FXML
    TableColumn<Razliki, Double> nabCol;
    @FXML
    TableColumn<Razliki, Double> prodCol;
    @FXML
    TableColumn<Razliki, Double> progCol;
    @FXML
    TableColumn<Razliki, Double> novCol;
    @FXML
    TableColumn<Razliki, Double> razlikaCol;
    @FXML
    TableColumn<Razliki, Integer> prethodenDatumCol;
    @FXML
    TableColumn<Razliki, Integer> novDatumCol;

    public void initialize(){
        // The rows are read a single time when the view loads; later database changes do not
        // appear until the view is created again.
        ObservableList<Razliki> list = FXCollections.observableArrayList(Main.con.getPopisniRazliki());
        // PropertyValueFactory looks for a matching xxxProperty() method or getter on Razliki; if
        // neither exists, the column shows empty cells without raising an error.
        sifraCol.setCellValueFactory(new PropertyValueFactory<>("sifra"));
        nameCol.setCellValueFactory(new PropertyValueFactory<>("name"));
        novDatumCol.setCellValueFactory(new PropertyValueFactory<>("dateVnes"));
        novKolCol.setCellValueFactory(new PropertyValueFactory<>("saldo"));
        prethodenDatumCol.setCellValueFactory(new PropertyValueFactory<>("prethodenDatum"));
        prethodenKolCol.setCellValueFactory(new PropertyValueFactory<>("prethodnaKolicina"));
        // A second factory on the same column replaces the first, so novDatumCol shows "novDatum"
        // and the earlier "dateVnes" binding has no effect.
        novDatumCol.setCellValueFactory(new PropertyValueFactory<>("novDatum"));
        // Likewise replaces the "saldo" binding, so novKolCol shows "novKolicina".
        novKolCol.setCellValueFactory(new PropertyValueFactory<>("novKolicina"));
        nabCol.setCellValueFactory(new PropertyValueFactory<>("nabaveno"));
        prodCol.setCellValueFactory(new PropertyValueFactory<>("prodadeno"));
        progCol.setCellValueFactory(new PropertyValueFactory<>("progSostojba"));
        razlikaCol.setCellValueFactory(new PropertyValueFactory<>("razlika"));
        merkaCol.setCellValueFactory(new PropertyValueFactory<>("merka"));

        razlikiTable.setItems(list);
        // The scene is only available once the view is shown; Escape closes the window
        Platform.runLater(() -> {
            Scene scene = razlikiTable.getScene();
            // A scene-level filter sees the key before the focused table can consume it, so Escape
            // works wherever focus is.
            scene.addEventFilter(KeyEvent.KEY_PRESSED, evt ->{
                if(evt.getCode().equals(KeyCode.ESCAPE)){
                    razlikiTable.getScene().getWindow().hide();
                }
            });
        });
    }
}
