/*
 * Shows, for a chosen day, each worker's production and sales totals in two tables. Picking a date
 * loads that day's workers into the combo box and keeps the date as a yyyyMMdd int in the date
 * field. Picking a worker then queries Main.con with that stored date to fill both tables. The
 * date must therefore be chosen before a worker, and Escape closes the window.
 */
package sample;

import java.sql.SQLException;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import sample.Objects.Kartica;
import sample.Objects.Kelner;

public class WorkerLogController {

    @FXML
    DatePicker datePicker;
    @FXML
    ComboBox<Kelner> workerBox;
    @FXML
    TableView<Kartica> productionTable;
    @FXML
    TableView<Kartica> salesTable;
    @FXML
    TableColumn<Kartica,String> sifraProductionCol;
    @FXML
    TableColumn<Kartica,String> nameProductionCol;
    @FXML
    TableColumn<Kartica,String> timeProductionCol;
    @FXML
    TableColumn<Kartica,String> totalProductionCol;
    @FXML
    TableColumn<Kartica,String> sifraSalesCol;
    @FXML
    TableColumn<Kartica,String> nameSalesCol;
    @FXML
    TableColumn<Kartica,String> totalSalesCol;

    ObservableList<Kelner> list;
    ObservableList<Kartica> productionList;
    ObservableList<Kartica> salesList;

    int date;

    public void initialize(){
        // Each factory looks up the named property or getter on Kartica, so these strings must
        // match it; production shows kolicina while sales shows kolicinaProd.
        sifraProductionCol.setCellValueFactory(new PropertyValueFactory<>("sifraArt"));
        nameProductionCol.setCellValueFactory(new PropertyValueFactory<>("name"));
        timeProductionCol.setCellValueFactory(new PropertyValueFactory<>("time"));
        totalProductionCol.setCellValueFactory(new PropertyValueFactory<>("kolicina"));

        sifraSalesCol.setCellValueFactory(new PropertyValueFactory<>("sifraArt"));
        nameSalesCol.setCellValueFactory(new PropertyValueFactory<>("name"));
        totalSalesCol.setCellValueFactory(new PropertyValueFactory<>("kolicinaProd"));

        datePicker.valueProperty().addListener((observable, oldValue, newValue) -> {
            // A cleared picker has no value, so there is no day to load.
            if (newValue == null)
                return;
            String to = newValue.toString();
            // Stripping the dashes from the ISO date text gives the eight-digit yyyyMMdd int that
            // the queries take.
            date = Integer.parseInt(to.replaceAll("-","")) ;

            list = FXCollections.observableArrayList(Main.con.sumByUserByDate(date));
            // When the day has no workers, the combo box is emptied and its selection cleared.
            //Fill ComboBox with every user on chosen date
            workerBox.setItems(list);
            if (list.isEmpty())
                workerBox.setValue(null);
        });

        workerBox.valueProperty().addListener((observable, oldKelner, newKelner) -> {
            try {
                if (newKelner != null){
                    // The worker's toString text is the key passed to both queries, together with
                    // the date stored by the picker listener.
                    productionList = FXCollections.observableArrayList(Main.con.sumProductionByDateAndKelner(date, newKelner.toString()));
                    productionTable.setItems(productionList);
                    salesList = FXCollections.observableArrayList(Main.con.sumSalesByDateAndKelner(date, newKelner.toString()));
                    salesTable.setItems(salesList);
                }else {
                    // Clearing the lists already bound to the tables empties both tables without
                    // replacing their items.
                    productionList.clear();
                    salesList.clear();
                }
            } catch (SQLException e) {
                // A ChangeListener cannot throw checked exceptions, so the SQLException is
                // rethrown unchecked.
                throw new RuntimeException(e);
            }
        });

        // An event filter sees the key during the capture phase, before the picker's own handlers
        // can consume Escape.
        datePicker.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            if (event.getCode() == KeyCode.ESCAPE){
                datePicker.getScene().getWindow().hide();
            }
        });
    }
}
