/*
 * Builds an invoice (faktura) window from existing bills (kartica rows) picked by date, or from
 * articles entered with a quantity, and then saves it. The rows gathered in fakturaTable are the
 * shared state: clickInvoice and clickInvoiceArtikl add to them, clickDeleteFakturaRecord removes
 * one, and a list listener set in initialize keeps totalFakturaSum and the total label in step.
 * clickCreateInvoice saves an invoice row plus every table row, expanding normativ recipes into
 * extra records. clickCreateInvoiceZbir saves one summary row and only flags the original rows.
 * Both creation paths ask for a client and a date, offer a print preview, refresh the main invoice
 * list and close the window.
 */
package sample;

import java.io.IOException;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Objects;
import java.util.Optional;

import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Tab;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

import sample.CustomElements.UniDateConverter;
import sample.Objects.Artikli;
import sample.Objects.Client;
import sample.Objects.Faktura;
import sample.Objects.Kartica;
import sample.Objects.Normativ;

public class FakturaCreateController {
    @FXML
    TableView<Kartica> table;
    /**
     * Rows that will make up the invoice; its item list is the one the total listener watches, and
     * clickInvoice puts the same Kartica objects here that are shown in table.
     */
    @FXML
    TableView<Kartica> fakturaTable;
    @FXML
    TableColumn<Kartica, Double> cenaStornoCol;
    @FXML
    TableColumn<Kartica, Double> kolStornoCol;
    @FXML
    TableColumn<Kartica, String> artiklStornoCol;
    @FXML
    TableColumn<Kartica, Integer> brStornoCol;
    @FXML
    TableColumn<Kartica, String> dateStornoCol;
    @FXML
    TableColumn<Kartica, String> stornoCol;
    @FXML
    TableColumn<Kartica, String> kelnerCol;
    @FXML
    TableColumn<Kartica, Integer> popustCol;
    @FXML
    TableColumn<Kartica, Boolean> fiscalCol;
    /**
     * Read-only check column whose value initialize derives from fakturaBr, so a row shows as
     * realised once it belongs to an invoice.
     */
    @FXML
    TableColumn<Kartica, Boolean> realiziranaCol;

    @FXML
    TableView<Artikli> artikliTable;
    @FXML
    TableColumn<Artikli, String> sifraCol;
    @FXML
    TableColumn<Artikli, String> nazivCol;
    @FXML
    TableColumn<Artikli, String> merkaCol;
    @FXML
    TableColumn<NewArtikl, Boolean> mkCol;
    @FXML
    TableColumn<Artikli, String> kategorijaCol;
    @FXML
    TableColumn<Artikli, String> punktCol;

    @FXML
    CheckBox dostavaBox;
    @FXML
    CheckBox cardBox;

    @FXML
    TextField searchName;
    @FXML
    TextField searchSifra;


    @FXML
    TableColumn<Kartica, Integer> smetkaBrColF;
    @FXML
    TableColumn<Kartica, Integer> dateColF;
    @FXML
    TableColumn<Kartica, Integer> sumColF;
    @FXML
    TableColumn<Kartica, String> artiklCol;
    @FXML
    TableColumn<Kartica, String> sifraFCol;
    @FXML
    Label totalLbl;
    @FXML
    Label fakturaBrLbl;
    @FXML
    DatePicker datePicker;
    @FXML
    Button btnInvoice;
    @FXML
    Button btnCreateInvoice;
    @FXML
    Button btnDeleteFakturaRecord;
    @FXML
    Button btnInvoiceArtikl;
    @FXML
    Button btnCreateInvoiceZbir;
    @FXML
    Tab tabIspratnici;
    @FXML
    Tab tabArtikli;

    private int total = 0;
    /**
     * Picked date as an eight-digit year, month, day number, set by the date picker listener and
     * used to load that day's bills.
     */
    private int date;
    private double totalFaktura = 0;
    /**
     * Sum of getTotal over every row in fakturaTable, recomputed by the list listener on each add
     * or remove; both creation methods save it as the invoice amount.
     */
    private double totalFakturaSum = 0;
    /**
     * Bills for the picked date as loaded from the database, replaced each time the date changes.
     */
    ObservableList<Kartica> ispratnici;
    ObservableList<Faktura> ls;
    /**
     * Article list shown in artikliTable, replaced as a whole by each search listener.
     */
    ObservableList<Artikli> artList;
    ArrayList<Kartica> fakturaDetails;

