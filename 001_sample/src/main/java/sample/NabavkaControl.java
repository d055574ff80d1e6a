/*
 * Backs a JavaFX form that enters stock document rows (Kartica) and lists them in a table. The
 * user first fills a document header (type, date, number, client, supplier number). clickNNext
 * then unlocks an article section, where each clickNAdd stores one row through Main.con, and
 * clickNDok returns to a fresh header. Four price fields (unit and total, each without and with
 * the rate in tarifaNabavna) recompute one another, and currentEdit decides which field's listener
 * may act, so writes into the other fields don't cascade. Edits (clickNChange then clickNSave) and
 * deletes also adjust in-memory stock through ArtikliService when affectsCurrentStock holds. Other
 * handlers open modal windows for inventory, article picking, previews and client entry, and the
 * table reloads from the database after most changes.
 */
package sample;

import java.io.IOException;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.controlsfx.control.textfield.AutoCompletionBinding;
import org.controlsfx.control.textfield.TextFields;

import sample.CustomElements.UniDateConverter;
import sample.Objects.Artikli;
import sample.Objects.Client;
import sample.Objects.Faktura;
import sample.Objects.Kartica;
import sample.Services.ArtikliService;

public class NabavkaControl {


    /**
     * Row being built for the current document. clickNNext writes the header date into it and
     * clickNDok resets its ordinal, while clickNAdd replaces it with a fresh object for every row
     * it stores.
     */
    Kartica nab = new Kartica(0, "0", "", "", 0, "", 0, 0, 0, "", 0,
            "", 0, 0, "", "", 0, 0, "", "", 0, false, 0, 0, 0, 0, "", 0, 0, 0, "", 0);

    /**
     * Table of stored rows; its items are replaced after each database change, search or inventory
     * window close.
     */
    @FXML
    TableView<Kartica> nabavkaTable;
    @FXML
    TableColumn<Kartica, Integer> idCol;
    @FXML
    TableColumn<Kartica, Double> primCol;
    @FXML
    TableColumn<Kartica, String> proizvodCol;
    @FXML
    TableColumn<Kartica, String> merkaCol;
    @FXML
    TableColumn<Kartica, Integer> dateCol;
    @FXML
    TableColumn<Kartica, String> sifraCol;
    @FXML
    TableColumn<Kartica, String> brDokCol;
    @FXML
    TableColumn<Kartica, String> komitentCol;
    @FXML
    TableColumn<Kartica, String> orgEdCol, brDokOdDobCol;
    @FXML
    TableColumn<Kartica, Double> nabVrednostCol;
    @FXML
    TableColumn<Kartica, String> nabDDVCol;
    /**
     * Article section fields; name and unit are locked when an article is found by autocomplete or
     * barcode and unlocked by a new barcode lookup.
     */
    @FXML
    TextField edtNaz, edtSifra, edtKol, edtDate, edtMerka, edtBrDok;
    @FXML
    TextField edtKom, edtEdCena, edtTotalCena, edtEdCenaDDV, edtTotalCenaDDV, searchSifra, edtBrDokOdDob, searchBarcode;
    @FXML
    TextField edtProdazna;
    @FXML
    TextField searchBrDok;
    @FXML
    TextField searchBrDokOdDob;
    @FXML
    TextField edtPopust;
    /**
     * Save is enabled only during an edit started by clickNChange, and Add and Next are disabled
     * for that time.
     */
    @FXML
    Button btnNAdd, btnNSave, btnNChange, btnNNext, btnNDelete, btnAddTip, btnListArtikli;
    @FXML
    VBox vBoxArt, vBoxMain;
    @FXML
    ComboBox<String> tipBox;
    @FXML
    Label rabotenPopisLbl, lblTarifaN, lblTarifaP;
    private final DecimalFormat f = new DecimalFormat("##.00");
    /**
     * Both handlers are attached to the delete and add-type buttons for every mouse event type in
     * initialize.
     */
    CustomGreenMouseHandler customGreenHandler = new CustomGreenMouseHandler();
    CustomRedMouseHandler customRedHandler = new CustomRedMouseHandler();

    /**
     * normalFmt and addedFmt convert between the on-screen and the stored date forms: the stored
     * integer 20240315, parsed with addedFmt and formatted with normalFmt, shows as 15.03.2024.
     */
    private final DateFormat normalFmt = new SimpleDateFormat("dd.MM.yyyy");
    private final DateFormat addedFmt = new SimpleDateFormat("yyyyMMdd");
    /**
     * Set by clickNNext and clickNChange from the yyyyMMdd integer of the current row.
     */
    Date date;
    /**
     * Price listeners built in createTextListeners; each one writes the other three price fields
     * from the one it watches.
     */
    ChangeListener<String> edCenaListener;
    ChangeListener<String> totalCenaListener;
    ChangeListener<String> edDDVListener;
    ChangeListener<String> totalDDVListener;
    /**
     * Purchase tax rate in percent, read by all four price listeners; set when an article is
     * chosen by autocomplete, barcode or the list, and when a row is loaded for editing.
     */
    double tarifaNabavna = 0;
    /**
     * Four-character tax codes rebuilt from the two rate labels in clickNAdd; if a label matches
     * none of the cases, the code from the previous row stays.
     */
    String DDVNab = "";
    String DDVProd = "";
    /**
     * Formats prices with exactly two decimals and no required integer digit: 236 gives 236.00 and
     * 0.5 gives .50.
     */
    DecimalFormat df = new DecimalFormat("#.00");
    String convertedDate;
    /**
     * Ordinal of the last row added to the current document; clickNAdd increments it per row and
     * clickNDok resets it to 0.
     */
    private int index = 0;
    /**
     * Rows of the selected document, loaded for the preview windows in clickPLT and clickPrint.
     */
    ArrayList<Kartica> priemDetails;
    Artikli art;
    /**
     * Client autocomplete on edtKom, kept so that it can be disposed before a new one is bound.
     */
    private AutoCompletionBinding<Client> komitentBinding;
    /**
     * NONE is the start state, in which no price listener acts until a price field is focused.
     */
    private enum EditSource {ED_CENA, TOTAL_CENA, ED_DDV, TOTAL_DDV, NONE}

    /**
     * Which price field was focused last; each price listener acts only when this names its own
     * field, so the values it writes into the other three fields are ignored by their listeners.
     */
    private EditSource currentEdit = EditSource.NONE;

