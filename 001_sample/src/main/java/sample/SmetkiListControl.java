/*
 * Builds the daily bill-review screen: it loads closed, open and cancelled bills and cancelled
 * item records for one day into four tables, and shows the day's payment totals. The day is held
 * in the shared int field date. Every refresh (start-up, a date-picker change, or a completed
 * cancellation) re-queries Main.con with that value. The worker and bill-number filters swap the
 * closed table and totals for one subset, and each clears the other's selection. Cancellation runs
 * on a background task that writes the cancelled bill through Main.con and then prints a cancel
 * receipt, either as a command file for an external program chosen by Main.con.checkFiscal() or
 * through Receipt. The reprint actions send a selected bill to Receipt again.
 */
package sample;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Tab;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;

import sample.Interfaces.Receipt;
import sample.Objects.Artikli;
import sample.Objects.Kartica;
import sample.Objects.Kelner;

public class SmetkiListControl {
    @FXML
    VBox smetkiListPane;
    @FXML
    TableView<Artikli> openTable;
    @FXML
    TableView<Artikli> stornoRecordsTable;
    @FXML
    TableView<Kartica> closedTable;
    @FXML
    TableView<Kartica> stornoTable;

    @FXML
    TableColumn<Kartica, Double> cenaSkaColZ;
    @FXML
    TableColumn<Kartica, Double> popustColZ;
    @FXML
    TableColumn<Kartica, Double> cenaStorno;
    @FXML
    TableColumn<Kartica, Double> popustStorno;
    @FXML
    TableColumn<Kartica, Double> kolSkaColZ;
    @FXML
    TableColumn<Kartica, Double> kolStorno;
    @FXML
    TableColumn<Kartica, Double> sectorZCol;
    @FXML
    TableColumn<Kartica, String> artiklSkaColZ;
    @FXML
    TableColumn<Kartica, String> artiklStorno;
    @FXML
    TableColumn<Kartica, Integer> brSkaColZ;
    @FXML
    TableColumn<Kartica, Integer> brSkaStorno;
    @FXML
    TableColumn<Kartica, String> dateSkaColZ;
    @FXML
    TableColumn<Kartica, String> dateStorno;
    @FXML
    TableColumn<Kartica, String> hourColZ;
    @FXML
    TableColumn<Kartica, String> stornoStorno;
    @FXML
    TableColumn<Kartica, String> rabotnikColZ;
    @FXML
    TableColumn<Kartica, String> rabotnikStorno;

    @FXML
    TableColumn<Artikli, Double> kolRecords;
    @FXML
    TableColumn<Artikli, Double> cenaRecords;
    @FXML
    TableColumn<Artikli, String> nameColO;
    @FXML
    TableColumn<Artikli, String> cenaColO;
    @FXML
    TableColumn<Artikli, String> kolColO;
    @FXML
    TableColumn<Artikli, String> rabotnikColO;
    @FXML
    TableColumn<Artikli, String> sectorCol;
    @FXML
    TableColumn<Artikli, String> masaBrCol;
    @FXML
    TableColumn<Artikli, String> popustColO;
    @FXML
    TableColumn<Artikli, String> rabotnikRecords;
    @FXML
    TableColumn<Artikli, String> dateRecords;
    @FXML
    TableColumn<Artikli, String> markerRecords;
    @FXML
    TableColumn<Artikli, String> timeRecords;
    @FXML
    TableColumn<Artikli, String> artiklRecords;
    @FXML
    TableColumn<Artikli, String> sektorRecords;

    @FXML
    TableColumn<Kartica, Boolean> fiscalColZ;
    @FXML
    TableColumn<Kartica, Boolean> fiscalStorno;

    @FXML
    TableColumn<Artikli, Integer> dateOpenCol;
    @FXML
    TableColumn<Artikli, Integer> brMasaRecords;

    @FXML
    Label totalTxt;
    @FXML
    Label regularTotalTxt;
    @FXML
    Label totalOTxt;
    @FXML
    Label fakturiTotalTxt;
    @FXML
    Label paycardTotalTxt;
    @FXML
    Label popustTotalTxt;
    @FXML
    Label paycardFakturiTxt;

    @FXML
    Tab recordsTab;

    @FXML
    ComboBox<Kelner> rabotnikBox;
    @FXML
    ComboBox<Integer> brojBox;
    @FXML
    DatePicker smetkiListDatePicker;
    @FXML
    Button btnStorniraj;
    @FXML
    Button btnRePrint;
    @FXML
    Button btnRePrintFiscal;

    /**
     * Selected day as an eight-digit int: year in the first four digits, month in the next two,
     * day in the last two. Every Main.con query here receives this value, and the date picker
     * listener rewrites it.
     */
    int date;
    /**
     * Two-decimal pattern used only by roundUp. Only the last two characters of its output are
     * read, so the locale's decimal separator does not matter.
     */
    private static final DecimalFormat f = new DecimalFormat("##.00");

    /**
     * Rows of the closed table when no filter is active, either fiscal-only or all bills depending
     * on user priority.
     */
    ObservableList<Kartica> list;
    ObservableList<Kelner> rabotnici;
    ObservableList<Integer> smetkaBr;
    ObservableList<Artikli> stornoRecordsList;
    ObservableList<Kartica> stornoList;
    /**
     * Items of currently open bills for the selected day, shown in openTable.
     */
    ObservableList<Artikli> l;

