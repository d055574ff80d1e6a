/*
 * Shows the Kartica history for one article code in a table. The code must be set with setSifra
 * before the deferred populateTable runs. It is then passed to Main.con.getKarticaHistory, and
 * each column is bound to a Kartica property by name.
 */
package sample;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;

import sample.Objects.Kartica;

public class IstorijaControl {

    @FXML
    TableView<Kartica> historyTable;
    @FXML
    TableColumn<Kartica, Integer> idCol, dateCol;
    @FXML
    TableColumn<Kartica, String> sifraCol, proizvodCol, merkaCol, dateProdCol,
            brDokCol, popisCol, orgEdCol, stornoCol, saldoCol;
    @FXML
    TableColumn<Kartica, Double> primCol, prodadenoCol;

    String sifra;

    public void setSifra(String sifra) {
        this.sifra = sifra;
    }

    public void initialize() {
        // Deferred to a later pulse so that a setSifra call made after FXML loading is seen by the
        // query.
        Platform.runLater(this::populateTable);
    }

    private void populateTable() {
        ObservableList<Kartica> sortList = FXCollections.observableArrayList(Main.con.getKarticaHistory(sifra));

        // PropertyValueFactory looks up getters by these names, and a misspelled name leaves that
        // column empty rather than failing.
        idCol.setCellValueFactory(new PropertyValueFactory<>("id"));
        primCol.setCellValueFactory(new PropertyValueFactory<>("kolicina"));
        proizvodCol.setCellValueFactory(new PropertyValueFactory<>("name"));
        merkaCol.setCellValueFactory(new PropertyValueFactory<>("edinicaMerka"));
        dateCol.setCellValueFactory(new PropertyValueFactory<>("dateVnes"));
        sifraCol.setCellValueFactory(new PropertyValueFactory<>("sifraArt"));
        brDokCol.setCellValueFactory(new PropertyValueFactory<>("brojDok"));
        orgEdCol.setCellValueFactory(new PropertyValueFactory<>("orgEdinica"));
        popisCol.setCellValueFactory(new PropertyValueFactory<>("popis"));
        stornoCol.setCellValueFactory(new PropertyValueFactory<>("storno"));
        prodadenoCol.setCellValueFactory(new PropertyValueFactory<>("kolicinaProd"));
        dateProdCol.setCellValueFactory(new PropertyValueFactory<>("dateProd"));
        saldoCol.setCellValueFactory(new PropertyValueFactory<>("saldo"));

        // The old list is emptied before the new one is swapped in, so repeated calls do not pile
        // up rows.
        historyTable.getItems().clear();
        historyTable.setItems(sortList);
    }
}