    public void initialize() {
        createTextListeners();
        // requireNonNull makes a missing list icon fail here with a NullPointerException.
        Image listIcon = new Image(Objects.requireNonNull(getClass().getResourceAsStream("Res/list_icon.png")));
        btnListArtikli.setGraphic(new ImageView(listIcon));

        // initial load of the nabavka table
        ObservableList<Kartica> list = FXCollections.observableArrayList(Main.con.getNabavka());
        // Document types for tipBox. The first two characters of the chosen entry become the row's
        // type code, and the code checks 03 and 06 by name.
        ObservableList<String> TipDokList = FXCollections.observableArrayList(Main.con.getTipDokument());

        // PropertyValueFactory reads each column through the Kartica getter for the given property
        // name, so a renamed getter leaves its column empty.
        idCol.setCellValueFactory(new PropertyValueFactory<>("id"));
        primCol.setCellValueFactory(new PropertyValueFactory<>("kolicina"));
        proizvodCol.setCellValueFactory(new PropertyValueFactory<>("name"));
        merkaCol.setCellValueFactory(new PropertyValueFactory<>("edinicaMerka"));
        dateCol.setCellValueFactory(new PropertyValueFactory<>("dateVnes"));
        sifraCol.setCellValueFactory(new PropertyValueFactory<>("sifraArt"));
        brDokCol.setCellValueFactory(new PropertyValueFactory<>("brojDok"));
        orgEdCol.setCellValueFactory(new PropertyValueFactory<>("orgEdinica"));
        komitentCol.setCellValueFactory(new PropertyValueFactory<>("komitent"));
        nabVrednostCol.setCellValueFactory(new PropertyValueFactory<>("totalCenaDDV"));
        // Shows the purchase tax as a percentage: the code from getTarifa_n is turned into a
        // number by getTarifaPercent and suffixed with %.
        nabDDVCol.setCellValueFactory(cellData -> {
            Kartica kartica = cellData.getValue();
            String percent = String.valueOf(kartica.getTarifaPercent(kartica.getTarifa_n()));
            return new SimpleStringProperty(percent + "%");
        });
        brDokOdDobCol.setCellValueFactory(new PropertyValueFactory<>("brDokOdDOb"));
        nabavkaTable.setItems(list);
        // Installs the row factory that shades alternate documents.
        colorTableRows();
        tipBox.setItems(TipDokList);
        btnNDelete.addEventHandler(MouseEvent.ANY, customRedHandler);
        btnAddTip.addEventHandler(MouseEvent.ANY, customGreenHandler);
        Main.con.checkOESelected();
        edtSifra.requestFocus();
        Image image = new Image(getClass().getResourceAsStream("Res/saveIcon.png"));
        btnNSave.setGraphic(new ImageView(image));
        // Save stays disabled until clickNChange loads a row for editing.
        btnNSave.setDisable(true);
        Tooltip tt = new Tooltip();
        tt.setText("Зачувајте ги промените");
        btnNSave.setTooltip(tt);
        Tooltip ttp = new Tooltip("Листа на Артикли");
        btnListArtikli.setTooltip(ttp);
        // Indices 0 and 1 are the types that clickAddTip sends to the inventory window, so the
        // header section is locked for them and open for every other type.
        tipBox.valueProperty().addListener((observable, oldValue, newValue) -> {
            // get the selected index
            int i = tipBox.getSelectionModel().getSelectedIndex();
            // disable the main vbox if the selected index is 0 or 1, otherwise enable it
            vBoxMain.setDisable(i == 0 || i == 1);
        });

        // AUTOCOMPLETE
        ArrayList<Artikli> artikliList = Main.con.getHuroartPlusSurovina();
        // Autocomplete over the combined article list. Picking an entry fills the article fields
        // only if checkSifra confirms the code, and the fields are taken from the card record
        // returned by getArtBySifraFromKartica.
        AutoCompletionBinding<Artikli> binding = TextFields.bindAutoCompletion(edtSifra, artikliList);

        binding.setOnAutoCompleted(event -> {
            Artikli selectedArtikl = event.getCompletion();
            if (selectedArtikl != null) {
                String sifra = selectedArtikl.getCode();
                edtSifra.setText(sifra);
                boolean check = Main.con.checkSifra(sifra);
                if (check) {
                    Kartica n = Main.con.getArtBySifraFromKartica(sifra);
                    edtNaz.setText(n.getName());
                    edtNaz.setDisable(true);
                    edtMerka.setText(n.getEdinicaMerka());
                    edtMerka.setDisable(true);
                    edtProdazna.setText(String.valueOf(n.getCena()));
                    searchBarcode.clear();
                    // Tax code to rate: 0501 is 0, 0601 is 10, 0701 is 5, 0801 is 18; a null,
                    // empty or unknown code gives 0.
                    if (n.getTarifa_n() == null || (n.getTarifa_n()).equals("")) {
                        tarifaNabavna = 0;
                    } else {
                        switch (n.getTarifa_n()) {
                            case "0501" -> tarifaNabavna = 0;
                            case "0601" -> tarifaNabavna = 10;
                            case "0701" -> tarifaNabavna = 5;
                            case "0801" -> tarifaNabavna = 18;
                            default ->tarifaNabavna = 0;
                        }
                    }
                    // The labels show the purchase and sale rates and are read back in clickNAdd
                    // to rebuild the codes stored with the row.
                    lblTarifaN.setText(String.valueOf(n.getTarifaPercent(n.getTarifa_n())));
                    lblTarifaP.setText(String.valueOf(n.getTarifaPercent(n.getTarifa())));

                    // Focus jumps to quantity, because the article fields are now filled.
                    edtKol.requestFocus();
                }
            }
        });

        // AUTOCOMPLETE end

        edtDate.textProperty().addListener((observable, oldValue, newValue) -> {
            // Turns separators into dots, one kind per pass; each setText fires this listener
            // again, so 15/03-2024 becomes 15.03-2024 and then 15.03.2024. Text longer than ten
            // characters, the length of dd.MM.yyyy, is rejected by restoring the old text.
            if (newValue.contains("/")) {
                String dots = newValue.replaceAll("/", ".");
                edtDate.setText(dots);
            } else if (newValue.contains(",")) {
                String dots = newValue.replaceAll(",", ".");
                edtDate.setText(dots);
            } else if (newValue.contains("-")) {
                String dots = newValue.replaceAll("-", ".");
                edtDate.setText(dots);
            } else if (newValue.length() > 10) {
                edtDate.setText(oldValue);
            }
        });

        // Commas become dots so Double.parseDouble in the price listeners and clickNAdd accepts
        // the quantity: 1,5 becomes 1.5.
        edtKol.textProperty().addListener((observable, oldValue, newValue) -> {
            String dots = newValue.replaceAll(",", ".");
            edtKol.setText(dots);
        });

        // Each time the field gains focus, the client autocomplete is rebuilt from a fresh
        // getKomitentList, so clients added since the last focus appear. The old binding is
        // disposed first so only one suggestion popup stays attached.
        edtKom.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (edtKom.isFocused()) {
                ArrayList<Client> komitentList = Main.con.getKomitentList();
                if (komitentBinding != null) {
                    komitentBinding.dispose();
                }
                komitentBinding = TextFields.bindAutoCompletion(edtKom, komitentList);
            }
        });

        // Escape pressed in the table closes the whole window.
        nabavkaTable.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            if (event.getCode() == KeyCode.ESCAPE) {
                nabavkaTable.getScene().getWindow().hide();
            }
        });

        // Each price field's listener is attached while the field has focus and removed when it
        // loses focus; together with the currentEdit check, this ties recalculation to the field
        // being typed in.
        edtEdCena.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                edtEdCena.textProperty().addListener(edCenaListener);
            } else {
                edtEdCena.textProperty().removeListener(edCenaListener);
            }
        });
        edtTotalCena.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                edtTotalCena.textProperty().addListener(totalCenaListener);
            } else {
                edtTotalCena.textProperty().removeListener(totalCenaListener);
            }
        });

        edtEdCenaDDV.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                edtEdCenaDDV.textProperty().addListener(edDDVListener);
            } else {
                edtEdCenaDDV.textProperty().removeListener(edDDVListener);
            }
        });
        edtTotalCenaDDV.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                edtTotalCenaDDV.textProperty().addListener(totalDDVListener);
            } else {
                edtTotalCenaDDV.textProperty().removeListener(totalDDVListener);
            }
        });
        // Each keystroke reruns the database query and replaces the table items with the matches;
        // searchBrDok and searchBrDokOdDob below do the same for their own queries.
        searchSifra.textProperty().addListener((observable, oldValue, newValue) -> {
            ObservableList<Kartica> sortList = FXCollections.observableArrayList(Main.con.sortKarticaBySifra(newValue));
            nabavkaTable.refresh();
            nabavkaTable.setItems(sortList);
        });
        searchBrDok.textProperty().addListener((observable, oldValue, newValue) -> {
            ObservableList<Kartica> sortList = FXCollections.observableArrayList(Main.con.sortKarticaByBrDok(newValue));
            nabavkaTable.refresh();
            nabavkaTable.setItems(sortList);
        });
        searchBrDokOdDob.textProperty().addListener((observable, oldValue, newValue) -> {
            ObservableList<Kartica> sortList = FXCollections.observableArrayList(Main.con.sortKarticaByBrDokOdDob(newValue));
            nabavkaTable.refresh();
            nabavkaTable.setItems(sortList);
        });

        nabavkaTable.selectionModelProperty().addListener((observable, oldValue, newValue) -> {
            System.out.println(nabavkaTable.getSelectionModel().getSelectedItem().getValue());
        });
        // A barcode lookup first unlocks and clears name and unit. If getArtByBarcode returns an
        // article with a non-empty code, the article fields are filled, name and unit are locked,
        // and focus moves to quantity.
        searchBarcode.textProperty().addListener((observable, oldValue, newValue) -> {
            edtNaz.setDisable(false);
            edtMerka.setDisable(false);
            edtNaz.setText("");
            edtMerka.setText("");
            Artikli n = Main.con.getArtByBarcode(newValue);
            if (!n.getCode().isEmpty()) {
                edtSifra.setText(n.getCode());
                edtNaz.setText(n.getName());
                edtNaz.setDisable(true);
                edtMerka.setText(n.getMerka());
                edtMerka.setDisable(true);
                edtProdazna.setText(String.valueOf(n.getCena()));
                // Same code-to-rate mapping as the autocomplete path; a null or empty code gives
                // 0.
                if (n.getTarifaNabavna() == null || n.getTarifaNabavna().isEmpty()) {
                    tarifaNabavna = 0;
                } else {
                    switch (n.getTarifaNabavna()) {
                        case "0501" -> tarifaNabavna = 0;
                        case "0601" -> tarifaNabavna = 10;
                        case "0701" -> tarifaNabavna = 5;
                        case "0801" -> tarifaNabavna = 18;
                    }
                }
                lblTarifaN.setText(String.valueOf(n.getTarifaPercent(n.getTarifaNabavna())));
                lblTarifaP.setText(String.valueOf(n.getTarifaPercent(n.getTarifaProdazna())));
                edtKol.requestFocus();
            }
        });
        // Delete and change are enabled only for a selected row dated after Main.last_popis_date,
        // and the binding re-evaluates on every selection change. With last_popis_date 20240101, a
        // row of 20240101 stays locked and one of 20240102 can be changed.
        btnNDelete.disableProperty().bind(Bindings.createBooleanBinding(
                () -> {
                    Kartica k = nabavkaTable.getSelectionModel().getSelectedItem();
                    return k == null || k.getDateVnes() <= Main.last_popis_date;
                },
                nabavkaTable.getSelectionModel().selectedItemProperty()));

        btnNChange.disableProperty().bind(Bindings.createBooleanBinding(
                () -> {
                    Kartica k = nabavkaTable.getSelectionModel().getSelectedItem();
                    return k == null || k.getDateVnes() <= Main.last_popis_date;
                },
                nabavkaTable.getSelectionModel().selectedItemProperty()));
        // When Main.screenWidth is at least 1600, the table's stylesheets are replaced by the
        // large-table one.
        if (Main.screenWidth >= 1600) {
            nabavkaTable.getStylesheets().clear();
            nabavkaTable.getStylesheets().add(getClass().getResource("Res/TableLarge.css").toExternalForm());
        }
        // Deferred with runLater because during initialize the button is not yet part of a scene;
        // once it is, Escape anywhere in the window closes it.
        Platform.runLater(() -> {
            // Add key event filter to the pop-up window
            Scene scene = btnNChange.getScene();
            scene.addEventFilter(KeyEvent.KEY_PRESSED, evt -> {
                if (evt.getCode().equals(KeyCode.ESCAPE)) {
                    // Close the current window
                    btnNChange.getScene().getWindow().hide();
                }
            });
        });
    }

    /**
     * Builds the four price listeners and the focus handlers that set currentEdit. Each listener
     * treats empty text as 0 and reads the quantity from edtKol on every call, so a changed
     * quantity takes effect at the next price edit.
     */
    public void createTextListeners() {
        // Unit price without tax drives the rest. With 100, quantity 2 and rate 18: total 200.00,
        // unit with tax 100 × 1.18 = 118.00, total with tax 236.00.
        edCenaListener = (observable, oldValue, newValue) -> {
            if (currentEdit != EditSource.ED_CENA) return;

            double edCena = newValue.isEmpty() ? 0 : Double.parseDouble(newValue);
            double kolicina = edtKol.getText().isEmpty() ? 0 : Double.parseDouble(edtKol.getText());

            edtTotalCena.setText(df.format(edCena * kolicina));
            edtEdCenaDDV.setText(df.format(edCena * (1 + tarifaNabavna / 100)));
            edtTotalCenaDDV.setText(df.format(edCena * (1 + tarifaNabavna / 100) * kolicina));
        };

        // The total without tax is divided by quantity to get the unit price, and the taxed fields
        // follow from it: 200 over quantity 2 at rate 18 gives 100.00, 118.00 and 236.00.
        totalCenaListener = (observable, oldValue, newValue) -> {
            if (currentEdit != EditSource.TOTAL_CENA) return;

            double totalCena = newValue.isEmpty() ? 0 : Double.parseDouble(newValue);
            double kolicina = edtKol.getText().isEmpty() ? 0 : Double.parseDouble(edtKol.getText());

            if (kolicina == 0) return; // izbegni deljenje sa 0

            double edCena = totalCena / kolicina;

            edtEdCena.setText(df.format(edCena));
            edtEdCenaDDV.setText(df.format(edCena * (1 + tarifaNabavna / 100)));
            edtTotalCenaDDV.setText(df.format(edCena * (1 + tarifaNabavna / 100) * kolicina));
        };

        // The unit price with tax is divided by 1 + rate/100 to remove the tax: 118 at rate 18
        // gives 100.00, and with quantity 2 the totals are 200.00 and 236.00. No quantity check is
        // needed here because quantity is only multiplied.
        edDDVListener = (observable, oldValue, newValue) -> {
            if (currentEdit != EditSource.ED_DDV) return;

            double cenaDDV = newValue.isEmpty() ? 0 : Double.parseDouble(newValue);
            double kolicina = edtKol.getText().isEmpty() ? 0 : Double.parseDouble(edtKol.getText());

            double edCena = cenaDDV / (1 + tarifaNabavna / 100);

            edtEdCena.setText(df.format(edCena));
            edtTotalCena.setText(df.format(edCena * kolicina));
            edtTotalCenaDDV.setText(df.format(cenaDDV * kolicina));
        };

        // The total with tax is first split by quantity and then stripped of tax: 236 over 2 gives
        // 118.00, then 100.00 at rate 18, and a total of 200.00. A quantity of 0 leaves the other
        // fields untouched.
        totalDDVListener = (observable, oldValue, newValue) -> {
            if (currentEdit != EditSource.TOTAL_DDV) return;

            double totalDDV = newValue.isEmpty() ? 0 : Double.parseDouble(newValue);
            double kolicina = edtKol.getText().isEmpty() ? 0 : Double.parseDouble(edtKol.getText());

            if (kolicina == 0) return;

            double cenaDDV = totalDDV / kolicina;
            double edCena = cenaDDV / (1 + tarifaNabavna / 100);

            edtEdCenaDDV.setText(df.format(cenaDDV));
            edtEdCena.setText(df.format(edCena));
            edtTotalCena.setText(df.format(edCena * kolicina));
        };
        // Postavi početne listener-e
        edtEdCena.textProperty().addListener(edCenaListener);
        // Attached at once so the listeners work even before any focus change; the focus handlers
        // in initialize then add and remove them.
        edtTotalCena.textProperty().addListener(totalCenaListener);
        edtEdCenaDDV.textProperty().addListener(edDDVListener);
        edtTotalCenaDDV.textProperty().addListener(totalDDVListener);

        // Dodaj focus listener-e za označavanje aktivnog polja
        edtEdCena.focusedProperty().addListener((obs, oldVal, newVal) -> {
            if (newVal) currentEdit = EditSource.ED_CENA;
        });
        edtTotalCena.focusedProperty().addListener((obs, oldVal, newVal) -> {
            if (newVal) currentEdit = EditSource.TOTAL_CENA;
        });
        edtEdCenaDDV.focusedProperty().addListener((obs, oldVal, newVal) -> {
            if (newVal) currentEdit = EditSource.ED_DDV;
        });
        edtTotalCenaDDV.focusedProperty().addListener((obs, oldVal, newVal) -> {
            if (newVal) currentEdit = EditSource.TOTAL_DDV;
        });
    }

    /**
     * Stores one row of the current document. Name, code, quantity, date, unit and supplier
     * document number must all be non-empty; otherwise the same error alert is shown. After a
     * successful add the header fields stay filled, so the next row joins the same document.
     */
    public void clickNAdd() throws SQLException {
        if (!edtNaz.getText().equals("")) {
            if (!edtSifra.getText().equals("")) {
                if (!edtKol.getText().equals("")) {
                    if (!edtDate.getText().equals("")) {
                        if (!edtMerka.getText().equals("")) {
                            if (!(edtBrDokOdDob.getText().equals(""))) {
                                // A fresh Kartica is built for every added row. clickNNext and
                                // clickNDok also use nab; before the first row it is the empty
                                // Kartica that the field starts with.
                                nab = new Kartica(0, "0", "", "", 0, "", 0, 0, 0, "", 0,
                                        "", 0, 0, "", "", 0, 0, "", "", 0, false, 0, 0, 0
                                        , 0, "", 0, 0, 0, "", 0);
                                // The per-document counter later becomes the row ordinal,
                                // replacing the +1 ordinal set a few lines below.
                                index++;
                                // Entry time as hours and minutes, such as 14:05.
                                DateFormat format = new SimpleDateFormat("HH:mm");
                                Calendar cal = Calendar.getInstance();
                                String time = format.format(cal.getTime());

                                nab.setBrojDok(edtBrDok.getText());
                                nab.setName(edtNaz.getText());
                                nab.setSifraArt(edtSifra.getText());
                                nab.setKolicina(Double.parseDouble(edtKol.getText()));
                                nab.setEdinicaMerka(edtMerka.getText());
                                // The dd.MM.yyyy text becomes a yyyyMMdd integer, and that integer
                                // is passed with the document number to checkMaxId to get the
                                // invoice id.
                                int convertedDate = UniDateConverter.convertToDateInt(edtDate.getText());
                                nab.setFakturaId(Main.con.checkMaxId(convertedDate, nab.getBrojDok()));
                                nab.setDateVnes(convertedDate);
                                // Only the text before the first space is stored as the client, so
                                // an autocompleted entry such as 123 Name stores 123. Text without
                                // a space, or starting with one, is stored whole.
                                String text = edtKom.getText();
                                int spaceIndex = text.indexOf(' ');
                                nab.setKomitent(spaceIndex > 0 ? text.substring(0, spaceIndex) : text);

                                nab.setRedenBroj(nab.getRedenBroj() + 1);
                                // Empty price fields count as 0; any other text must parse as a
                                // number.
                                nab.setEdCena(edtEdCena.getText() == null || edtEdCena.getText().isEmpty() ? 0 : Double.parseDouble(edtEdCena.getText()));
                                nab.setTotalCena(edtTotalCena.getText() == null || edtTotalCena.getText().isEmpty() ? 0 : Double.parseDouble(edtTotalCena.getText()));
                                nab.setEdCenaDDV(edtEdCenaDDV.getText() == null || edtEdCenaDDV.getText().isEmpty() ? 0 : Double.parseDouble(edtEdCenaDDV.getText()));
                                nab.setTotalCenaDDV(edtTotalCenaDDV.getText() == null || edtTotalCenaDDV.getText().isEmpty() ? 0 : Double.parseDouble(edtTotalCenaDDV.getText()));
                                nab.setPunkt(Main.con.getArtPunkt(nab.getSifraArt()));
                                // The document type is the first two characters of the chosen
                                // tipBox entry, so a type must be selected before rows are added.
                                nab.setTipDokument(tipBox.getValue().substring(0, 2));

                                nab.setBrDokOdDOb(edtBrDokOdDob.getText());
                                // The discount is parsed as an int, so it must hold a whole
                                // number.
                                nab.setPopust(Integer.parseInt(edtPopust.getText()));
                                nab.setRedenBroj(index);
                                nab.setTime(time);

                                // The rate labels are mapped back to four-character codes.
                                // Matching is on exact text, so only the texts 0, 10, 5 and 18 set
                                // a code.
                                switch (lblTarifaN.getText()) {
                                    case "0" -> DDVNab = "0501";
                                    case "10" -> DDVNab = "0601";
                                    case "5" -> DDVNab = "0701";
                                    case "18" -> DDVNab = "0801";
                                }
                                switch (lblTarifaP.getText()) {
                                    case "0" -> DDVProd = "0501";
                                    case "10" -> DDVProd = "0601";
                                    case "5" -> DDVProd = "0701";
                                    case "18" -> DDVProd = "0801";
                                }
                                nab.setTarifa_n(DDVNab);
                                nab.setTarifa(DDVProd);
                                nab.setCenaRegularProdazna(edtProdazna.getText().isEmpty() ? 0 : Double.parseDouble(edtProdazna.getText()));
                                String tipDok = nab.getTipDokument();
                                // For type 06, every quantity and price is forced negative
                                // whatever sign was typed: 5 and -5 both become -5.
                                if ("06".equals(tipDok)) {
                                    nab.setKolicina(-Math.abs(nab.getKolicina()));         // plus ➜ minus
                                    nab.setTotalCena(-Math.abs(nab.getTotalCena()));
                                    nab.setTotalCenaDDV(-Math.abs(nab.getTotalCenaDDV()));
                                    nab.setEdCena(-Math.abs(nab.getEdCena()));
                                    nab.setEdCenaDDV(-Math.abs(nab.getEdCenaDDV()));
                                    nab.setCenaRegularProdazna(-Math.abs(nab.getCena()));
                                }
                                // The row is stored only for a code that checkSifra finds. An
                                // unknown code shows a warning and selects the code for retyping,
                                // and nothing is written.
                                boolean check = Main.con.checkSifra(nab.getSifraArt());
                                if (check) {
                                    if (!"06".equals(tipDok)) {
                                        Main.con.insertCeni(nab.getSifraArt(), nab.getCena(), 0, 0, 0, nab.getEdCenaDDV(), nab.getTotalCenaDDV());
                                    }
                                    Main.con.insertNabavka(nab);

                                    // The table is reloaded from the database so the new row
                                    // appears with its stored values.
                                    nabavkaTable.getItems().clear();
                                    ObservableList<Kartica> list = FXCollections.observableArrayList(Main.con.getNabavka());
                                    nabavkaTable.setItems(list);
                                    edtNaz.setText("");
                                    edtKol.setText("");
                                    edtMerka.setText("");
                                    edtSifra.setText("");
                                    edtSifra.requestFocus();

                                    // The listeners are detached while the price fields are reset
                                    // to 0, so none of these writes triggers a recalculation; then
                                    // they are attached again.
                                    edtEdCena.textProperty().removeListener(edCenaListener);
                                    edtEdCenaDDV.textProperty().removeListener(edDDVListener);
                                    edtTotalCena.textProperty().removeListener(totalCenaListener);
                                    edtTotalCenaDDV.textProperty().removeListener(totalDDVListener);

                                    edtEdCena.setText("0");
                                    edtEdCenaDDV.setText("0");
                                    edtTotalCena.setText("0");
                                    edtTotalCenaDDV.setText("0");

                                    edtEdCena.textProperty().addListener(edCenaListener);
                                    edtEdCenaDDV.textProperty().addListener(edDDVListener);
                                    edtTotalCena.textProperty().addListener(totalCenaListener);
                                    edtTotalCenaDDV.textProperty().addListener(totalDDVListener);
                                    edtProdazna.clear();
                                    edtPopust.setText("0");
                                    lblTarifaN.setText("0.0");
                                    lblTarifaP.setText("0.0");
                                    // In-memory stock changes by the stored quantity, which is
                                    // negative for returns, and only when the row counts towards
                                    // current stock.
                                    if (affectsCurrentStock(nab)) {
                                        double delta = nab.getKolicina();            // + за 03, – за 06
                                        ArtikliService.updateStockInMemory(nab.getSifraArt(), delta);
                                    }
                                } else {
                                    Alert al = new Alert(Alert.AlertType.WARNING);
                                    al.setTitle("Непостоечки артикл!");
                                    al.setHeaderText("Внимание!");
                                    al.showAndWait();
                                    edtSifra.requestFocus();
                                    edtSifra.selectAll();
                                }

                            } else {
                                Alert al = new Alert(Alert.AlertType.ERROR);
                                al.setTitle("Погрешна операција!");
                                al.setHeaderText("Грешка!");
                                al.setContentText("Пополнете ги празните полиња");
                                al.showAndWait();
                            }
                        } else {
                            Alert al = new Alert(Alert.AlertType.ERROR);
                            al.setTitle("Погрешна операција!");
                            al.setHeaderText("Грешка!");
                            al.setContentText("Пополнете ги празните полиња");
                            al.showAndWait();
                        }
                    } else {
                        Alert al = new Alert(Alert.AlertType.ERROR);
                        al.setTitle("Погрешна операција!");
                        al.setHeaderText("Грешка!");
                        al.setContentText("Пополнете ги празните полиња");
                        al.showAndWait();
                    }
                } else {
                    Alert al = new Alert(Alert.AlertType.ERROR);
                    al.setTitle("Погрешна операција!");
                    al.setHeaderText("Грешка!");
                    al.setContentText("Пополнете ги празните полиња");
                    al.showAndWait();
                }
            } else {
                Alert al = new Alert(Alert.AlertType.ERROR);
                al.setTitle("Погрешна операција!");
                al.setHeaderText("Грешка!");
                al.setContentText("Пополнете ги празните полиња");
                al.showAndWait();
            }
        } else {
            Alert al = new Alert(Alert.AlertType.ERROR);
            al.setTitle("Погрешна операција!");
            al.setHeaderText("Грешка!");
            al.setContentText("Пополнете ги празните полиња");
            al.showAndWait();
        }
    }

    /**
     * Loads the selected row into the form for editing, run later on the FX thread. Rows with zero
     * quantity or a popis value are refused with a warning.
     */
    public void clickNChange() {
        Platform.runLater(() -> {
            int index = nabavkaTable.getSelectionModel().getSelectedIndex();
            Kartica nab = nabavkaTable.getItems().get(index);
            if (nabavkaTable.getSelectionModel().getSelectedItem() == null) {
                return;
            }
            if (nab.getKolicina() == 0 || nab.getPopis() != null) {
                Alert al = new Alert(Alert.AlertType.WARNING);
                al.setTitle(" Погрешна операција!");
                al.setHeaderText("Внимание!");
                al.setContentText("Не е дозволена промена на записи од попис");
                al.showAndWait();
            } else {
                vBoxArt.setDisable(false);
                edtNaz.setText(nab.getName());
                edtKol.setText(String.valueOf(nab.getKolicina()));
                try {
                    // The stored yyyyMMdd integer is parsed back into a Date and shown as
                    // dd.MM.yyyy; a value that does not parse ends the edit with a
                    // RuntimeException.
                    date = addedFmt.parse(String.valueOf(nab.getDateVnes()));
                } catch (ParseException e) {
                    throw new RuntimeException(e);
                }
                edtMerka.setText(nab.getEdinicaMerka());
                edtSifra.setText(nab.getSifraArt());
                edtBrDok.setText(nab.getBrojDok());
                edtKom.setText(nab.getKomitent());
                edtBrDokOdDob.setText(nab.getBrDokOdDOb());
                String convertedDate = normalFmt.format(date);
                edtDate.setText(convertedDate);
                edtPopust.setText(String.valueOf(nab.getPopust()));
                edtProdazna.setText(String.valueOf(nab.getCena()));

                // tarifaNabavna is set before the total is written, so the recalculation below
                // uses this row's rate rather than the last article's.
                tarifaNabavna = nab.getTarifaPercent(nab.getTarifa_n());
                lblTarifaP.setText(String.valueOf(nab.getTarifaPercent(nab.getTarifa())));
                lblTarifaN.setText(String.valueOf(tarifaNabavna));
                // The table is disabled so the selection that clickNSave reads cannot change
                // during the edit. Add, Next and the type box are disabled while Save is enabled.
                nabavkaTable.setDisable(true);
                btnNSave.setDisable(false);
                btnNAdd.setDisable(true);
                btnNNext.setDisable(true);
                vBoxMain.setDisable(false);
                tipBox.setDisable(true);
                // Focus is requested on the total-with-tax field before its text is set, so
                // currentEdit becomes TOTAL_DDV and its listener derives the other three prices
                // from the stored total. For 236 with quantity 2 at rate 18, this fills 118.00,
                // 100.00 and 200.00.
                edtTotalCenaDDV.requestFocus();
                edtTotalCenaDDV.setText(String.valueOf(nab.getTotalCenaDDV()));
            }
        });
    }

    /**
     * Writes the edited form back into the selected row object, which is the table's own item, and
     * stores it. The first five fields must be non-empty. The price, sale price and discount
     * fields are parsed directly, so each must hold a number.
     */
    public void clickNSave() throws SQLException {
        if (!edtNaz.getText().equals("")) {
            if (!edtSifra.getText().equals("")) {
                if (!edtKol.getText().equals("")) {
                    if (!edtDate.getText().equals("")) {
                        if (!edtMerka.getText().equals("")) {
                            int index = nabavkaTable.getSelectionModel().getSelectedIndex();
                            Kartica nab = nabavkaTable.getItems().get(index);
                            // Document number, code, quantity and stock effect are captured before
                            // the setters overwrite the shared object, because updateNabavka and
                            // the stock correction need the values as they were.
                            String orgBrDok = nab.getBrojDok();
                            String orgSifra = nab.getSifraArt();
                            double orgKol = nab.getKolicina();
                            boolean orgAffects = affectsCurrentStock(nab);

                            nab.setSifraArt(edtSifra.getText());
                            nab.setName(edtNaz.getText());
                            nab.setKolicina(Double.parseDouble(edtKol.getText()));
                            nab.setEdinicaMerka(edtMerka.getText());
                            int convertedDate = UniDateConverter.convertToDateInt(edtDate.getText());
                            nab.setDateVnes(convertedDate);
                            String text = edtKom.getText();
                            int spaceIndex = text.indexOf(' ');
                            nab.setKomitent(spaceIndex > 0 ? text.substring(0, spaceIndex) : text);
                            nab.setBrojDok(edtBrDok.getText());
                            nab.setEdCenaDDV(Double.parseDouble(edtEdCenaDDV.getText()));
                            nab.setTotalCenaDDV(Double.parseDouble(edtTotalCenaDDV.getText()));
                            nab.setEdCena(Double.parseDouble(edtEdCena.getText()));
                            nab.setTotalCena(Double.parseDouble(edtTotalCena.getText()));
                            nab.setBrDokOdDOb(edtBrDokOdDob.getText());
                            nab.setCenaRegularProdazna(Double.parseDouble(edtProdazna.getText()));
                            nab.setPopust(Integer.parseInt(edtPopust.getText()));

                            // As in clickNAdd, returns (type 06) do not write a price entry.
                            Main.con.updateNabavka(nab, orgBrDok);
                            if (!"06".equals(nab.getTipDokument())) {
                                Main.con.insertCeni(nab.getSifraArt(), nab.getCena(), 0, 0, 0, nab.getEdCenaDDV(), nab.getTotalCenaDDV());
                            }
                            // The stock correction undoes the old quantity and applies the new
                            // one, each only if its row counts towards current stock. Changing 10
                            // units to 7 gives -10 then +7, a net -3; if the code also changed,
                            // the old article loses 10 and the new one gains 7.
                            if (orgAffects) {
                                ArtikliService.updateStockInMemory(orgSifra, -orgKol);
                            }
                            if (affectsCurrentStock(nab)) {
                                ArtikliService.updateStockInMemory(nab.getSifraArt(), nab.getKolicina());
                            }
                            // refresh redraws the rows from the edited object; the table is not
                            // reloaded from the database.
                            nabavkaTable.refresh();
                            nabavkaTable.setDisable(false);
                            btnNSave.setDisable(true);
                            // Add is enabled only when date, document number and client all held
                            // text; the check runs before those fields are cleared below.
                            btnNAdd.setDisable(edtBrDok.getText().equals("") || edtDate.getText().equals("") || edtKom.getText().equals(""));

                            edtNaz.clear();
                            edtKol.clear();
                            edtMerka.clear();
                            edtSifra.clear();
                            edtDate.clear();
                            edtKom.clear();
                            edtBrDok.clear();
                            edtEdCena.clear();
                            edtEdCenaDDV.clear();
                            edtTotalCenaDDV.clear();
                            edtTotalCena.clear();
                            // The price listeners are detached after the fields are cleared;
                            // focusing a price field attaches its listener again.
                            edtEdCena.textProperty().removeListener(edCenaListener);
                            edtEdCenaDDV.textProperty().removeListener(edDDVListener);
                            edtTotalCenaDDV.textProperty().removeListener(totalDDVListener);
                            edtTotalCena.textProperty().removeListener(totalCenaListener);
                            tipBox.setDisable(false);
                            vBoxMain.setDisable(true);
                            vBoxArt.setDisable(true);
                            btnNNext.setDisable(false);
                            edtProdazna.setText("0");
                            edtPopust.setText("0");
                            lblTarifaP.setText("/");
                            lblTarifaN.setText("/");
                        } else {
                            Alert al = new Alert(Alert.AlertType.ERROR);
                            al.setTitle("Погрешна операција!");
                            al.setHeaderText("Грешка!");
                            al.setContentText("Пополнете ги празните полиња");
                            al.showAndWait();
                        }
                    } else {
                        Alert al = new Alert(Alert.AlertType.ERROR);
                        al.setTitle("Погрешна операција!");
                        al.setHeaderText("Грешка!");
                        al.setContentText("Пополнете ги празните полиња");
                        al.showAndWait();
                    }
                } else {
                    Alert al = new Alert(Alert.AlertType.ERROR);
                    al.setTitle("Погрешна операција!");
                    al.setHeaderText("Грешка!");
                    al.setContentText("Пополнете ги празните полиња");
                    al.showAndWait();
                }
            } else {
                Alert al = new Alert(Alert.AlertType.ERROR);
                al.setTitle("Погрешна операција!");
                al.setHeaderText("Грешка!");
                al.setContentText("Пополнете ги празните полиња");
                al.showAndWait();
            }
        } else {
            Alert al = new Alert(Alert.AlertType.ERROR);
            al.setTitle("Погрешна операција!");
            al.setHeaderText("Грешка!");
            al.setContentText("Пополнете ги празните полиња");
            al.showAndWait();
        }
    }


    /**
     * Shades rows so that consecutive documents alternate. Distinct (date, document number) pairs
     * are numbered in table order, and every even-numbered one, starting from the first, gets the
     * grey style. With keys A, A, B, C, the A and C rows are grey and B gets the empty style. The
     * map is created once and shared by all rows the factory makes.
     */
    public void colorTableRows() {
        Map<Map.Entry<Integer, String>, String> map = new LinkedHashMap<>();
        String highlight = "-fx-background-color: #e0e0e0";
        // every other document (date + number) gets the highlight colour
        nabavkaTable.setRowFactory(table -> new TableRow<>() {
            @Override
            protected void updateItem(Kartica item, boolean empty) {
                super.updateItem(item, empty);
                if (!isEmpty() && item != null) {
                    Map.Entry<Integer, String> entry = new AbstractMap.SimpleEntry<>(item.getDateVnes(), item.getBrojDok());
                    // The map is rebuilt from all items on every cell update, and keys stay in
                    // insertion order, so the alternation matches the table order. Keys from
                    // earlier item lists are cleared first.
                    map.clear();
                    for (Kartica k : nabavkaTable.getItems()) {
                        map.put(new AbstractMap.SimpleEntry<>(k.getDateVnes(), k.getBrojDok()), "");
                    }

                    // Keys not highlighted keep the empty style, and setStyle with it removes the
                    // grey from a row cell that is reused for another document.
                    for (int i = 0; i < map.size(); i += 2) {
                        Object o = map.keySet().toArray()[i];
                        map.replace((Map.Entry<Integer, String>) o, highlight);
                    }
                    if (map.containsKey(entry)) {
                        setStyle(map.get(entry));
                    }

                }
            }
        });
    }

    /**
     * Enter confirms the type through clickAddTip, and Down opens the dropdown.
     */
    public void enterTip(KeyEvent keyEvent) throws IOException {
        if (keyEvent.getCode() == KeyCode.ENTER) {
            clickAddTip();
        }
        if (keyEvent.getCode() == KeyCode.DOWN) {
            tipBox.show();
        }
    }

    /**
     * Enter proposes the next document number for the year of the date: 15.03.2024 gives year
     * 2024. Text without a dot is parsed whole as the year, and a non-numeric year throws
     * NumberFormatException.
     */
    public void enterDate(KeyEvent keyEvent) throws SQLException {
        if (keyEvent.getCode() == KeyCode.ENTER) {
            // Get the year from the entered date
            String dateText = edtDate.getText();
            int year = Integer.parseInt(dateText.substring(dateText.lastIndexOf('.') + 1));

            // Get the next document number for the given year
            int nextBrDok = Main.con.getNextDocNumberForYear(year);

            // Set the next document number to the document number field
            edtBrDok.setText(String.valueOf(nextBrDok));

            // Move the focus to the document number field
            edtBrDok.requestFocus();
        }
    }

    /**
     * Enter moves through the header in order: date, document number, client, supplier document
     * number, then the Next button.
     */
    public void enterBrDok(KeyEvent keyEvent) {
        if (keyEvent.getCode() == KeyCode.ENTER) {
            edtKom.requestFocus();
        }
    }

    public void enterKom(KeyEvent keyEvent) {
        if (keyEvent.getCode() == KeyCode.ENTER) {
            edtBrDokOdDob.requestFocus();
        }
    }

    public void enterDob(KeyEvent keyEvent) {
        if (keyEvent.getCode() == KeyCode.ENTER) {
            btnNNext.requestFocus();
        }
    }

    /**
     * Enter on the Next button acts like clicking it.
     */
    public void enterNNext(KeyEvent keyEvent) throws ParseException {
        if (keyEvent.getCode() == KeyCode.ENTER) {
            clickNNext();
        }
    }

    /**
     * Enter moves through the article fields in order: code, name, unit, quantity, unit price,
     * unit price with tax, total, total with tax, sale price, discount.
     */
    public void enterSifra(KeyEvent keyEvent) {
        if (keyEvent.getCode() == KeyCode.ENTER) {
            edtNaz.requestFocus();
        }
    }

    public void enterNaziv(KeyEvent keyEvent) {
        if (keyEvent.getCode() == KeyCode.ENTER) {
            edtMerka.requestFocus();
        }
    }

    public void enterEdMErka(KeyEvent keyEvent) {
        if (keyEvent.getCode() == KeyCode.ENTER) {
            edtKol.requestFocus();
        }
    }

    public void enterKolicina(KeyEvent keyEvent) {
        if (keyEvent.getCode() == KeyCode.ENTER) {
            edtEdCena.requestFocus();
        }
    }

    public void enterEdCena(KeyEvent keyEvent) {
        if (keyEvent.getCode() == KeyCode.ENTER) {
            edtEdCenaDDV.requestFocus();
        }
    }

    public void enterEdCenaDDV(KeyEvent keyEvent) {
        if (keyEvent.getCode() == KeyCode.ENTER) {
            edtTotalCena.requestFocus();
        }
    }

    public void enterTotalCena(KeyEvent keyEvent) {
        if (keyEvent.getCode() == KeyCode.ENTER) {
            edtTotalCenaDDV.requestFocus();
        }
    }

    public void enterTotalCenaDDV(KeyEvent keyEvent) {
        if (keyEvent.getCode() == KeyCode.ENTER) {
            edtProdazna.requestFocus();
        }
    }

    public void enterProdazna(KeyEvent keyEvent) {
        if (keyEvent.getCode() == KeyCode.ENTER) {
            edtPopust.requestFocus();
        }
    }

    /**
     * From the discount, Enter goes to Save while an edit is in progress (Add is disabled then)
     * and to Add otherwise.
     */
    public void enterPopust(KeyEvent keyEvent) {
        if (keyEvent.getCode() == KeyCode.ENTER) {
            if (btnNAdd.isDisabled()){
                btnNSave.requestFocus();
            } else {
                btnNAdd.requestFocus();
            }
        }
    }

    /**
     * Enter on the Add button stores the row, and Enter on Save below stores the edit.
     */
    public void enterVnesi(KeyEvent keyEvent) throws SQLException {
        if (keyEvent.getCode() == KeyCode.ENTER) {
            clickNAdd();
        }
    }

    public void enterSave(KeyEvent keyEvent) throws SQLException {
        if (keyEvent.getCode() == KeyCode.ENTER) {
            clickNSave();
        }
    }

    /**
     * Moves from the header to the article section once document number, date and client are
     * filled. The header date is written into nab and into convertedDate and date. If the
     * converted integer does not parse as yyyyMMdd, ParseException reaches the caller.
     */
    public void clickNNext() throws ParseException {
        if (!edtBrDok.getText().equals("")) {
            if (!edtDate.getText().equals("")) {
                if (!edtKom.getText().equals("")) {
                    vBoxArt.setDisable(false);
                    nabavkaTable.setDisable(false);
                    vBoxMain.setDisable(true);
                    tipBox.setDisable(true);
                    edtSifra.requestFocus();
                    nab.setDateVnes(UniDateConverter.convertToDateInt(edtDate.getText()));
                    convertedDate = String.valueOf(nab.getDateVnes());
                    date = addedFmt.parse(String.valueOf(nab.getDateVnes()));
                } else {
                    // Each missing field gives the same alert and returns focus to the date field.
                    Alert al = new Alert(Alert.AlertType.ERROR);
                    al.setTitle("Внимание!");
                    al.setHeaderText("Грешка!");
                    al.setContentText("Пополнете ги потребните полиња");
                    al.showAndWait();
                    edtDate.requestFocus();
                }
            } else {
                Alert al = new Alert(Alert.AlertType.ERROR);
                al.setTitle("Внимание!");
                al.setHeaderText("Грешка!");
                al.setContentText("Пополнете ги потребните полиња");
                al.showAndWait();
                edtDate.requestFocus();
            }
        } else {
            Alert al = new Alert(Alert.AlertType.ERROR);
            al.setTitle("Внимание!");
            al.setHeaderText("Грешка!");
            al.setContentText("Пополнете ги потребните полиња");
            al.showAndWait();
            edtDate.requestFocus();
        }
    }

    /**
     * Starts a new document. The article section is locked, the header fields are cleared and the
     * date is selected, and the row counter goes back to 0 so the next document's ordinals start
     * at 1.
     */
    public void clickNDok() {
        vBoxArt.setDisable(true);
        vBoxMain.setDisable(false);
        edtDate.requestFocus();
        edtDate.selectAll();
        edtBrDok.clear();
        edtBrDokOdDob.clear();
        edtKom.clear();
        nab.setRedenBroj(0);
        edtNaz.setText("");
        edtKol.setText("");
        edtMerka.setText("");
        edtSifra.setText("");
        edtProdazna.clear();
        edtTotalCenaDDV.clear();
        edtEdCena.clear();
        edtTotalCena.clear();
        edtEdCenaDDV.clear();
        tipBox.setDisable(false);
        btnNNext.setDisable(false);
        btnNSave.setDisable(true);
        btnNAdd.setDisable(false);
        index = 0;
    }

    public void enterDok() {

    }

    /**
     * Deletes the selected row after a Yes in the confirmation. Rows with zero quantity or a popis
     * value are refused with a pointer to the inventory menu. Rows with a nonzero getKolicinaProd
     * are refused as sale rows.
     */
    public void clickNDelete() throws SQLException {
        if (!nabavkaTable.getSelectionModel().isEmpty()) {
            Kartica nab = nabavkaTable.getSelectionModel().getSelectedItem();
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION, "Дали сакате да го избришете овој запис?", ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
            alert.setTitle("Внимание!");
            alert.setHeaderText("");
            alert.showAndWait();
            if (alert.getResult() == ButtonType.YES) {
                if (nab.getKolicina() != 0 && nab.getPopis() == null) {
                    int index = nabavkaTable.getSelectionModel().getSelectedIndex();
                    Kartica kartica = nabavkaTable.getItems().get(index);
                    if (kartica.getKolicinaProd() == 0) {
                        // The row and its price entry are deleted, then the table is reloaded from
                        // the database.
                        Main.con.deleteNabavka(kartica);
                        Main.con.deleteNabCena(kartica);
                        ObservableList<Kartica> list = FXCollections.observableArrayList(Main.con.getNabavka());
                        nabavkaTable.refresh();
                        nabavkaTable.setItems(list);
                        // Only rows counting towards current stock change the in-memory stock, by
                        // the negated quantity.
                        if (affectsCurrentStock(kartica)) {                       // зависи од периодот?
                            double delta = -kartica.getKolicina();        // - за 03, + за 06 (важи кога додаваме)
                            ArtikliService.updateStockInMemory(kartica.getSifraArt(), delta);
                        }
                    } else {
                        Alert al = new Alert(Alert.AlertType.WARNING);
                        al.setTitle("Погрешна операција!");
                        al.setHeaderText("Внимание!");
                        al.setContentText("Не е дозволено да бришете продажни ставки");
                        al.showAndWait();
                    }
                } else {
                    Alert al = new Alert(Alert.AlertType.WARNING);
                    al.setTitle(" Погрешна операција!");
                    al.setHeaderText("Внимание!");
                    al.setContentText("Доколку сакате да бришете ставки од попис\nОдете во менито 'Попис'");
                    al.showAndWait();
                }
            }
        }
    }

    /**
     * Requires a selected type. For the first two entries, and only while the dropdown is closed,
     * it opens the inventory window as an application-modal stage and passes the two-character
     * type code. For any other entry, or while the dropdown is showing, focus moves to the date.
     */
    public void clickAddTip() throws IOException {
        if (tipBox.getSelectionModel().isEmpty()) {
            Alert al = new Alert(Alert.AlertType.WARNING);
            al.setTitle("Погрешна операција!");
            al.setHeaderText("Грешка!");
            al.setContentText("Изберете тип на документ");
            al.showAndWait();
        } else {
            if (!tipBox.isShowing() && tipBox.getSelectionModel().getSelectedIndex() < 2) {
                FXMLLoader fxmlLoader = new FXMLLoader();
                fxmlLoader.setResources(Main.resources);
                fxmlLoader.setLocation(getClass().getResource("Res/popis.fxml"));
                Parent root = fxmlLoader.load();
                Popis controller = fxmlLoader.getController();
                controller.setTip(tipBox.getValue().substring(0, 2));
                controller.applyTipLogic();
                Scene scene = new Scene(root);
                Stage stage = new Stage();
                stage.setTitle("Попис");
                stage.setScene(scene);
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.show();
                // show returns at once, so the reload is tied to hiding: when the inventory window
                // closes, the table items are replaced by a fresh getNabavka result.
                stage.setOnHiding(event -> {
                    ObservableList<Kartica> list = FXCollections.observableArrayList(Main.con.getNabavka());
                    nabavkaTable.getItems().removeAll();
                    nabavkaTable.getItems().setAll(list);
                });
            } else {
                edtDate.requestFocus();
            }
        }
    }

    /**
     * Opens the article picker with Main.artikliList and the code, name and price accessors it
     * displays. showAndWait blocks until the picker closes, and then the picked article, possibly
     * null, goes to setArtikl.
     */
    public void clickListArtikli() throws IOException {
        FXMLLoader fxmlLoader = new FXMLLoader();
        fxmlLoader.setResources(Main.resources);
        fxmlLoader.setLocation(getClass().getResource("Res/listOfArtikli.fxml"));
        Parent root = fxmlLoader.load();
        // параметризирај го List
        ItemsList controller = fxmlLoader.getController();
        controller.setup(
                Main.artikliList,        // ObservableList<Artikli>
                Artikli::getCode,        // getKey
                Artikli::getName,        // getName
                Artikli::getCena        // getPrice
        );
        Stage stage = new Stage();
        stage.setScene(new Scene(root));
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setTitle("Избери Артикл");
        stage.showAndWait();

        // преземи резултат
        setArtikl((Artikli) controller.getSelectedItem());
    }

    /**
     * Fills the article fields from the picked article and sets the purchase rate; a null pick
     * sets art to null and leaves the form as it was. Unlike the autocomplete and barcode paths,
     * the name and unit fields stay editable.
     */
    private void setArtikl(Artikli art) {
        System.out.println(art);
        this.art = art;

        if (art != null) {
            edtSifra.setText(art.getCode());
            edtNaz.setText(art.getName());
            edtMerka.setText(art.getMerka());
            edtProdazna.setText(String.valueOf(art.getCena()));
            tarifaNabavna = art.getTarifaPercent(art.getTarifaNabavna());
            lblTarifaN.setText(String.valueOf(art.getTarifaPercent(art.getTarifaNabavna())));
            lblTarifaP.setText(String.valueOf(art.getTarifaPercent(art.getTarifaProdazna())));
        }
    }

    /**
     * Opens a preview of the whole document the selected row belongs to: all rows with the same
     * date and document number, plus the client found by the row's client code. The header message
     * is set only for types 03 and 06.
     */
    public void clickPLT() throws IOException {
        if (!nabavkaTable.getSelectionModel().isEmpty()) {
            Kartica nab = nabavkaTable.getSelectionModel().getSelectedItem();
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setResources(Main.resources);
            fxmlLoader.setLocation(getClass().getResource("Res/PLT.fxml"));
            Parent root = fxmlLoader.load();
            PLTController controller = fxmlLoader.getController();
            if (nab.getTipDokument().equals("03")) {
                controller.setMessage("ПРИЕМНИЦА бр. ");
            } else if (nab.getTipDokument().equals("06")) {
                controller.setMessage("ПОВРАТНИЦА бр. ");
            }
            priemDetails = Main.con.getNabavkaByBrDok(nab.getDateVnes(), nab.getBrojDok());
            controller.setKarticaList(priemDetails);
            controller.setClient(Main.con.getClientBySifra(nab.getKomitent()));
            // The Faktura carries only the document number and date, and every other value is zero
            // or empty. The document number is parsed as an int, so a non-numeric number throws
            // NumberFormatException.
            controller.setFaktura(new Faktura(0, "0", "", "", 0, "",
                    0, 0, 0, "", 0, "",
                    0, 0, "", "", 0, 0, "",
                    "", 0, false, 0, 0, 0, 0,
                    "", 0, 0, 0, "", 0, new SimpleIntegerProperty(Integer.parseInt(nab.getBrojDok())),
                    new SimpleIntegerProperty(0), new SimpleStringProperty(""), new SimpleStringProperty(""), new SimpleIntegerProperty(nab.getDateVnes()), new SimpleIntegerProperty(0)));
            Scene scene = new Scene(root);
            Stage stage = new Stage();
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setTitle("Преглед на приемница");
            stage.setScene(scene);
            stage.show();
        }
    }

    /**
     * Works like clickPLT but opens the invoice preview layout and always uses the receipt
     * message, whatever the type.
     */
    public void clickPrint() throws IOException {
        if (!nabavkaTable.getSelectionModel().isEmpty()) {
            Kartica nab = nabavkaTable.getSelectionModel().getSelectedItem();
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setResources(Main.resources);
            fxmlLoader.setLocation(getClass().getResource("Res/fakturaPreview.fxml"));
            Parent root = fxmlLoader.load();
            FakturaPreviewController controller = fxmlLoader.getController();
            controller.setMessage("ПРИЕМНИЦА бр. ");
            priemDetails = Main.con.getNabavkaByBrDok(nab.getDateVnes(), nab.getBrojDok());
            controller.setKarticaList(priemDetails);
            controller.setClient(Main.con.getClientBySifra(nab.getKomitent()));
            controller.setFaktura(new Faktura(0, "0", "", "", 0, "",
                    0, 0, 0, "", 0, "",
                    0, 0, "", "", 0, 0, "",
                    "", 0, false, 0, 0, 0, 0,
                    "", 0, 0, 0, "", 0, new SimpleIntegerProperty(Integer.parseInt(nab.getBrojDok())), new SimpleIntegerProperty(0), new SimpleStringProperty(""), new SimpleStringProperty(""), new SimpleIntegerProperty(nab.getDateVnes()), new SimpleIntegerProperty(0)));
            Scene scene = new Scene(root);
            Stage stage = new Stage();
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setTitle("Преглед на фактура");
            stage.setScene(scene);
            stage.show();
        }
    }

    /**
     * A row changes current stock only if it is dated on or after the last inventory, as the stock
     * query counts it; both dates are yyyyMMdd integers.
     */
    private boolean affectsCurrentStock(Kartica k) {
        // With last inventory 20240101, a row of 20240101 or later counts and one of 20231231 does
        // not; a row dated exactly on that day counts here even though the delete and change
        // buttons stay disabled for it.
        return k.getDateVnes() >= Main.last_popis_date;
    }

    /**
     * Opens the client entry window without blocking; a load failure is printed and no window
     * appears.
     */
    public void clickAddClient() {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setLocation(getClass().getResource("Res/clients.fxml"));
            Parent root = fxmlLoader.load();
            Scene scene = new Scene(root);
            Stage stage = new Stage();
            stage.setTitle("Внесување Клиенти/Комитенти");
            stage.setScene(scene);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.show();
            stage.setOnHiding(event -> {

            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