    /**
     * Day-level sums shown in the labels. fakturiTotal and paycardFakturi are only assigned when
     * priority is above 7, so for other users they stay 0 and add nothing to totalTxt.
     */
    double otvorenTotal;
    double regularTotal;
    double fakturiTotal;
    double paycardTotal;
    double paycardFakturi;
    double vrednostPopust;
    /**
     * Label passed to Receipt.printIspratnica, set just before each call by printStorno or
     * clickRePrint.
     */
    String message;
    /**
     * Rounded payment amount written by some fiscal branches of printStorno. printStorno resets it
     * to 0 at entry, so no sum carries over between receipts.
     */
    private int total = 0;
    /**
     * Runs once after FXML injection: applies permissions, binds all columns, loads the four
     * tables and the day totals, then installs the filter, selection and date listeners.
     * Main.den.date must already hold an eight-digit date, or the substring calls throw.
     */
    public void initialize() throws SQLException {
        //------------------------------- tab cheking -----------------
        smetkiListPane.setStyle("-fx-background-image: url('sample/Res/menu.jpg'); -fx-background-size: cover; -fx-background-repeat: stretch; -fx-opacity: 95%");
        // recordsTab is only enabled here, never disabled. If neither condition holds, it keeps
        // whatever state the FXML gave it; for example, priority 10 matches neither branch.
        if (Main.subModules.get(0) && Main.user.prioritet < 9) {
            recordsTab.setDisable(false);
        } else if (Main.user.prioritet == 9) {
            recordsTab.setDisable(false);
        }
        // Priority below 5 loses storno and both reprints, priority 5 loses only storno, and 6 and
        // above keep all three buttons.
        if (Main.user.prioritet < 5) {
            btnRePrint.setDisable(true);
            btnStorniraj.setDisable(true);
            btnRePrintFiscal.setDisable(true);
        } else if (Main.user.prioritet == 5) {
            btnStorniraj.setDisable(true);
        }
        date = Main.den.date;
        //------------------Table colums formating------------------------
        String year = String.valueOf(date).substring(0, 4);
        String month = String.valueOf(date).substring(4, 6);
        String day = String.valueOf(date).substring(6, 8);
        // Turns the stored int into a LocalDate for the picker. The picker's listener is only
        // added further down, so setting the value here triggers no reload.
        smetkiListDatePicker.setValue(LocalDate.of(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day)));
        //-------------------------Closed zatvorena-----------------------------------
        brSkaColZ.setCellValueFactory(new PropertyValueFactory<>("smetkaBr"));
        artiklSkaColZ.setCellValueFactory(new PropertyValueFactory<>("name"));
        kolSkaColZ.setCellValueFactory(new PropertyValueFactory<>("kolicinaProd"));
        cenaSkaColZ.setCellValueFactory(new PropertyValueFactory<>("cena"));
        dateSkaColZ.setCellValueFactory(new PropertyValueFactory<>("dateProd"));
        hourColZ.setCellValueFactory(new PropertyValueFactory<>("time"));
        rabotnikColZ.setCellValueFactory(new PropertyValueFactory<>("rabotnik"));
        popustColZ.setCellValueFactory(new PropertyValueFactory<>("popust"));
        // The checkbox cell factory must be paired with the value factory below, which reads the
        // boolean fiscal property from each Kartica.
        fiscalColZ.setCellFactory(CheckBoxTableCell.forTableColumn(fiscalColZ));
        fiscalColZ.setCellValueFactory(new PropertyValueFactory<>("fiscal"));

        // Reads the sectorIdCombined property; like every PropertyValueFactory here, the name must
        // match a getter on the row type or the cell stays empty.
        sectorZCol.setCellValueFactory(new PropertyValueFactory<Kartica, Double>("sectorIdCombined"));

        // Users below 8, except priority 5, see only fiscal bills. Priority 5 and 8 and above see
        // every bill, here and after a date change. The other listeners below test the priority
        // alone.
        if(Main.user.prioritet < 8 && Main.user.prioritet != 5) {
            list = FXCollections.observableArrayList(Main.con.getFiscalIzvestajByDate(date));
            closedTable.setItems(list);
        }else {
            list = FXCollections.observableArrayList(Main.con.getIzvestajByDate(date));
            closedTable.setItems(list);
        }

