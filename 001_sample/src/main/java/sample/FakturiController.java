/*
 * Drives the invoice window: it loads invoices and their items from the database through Main.con
 * and shows them as a tree with status, print, edit, add and delete cells. Most changes go through
 * refreshTable, which reloads all invoices, filters them by the status checkboxes in applyFilter,
 * rebuilds the tree in populateTable, and then restores expanded rows and the selection. The root
 * is hidden, so level 1 holds Faktura rows, level 2 holds their Kartica items and IspratnicaGroup
 * nodes, and level 3 holds the items inside a group. The static list ls keeps the last loaded
 * invoices; the date and number searches replace it and fill the tree without the checkbox filter.
 * Editing, printing and adding items open modal windows, and these call back into
 * refreshAndFocusFaktura so the touched invoice stays expanded and selected.
 */
package sample;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.animation.FadeTransition;
import javafx.animation.ParallelTransition;
import javafx.animation.PauseTransition;
import javafx.animation.TranslateTransition;
import javafx.application.Platform;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableRow;
import javafx.scene.control.TreeTableView;
import javafx.scene.control.cell.TreeItemPropertyValueFactory;
import javafx.scene.effect.GaussianBlur;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.stage.Modality;
import javafx.stage.Popup;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;
import javafx.util.Duration;

import sample.Objects.Artikli;
import sample.Objects.Client;
import sample.Objects.Faktura;
import sample.Objects.IspratnicaGroup;
import sample.Objects.Kartica;
import sample.Objects.Normativ;

/**
 * Controller for the invoice tree. Faktura and IspratnicaGroup values are added as
 * TreeItem<Kartica> children and cast back from Kartica, so both are used as Kartica subtypes
 * throughout.
 */
public class FakturiController {

    /**
     * Its root is hidden and its direct children are Faktura rows. Columns typed for Faktura or
     * Object still read their values from these Kartica tree items.
     */
    @FXML
    TreeTableView<Kartica> fakturiTable;
    @FXML TreeTableColumn<Faktura, Integer> brojCol;
    @FXML TreeTableColumn<Faktura, String> dateCol;
    @FXML TreeTableColumn<Faktura, String> clientCol;
    @FXML TreeTableColumn<Faktura, Double> totalCol;
    @FXML TreeTableColumn<Object, Label> statusCol;
    @FXML TreeTableColumn<Faktura, Void> printCol;
    @FXML TreeTableColumn<Faktura, Void> editCol;
    @FXML TreeTableColumn<Kartica, Void> deleteCol;
    @FXML TreeTableColumn<Kartica, String> nameCol;
    @FXML TreeTableColumn<Kartica, String> sifraCol;
    @FXML TreeTableColumn<Kartica, Double> kolicinaCol;
    @FXML TreeTableColumn<Kartica, Double> popustCol;
    @FXML DatePicker fromDate;
    @FXML DatePicker toDate;
    @FXML TextField searchSifra;
    @FXML TextField searchKomitent;
    @FXML HBox grid;
    @FXML CheckBox paidBox;
    @FXML CheckBox unpaidBox;
    @FXML CheckBox canceledBox;
    /**
     * The last invoice list loaded by refreshTable or by a search. It is static, so every instance
     * of this controller shares it, and applyFilter filters it without querying again.
     */
    static ObservableList<Faktura> ls;
    /**
     * The chosen date range in yyyyMMdd form, as built by the date search. It is kept after each
     * search.
     */
    int fromDateInt = 0;
    int toDateInt = 0;
    /**
     * A scratch list: populateTable sets it to each invoice's details in turn, and clickPrint sets
     * it to the lines of the printed invoice.
     */
    List<Kartica> fakturaDetails;
    @FXML Button btnCreate;
    /**
     * Screen bounds of the last button that opened the editor, used to place the editor stage
     * beside that button.
     */
    Bounds bounds;
    /**
     * Maps a client EDB to its name. It is filled once in initialize, so a client added later
     * shows as its raw EDB.
     */
    private Map<String, String> clientCache = new HashMap<>();

