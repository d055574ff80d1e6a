/*
 * Runs a JavaFX window for entering and reviewing quantity records per article code and date,
 * reaching the database through Main.con. initialize loads the article list and the stored count
 * dates and wires the listeners. Typing a date loads that date's rows, typing a code fills name,
 * unit and punkt from the database, and choosing a stored date in popisBox shows its rows.
 * clickAdd appends rows to both list and newRows, savePopis writes only rows still shown that came
 * from newRows, and clickChange and saveRecord move into and out of an edit mode by toggling
 * buttons. setTip must run before applyTipLogic and before rows are added, since both read tipDok.
 */
package sample;

import java.io.IOException;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Optional;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.print.PageLayout;
import javafx.print.PageOrientation;
import javafx.print.PageRange;
import javafx.print.Paper;
import javafx.print.Printer;
import javafx.print.PrinterJob;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Pair;

import sample.CustomElements.UniDateConverter;
import sample.Objects.Artikli;
import sample.Objects.Kartica;
import sample.Objects.OrgEd;

public class Popis {
    @FXML
    TextField edtPSifra, edtPDate, edtPKol, searchPName, searchPSifra;
    @FXML
    Button btnPSave, btnPAdd, btnListPopisi, btnPDelete, btnPSaveChanges, btnPChange;
    @FXML
    TableView<Kartica> popisTable;
    @FXML
    TableColumn<Kartica, String> namePCol, sifraPCol;
    @FXML
    TableColumn<Kartica, Double> kolPCol;
    @FXML
    TableColumn<Kartica, Integer> datePCol;
    @FXML
    TableColumn<Kartica, String> merkaCol, orgEdCol;
    @FXML
    ListView<Artikli> popisList;
    /**
     * One shared instance of each handler is attached to several buttons in initialize for every
     * mouse event type.
     */
    CustomGreenMouseHandler greenMouseHandler = new CustomGreenMouseHandler();
    CustomRedMouseHandler redMouseHandler = new CustomRedMouseHandler();
    CustomOrangeMouseHandler orangeMouseHandler = new CustomOrangeMouseHandler();
    /**
     * Rows the table shows while entering. clickAdd appends to it, the date listener and
     * saveRecord replace it with a database lookup, clickDelete removes from it, and clickPrint
     * prints it.
     */
    ObservableList<Kartica> list = FXCollections.observableArrayList();
    /**
     * Rows built by clickAdd in this window and not yet written. savePopis and saveRecord use a
     * membership test on it to tell unsaved rows from stored ones.
     */
    private final ArrayList<Kartica> newRows = new ArrayList<>();
    @FXML
    Label merkaTxt, txtNaz, lblPunkt, startPopisLbl, nabLbl, prodLbl;
    @FXML
    ComboBox<OrgEd> OEBox;
    /**
     * Holds the stored count dates as eight-digit year-month-day strings, which the value listener
     * parses both as an int and with addedFmt.
     */
    @FXML
    ComboBox popisBox;
    /**
     * Set by setTip. It is copied into every row clickAdd builds and decides whether applyTipLogic
     * does anything.
     */
    private String tipDok;
    private final UniDateConverter stdic = new UniDateConverter();
    /**
     * Scratch holder that saveRecord fills with the converted code, quantity and date before it
     * uses them.
     */
    Kartica kartica = new Kartica(0, "0", "", "", 0
            , "", 0, 0, 0, "", 0, "", 0, 0, "", "", 0, 0, "", "", 0, false, 0, 0, 0, 0, "", 0, 0, 0, "", 0);

    /**
     * Display form of a date in edtPDate, with two-digit day and month and a four-digit year,
     * separated by dots.
     */
    private final DateFormat normalFmt = new SimpleDateFormat("dd.MM.yyyy");
    /**
     * Compact eight-digit form used for stored dates. clickChange and the popisBox listener parse
     * it here and then reformat the result with normalFmt for display.
     */
    private final DateFormat addedFmt = new SimpleDateFormat("yyyyMMdd");
    /**
     * Last date parsed from the compact form, written by the popisBox listener and clickChange
     * just before it is reformatted.
     */
    Date date;