        // Worker and bill-number choices come from the same day, so each combo only offers values
        // that have rows on that date.
        rabotnici = FXCollections.observableList(Main.con.selectKelner(date));
        smetkaBr = FXCollections.observableArrayList(Main.con.selectSmetkaBroj(date));
        brojBox.setItems(smetkaBr);
        rabotnikBox.setItems(rabotnici);
        // Worker filter. Picking a worker replaces the closed table with that worker's rows and
        // recomputes every total label for that worker only. The day totals in the fields are left
        // untouched because the sums here are locals that shadow them.
        rabotnikBox.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                // Clearing the number box sets its value to null, so the number listener returns
                // at its null check and does not overwrite the worker view.
                brojBox.getSelectionModel().clearSelection();
                if (Main.user.prioritet > 7) {
                    ObservableList<Kartica> listByKelner = FXCollections.observableArrayList(Main.con.getIzvestajByDateAndKelner(date, newValue.getName()));
                    closedTable.setItems(listByKelner);
                }else {
                    ObservableList<Kartica> listByKelner = FXCollections.observableArrayList(Main.con.getFiscalIzvestajByDateAndKelner(date, newValue.getName()));
                    closedTable.setItems(listByKelner);
                }
                // Locals start at 0 so that, for priority 7 and below, the invoice sums stay out
                // of the total and their labels keep their previous text.
                double fakturiTotal = 0;
                double paycardFakturi = 0;
                try {
                    if (Main.user.prioritet > 7) {
                        fakturiTotal = Main.con.sumFakturiByUser(date, newValue.getName());
                        fakturiTotalTxt.setText(fakturiTotal + " " + Main.currency);
                        paycardFakturi = Main.con.sumPaycardFakturiByUser(date, newValue.getName());
                        paycardFakturiTxt.setText(paycardFakturi + " " + Main.currency);
                    }
                    // Regular, card and discount sums are queried for every priority. Only the two
                    // invoice sums are restricted.
                    double regularTotal = Main.con.sumRegularByUser(date, newValue.getName());
                    regularTotalTxt.setText(regularTotal + " " + Main.currency);
                    double paycardTotal = Main.con.sumPaycardByUser(date, newValue.getName());
                    paycardTotalTxt.setText(paycardTotal + " " + Main.currency);
                    double popustVrednost = Main.con.sumPopustByUser(date, newValue.getName());
                    popustTotalTxt.setText(popustVrednost + " " + Main.currency);
                    // The total adds four sums. For example, regular 100.0, invoice 50.0, card
                    // 30.0 and card-invoice 20.0 display as 200.0 followed by the currency.
                    totalTxt.setText((regularTotal + fakturiTotal + paycardTotal + paycardFakturi) + " " + Main.currency);
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // Bill-number filter, mirroring the worker filter but keyed by bill number and using the
        // ByNumber queries.
        brojBox.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                // Clearing the worker box fires its listener with null, which it ignores, so only
                // this bill's rows remain in the table.
                rabotnikBox.getSelectionModel().clearSelection();
                if (Main.user.prioritet > 7) {
                    ObservableList<Kartica> listBySmetkaBr = FXCollections.observableArrayList(Main.con.getIzvestajByDateAndSmetkaBr(date, newValue));
                    closedTable.setItems(listBySmetkaBr);
                }else {
                    ObservableList<Kartica> listBySmetkaBr = FXCollections.observableArrayList(Main.con.getFiscalIzvestajByDateAndSmetkaBr(date, newValue));
                    closedTable.setItems(listBySmetkaBr);
                }
                // As in the worker filter, these locals shadow the fields, so filtering never
                // changes the stored day totals.
                double fakturiTotal = 0;
                double paycardFakturi = 0;
                try {
                    if (Main.user.prioritet > 7){
                        fakturiTotal = Main.con.sumFakturiByNumber(date, newValue);
                        fakturiTotalTxt.setText(fakturiTotal + " " + Main.currency);
                        paycardFakturi = Main.con.sumPaycardFakturiByNumber(date, newValue);
                        paycardFakturiTxt.setText(paycardFakturi + " " + Main.currency);
                    }
                    double regularTotal = Main.con.sumRegularByNumber(date, newValue);
                    regularTotalTxt.setText(regularTotal + " " + Main.currency);
                    double paycardTotal = Main.con.sumPaycardByNumber(date, newValue);
                    paycardTotalTxt.setText(paycardTotal + " " + Main.currency);
                    double popustVrednost = Main.con.sumPopustByNumber(date, newValue);
                    popustTotalTxt.setText(popustVrednost + " " + Main.currency);
                    // Like the worker-filter total, this total includes the card-invoice sum.
                    totalTxt.setText((regularTotal + fakturiTotal + paycardTotal + paycardFakturi) + " " + Main.currency);
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        //-------------------------Open otvorena-----------------------------------
        nameColO.setCellValueFactory(new PropertyValueFactory<>("name"));
        kolColO.setCellValueFactory(new PropertyValueFactory<>("kolicina"));
        cenaColO.setCellValueFactory(new PropertyValueFactory<>("cena"));
        masaBrCol.setCellValueFactory(new PropertyValueFactory<>("masaId"));
        sectorCol.setCellValueFactory(new PropertyValueFactory<>("sector"));
        rabotnikColO.setCellValueFactory(new PropertyValueFactory<>("kelner"));
        popustColO.setCellValueFactory(new PropertyValueFactory<>("popust"));
        dateOpenCol.setCellValueFactory(new PropertyValueFactory<>("dateVnes"));
        // Open bills are loaded without any priority filter.
        l = FXCollections.observableArrayList(Main.con.getSmetka(date));
        openTable.setItems(l);
        //------------------------Storno storna----------------------------
        brSkaStorno.setCellValueFactory(new PropertyValueFactory<>("smetkaBr"));
        artiklStorno.setCellValueFactory(new PropertyValueFactory<>("name"));
        kolStorno.setCellValueFactory(new PropertyValueFactory<>("kolicinaProd"));
        cenaStorno.setCellValueFactory(new PropertyValueFactory<>("cena"));
        dateStorno.setCellValueFactory(new PropertyValueFactory<>("dateProd"));
        stornoStorno.setCellValueFactory(new PropertyValueFactory<>("storno"));
        rabotnikStorno.setCellValueFactory(new PropertyValueFactory<>("rabotnik"));
        popustStorno.setCellValueFactory(new PropertyValueFactory<>("popust"));
        // Cancelled bills for the day; these rows are Kartica objects, like the closed table.
        stornoList = FXCollections.observableArrayList(Main.con.getStornoByDate(date));
        stornoTable.setItems(stornoList);
        //------------------------Records artikli poedinechno----------------------------
        brMasaRecords.setCellValueFactory(new PropertyValueFactory<>("masaId"));
        sektorRecords.setCellValueFactory(new PropertyValueFactory<>("sector"));
        artiklRecords.setCellValueFactory(new PropertyValueFactory<>("name"));
        kolRecords.setCellValueFactory(new PropertyValueFactory<>("kolicina"));
        cenaRecords.setCellValueFactory(new PropertyValueFactory<>("cena"));
        dateRecords.setCellValueFactory(new PropertyValueFactory<>("dateVnes"));
        markerRecords.setCellValueFactory(new PropertyValueFactory<>("marker"));
        rabotnikRecords.setCellValueFactory(new PropertyValueFactory<>("kelner"));
        timeRecords.setCellValueFactory(new PropertyValueFactory<>("time"));
        // Individual cancelled item records, shown on the tab that initialize may enable for some
        // users.
        stornoRecordsList = FXCollections.observableArrayList(Main.con.getStornoRecordsByDate(date));
        stornoRecordsTable.setItems(stornoRecordsList);
        //-------------------------------Select multiple rows-------------------
            stornoTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
            // Multiple selection lets the click handlers below mark every row of one bill, and
            // lets clickStorno cancel several rows at once.
            closedTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        //----------------------------------Listener select group-------------------------

            stornoTable.setOnMouseClicked(event -> {
                // Throwaway holder used only to carry the clicked row's bill number and date into
                // the loop below; every other constructor argument is a placeholder.
                Kartica kartica = new Kartica(0, "0", "", "", 0, "", 0, 0,0.0, "", 0,"", 0.0, 0, "", "", 0, 0,
                        "", "",0, false,0,0,0,0,"",0,0,0,"",0);
                // A click on empty space leaves no selected item; without this return, the getters
                // below would throw.
                if (stornoTable.getSelectionModel().getSelectedItem() == null) {
                    return;
                }
                kartica.setSmetkaBr(stornoTable.getSelectionModel().getSelectedItem().getSmetkaBr());
                kartica.setDateProd(stornoTable.getSelectionModel().getSelectedItem().getDateProd());
                // Scans all rows and adds each one that has the same bill number and date to the
                // selection, so one click selects a whole bill.
                for(int i = 0; i < stornoTable.getItems().size(); i++){
                    if (stornoTable.getItems().get(i).getSmetkaBr() == kartica.getSmetkaBr() && stornoTable.getItems().get(i).getDateProd() == kartica.getDateProd()){
                        // selectRange(i, i + 1) selects row i only. In multiple mode, earlier
                        // selections are kept, so matching rows accumulate.
                        stornoTable.getSelectionModel().selectRange(i, i + 1);
                    }
                }

            });
            // Same whole-bill selection as the storno table. Here the null check runs before the
            // holder is built.
            closedTable.setOnMouseClicked(event -> {
                if (closedTable.getSelectionModel().getSelectedItem() == null) {
                    return;
                }
                // Holder carrying only the two keys compared in the loop.
                Kartica kartica = new Kartica(0, "0", "", "", 0, "", 0, 0,0.0, "", 0,"", 0.0, 0, "", "", 0, 0,
                        "", "",0, false,0,0,0,0,"",0,0,0,"",0);
                kartica.setSmetkaBr(closedTable.getSelectionModel().getSelectedItem().getSmetkaBr());
                kartica.setDateProd(closedTable.getSelectionModel().getSelectedItem().getDateProd());
                // For example, if a bill has three item rows, clicking any one of them leaves all
                // three selected for clickStorno.
                for(int i = 0; i < closedTable.getItems().size(); i++){
                    if (closedTable.getItems().get(i).getSmetkaBr() == kartica.getSmetkaBr() && closedTable.getItems().get(i).getDateProd() == kartica.getDateProd()){
                        closedTable.getSelectionModel().selectRange(i, i + 1);
                    }
                }

            });

        //-------------------------Sumirani vrednosti zatvoreni smetki----------------------------------
        otvorenTotal = Main.con.selectSmetkaSum(date);
        // Day totals are computed once here and stored in the fields; the date listener and the
        // storno success handler recompute them the same way.
        totalOTxt.setText(otvorenTotal + " " + Main.currency);
        regularTotal = Main.con.sumRegular(date);
        regularTotalTxt.setText(regularTotal + " " + Main.currency);
        // Invoice totals are only shown to priority 8 and above. For others the fields keep their
        // default 0.
        if(Main.user.prioritet > 7) {
            fakturiTotal = Main.con.sumFakturi(date);
            fakturiTotalTxt.setText(fakturiTotal + " " + Main.currency);
            paycardFakturi = Main.con.sumPaycardFakturi(date);
            paycardFakturiTxt.setText(paycardFakturi + " " + Main.currency);
        }
        paycardTotal = Main.con.sumPaycard(date);
        paycardTotalTxt.setText(paycardTotal + " " + Main.currency);
        vrednostPopust = Main.con.sumPopust(date);
        popustTotalTxt.setText(vrednostPopust + " " + Main.currency);
        // Same four-part sum as the filters, but built from the stored day fields.
        totalTxt.setText((regularTotal + fakturiTotal + paycardTotal + paycardFakturi) + " " + Main.currency);

        //=========================DATE PICKER==================================================================
        smetkiListDatePicker.valueProperty().addListener((observable, oldValue, newValue) -> {
            // A cleared picker gives null; returning keeps the previous date and tables.
            if (newValue == null) {
                return;
            }
            // Filters are cleared first. Each clear fires its listener with null, which returns at
            // once, so the full-day view below is not replaced by a filtered one.
            rabotnikBox.getSelectionModel().clearSelection();
            brojBox.getSelectionModel().clearSelection();
            String from = (newValue).toString();
            // LocalDate.toString gives the ISO form with hyphens; removing them gives the same
            // eight-digit int form that initialize reads from Main.den.date.
            date = Integer.parseInt(from.replaceAll("-", ""));
            if(Main.user.prioritet < 8 && Main.user.prioritet != 5) {
                list = FXCollections.observableArrayList(Main.con.getFiscalIzvestajByDate(date));  // fiskalna
                closedTable.setItems(list);
            }else {
                list = FXCollections.observableArrayList(Main.con.getIzvestajByDate(date));    // korisnicka
                closedTable.setItems(list);
            }
            // The remaining reloads repeat initialize's queries with the new date, so every table
            // and combo box shows the same day.
            stornoRecordsList = FXCollections.observableArrayList(Main.con.getStornoRecordsByDate(date));
            stornoRecordsTable.setItems(stornoRecordsList);
            stornoList = FXCollections.observableArrayList(Main.con.getStornoByDate(date));
            stornoTable.setItems(stornoList);
            l = FXCollections.observableArrayList(Main.con.getSmetka(date));
            openTable.setItems(l);
            rabotnici = FXCollections.observableList(Main.con.selectKelner(date));
            smetkaBr = FXCollections.observableArrayList(Main.con.selectSmetkaBroj(date));
            brojBox.setItems(smetkaBr);
            rabotnikBox.setItems(rabotnici);
            // SQLException from the sum queries cannot leave a lambda as a checked exception, so
            // it is wrapped unchecked.
            try {
                otvorenTotal = Main.con.selectSmetkaSum(date);
                totalOTxt.setText(otvorenTotal + " " + Main.currency);
                regularTotal = Main.con.sumRegular(date);
                regularTotalTxt.setText(regularTotal + " " + Main.currency);
                if (Main.user.prioritet > 7) {
                    fakturiTotal = Main.con.sumFakturi(date);
                    fakturiTotalTxt.setText(fakturiTotal + " " + Main.currency);
                    paycardFakturi = Main.con.sumPaycardFakturi(date);
                    paycardFakturiTxt.setText(paycardFakturi + " " + Main.currency);
                }
                paycardTotal = Main.con.sumPaycard(date);
                paycardTotalTxt.setText(paycardTotal + " " + Main.currency);
                vrednostPopust = Main.con.sumPopust(date);
                popustTotalTxt.setText(vrednostPopust  + " " + Main.currency);
                // After a date change the total includes paycardFakturi, like the total
                // computed in initialize.
                totalTxt.setText((regularTotal + fakturiTotal + paycardTotal + paycardFakturi) + " " + Main.currency);
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }


        });

       //=============================Button Hover============================================================
        btnStorniraj.addEventHandler(MouseEvent.ANY, new CustomOrangeMouseHandler());
        // Hover styling for the three buttons, handled by classes whose code is not part of this
        // controller.
        btnRePrint.addEventHandler(MouseEvent.ANY, new CustomDarkBlueMouseHandler());
        btnRePrintFiscal.addEventHandler(MouseEvent.ANY, new CustomDarkBlueMouseHandler());
        //========================close Window esc=======================================================
        Platform.runLater(() -> {
            // Run later because during initialize the controls are not yet in a scene, so
            // getScene() would return null here.
            Scene scene = btnStorniraj.getScene();
            // The filter sits on the whole scene, so Escape hides the window whichever control has
            // focus.
            scene.addEventFilter(KeyEvent.KEY_PRESSED, (evt) -> {
                if (evt.getCode().equals(KeyCode.ESCAPE)) {
                    btnStorniraj.getScene().getWindow().hide();
                }
            });
        });
    }

    /**
     * Rounds a non-negative amount to a whole number, with halves going up. The integer part is
     * truncated, and one is added when the two formatted decimals exceed 49 or the raw fraction is
     * at least 0.5. For example, 12.49 gives 12, 12.50 gives 13, and 0 (formatted ".00") gives 0.
     */
    public static int roundUp(double dbl) {
        int result = (int)dbl;
        String decimal = f.format(dbl);
        // Reads the last two characters of the formatted value as the cents. For example, "7.30"
        // gives 30; this relies on the pattern always printing exactly two decimals.
        int rounded = Integer.parseInt(decimal.substring(decimal.length() - 2));
        int dodatok;
        // For negative input the fraction is negative and below 0.5. For example, -12.30 returns
        // -12.
        if(rounded <= 49 && dbl - result < 0.5){
            dodatok = 0;
        } else dodatok = 1;
        return result + dodatok;
    }

    /**
     * Cancels the selected closed bills. It first refuses the whole batch if any selected row is
     * already cancelled. It then runs the database cancellation and receipt printing off the FX
     * thread, and reloads the whole screen when done.
     */
    public void clickStorno() {
        ObservableList<Kartica> kar = closedTable.getSelectionModel().getSelectedItems();
        // With nothing selected, a warning is shown and nothing is cancelled.
        if (closedTable.getSelectionModel().isEmpty()){
            Alert alert = new Alert(Alert.AlertType.WARNING);
            alert.setTitle("Грешка!");
            alert.setHeaderText(null);
            alert.setContentText("Одберете сметка!");
                alert.showAndWait();
                return;
        } else {
            // Each selected row is checked by bill number and date. The first one already
            // cancelled shows a warning and aborts, so no row of the batch is cancelled.
            for(Kartica k : kar) {
            boolean check = Main.con.checkStorno(k.getSmetkaBr(), k.getDateProd());
            if(check) {
                    Alert alert = new Alert(Alert.AlertType.WARNING);
                    alert.setTitle("Грешка!");
                    alert.setHeaderText(null);
                    alert.setContentText("Оваа сметка е веќе сторнирана!");
                    alert.showAndWait();
                return;
            }
        }}
            // The selection list is live and would change when the table is reloaded, so a copy is
            // taken for the background thread to iterate.
            ArrayList<Kartica> selected = new ArrayList<>(kar);
            // Only this row's bill is reprinted as a cancel receipt, even when several bills were
            // cancelled.
            Kartica focused = closedTable.getSelectionModel().getSelectedItem();
            // Runs off the FX thread. Each selected row is cancelled with the current user's name,
            // and only after all of them is printStorno called, so a failure in any call skips the
            // print and goes to setOnFailed.
            Task<Void> task = new Task<Void>(){
                @Override
                protected Void call() throws Exception {
                    for(Kartica k : selected) {
                        Main.con.storniraj(k, Main.user.name);
                    }
                    printStorno(focused);
                    return null;
                }
            };

        // Runs on the FX thread after call returns. It clears both filters and reloads every
        // table, combo and total for the current date, like the date-picker listener.
        task.setOnSucceeded(event -> {
            rabotnikBox.getSelectionModel().clearSelection();
            brojBox.getSelectionModel().clearSelection();
            // Only priority 8 and above get the unfiltered bill list here; priority 5 gets the
            // fiscal-only list after a cancellation.
            if(Main.user.prioritet < 8) {
                list = FXCollections.observableArrayList(Main.con.getFiscalIzvestajByDate(date));  // fiskalna
                closedTable.setItems(list);
            }else {
                list = FXCollections.observableArrayList(Main.con.getIzvestajByDate(date));    // korisnicka
                closedTable.setItems(list);
            }
            stornoRecordsList = FXCollections.observableArrayList(Main.con.getStornoRecordsByDate(date));
            stornoRecordsTable.setItems(stornoRecordsList);
            stornoList = FXCollections.observableArrayList(Main.con.getStornoByDate(date));
            stornoTable.setItems(stornoList);
            l = FXCollections.observableArrayList(Main.con.getSmetka(date));
            openTable.setItems(l);
            rabotnici = FXCollections.observableList(Main.con.selectKelner(date));
            smetkaBr = FXCollections.observableArrayList(Main.con.selectSmetkaBroj(date));
            brojBox.setItems(smetkaBr);
            rabotnikBox.setItems(rabotnici);
            try {
                otvorenTotal = Main.con.selectSmetkaSum(date);
                totalOTxt.setText(otvorenTotal + " " + Main.currency);
                regularTotal = Main.con.sumRegular(date);
                regularTotalTxt.setText(regularTotal + " " + Main.currency);
                if (Main.user.prioritet > 7) {
                    fakturiTotal = Main.con.sumFakturi(date);
                    fakturiTotalTxt.setText(fakturiTotal + " " + Main.currency);
                    paycardFakturi = Main.con.sumPaycardFakturi(date);
                    paycardFakturiTxt.setText(paycardFakturi + " " + Main.currency);
                }
                paycardTotal = Main.con.sumPaycard(date);
                paycardTotalTxt.setText(paycardTotal + " " + Main.currency);

                vrednostPopust = Main.con.sumPopust(date);
                popustTotalTxt.setText(vrednostPopust + " " + Main.currency);
                totalTxt.setText((regularTotal + fakturiTotal + paycardTotal + paycardFakturi) + " " + Main.currency);
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        });
        // Any exception from storniraj or printStorno ends up here; its message is shown in an
        // error dialog on the FX thread.
        task.setOnFailed(event -> {
            Throwable ex = task.getException();
            ex.printStackTrace();
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Грешка!");
            alert.setHeaderText(null);
            alert.setContentText("Настана грешка при сторнирање!\n" + ex.getMessage());
            alert.showAndWait();
        });
        // A plain thread is started for each cancellation; as a daemon, it will not keep the
        // application alive after the window closes.
        Thread thread  = new Thread(task);
        thread.setDaemon(true);
        thread.start();


    }

    /**
     * Prints a cancel receipt for one bill. If Main.con has no fiscal rows for the bill number and
     * date, it prints the invoice through Receipt with the cancel label. Otherwise it writes a
     * command file whose layout depends on the id from checkFiscal and starts an external program
     * to read it. Main.etq is static and toggled per item line, so the marker character continues
     * from the previous receipt.
     */
    public void printStorno(Kartica kart) throws ParseException, SQLException {
        // Reset so that the running amount of an earlier receipt never enters this one.
        total = 0;
        ArrayList <Kartica> list = Main.con.getSmetkaById(kart.getSmetkaBr(), kart.getDateProd());
        // An empty bill list means the bill exists only as an invoice, so the invoice rows are
        // printed instead and no external program is started.
        if (list.isEmpty()) {
            message = "СТОРНО";
            ArrayList<Kartica> listFaktura = Main.con.getFakturaById(kart.getSmetkaBr(), kart.getDateProd());
            Receipt.printIspratnica(listFaktura, message);
        } else {
        String fiscalId = Main.con.checkFiscal();
        // Each branch writes a header line, one line per item, a payment line starting with &5 and
        // a closing command. Only ids 1, 2, 3, 4, 5 and 7 do anything; any other id prints
        // nothing.
        switch(fiscalId){
            case "1":
                //------------- FISCAL32.exe, Latin-encoded item names ---
                String newLine4 = System.getProperty("line.separator");
                try {
                    // The file is encoded as windows-1251; a character missing from that charset
                    // is replaced by the encoder instead of failing.
                    Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("PF500.in"), "cp1251"));
                    String line1 = "$01" + "\t" + "1" + "\t" + "" + "\t" + "1" + "\t";
                    out.write(line1);
                    out.write(newLine4);
                    String tarifa = null;
                    String mkProduct = "0";
                    // Fields on each line are tab-separated. The name is upper-cased and passed
                    // through convertLatin, so characters outside its table are dropped.
                    for (Kartica art : list) {
                        if (art.isMkProduct()) {
                            mkProduct = "1";
                        } else mkProduct = "0";
                        // Alternates the line prefix between a space and # on every item; the
                        // current value of Main.etq decides which comes first.
                        switch (Main.etq) {
                            case " " -> Main.etq = "#";
                            default -> Main.etq = " ";
                        }
                        // Maps the four tariff codes to the digits 1 to 4. An unlisted code keeps
                        // the previous item's value, or null for the first item.
                        switch (art.getTarifa()) {
                            case "0801" -> tarifa = "1";
                            case "0701" -> tarifa = "2";
                            case "0601" -> tarifa = "3";
                            case "0501" -> tarifa = "4";
                        }
                        String name = art.getName().trim();
                        DecimalFormat df = new DecimalFormat("0.000");
                        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                        symbols.setDecimalSeparator('.');
                        symbols.setGroupingSeparator(' ');
                        df.setDecimalFormatSymbols(symbols);
                        String kolicina = String.valueOf(art.getKolicinaProd());

                        String line2;
                        // The discount comes from the bill passed in, not from each item, so every
                        // line carries the same percentage, with a 2 in the field before it.
                        // Without a discount the two fields stay empty.
                        if (kart.getPopust() > 0) {
                            line2 = Main.etq + "1" + convertLatin(name.toUpperCase()) + '\t' + tarifa + '\t' + art.getCena() + '\t' + kolicina + '\t' + mkProduct + '\t' + "2" + '\t' + kart.getPopust() + '\t';
                        } else
                            line2 = Main.etq + "1" + convertLatin(name.toUpperCase()) + '\t' + tarifa + '\t' + art.getCena() + '\t' + kolicina + '\t' + mkProduct + '\t' + '\t' + '\t';
                        out.write(line2);
                        out.write(newLine4);

                    }
                    float percentage = 1.0f - (kart.getPopust() / 100.0f);
                    out.write("&5" + "\t" + "");
                    out.write(newLine4);
                    out.write("%8".replaceAll("\\s", ""));
                    out.flush();
                    out.close();
                    // Opening and closing a reader on the finished file fails with an IOException
                    // if the file cannot be read, before the program is started.
                    InputStreamReader isr = new InputStreamReader(new FileInputStream("PF500.in"));
                    isr.close();
                    // exec starts the program and returns at once. The method does not wait for
                    // the printer, and the program's result is not checked.
                    Runtime.getRuntime().exec("FISCAL32.exe");
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
                break;
            //------------ FISCAL32.exe, "%V" closing ---------------
            case "2":

                // This branch uses a comma-separated header and tab-separated item lines with a
                // Cyrillic tariff letter. Lines are prefixed $ or # alternately and close with %V.
                String newLine = System.getProperty("line.separator");
                try {
                    Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("PF500.in"), "Cp1251"));
                    String line1 = " U1,0000,1";
                    out.write(line1);
                    out.write(newLine);
                    String tarifa = null;
                    double exactTotal = 0;
                    for (Kartica art : list) {
                        String mkProduct;
                        if (art.isMkProduct()) {
                            mkProduct = "@";
                        } else mkProduct = "";
                        switch (Main.etq) {
                            case "$" -> Main.etq = "#";
                            default -> Main.etq = "$";
                        }
                        switch (art.getTarifa()) {
                            case "0801" -> tarifa = "А";
                            case "0701" -> tarifa = "Б";
                            case "0601" -> tarifa = "В";
                            case "0501" -> tarifa = "Г";
                        }
                        String name = art.getName().trim();

                        String line2 = Main.etq + "1" + name + '\t' + mkProduct + tarifa + art.getCena() + "*" + art.getKolicinaProd();
                        out.write(line2);
                        out.write(newLine);
                        // The exact sum is kept and rounded as a whole, so rounding does not
                        // accumulate across items.
                        exactTotal += art.getTotal();
                        total = roundUp(exactTotal);
                    }
                    // The payment amount is the rounded total plus one. For example, item totals
                    // of 49.70 and 49.70 sum to 99.40, roundUp gives 99, and the line ends with
                    // P100.
                    out.write("&5" + '\t' + "P" + (total + 1));
                    out.write(newLine);
                    out.write("%V".replaceAll("\\s", ""));
                    out.flush();
                    out.close();
                    InputStreamReader isr = new InputStreamReader(new FileInputStream("PF500.in"));
                    isr.close();
                    Runtime.getRuntime().exec("FISCAL32.exe");
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
                break;
            //---------------Razvigorec-----------------------------
            case "3":
                    // Writes a semicolon-separated file between #S and #G for a separate program,
                    // always prefixing lines with @. This replaces Main.etq, so the next
                    // alternating branch starts from @.
                    String newLine2 = System.getProperty("line.separator");
                Main.etq = "@";
                try {
                    // Files.newOutputStream creates the file or truncates an existing one, so each
                    // receipt replaces the previous file.
                    Path path1 = Paths.get("Razvigorec.txt");
                    Writer out = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(path1), "Cp1251"));
                    String line1 = "#S";
                    out.write(line1);
                    out.write(newLine2);
                    String tarifa = null;
                    for (Kartica art : list) {
                        String mkProduct;
                        if (art.isMkProduct()) {
                            mkProduct = "1";
                        } else mkProduct = "0";
                        switch (art.getTarifa()) {
                            case "0801" -> tarifa = "A";
                            case "0701" -> tarifa = "B";
                            case "0601" -> tarifa = "V";
                            case "0501" -> tarifa = "G";
                        }

                        // Quantity is written with a comma and exactly two decimals. For example,
                        // 2 becomes "2,00" and 0.5 becomes ",50", because # drops a leading zero.
                        DecimalFormat df = new DecimalFormat("#.00");
                        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                        symbols.setDecimalSeparator(',');
                        symbols.setGroupingSeparator(' ');
                        df.setDecimalFormatSymbols(symbols);
                        String kolicina = df.format(art.getKolicinaProd());

                        // The price is cut to its integer part before ",00" is added. For example,
                        // 120.75 is written as "120,00".
                        String line2 = Main.etq + art.getName().trim() + ';' + tarifa + ';' + kolicina + ';' + (int)art.getCena() + ",00;" + mkProduct + ';';
                        out.write(line2);
                        out.write(newLine2);
                    }
                    out.write("#G");
                    out.flush();
                    out.close();
                    InputStreamReader isr = new InputStreamReader(Files.newInputStream(path1));
                    isr.close();
                    Runtime.getRuntime().exec("Razvigorec.exe");
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
                break;
            //------------------------------- DAVID32.exe ---------------------------------------
            case "4":
                    // This branch uses a header ending in R and tab-separated item lines. Line
                    // prefixes alternate between $ and !, and the amount is written as P followed
                    // by the rounded total.
                    String newLine3 = System.getProperty("line.separator");
                try {
                    Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("PF500.in"), "Cp1251"));
                    String line1 = " 01,0001,1,R";
                    out.write(line1);
                    out.write(newLine3);
                    double exactTotal = 0;
                    for (Kartica art : list) {
                        String tarifa = null;
                    // Any prefix other than $, including a leftover from another branch, switches
                    // to $ first.
                    if (Main.etq.equals(String.valueOf('$'))) {
                            Main.etq = String.valueOf('!');
                        } else Main.etq = String.valueOf('$') ;
                    // Items flagged mkProduct get the Cyrillic tariff letters; other items get
                    // Latin letters from a different set.
                    if (art.isMkProduct()) {
                        switch(art.getTarifa()){
                            case "0801" -> tarifa = "А";
                            case "0701" -> tarifa = "Б";
                            case "0601" -> tarifa = "В";
                            case "0501" -> tarifa = "Г";
                        }
                    } else {
                    switch(art.getTarifa()) {
                        case "0801" -> tarifa = "A";
                        case "0701" -> tarifa = "B";
                        case "0601" -> tarifa = "C";
                        case "0501" -> tarifa = "D";
                    }
                    }
                    String name = art.getName().trim();
                    DecimalFormat df = new DecimalFormat("0.000");
                    DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                    symbols.setDecimalSeparator('.');
                    symbols.setGroupingSeparator(' ');
                    df.setDecimalFormatSymbols(symbols);
                    DecimalFormat dft = new DecimalFormat("#.00");
                    DecimalFormatSymbols symbolsD = new DecimalFormatSymbols();
                    symbolsD.setDecimalSeparator('.');
                    symbolsD.setGroupingSeparator(' ');
                    dft.setDecimalFormatSymbols(symbolsD);
                    // Price is formatted with a dot and two decimals. For example, 50 is written
                    // as 50.00 and 0.5 as .50.
                    String cena = dft.format(art.getCena());
                    String kolicina =  String.valueOf(art.getKolicinaProd());

                    String line2;
                    // Each item carries its own discount, appended as ",-" followed by the
                    // percentage.
                    if (art.getPopust() > 0) {
                        line2 = Main.etq + "1" + name + '\t' + tarifa + cena + '*' + kolicina + "," + "-" + art.getPopust();
                    } else line2 = Main.etq + "1" + name + '\t' + tarifa + cena + '*' + kolicina;
                    out.write(line2);
                    out.write(newLine3);

                    exactTotal += art.getTotal();
                    total = roundUp(exactTotal);
                }
                    // The amount is roundUp of the exact sum of item totals. For example, 10.30 +
                    // 10.30 = 20.60 gives P21.
                    out.write("&5" + "\t" + "P" + total);
                        out.write(newLine3);
                        out.write("%8".replaceAll("\\s", ""));

                    out.flush();
                    out.close();
                    InputStreamReader isr = new InputStreamReader(new FileInputStream("PF500.in"));
                    isr.close();
                    Runtime.getRuntime().exec("DAVID32.exe");
                }catch (IOException e){
                e.printStackTrace();
                throw new RuntimeException(e);
            }
                break;
            //------------------------------- DAVID32-Novo.exe ---------------------------------------
            case "5":
                    // This branch writes TEMP.txt instead of PF500.in and alternates prefixes $
                    // and #.
                    String newLine5 = System.getProperty("line.separator");
                try {
                    // The header carries spaces inside its second field, and the file is replaced
                    // on each receipt.
                    Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("TEMP.txt"), "Cp1251"));
                    String line1 = " 01,0   ,1,R";
                    out.write(line1);
                    out.write(newLine5);
                    String tarifa = null;
                    for (Kartica art : list) {
                        switch (Main.etq) {
                            case "$" -> Main.etq = "#";
                            default -> Main.etq = "$";
                        }

                            switch(art.getTarifa()) {
                                case "0801" -> tarifa = "А";
                                case "0701" -> tarifa = "Б";
                                case "0601" -> tarifa = "В";
                                case "0501" -> tarifa = "Г";
                            }
                        String name = art.getName().trim();
                        DecimalFormat df = new DecimalFormat("0.000");
                        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                        symbols.setDecimalSeparator('.');
                        symbols.setGroupingSeparator(' ');
                        df.setDecimalFormatSymbols(symbols);
                        DecimalFormat dft = new DecimalFormat("#.00");
                        DecimalFormatSymbols symbolsD = new DecimalFormatSymbols();
                        symbolsD.setDecimalSeparator('.');
                        symbolsD.setGroupingSeparator(' ');
                        dft.setDecimalFormatSymbols(symbolsD);
                        String cena = dft.format(art.getCena());
                        String kolicina = String.valueOf(art.getKolicinaProd());

                        String line2;
                        if (art.getPopust() > 0) {
                            // The embedded '\n' splits each item into a name line and a
                            // tab-indented tariff, price and quantity line, so one item uses two
                            // lines plus the line separator.
                            line2 = Main.etq + "1" + name + '\n' + '\t' + tarifa  + cena + "*" + kolicina + "," + "-" + art.getPopust();
                        } else
                            line2 = Main.etq + "1" + name + '\n' + '\t' + tarifa + cena + "*" + kolicina;

                        out.write(line2);
                        out.write(newLine5);
                        // total is rounded again after each item rather than once at the end.
                        total = roundUp(total + art.getTotal());
                    }

                    // Unlike the other branches, the payment line carries no amount after P.
                    out.write("&5" + "\t"+ "P");
                    out.write(newLine5);
                    out.write("%8".replaceAll("\\s", ""));
                    out.flush();
                    out.close();
                    InputStreamReader isr = new InputStreamReader(new FileInputStream("TEMP.txt"));
                    isr.close();
                    Runtime.getRuntime().exec("DAVID32-Novo.exe");
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
                break;
            //------------------ FISCAL32.exe, discount per line ----------------------------------
            case "7":
                    // Same layout as id 2, but with a discount field taken from the bill passed
                    // in.
                    String newLine7 = System.getProperty("line.separator");
                try {
                    Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("PF500.in"), "Cp1251"));
                    String line1 = " U1,0000,1";
                    out.write(line1);
                    out.write(newLine7);
                    String line2 = null;
                    String tarifa = null;
                    String mkProduct = "";
                    double exactTotal = 0;
                    for (Kartica art : list) {
                        if (art.isMkProduct()) {
                            mkProduct = "@";
                        } else mkProduct = "";
                        switch (Main.etq) {
                            case "$" -> Main.etq = "#";
                            default -> Main.etq = "$";
                        }
                        switch (art.getTarifa()) {
                            case "0801" -> tarifa = "А";
                            case "0701" -> tarifa = "Б";
                            case "0601" -> tarifa = "В";
                            case "0501" -> tarifa = "Г";
                        }
                        String name = art.getName().trim();
                       // When the bill has a discount, every item line ends with ",-" followed by
                       // that same percentage.
                       if (kart.getPopust() > 0) {
                           line2 = Main.etq + "1" + name + '\t' + mkProduct + tarifa + art.getCena() + "*" + art.getKolicinaProd() + ",-" + kart.getPopust();
                       }else line2 = Main.etq + "1" + name + '\t' + mkProduct + tarifa + art.getCena() + "*" + art.getKolicinaProd() ;

                        out.write(line2);
                        out.write(newLine7);
                        exactTotal += art.getTotal();
                        total = roundUp(exactTotal);
                    }

                    // As in id 2, the amount written is the rounded total plus one.
                    out.write("&5" + '\t' + "P" + (total + 1));
                    out.write(newLine7);
                    out.write("%V".replaceAll("\\s", ""));

                    out.flush();
                    out.close();
                    InputStreamReader isr = new InputStreamReader(new FileInputStream("PF500.in"));
                    isr.close();
                    Runtime.getRuntime().exec("FISCAL32.exe");
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
            // After id 7 finishes, control falls through into this empty default, which does
            // nothing.
            default:
        }
        }
    }
    //================================= RePrint smetka=========================================================
    public void clickRePrint() throws ParseException {
        // Reprints the selected closed bill as a copy through Receipt, labelled by message; with
        // no selection it does nothing.
        if(!closedTable.getSelectionModel().isEmpty()){
            message = "ПРЕПИС";
            Kartica kart = closedTable.getSelectionModel().getSelectedItem();
            // Rows are fetched again by bill number and date, so the whole bill is printed even
            // when only one of its rows is selected.
            ArrayList <Kartica> list = Main.con.getFakturaById(kart.getSmetkaBr(), kart.getDateProd());
            Receipt.printIspratnica(list, message);

        }
    }

    /**
     * Sends the selected closed bill to the fiscal printer through Receipt, marks it fiscal in
     * Main.con, and reloads the closed table for the current date.
     */
    public void clickRePrintFiscal() throws SQLException {
        if(!closedTable.getSelectionModel().isEmpty()){
            Kartica kart = closedTable.getSelectionModel().getSelectedItem();
            // A bill already printed fiscally needs a YES on a warning first; NO, CANCEL or
            // closing the dialog leaves it unprinted.
            if(kart.isFiscal()){
                Alert al = new Alert(Alert.AlertType.WARNING, "", ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
                al.setTitle("Препис на фискална сметка");
                al.setHeaderText("Внимание!");
                al.setContentText("Доколку направите препис на веќе испечатена фискална сметка може да се измести прометот во фискалната меморија.\nДали сакате да продолжите?");
                al.showAndWait();
                // Only after YES is the card payment question asked; the same three answers then
                // decide between card, cash or abort.
                if (al.getResult() == ButtonType.YES) {
                    try {
                        boolean card = false;
                        Alert alt = new Alert(Alert.AlertType.CONFIRMATION, "", ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
                        alt.setTitle("Картичка");
                        alt.setContentText("Дали оваа сметка се плаќа со картичка?");
                        alt.showAndWait();
                        // In the card question, NO means a non-card payment and CANCEL aborts,
                        // as in the branch below.
                        if (alt.getResult() == ButtonType.YES) {
                            card = true;
                        } else if (alt.getResult() == ButtonType.CANCEL) {
                            return;
                        }
                        // The fourth and fifth arguments to printFakturaToFiscal are fixed here as
                        // "0" and 0 for both branches.
                        ArrayList <Kartica> list = Main.con.getFakturaById(kart.getSmetkaBr(), kart.getDateProd());
                        Receipt.printFakturaToFiscal(list, card,"0", 0);
                        // Marking happens after the print call, so an exception thrown while
                        // printing leaves the bill unmarked.
                        Main.con.fakturaToFiscal(kart);
                        // The table is replaced by sortSmetkaByDate without the priority check
                        // used elsewhere, and the worker and number filters keep their selections.
                        ObservableList<Kartica> artikli = FXCollections.observableArrayList(Main.con.sortSmetkaByDate(date));
                        closedTable.setItems(artikli);
                    } catch (SQLException e) {
                        throw new RuntimeException(e);
                    }
                }
            } else {
                // A non-fiscal bill skips the warning and goes straight to the card question.
                boolean card = false;
                Alert al = new Alert(Alert.AlertType.CONFIRMATION, "", ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
                al.setTitle("Картичка");
                al.setContentText("Дали оваа сметка се плаќа со картичка?");
                al.showAndWait();
                if (al.getResult() == ButtonType.YES) {
                    card = true;
                } else if (al.getResult() == ButtonType.CANCEL){
                    return;
                }
                ArrayList <Kartica> list = Main.con.getFakturaById(kart.getSmetkaBr(), kart.getDateProd());
                Receipt.printFakturaToFiscal(list, card,"0",0);
                Main.con.fakturaToFiscal(kart);
                ObservableList<Kartica> artikli = FXCollections.observableArrayList(Main.con.sortSmetkaByDate(date));
                closedTable.setItems(artikli);
            }
        }
    }
    //--------------------------------------LATINA -> CYRILICA------------------------------------------------------------------------------------
    public static String convertLatin(String message) {
        String backslash = "\\";
        char backslashChar = backslash.charAt(0);
        String apostrophe = "'";
        char apostropheChar = apostrophe.charAt(0);

        // The two arrays are parallel: the character at index x in abcLat is replaced by the
        // string at index x in abcCyr, so both must keep the same length and order.
        String[] abcCyr = {" ","а","б","в","г","д","ѓ","е","ж","з","ѕ","и","ј","к","л","љ","м","н","њ","о","п","р","с","т","ќ","у","ф","х","ц","ч","џ","ш","А","Б","В","Г","Д","Ѓ","Е","Ж","З","Ѕ","И","Ј","К","Л","Љ","М","Н","Њ","О","П","Р","С","Т","Ќ","У","Ф","Х","Ц","Ч","Џ","Ш","а","б","в","г","д","ѓ","е","ж","з","ѕ","и","ј","к","л","љ","м","н","њ","о","п","р","с","т","ќ","у","Ф","х","ц","ч","џ","ш","А","Б","В","Г","Д","Ѓ","Е","Ж","З","Ѕ","И","Ј","К","Л","Љ","М","Н","Њ","О","П","Р","С","Т","Ќ","У","ф","Х","Ц","Ч","Џ","Ш","1","2","3","4","5","6","7","8","9","0","/","-","_","*","+","(",")"};
        // The keyboard-position Latin letters map to Cyrillic. The trailing Cyrillic entries,
        // digits and /-_*+() map to themselves, as in Controller.convertLatinToCyrillic.
        char[] abcLat = {' ','a','b','v','g','d',']','e',backslashChar,'z','y','i','j','k','l','q','m','n','w','o','p','r','s','t',apostropheChar,'u','f','h','c',';','x','[','A','B','V','G','D','}','E','|','Z','Y','I','J','K','L','Q','M','N','W','O','P','R','S','T','"','U','F','H','C',':','X','{','а','б','в','г','д','ѓ','е','ж','з','ѕ','и','ј','к','л','љ','м','н','њ','о','п','р','с','т','ќ','у','Ф','х','ц','ч','џ','ш','А','Б','В','Г','Д','Ѓ','Е','Ж','З','Ѕ','И','Ј','К','Л','Љ','М','Н','Њ','О','П','Р','С','Т','Ќ','У','ф','Х','Ц','Ч','Џ','Ш','1','2','3','4','5','6','7','8','9','0','/','-','_','*','+','(',')'};

        // Characters with no entry in abcLat add nothing. For example, "A.B" becomes "АБ" because
        // the period is not in the table.
        StringBuilder builder = new StringBuilder();

        // For each input character, the whole table is scanned, so the cost grows with message
        // length times table size.
        for (int i = 0; i < message.length(); i++){
            for (int x = 0; x < abcLat.length; x++) {
                // There is no break, so a character present at several indexes would be appended
                // once for each match.
                if (message.charAt(i) == abcLat[x]) {
                    builder.append(abcCyr[x]);
                }
            }
        }

        // An empty message returns an empty string; a null message throws when its length is read.
        return builder.toString();
    }

}