    public void initialize() {
        // Multiple selection lets the click handler below widen the selection to every row of one
        // bill, and lets clickInvoice add several bills in one step.
        table.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

        //Format the tables
        brStornoCol.setCellValueFactory(new PropertyValueFactory<>("smetkaBr"));
        artiklStornoCol.setCellValueFactory(new PropertyValueFactory<>("name"));
        kolStornoCol.setCellValueFactory(new PropertyValueFactory<>("kolicinaProd"));
        cenaStornoCol.setCellValueFactory(new PropertyValueFactory<>("cena"));
        dateStornoCol.setCellValueFactory(new PropertyValueFactory<>("dateProd"));
        stornoCol.setCellValueFactory(new PropertyValueFactory<>("storno"));
        popustCol.setCellValueFactory(new PropertyValueFactory<>("popust"));
        kelnerCol.setCellValueFactory(new PropertyValueFactory<>("rabotnik"));
        fiscalCol.setCellFactory(CheckBoxTableCell.forTableColumn(fiscalCol));
        fiscalCol.setCellValueFactory(new PropertyValueFactory<>("fiscal"));
        // A nonzero fakturaBr means the row was already flagged into an invoice, so the box is
        // ticked; zero leaves it clear.
        realiziranaCol.setCellValueFactory(cellData -> new ReadOnlyBooleanWrapper(cellData.getValue().getFakturaBr() != 0));
        realiziranaCol.setCellFactory(CheckBoxTableCell.forTableColumn(realiziranaCol));


        totalFakturaSum = 0;
        // The sum is rebuilt from the whole list instead of adjusted per change, so adds and index
        // removals both leave it exact; rows of 300 and 150.5 give 450.50 followed by the
        // currency.
        fakturaTable.getItems().addListener((ListChangeListener<Kartica>) change -> {
            while (change.next()) {
                if (change.wasAdded() || change.wasRemoved()) {
                    totalFakturaSum = fakturaTable.getItems().stream().mapToDouble(Kartica::getTotal).sum();
                    totalLbl.setText(String.format("%.2f %s", totalFakturaSum, Main.currency));

                }
            }
        });

        //Fakturi
        fakturaBrLbl.setText(String.valueOf(Main.con.incrementFakturaBr()));
        // A cleared picker sends null, which is skipped so the table keeps the last loaded day.
        datePicker.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                String p = datePicker.getValue().toString();
                // LocalDate.toString gives year, month and day joined by hyphens, so dropping the
                // hyphens leaves an eight-digit number in year, month, day order.
                date = Integer.parseInt(p.replaceAll("-", ""));
                ispratnici = FXCollections.observableArrayList(Main.con.sortIspratniciByDate(date));
                table.setItems(ispratnici);

            }
        });

        // Clicking a row selects every row sharing its bill number and date, so a bill spread over
        // several article lines is always picked up as a whole.
        table.setOnMouseClicked(event -> {
            // Blank carrier record used only to hold the clicked row's bill number and date for
            // the matching loop.
            Kartica kartica = new Kartica(0, "0", "", "", 0.0, "", 0, 0, 0.0, "", 0, "", 0.0, 0, "", "", 0.0, 0.0, "", "", 0, false, 0.0, 0.0, 0.0, 0.0, "", 0.0, 0.0, 0.0, "", 0.0);
            if (!table.getSelectionModel().isEmpty()) {
                kartica.setSmetkaBr(((Kartica) table.getSelectionModel().getSelectedItem()).getSmetkaBr());
                kartica.setDateProd(((Kartica) table.getSelectionModel().getSelectedItem()).getDateProd());
                for (int i = 0; i < table.getItems().size(); i++) {
                    if (table.getItems().get(i).getSmetkaBr() == kartica.getSmetkaBr() && table.getItems().get(i).getDateProd() == kartica.getDateProd()) {
                        // selectRange has an exclusive end, so this selects just row i and adds it
                        // to the current selection.
                        table.getSelectionModel().selectRange(i, i + 1);
                    }
                }
            }
        });
        // Each action button gets a handler for every mouse event type; the delete button uses the
        // orange variant, the others the white one.
        btnInvoice.addEventHandler(MouseEvent.ANY, new CustomWhiteMouseHandler());
        btnInvoiceArtikl.addEventHandler(MouseEvent.ANY, new CustomWhiteMouseHandler());
        btnCreateInvoice.addEventHandler(MouseEvent.ANY, new CustomWhiteMouseHandler());
        btnCreateInvoiceZbir.addEventHandler(MouseEvent.ANY, new CustomWhiteMouseHandler());
        btnDeleteFakturaRecord.addEventHandler(MouseEvent.ANY, new CustomOrangeMouseHandler());

        //Formating the table for creation of invoice with articles
        artList = FXCollections.observableArrayList(Main.con.getHuroart());
        // Article columns read their cells by property name through PropertyValueFactory, so each
        // name must match a getter on the row object.
        sifraCol.setCellValueFactory(new PropertyValueFactory<>("code"));
        nazivCol.setCellValueFactory(new PropertyValueFactory<>("name"));
        mkCol.setCellValueFactory(new PropertyValueFactory<>("mkProduct"));
        merkaCol.setCellValueFactory(new PropertyValueFactory<>("merka"));
        kategorijaCol.setCellValueFactory(new PropertyValueFactory<>("kategorija"));
        punktCol.setCellValueFactory(new PropertyValueFactory<>("punkt"));
        artikliTable.setItems(artList);

        smetkaBrColF.setCellValueFactory(new PropertyValueFactory<>("smetkaBr"));
        dateColF.setCellValueFactory(new PropertyValueFactory<>("dateProd"));
        artiklCol.setCellValueFactory(new PropertyValueFactory<>("name"));
        sifraFCol.setCellValueFactory(new PropertyValueFactory<>("sifraArt"));

        // Every keystroke queries the database again and swaps in a fresh list; the two search
        // fields work separately, so whichever changed last decides what is shown.
        searchName.textProperty().addListener((observable, oldValue, newValue) -> {
            artList = FXCollections.observableArrayList(Main.con.sortArtikliName(newValue));
            artikliTable.setItems(artList);
        });
        searchSifra.textProperty().addListener((observable, oldValue, newValue) -> {
            artList = FXCollections.observableArrayList(Main.con.sortArtikliSifra(newValue));
            artikliTable.setItems(artList);
        });
    }

    //Methods
    public void clickInvoice() {
        // All selected rows are checked against an existing invoice first, and then each selected
        // row goes through the fiscal, storno and duplicate checks below.
        if (!table.getSelectionModel().isEmpty()) {
            //Check for multiple selection if any of the kartica is already in any faktura
            for (Kartica k : table.getSelectionModel().getSelectedItems()) {
                // Run over the whole selection before anything is added, so one bill already in an
                // invoice blocks the entire batch.
                if (k.getFakturaBr() != 0) {
                    Alert al = new Alert(Alert.AlertType.ERROR);
                    al.setTitle("Грешка");
                    al.setHeaderText("Сметката веќе е дел од фактура број " + k.getFakturaBr() + ".");
                    al.setContentText("Не е дозволено внесување на веќе реализирани сметки во нова фактура.");
                    al.showAndWait();
                    return;
                }
            }
            for (Kartica kar : table.getSelectionModel().getSelectedItems()) {
            // Each remaining check also returns on the first failing row, so nothing from the
            // selection reaches fakturaTable unless every row passes.
            if (kar.isFiscal()) {
                Alert al = new Alert(Alert.AlertType.ERROR);
                al.setTitle("Грешка");
                al.setHeaderText("Фискална сметка!\nНе е дозволено внесување на фискални сметки во фактура.");
                al.showAndWait();
                return;
            }
            //Check if the kartica is not 's' e-storno
            if (kar.getStorno() != null) {
                // The null test comes first so equals is never called on a missing storno value.
                if (kar.getStorno().equals("s")) {
                    Alert al = new Alert(Alert.AlertType.ERROR);
                    al.setTitle("Грешка");
                    al.setHeaderText("Оваа сметка е веќе сторнирана");
                    al.showAndWait();
                    return;
                }
            }
            //Проверка дали сметката веќе се наоѓа во фактурата
            for (Kartica checkKartica : fakturaTable.getItems()) {
                // A row counts as a duplicate only when both its bill number and its date match a
                // row already in the invoice.
                if (kar.getDateProd() == checkKartica.getDateProd() && kar.getSmetkaBr() == checkKartica.getSmetkaBr()) {
                    Alert al = new Alert(Alert.AlertType.ERROR);
                    al.setTitle("Грешка");
                    al.setHeaderText("Оваа сметка веќе постои во фактурата:" + '\n' + "Сметка бр. " + kar.getSmetkaBr() + '\n' + "Датум:  " + kar.getDateProd());
                    al.showAndWait();
                    return;
                }
            }
            }
            // Reached only when every selected row passed all checks, so the selection is added
            // all together or not at all.
            totalFaktura = 0;
            for (Kartica k : table.getSelectionModel().getSelectedItems()) {
                totalFaktura += k.getTotal();
                // Each add fires the fakturaTable listener, which refreshes totalFakturaSum and
                // the label.
                fakturaTable.getItems().add(k);
            }

            // Binds the sum column to the total property; calling it again just installs an equal
            // factory.
            sumColF.setCellValueFactory(new PropertyValueFactory<>("total"));
        }
    }

    public void clickInvoiceArtikl() {
        if (!artikliTable.getSelectionModel().isEmpty()) {
            //another alert for adding kolicina and for the current time

            DateFormat format = new SimpleDateFormat("HH:mm");
            // Current clock time as hours and minutes, stamped onto the new record.
            Calendar cal = Calendar.getInstance();
            String time = format.format(cal.getTime());

            Artikli a = artikliTable.getSelectionModel().getSelectedItem();

            TextInputDialog dialog = new TextInputDialog();
            dialog.setTitle(Main.resources.getString("print.report.title"));
            dialog.setHeaderText(Main.resources.getString("amount.box"));
            // Commas are turned into dots as the user types so Double.parseDouble accepts entries
            // like 1,5 as 1.5; the second change event finds no comma and stops the loop.
            dialog.getEditor().textProperty().addListener((observable, oldValue, newValue) -> {
                String dots = newValue.replaceAll(",", ".");
                dialog.getEditor().setText(dots);
            });
            Optional<String> result = dialog.showAndWait();
            // The text is read from the editor; the empty check plus result.isPresent mean Cancel,
            // or OK with an empty field, adds nothing.
            String kol = dialog.getEditor().getText();

            if (!kol.isEmpty()) {
                if (result.isPresent()) {
                    //new kartica added to the invoice table
                    int br = Main.con.checkMaxBr(Main.den.date);
                    // Fresh record filled field by field below; a non-numeric quantity makes
                    // Double.parseDouble throw before anything is added.
                    Kartica final_product = new Kartica(0, "0", "", "", 0.0, "", 0, 0, 0.0, "", 0, "", 0.0, 0, "", "", 0.0, 0.0, "", "", 0, false, 0.0, 0.0, 0.0, 0.0, "", 0.0, 0.0, 0.0, "", 0.0);

                    final_product.setTipDokument("20");
                    final_product.setSifraArt(a.getCode());
                    final_product.setName(a.getName());
                    final_product.setEdinicaMerka(Main.con.getMerka(final_product.getSifraArt()));
                    final_product.setKolicinaProd(Double.parseDouble(kol));
                    final_product.setDateProd(Main.den.date);
                    // Row total is quantity times the article price, e.g. 2.5 at 120 gives 300,
                    // and this is what the total listener sums.
                    final_product.setTotal(Double.parseDouble(kol) * a.getCena());
                    // Bill number comes from checkMaxBr for the current working day, the same day
                    // set as dateProd above.
                    final_product.setSmetkaBr(br);
                    final_product.setBrojDok("/");

                    final_product.setTarifa(a.getTarifaProdazna());

                    final_product.setMkProduct(a.isMkProduct());
                    final_product.setTime(time);
                    final_product.setCenaRegular(a.getCena());
                    final_product.setRabotnik(Main.user.name);
                    final_product.setFiscal(false);
                    final_product.setPunkt(a.getPunkt());
                    final_product.setPaycard(cardBox.isSelected());
                    // With the delivery box ticked, an article whose sale tariff is "0601" is
                    // stored with tariff "0701"; any other tariff is kept.
                    if (dostavaBox.isSelected() && a.getTarifaProdazna().equals("0601")) {
                        final_product.setTarifa("0701");
                    }
                    totalFaktura = 0;
                    final_product.setEdCenaDDV(a.getCena());
                    // Saldo repeats the quantity times price value set as total above.
                    final_product.setSaldo(Double.parseDouble(kol) * a.getCena());
                    totalFaktura += final_product.getSaldo();
                    sumColF.setCellValueFactory(new PropertyValueFactory<>("total"));
                    // Adding fires the list listener, so the label shows the new sum at once.
                    fakturaTable.getItems().add(final_product);
                }
            }
        }
    }

    public void clickDeleteFakturaRecord() {
        if (!fakturaTable.getSelectionModel().isEmpty()) {
            // Removal goes by the index of the selected row; the list listener then lowers
            // totalFakturaSum by that row's total.
            int index = fakturaTable.getSelectionModel().getSelectedIndex();
            totalFaktura = -fakturaTable.getSelectionModel().getSelectedItem().getTotal();
            fakturaTable.getItems().remove(index);
        }
    }

    public void clickCreateInvoice() throws SQLException, IOException {
        // Nothing happens with an empty invoice table, so an invoice is only saved when at least
        // one row is present.
        if (!fakturaTable.getItems().isEmpty()) {
            TextInputDialog dialog = new TextInputDialog();
            dialog.setTitle("Податоци за фактура");
            dialog.setHeaderText("Податоци за фактура:");

            VBox box = new VBox();
            box.setSpacing(5);
            HBox clientBoxWrapper = new HBox();
            final Button btnList = new Button();

            // requireNonNull turns a missing icon resource into an immediate NullPointerException.
            Image listIcon = new Image(Objects.requireNonNull(getClass().getResourceAsStream("Res/list_icon.png")));
            btnList.setGraphic(new ImageView(listIcon));

            ObservableList<Client> clientList = FXCollections.observableArrayList(Main.con.getClients());
            ComboBox<Client> clientBox = new ComboBox<>();

            TextField dateTxt = new TextField();
            dateTxt.setPromptText("дд.ММ.гггг");

            Label dospevanjeTitle = new Label("Денови на доспевање: *");
            TextField dospevanjeTxt = new TextField();
            // Due days default to 15; the field must not be empty when OK is pressed.
            dospevanjeTxt.setText("15");

            Label popustTitle = new Label("Попуст:");
            TextField popustTxt = new TextField();
            popustTxt.setText("0");

            Button addClient = new Button("+");
            // Opens the client entry window as modal, without blocking, and reloads clientList
            // when it hides; setAll updates the combo box in place because it shares that list.
            addClient.setOnAction(event -> {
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
                    stage.setOnHiding(windowEvent -> clientList.setAll(Main.con.getClients()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });
            clientBox.setItems(clientList);

            // Opens a modal picker over a copy of the clients, keyed by code and name, and blocks
            // until it closes so the chosen item can be put into the combo box.
            btnList.setOnAction(event -> {
                FXMLLoader fxmlLoader = new FXMLLoader();
                fxmlLoader.setResources(Main.resources);
                fxmlLoader.setLocation(getClass().getResource("Res/listOfArtikli.fxml"));
                Parent root = null;
                try {
                    root = fxmlLoader.load();
                } catch (IOException ex) {
                    throw new RuntimeException(ex);
                }
                ItemsList controller = fxmlLoader.getController();
                // The copy keeps the picker's list separate from the combo box list.
                controller.setup(FXCollections.observableArrayList(clientList), Client::getSifra, Client::getName, null);
                Stage stage = new Stage();
                stage.setScene(new Scene(root));
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setTitle("Избери Клиент:");
                stage.showAndWait();
                clientBox.getSelectionModel().select((Client) controller.getSelectedItem());
            });

            clientBoxWrapper.setSpacing(5);
            clientBoxWrapper.getChildren().addAll(clientBox, addClient);

            // The popup shows the picker button, the client row, the date field and the due days
            // field, in that order.
            box.getChildren().addAll(btnList, clientBoxWrapper, dateTxt, dospevanjeTitle, dospevanjeTxt);

            dialog.getDialogPane().setContent(box);

            // The popup's own text field is not added to the content, so only the present or empty
            // result matters here.
            Optional<String> result = dialog.showAndWait();

            if (result.isPresent()) {

                // The next invoice number is requested right after OK, ahead of the field checks
                // below.
                int fakturaBr = Main.con.incrementFakturaBr();
                // The alert uses show instead of showAndWait, so the method ends straight after it
                // with nothing saved.
                if (clientBox.getValue() == null || dospevanjeTxt.getText().isEmpty()) {
                    Alert al = new Alert(Alert.AlertType.ERROR);
                    al.setTitle("Грешка!");
                    al.setHeaderText("Пополнете ги сите полиња");
                    al.show();
                } else {
                    int date;
                    // An empty date field falls back to the current working day.
                    if (dateTxt.getText().isEmpty()) {
                        date = Main.den.date;
                    } else {
                        date = UniDateConverter.convertToDateInt(dateTxt.getText());
                        // Any converted value of 0, or one not eight digits long, is rejected and
                        // the method returns before saving.
                        if (date == 0 || String.valueOf(date).length() != 8) {
                            Alert alert = new Alert(Alert.AlertType.ERROR);
                            alert.setTitle("Внимание!");
                            alert.setContentText("Внесете соодветен формат на датум! (dd.MM.yyyy)");
                            alert.showAndWait();
                            return;
                        }
                    }
                    // The client code is the display text up to its first space, so that text must
                    // contain a space or substring throws.
                    int spaceIndex = clientBox.getValue().toString().indexOf(" ");
                    // Saves the invoice header with the client's EDB, the summed total and the due
                    // days; a non-numeric due days entry makes parseInt throw here.
                    Main.con.insertFaktura(fakturaBr, date, Main.con.getClientBySifra(clientBox.getValue().toString().substring(0, spaceIndex)).getEdb(), "", totalFakturaSum, Integer.parseInt(dospevanjeTxt.getText()), 0);

                    // Each invoice row is saved and flagged; rows whose article has a normativ
                    // first write extra records for its components.
                    for (Kartica k : fakturaTable.getItems()) {
                        // The article's normativ lines are read only when checkNorm reports that
                        // one exists.
                        boolean check = Main.con.checkNorm(k.getSifraArt(), "");
                        if (check) {
                            ArrayList<Normativ> ls = Main.con.getNorm(k.getSifraArt());
                            for (Normativ n : ls) {
                                boolean secondCheck = Main.con.checkNorm(n.getSifraSur(), "");
                                //the ingredient has its own normativ
                                if (secondCheck) {
                                    // A component that has a normativ of its own is expanded one
                                    // more level, and each of its parts is written as a separate
                                    // record.
                                    ArrayList<Normativ> secondLs = Main.con.getNorm(n.getSifraSur());
                                    for (Normativ secondN : secondLs) {
                                        Kartica ingredient = new Kartica(0, "0", "", "", 0.0, "", 0, 0, 0.0, "", 0, "", 0.0, 0, "", "", 0.0, 0.0, "", "", 0, false, 0.0, 0.0, 0.0, 0.0, "", 0.0, 0.0, 0.0, "", 0.0);
                                        ingredient.setSifraArt(secondN.getSifraSur());
                                        // Quantities multiply down the levels: 3 sold, 0.2 of the
                                        // component per unit and 0.5 of the part per component
                                        // gives 0.3 of the part.
                                        ingredient.setKolicinaProd(secondN.getKolicina() * n.getKolicina() * k.getKolicinaProd());
                                        ingredient.setName(secondN.getName());
                                        ingredient.setEdinicaMerka(Main.con.getMerka(ingredient.getSifraArt()));
                                        ingredient.setDateProd(Main.den.date);
                                        ingredient.setSmetkaBr(k.getSmetkaBr());
                                        ingredient.setBrojDok("/");
    
                                        ingredient.setTarifa(k.getTarifa());
                                        ingredient.setMkProduct(k.isMkProduct());
                                        ingredient.setTime(k.getTime());
                                        ingredient.setRabotnik(Main.user.name);
                                        ingredient.setFiscal(false);
                                        ingredient.setPaycard(cardBox.isSelected());
                                        ingredient.setSurovina(true);
    
                                        if (dostavaBox.isSelected() && k.getTarifa().equals("0601")) {
                                            ingredient.setTarifa("0701");
                                        }
                                        Main.con.insertKartica(ingredient, "");
                                    }
                                }
                                // the normativ item itself as a semi finished product
                                Kartica semi_finished = new Kartica(0, "0", "", "", 0.0, "", 0, 0, 0.0, "", 0, "", 0.0, 0, "", "", 0.0, 0.0, "", "", 0, false, 0.0, 0.0, 0.0, 0.0, "", 0.0, 0.0, 0.0, "", 0.0);
                                // The component itself is also written, with quantity component
                                // per unit times units sold, e.g. 0.2 times 3 gives 0.6.
                                semi_finished.setSifraArt(n.getSifraSur());
                                semi_finished.setKolicinaProd(n.getKolicina() * k.getKolicinaProd());
                                semi_finished.setName(n.getName());
                                semi_finished.setEdinicaMerka(Main.con.getMerka(semi_finished.getSifraArt()));
                                semi_finished.setDateProd(Main.den.date);
                                semi_finished.setSmetkaBr(k.getSmetkaBr());
                                semi_finished.setBrojDok("/");
    
                                semi_finished.setTarifa(k.getTarifa());
                                semi_finished.setMkProduct(k.isMkProduct());
                                semi_finished.setTime(k.getTime());
                                semi_finished.setRabotnik(Main.user.name);
                                semi_finished.setFiscal(false);
                                semi_finished.setPaycard(cardBox.isSelected());
                                // Both generated record kinds are marked as raw material and keep
                                // the bill number, tariff and time of the row they came from.
                                semi_finished.setSurovina(true);
    
                                // The same delivery tariff switch as for article rows applies to
                                // each generated component record.
                                if (dostavaBox.isSelected() && k.getTarifa().equals("0601")) {
                                    semi_finished.setTarifa("0701");
                                }
                                Main.con.insertKartica(semi_finished, "");
    
    
                                //Update the actual one... 
                                double deductedKolicina = k.getKolicinaProd();
                                // Sets the row's kolicina to its sold quantity before the row
                                // itself is saved.
                                k.setKolicina(deductedKolicina);
                            }
                        }


                        // The row is saved for the invoice and then flagged with its number, which
                        // is what later makes realiziranaCol tick and clickInvoice refuse it.
                        Main.con.insertKarticaForFaktura(k, "");
                        Main.con.flagFaktura(fakturaBr, k);
                    }

                    // The print question comes only after all rows are saved, so the preview reads
                    // the stored invoice back.
                    Alert alert = new Alert(Alert.AlertType.CONFIRMATION, "Дали сакате да ја испечатите оваа фактура?", ButtonType.YES, ButtonType.NO);
                    alert.setTitle("Печатење");
                    alert.setHeaderText("");
                    alert.showAndWait();

                    if (alert.getResult() == ButtonType.YES) {
                        // The preview gets the stored header, its saved lines, the client looked
                        // up by EDB and a title prefix.
                        Faktura faktura = Main.con.getFakturaByID(fakturaBr);
                        FXMLLoader fxmlLoader = new FXMLLoader();
                        fxmlLoader.setResources(Main.resources);
                        fxmlLoader.setLocation(getClass().getResource("Res/fakturaPreview.fxml"));
                        Parent root = fxmlLoader.load();
                        FakturaPreviewController controller = fxmlLoader.getController();
                        controller.setMessage("ФАКТУРА бр. ");
                        fakturaDetails = Main.con.getFakturnaSmetka(fakturaBr);
                        controller.setKarticaList(fakturaDetails);
                        controller.setClient(Main.con.getClientByEDB(faktura.getClientEDB()));
                        controller.setFaktura(faktura);
                        Scene scene = new Scene(root);
                        Stage stage = new Stage();
                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.setTitle("Преглед на фактура");
                        stage.setScene(scene);

                        // show does not block, so the invoice list refresh and the closing of this
                        // window below run while the preview stays open.
                        stage.show();
                    }

                    // Reloads the main invoice list so the new invoice appears there.
                    ls = FXCollections.observableArrayList(Main.con.getFakturi());
                    Main.fakturiController.populateTable(ls);
                    // Closes the window through the scene of table, which every path through this
                    // controller has.
                    table.getScene().getWindow().hide();
                }

            }

        }
    }

    /**
     * Like clickCreateInvoice, but the invoice gets one summary line with a typed description
     * instead of the individual rows.
     */
    public void clickCreateInvoiceZbir() throws SQLException, IOException {
        if (!fakturaTable.getItems().isEmpty()) {
            TextInputDialog dialog = new TextInputDialog();
            dialog.setTitle("Податоци за примач");
            dialog.setHeaderText("Податоци за примач:");

            VBox box = new VBox();
            box.setSpacing(5);
            HBox clientBoxWrapper = new HBox();

            ComboBox<Client> clientBox = new ComboBox<>();

            TextField dateTxt = new TextField();
            dateTxt.setPromptText("дд.ММ.гггг");

            ObservableList<Client> clientList = FXCollections.observableArrayList(Main.con.getClients());
            Button addClient = new Button("+");
            addClient.setOnAction(event -> {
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
                    stage.setOnHiding(windowEvent -> clientList.setAll(Main.con.getClients()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });
            clientBox.setItems(clientList);

            clientBoxWrapper.setSpacing(5);
            clientBoxWrapper.getChildren().addAll(clientBox, addClient);

            box.getChildren().addAll(clientBoxWrapper, dateTxt);

            dialog.getDialogPane().setContent(box);

            // Holds the summary description once the second dialog confirms a non-empty value.
            String descString = "";

            Optional<String> result = dialog.showAndWait();
            if (result.isPresent()) {

                // As in clickCreateInvoice, the number is requested before the client check.
                int fakturaBr = Main.con.incrementFakturaBr();

                // Only the client is required here; due days are fixed further down.
                if (clientBox.getValue() == null) {
                    Alert al = new Alert(Alert.AlertType.ERROR);
                    al.setTitle("Грешка!");
                    al.setHeaderText("Пополнете го полето за Назив на примач");
                    al.show();
                } else {
                    int date;
                    if (dateTxt.getText().isEmpty()) {
                        date = Main.den.date;
                    } else {
                        date = (UniDateConverter.convertToDateInt(dateTxt.getText()));
                        if (date == 0 || String.valueOf(date).length() != 8) {
                            Alert alert = new Alert(Alert.AlertType.ERROR);
                            alert.setTitle("Внимание!");
                            alert.setContentText("Внесете соодветен формат на датум! (dd.MM.yyyy)");
                            alert.showAndWait();
                            return;
                        }
                    }

                    TextInputDialog descriptor = new TextInputDialog();
                    descriptor.setTitle("Опис");
                    descriptor.setContentText("Опис за збирната услуга");

                    Optional<String> desc = descriptor.showAndWait();
                    // Cancel or an empty description shows an error and returns, after the number
                    // has been requested but before anything is saved.
                    if (!desc.isPresent() || descriptor.getResult().isEmpty()) {
                        Alert alert = new Alert(Alert.AlertType.ERROR);
                        alert.setTitle("Грешка!");
                        alert.setContentText("Внесете соодветен опис за збирната услугата");
                        alert.showAndWait();
                        return;
                    } else {
                        descString = descriptor.getResult();
                        int spaceIndex = clientBox.getValue().toString().indexOf(" ");
                        // Due days are fixed at 15, and the description is stored on the invoice
                        // header.
                        Main.con.insertFaktura(fakturaBr, date, Main.con.getClientBySifra(clientBox.getValue().toString().substring(0, spaceIndex)).getEdb(), descriptor.getResult(), totalFakturaSum, 15, 0);

                        Kartica zbirnaKartica = new Kartica(0, "0", "", "", 0.0, "", 0, 0, 0.0, "", 0, "", 0.0, 0, "", "", 0.0, 0.0, "", "", 0, false, 0.0, 0.0, 0.0, 0.0, "", 0.0, 0.0, 0.0, "", 0.0);
                        // Summary line with code "ZBIRNA" and the typed description as its name.
                        zbirnaKartica.setSifraArt("ZBIRNA");
                        zbirnaKartica.setName(descString);
                        // One unit priced at the whole sum, so quantity times price equals the
                        // invoice total.
                        zbirnaKartica.setKolicinaProd(1);
                        zbirnaKartica.setCenaRegular(totalFakturaSum);
                        zbirnaKartica.setTotal(totalFakturaSum);
                        zbirnaKartica.setDateProd(date);
                        zbirnaKartica.setFakturaBr(fakturaBr);
                        // The bill number is the negated invoice number, e.g. invoice 42 gives
                        // -42.
                        zbirnaKartica.setSmetkaBr(-fakturaBr);
                        // Only this summary line is saved as invoice content; the table rows are
                        // not saved again.
                        Main.con.insertKarticaForFaktura(zbirnaKartica, "");

                        // Each original row is still flagged with the invoice number, so it counts
                        // as realised and cannot be invoiced twice.
                        for (Kartica k : fakturaTable.getItems()) {
                            Main.con.flagFaktura(fakturaBr, k);
                        }

                        Alert alert = new Alert(Alert.AlertType.CONFIRMATION, "Дали сакате да ја испечатите оваа фактура?", ButtonType.YES, ButtonType.NO);
                        alert.setTitle("Печатење");
                        alert.setHeaderText("");
                        alert.showAndWait();

                        if (alert.getResult() == ButtonType.YES) {
                            Faktura faktura = Main.con.getFakturaByID(fakturaBr);
                            FXMLLoader fxmlLoader = new FXMLLoader();
                            fxmlLoader.setResources(Main.resources);
                            fxmlLoader.setLocation(getClass().getResource("Res/fakturaPreview.fxml"));
                            Parent root = fxmlLoader.load();
                            FakturaPreviewController controller = fxmlLoader.getController();
                            controller.setMessage("ФАКТУРА бр. ");
                            fakturaDetails = Main.con.getFakturnaSmetka(fakturaBr);
                            // The preview lists just the summary line.
                            ArrayList<Kartica> zbirnaLista = new ArrayList<>(Collections.singleton(zbirnaKartica));
                            controller.setKarticaList(zbirnaLista);
                            controller.setClient(Main.con.getClientByEDB(faktura.getClientEDB()));
                            controller.setFaktura(faktura);
                            Scene scene = new Scene(root);
                            Stage stage = new Stage();
                            stage.initModality(Modality.APPLICATION_MODAL);
                            stage.setTitle("Преглед на фактура");
                            stage.setScene(scene);

                            stage.show();
                        }
                        ls = FXCollections.observableArrayList(Main.con.getFakturi());
                        Main.fakturiController.populateTable(ls);
                        table.getScene().getWindow().hide();
                    }
                }
            }
        }
    }

    /**
     * Escape closes the window without saving; rows gathered so far are dropped with it.
     */
    public void escPressed(KeyEvent keyEvent) {
        if (keyEvent.getCode() == KeyCode.ESCAPE) {
            table.getScene().getWindow().hide();
        }
    }
}