    /**
     * Runs after FXML injection. It builds the client cache, loads the table, installs the cell
     * and row factories, and wires the search fields, the status checkboxes and the Escape key.
     */
    public void initialize() {

//Mapping the customers
        clientCache = Main.con.getClients().stream()
                .collect(Collectors.toMap(Client::getEdb, Client::getName, (first, second) -> first));

        // One action shared by all three status checkboxes. A toggle refilters the list already
        // held in ls instead of reading the database again.
        Runnable updateFilter = this::applyFilter;

        // Loads data before the factories below are installed. populateTable sets the client value
        // factory and the styled text-cell factories itself, and the status, print, edit and
        // delete factories installed afterwards touch other columns.
        refreshTable();
//Initial populating of the columns of the Master row (headers)
        brojCol.setCellValueFactory(new TreeItemPropertyValueFactory<>("fakturaBr"));   // Integer
        totalCol.setCellValueFactory(new TreeItemPropertyValueFactory<>("total"));
        dateCol.setCellValueFactory(new TreeItemPropertyValueFactory<>("formattedDate"));    // String
        // Name column — returns correct type explicitly
        nameCol.setCellValueFactory(cellData -> {
            Object row = cellData.getValue().getValue();

            if (row instanceof IspratnicaGroup) {
                IspratnicaGroup g = (IspratnicaGroup) row;
                return new ReadOnlyStringWrapper("Испратница\nбр. " + g.getSmetkaBr() + "/" + g.getDateProd());
            }

            if (row instanceof Kartica) {
                return new ReadOnlyStringWrapper(((Kartica) row).getName());
            }

            if (row instanceof Faktura) {
                return new ReadOnlyStringWrapper(((Faktura) row).getName());
            }

            // Fallback
            return new ReadOnlyStringWrapper("");
        });
        sifraCol.setCellValueFactory(new TreeItemPropertyValueFactory<>("sifraArt"));
        kolicinaCol.setCellValueFactory(new TreeItemPropertyValueFactory<>("kolicinaProd"));
        popustCol.setCellValueFactory(new TreeItemPropertyValueFactory<>("generalPopust"));

// Populating a cell with a colored Status bar
        statusCol.setCellFactory(column -> new TreeTableCell<Object, Label>() {
            private final Label bck = new Label();

            {
                bck.setMinSize(60,20);
                bck.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
                bck.setPadding(new Insets(2,2,2,2));
            }

            @Override
            protected void updateItem(Label item, boolean empty) {
                super.updateItem(item, empty);

                // Empty or recycled rows drop the badge; otherwise a reused cell could keep the
                // status of an invoice shown earlier.
                if (empty || getTreeTableRow() == null || getTreeTableRow().getItem() == null) {
                    setGraphic(null);
                    return;
                }

                Object rowData = getTreeTableRow().getItem();

                if (rowData instanceof Faktura) {
                    Faktura f = (Faktura) rowData;
                    String status = f.getStatus();

                    String color;
                    // Only the three known statuses get their own colours. Any other text falls
                    // back to the unpaid colour.
                    switch (status) {
                        case "Платена":
                            color = "#90EE90"; // light green
                            break;
                        case "Неплатена":
                            color = "#FFA500"; // orange
                            break;
                        case "Откажана":
                            color = "#Dc143c"; // red
                            break;
                        default:
                            color = "#FFA500"; // fallback
                            break;
                    }

                    bck.setStyle(
                            "-fx-background-color: " + color + "; " +
                            "-fx-border-radius: 5; " +
                            "-fx-background-radius: 5; " +
                            "-fx-text-fill: ffffff; " +
                            "-fx-font-weight: bold;"
                    );
                    bck.setAlignment(Pos.TOP_LEFT);
                    bck.setText(status);
                    setAlignment(Pos.CENTER);
                    setGraphic(bck);
                } else {
                    // Clear status cell for Kartica rows
                    setGraphic(null);
                }
            }
        });
// Print button
        printCol.setCellFactory(col -> new TreeTableCell<Faktura, Void>() {
            public Button printButton = new Button("\uD83D\uDDA8");

            {
                printButton.setStyle("-fx-font-size: 15px");
                printButton.setOnAction(e -> {
                    TreeItem<Faktura> item = getTreeTableRow().getTreeItem();
                    if (item == null) return;
                    Faktura faktura = item.getValue();
                    try {
                        clickPrint(faktura);
                    } catch (IOException ex) {
                        // A failed FXML load in the preview is rethrown unchecked, because the
                        // action handler cannot throw IOException.
                        throw new RuntimeException(ex);
                    }
                });
            }

            @Override
            protected void updateItem(Void item, boolean empty) {
                super.updateItem(item, empty);
                TreeItem treeItem = getTreeTableRow().getTreeItem();
                // Level 1 is an invoice, because the hidden root counts as level 0. Item and group
                // rows sit deeper and get no button.
                int level = fakturiTable.getTreeItemLevel(treeItem);
                if (level == 1) {
                    setGraphic(printButton);
                } else {
                    setGraphic(null);
                }
            }
        });
//Edit Button
        editCol.setCellFactory(col -> new TreeTableCell<Faktura, Void>() {
            public Button editButton = new Button("✎̀");

            {
                editButton.setStyle("-fx-font-size: 15px");
                editButton.setOnAction(e -> {
                    TreeItem<Faktura> item = getTreeTableRow().getTreeItem();
                    Faktura f = item.getValue();
                    // Stored in the shared field and passed straight to openFakturaEditor, which
                    // places the editor with it.
                    bounds = editButton.localToScreen(editButton.getBoundsInLocal());
                    openFakturaEditor(f, bounds);
                });
            }

            @Override
            protected void updateItem(Void item, boolean empty) {
                super.updateItem(item, empty);
                TreeItem treeItem = getTreeTableRow().getTreeItem();
                int level = fakturiTable.getTreeItemLevel(treeItem);
                Faktura faktura = null;
                if (level == 1) {
                    faktura = (Faktura) treeItem.getValue();
                }
                // A paid invoice disables the whole cell, so its edit button shows but cannot be
                // used. Other rows enable the cell again, because cells are reused.
                if (faktura != null && "Платена".equals(faktura.getStatus())) {
                    setDisable(true);
                    setGraphic(editButton);
                    return;
                }
                setDisable(false);
                if (level == 1) {
                    setGraphic(editButton);
                } else {
                    setGraphic(null);
                }
            }
        });
// Delete button
        deleteCol.setCellFactory(col -> new TreeTableCell<Kartica, Void>() {
            private final Button deleteBtn = new Button("✖");
            private final Button addBtn = new Button("+");

            {
                deleteBtn.setStyle("-fx-text-fill: red;");
                addBtn.setStyle("-fx-text-fill: green; -fx-font-weight: bold; -fx-font-size: 15px");
                deleteBtn.setPrefWidth(50);
                addBtn.setPrefWidth(50);

                deleteBtn.setOnAction(e -> {
                    TreeItem<Kartica> treeItem = getTreeTableRow().getTreeItem();
                    if (treeItem == null) return;
                    Object rowData = treeItem.getValue();

                    // DELETE ENTIRE IspratnicaGroup
                    if (rowData instanceof IspratnicaGroup) {
                        IspratnicaGroup g = (IspratnicaGroup) rowData;
                        Alert confirm = new Alert(Alert.AlertType.CONFIRMATION,
                                "Дали сакате да ја отстраните целата испратница?",
                                ButtonType.YES, ButtonType.NO);
                        confirm.showAndWait();
                        if (confirm.getResult() == ButtonType.YES) {
                            try {
                                Main.con.removeIspratnicaFromFaktura(g.getFakturaBr(), g.getDateProd(), g.getSmetkaBr());
                            } catch (SQLException ex) {
                                throw new RuntimeException(ex);
                            }
                        }
                        // DELETE SINGLE KARTICA (article)
                    } else if (rowData instanceof Kartica) {
                        Alert confirm = new Alert(Alert.AlertType.CONFIRMATION,
                                "Дали сакате да го избришете овој артикл од фактурата?",
                                ButtonType.YES, ButtonType.NO);
                        confirm.showAndWait();
                        if (confirm.getResult() == ButtonType.YES) {
                            Kartica k = (Kartica) rowData;
                            // Items of document type "23" are grouped under an IspratnicaGroup by
                            // populateTable, so they are removed with their group, not one by one.
                            // This return also skips the refresh below.
                            if ("23".equals(k.getTipDokument())) return;
                            try {
                                Main.con.deleteKarticaFromFaktura(k);
                            } catch (SQLException ex) {
                                throw new RuntimeException(ex);
                            }
                        }
                    }
                    // Runs after either branch, including a NO answer, so the tree is rebuilt from
                    // the database after each confirmed or declined delete.
                    refreshTable();
                });

                // The add button appears only on level-1 rows, so casting its row value to Faktura
                // holds. Each menu choice passes that invoice and a source name to
                // addItemToFaktura.
                addBtn.setOnAction(e -> {
                    ContextMenu menu = new ContextMenu();
                    MenuItem artikli = new MenuItem("Од артикли");
                    MenuItem ispratnici = new MenuItem("Од испратница");
                    menu.getItems().addAll(artikli, ispratnici);
                    menu.show(addBtn, Side.BOTTOM, 0, 0);
                    TreeItem<Kartica> treeItem = getTreeTableRow().getTreeItem();
                    Faktura f = (Faktura) treeItem.getValue();
                    artikli.setOnAction(event -> {
                        addItemToFaktura(f, "ARTIKLI");
                    });
                    ispratnici.setOnAction(event -> {
                        addItemToFaktura(f, "ISPRATNICI");
                    });

                });
            }

            // Finds the invoice the row belongs to: the row itself at level 1, or its parent at
            // level 2. Level-3 rows inside a group leave faktura null, but they get no button
            // anyway.
            @Override
            protected void updateItem(Void item, boolean empty) {
                super.updateItem(item, empty);
                TreeItem treeItem = getTreeTableRow().getTreeItem();
                if (empty || treeItem == null) {
                    setGraphic(null);
                    return;
                }
                // Determine parent Faktura
                int level = fakturiTable.getTreeItemLevel(treeItem);
                Object row = treeItem.getValue();
                Faktura faktura = null;
                if (level == 1) {
                    faktura = (Faktura) row;
                } else if (level > 1) {
                    TreeItem parent = treeItem.getParent();
                    if (parent != null && parent.getValue() instanceof Faktura) {
                        faktura = (Faktura) parent.getValue();
                    }
                }
                // Hide all buttons unless the invoice is unpaid
                if (faktura != null && !"Неплатена".equals(faktura.getStatus())) {
                    setGraphic(null);
                    return;
                }

                // Show add button at MASTER row
                if (level == 1) {
                    setGraphic(addBtn);
                }
                // Show delete button on IspratnicaGroup AND Kartica children
                else if (level == 2) {
                    setGraphic(deleteBtn);
                }
                // Anything deeper → no button
                else if (level >= 3) {
                    setGraphic(null);
                }
            }
        });
// Context menu at row level
        fakturiTable.setRowFactory(tv -> {
            TreeTableRow<Kartica> row = new TreeTableRow<>();

            ContextMenu contextMenu = new ContextMenu();

            Menu statusMenu = new Menu("Status");
            MenuItem paidItem = new MenuItem("Платена");
            // Marking an invoice paid needs YES; NO and CANCEL leave it unchanged.
            paidItem.setOnAction(event -> {
                Alert al = new Alert(Alert.AlertType.WARNING, "", ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
                al.setTitle("Внимание!");
                al.setHeaderText("Реализирање на фактура");
                al.setContentText("Дали сакате да ја реализирате фактурата бр. " + ((Kartica) fakturiTable.getSelectionModel().getSelectedItem().getValue()).getFakturaBr() + "?" +
                        "\n(После оваа операција нема да биде возможно\n" +
                        "да се менува содржината на оваа фактура)");
                al.showAndWait();
                if (al.getResult() == ButtonType.YES) {
                    try {
                        Faktura fkt = (Faktura) row.getItem();
                        // The status text is taken from the menu item's label, so that label must
                        // match the status strings used by the filter and the cell factories.
                        fkt.setStatus(paidItem.getText());
                        updateStatus(fkt);
                    } catch (SQLException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            MenuItem unpaidItem = new MenuItem("Неплатена");
            // Switching back to unpaid needs no confirmation.
            unpaidItem.setOnAction(event -> {
                try {
                    Faktura fkt = (Faktura) row.getItem();
                    fkt.setStatus(unpaidItem.getText());
                    updateStatus(fkt);
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
            });
            MenuItem canceledItem = new MenuItem("Откажана");
            canceledItem.setOnAction(event -> {
                Alert al = new Alert(Alert.AlertType.WARNING, "", ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
                al.setTitle("Внимание!");
                al.setHeaderText("Откажување на фактура");
                al.setContentText("Дали сакате да ја откажете (сторнирате) фактурата бр. " + ((Kartica) fakturiTable.getSelectionModel().getSelectedItem().getValue()).getFakturaBr() + "?");
                al.showAndWait();
                if (al.getResult() == ButtonType.YES) {
                    try {
                        Faktura fkt = (Faktura) row.getItem();
                        fkt.setStatus(canceledItem.getText());
                        // The database cancel runs first. updateStatus then writes the new status
                        // and refreshes and refocuses the invoice.
                        Main.con.cancelFaktura(fkt.getFakturaId());
                        updateStatus(fkt);
                    } catch (SQLException e) {
                        throw new RuntimeException(e);
                    }
                }
            });

            statusMenu.getItems().addAll(paidItem, unpaidItem, canceledItem);
            contextMenu.getItems().add(statusMenu);
            // The menu opens only on invoice rows, whose parent is the hidden root. Item and group
            // rows get no menu.
            row.setOnContextMenuRequested(event -> {
                if (row.isEmpty()) return;
                TreeItem<Kartica> treeItem = row.getTreeItem();
                if (treeItem == null || treeItem.getParent() != fakturiTable.getRoot()) {
                    return;
                }
                Faktura fkt = (Faktura) treeItem.getValue();

                // A canceled invoice shows a short toast near the pointer instead of the menu, so
                // its status cannot be changed again.
                if("Откажана".equals(fkt.getStatus())) {
                    showToastAtMouse("Фактурата е откажана(сторнирана). Не можете да правите промени во статусот.",
                            row,event.getScreenX() + 30, event.getScreenY());
                    return;
                }

                // The menu items are reused each time this row opens its menu, so all three are
                // enabled first and then disabled by status.
                paidItem.setDisable(false);
                unpaidItem.setDisable(false);
                canceledItem.setDisable(false);

                // A paid invoice can only be canceled. An unpaid invoice can be marked paid or
                // canceled.
                if ("Платена".equals(fkt.getStatus())) {
                    paidItem.setDisable(true);
                    unpaidItem.setDisable(true);
                }

                if ("Неплатена".equals(fkt.getStatus())) {
                    unpaidItem.setDisable(true);
                }
                contextMenu.show(row, event.getScreenX(), event.getScreenY());
            });
            // Make canceled (stornirani) fakturas appear disabled (faded)
            row.itemProperty().addListener((obs, oldItem, newItem) -> {
                if (newItem == null) {
                    row.setStyle("");
                    return;
                }
                TreeItem<Kartica> treeItem = row.getTreeItem();
                if (treeItem == null) {
                    row.setStyle("");
                    return;
                }
               Faktura faktura = null;
                if (newItem instanceof Faktura) {
                    // Root row
                    faktura = (Faktura) newItem;
                } else {
                    // Child row → walk up to the root parent Faktura
                    TreeItem<Kartica> parent = treeItem.getParent();
                    // Climbs until it finds a Faktura value, or reaches null above the root.
                    while (parent != null && !(parent.getValue() instanceof Faktura)) {
                        parent = parent.getParent();
                    }
                    if (parent != null) {
                        faktura = (Faktura) parent.getValue();
                    }
                }

                if (faktura != null && "Откажана".equals(faktura.getStatus())) {
                    row.setStyle("-fx-opacity: 0.6;" + // fades text
                            "-fx-background-color: #f5f5f5;");
                } else {
                    row.setStyle("");
                }
            });

            return row;
        });
// Search by date from-to
        toDate.valueProperty().addListener((observable, oldValue, newValue) -> {
            // Nothing is searched while either date is empty. Dates become yyyyMMdd
            // ints, for example 2024-01-05 becomes 20240105. Only changes to the end date start a
            // search.
            if (fromDate.getValue() == null || newValue == null) return;
            // Both pickers are read here, so changing the end date uses whatever start date is
            // currently chosen.
            String from = fromDate.getValue().toString();
            fromDateInt = Integer.parseInt(from.replaceAll("-", ""));
            String to = toDate.getValue().toString();
            toDateInt = Integer.parseInt(to.replaceAll("-", ""));
            // Replaces the shared list and fills the tree directly, so the status checkboxes are
            // not applied to date results.
            ls = FXCollections.observableArrayList(Main.con.getFakturaFromDateToDate(fromDateInt, toDateInt));
            populateTable(ls);
        });
// Search by 'sifra'
        searchSifra.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue.equals("")) {
                ls = FXCollections.observableArrayList(Main.con.getFakturi());
                populateTable(ls);
            } else {
                // Non-numeric input is ignored, and the table keeps its previous contents.
                int id;
                try {
                    id = Integer.parseInt(newValue);
                } catch (NumberFormatException e) {
                    return;
                }
                ls = FXCollections.observableArrayList(Main.con.getFakturaByID(id));
                populateTable(ls);
            }
        });

        // An initial placement value. The edit and create actions overwrite it with button screen
        // bounds before they open the editor.
        bounds = fromDate.getBoundsInParent();

        canceledBox.selectedProperty().addListener((obs, oldVal, newVal) -> updateFilter.run());
        paidBox.selectedProperty().addListener((obs, oldVal, newVal) -> updateFilter.run());
        unpaidBox.selectedProperty().addListener((obs, oldVal, newVal) -> updateFilter.run());
                                                  //ESC closes the Fakture table
        javafx.application.Platform.runLater(() -> {
            Scene scene = btnCreate.getScene();

            scene.addEventFilter(KeyEvent.KEY_PRESSED, evt -> {
                if (evt.getCode().equals(KeyCode.ESCAPE)) {
                    btnCreate.getScene().getWindow().hide();
                }
            });
        });
    }

    /**
     * Adds content to an invoice from one of two sources. ISPRATNICI hands the invoice to a modal
     * picker and refreshes afterwards. ARTIKLI asks for an article and a quantity, inserts the
     * article's normative rows flagged with setSurovina(true), and then inserts the article as an
     * invoice item and flags it on the invoice. Any exception, including a quantity that cannot be
     * parsed, is printed and the method stops there.
     */
    private void addItemToFaktura(Faktura f, String type) {
        try {
            // Any type other than ARTIKLI takes the picker path.
            if(!type.equals("ARTIKLI")) //if user selects to add an item from 'ISPRATNICI'
            {
                FXMLLoader fxmlLoader = new FXMLLoader();
                fxmlLoader.setResources(Main.resources);
                fxmlLoader.setLocation(getClass().getResource("Res/ispratnici.fxml"));
                Parent root = fxmlLoader.load();
                IspratniciController controller = fxmlLoader.getController();
                controller.setFaktura(f);
                Stage stage = new Stage();
                Scene scene = new Scene(root);
                scene.getStylesheets().add(Objects.requireNonNull(Main.class.getResource("Res/App.css")).toExternalForm());
                stage.setScene(scene); //Display the Ispratnici table
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setTitle("Избери Артикл");
                stage.showAndWait();
                // showAndWait blocks until the picker closes, so the refresh sees whatever the
                // picker inserted.
                refreshAndFocusFaktura(f.getFakturaId());
                return;
            }
            // Step 1 — Show article list
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setResources(Main.resources);
            fxmlLoader.setLocation(getClass().getResource("Res/listOfArtikli.fxml"));
            Parent root = fxmlLoader.load();
            ItemsList controller = fxmlLoader.getController();
            controller.setup(Main.artikliList,
                    Artikli::getCode,
                    Artikli::getName,
                    Artikli::getCena
            );
            Stage stage = new Stage();
            stage.setScene(new Scene(root));
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setTitle("Избери Артикл");
            stage.showAndWait(); // waits until user selects an article
            // The list controller returns null when its window closes without a choice.
            Artikli selected = (Artikli) controller.getSelectedItem();
            if (selected == null) return; // user cancelled // Step 2 — Ask quantity
            TextInputDialog qtyDialog = new TextInputDialog("1");
            qtyDialog.setTitle("Количина");
            qtyDialog.setHeaderText("Внесете количина");
            Optional<String> qtyResult = qtyDialog.showAndWait();
            if (!qtyResult.isPresent()) return; // user cancelled // Step 3 — Create Kartica object
            // Text that is not a number throws here and is caught at the bottom. A zero or
            // negative quantity ends the method without inserting anything.
            double qty = Double.parseDouble(qtyResult.get());
            if (qty <= 0) return;
            // This is the next bill number for the current working day. It is given to the main
            // item and to its normative rows.
            int br = Main.con.checkMaxBr(Main.den.date); // max 'smetka broj'
            // Starts from a blank Kartica; only the fields set below are filled in for the insert.
            Kartica k = new Kartica(0, "0", "", "", 0D, "", 0, 0, 0.0, "", 0, "", 0.0, 0, "", "", 0D, 0D, "", "", 0, false, 0D, 0D, 0D, 0D, "", 0D, 0D, 0D, "", 0D);
            k.setSifraArt(selected.getCode());

   // Check if there is any normative
            boolean check = Main.con.checkNorm(k.getSifraArt(), "");
            if (check) {
                ArrayList<Normativ> ls = Main.con.getNorm(k.getSifraArt());  //get the Normativ
                for (Normativ n : ls) {
                    boolean secondCheck = Main.con.checkNorm(n.getSifraSur(), ""); //check if there is second level normative
                    if (secondCheck) {
                        ArrayList<Normativ> secondLs = Main.con.getNorm(n.getSifraSur());
                        for (Normativ secondN : secondLs) {
                            Kartica ingredient = new Kartica(0, "0", "", "", 0D, "", 0, 0, 0.0, "", 0, "", 0.0, 0, "", "", 0D, 0D, "", "", 0, false, 0D, 0D, 0D, 0D, "", 0D, 0D, 0D, "", 0D);
                            ingredient.setSifraArt(secondN.getSifraSur());
                            // Quantities multiply down the levels. With 2 articles, 0.5 of the
                            // component per article and 0.2 of the sub-component per component,
                            // 0.2 × 0.5 × 2 = 0.2 is booked.
                            ingredient.setKolicinaProd(secondN.getKolicina() * n.getKolicina() * qty);
                            ingredient.setName(secondN.getName());
                            ingredient.setEdinicaMerka(Main.con.getMerka(ingredient.getSifraArt()));
                            ingredient.setDateProd(Main.den.date); //put the current date
                            ingredient.setSmetkaBr(br);
                            ingredient.setBrojDok("/");
                            ingredient.setTarifa(selected.getTarifaProdazna());
                            ingredient.setMkProduct(selected.isMkProduct());
                            ingredient.setTime(k.getTime());
                            ingredient.setRabotnik(Main.user.name);
                            ingredient.setFiscal(false);
                            ingredient.setSurovina(true);
                            Main.con.insertKartica(ingredient, ""); //insertion into the Karticas Table
                        }
                    }
                    Kartica semi_finished = new Kartica(0, "0", "", "", 0D, "", 0, 0, 0.0, "", 0, "", 0.0, 0, "", "", 0D, 0D, "", "", 0, false, 0D, 0D, 0D, 0D, "", 0D, 0D, 0D, "", 0D);
                    semi_finished.setSifraArt(n.getSifraSur());
                    // A component's quantity is its normative amount times the ordered quantity,
                    // for example 0.5 × 2 = 1.0.
                    semi_finished.setKolicinaProd(n.getKolicina() * qty);
                    semi_finished.setName(n.getName());
                    semi_finished.setEdinicaMerka(Main.con.getMerka(semi_finished.getSifraArt()));
                    semi_finished.setDateProd(Main.den.date);
                    semi_finished.setSmetkaBr(br);
                    semi_finished.setBrojDok("/");
                    semi_finished.setTarifa(selected.getTarifaProdazna());
                    semi_finished.setMkProduct(selected.isMkProduct());
                    semi_finished.setTime(k.getTime());
                    semi_finished.setRabotnik(Main.user.name);
                    semi_finished.setFiscal(false);
                    semi_finished.setSurovina(true);
                    Main.con.insertKartica(semi_finished, "");
                    k.setKolicina(k.getKolicinaProd());
                }
            }
            // Unlike its component rows, the invoice item takes the invoice's number and date, and
            // it is inserted through the invoice-specific call.
            k.setFakturaBr(f.getFakturaBr()); //link the item to the faktura number
            k.setName(selected.getName());
            k.setKolicinaProd(qty);
            k.setCena(selected.getCena());
            // Type "20" keeps this row out of the grouping in populateTable, which groups only
            // type "23", so it shows directly under the invoice.
            k.setTipDokument("20");
            k.setDateProd(f.getDateForm());
            k.setEdinicaMerka(Main.con.getMerka(k.getSifraArt()));
            // The article price is used unchanged for every price and amount field set here. For
            // example, 3 × 40.0 gives a total and a saldo of 120.0.
            k.setTotal(qty * selected.getCena());
            k.setSmetkaBr(br);
            k.setBrojDok("/");
            k.setTarifa(selected.getTarifaProdazna());
            k.setMkProduct(selected.isMkProduct());
            k.setCenaRegular(selected.getCena());
            k.setRabotnik(Main.user.name);
            k.setFiscal(false);
            k.setPunkt(selected.getPunkt());
            k.setEdCenaDDV(selected.getCena());
            k.setSaldo(qty * selected.getCena());
            Main.con.insertKarticaForFaktura(k, ""); //inserting into the karticas table
            // update the newly inserted item as 'part of faktura' (Fakturi table)
            Main.con.flagFaktura(f.getFakturaId(), k);
        // Save expanded faktura IDs
            Set<Integer> expandedFakturi = new HashSet<>();
            for (TreeItem<Kartica> item : fakturiTable.getRoot().getChildren()) {
                if (item.isExpanded() && item.getValue() instanceof Faktura) {
                    expandedFakturi.add(((Faktura)item.getValue()).getFakturaBr());
                }
            }
        // Re-expand the same faktura rows
            for (TreeItem<Kartica> item : fakturiTable.getRoot().getChildren()) {
                if (item.getValue() instanceof Faktura) {
                    Faktura ft = (Faktura) item.getValue();
                    if (expandedFakturi.contains(ft.getFakturaBr())) {
                        item.setExpanded(true);
                    }
                }
            }
            refreshAndFocusFaktura(f.getFakturaId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Installs a text cell factory on a column. Invoice rows, the children of the hidden root, are
     * bold, or grey when canceled, and deeper rows get a smaller plain style. Label values are
     * shown as graphics and IspratnicaGroup values by their display name.
     */
    private <S, T> void styleParentRows(TreeTableColumn<S, T> column) {
        column.setCellFactory(col -> new TreeTableCell<S, T>() {
            @Override
            protected void updateItem(T item, boolean empty) {
                super.updateItem(item, empty);
                // Empty cells clear their text, graphic and style, because cells are reused for
                // other rows.
                if (empty || item == null) {
                    setText(null);
                    setGraphic(null);
                    setStyle("");
                    return;
                }
                if (item instanceof javafx.scene.control.Label) {
                    setGraphic((javafx.scene.control.Label) item);
                    setText(null);

                } else if (item instanceof IspratnicaGroup) {
                    IspratnicaGroup g = (IspratnicaGroup) item;
                    setText(g.getDisplayName());
                    setStyle("-fx-font-weight: bold; -fx-text-fill: #2c3e50;");
                } else {
                    setText(item.toString());
                    setGraphic(null);
                }
                TreeItem treeItem = getTreeTableRow().getTreeItem();
                TreeItem root = fakturiTable.getRoot();
                // Bold styling applies only to level-1 invoice rows. Canceled invoices get a grey
                // style instead.
                if (treeItem != null && root != null && treeItem.getParent() == root) {
                    Faktura faktura = null;
                    if (treeItem.getValue() instanceof Faktura) {
                        faktura = (Faktura) treeItem.getValue();
                    } else {
                        TreeItem<Kartica> parent = treeItem.getParent();
                        while (parent != null && !(parent.getValue() instanceof Faktura)) {
                            parent = parent.getParent();
                        }
                        if (parent != null) {
                            faktura = (Faktura) parent.getValue();
                        }
                    }
                    if (faktura != null && "Откажана".equals(faktura.getStatus())) {
                        setStyle("-fx-text-fill: #999999;");
                    } else {
                        setStyle("-fx-font-weight: bold; -fx-font-size: 12px; -fx-text-fill: #051650;");
                    }
                } else {
                    setStyle("-fx-font-size: 12px; -fx-text-fill: #373737; -fx-padding: 2px 5px;");
                }
            }
        });
    }

    /**
     * Writes the status held on the object to the database, then rebuilds and refocuses that
     * invoice. Callers pass Faktura rows, so the cast holds, and a null argument does nothing.
     */
    private void updateStatus(Kartica kartica) throws SQLException {
        if (kartica != null) {
            Main.con.updateFakturaStatus((Faktura) kartica);
            refreshAndFocusFaktura(kartica.getFakturaId());
        }
    }

    /**
     * Rebuilds the whole tree from the given invoices. The details for all invoices come from one
     * query keyed by invoice id. Each invoice gets its ordinary items as direct children, and its
     * type "23" items are grouped by bill number and date under one IspratnicaGroup node whose
     * total is the sum of its items. Finally, the styled cell factories are installed again on the
     * text columns.
     */
    public void populateTable(ObservableList<Faktura> ls) {
        // Clearing the root first drops the old tree, so no stale items remain while the new one
        // is built.
        fakturiTable.setRoot(null);
        // A placeholder root value. It is never displayed, because showRoot is false.
        TreeItem<Kartica> root = new TreeItem<>(new Kartica(0, null, null, null, 0D, null, 0, 0, 0.0, null, 0, null, 0.0, 0, null, null, 
                0D, 0D, null, null, 0, false, 0D, 0D, 0D, 0D, null, 0D, 0D, 0D, null, 0D));
        fakturiTable.setShowRoot(false);

        Map<Integer, List<Kartica>> allDetails = Main.con.getAllFakturaDetails();

        for (Faktura f : ls) {
            TreeItem<Kartica> subRoot = new TreeItem<>(f);
            subRoot.setExpanded(false); // initially collapsed
            root.getChildren().add(subRoot);

            // An invoice with no details gets an empty list and therefore no children.
            fakturaDetails = allDetails.getOrDefault(f.getFakturaId(), Collections.emptyList());
            // Set inside the loop, so the same factory is replaced once per invoice. Names come
            // from clientCache, falling back to the EDB itself.
            clientCol.setCellValueFactory(cellData -> {
                Object row = cellData.getValue().getValue();

                if (row instanceof Faktura) {
                    Faktura faktura = (Faktura) row;

                    // Use clientEDB to find name from cache
                    String name = clientCache.getOrDefault(faktura.getClientEDB(), faktura.getClientEDB());

                    return new ReadOnlyStringWrapper(name);
                }

                return new ReadOnlyStringWrapper("");
            });

            // The root is attached on the first pass and set again on later passes. Children added
            // afterwards still show, because TreeItem children are observable.
            fakturiTable.setRoot(root);

            // Handle IspratnicaGroup grouping
            Map<String, List<Kartica>> grouped = new HashMap<>();
            for (Kartica k : fakturaDetails) {
                if ("23".equals(k.getTipDokument())) {
                    // Items with the same bill number and date share a key. Bill 15 on one date
                    // gives "15_" followed by that date, so all of its items land in one group.
                    String key = k.getSmetkaBr() + "_" + k.getDateProd();
                    grouped.computeIfAbsent(key, x -> new ArrayList<>()).add(k);
                } else {
                    subRoot.getChildren().add(new TreeItem<>(k));
                }
            }

            // HashMap does not keep insertion order, so groups can appear in any order after the
            // plain items.
            for (Map.Entry<String, List<Kartica>> entry : grouped.entrySet()) {
                List<Kartica> list = entry.getValue();
                Kartica first = list.get(0);
                // The group total is the sum of its item totals, for example 100.0 + 50.0 + 25.0 =
                // 175.0.
                double total = list.stream().mapToDouble(Kartica::getTotal).sum();
                IspratnicaGroup group = new IspratnicaGroup(first.getFakturaBr(), first.getSmetkaBr(), first.getDateProd(), total);
                TreeItem<Kartica> groupNode = new TreeItem<>(group);
                for (Kartica k : list) groupNode.getChildren().add(new TreeItem<>(k));
                subRoot.getChildren().add(groupNode);
            }
        }
        // -------------- Child-rows style
        styleParentRows(brojCol);
        styleParentRows(dateCol);
        styleParentRows(clientCol);
        styleParentRows(totalCol);

        styleParentRows(nameCol);
        styleParentRows(sifraCol);
        styleParentRows(kolicinaCol);
        styleParentRows(popustCol);
    }

    /**
     * Opens a modal preview of one invoice without blocking, loading its lines and its client
     * fresh from the database. The loaded lines are also stored in fakturaDetails.
     */
    public void clickPrint(Faktura faktura) throws IOException {
        FXMLLoader fxmlLoader = new FXMLLoader();
        fxmlLoader.setResources(Main.resources);
        fxmlLoader.setLocation(getClass().getResource("Res/fakturaPreview.fxml"));
        Parent root = fxmlLoader.load();
        FakturaPreviewController controller = fxmlLoader.getController();
        controller.setMessage("ФАКТУРА бр. ");
        controller.setGeneralPopust(faktura.getGeneralPopust());
        fakturaDetails = Main.con.getFakturnaSmetka(faktura.getFakturaId());
        controller.setKarticaList(fakturaDetails);
        controller.setClient(Main.con.getClientByEDB(faktura.getClientEDB()));
        controller.setFaktura(faktura);

        Scene scene = new Scene(root);
        Stage stage = new Stage();
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setTitle("Преглед на фактура");
        stage.setScene(scene);
        stage.show();
    }

    /**
     * Creates a new, empty, unpaid invoice in the database, shows it focused in the table, and
     * opens the editor next to the create button.
     */
    public void clickCreate() {

        Faktura f = new Faktura(0, "0", "", "", 0D, "", 0, 0, 0.0, "", 0, "", 0.0, 0, "", "", 0D, 0D, "", "", 0, false, 0D, 0D, 0D, 0D, "", 0D, 0D, 0D, "", 0D, 
                new SimpleIntegerProperty (Main.con.incrementFakturaBr()), new SimpleIntegerProperty(),new SimpleStringProperty(), new SimpleStringProperty(), new SimpleIntegerProperty(), new SimpleIntegerProperty(0));
        f.setStatus("Неплатена");
        // This call's number, not the one given to the constructor, is stored in the database and
        // set on the object.
        int fakturaBr = Main.con.incrementFakturaBr();
        // insert faktura into DB and let DB generate the id
        int fakturaId = Main.con.insertFaktura(fakturaBr, 0, "", "", 0D, 0, 0);

        // Update faktura object
        f.setFakturaBr(fakturaBr);
        f.setFakturaId(fakturaId);
        f.setStatus("Неплатена");

        // The table is refreshed before the editor opens, so the new invoice row already exists
        // behind the editor.
        refreshAndFocusFaktura(fakturaId);

        bounds = btnCreate.localToScreen(btnCreate.getBoundsInLocal());
        openFakturaEditor(f, bounds);
    }

    /**
     * Shows a dark message bubble near the given screen point for about 1.35 seconds. It slides
     * and fades in over 100 ms; 1.2 s after it starts, a 150 ms fade-out runs, and then the popup
     * hides. Nothing is shown if the anchor has no scene or window.
     */
    public void showToastAtMouse(String message, Node anchor, double screenX, double screenY) {
        HBox toast = new HBox(8);
        toast.setPadding(new Insets(2));
        toast.setAlignment(Pos.CENTER_LEFT);
        toast.setStyle("-fx-background-color: rgba(50,50,50,0.9); -fx-background-radius: 8px;");
        Label icon = new Label("⚠");
        icon.setFont(Font.font("Segoe UI Emoji", FontWeight.BOLD, 16));
        icon.setStyle("-fx-text-fill: white; -fx-font-size: 18px; -fx-padding: 2 0 2 0;");
        Label text = new Label(message);
        text.setStyle("-fx-text-fill: white; -fx-font-size: 13px;");
        toast.getChildren().addAll(icon, text);
        // Starts invisible, so the fade-in does not begin from full opacity.
        toast.setOpacity(0);
        Scene scene = anchor.getScene();
        if (scene == null) return;
        Window window = scene.getWindow();
        if (window == null) return;
        // --- Create popup ---
        Popup popup = new Popup();
        popup.getContent().add(toast);
        // autoFix moves the popup back onto the screen if it would overflow. autoHide and
        // hideOnEscape let the user dismiss it early.
        popup.setAutoFix(true);
        popup.setAutoHide(true);
        popup.setHideOnEscape(true);
        // Shifts the bubble 20 left and 10 up from the given point. The caller already adds 30 to
        // x, so the bubble ends up 10 to the right of the pointer.
        double offsetX = -20;
        double offsetY = -10;
        popup.show(window, screenX + offsetX, screenY + offsetY);
        // --- Animate in ---
        TranslateTransition slide = new TranslateTransition(Duration.millis(100), toast);
        slide.setFromY(10);
        slide.setToY(0);
        FadeTransition fadeIn = new FadeTransition(Duration.millis(100), toast);
        fadeIn.setFromValue(0);
        fadeIn.setToValue(1);
        ParallelTransition showAnim = new ParallelTransition(slide, fadeIn);
        showAnim.play();
        // --- Fade out after delay 
        PauseTransition wait = new PauseTransition(Duration.seconds(1.2));
        wait.setOnFinished(e -> {
            FadeTransition fadeOut = new FadeTransition(Duration.millis(150), toast);
            fadeOut.setFromValue(1);
            fadeOut.setToValue(0);
            fadeOut.setOnFinished(fadeEvent -> popup.hide());
            fadeOut.play();
        });
        wait.play();
    }

    /**
     * Opens the editor as a transparent modal window beside the given bounds and blurs the main
     * grid until it closes. Saving in the editor triggers a refresh and refocus of the edited
     * invoice.
     */
    private void openFakturaEditor(Faktura faktura, Bounds bounds) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("Res/fakturaEditor.fxml"));
            Parent root = loader.load();
            FakturaEditorController controller = loader.getController();
            controller.setFaktura(faktura);
            controller.setOnSaveCallback(() -> {
                refreshAndFocusFaktura(faktura.getFakturaId());
            });
            Stage stage = new Stage(StageStyle.TRANSPARENT);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setTitle("Edit Faktura no.: " + faktura.getFakturaBr());
            Scene scene = new Scene(root);
            scene.setFill(Color.TRANSPARENT);
            stage.setScene(scene);
            // The stage is shown before it is placed, because its width and height are known only
            // after layout.
            stage.show();
            double editorWidth = stage.getWidth();
            double editorHeight = stage.getHeight();
            Rectangle2D screen = Screen.getPrimary().getVisualBounds();
            // Prefers a spot 10 px below the button and moves above it only if the editor would
            // pass the bottom of the screen; both axes are then clamped. Example: on a 1920×1040
            // visual area, with a 600×400 editor and a button spanning x 800, y 880 to 900, below
            // gives 910 + 400 > 1040, so y = 880 − 400 − 10 = 470.
            double yBelow = bounds.getMaxY() + 10;
            double yAbove = bounds.getMinY() - editorHeight - 10;
            double y = yBelow;
            if (yBelow + editorHeight > screen.getMaxY()) {
                y = yAbove;
            }
            if (y < screen.getMinY()) y = screen.getMinY() + 10;
            if (y + editorHeight > screen.getMaxY())
                y = screen.getMaxY() - editorHeight - 10;
            // The editor sits to the left of the button, with its right edge at the button's left
            // edge; in the example above, x = 800 − 600 = 200.
            double x = bounds.getMinX() - editorWidth;
            if (x < screen.getMinX()) x = screen.getMinX() + 10;
            if (x + editorWidth > screen.getMaxX())
                x = screen.getMaxX() - editorWidth - 10;
            stage.setX(x);
            stage.setY(y);

            // The hidden handler removes the blur, so the blur lasts as long as the editor is
            // open.
            grid.setEffect(new GaussianBlur());
            stage.setOnHidden(windowEvent -> grid.setEffect(null));
            stage.toFront();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds the table, then in a later run on the FX thread expands, selects and scrolls to the
     * invoice with the given id. Nothing is focused if that invoice is filtered out or absent.
     */
    private void refreshAndFocusFaktura(int fakturaId) {
        refreshTable();

        // Deferred so the rebuilt rows exist before getRow is asked for a row index. A negative
        // index skips the scroll.
        Platform.runLater(() -> {
            TreeItem<Kartica> root = fakturiTable.getRoot();
            if (root == null) return;
            for (TreeItem<Kartica> item : root.getChildren()) {
                if (!(item.getValue() instanceof Faktura)) continue;
                Faktura f = (Faktura) item.getValue();
                if (f.getFakturaId() == fakturaId) {
                    item.setExpanded(true);
                    // Select the row
                    fakturiTable.getSelectionModel().select(item);

                    // Scroll to the row
                    int rowIndex = fakturiTable.getRow(item);
                    if (rowIndex >= 0) {
                        fakturiTable.scrollTo(rowIndex);
                    }
                    break;
                }
            }
        });
    }

    /**
     * Reloads every invoice, applies the status checkboxes and rebuilds the tree while keeping the
     * user's view. Expanded invoices and the selected invoice are recorded by id before the
     * rebuild and restored after it, because the rebuild creates new TreeItems.
     */
    private void refreshTable() {
        Set<Integer> expandedIds = new HashSet<>();
        Integer selectedFakturaId = null;

// Save expanded Faktura IDs
        if (fakturiTable.getRoot() != null) {
            for (TreeItem<Kartica> item : fakturiTable.getRoot().getChildren()) {
                if (item.getValue() instanceof Faktura) {
                    Faktura f = (Faktura) item.getValue();
                    if (item.isExpanded()) expandedIds.add(f.getFakturaId());
                }
            }
        }

// Save currently selected faktura id
        TreeItem<Kartica> selectedItem = fakturiTable.getSelectionModel().getSelectedItem();
        if (selectedItem != null && selectedItem.getValue() instanceof Faktura) {
            Faktura selected = (Faktura) selectedItem.getValue();
            selectedFakturaId = selected.getFakturaId();
        }

// Reload data
        ls = FXCollections.observableArrayList(Main.con.getFakturi());

        // applyFilter calls populateTable, which replaces the root, so the expansion and selection
        // saved above would be lost without the two steps below.
        applyFilter();

// Restore expanded rows
        restoreExpandedRows(expandedIds);
// Restore selection
        restoreSelection(selectedFakturaId);
    }

    /**
     * Reselects the invoice with the given id and scrolls to it. The comparison unboxes the
     * Integer, which the null check above allows.
     */
    private void restoreSelection(Integer fakturaId) {
        if (fakturaId == null || fakturiTable.getRoot() == null) return;

        for (TreeItem<Kartica> item : fakturiTable.getRoot().getChildren()) {
            if (!(item.getValue() instanceof Faktura)) continue;
            Faktura f = (Faktura) item.getValue();
            if (f.getFakturaId() == fakturaId) {
                fakturiTable.getSelectionModel().select(item);
                fakturiTable.scrollTo(fakturiTable.getRow(item));
                break;
            }
        }
    }

    /**
     * Expands each invoice row whose id was recorded. Other rows keep the collapsed state that
     * populateTable gives them.
     */
    private void restoreExpandedRows(Set<Integer> expandedIds) {
        if (fakturiTable.getRoot() == null) return;

        for (TreeItem<Kartica> item : fakturiTable.getRoot().getChildren()) {
            if (item.getValue() instanceof Faktura) {
                Faktura f = (Faktura) item.getValue();
                if (expandedIds.contains(f.getFakturaId())) {
                    item.setExpanded(true);
                }
            }
        }
    }
    /**
     * Keeps the invoices whose status checkbox is ticked and rebuilds the tree from them. ls
     * itself is not changed, so ticking a box again brings the hidden invoices back.
     */
    private void applyFilter() {
        boolean showPaid = paidBox.isSelected();
        boolean showUnpaid = unpaidBox.isSelected();
        boolean showCanceled = canceledBox.isSelected();

        List<Faktura> filtered = ls.stream()
                .filter(f -> {
                    String status = f.getStatus();
                    if ("Платена".equals(status)) return showPaid;
                    if ("Неплатена".equals(status)) return showUnpaid;
                    if ("Откажана".equals(status)) return showCanceled;
                    return true; // fallback — always shown
                })
                .collect(Collectors.toList());

        populateTable(FXCollections.observableArrayList(filtered));
    }

    /**
     * Key handler that hides the window holding btnCreate when Escape is pressed, the same action
     * as the scene filter set up in initialize.
     */
    public void escPressed(KeyEvent keyEvent) {
        if(keyEvent.getCode() == KeyCode.ESCAPE) {
            btnCreate.getScene().getWindow().hide();
        }
    }
}
