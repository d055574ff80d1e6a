/*
 * Lists IspratnicaView records from Main.con.getIspratniciFiltered for a date range and a komitent
 * search text. The selected record's Kartica items and their sum are shown in a table. Any change
 * to either date or to the search text reloads the list, and each selection change reloads the
 * details. Add passes every item of the selection to Main.con.flagFaktura with the current
 * Faktura's id and closes the window, so setFaktura must be called before Add is pressed.
 */
package sample;

import java.sql.SQLException;
import java.time.LocalDate;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import sample.Objects.Faktura;
import sample.Objects.IspratnicaView;
import sample.Objects.Kartica;

public class IspratniciController {

    @FXML
    private DatePicker fromDate;
    @FXML
    private DatePicker toDate;
    @FXML
    private ListView<IspratnicaView> ispratnicaList;
    @FXML
    private TableView<Kartica> detailsTable;
    @FXML
    private TableColumn<Kartica, String> nameCol;
    @FXML
    private TableColumn<Kartica, Double> qtyCol;
    @FXML
    private TableColumn<Kartica, Double> priceCol;
    @FXML
    private TableColumn<Kartica, Double> totalCol;
    @FXML
    private TextField searchField;
    @FXML
    private Label totalLabel;
    @FXML
    private Button btnAdd, btnCancel;
    /**
     * It is set from outside through setFaktura and read only when Add is pressed.
     */
    private Faktura faktura;

    public void setFaktura(Faktura faktura) {
        this.faktura = faktura;
    }

    public void initialize() {
        // Set up table columns
        nameCol.setCellValueFactory(new PropertyValueFactory<>("name"));
        qtyCol.setCellValueFactory(new PropertyValueFactory<>("kolicinaProd"));
        priceCol.setCellValueFactory(new PropertyValueFactory<>("cena"));
        totalCol.setCellValueFactory(new PropertyValueFactory<>("total"));

        // Disable 'Add' button until an item is selected
        btnAdd.disableProperty().bind(
                ispratnicaList.getSelectionModel().selectedItemProperty().isNull()
        );

        // Close modal
        btnCancel.setOnAction(e -> {
            Stage stage = (Stage) btnCancel.getScene().getWindow();
            stage.close();
        });

        // Each cell builds its box and two labels once and reuses them, and empty cells drop the
        // graphic so that recycled cells show nothing stale.
        ispratnicaList.setCellFactory(lv -> new ListCell<>() {
            private final VBox container;
            private final Label title;
            private final Label subtitle;

            {
                container = new VBox(3);
                title = new Label();
                subtitle = new Label();

                title.setStyle("-fx-font-weight: bold; -fx-font-size: 14px;");
                subtitle.setStyle("-fx-text-fill: #555; -fx-font-size: 12px;");

                container.getChildren().addAll(title, subtitle);
                container.setPadding(new Insets(8, 10, 8, 10));
            }

            @Override
            protected void updateItem(IspratnicaView item, boolean empty) {
                super.updateItem(item, empty);
                if (empty || item == null) {
                    setGraphic(null);
                } else {
                    title.setText("Сметка " + item.getSmetkaBr() + "  •  " + item.getTotal() + " ден");
                    subtitle.setText("Комитент: " + item.getKomitent() + "   |   Датум: " + item.getDate());
                    setGraphic(container);
                }
            }
        });

        // Load data with filters
        toDate.setValue(LocalDate.now());
        // Both pickers start at today and are set before the listeners are attached, so this does
        // not trigger a load; the explicit call at the end of initialize does the first load.
        fromDate.setValue(LocalDate.now());
        Runnable updateFilter = this::loadIspratnici;
        fromDate.valueProperty().addListener((obs, oldVal, newVal) -> updateFilter.run());
        toDate.valueProperty().addListener((obs, oldVal, newVal) -> updateFilter.run());
        // The list reloads on every keystroke in the search field.
        searchField.textProperty().addListener((obs, oldVal, newVal) -> updateFilter.run());

        // When the selection becomes null, loadDetails clears the table and shows a zero total.
        ispratnicaList.getSelectionModel().selectedItemProperty().addListener(
                (obs, oldVal, selected) -> loadDetails(selected)
        );

        btnAdd.setOnAction(e -> {
            IspratnicaView selected = ispratnicaList.getSelectionModel().getSelectedItem();
            if (selected == null) return;

            // Pull items from the selected Ispratnica
            List<Kartica> items = Main.con.getIspratnicaItems(selected.getSmetkaBr(), selected.getDate());
            // A SQLException is rethrown unchecked, which stops the loop at that item: items
            // before it are already flagged and the window stays open.
            for (Kartica k : items) {
                try {
                    Main.con.flagFaktura(faktura.getFakturaId(), k);
                } catch (SQLException ex) {
                    throw new RuntimeException(ex);
                }
            }

            // Close this modal
            Stage stage = (Stage) btnAdd.getScene().getWindow();
            stage.close();
        });

        loadIspratnici();
    }

    private void loadIspratnici() {
        // If the user empties either picker, the list is left as it was.
        if (fromDate.getValue() == null || toDate.getValue() == null)
            return;

        // The text is trimmed, so leading or trailing spaces do not change the filter, and an
        // empty string is passed on as it is.
        String komitent = searchField.getText().trim();
        // LocalDate.toString gives yyyy-MM-dd with month and day zero-padded, so removing the
        // dashes yields the eight-digit yyyyMMdd integer that the queries take.
        int from = Integer.parseInt(fromDate.getValue().toString().replace("-",""));
        int to = Integer.parseInt(toDate.getValue().toString().replace("-",""));

        ObservableList<IspratnicaView> data =
                FXCollections.observableArrayList(
                        Main.con.getIspratniciFiltered(from, to, komitent)
                );

        ispratnicaList.setItems(data);
    }

    private void loadDetails(IspratnicaView selected) {
        if (selected == null) {
            detailsTable.getItems().clear();
            totalLabel.setText("Вкупно: 0 ден");
            return;
        }

        ObservableList<Kartica> items = FXCollections.observableArrayList(
                Main.con.getIspratnicaItems(selected.getSmetkaBr(), selected.getDate())
        );

        detailsTable.setItems(items);

        // Sums the totals of the rows just loaded, and the label shows the raw double text, such
        // as 1500.0.
        double sum = items.stream().mapToDouble(Kartica::getTotal).sum();
        totalLabel.setText("Вкупно: " + sum + " ден");
    }
}