    /**
     * Runs once when the FXML is loaded and reads from the database several times, which is why it
     * declares SQLException. The initial purchase and sale values at the end are keyed on whatever
     * text the date field holds at that moment.
     */
    public void initialize() throws SQLException {
        edtPDate.requestFocus();
        ObservableList<Artikli> listArtikli = FXCollections.observableArrayList(Main.con.getHuroCeni());
        ObservableList<String> listOfPopisi = FXCollections.observableArrayList(Main.con.getPopisDates());
        popisList.setItems(listArtikli);
        btnPSave.addEventHandler(MouseEvent.ANY, greenMouseHandler);
        btnListPopisi.addEventHandler(MouseEvent.ANY, greenMouseHandler);
        btnPDelete.addEventHandler(MouseEvent.ANY, redMouseHandler);
        btnPSaveChanges.addEventHandler(MouseEvent.ANY, orangeMouseHandler);
        sifraPCol.setCellValueFactory(new PropertyValueFactory<>("sifraArt"));
        namePCol.setCellValueFactory(new PropertyValueFactory<>("name"));
        kolPCol.setCellValueFactory(new PropertyValueFactory<>("kolicina"));
        datePCol.setCellValueFactory(new PropertyValueFactory<>("dateVnes"));
        merkaCol.setCellValueFactory(new PropertyValueFactory<>("edinicaMerka"));
        orgEdCol.setCellValueFactory(new PropertyValueFactory<>("punkt"));
        popisBox.setItems(listOfPopisi);
        startPopisLbl.setText(String.valueOf(Main.con.getPocetenPopis()));
        // Both branches leave OEBox disabled. Only when a selection exists is the box filled with
        // the selected entries and its first entry picked, so it works purely as a display.
        boolean selected = Main.con.checkOESelected();
        if (!selected) {
            OEBox.setDisable(true);
        } else {
            ObservableList<OrgEd> List = FXCollections.observableArrayList(Main.con.getSelectedOE());
            OEBox.setItems(List);
            OEBox.getSelectionModel().selectFirst();
            OEBox.setDisable(true);
        }
        // A slash, comma or hyphen is replaced by a dot. setText fires this listener again with
        // the dotted text, so the length check below also runs on the corrected value. Text longer
        // than ten characters is reverted to the previous value.
        edtPDate.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue.contains("/")) {
                String dots = newValue.replaceAll("/", ".");
                edtPDate.setText(dots);
            } else if (newValue.contains(",")) {
                String dots = newValue.replaceAll(",", ".");
                edtPDate.setText(dots);
            } else if (newValue.contains("-")) {
                String dots = newValue.replaceAll("-", ".");
                edtPDate.setText(dots);
            } else if (newValue.length() > 10) {
                edtPDate.setText(oldValue);
            }
            // Lookup happens only at exactly ten characters, the full dotted form. A result that
            // is not eight digits, such as the two-character -1 for a failed conversion, empties
            // the table instead.
            if (newValue.length() == 10) {
                int convertedDate = UniDateConverter.convertToDateInt(newValue);
                if (String.valueOf(convertedDate).length() == 8) {
                    // Replaces the list field itself, so later calls to clickAdd append to the
                    // rows loaded for this date.
                    list = FXCollections.observableArrayList(Main.con.sortPopisList(convertedDate));
                    popisTable.getItems().clear();
                    popisTable.setItems(list);
                } else {
                    popisTable.getItems().clear();
                }
            }
        });
        // Runs on every keystroke and on programmatic setText, for example from the list
        // double-click or from clickChange. A matching code fills name, unit and punkt and moves
        // focus to the quantity field straight away.
        edtPSifra.textProperty().addListener((observable, oldValue, newValue) -> {
            String sifra = edtPSifra.getText();
            boolean check = Main.con.checkSifra(sifra);
            if (check) {
                Kartica n = Main.con.getArtBySifraFromKartica(sifra);
                txtNaz.setText(n.getName());
                edtPKol.requestFocus();
                merkaTxt.setText(n.getEdinicaMerka());
                lblPunkt.setText(n.getPunkt());
            } else if (sifra.length() > 5) {
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION, "Шифрата не постои.\nДали сакате да внесете нов артикл?", ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
                alert.setTitle("Внимание!");
                alert.setHeaderText("");
                alert.showAndWait();
                if (alert.getResult() == ButtonType.YES) {
                    FXMLLoader fxmlLoader = new FXMLLoader();
                    fxmlLoader.setLocation(getClass().getResource("Res/newArtikl.fxml"));
                    Parent root = null;
                    try {
                        root = fxmlLoader.load();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Scene scene = new Scene(root);
                    Stage stage = new Stage();
                    stage.setTitle("Нови Артикли и Нормативи");
                    stage.setScene(scene);
                    // The new window blocks input to the other windows, but show() returns at
                    // once, so this listener does not wait for the article to be created.
                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.show();
                }
            } else if (newValue.equals("")) {
                merkaTxt.setText("");
                txtNaz.setText("");
            }
        });

        // Each keystroke replaces the article list with the database's match for the name text.
        // The code search below works the same way.
        searchPName.textProperty().addListener((observable, oldValue, newValue) -> {
            popisList.getItems().clear();
            ObservableList<Artikli> artikli = FXCollections.observableArrayList(Main.con.sortArtikliName(newValue));
            popisList.getItems().setAll(artikli);
        });
        searchPSifra.textProperty().addListener((observable, oldValue, newValue) -> {
            popisList.getItems().clear();
            ObservableList<Artikli> artikli = FXCollections.observableArrayList(Main.con.sortArtikliSifra(newValue));
            popisList.getItems().setAll(artikli);
        });
        // Turns a decimal comma into a dot so that Double.parseDouble in clickAdd and saveRecord
        // accepts it. The nested setText fires this listener again, and that second run finds no
        // comma.
        edtPKol.textProperty().addListener((observable, oldValue, newValue) -> {
            String dots = newValue.replaceAll(",", ".");
            edtPKol.setText(dots);
        });
        // The guard matters because clearSelection in clickPopisList also fires this listener,
        // with a null value. A stored date is shown in dd.MM.yyyy form, the date field is locked,
        // and the table gets a new list for that date that is separate from the list field.
        popisBox.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (!popisBox.getSelectionModel().isEmpty()) {
                int dateInt = Integer.parseInt(newValue.toString());
                try {
                    date = addedFmt.parse(String.valueOf(newValue.toString()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String convertedDate = normalFmt.format(date);
                // Setting ten characters here also runs the date listener, which loads its own
                // lookup into list and the table before the line below sets the table again.
                edtPDate.setText(convertedDate);
                edtPDate.setDisable(true);
                edtPSifra.requestFocus();
                ObservableList<Kartica> popis = FXCollections.observableArrayList(Main.con.listOfPopisi(dateInt));
                popisTable.setItems(popis);
            }
        });
        // A double-click copies the article's code into edtPSifra, so the code listener fills in
        // the rest and moves focus to the quantity.
        popisList.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                if (!popisList.getSelectionModel().isEmpty()) {
                    edtPSifra.setText(popisList.getSelectionModel().getSelectedItem().getCode());
                }
            }
        });
        // nabLbl and prodLbl hold the values that editInitialValues, editNabavna and editProdazna
        // later change and save back under the same date.
        int dateInt = UniDateConverter.convertToDateInt(edtPDate.getText());
        nabLbl.setText(String.valueOf(Main.con.loadInitialNabValue(dateInt)));
        prodLbl.setText(String.valueOf(Main.con.loadInitialProdValue(dateInt)));
    }

    /**
     * Does anything only for type "00" and reads tipDok, so setTip must be called first.
     */
    public void applyTipLogic() {
        // Λογική που εξαρτάται από το τύπο παραστατικού:
        if ("00".equals(tipDok)) {
            // Ελέγχει αν υπάρχει πρώτο ΠΟΠΙΣ για το τρέχον έτος
            int currentYear = LocalDate.now().getYear();
            // When a record already exists for this year, a warning is shown and adding and saving
            // are disabled, while the date below is still fixed.
            boolean exists = Main.con.checkPocetenPopisZaGodina(currentYear);
            if (exists) {
                Alert alert = new Alert(Alert.AlertType.WARNING,
                        "Веќе постои почетен попис за оваа година!",
                        ButtonType.OK);
                alert.showAndWait();
                btnPAdd.setDisable(true);
                btnPSave.setDisable(true);
            }
            // The date is fixed to the first day of the current year. Its ten-character text also
            // runs the date listener, which loads any rows already stored for that day.
            LocalDate firstJan = LocalDate.of(currentYear, 1, 1);
            edtPDate.setText(normalFmt.format(java.sql.Date.valueOf(firstJan)));
            edtPDate.setDisable(true);
        }
    }


    /**
     * Only stores the value; it affects rows that clickAdd builds afterwards and the next call to
     * applyTipLogic.
     */
    public void setTip(String tipDok) {
        this.tipDok = tipDok;
    }

    /**
     * Enter confirms the date: focus moves to the code field and the date is locked for the rest
     * of the entry.
     */
    public void enterDate(KeyEvent keyEvent) {
        if (keyEvent.getCode() == KeyCode.ENTER) {
            edtPSifra.requestFocus();
            edtPDate.setDisable(true);
        }
    }

    public void enterSifra(KeyEvent keyEvent) {
        if (keyEvent.getCode() == KeyCode.ENTER) {
            edtPKol.requestFocus();
        }
    }

    /**
     * In edit mode, set up by clickChange, the Add button is disabled, so focus goes to Save
     * Changes instead.
     */
    public void enterKolicina(KeyEvent keyEvent) {
        if (keyEvent.getCode() == KeyCode.ENTER) {
            btnPAdd.requestFocus();
            if (btnPAdd.isDisabled()) {
                btnPSaveChanges.requestFocus();
            }
        }
    }

    public void enterSaveRecord(KeyEvent keyEvent) {
        if (keyEvent.getCode() == KeyCode.ENTER) {
            saveRecord();
        }
    }

    /**
     * Builds a new local row that shadows the kartica field. The text fields are read as they are:
     * an empty or non-numeric quantity makes parseDouble throw before anything is added.
     */
    public void clickAdd() {
        Kartica kartica = new Kartica(0, "0", "", "", 0
                , "", 0, 0, 0, "", 0, "", 0, 0, "", "", 0, 0, "", "", 0, false, 0, 0, 0, 0, "", 0, 0, 0, "", 0);

        kartica.setSifraArt(edtPSifra.getText());
        int convertedDate = UniDateConverter.convertToDateInt(edtPDate.getText());

        // A date that cannot be converted returns -1; focus goes back to the date field and
        // nothing is added.
        if (convertedDate == -1) {
            edtPDate.requestFocus();
            return;
        }

        kartica.setDateVnes(convertedDate);
        kartica.setKolicina(Double.parseDouble(edtPKol.getText()));
        kartica.setName(txtNaz.getText());
        kartica.setEdinicaMerka(merkaTxt.getText());
        kartica.setPunkt(lblPunkt.getText());
        // The price is not shown in the form, so it is read again from the database by code.
        // clickPrint later multiplies it by the quantity.
        kartica.setCenaRegularProdazna(Main.con.getArtBySifraFromKartica(edtPSifra.getText()).getCena());
        System.out.println(tipDok);
        kartica.setTipDokument(tipDok);
        // Adding to newRows marks the row as unsaved; savePopis writes it and saveRecord edits it
        // only locally.
        newRows.add(kartica);
        list.add(kartica);
        // Setting the items again puts list back in the table in case a date lookup had shown a
        // different list.
        popisTable.setItems(list);
        edtPSifra.requestFocus();
        edtPSifra.clear();
        edtPKol.clear();
        txtNaz.setText("");
        merkaTxt.setText("");
        lblPunkt.setText("");
    }


    public void enterPressed(KeyEvent keyEvent) {
        if (keyEvent.getCode() == KeyCode.ENTER) {
            clickAdd();
        }
    }

    /**
     * Every row added in this session and still in the table is written with the "p" marker, and
     * then the window closes.
     * Choosing NO or CANCEL keeps everything unsaved.
     */
    public void savePopis() {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION, "Дали сте сигурни дека сакате да зачувате?", ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
        alert.setTitle("Внимание!");
        alert.setHeaderText("");
        alert.showAndWait();
        if (alert.getResult() == ButtonType.YES) {
            edtPDate.setDisable(false);
            // Walks the table rather than newRows, so a row removed from the table is skipped even
            // though newRows still holds it.
            for (int i = 0; i < popisTable.getItems().size(); i++) {
                Kartica kar = popisTable.getItems().get(i);
                if (newRows.contains(kar)) {
                    // Each row is passed with the fixed marker "p" along with its own tipDok.
                    Main.con.insertKartica(kar, "p");
                }
            }
            // The window closes only after a YES answer and all the inserts.
            btnPSave.getScene().getWindow().hide();
        }
    }

    /**
     * Toggles between browsing stored counts through popisBox and entering a new one. Both
     * branches clear the table's items, which empties list too whenever the table is showing it.
     */
    public void clickPopisList() {
        if (popisBox.isDisabled()) {
            popisBox.setDisable(false);
            popisTable.getItems().clear();
            edtPKol.clear();
            edtPDate.clear();
            edtPSifra.clear();
            edtPDate.setDisable(false);
        } else {
            // Clearing the selection fires the popisBox value listener, which ignores the empty
            // selection. The buttons go back to entry mode.
            popisBox.setDisable(true);
            popisBox.getSelectionModel().clearSelection();
            popisTable.getItems().clear();
            edtPKol.clear();
            edtPDate.clear();
            edtPSifra.clear();
            btnPSaveChanges.setDisable(true);
            btnPSave.setDisable(false);
            btnPAdd.setDisable(false);
            btnPChange.setDisable(false);
            edtPDate.setDisable(false);
        }
    }

    /**
     * The selected row is removed from the database first, whether it was stored or only added in
     * this window.
     */
    public void clickDelete() {
        if (!popisTable.getSelectionModel().isEmpty()) {
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION, "Дали сакате да го избришете овој запис?", ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
            alert.setTitle("Внимание!");
            alert.setHeaderText("");
            alert.showAndWait();
            if (alert.getResult() == ButtonType.YES) {
                int index = popisTable.getSelectionModel().getSelectedIndex();
                Kartica nab = popisTable.getItems().get(index);
                Main.con.deletePopis(nab);
                // With a stored date chosen, the table is reloaded from the database. Otherwise
                // the row is removed from list by the table's index, which matches only while the
                // table shows list.
                if (!popisBox.getSelectionModel().isEmpty()) {
                    int date = Integer.parseInt(popisBox.getValue().toString());
                    ObservableList<Kartica> popis = FXCollections.observableArrayList(Main.con.listOfPopisi(date));
                    popisTable.setItems(popis);
                } else {
                    list.remove(index);
                }
            }
        }
    }

    /**
     * Copies the selected row into the form and switches to edit mode: only Save Changes stays
     * enabled and the date is locked. The stored eight-digit date is parsed with addedFmt, and a
     * malformed value throws ParseException to the caller.
     */
    public void clickChange() throws ParseException {
        if (!popisTable.getSelectionModel().isEmpty()) {
            int index = popisTable.getSelectionModel().getSelectedIndex();
            Kartica nab = popisTable.getItems().get(index);
            // Setting the code runs the code listener, which fills name, unit and punkt and moves
            // focus to the quantity.
            edtPSifra.setText(nab.getSifraArt());
            edtPKol.setText(String.valueOf(nab.getKolicina()));
            edtPKol.setDisable(false);
            edtPDate.setDisable(true);
            btnPSaveChanges.setDisable(false);
            btnPSave.setDisable(true);
            btnPAdd.setDisable(true);
            btnPChange.setDisable(true);
            edtPKol.requestFocus();
            date = addedFmt.parse(String.valueOf(nab.getDateVnes()));
            String convertedDate = normalFmt.format(date);
            // Ten characters of date text also run the date listener, which reloads list and the
            // table from the database for that date.
            edtPDate.setText(convertedDate);
        }
    }


    /**
     * Edits both starting values at once. Each field is prefilled from its label and may use a
     * decimal comma.
     */
    public void editInitialValues() {
        Dialog<Pair<Double, Double>> dialog = new Dialog<>();
        dialog.setTitle("Почетни вредности");
        dialog.setHeaderText("Внеси набавна и продажна вредност");

        ButtonType okButtonType = new ButtonType("Зачувај", ButtonBar.ButtonData.OK_DONE);
        dialog.getDialogPane().getButtonTypes().addAll(okButtonType, ButtonType.CANCEL);

        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);

        TextField nabField = new TextField();
        TextField prodField = new TextField();

        nabField.setText(nabLbl.getText());
        prodField.setText(prodLbl.getText());

        grid.add(new Label("Набавна:"), 0, 0);
        grid.add(nabField, 1, 0);
        grid.add(new Label("Продажна:"), 0, 1);
        grid.add(prodField, 1, 1);

        dialog.getDialogPane().setContent(grid);

        Node okButton = dialog.getDialogPane().lookupButton(okButtonType);

        // Save stays disabled until both fields parse. Calling it once below sets the right state
        // for the prefilled text before the dialog opens.
        Runnable validate = () -> {
            boolean valid = isDouble(nabField.getText()) && isDouble(prodField.getText());
            okButton.setDisable(!valid);
        };

        nabField.textProperty().addListener((observable, oldValue, newValue) -> validate.run());
        prodField.textProperty().addListener((observable, oldValue, newValue) -> validate.run());
        validate.run();

        // Cancel gives null, which leaves the Optional below empty so nothing is saved.
        dialog.setResultConverter(dialogButton -> {
            if (dialogButton == okButtonType) {
                double nab = Double.parseDouble(nabField.getText().replace(",", "."));
                double prod = Double.parseDouble(prodField.getText().replace(",", "."));
                return new Pair<>(nab, prod);
            }
            return null;
        });

        Optional<Pair<Double, Double>> result = dialog.showAndWait();
        result.ifPresent(values -> {
            double nab = values.getKey();
            double prod = values.getValue();

            // Values are shown with two decimals in the default locale; for example 12.5 becomes
            // "12.50", or "12,50" where the locale uses a decimal comma, which saveInitialValues
            // turns back into a dot.
            nabLbl.setText(String.format("%.2f", nab));
            prodLbl.setText(String.format("%.2f", prod));

            saveInitialValues();
        });
    }

    /**
     * A comma is treated as a decimal point. Any exception, including one from null text, gives
     * false.
     */
    private boolean isDouble(String text) {
        try {
            Double.parseDouble(text.replace(",", "."));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Edits only the purchase value. Text that does not parse prints a stack trace and leaves the
     * label and the database unchanged; Cancel does nothing.
     */
    @FXML
    private void editNabavna() {
        TextInputDialog dialog = new TextInputDialog();
        dialog.setTitle("Набавна вредност");
        dialog.setHeaderText("Внеси набавна вредност");
        dialog.setContentText("Износ:");

        Optional<String> result = dialog.showAndWait();
        if (result.isPresent()) {
            try {
                double value = Double.parseDouble(result.get().replace(",", "."));
                nabLbl.setText(String.format("%.2f", value));
                saveInitialValues();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads both values back from the labels, so both are stored even when only one was edited.
     * The key is the integer form of the date field's text.
     */
    private void saveInitialValues() {
        int dateInt = UniDateConverter.convertToDateInt(edtPDate.getText());
        // labels are formatted with the default locale, which may use a decimal comma
        double nab = Double.parseDouble(nabLbl.getText().replace(",", "."));
        double prod = Double.parseDouble(prodLbl.getText().replace(",", "."));

        Main.con.upsertInitialValues(dateInt, nab, prod);
    }

    /**
     * Same flow as editNabavna, but for the sale value label.
     */
    @FXML
    private void editProdazna() {
        TextInputDialog dialog = new TextInputDialog();
        dialog.setTitle("Продажна вредност");
        dialog.setHeaderText("Внеси продажна вредност");
        dialog.setContentText("Износ:");

        Optional<String> result = dialog.showAndWait();
        if (result.isPresent()) {
            try {
                double value = Double.parseDouble(result.get().replace(",", "."));
                prodLbl.setText(String.format("%.2f", value));
                saveInitialValues();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Delete runs the same confirmation and removal as the delete button.
     */
    public void deletePressed(KeyEvent keyEvent) {
        if (keyEvent.getCode() == KeyCode.DELETE) {
            clickDelete();
        }
    }


    /**
     * A saved record is updated by article code and date, and a row not yet saved is updated in
     * the local list. The field kartica serves only as a holder
     * for the converted values.
     */
    public void saveRecord() {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION, "Дали сте сигурни дека сакате да зачувате?", ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
        alert.setTitle("Внимание!");
        alert.setHeaderText("");
        alert.showAndWait();
        if (alert.getResult() == ButtonType.YES) {
            // The holder is filled first, so an empty or non-numeric quantity makes parseDouble
            // throw before any row or the database changes.
            kartica.setSifraArt(edtPSifra.getText());
            kartica.setKolicina(Double.parseDouble(edtPKol.getText()));
            kartica.setDateVnes(stdic.convertToDateInt(edtPDate.getText()));
            Kartica selected = popisTable.getSelectionModel().getSelectedItem();
            // A selected row that has not been saved yet only gets its quantity changed in place;
            // a code or date typed in the form is not applied to it.
            if (selected != null && newRows.contains(selected)) {
                selected.setKolicina(kartica.getKolicina());
                popisTable.refresh();
            } else {
            // Otherwise the stored record is updated by the typed code and date, and the table is
            // reloaded for that date when it converts to eight digits.
            Main.con.updatePopisRecord(edtPSifra.getText(), Double.parseDouble(edtPKol.getText()), kartica.getDateVnes());
            popisTable.getSelectionModel().getSelectedIndex();
            int convertedDate = UniDateConverter.convertToDateInt(edtPDate.getText());
            if (String.valueOf(convertedDate).length() == 8) {
                list = FXCollections.observableArrayList(Main.con.sortPopisList(convertedDate));

                popisTable.getItems().clear();
                popisTable.setItems(list);
            }
            }

            // Leaves edit mode by enabling Add, Change and Save and disabling Save Changes, which
            // reverses what clickChange did.
            btnPAdd.setDisable(false);
            btnPChange.setDisable(false);
            btnPSaveChanges.setDisable(true);
            btnPSave.setDisable(false);
            popisTable.setItems(list);
            edtPSifra.clear();
            edtPKol.clear();
        }
    }

    /**
     * Prints list, not the table's items, on A4 portrait pages through a printer the user chooses,
     * with the default printer preselected. Cancelling the choice or failing to create a job
     * prints nothing.
     */
    public void clickPrint() {
        ChoiceDialog dialog = new ChoiceDialog(Printer.getDefaultPrinter(), Printer.getAllPrinters());
        dialog.setContentText("Изберете принтер");
        dialog.setTitle("Избор на принтер");
        Optional<Printer> opt = dialog.showAndWait();
        if (opt.isPresent()) {
            Printer printer = opt.get();
            PrinterJob job = PrinterJob.createPrinterJob(printer);
            if (job == null) return;
            PageLayout pageLayout = printer.createPageLayout(Paper.A4, PageOrientation.PORTRAIT,
                    Printer.MarginType.DEFAULT);
            job.getJobSettings().setPageLayout(pageLayout);
            GridPane page = new GridPane();
            page.setHgap(15);
            // Row 0 of the first page holds the date, and row 1 holds the column headers.
            Label dateTitle = new Label("Датум на попис:");
            // The date field shows the count's date as dd.MM.yyyy, also for a count not yet saved.
            Label dateValue = new Label(edtPDate.getText());
            page.add(dateTitle, 0, 0);
            page.add(dateValue, 1, 0);
            ArrayList<GridPane> pages = new ArrayList<>();
            int columnIndex = 0;
            int endPage = 1;
            // Headers follow the table's column order, while the cells below use fixed columns 0
            // to 5. The column titled "Датум" is relabelled as sale value because column 4 holds
            // price times quantity.
            for (TableColumn tc : popisTable.getColumns()) {
                Label label = new Label(tc.getText().trim());
                label.setMaxWidth(80);
                if (tc.getText().trim().equals("Датум")) {
                    label.setText("Продажна\nвредност");
                }
                label.setStyle("-fx-font-weight: bold; -fx-font-size: 9px");
                page.add(label, columnIndex, 1);
                columnIndex++;
            }
            // rowIndex is incremented before each use, so the first item lands on row 3 and row 2
            // stays empty.
            int rowIndex = 2;
            for (Kartica item : list) {
                rowIndex++;
                page.add(new Label(item.getSifraArt()), 0, rowIndex);
                page.add(new Label(item.getName()), 1, rowIndex);
                page.add(new Label(String.valueOf(item.getKolicina())), 2, rowIndex);
                page.add(new Label(item.getEdinicaMerka()), 3, rowIndex);
                page.add(new Label(String.valueOf(item.getCena() * item.getKolicina())), 4, rowIndex);
                page.add(new Label(item.getPunkt()), 5, rowIndex);
                // A page closes after row 41. The first page holds items on rows 3 to 41, 39
                // items, and later pages put headers on row 0 and items on rows 2 to 41, 40 items.
                // For example, 100 items give 39, 40 and 21, so endPage is 3.
                if (rowIndex == 41) {
                    pages.add(page);
                    endPage++;
                    page = new GridPane();
                    page.setHgap(15);
                    columnIndex = 0;
                    for (TableColumn tc : popisTable.getColumns()) {
                        Label label = new Label(tc.getText().trim());
                        label.setMaxWidth(80);
                        if (tc.getText().trim().equals("Датум")) {
                            label.setText("Продажна\nвредност");
                        }
                        label.setStyle("-fx-font-weight: bold; -fx-font-size: 9px");
                        page.add(label, columnIndex, 0);
                        columnIndex++;
                    }
                    rowIndex = 1;
                }
            }
            // The page still being filled is always added, even if it holds only headers, as it
            // does when the last item closed the previous page.
            pages.add(page);
            // ✅ ΣΥΝΟΛΙΚΗ ΑΞΙΑ
            double totalValue = list.stream()
                    .mapToDouble(item -> item.getCena() * item.getKolicina())
                    .sum();

            // The total goes on the row after the last item. With 39 items it falls on row 2 of a
            // page holding only headers, and with no items on row 3 of the first page.
            GridPane lastPage = pages.get(pages.size() - 1);
            // the total goes on the row after the last item of the last page
            int lastRowIndex = rowIndex + 1;

            Label totalLabelTitle = new Label("Вкупна вредност:");
            totalLabelTitle.setStyle("-fx-font-weight: bold;");

            Label totalLabelValue = new Label(String.format("%.2f", totalValue));
            totalLabelValue.setStyle("-fx-font-weight: bold;");

            lastPage.add(totalLabelTitle, 0, lastRowIndex);
            lastPage.add(totalLabelValue, 4, lastRowIndex);
            // endPage always equals the number of pages built, so the range covers every page.
            PageRange range = new PageRange(1, endPage);
            job.getJobSettings().setPageRanges(new PageRange[]{range});
            PageRange[] ranges = job.getJobSettings().getPageRanges();
            if (ranges != null && ranges.length > 0) {
                for (PageRange r : ranges) {
                    // Pages are printed by index from the range, and endJob runs once after the
                    // single range.
                    for (int i = 0; i <= r.getEndPage() - 1; i++) {
                        job.printPage(pages.get(i));
                    }
                    job.endJob();
                }
            }
        }
    }
}
