/*
 * Lists sales points with their assigned printers, lets the user assign an installed printer to
 * the point picked in the combo box, and adds new points by name. Each change goes through
 * Main.con and is followed by reloading the points from it.
 */
package sample;

import java.sql.SQLException;
import java.util.Optional;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.print.Printer;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;

import sample.Objects.Punkt;

public class PunktController {
    @FXML
    TableView<Punkt> punktTable;
    @FXML
    TableColumn<Punkt,String> punktCol,printerCol;
    @FXML
    TableColumn<Punkt,Integer> idCol;
    @FXML
    Button btnChoose,btnAddNew;
    @FXML
    TextField edtPunkt;
    @FXML
    ComboBox<Punkt> punktBox;
    @FXML
    Label dostavaLbl;
    ObservableList<Punkt> tableList;
    /**
     * The combo and the table get separate lists from two getPunkts calls, and the table's
     * selection model is removed so its rows cannot be selected; points are chosen only through
     * the combo.
     */
    public void initialize() throws SQLException {
        ObservableList<Punkt> list = FXCollections.observableArrayList(Main.con.getPunkts());
        tableList = FXCollections.observableArrayList(Main.con.getPunkts());

        idCol.setCellValueFactory(new PropertyValueFactory<>("id"));
        punktCol.setCellValueFactory(new PropertyValueFactory<>("name"));
        printerCol.setCellValueFactory(new PropertyValueFactory<>("printer"));

        punktBox.setItems(list);
        punktTable.setItems(tableList);
        punktTable.setSelectionModel(null);
    }
    public void clickChoose() throws SQLException {
        if(!(punktBox.getSelectionModel().isEmpty())){
            // The dialog offers every installed printer with the system default preselected;
            // nothing changes when no point is picked in the combo or the dialog is cancelled.
            ChoiceDialog<Printer> dialog = new ChoiceDialog<>(Printer.getDefaultPrinter(), Printer.getAllPrinters());

            dialog.setHeaderText("Избор на принтер!");
            dialog.setContentText("Зададете принтер за избраниот пункт");
            dialog.setTitle("Избор на принтер");
            Optional<Printer> opt = dialog.showAndWait();
            if (opt.isPresent()) {
                Printer printer = opt.get();
                // The point id is taken from the leading digits of the combo item's text; the
                // printer name is whatever follows the first eight characters of Printer.toString().
                Main.con.updatePunkt(Integer.parseInt(punktBox.getValue().toString().split("\\D", 2)[0]),printer.toString().substring(8));
                System.out.println(printer.toString().substring(8));
                // Only the table is reloaded after the update; the combo keeps the list it already
                // had.
                tableList = FXCollections.observableArrayList(Main.con.getPunkts());
                punktTable.setItems(tableList);
            }
        }
    }
    /**
     * The typed name is inserted as given, and unlike initialize, a single new list is shared by
     * the combo and the table.
     */
    public void clickAddNew() {
        String name = edtPunkt.getText();
        Main.con.insertPunkt(name);
        ObservableList<Punkt> list = FXCollections.observableArrayList(Main.con.getPunkts());
        punktBox.setItems(list);
        punktTable.setItems(list);
        edtPunkt.clear();
    }
}
