/*
 * Drives the retail sales screen of a JavaFX point-of-sale program. After a password login it
 * shows a filterable article list and lets the user add articles to a bill by double-click, by
 * Enter or by barcode. The bill rows and totals are kept in the database behind Main.con, and a
 * fiscal receipt or an invoice is printed from them. initialize wires listeners, key filters and a
 * FilteredList/SortedList pipeline over Main.artikliList, but logIn must run before selling: it
 * seeds stockMap, installs the cell factories, puts sortedAll into the table and applies the menu
 * permissions for the user's priority. The add, delete and edit methods share stockMap and total,
 * and they reload the bill from Main.con after each change. Fiscal device commands are written to
 * a Cp1251 text file and handed to an external executable chosen by the fiscal id from
 * checkFiscal, and most writes alternate the static Main.etq prefix between "#" and "$".
 */
package sample;

import java.awt.Desktop;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javafx.animation.FadeTransition;
import javafx.animation.KeyFrame;
import javafx.animation.PauseTransition;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.print.PageLayout;
import javafx.print.PageOrientation;
import javafx.print.Paper;
import javafx.print.Printer;
import javafx.print.PrinterJob;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.PasswordField;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.scene.effect.GaussianBlur;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundImage;
import javafx.scene.layout.BackgroundPosition;
import javafx.scene.layout.BackgroundRepeat;
import javafx.scene.layout.BackgroundSize;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Callback;
import javafx.util.Duration;
import javafx.util.converter.DoubleStringConverter;

import sample.CustomElements.UniDateConverter;
import sample.Interfaces.PrintIzvestaj;
import sample.Interfaces.Receipt;
import sample.Objects.Artikli;
import sample.Objects.Client;
import sample.Objects.Faktura;
import sample.Objects.Kartica;
import sample.Objects.Normativ;
import sample.Objects.OrgEd;
import sample.Objects.User;
import sample.Services.ArtikliFilter;
import sample.Services.LicenseService;

@SuppressWarnings("ALL")
public class ControllerRetail {
    /**
     * Window opened by clickNabavka. It is kept so that a second call raises the open window
     * instead of creating another, and its onHidden handler sets it back to null.
     */
    private Stage nabavkaStage;
    @FXML
    TableView<Artikli> table;
    /**
     * Discount percentage used when printing an invoice: clickFaktura reads it from
     * Main.con.getPopustRetail, and printFaktura applies it to every printed line and to the
     * totals. It stays 0 until clickFaktura first runs.
     */
    private int popust;
    @FXML
    TableView<Artikli> smetkaTable;
    @FXML
    TableColumn<Artikli, String> sifraCol;
    @FXML
    TableColumn<Artikli, String> nazivCol;
    @FXML
    TableColumn<Artikli, Double> cenaCol;
    @FXML
    TableColumn<Artikli, String> nazivSCol;
    @FXML
    TableColumn<Artikli, Double> kolicinaSCol;
    @FXML
    TableColumn<Artikli, Double> cenaSCol;
    @FXML
    TableColumn<Artikli, Double> stockCol;
    @FXML
    TableColumn<Artikli, String> rabotnikSCol;
    @FXML
    Button btnLogIn;
    @FXML
    Button btnAdd;
    @FXML
    Button btnPrint;
    @FXML
    Button btnDelete;
    @FXML
    Button btnSwitch;
    @FXML
    Button btnOEAdd;
    @FXML
    Button btnAvans;
    @FXML
    Rectangle indicator;
    @FXML
    PasswordField edtPass;
    @FXML
    Menu menuCurrency;
    @FXML
    Menu menuServer;
    @FXML
    CheckBox cardBox;
    @FXML
    MenuItem menuitemUser;
    @FXML
    MenuItem menuitemArtikli;
    @FXML
    MenuItem menuitemSettings;
    @FXML
    MenuItem menuitemStorno;
    @FXML
    MenuItem menuitemFiskal;
    @FXML
    MenuItem mItemCenovnik;
    @FXML
    MenuItem mItemNewUser;
    @FXML
    MenuItem mItemLogOut;
    @FXML
    MenuItem mItemKartica;
    @FXML
    MenuItem menuItemHelp;
    @FXML
    MenuItem mItemImport;
    @FXML
    MenuItem mItemExport;
    @FXML
    MenuItem mItemSystem;
    @FXML
    MenuItem mItemModule;
    @FXML
    MenuItem mItemNabavka;
    @FXML
    MenuItem mItemCDI1;
    @FXML
    MenuItem mItemCDI2;
    @FXML
    MenuItem mItemCDI3;
    @FXML
    MenuItem mItemPeriodicen;
    @FXML
    MenuItem mItemCasovnik;
    @FXML
    MenuItem menuItemFiscalPrinter;
    @FXML
    MenuItem menuItemPari;
    @FXML
    MenuItem mItemNewArtikl;
    @FXML
    MenuItem mItemLageri;
    @FXML
    MenuItem mItemSmetkiList;
    @FXML
    MenuItem mItemSQL;
    @FXML
    MenuItem mItemIzvestaj;
    @FXML
    MenuItem mItemIzvestajPrint;
    @FXML
    MenuItem languageMenuItem;
    @FXML
    MenuItem mItemClients;
    @FXML
    MenuItem mItemOrgEd;
    @FXML
    MenuItem mItemKelneri;
    @FXML
    MenuItem mItemLog;
    @FXML
    MenuItem mItemFakturi;
    @FXML
    MenuItem mItemIP;
    @FXML
    MenuItem mItemIzvestajPrintSkraten;
    @FXML
    MenuItem mItemCheck;
    @FXML
    MenuItem mItemRazliki;
    @FXML
    MenuItem mItemPunkt;
    @FXML
    MenuItem mItemProizvodstvo;
    @FXML
    MenuItem mItemMainModule;
    @FXML
    MenuItem mItemTimer;
    @FXML
    CheckMenuItem mItemAvans;
    @FXML
    CheckMenuItem mItemServer;
    @FXML
    CheckMenuItem mItemDDV;
    @FXML
    HBox hbox;
    @FXML
    HBox gradientBoxRight;
    @FXML
    HBox gradientBoxLeft;
    @FXML
    HBox customCloseBtn;
    @FXML
    HBox customMaximizeBtn;
    @FXML
    HBox customMinimizeBtn;
    @FXML
    HBox warningBox;
    @FXML
    VBox topPaneRight;
    @FXML
    VBox topPane;
    @FXML
    VBox generalPane;
    @FXML
    TextField sortName;
    @FXML
    TextField sortSifra;
    @FXML
    TextField sortBarcode;
    @FXML
    TextField popustTxt;
    @FXML
    GridPane grid;
    @FXML
    Label usernameTxt;
    @FXML
    Label workDateLbl;
    @FXML
    Label totalTxt;
    @FXML
    Label workFiscalLbl;
    @FXML
    Label warningLbl;
    @FXML
    Label licenceLbl;
    @FXML
    Label popustLbl;
    @FXML
    Label rankTxt = new Label();
    @FXML
    ComboBox<OrgEd> OEBox;
    @FXML
    MenuBar mBar;
    @FXML
    ImageView logoImage;
    public static String etq = "#";
    public static User user;
    private boolean logged;
    /**
     * Set only while the server listener puts the check mark back. The listener fires again for
     * that change and returns at once instead of asking a second time.
     */
    private boolean revertingServer;
    /**
     * True when the database reports a selected OE through Main.con.checkOESelected. It is set in
     * initialize and after each pick in OEBox, and logIn reads it to enable either btnSwitch or
     * the OEBox and btnOEAdd pair.
     */
    private boolean selected;
    /**
     * Bill total shown in totalTxt, as a whole number. Adds and deletes refresh it from
     * Main.con.getTotalRetail; logIn and onEditChanged sum the stored line totals and pass the sum
     * through roundUp. A successful print or invoice sets it to 0.
     */
    private int total = 0;
    /**
     * Static because the static roundUp uses it. A value below one has no leading zero in this
     * pattern, so 0.5 formats as ".50", which is still long enough for the two-character cut.
     */
    private static final DecimalFormat f = new DecimalFormat("##.00");
    /**
     * Converts between Calendar dates and the yyyyMMdd digit strings that match Main.den.date. It
     * is used for dt, for the trial date in logIn and for parsing the work date in printFaktura.
     */
    private DateFormat fmt = new SimpleDateFormat("yyyyMMdd");
    /**
     * Printed form of the work date on invoices.
     */
    private final DateFormat normalFmt = new SimpleDateFormat("dd.MM.yyyy");
    /**
     * Captured when the controller is created. initialize formats it once into dt with fmt, and dt
     * is not refreshed later.
     */
    private Calendar cld = Calendar.getInstance();
    private String dt;
    /**
     * Trial end date written by logIn: the work date plus seven days, as yyyyMMdd.
     */
    private String newDate;
    /**
     * Result of the last fiscal print. The background task in printReceipt writes it, and the
     * task's onSucceeded handler reads it to decide whether the bill is cleared; a false value
     * keeps the bill for another try.
     */
    private boolean printed;
    CustomGreenMouseHandler customGreenHandler = new CustomGreenMouseHandler();
    CustomOrangeMouseHandler customOrangeHandler = new CustomOrangeMouseHandler();
    /**
     * Items shown in OEBox. When an OE is stored only that OE is listed, otherwise every OE from
     * Main.con.getOE; clickOrgEd reloads it with every OE.
     */
    ObservableList<OrgEd> OEList;
    /**
     * Bill rows summed per article. clickFaktura loads them from getSmetkaArtSumMesara and passes
     * them to printFaktura.
     */
    ArrayList<Artikli> list;
    /**
     * Invoice rows read back by number after clickFaktura stores them, for the preview window.
     */
    ArrayList<Kartica> fakturaDetails;
    static ObservableList<Artikli> artikli;
    /**
     * Hour-and-minute stamp written with each bill row, refreshed at the start of clickVnesi and
     * barcodePush.
     */
    DateFormat format = new SimpleDateFormat("HH:mm");
    String time;
    /**
     * Displayed stock per article code. logIn seeds it from Main.artikliList. Adding a row lowers
     * it, and deleting a row or editing a quantity moves it back. Each change is copied into the
     * matching table row's kolicina, so the stock column follows the bill without a database read.
     */
    HashMap<String, Double> stockMap = new HashMap<>();

    /**
     * Pipeline for the article table. Main.artikliList is wrapped by filteredAll, whose predicate
     * the search fields replace, and then by sortedAll, whose comparator follows the table's
     * column sort. The filter object keeps the code and name typed so far, so each new predicate
     * uses both.
     */
    private FilteredList<Artikli> filteredAll;
    private SortedList<Artikli> sortedAll;
    private final ArtikliFilter filter = new ArtikliFilter();

    /**
     * Called by FXMLLoader after injection. It sets menu checks from stored values before
     * attaching their listeners, then styles the window, loads the OE choices, builds the article
     * filter pipeline and installs key and mouse filters. Two steps are deferred with
     * Platform.runLater: the licence check, and the Delete key filter, which needs the scene.
     */
    public void initialize() throws ParseException, SQLException {
        // Set before the listener below is added, so the startup value does not open the
        // confirmation dialog.
        mItemServer.setSelected(Main.serv.isServer());
        mItemServer.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if (revertingServer) {
                return;
            }
            Alert al = new Alert(Alert.AlertType.WARNING, "",new ButtonType[]{ButtonType.YES, ButtonType.NO, ButtonType.CANCEL});
            al.setTitle("Сервер!");
            al.setHeaderText("Внимание");
            al.setContentText("Дали сакате да ја смените вредноста за сервер!?");
            al.showAndWait();
            // The server flag changes only on YES. On NO or CANCEL the menu check is set back.
            if (al.getResult() == ButtonType.YES) {
                try {
                    // A failing database write is rethrown unchecked on the FX thread, and the
                    // menu keeps its new check mark.
                    Main.serv.setServer(newValue);
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
            } else {
                revertingServer = true;
                mItemServer.setSelected(oldValue);
                revertingServer = false;
            }
        });
        // The address is read from the dialog's editor only when the user confirms with OK;
        // cancelling leaves the stored address as it was.
        mItemIP.setOnAction(event -> {
            TextInputDialog input = new TextInputDialog();
            input.setContentText("IP Address: ");
            Optional<String> result = input.showAndWait();
            if (result.isPresent()) {
                try {
                    Main.serv.setIPAddress(input.getEditor().getText());
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // The avans flag has no confirmation: each toggle writes the new value and enables
        // btnAvans only while the flag is on.
        mItemAvans.setSelected(Main.con.getAvansValue());
        mItemAvans.selectedProperty().addListener((observable, oldValue, newValue) -> {
            try {
                Main.con.toggleAvans(newValue);
                btnAvans.setDisable(!newValue);
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        });
        mItemDDV.setSelected(Main.isDDV);
        // Only YES writes the new value through updateIsDDV. Main.isDDV, read once above, is not
        // updated here.
        mItemDDV.selectedProperty().addListener((observable, oldValue, newValue) -> {
            Alert al = new Alert(Alert.AlertType.WARNING, "",new ButtonType[]{ButtonType.YES, ButtonType.NO, ButtonType.CANCEL});
            al.setTitle("ДДВ Обврзник!");
            al.setHeaderText("Внимание!");
            al.setContentText("Дали сакате да ја смените вредноста за ДДВ обврзник на корисникот??");
            al.showAndWait();
            if (al.getResult() == ButtonType.YES) {
                try {
                    Main.con.updateIsDDV(newValue);
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
            }
        });

        // Both the table and the column must be editable for the TextFieldTableCell that logIn
        // installs on kolicinaSCol to start editing.
        smetkaTable.setEditable(true);
        kolicinaSCol.setEditable(true);
        Image mainImage = new Image("sample/Res/menu.jpg");
        BackgroundSize backgroundSize = new BackgroundSize(100, 100, true, true, true, true);
        BackgroundImage backgroundImage = new BackgroundImage(mainImage, BackgroundRepeat.NO_REPEAT, BackgroundRepeat.NO_REPEAT, BackgroundPosition.CENTER, backgroundSize);
        Background background = new Background(backgroundImage);
        grid.setBackground(background);

        // Each press on the menu bar replaces the drag handler, which moves the window by the
        // pointer offset within the scene. Dragging is ignored while the window is maximised.
        mBar.setOnMousePressed(pressEvent -> mBar.setOnMouseDragged(event -> {
            if (!Main.primaryStage.isMaximized()) {
                Main.primaryStage.setX(event.getScreenX() - pressEvent.getSceneX());
                Main.primaryStage.setY(event.getScreenY() - pressEvent.getSceneY());
            }
        }));
        // getLogo may return null when no logo is stored; the ImageView then keeps what the FXML
        // gave it.
        Image logo = Main.con.getLogo();
        if (logo != null) {
            logoImage.setImage(logo);
        }

        // The fiscal id shown here is the value that clickCDI1, clickCDI2, clickCDI3 and clickPari
        // switch on. clickFiscalPrinter refreshes this label after a new printer is chosen.
        String fiscal = Main.con.checkFiscal();
        dt = fmt.format(cld.getTime());
        workFiscalLbl.setText(fiscal);

        // Keyboard traversal skips these buttons, so Tab moves only between the search fields and
        // tables that the key filters below work with.
        btnDelete.setFocusTraversable(false);
        btnAdd.setFocusTraversable(false);
        btnAvans.setFocusTraversable(false);
        btnPrint.setFocusTraversable(false);
        btnSwitch.setFocusTraversable(false);

        // Raising the maximum sizes lets the HBox stretch the buttons to fill the space it gives
        // them, instead of keeping their preferred size.
        hbox.setMaxWidth(Double.MAX_VALUE);
        btnAdd.setMaxHeight(Double.MAX_VALUE);
        btnAdd.setMaxWidth(Double.MAX_VALUE);
        btnAvans.setMaxHeight(Double.MAX_VALUE);
        btnAvans.setMaxWidth(Double.MAX_VALUE);
        btnPrint.setMaxHeight(Double.MAX_VALUE);
        btnPrint.setMaxWidth(Double.MAX_VALUE);
        // requireNonNull makes a missing resource fail here with a NullPointerException before
        // Image tries to read a null stream.
        Image image = new Image(Objects.requireNonNull(getClass().getResourceAsStream("Res/switch.png")));
        btnSwitch.setGraphic(new ImageView(image));
        // Multiple selection lets clickDelete remove several rows at once; the double-click filter
        // on this table selects all rows.
        smetkaTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        // Runs on the FX thread after initialize has returned, once Main's licence properties and
        // the primary stage's scene can be used. The labels and the box are bound rather than set,
        // so later changes to the Main properties show without extra code.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                warningLbl.textProperty().bind(Main.remainingDays);
                warningBox.visibleProperty().bind(Main.licenceWarning);
                licenceLbl.textProperty().bind(Main.cautionDate);
                // A licence end of 0 is shown as the infinity sign.
                if (Main.licenceEndDate == 0){
                    Main.cautionDate.setValue("∞");
                }
                // The work date and the licence end are yyyyMMdd integers, which compare in
                // calendar order because year, month and day sit at fixed decimal places. When the
                // date has reached the end and checkTrial is false, a modal undecorated window
                // opens over the blurred main window, and closing it ends the program through
                // System.exit.
                if (Main.den.date >= Main.licenceEndDate && !Main.con.checkTrial()) {
                    try {
                        FXMLLoader fxmlLoader = new FXMLLoader();
                        fxmlLoader.setResources(Main.resources);
                        fxmlLoader.setLocation(getClass().getResource("Res/errorMsg.fxml"));
                        Parent root = fxmlLoader.load();
                        Scene scene = new Scene(root);
                        Stage stage = new Stage();
                        Main.primaryStage.getScene().getRoot().setEffect(new GaussianBlur());
                        stage.setTitle(Main.resources.getString("trial.end"));
                        stage.setScene(scene);
                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.initStyle(StageStyle.UNDECORATED);
                        stage.show();
                        stage.setOnCloseRequest(event -> {
                            Platform.exit();
                            System.exit(0);
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // With an OE already stored, only that OE is offered and preselected, and btnSwitch stays
        // usable. Otherwise all OEs are listed and btnSwitch stays disabled until one is picked.
        selected = Main.con.checkOESelected();
        if (selected) {
            OEList = FXCollections.observableArrayList(Main.con.getSelectedOE());
            OEBox.setItems(OEList);
            OEBox.getSelectionModel().selectFirst();
        } else {
            btnSwitch.setDisable(true);
            OEList = FXCollections.observableArrayList(Main.con.getOE());
            OEBox.setItems(OEList);
        }
        // Handles a pick in OEBox: the box locks, the digits of the chosen entry are stored
        // through updateOE, and the switch button takes over. clickSwitch clears the selection,
        // which fires this listener with null; that is why the listener returns early on null.
        OEBox.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue == null) {
                return;
            }
            OEBox.setDisable(true);
            // Every run of non-digits is removed and the remaining digits are joined, so an entry
            // whose text reads "Shop 12" gives "12".
            String sif = OEBox.getValue().toString().replaceAll("\\D+", "");
            Main.con.updateOE(sif);
            selected = Main.con.checkOESelected();
            btnSwitch.setDisable(false);
            btnOEAdd.setDisable(true);
        });
        gradientBoxLeft.setStyle("-fx-background-color: linear-gradient(from 0% 15% to 50% 50%, #a9a9a9, #808080)");
        gradientBoxRight.setStyle("-fx-background-color: linear-gradient(from 50% 50% to 100% 85%, #808080, #a9a9a9)");
        topPane.setStyle("-fx-background-color: linear-gradient(from 0% 15% to 90% 90%, #292B31,  #3E4045)");
        topPaneRight.setStyle("-fx-background-color: linear-gradient(from 0% 15% to 90% 90%, #3E4045, #292B31)");
        btnOEAdd.addEventHandler(MouseEvent.ANY, customGreenHandler);
        btnDelete.addEventHandler(MouseEvent.ANY, customOrangeHandler);
        customMaximizeBtn.addEventHandler(MouseEvent.ANY, new CustomGrayMouseHandler());
        customMinimizeBtn.addEventHandler(MouseEvent.ANY, new CustomGrayMouseHandler());
        customCloseBtn.addEventHandler(MouseEvent.ANY, new CustomRedBoxMouseHandler("#3E4045"));

        // Starts by hiding articles for which isSurovina is true. The first keystroke in the code
        // or name field replaces this predicate with filter.toPredicate().
        filteredAll = new FilteredList<>(Main.artikliList, a -> true);
        filteredAll.setPredicate(a -> !a.isSurovina());
        sortedAll = new SortedList<>(filteredAll);
        // Binding to the table's comparator makes a header click sort sortedAll. This shows only
        // once logIn sets sortedAll as the table's items.
        sortedAll.comparatorProperty().bind(table.comparatorProperty());
        // Each change stores only its own text in the shared filter and rebuilds the predicate, so
        // the code and name conditions apply together.
        sortSifra.textProperty().addListener((observable, oldValue, newValue) -> {
            filter.setSifra(newValue);
            filteredAll.setPredicate(filter.toPredicate());
        });
        sortName.textProperty().addListener((observable, oldValue, newValue) -> {
            filter.setName(newValue);
            filteredAll.setPredicate(filter.toPredicate());
        });
        // Runs on every change to the barcode text, so a scanner typing digit by digit triggers a
        // lookup for each length from three characters on. Shorter or blank text returns at once,
        // which also covers the clear that barcodePush schedules after a hit.
        sortBarcode.textProperty().addListener((observable, oldValue, newValue) -> {
            try {
                if (newValue == null || newValue.trim().length() < 3 || newValue.isEmpty()) return;

                // A barcode shared by several articles opens a choice dialog. No match, or a
                // cancelled choice, gives null, which barcodePush ignores. The local variable
                // selected hides the field of the same name here.
                List<Artikli> matches = Main.con.findByBarcode(newValue);
                Artikli selected = promptUserToChoose(matches);
                // The code, name and price columns get their value factories here as well as in
                // logIn.
                sifraCol.setCellValueFactory(new PropertyValueFactory<>("code"));
                nazivCol.setCellValueFactory(new PropertyValueFactory<>("name"));
                cenaCol.setCellValueFactory(new PropertyValueFactory<>("cena"));
                barcodePush(selected);
            } catch (Exception e) {
                // Any exception is printed with the barcode and swallowed, so a failed lookup does
                // not disturb typing.
                System.err.println("Listener error: barcode = '" + newValue + "'");
                e.printStackTrace();
            }
        });
        // F4 switches between the name and code fields and the barcode field: one group is enabled
        // and the other disabled. The filter sits on generalPane, so it sees the key before the
        // focused child does.
        generalPane.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            if (event.getCode() == KeyCode.F4) {
                if (sortName.isDisabled()) {
                    sortName.setDisable(false);
                    sortSifra.setDisable(false);
                    sortBarcode.setDisable(true);
                    sortName.requestFocus();
                } else {
                    sortName.setDisable(true);
                    sortSifra.setDisable(true);
                    sortBarcode.setDisable(false);
                }
            }
        });
        generalPane.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            // F5 with a non-empty bill prints after a YES. printReceipt only starts a background
            // task, so the total shows 00 as soon as the task starts, whatever the print result.
            if (event.getCode() == KeyCode.F5 && !smetkaTable.getItems().isEmpty()) {
                Alert al = new Alert(Alert.AlertType.CONFIRMATION, "Дали сакате да се испечати сметката?", new ButtonType[]{ButtonType.YES, ButtonType.NO, ButtonType.CANCEL});
                al.setTitle("Потврда");
                al.setHeaderText(null);
                al.setContentText("Дали сакате да се испечати сметката?");
                al.showAndWait();

                if (al.getResult() == ButtonType.YES) {
                    try {
                        printReceipt();
                    } catch (SQLException e) {
                        throw new RuntimeException(e);
                    }
                    totalTxt.setText("00");
                }
            }
        });
        generalPane.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            // F7 with a non-empty bill starts the invoice flow. The total is reset only if
            // clickFaktura emptied the bill, which it does after storing an invoice.
            if (event.getCode() == KeyCode.F7 && !smetkaTable.getItems().isEmpty()) {
                try {
                    clickFaktura();
                } catch (ParseException | IOException | SQLException e) {
                    throw new RuntimeException(e);
                }
                if (smetkaTable.getItems().isEmpty()) {
                    totalTxt.setText("00");
                }
            }
        });
        // A double click on an article adds it through clickVnesi; database errors are printed,
        // not shown.
        table.addEventFilter(MouseEvent.MOUSE_CLICKED, event -> {
            if (event.getClickCount() == 2) {
                try {
                    clickVnesi();
                } catch (SQLException throwables) {
                    throwables.printStackTrace();
                }
            }
        });
        // Escape in either table asks whether to quit. YES calls Platform.exit, and any other
        // answer leaves the program open.
        table.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            if (event.getCode() == KeyCode.ESCAPE) {
                Alert al = new Alert(Alert.AlertType.CONFIRMATION, "Внимание!!!", new ButtonType[]{ButtonType.YES, ButtonType.NO, ButtonType.CANCEL});
                al.setTitle("Внимание!!!");
                al.setHeaderText(null);
                al.setContentText("Дали сакате да излезете од апликацијата?");
                al.showAndWait();
                if (al.getResult() == ButtonType.YES) {
                    Platform.exit();
                }
            }
        });
        smetkaTable.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            if (event.getCode() == KeyCode.ESCAPE) {
                Alert al = new Alert(Alert.AlertType.CONFIRMATION, "Внимание!!!", new ButtonType[]{ButtonType.YES, ButtonType.NO, ButtonType.CANCEL});
                al.setTitle("Внимание!!!");
                al.setHeaderText(null);
                al.setContentText("Дали сакате да излезете од апликацијата?");
                al.showAndWait();
                if (al.getResult() == ButtonType.YES) {
                    Platform.exit();
                }
            }
        });
        // A double click selects every bill row, so a following Delete removes the whole bill
        // through clickDelete.
        smetkaTable.addEventFilter(MouseEvent.MOUSE_CLICKED, event -> {
            if (event.getClickCount() == 2) {
                smetkaTable.getSelectionModel().selectAll();
            }
        });
        // Shows the stored discount as a percentage, such as 10%.
        popustLbl.setText(Main.con.getPopustRetail() + "%");
        // Deferred because the table is not yet in a scene while FXMLLoader runs initialize.
        // Delete anywhere in the scene removes the selected bill rows, except when a text control
        // has focus, so Delete still edits text. Consuming the event stops other handlers from
        // acting on it.
        Platform.runLater(() -> {
            Scene scene = smetkaTable.getScene();
            if (scene != null) {
                scene.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
                    if (event.getCode() == KeyCode.DELETE && !(scene.getFocusOwner() instanceof TextInputControl)) {
                        clickDelete();
                        event.consume();
                    }
                });
            }
        });
    }

    /**
     * Splits a yyyyMMdd integer into its parts: dividing by 10000 drops the month and day, (x /
     * 100) % 100 keeps the two month digits, and x % 100 keeps the day. Zero returns null. Any
     * other value whose month or day is out of range makes LocalDate.of throw DateTimeException.
     */
    public LocalDate convertIntToDate(int dateInt) {
        LocalDate ld = null;
        if (dateInt != 0) {
            int year = dateInt / 10000;
            int month = (dateInt / 100) % 100;
            int day = dateInt % 100;
            ld = LocalDate.of(year, month, day);
        }
        return ld;
    }

    /**
     * Counts the days from today to the licence end, negative once the end has passed, and
     * publishes the count to Main.remainingDays. Fourteen days or fewer turns Main.licenceWarning
     * on; this method never turns it off, which logOut does.
     */
    public long calculateRemainingDays(int licenseEndInt) {
        LocalDate date = convertIntToDate(licenseEndInt);
        long daysLeft =  ChronoUnit.DAYS.between(LocalDate.now(),date);
        Main.remainingDays.setValue(String.valueOf(daysLeft));
        if (daysLeft <= 14){
            Main.licenceWarning.set(true);
        }
        return daysLeft;
    }

    private void blinkLabel(HBox box, int daysLeft) {
        if (daysLeft <= 7) {
            Timeline timeline = new Timeline(
                    new KeyFrame(Duration.seconds(0.0), event -> box.setOpacity(1.0)),
                    new KeyFrame(Duration.seconds(0.1), event -> box.setOpacity(0.9)),
                    new KeyFrame(Duration.seconds(0.2), event -> box.setOpacity(0.8)),
                    new KeyFrame(Duration.seconds(0.3), event -> box.setOpacity(0.7)),
                    new KeyFrame(Duration.seconds(0.4), event -> box.setOpacity(0.45)),
                    new KeyFrame(Duration.seconds(0.5), event -> box.setOpacity(0.3)),
                    new KeyFrame(Duration.seconds(0.6), event -> box.setOpacity(0.45)),
                    new KeyFrame(Duration.seconds(0.7), event -> box.setOpacity(0.7)),
                    new KeyFrame(Duration.seconds(0.8), event -> box.setOpacity(0.8)),
                    new KeyFrame(Duration.seconds(0.9), event -> box.setOpacity(0.9)),
                    new KeyFrame(Duration.seconds(1.0), event -> box.setOpacity(1.0))
            );
            timeline.setCycleCount(Timeline.INDEFINITE);
            Main.licenseAnimation = timeline;
            Main.licenseAnimation.play();
        } else if (daysLeft <= 14) {
            box.setStyle("-fx-background-color: #e86100; -fx-background-radius: 5px; -fx-border-radius: 5px");
            PauseTransition wait = new PauseTransition(Duration.seconds(15));
            FadeTransition fadeOut = new FadeTransition(Duration.seconds(1.0), box);
            fadeOut.setFromValue(1.0);
            fadeOut.setToValue(0.0);
            wait.setOnFinished(event -> fadeOut.play());
            Main.licenseAnimation = wait;
            Main.licenseAnimation.play();
        }
    }

    /**
     * Resolves a barcode lookup. An empty list gives null, and a single match is returned without
     * a dialog. With two or more matches, a ChoiceDialog preselects the first and returns the
     * user's pick, or null on cancel.
     */
    public Artikli promptUserToChoose(List<Artikli> matches) {
        if (matches.isEmpty()) {
            return null;
        } else if (matches.size() == 1) {
            return matches.get(0);
        }
        ChoiceDialog<Artikli> dialog = new ChoiceDialog<>(matches.get(0), matches);
        dialog.setTitle("Odaberi Artikal");
        dialog.setHeaderText("Više artikli imaju isti barkod");
        dialog.setContentText("Odaberi artikal:"); Optional<Artikli> result = dialog.showAndWait();
        return result.orElse(null);
    }


    /**
     * Adds the selected article to the bill. A zero price either asks for a price (priority above
     * 1) or is refused (priority 1); otherwise a quantity dialog runs and a row is created through
     * createSmetkaMesara. In every case, even with no row selected, the bill is reloaded from the
     * database and the search fields are cleared at the end.
     */
    public void clickVnesi() throws SQLException {
        // The row time is taken when the method starts, before any dialog is shown.
        Calendar cal = Calendar.getInstance();
        time = format.format(cal.getTime());
        if (!table.getSelectionModel().isEmpty()) {
            // The index is into table.getItems(), which after login is sortedAll, so it names the
            // row as shown under the current filter and sort.
            int index = table.getSelectionModel().getSelectedIndex();
            Artikli selectedArt = table.getItems().get(index);

            // Zero-priced articles are never added to the bill in this branch. Once a price is
            // stored the table is refreshed, and the user has to pick the row again.
            if (selectedArt.getCena() == 0 && Main.user.prioritet > 1) {
                Alert al = new Alert(Alert.AlertType.CONFIRMATION, "", new ButtonType[]{ButtonType.YES, ButtonType.NO, ButtonType.CANCEL});
                al.setTitle(Main.resources.getString("caution.content"));
                al.setHeaderText(Main.resources.getString("setPrice") + selectedArt.getName());
                al.setContentText(Main.resources.getString("setPriceQuestion"));
                al.showAndWait();

                // The typed price is parsed with Double.parseDouble, so a comma decimal or other
                // non-numeric text throws NumberFormatException. The price is stored with
                // insertCeni first and then copied into the in-memory article, so the table shows
                // it after the refresh.
                if (al.getResult() == ButtonType.YES) {
                    TextInputDialog dialog = new TextInputDialog();
                    dialog.setTitle(Main.resources.getString("caution.content"));
                    dialog.setHeaderText(Main.resources.getString("prices.priceColumn"));

                    Optional<String> result = dialog.showAndWait();
                    String cena = dialog.getEditor().getText();

                    if (!dialog.getEditor().getText().isEmpty() && result.isPresent()) {
                        Main.con.insertCeni(selectedArt.getCode(), Double.parseDouble(cena), 0, 0, 0, 0, 0);
                        table.getItems().removeAll();
                        selectedArt.setCena(Double.parseDouble(cena));
                        table.refresh();
                    }
                }
            } else if (selectedArt.getCena() == 0 && Main.user.prioritet == 1) {

                Alert al = new Alert(Alert.AlertType.ERROR);
                al.setTitle(Main.resources.getString("login.error.title"));
                al.setHeaderText(Main.resources.getString("setPrice") + selectedArt.getName());
                al.showAndWait();
            } else {
                // A fresh blank Artikli receives the values of the bill row; the selected article
                // itself only has its kolicina changed to the new stock.
                Artikli art = new Artikli(0,"",0,"",0,"", 0.0,"","",0,0,"",
                        "","",false,"","","",0,"","");
                TextInputDialog dialog = new TextInputDialog();
                dialog.setTitle(Main.resources.getString("print.report.title"));
                dialog.setHeaderText(Main.resources.getString("amount.box") + "\n" + selectedArt.getCode() + " - " + selectedArt.getName());
                // Commas become dots as the user types. The setText call fires this listener
                // again, but the second pass finds no comma and changes nothing. Text longer than
                // five characters raises an error and goes back to the previous value. The dot
                // counts as a character, so 99999 and 12.75 pass and 123.45 is refused.
                dialog.getEditor().textProperty().addListener((observable, oldValue, newValue) -> {
                    String dots = newValue.replaceAll(",", ".");
                    dialog.getEditor().setText(dots);
                    if (newValue.length() > 5){
                        Alert al = new Alert(Alert.AlertType.ERROR);
                        al.setTitle("Грешка!");
                        al.setHeaderText("Заради заштита од грешки, количината е ограничена на <=99,999");
                        Label message = new Label("Доколку имате потреба од внес на поголема количина од ограничувањето, контактирајте програмер веднаш");
                        message.setWrapText(true);
                        Hyperlink link = new Hyperlink("Контактирај програмер");
                        // The link opens the contact page in the system browser. Any failure is
                        // printed and shown in an alert opened with show(), which does not wait.
                        link.setOnAction(event -> {
                            try {
                                Desktop.getDesktop().browse(new URI("https://pos-vendor.example/contact/"));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                new Alert(Alert.AlertType.ERROR, "Страницата за контакт не може да се отвори: " + ex.getMessage()).show();
                            }
                        });
                        VBox content = new VBox(10, message, link);
                        content.setAlignment(Pos.CENTER_LEFT);
                        content.setPadding(new Insets(10));
                        al.getDialogPane().setContent(content);
                        al.showAndWait();
                        dialog.getEditor().setText(oldValue);
                    }
                });

                // The quantity is read from the editor. A present result means OK was pressed, and
                // an empty editor then falls to the quantity-1 branch below.
                Optional<String> result = dialog.showAndWait();
                String kol = dialog.getEditor().getText();

                if (!kol.isEmpty() && result.isPresent()) {
                    // The price factor that remains after the discount: a stored discount of 10
                    // gives 1 - 10/100 = 0.9.
                    float percentage = 1 - (float) Main.con.getPopustRetail() / 100;
                    String sifra = selectedArt.getCode();
                    // Stock is lowered by the typed quantity and may go below zero in this branch.
                    double newStock = stockMap.getOrDefault(sifra, 0.0) - Double.parseDouble(kol);
                    stockMap.put(sifra, newStock);
                    selectedArt.setKolicina(newStock);
                    table.refresh();
                    art.setName(String.valueOf(selectedArt.getName()));
                    art.setTarifaProdazna(String.valueOf(selectedArt.getTarifaProdazna()));
                    art.setKelner(Main.user.name);
                    art.setKolicina(Double.parseDouble(kol));
                    art.setCena(selectedArt.getCena());
                    // The line total is the rounded gross amount times the discount factor. For 3
                    // × 45.50 = 136.5, roundUp gives 137, and with a factor of 0.9 the stored
                    // total is about 123.3, since the factor is a float.
                    art.setTotal(roundUp(art.getCena() * art.getKolicina()) * percentage);
                    art.setCode(sifra);
                    art.setMkProduct(Main.con.checkMkProduct(sifra));
                    // The row number comes from checkMaxBrSmetkaMesara just before the insert. The
                    // displayed total is read back from the database as an int.
                    int redenBr = Main.con.checkMaxBrSmetkaMesara();
                    Main.con.createSmetkaMesara(art, Main.user.name, Main.den.date, time, redenBr, "");
                    total = Main.con.getTotalRetail();

                    totalTxt.setText(String.valueOf(roundUp(total)));
                    sortName.requestFocus();
                } else if (result.isPresent()) {
                    float percentage = 1 - (float) Main.con.getPopustRetail() / 100;
                    kol = "1";
                    String sifra = selectedArt.getCode();
                    double newStock = stockMap.getOrDefault(sifra, 0.0) - Double.parseDouble(kol);
                    if (newStock < 0){
                        newStock = 0;
                    }
                    stockMap.put(sifra, newStock);
                    selectedArt.setKolicina(newStock);
                    table.refresh();
                    art.setName(String.valueOf(selectedArt.getName()));
                    art.setTarifaProdazna(String.valueOf(selectedArt.getTarifaProdazna()));
                    art.setKelner(Main.user.name);
                    art.setKolicina(Double.parseDouble(kol));
                    art.setCena(selectedArt.getCena());
                    art.setTotal(roundUp(art.getCena() * art.getKolicina()) * percentage);
                    art.setCode(sifra);
                    art.setMkProduct(Main.con.checkMkProduct(sifra));
                    int redenBr = Main.con.checkMaxBrSmetkaMesara();
                    Main.con.createSmetkaMesara(art, Main.user.name, Main.den.date, time, redenBr, "");
                    total = Main.con.getTotalRetail();

                    totalTxt.setText(String.valueOf(roundUp(total)));
                    sortName.requestFocus();
                }
            }
        }
        // Runs after every branch, including the case with no selection, so the bill table always
        // ends up showing the stored rows.
        ObservableList<Artikli> ls = FXCollections.observableArrayList(Main.con.getSmetka());
        smetkaTable.getItems().setAll(ls);

        if (!smetkaTable.getSelectionModel().isEmpty()) {
            btnPrint.setDisable(false);
            btnAvans.setDisable(!Main.con.getAvansValue());
        }

        // Clearing the search fields removes the code and name filter through their listeners; the
        // barcode listener ignores the empty text.
        sortName.setText("");
        sortSifra.setText("");
        sortBarcode.setText("");


        // Print and advance are enabled whenever the reloaded bill has rows; btnAvans only when
        // the stored avans flag is on.
        if (!smetkaTable.getItems().isEmpty()) {
            btnPrint.setDisable(false);
            btnAvans.setDisable(!Main.con.getAvansValue());
        }
        // Focus returns to the barcode field, ready for the next scan.
        sortBarcode.requestFocus();
    }

    /**
     * Adds one unit of a scanned article to the bill, with the same discounted line total as
     * clickVnesi. It then reloads the bill and lowers the shown stock by one. A null article, from
     * no match or a cancelled choice, only refreshes time.
     */
    public void barcodePush(Artikli art) {
        float percentage = 1 - (float) Main.con.getPopustRetail() / 100;
        Calendar cal = Calendar.getInstance();
        time = format.format(cal.getTime());
        if (art == null) return;

        // The article object that was found is itself changed and passed to createSmetkaMesara as
        // the bill row, with quantity 1 and the work date.
        art.setKelner(Main.user.name);
        art.setKolicina(1);
        art.setTotal(roundUp(art.getCena() * art.getKolicina()) * percentage);
        art.setMkProduct(Main.con.checkMkProduct(art.getCode()));
        art.setDateVnes(String.valueOf(Main.den.date));
        int redenBr = Main.con.checkMaxBrSmetkaMesara();
        Main.con.createSmetkaMesara(art, Main.user.name, Main.den.date, time, redenBr, "");
        total = Main.con.getTotalRetail();
        totalTxt.setText(String.valueOf(roundUp(total)));

        ObservableList<Artikli> ls = FXCollections.observableArrayList(Main.con.getSmetka());
        smetkaTable.getItems().setAll(ls);

        // The clear is deferred so it happens after the barcode listener that called this method
        // has returned; the listener then sees empty text and stops.
        Platform.runLater(sortBarcode::clear);
        String sifra = art.getCode();
        // Stock is lowered by one with no floor and copied into the first table row with the same
        // code. Rows hidden by the current filter are not in table.getItems(), so they are not
        // updated.
        double newStock = stockMap.getOrDefault(sifra, 0.0) - 1.0;
        stockMap.put(sifra, newStock);
        for (Artikli a : table.getItems()) {
            if (a.getCode().equals(art.getCode())) {
                a.setKolicina(newStock);
                break;
            }
        }
        table.refresh();
    }


    /**
     * Checks the typed password and, on success, prepares the selling screen in a fixed order:
     * stock map, licence blink, controls, user and priority, column factories, article list,
     * stored bill and total, base menus, trial date and OE controls. A wrong password only shows a
     * warning and clears the field.
     */
    public void logIn() throws ParseException {
        String pass = String.valueOf(edtPass.getCharacters());
        logged = Main.con.checkCredentials(pass);
        if (logged) {
            // Seeds the stock map from the loaded articles, replacing any values left by an
            // earlier session.
            for (Artikli art : Main.artikliList) {
                stockMap.put(art.getCode(), art.getKolicina());
            }
            // Starts the licence warning animation in LicenseService, based on the trial date from
            // the database.
            LicenseService.blinkLabel(warningBox,Main.con.getTrialDate());
            grid.setDisable(false);
            sortBarcode.setDisable(false);
            // The second focus request wins, so focus ends in the name field.
            sortBarcode.requestFocus();
            sortName.requestFocus();
            edtPass.setText("");
            edtPass.setDisable(true);
            Color color = Color.rgb(0, 128, 0);
            indicator.fillProperty();
            // The user is loaded by password after the checks above; setPriorityPermissions below
            // reads its prioritet.
            Main.user = Main.con.getUserdata(pass);
            // Shows one star per priority level, three per row, so 5 gives a full row and two
            // stars under it. A level outside 1 to 9 leaves the previous text.
            switch (Main.user.prioritet) {
                case 1:
                    rankTxt.setText("*");
                    break;
                case 2:
                    rankTxt.setText("*    *");
                    break;
                case 3:
                    rankTxt.setText("*    *    *");
                    break;
                case 4:
                    rankTxt.setText("*    *    *\n*");
                    break;
                case 5:
                    rankTxt.setText("*    *    *\n*    *");
                    break;
                case 6:
                    rankTxt.setText("*    *    *\n*    *    *");
                    break;
                case 7:
                    rankTxt.setText("*    *    *\n*    *    *\n*");
                    break;
                case 8:
                    rankTxt.setText("*    *    *\n*    *    *\n*    *");
                    break;
                case 9:
                    rankTxt.setText("*    *    *\n*    *    *\n*    *    *");
                    break;
            }
            usernameTxt.setText(Main.user.name);
            btnLogIn.setDisable(true);
            popustTxt.setDisable(false);
            indicator.setFill(color);
            setPriorityPermissions(Main.user.prioritet);
            // PropertyValueFactory looks up each name as a codeProperty() method or a getCode()
            // getter on Artikli; a name with neither leaves the cells empty.
            sifraCol.setCellValueFactory(new PropertyValueFactory<>("code"));
            nazivCol.setCellValueFactory(new PropertyValueFactory<>("name"));
            cenaCol.setCellValueFactory(new PropertyValueFactory<>("cena"));
            stockCol.setCellValueFactory(new PropertyValueFactory<>("kolicina"));
            // Stock cells show two decimals. Positive stock is bold and coloured, zero or negative
            // stock plain. Empty cells clear both text and style, because cells are reused while
            // scrolling and would otherwise keep an old value.
            stockCol.setCellFactory(new Callback<TableColumn<Artikli, Double>, TableCell<Artikli, Double>>() {
                @Override
                public TableCell<Artikli, Double> call(TableColumn<Artikli, Double> column) {
                    return new TableCell<Artikli, Double>() {
                        @Override
                        protected void updateItem(Double value, boolean empty) {
                            super.updateItem(value, empty);
                            if (!empty && value != null) {
                                setText(String.format("%.2f", value));
                                if (value > 0) {
                                    setStyle("-fx-font-weight: bold; -fx-font-size: 11; -fx-text-fill: #5f9ea0; -fx-alignment: TOP-RIGHT;");
                                } else {
                                    setStyle("-fx-font-size: 11px; -fx-font-weight: normal; -fx-alignment: TOP-RIGHT;");
                                }
                            } else {
                                setText(null);
                                setStyle("");
                            }
                        }
                    };
                }

            });
            // Only logIn puts the article pipeline into the table, and logOut swaps in an empty
            // list, so articles are visible only while someone is logged in.
            table.setItems(sortedAll);
            // btnAdd stays disabled when no article passes the filter at login.
            btnAdd.setDisable(table.getItems().isEmpty());
            btnDelete.setDisable(false);

            nazivSCol.setCellValueFactory(new PropertyValueFactory<>("name"));
            kolicinaSCol.setCellValueFactory(new PropertyValueFactory<>("kolicina"));
            // The converter turns the edited text into a Double when the edit is committed.
            kolicinaSCol.setCellFactory(TextFieldTableCell.forTableColumn(new DoubleStringConverter()));

            cenaSCol.setCellValueFactory(new PropertyValueFactory<>("cena"));
            rabotnikSCol.setCellValueFactory(new PropertyValueFactory<>("kelner"));

            // The bill is kept in the database across logins and is reloaded here for the new
            // user.
            ObservableList<Artikli> ls = FXCollections.observableArrayList(Main.con.getSmetka());
            smetkaTable.getItems().removeAll();
            smetkaTable.getItems().setAll(ls);

            // Print is enabled even for an empty bill; btnAvans follows the stored avans flag.
            btnPrint.setDisable(false);
            btnAvans.setDisable(!Main.con.getAvansValue());
            // The total is summed from the stored line totals, which already carry the discount,
            // and rounded once: 123.3 + 45.0 = 168.3 gives 168.
            if (!smetkaTable.getItems().isEmpty()) {
                double c = 0;
                btnDelete.setDisable(false);
                for (Artikli a : ls) {
                    c += a.getTotal();
                }
                total = roundUp(c);
                totalTxt.setText(String.valueOf(total));
            }


            // Runs after setPriorityPermissions, so the seven items it enables are on for every
            // priority.
            enableMenus();

            workDateLbl.setText(UniDateConverter.convertToDateString(Main.den.date));
            // During an unverified trial, each login stores a new end date seven days after the
            // work date. Calendar.add carries into the next month or year, so the 28th of a 30-day
            // month gives the 5th of the following month.
            if (Main.con.checkTrial() && !Main.con.checkVerification()) {
                Calendar c = Calendar.getInstance();
                c.setTime(fmt.parse(String.valueOf(Main.den.date)));
                c.add(Calendar.DATE, 7); // adds 7 days
                newDate = fmt.format(c.getTime());
                Main.con.insertTrialDate(Integer.parseInt(newDate), false, false);
            }
            // With an OE stored, the user may switch. Without one, the combobox and the add button
            // open so an OE can be picked.
            if (selected) {
                btnSwitch.setDisable(false);
            } else {
                OEBox.setDisable(false);
                btnOEAdd.setDisable(false);
            }
        } else {
            // Wrong password: a warning only, and the field is cleared for another try.
            Alert al = new Alert(Alert.AlertType.WARNING);
            al.setTitle(Main.resources.getString("login.error.title"));
            al.setHeaderText(Main.resources.getString("caution.content"));
            al.setContentText(Main.resources.getString("login.error.content"));
            al.showAndWait();
            edtPass.setText("");
        }
    }

    /**
     * Returns the screen to the locked state. Every menu item that setPriorityPermissions or
     * enableMenus can turn on is disabled here, so a following login with a lower priority does
     * not inherit items. The bill stays in the database and the bill table is left as it is; the
     * next logIn reloads both.
     */
    public void logOut() {
        rankTxt.setText("");
        menuitemUser.setDisable(true);
        menuitemArtikli.setDisable(true);
        menuitemStorno.setDisable(true);
        menuitemFiskal.setDisable(true);
        menuitemSettings.setDisable(true);
        menuItemHelp.setDisable(true);
        mItemCenovnik.setDisable(true);
        mItemKartica.setDisable(true);
        mItemLageri.setDisable(true);
        indicator.setFill(Color.RED);
        usernameTxt.setText("...");
        btnLogIn.setDisable(false);
        edtPass.setDisable(false);
        edtPass.requestFocus();

        mItemNewUser.setDisable(true);
        mItemExport.setDisable(true);
        mItemImport.setDisable(true);
        mItemModule.setDisable(true);
        mItemSystem.setDisable(true);
        mItemNabavka.setDisable(true);
        mItemCasovnik.setDisable(true);
        menuItemPari.setDisable(true);
        mItemPeriodicen.setDisable(true);
        mItemCDI1.setDisable(true);
        mItemCDI2.setDisable(true);
        mItemCDI3.setDisable(true);
        menuItemFiscalPrinter.setDisable(true);
        mItemNewArtikl.setDisable(true);
        mItemDDV.setDisable(true);
        mItemSQL.setDisable(true);
        mItemTimer.setDisable(true);
        menuCurrency.setDisable(true);
        mItemFakturi.setDisable(true);
        mItemKelneri.setDisable(true);
        mItemClients.setDisable(true);
        mItemOrgEd.setDisable(true);
        mItemPunkt.setDisable(true);
        mItemCheck.setDisable(true);
        mItemRazliki.setDisable(true);
        mItemIzvestaj.setDisable(true);
        mItemIzvestajPrint.setDisable(true);
        mItemIzvestajPrintSkraten.setDisable(true);
        mItemLog.setDisable(true);
        menuServer.setDisable(true);
        mItemServer.setDisable(true);
        mItemAvans.setDisable(true);
        languageMenuItem.setDisable(true);
        mItemMainModule.setDisable(true);
        mItemSmetkiList.setDisable(true);
        mItemProizvodstvo.setDisable(true);

        grid.setDisable(true);
        popustTxt.setDisable(true);
        // An empty list replaces sortedAll in the table; sortedAll and its filter remain for the
        // next logIn.
        table.setItems(FXCollections.observableArrayList());
        // Hides the licence warning and stops any running licence animation. It then drops the
        // reference, so the null check here holds until a new animation is stored.
        Main.licenceWarning.setValue(false);
        if (Main.licenseAnimation != null){
            Main.licenseAnimation.stop();
            Main.licenseAnimation = null;
        }
    }

    /**
     * Enables the base menu items that every logged-in user gets, whatever the priority.
     */
    public void enableMenus() {
        menuitemUser.setDisable(false);
        menuitemArtikli.setDisable(false);
        menuitemSettings.setDisable(false);
        menuitemStorno.setDisable(false);
        menuitemFiskal.setDisable(false);
        menuItemHelp.setDisable(false);
        mItemSystem.setDisable(false);

    }

    /**
     * Enter in the password field logs in the same way as the button.
     */
    public void onEnter() throws ParseException {
        logIn();
    }

    /**
     * Opens the cenovnik.fxml window, modal for the whole application and without window
     * decorations. An FXML load error is only printed.
     */
    public void clickCenovnik() {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setResources(Main.resources);
            fxmlLoader.setLocation(getClass().getResource("Res/cenovnik.fxml"));
            javafx.scene.Parent root = fxmlLoader.load();
            Scene scene = new Scene(root);
            Stage stage = new Stage();
            stage.setTitle(Main.resources.getString("prices.title"));
            stage.setScene(scene);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.initStyle(StageStyle.UNDECORATED);
            stage.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void clickNewArt() {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setResources(Main.resources);
            fxmlLoader.setLocation(getClass().getResource("Res/newArtikl.fxml"));
            javafx.scene.Parent root = fxmlLoader.load();
            Scene scene = new Scene(root);
            Stage stage = new Stage();
            stage.setTitle(Main.resources.getString("newProducts.title"));
            stage.setScene(scene);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps at most one window from this method: an open one is restored if minimised and brought
     * to the front. The window is not modal, so selling can continue while it is open.
     */
    public void clickNabavka() {
        if (nabavkaStage != null && nabavkaStage.isShowing()) {
            if (nabavkaStage.isIconified()) {
                nabavkaStage.setIconified(false);
            }
            nabavkaStage.toFront();
            nabavkaStage.requestFocus();
            return;
        }
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setResources(Main.resources);
            fxmlLoader.setLocation(getClass().getResource("Res/nabavka.fxml"));
            javafx.scene.Parent root = fxmlLoader.load();
            Scene scene = new Scene(root);
            nabavkaStage = new Stage();
            nabavkaStage.setTitle(Main.resources.getString("prc.title"));
            nabavkaStage.setScene(scene);
            nabavkaStage.setMaximized(true);
            // Clearing the field when the window hides lets the next call build a fresh window.
            nabavkaStage.setOnHidden(event -> nabavkaStage = null);
            nabavkaStage.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void clickKartica() {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setResources(Main.resources);
            fxmlLoader.setLocation(getClass().getResource("Res/kartica.fxml"));
            javafx.scene.Parent root = fxmlLoader.load();
            Scene scene = new Scene(root);
            Stage stage = new Stage();
            stage.setTitle(Main.resources.getString("card.title"));
            stage.setScene(scene);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs out only after a YES; NO and CANCEL leave the session as it is.
     */
    public void clickLogOut() {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION, Main.resources.getString("logout.warning"), new ButtonType[]{ButtonType.YES, ButtonType.NO, ButtonType.CANCEL});
        alert.setTitle(Main.resources.getString("caution.content"));
        alert.setHeaderText("");
        alert.showAndWait();

        if (alert.getResult() == ButtonType.YES) {
            logOut();
        }
    }

    /**
     * Starts the external program by a bare file name, so it must be found through the working
     * directory or the system path. A start failure is only printed.
     */
    public void clickCalc() {
        try {
            Runtime.getRuntime().exec("T-Calc.exe");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void clickNewUser() {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setResources(Main.resources);
            fxmlLoader.setLocation(getClass().getResource("Res/newUser.fxml"));
            Parent root = fxmlLoader.load();
            Scene scene = new Scene(root);
            Stage stage = new Stage();
            stage.setTitle(Main.resources.getString("newUser.title"));
            stage.setScene(scene);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void clickLager() {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setResources(Main.resources);
            fxmlLoader.setLocation(getClass().getResource("Res/zaliha.fxml"));
            Parent root = fxmlLoader.load();
            Scene scene = new Scene(root);
            Stage stage = new Stage();
            stage.setTitle(Main.resources.getString("stock.title"));
            stage.setScene(scene);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Prints the fiscal receipt for the current bill on a background thread while a small modal
     * window and a blur cover the screen. The card checkbox is read here on the FX thread before
     * the task starts. The bill is cleared only when the task succeeds and the print call returned
     * true; a false result keeps the bill, and a thrown error shows an alert.
     */
    public void printReceipt() throws SQLException {
        final boolean card = cardBox.isSelected();
        Task<Void> task = new Task<Void>() {
            @Override
            public Void call() throws SQLException {
                // The task reads the bill summed per article and the stored discount off the FX
                // thread. The checkbox is reset through runLater because controls belong to the FX
                // thread.
                ArrayList<Artikli> list = Main.con.getSmetkaArtSumMesara();
                printed = Receipt.printReceiptArtMesara(list, card, Main.con.getPopustRetail());
                Platform.runLater(() -> cardBox.setSelected(false));
                return null;
            }
        };
        // The task never calls updateProgress, so the bound progress stays at the Task default of
        // -1 and the bar shows as indeterminate while printing.
        ProgressBar pb = new ProgressBar(task.getProgress());
        pb.setMinWidth(100);
        pb.setProgress(0);
        pb.progressProperty().bind(task.progressProperty());
        Label label = new Label("Воспоставување врска...\n Ве молиме почекајте");
        label.setAlignment(Pos.CENTER);
        VBox box = new VBox();
        box.setStyle("-fx-border-color: #000000");
        box.setAlignment(Pos.CENTER);
        box.setPadding(new Insets(20,20,20,20));
        box.getChildren().add(label);
        box.getChildren().add(pb);

        Scene scene = new Scene(box);
        Stage stage = new Stage();
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.UNDECORATED);
        stage.setScene(scene);
        stage.show();
        btnPrint.getScene().getRoot().setEffect(new GaussianBlur());
        // Runs on the FX thread after call() has returned.
        task.setOnSucceeded(event -> {
            if (printed) {
                Main.con.clearSmetkaMesara();
                smetkaTable.getItems().clear();
                totalTxt.setText("00");
                total = 0;
                popustLbl.setText("0%");
            }
            stage.close();
            btnPrint.getScene().getRoot().setEffect(null);
        });
        // Any exception from call(), an SQLException included, ends here: the cover is removed and
        // an error alert is shown, with the bill left intact.
        task.setOnFailed(event -> {
            stage.close();
            btnPrint.getScene().getRoot().setEffect(null);
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Грешка!");
            alert.setHeaderText("Неуспешна фискална наредба!\n\n");
            alert.setContentText("- Проверете ја врската меѓу фискалниот апарат и компјутерот или побарајте нè за поддршка");
            alert.showAndWait();
        });
        // A plain thread runs the task, and JavaFX delivers the succeeded and failed handlers back
        // on the FX thread.
        new Thread(task).start();
    }

    public void clickSmetkaList() {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setResources(Main.resources);
            fxmlLoader.setLocation(getClass().getResource("Res/smetkiList.fxml"));
            Parent root = fxmlLoader.load();
            Scene scene = new Scene(root);
            Stage stage = new Stage();
            stage.setTitle(Main.resources.getString("receiptList.title"));
            stage.setScene(scene);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static User getUser() {
        return user;
    }

    /**
     * Opens the same FXML as clickSmetkaList, only under a different title.
     */
    public void clickStorno() {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setResources(Main.resources);
            fxmlLoader.setLocation(getClass().getResource("Res/smetkiList.fxml"));
           Parent root = fxmlLoader.load();
            Scene scene = new Scene(root);
            Stage stage = new Stage();
            stage.setTitle(Main.resources.getString("reversal.title"));
            stage.setScene(scene);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * The fiscal label is refreshed when the chooser window hides, so a newly selected fiscal
     * printer shows at once.
     */
    public void clickFiscalPrinter() {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setResources(Main.resources);
            fxmlLoader.setLocation(getClass().getResource("Res/fiscalPrinters.fxml"));
            Parent root = fxmlLoader.load();
            Scene scene = new Scene(root);
            Stage stage = new Stage();
            stage.setTitle("Избор на фискален принтер");
            stage.setScene(scene);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.show();
            stage.setOnHiding(event->{
                try {
                    String fiscal = Main.con.checkFiscal();
                    workFiscalLbl.setText(fiscal);
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void clickPrio() {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setResources(Main.resources);
            fxmlLoader.setLocation(getClass().getResource("Res/help.fxml"));
            Parent root = fxmlLoader.load();
            Scene scene = new Scene(root);
            Stage stage = new Stage();
            stage.setTitle("Помош");
            stage.setScene(scene);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the download page in the default browser when the desktop supports browsing; errors
     * are ignored.
     */
    public void clickUpdate() {
        Desktop desktop = Desktop.getDesktop();
        if (desktop.isSupported(Desktop.Action.BROWSE)) {
            try {
                desktop.browse(new URI("http://www.pos-vendor.example/download/"));
            } catch (IOException | URISyntaxException e) {
            }
        }
    }

    /**
     * Opens the about page in the default browser when the desktop supports browsing; errors are
     * ignored.
     */
    public void clickAbout() {
        Desktop desktop = Desktop.getDesktop();
        if (desktop.isSupported(Desktop.Action.BROWSE)) {
            try {
                desktop.browse(new URI("http://www.pos-vendor.example/about/"));
            } catch (IOException | URISyntaxException e) {
            }
        }
    }

    /**
     * After a YES, writes one command for the configured fiscal device and starts the matching
     * executable. Every branch except id 3 first flips Main.etq between "#" and "$", so
     * consecutive commands carry alternating prefixes. The command is the prefix, the letter E and
     * a code. An id with no case does nothing.
     */
    public void clickCDI1() {
        Alert al = new Alert(Alert.AlertType.WARNING, Main.resources.getString("caution.content"), new ButtonType[]{ButtonType.YES, ButtonType.NO, ButtonType.CANCEL});
        al.setTitle(Main.resources.getString("caution.content"));
        al.setHeaderText(null);
        al.setContentText(Main.resources.getString("cdi1.content"));
        al.showAndWait();

        if (al.getResult() == ButtonType.YES) {
            try {
                String fiscalId = Main.con.checkFiscal();
                switch (fiscalId) {
                    case "1":
                        try {
                            Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("PF500.in"), "Cp1251"));
                            switch (Main.etq) {
                                case "#":
                                    Main.etq = "$";
                                    break;
                                default:
                                    Main.etq = "#";
                                    break;
                            }

                            // Id 1 adds a tab after the code.
                            String line1 = Main.etq + 'E' + "Z" + '\t';
                            out.write(line1);
                            out.flush();
                            out.close();
                            // Opening a reader and closing it at once reads nothing. It only
                            // throws IOException if the file cannot be opened, and the break in
                            // the catch then skips the executable.
                            InputStreamReader isr = new InputStreamReader(new FileInputStream("PF500.in"));
                            isr.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            break;
                        }
                        // The executable is started after the file is closed, so it reads the
                        // finished command. A failed write is printed, and the executable does
                        // not start.
                        Runtime.getRuntime().exec("FISCAL32.exe");
                        break;
                    case "6":
                    case "4":
                        try {
                            Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("PF500.in"), "Cp1251"));
                            switch (Main.etq) {
                                case "#":
                                    Main.etq = "$";
                                    break;
                                default:
                                    Main.etq = "#";
                                    break;
                            }

                            String line1 = Main.etq + 'E' + "1";
                            out.write(line1);
                            out.flush();
                            out.close();
                            InputStreamReader isr = new InputStreamReader(new FileInputStream("PF500.in"));
                            isr.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            break;
                        }
                        Runtime.getRuntime().exec("DAVID32.exe");
                        break;
                    case "3":
                        try {
                            // Id 3 uses its own file and a fixed "#" prefix, leaving Main.etq
                            // untouched.
                            Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("Razvigorec.txt"), "Cp1251"));
                            String line1 = "#Z";
                            out.write(line1);
                            out.flush();
                            out.close();
                            InputStreamReader isr = new InputStreamReader(new FileInputStream("Razvigorec.txt"));
                            isr.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            break;
                        }
                        Runtime.getRuntime().exec("Razvigorec.exe");
                        break;
                    case "5":
                        try {
                            // Id 5 writes a different file and starts a different executable from
                            // ids 4 and 6.
                            Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("TEMP.txt"), "Cp1251"));
                            switch (Main.etq) {
                                case "#":
                                    Main.etq = "$";
                                    break;
                                default:
                                    Main.etq = "#";
                                    break;
                            }

                            String line1 = Main.etq + 'E' + "1";
                            out.write(line1);
                            out.flush();
                            out.close();
                            InputStreamReader isr = new InputStreamReader(new FileInputStream("TEMP.txt"));
                            isr.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            break;
                        }
                        Runtime.getRuntime().exec("DAVID32-Novo.exe");
                        break;
                    case "7":
                    case "2":
                        try {
                            Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("PF500.in"), "Cp1251"));
                            switch (Main.etq) {
                                case "#":
                                    Main.etq = "$";
                                    break;
                                default:
                                    Main.etq = "#";
                                    break;
                            }

                            String line1 = Main.etq + 'E' + "1";
                            out.write(line1);
                            out.flush();
                            out.close();
                            InputStreamReader isr = new InputStreamReader(new FileInputStream("PF500.in"));
                            isr.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            break;
                        }
                        Runtime.getRuntime().exec("FISCAL32.exe");
                        break;
                }
            } catch (IOException | SQLException e2) {
                // Exceptions from checkFiscal, or from starting an executable, are only printed.
                e2.printStackTrace();
            }
        }
    }

    /**
     * Same scheme as clickCDI1 without a confirmation dialog. Id 1 writes the prefix, E, X and a
     * tab; id 3 writes "#X"; the other ids write the prefix, E and 2.
     */
    public void clickCDI2() {
        try {
            String fiscalId = Main.con.checkFiscal();
            switch (fiscalId) {
                case "1":
                    try {
                        Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("PF500.in"), "Cp1251"));
                        switch (Main.etq) {
                            case "#":
                                Main.etq = "$";
                                break;
                            default:
                                Main.etq = "#";
                                break;
                        }

                        String line1 = Main.etq + 'E' + "X" + '\t';
                        out.write(line1);
                        out.flush();
                        out.close();
                        InputStreamReader isr = new InputStreamReader(new FileInputStream("PF500.in"));
                        isr.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        break;
                    }
                    Runtime.getRuntime().exec("FISCAL32.exe");
                    break;
                case "6":
                case "4":
                    try {
                        Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("PF500.in"), "Cp1251"));
                        // Written with the "$" case first, this switch still flips the prefix the
                        // same way as the "#"-first form.
                        switch (Main.etq) {
                            case "$":
                                Main.etq = "#";
                                break;
                            default:
                                Main.etq = "$";
                                break;
                        }

                        String line1 = Main.etq + 'E' + "2";
                        out.write(line1);
                        out.flush();
                        out.close();
                        InputStreamReader isr = new InputStreamReader(new FileInputStream("PF500.in"));
                        isr.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        break;
                    }
                    Runtime.getRuntime().exec("DAVID32.exe");
                    break;
                case "3":
                    try {
                        Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("Razvigorec.txt"), "Cp1251"));
                        String line1 = "#X";
                        out.write(line1);
                        out.flush();
                        out.close();
                        InputStreamReader isr = new InputStreamReader(new FileInputStream("Razvigorec.txt"));
                        isr.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        break;
                    }
                    Runtime.getRuntime().exec("Razvigorec.exe");
                    break;
                case "5":
                    try {
                        Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("TEMP.txt"), "Cp1251"));
                        switch (Main.etq) {
                            case "#":
                                Main.etq = "$";
                                break;
                            default:
                                Main.etq = "#";
                                break;
                        }

                        String line1 = Main.etq + 'E' + "2";
                        out.write(line1);
                        out.flush();
                        out.close();
                        InputStreamReader isr = new InputStreamReader(new FileInputStream("TEMP.txt"));
                        isr.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        break;
                    }
                    Runtime.getRuntime().exec("DAVID32-Novo.exe");
                    break;
                case "7":
                case "2":
                    try {
                        Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("PF500.in"), "Cp1251"));
                        switch (Main.etq) {
                            case "$":
                                Main.etq = "#";
                                break;
                            default:
                                Main.etq = "$";
                                break;
                        }

                        String line1 = Main.etq + 'E' + "2";
                        out.write(line1);
                        out.flush();
                        out.close();
                        InputStreamReader isr = new InputStreamReader(new FileInputStream("PF500.in"));
                        isr.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        break;
                    }
                    Runtime.getRuntime().exec("FISCAL32.exe");
                    break;
            }
        } catch (IOException | SQLException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Writes code 3 for ids 1, 2, 7, 4, 6 and 5, without confirmation. Id 3 has no case here, so
     * nothing is written or started for it.
     */
    public void clickCDI3() {
        try {
            String fiscalId = Main.con.checkFiscal();
            switch (fiscalId) {
                case "1":
                case "2":
                case "7":
                    try {
                        Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("PF500.in"), "Cp1251"));
                        switch (Main.etq) {
                            case "$":
                                Main.etq = "#";
                                break;
                            default:
                                Main.etq = "$";
                                break;
                        }

                        String line1 = Main.etq + 'E' + "3";
                        out.write(line1);
                        out.flush();
                        out.close();
                        InputStreamReader isr = new InputStreamReader(new FileInputStream("PF500.in"));
                        isr.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        break;
                    }
                    Runtime.getRuntime().exec("FISCAL32.exe");
                    break;
                case "6":
                case "4":
                    try {
                        Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("PF500.in"), "Cp1251"));
                        switch (Main.etq) {
                            case "$":
                                Main.etq = "#";
                                break;
                            default:
                                Main.etq = "$";
                                break;
                        }

                        String line1 = Main.etq + 'E' + "3";
                        out.write(line1);
                        out.flush();
                        out.close();
                        InputStreamReader isr = new InputStreamReader(new FileInputStream("PF500.in"));
                        isr.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        break;
                    }
                    Runtime.getRuntime().exec("DAVID32.exe");
                    break;
                case "5":
                    try {
                        Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("TEMP.txt"), "Cp1251"));
                        switch (Main.etq) {
                            case "$":
                                Main.etq = "#";
                                break;
                            default:
                                Main.etq = "$";
                                break;
                        }

                        String line1 = Main.etq + 'E' + "3";
                        out.write(line1);
                        out.flush();
                        out.close();
                        InputStreamReader isr = new InputStreamReader(new FileInputStream("TEMP.txt"));
                        isr.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        break;
                    }
                    Runtime.getRuntime().exec("DAVID32-Novo.exe");
                    break;
            }
        } catch (IOException | SQLException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Loaded without a resource bundle, so its FXML cannot use %key lookups.
     */
    public void clickPeriodicen() {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setLocation(getClass().getResource("Res/periodicen.fxml"));
            Parent root = fxmlLoader.load();
            Scene scene = new Scene(root);
            Stage stage = new Stage();
            stage.setTitle("Периодичен извештај");
            stage.setScene(scene);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blurs the main window while asking; any answer but YES removes the blur.
     */
    public void escPressed(KeyEvent keyEvent) {
        if (keyEvent.getCode() == KeyCode.ESCAPE) {
            Main.primaryStage.getScene().getRoot().setEffect(new GaussianBlur());
            Alert al = new Alert(Alert.AlertType.CONFIRMATION, Main.resources.getString("caution.content"),
                    new ButtonType[]{ButtonType.YES, ButtonType.NO, ButtonType.CANCEL});
            al.setTitle(Main.resources.getString("caution.content"));
            al.setHeaderText(null);
            al.setContentText(Main.resources.getString("exit"));
            al.showAndWait();
            if (al.getResult() == ButtonType.YES) {
                Platform.exit();
            } else {
                Main.primaryStage.getScene().getRoot().setEffect(null);
            }
        }
    }

    /**
     * Rounds to a whole number, half up at two decimals. The value is first formatted with
     * "##.00", and the last two characters, which are always the cents, decide the result: 12.49
     * gives 12 and 12.50 gives 13. The integer part comes from the value rounded to two places, as
     * the cents do, so 1043.99997 gives 1044.
     */
    public static int roundUp(double dbl) {
        int rounded;
        int dodatok;
        // Math.round returns a long, and dividing it by 100 in long arithmetic drops the cents:
        // 1249 / 100 = 12.
        int result = (int) (Math.round(dbl * 100) / 100);
        String cutDecimal = f.format(dbl);
        // The two-character cut also works for values under one, which format without a leading
        // zero: 0.5 becomes ".50" and returns 0 + 1 = 1.
        rounded = Integer.parseInt(cutDecimal.substring(cutDecimal.length() - 2));

        if (rounded <= 49) {
            dodatok = 0;
        } else {
            dodatok = 1;
        }
        return result + dodatok;
    }

    /**
     * Records cash put into or taken out of the fiscal device; a leading minus means money out.
     * The amount is taken from the custom text field, not from the dialog's own editor, and OK
     * with empty text does nothing. Each id builds its own command, traced below for 250 and -250.
     */
    public void clickPari() throws SQLException {
        TextInputDialog dialog = new TextInputDialog();
        Label lbl = new Label("*Доколку вадите пари, ставете ' - ' (минус) пред износот");
        TextField txt = new TextField();
        lbl.setTextFill(Color.RED);
        dialog.setTitle("Внимание!");
        dialog.setHeaderText("Внес/Износ на служебни пари");
        VBox vbox = new VBox();
        vbox.getChildren().add(lbl);
        vbox.getChildren().add(txt);
        vbox.setSpacing(10);
        txt.requestFocus();
        dialog.getDialogPane().setContent(vbox);

        Optional<String> result = dialog.showAndWait();

        if (result.isPresent() && !txt.getText().isEmpty()) {
            String fiscalId = Main.con.checkFiscal();
            switch (fiscalId) {
                case "1":
                    try {
                        String kol = txt.getText();
                        Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("PF500.in"), "Cp1251"));
                        switch (Main.etq) {
                            case "$":
                                Main.etq = "#";
                                break;
                            default:
                                Main.etq = "$";
                                break;
                        }

                        // Id 1 writes a sign digit, 1 for a leading minus and 0 otherwise, then a
                        // tab and the amount with every minus removed, so "-250" gives the prefix,
                        // F1, a tab and 250.
                        String plusMinus = "0";
                        if ('-' == kol.charAt(0)) {
                            plusMinus = "1";
                        }
                        String line1 = Main.etq + 'F' + plusMinus + '\t' + kol.replaceAll("-", "");
                        out.write(line1);
                        out.flush();
                        out.close();
                        InputStreamReader isr = new InputStreamReader(new FileInputStream("PF500.in"));
                        isr.close();
                        Runtime.getRuntime().exec("FISCAL32.exe");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case "6":
                case "4":
                    try {
                        String kol = txt.getText();
                        Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("PF500.in"), "Cp1251"));
                        switch (Main.etq) {
                            case "$":
                                Main.etq = "#";
                                break;
                            default:
                                Main.etq = "$";
                                break;
                        }

                        // For ids 4 and 6, a plus is added to positive amounts and the minus is
                        // kept on negative ones, giving F+250 or F-250 after the prefix.
                        String plusMinus = "+";
                        if ('-' == kol.charAt(0)) {
                            plusMinus = "";
                        }
                        String line1 = Main.etq + 'F' + plusMinus + kol;
                        out.write(line1);
                        out.flush();
                        out.close();
                        InputStreamReader isr = new InputStreamReader(new FileInputStream("PF500.in"));
                        isr.close();
                        Runtime.getRuntime().exec("DAVID32.exe");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case "3":
                    try {
                        String kol = txt.getText();
                        Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("Razvigorec.txt"), "Cp1251"));
                        // Id 3 does not flip the prefix. It picks "#I" or "#O" by the sign, drops
                        // the minus and appends ".00", so "-250" becomes "#O250.00".
                        String plusMinus = "#I";
                        if ('-' == kol.charAt(0)) {
                            plusMinus = "#O";
                            kol = kol.substring(1);
                        }
                        String line1 = plusMinus + kol + ".00";
                        out.write(line1);
                        out.flush();
                        out.close();
                        InputStreamReader isr = new InputStreamReader(new FileInputStream("Razvigorec.txt"));
                        isr.close();
                        Runtime.getRuntime().exec("Razvigorec.exe");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case "5":
                    try {
                        String kol = txt.getText();
                        Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("TEMP.txt"), "Cp1251"));
                        switch (Main.etq) {
                            case "$":
                                Main.etq = "#";
                                break;
                            default:
                                Main.etq = "$";
                                break;
                        }

                        // For id 5 both choices are empty, so the amount is written as typed, for
                        // example F-250 or F250 after the prefix.
                        String plusMinus = "";
                        if ('-' == kol.charAt(0)) {
                            plusMinus = "";
                        }
                        String line1 = Main.etq + 'F' + plusMinus + kol;
                        out.write(line1);
                        out.flush();
                        out.close();
                        InputStreamReader isr = new InputStreamReader(new FileInputStream("TEMP.txt"));
                        isr.close();
                        Runtime.getRuntime().exec("DAVID32-Novo.exe");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case "7":
                case "2":
                    try {
                        String kol = txt.getText();
                        Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("PF500.in"), "Cp1251"));
                        switch (Main.etq) {
                            case "$":
                                Main.etq = "#";
                                break;
                            default:
                                Main.etq = "$";
                                break;
                        }

                        // Ids 2 and 7 build the same command as ids 4 and 6, but start the
                        // executable used for id 1.
                        String plusMinus = "+";
                        if ('-' == kol.charAt(0)) {
                            plusMinus = "";
                        }
                        String line1 = Main.etq + 'F' + plusMinus + kol;
                        out.write(line1);
                        out.flush();
                        out.close();
                        InputStreamReader isr = new InputStreamReader(new FileInputStream("PF500.in"));
                        isr.close();
                        Runtime.getRuntime().exec("FISCAL32.exe");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    public void clickTimer() {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setLocation(getClass().getResource("Res/timerDate.fxml"));
            Parent root = fxmlLoader.load();
            Scene scene = new Scene(root);
            Stage stage = new Stage();
            stage.setTitle("Лиценца");
            stage.setScene(scene);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void clickModule() {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setLocation(getClass().getResource("Res/modules.fxml"));
            Parent root = fxmlLoader.load();
            Scene scene = new Scene(root);
            Stage stage = new Stage();
            stage.setTitle("Избор на фнкционални модули");
            stage.setScene(scene);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adjusts module-dependent menu items for the value of Main.module: 1 disables two items, 2
     * enables them, 7 disables six, and any other value changes nothing. Its effect depends on
     * where setPriorityPermissions calls it, because later lines there can override it.
     */
    public void setModulePermissions(int i) {
        if (i == 1) {
            mItemNabavka.setDisable(true);
            mItemProizvodstvo.setDisable(true);
        } else if (i == 2) {
            mItemProizvodstvo.setDisable(false);
            mItemNabavka.setDisable(false);
        } else if (i == 7) {
            mItemProizvodstvo.setDisable(true);
            mItemNabavka.setDisable(true);
            mItemClients.setDisable(true);
            mItemCheck.setDisable(true);
            mItemLog.setDisable(true);
            mItemOrgEd.setDisable(true);
        }
    }

    /**
     * Enables menu items for priorities 1 to 9, on top of the locked state left by logOut, broadly
     * adding items as the level rises. Values outside 1 to 9 change nothing. The order of lines
     * inside a level matters wherever setModulePermissions is called.
     */
    public void setPriorityPermissions(int priority) {
        if (priority == 1) {
            mItemProizvodstvo.setDisable(true);
            mItemNabavka.setDisable(true);
            mItemSmetkiList.setDisable(true);
        } else if (priority == 2) {
            mItemProizvodstvo.setDisable(true);
            mItemNabavka.setDisable(true);
            mItemLageri.setDisable(false);
            mItemSmetkiList.setDisable(false);
        } else if (priority == 3) {
            mItemCDI2.setDisable(false);
            mItemCDI3.setDisable(false);
            mItemProizvodstvo.setDisable(true);
            mItemNabavka.setDisable(true);
            mItemLageri.setDisable(false);
            mItemSmetkiList.setDisable(false);
        } else if (priority == 4) {
            mItemCDI2.setDisable(false);
            mItemCDI3.setDisable(false);
            mItemPeriodicen.setDisable(false);
            mItemProizvodstvo.setDisable(true);
            mItemNabavka.setDisable(true);
            mItemLageri.setDisable(false);
            mItemSmetkiList.setDisable(false);
        } else if (priority == 5) {
            mItemCDI2.setDisable(false);
            mItemCDI3.setDisable(false);
            mItemPeriodicen.setDisable(false);
            mItemNewArtikl.setDisable(false);
            mItemCenovnik.setDisable(false);
            mItemKartica.setDisable(false);
            mItemLageri.setDisable(false);
            mItemProizvodstvo.setDisable(true);
            mItemNabavka.setDisable(true);
            mItemSmetkiList.setDisable(false);
        } else if (priority == 6) {
            mItemCDI2.setDisable(false);
            mItemCDI3.setDisable(false);
            mItemPeriodicen.setDisable(false);
            // For priority 6, the two items below are disabled again after this call, so the
            // module value cannot enable them at this level.
            setModulePermissions(Main.module);
            mItemNewArtikl.setDisable(false);
            mItemCenovnik.setDisable(false);
            mItemKartica.setDisable(false);
            mItemLageri.setDisable(false);
            mItemCDI1.setDisable(false);
            mItemProizvodstvo.setDisable(true);
            mItemNabavka.setDisable(true);
            mItemSmetkiList.setDisable(false);
        } else if (priority == 7) {
            mItemCDI1.setDisable(false);
            mItemCDI2.setDisable(false);
            mItemCDI3.setDisable(false);
            mItemPeriodicen.setDisable(false);
            mItemNabavka.setDisable(false);
            mItemCasovnik.setDisable(false);
            menuItemFiscalPrinter.setDisable(false);
            menuItemPari.setDisable(false);
            // Called after mItemNabavka is enabled, so module 1 or 7 disables it again, and module
            // 2 also enables mItemProizvodstvo. Module 7's disabling of mItemClients, mItemOrgEd
            // and mItemCheck is undone by the lines that follow.
            setModulePermissions(Main.module);
            mItemNewUser.setDisable(false);
            mItemNewArtikl.setDisable(false);
            mItemCenovnik.setDisable(false);
            mItemKartica.setDisable(false);
            mItemLageri.setDisable(false);
            mItemIzvestaj.setDisable(false);
            mItemIzvestajPrint.setDisable(false);
            mItemIzvestajPrintSkraten.setDisable(false);
            languageMenuItem.setDisable(false);
            menuCurrency.setDisable(false);
            mItemClients.setDisable(false);
            mItemOrgEd.setDisable(false);
            mItemCheck.setDisable(false);
            mItemRazliki.setDisable(false);
            mItemPunkt.setDisable(false);
            mItemSmetkiList.setDisable(false);

            // Submodule flags 1, 2 and 3 gate mItemKelneri, mItemLog and mItemFakturi at
            // priorities 7 and 8; priority 9 enables these items without checking.
            if (Main.subModules.get(1))
                mItemKelneri.setDisable(false);
            if (Main.subModules.get(2))
                mItemLog.setDisable(false);
            if (Main.subModules.get(3))
                mItemFakturi.setDisable(false);

        } else if (priority == 8) {
            mItemCDI1.setDisable(false);
            mItemCDI2.setDisable(false);
            mItemCDI3.setDisable(false);
            mItemPeriodicen.setDisable(false);
            mItemCasovnik.setDisable(false);
            mItemProizvodstvo.setDisable(false);
            mItemNabavka.setDisable(false);
            // As for priority 7, the module value decides mItemNabavka and mItemProizvodstvo,
            // which were enabled just above.
            setModulePermissions(Main.module);
            menuItemFiscalPrinter.setDisable(false);
            menuItemPari.setDisable(false);
            mItemNewUser.setDisable(false);
            mItemNewArtikl.setDisable(false);
            mItemCenovnik.setDisable(false);
            mItemKartica.setDisable(false);
            mItemLageri.setDisable(false);
            mItemIzvestaj.setDisable(false);
            mItemIzvestajPrint.setDisable(false);
            mItemIzvestajPrintSkraten.setDisable(false);
            languageMenuItem.setDisable(false);
            menuCurrency.setDisable(false);
            mItemClients.setDisable(false);
            mItemOrgEd.setDisable(false);
            mItemRazliki.setDisable(false);
            mItemPunkt.setDisable(false);
            mItemSmetkiList.setDisable(false);
            mItemCheck.setDisable(false);
            mItemDDV.setDisable(false);
            if (Main.subModules.get(1))
                mItemKelneri.setDisable(false);
            if (Main.subModules.get(2))
                mItemLog.setDisable(false);
            if (Main.subModules.get(3))
                mItemFakturi.setDisable(false);
        } else if (priority == 9) {
            mItemCDI1.setDisable(false);
            mItemCDI2.setDisable(false);
            mItemCDI3.setDisable(false);
            mItemPeriodicen.setDisable(false);
            mItemProizvodstvo.setDisable(false);
            mItemNabavka.setDisable(false);
            mItemCasovnik.setDisable(false);
            menuItemFiscalPrinter.setDisable(false);
            menuItemPari.setDisable(false);
            mItemSystem.setDisable(false);
            mItemModule.setDisable(false);
            mItemImport.setDisable(false);
            mItemExport.setDisable(false);
            mItemNewUser.setDisable(false);
            mItemNewArtikl.setDisable(false);
            mItemCenovnik.setDisable(false);
            mItemKartica.setDisable(false);
            mItemLageri.setDisable(false);
            mItemTimer.setDisable(false);
            mItemSQL.setDisable(false);
            mItemIzvestaj.setDisable(false);
            mItemIzvestajPrint.setDisable(false);
            mItemIzvestajPrintSkraten.setDisable(false);
            languageMenuItem.setDisable(false);
            menuCurrency.setDisable(false);
            mItemClients.setDisable(false);
            mItemOrgEd.setDisable(false);
            mItemRazliki.setDisable(false);
            mItemPunkt.setDisable(false);
            mItemLog.setDisable(false);
            mItemCheck.setDisable(false);
            mItemFakturi.setDisable(false);
            mItemKelneri.setDisable(false);
            mItemMainModule.setDisable(false);
            mItemServer.setDisable(false);
            mItemAvans.setDisable(false);
            menuServer.setDisable(false);
            mItemSmetkiList.setDisable(false);
            mItemServer.setDisable(false);
            mItemDDV.setDisable(false);
        }
    }

    /**
     * Releases the stored OE after a YES so another can be chosen, and needs a selected entry to
     * do so. Clearing the database value and the selection reopens OEBox; the null value that
     * follows is ignored by the listener from initialize.
     */
    public void clickSwitch() {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION, "Дали сакате да ја промените\nоперативната организацион единица?",
                new ButtonType[]{ButtonType.YES, ButtonType.NO, ButtonType.CANCEL});
        alert.setTitle("Внимание!");
        alert.setHeaderText("");
        alert.showAndWait();

        if (alert.getResult() == ButtonType.YES) {
            if (OEBox.getSelectionModel().isEmpty()) {
                Alert a = new Alert(Alert.AlertType.INFORMATION, "Нема селектирана оперативна единица");
                a.setTitle("Внимание!");
                a.setHeaderText("");
                a.showAndWait();
                return;
            }
            btnSwitch.setDisable(true);
            btnOEAdd.setDisable(false);
            Main.con.clearOE();
            OEBox.setDisable(false);
            OEBox.getSelectionModel().clearSelection();
        }
    }

    /**
     * Enter on the article table adds the selected article, the same as a double click.
     */
    public void onPressed(KeyEvent keyEvent) throws SQLException {
        if (keyEvent.getCode() == KeyCode.ENTER && !table.getSelectionModel().isEmpty()) {
            clickVnesi();
        }
    }

    /**
     * Removes the selected bill rows after a YES, for users with priority above 3. With no
     * selection, or with a lower priority, the same error alert is shown.
     */
    public void clickDelete() {
        if (!smetkaTable.getSelectionModel().isEmpty() && Main.user.prioritet > 3) {
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION, "Дали сакате да ја избришете оваа ставка?", new ButtonType[]{ButtonType.YES, ButtonType.NO, ButtonType.CANCEL});
            alert.setTitle("Внимание!");
            alert.setHeaderText("");
            alert.showAndWait();
            if (alert.getResult() == ButtonType.YES) {
                // With row selection, each selected row gives one position. The bill table is not
                // changed inside the loop and is reloaded after it, so the row indexes stay valid
                // throughout.
                for (TablePosition pos : smetkaTable.getSelectionModel().getSelectedCells()) {
                    int i = pos.getRow();
                    Artikli art = smetkaTable.getItems().get(i);
                    // The stored row is matched by name, quantity and row number, and the shown
                    // total is then re-read from the database.
                    Main.con.deleteFromSmetkaMesara(art.getName(), art.getKolicina(), art.getRedenBr());
                    total = Main.con.getTotalRetail();
                    float percentage = 1 - (float) Main.con.getPopustRetail() / 100;

                    totalTxt.setText(String.valueOf(roundUp(total)));
                    if (smetkaTable.getItems().isEmpty()) {
                        btnPrint.setDisable(true);
                        btnAvans.setDisable(true);
                    }
                    // The deleted quantity goes back onto the shown stock, again only for a row
                    // visible under the current filter.
                    double newStock = stockMap.getOrDefault(art.getCode(), 0.0) + art.getKolicina();
                    stockMap.put(art.getCode(), newStock);
                    for (Artikli a : table.getItems()) {
                        if (a.getCode().equals(art.getCode())) {
                            a.setKolicina(newStock);
                            break;
                        }
                    }
                    table.refresh();
                }
                ObservableList<Artikli> ls = FXCollections.observableArrayList(Main.con.getSmetka());
                smetkaTable.getItems().clear();
                smetkaTable.getItems().addAll(ls);
            }
        } else {
            Alert alert = new Alert(Alert.AlertType.ERROR, "Овој корисник има приоритет помал од 3\nНе е дозволено бришење на ставки од сметка", new ButtonType[0]);
            alert.setTitle("Грешка!");
            alert.setHeaderText("");
            alert.showAndWait();
        }
    }

    /**
     * Delete key handler that leads to clickDelete, like the scene-wide filter from initialize.
     */
    public void deleteSmetka(KeyEvent keyEvent) {
        if (keyEvent.getCode().equals(KeyCode.DELETE)) {
            clickDelete();
        }
    }

    public void clickOEAdd() {
        clickOrgEd();
    }

    /**
     * Asks through a MessageBox owned by the primary stage; only YES starts printReceipt.
     */
    public void clickPrint() throws SQLException {
        final MessageBox dialog = new MessageBox(Alert.AlertType.CONFIRMATION, Main.primaryStage, "Дали сакате да испечатите фискална сметка?",ButtonType.YES, ButtonType.NO);
        dialog.setTitle("Внимание!");

        Optional<ButtonType> option = dialog.showAndWait();

        if (option.isPresent() && option.get() == ButtonType.YES) {
            printReceipt();
        }
    }

    /**
     * Enter in the name field focuses the article table with the first filtered row selected, so a
     * second Enter adds it through onPressed.
     */
    public void sortNamePressed(KeyEvent keyEvent) {
        if (keyEvent.getCode() == KeyCode.ENTER) {
            table.requestFocus();
            table.getSelectionModel().selectFirst();
        }
    }

    /**
     * Same as sortNamePressed, for the code field.
     */
    public void sortSifraPressed(KeyEvent keyEvent) {
        if (keyEvent.getCode() == KeyCode.ENTER) {
            table.requestFocus();
            table.getSelectionModel().selectFirst();
        }
    }

    public void clickExport() {
        Main.con.exportArtikli();
    }

    /**
     * Imports articles from a chosen file on a background thread under a modal cover, and reports
     * the result in an alert before the cover closes. A cancelled chooser does nothing.
     */
    public void clickImport() throws ParseException {
        FileChooser fc = new FileChooser();
        File selectedFile = fc.showOpenDialog(btnPrint.getScene().getWindow());
        if (selectedFile != null) {
            Task<Void> task = new Task<Void>() {
                @Override
                public Void call() throws Exception {
                    Main.con.importArtikliList(selectedFile);
                    return null;
                }
            };
            // As in printReceipt, the task makes no progress updates, so the bar stays
            // indeterminate.
            final ProgressBar pb = new ProgressBar(task.getProgress());
            pb.setMinWidth(100);
            pb.setProgress(0);
            pb.progressProperty().bind(task.progressProperty());
            Label label = new Label("Импортирање на податоци... Ве молиме почекајте");
            label.setAlignment(Pos.CENTER);
            VBox box = new VBox();
            box.setStyle("-fx-border-color: #000000");
            box.setAlignment(Pos.CENTER);
            box.setPadding(new Insets(20,20,20,20));
            box.getChildren().add(label);
            box.getChildren().add(pb);

            Scene scene = new Scene(box);
            Stage stage = new Stage();
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.initStyle(StageStyle.UNDECORATED);
            stage.setScene(scene);
            stage.show();

            Main.primaryStage.getScene().getRoot().setEffect(new GaussianBlur());
            task.setOnSucceeded(event -> {
                Alert alert = new Alert(Alert.AlertType.INFORMATION);
                alert.setHeaderText("Успешно импортирање на база!");
                alert.setTitle(null);
                alert.setContentText(null);
                alert.showAndWait();
                stage.close();
                Main.primaryStage.getScene().getRoot().setEffect(null);
            });
            task.setOnFailed(event -> {
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setHeaderText("Неуспешно импортирање на база!");
                alert.setTitle(null);
                alert.setContentText(null);
                alert.showAndWait();
                stage.close();
                Main.primaryStage.getScene().getRoot().setEffect(null);
                // The task's exception is printed after the alert has been closed.
                task.getException().printStackTrace();
            });
            Thread t = new Thread(task);
            t.start();
        }
    }

    public void clickLanguage() {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setResources(Main.resources);
            fxmlLoader.setLocation(getClass().getResource("Res/language.fxml"));
            Parent root = fxmlLoader.load();
            Scene scene = new Scene(root);
            Stage stage = new Stage();
            stage.setTitle(Main.resources.getString("language.title"));
            stage.setScene(scene);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void clickMinimize() {
        Main.primaryStage.setIconified(true);
    }

    public void clickMaximize() {
        if (Main.primaryStage.isMaximized()) {
            Main.primaryStage.setMaximized(false);
        } else {
            Main.primaryStage.setMaximized(true);
        }
    }

    public void clickClose() {
        Platform.exit();
    }

    /**
     * Passes the text area's content unchanged to Main.con.sqlCommand when OK is pressed. The area
     * replaces the dialog content, so the dialog's own editor is not used.
     */
    public void clickSQL() {
        TextInputDialog dialog = new TextInputDialog();
        Label lbl = new Label("SQL Command line");
        TextArea txt = new TextArea();
        lbl.setTextFill(Color.RED);
        VBox vbox = new VBox();
        vbox.getChildren().add(lbl);
        vbox.getChildren().add(txt);
        vbox.setSpacing(10);
        txt.requestFocus();
        dialog.getDialogPane().setContent(vbox);

        Optional<String> result = dialog.showAndWait();

        if (result.isPresent()) {
            Main.con.sqlCommand(txt.getText());
        }
    }

    /**
     * After a YES, asks for a date and prints the extended report for it. LocalDate.toString gives
     * yyyy-MM-dd, so removing the dashes yields the yyyyMMdd integer used for Main.den.date.
     * Cancel, or OK with no date picked, prints nothing.
     */
    public void clickPrintIzvestaj() throws ParseException, SQLException {
        int reportDateAsInt = 0;
        Alert al = new Alert(Alert.AlertType.CONFIRMATION, Main.resources.getString("print.report.content"), new ButtonType[]{ButtonType.YES, ButtonType.NO});
        al.setTitle(Main.resources.getString("menuitem.receiptsReport"));
        al.setHeaderText(null);
        al.setContentText(Main.resources.getString("print.report"));
        al.showAndWait();

        if (al.getResult() == ButtonType.YES) {
            TextInputDialog dialog = new TextInputDialog();
            Label lbl = new Label("Извештај за датум:");
            DatePicker picker = new DatePicker();

            lbl.setTextFill(Color.RED);
            dialog.setTitle("Внимание!");
            dialog.setHeaderText("Извештај по датум");
            VBox vbox = new VBox();
            vbox.getChildren().add(lbl);
            vbox.getChildren().add(picker);
            vbox.setSpacing(10);
            picker.requestFocus();
            dialog.getDialogPane().setContent(vbox);

            Optional<String> result = dialog.showAndWait();

            if (result.isPresent() && picker.getValue() != null) {
                String reportDate = picker.getValue().toString();
                reportDateAsInt = Integer.parseInt(reportDate.replaceAll("-", ""));
                PrintIzvestaj.printProsiren(reportDateAsInt);
            }
        }
    }
    /**
     * Same flow as clickPrintIzvestaj, ending in printSkraten.
     */
    public void clickPrintIzvestajSkraten() throws ParseException, SQLException {
        int reportDateAsInt = 0;
        Alert al = new Alert(Alert.AlertType.CONFIRMATION, Main.resources.getString("print.report.content"), new ButtonType[]{ButtonType.YES, ButtonType.NO});
        al.setTitle(Main.resources.getString("menuitem.receiptsReport"));
        al.setHeaderText(null);
        al.setContentText(Main.resources.getString("print.report"));
        al.showAndWait();

        if (al.getResult() == ButtonType.YES) {
            TextInputDialog dialog = new TextInputDialog();
            Label lbl = new Label("Извештај за датум:");
            DatePicker picker = new DatePicker();

            lbl.setTextFill(Color.RED);
            dialog.setTitle("Внимание!");
            dialog.setHeaderText("Извештај по датум");
            VBox vbox = new VBox();
            vbox.getChildren().add(lbl);
            vbox.getChildren().add(picker);
            vbox.setSpacing(10);
            picker.requestFocus();
            dialog.getDialogPane().setContent(vbox);

            Optional<String> result = dialog.showAndWait();

            if (result.isPresent() && picker.getValue() != null) {
                String reportDate = picker.getValue().toString();
                reportDateAsInt = Integer.parseInt(reportDate.replaceAll("-", ""));
                PrintIzvestaj.printSkraten(reportDateAsInt);
            }
        }
    }
    /**
     * WINDOW_MODAL without an owner blocks no other window. Unlike the other openers, a load
     * failure propagates to the caller as IOException.
     */
    public void clickIzvestaj() throws IOException {
        FXMLLoader fxmlLoader = new FXMLLoader();
        fxmlLoader.setResources(Main.resources);
        fxmlLoader.setLocation(getClass().getResource("Res/izvestaj.fxml"));
        Parent root = fxmlLoader.load();
        Scene scene = new Scene(root);
        Stage stage = new Stage();
        stage.initModality(Modality.WINDOW_MODAL);
        stage.setTitle(Main.resources.getString("sales.title"));
        stage.setScene(scene);
        stage.show();
    }

    /**
     * Turns the current bill into an invoice for a chosen client. Each summed bill row becomes a
     * stored Kartica, and so does each norm component of articles that have one. The invoice is
     * then printed, stored under a new number and shown in a preview, and the bill is cleared.
     * Cancelling a dialog or picking no client leaves the bill intact.
     */
    public void clickFaktura() throws ParseException, IOException, SQLException {
        Alert al = new Alert(Alert.AlertType.CONFIRMATION, Main.resources.getString("smetka.invoice"), new ButtonType[]{ButtonType.YES, ButtonType.NO,ButtonType.CANCEL});
        al.setTitle(Main.resources.getString("print.report.title"));
        al.setHeaderText(null);
        al.setContentText(Main.resources.getString("smetka.invoice.question"));
        al.showAndWait();
        if (al.getResult() == ButtonType.YES && !smetkaTable.getItems().isEmpty()) {
            list = Main.con.getSmetkaArtSumMesara();
            // One Kartica object is reused for every insert, so a field set in one pass keeps its
            // value in later passes unless it is set again; setKolicina, for example, is called
            // only for articles with a norm.
            Kartica kartica = new Kartica(0, "0", "", "", 0, "", 0, 0, 0, "", 0, "", 0, 0, "", "", 0, 0, "", "", 0, false, 0, 0, 0, 0, "", 0, 0, 0, "", 0);
            // total and popust are read before the dialogs; printFaktura later uses popust.
            total = Main.con.getTotalRetail();
            popust = Main.con.getPopustRetail();
            TextInputDialog dialog = new TextInputDialog();
            dialog.setTitle("Податоци за примач");
            dialog.setHeaderText("Податоци за примач:");
            VBox box = new VBox();
            ComboBox<Client> clientBox = new ComboBox<>();
            TextField dateTxt = new TextField();
            dateTxt.setPromptText("дд.ММ.гггг");
            ObservableList<Client> clientList = FXCollections.observableArrayList(Main.con.getClients());
            clientBox.setItems(clientList);
            box.getChildren().addAll(clientBox, dateTxt);
            dialog.getDialogPane().setContent(box);
            Optional<String> result = dialog.showAndWait();
            if (result.isPresent() && clientBox.getValue() != null) {
                int fakturaBr = Main.con.incrementFakturaBr();
                Client client = clientBox.getValue();
                int date;
                // An empty date field takes the work date. Text that UniDateConverter cannot
                // convert gives -1 and ends the method before any Kartica is stored.
                if (dateTxt.getText().isEmpty()){
                    date = Main.den.date;
                } else {
                    date = UniDateConverter.convertToDateInt(dateTxt.getText());
                    if (date == -1){
                        return;
                    }
                }
                // All rows of this invoice share one document number, from checkMaxBr for the
                // chosen date.
                int br = Main.con.checkMaxBr(date);
                for (Artikli a : list) {
                    boolean check = Main.con.checkNorm(a.getCode(), "");
                    if (check) {
                        ArrayList<Normativ> ls = Main.con.getNorm(a.getCode());
                        for (Normativ n : ls) {
                            kartica.setSifraArt(n.getSifraSur());
                            // Component quantity is the per-unit amount times the sold quantity:
                            // 0.2 per unit with 3 sold gives 0.6. Components are stored with zero
                            // total and zero price.
                            kartica.setKolicinaProd(n.getKolicina() * a.getKolicina());
                            kartica.setName(n.getName());
                            kartica.setDateProd(date);
                            kartica.setSmetkaBr(br);
                            kartica.setBrojDok("/");
                            kartica.setTarifa(a.getTarifaProdazna());
                            kartica.setMkProduct(a.isMkProduct());
                            kartica.setTime(a.getTime());
                            kartica.setPopust(popust);
                            kartica.setRabotnik(a.getKelner());
                            kartica.setFiscal(false);
                            kartica.setKomitent(client.toString());
                            kartica.setTotal(0);
                            kartica.setCenaRegularProdazna(0);
                            kartica.setTotalBezDDV();
                            Main.con.insertKartica(kartica,"");
                        }
                    }
                    kartica.setSifraArt(a.getCode());
                    kartica.setName(a.getName());
                    kartica.setKolicinaProd(a.getKolicina());
                    kartica.setDateProd(date);
                    kartica.setTotal(a.getTotal());
                    kartica.setSmetkaBr(br);
                    kartica.setBrojDok("/");
                    kartica.setTarifa(a.getTarifaProdazna());
                    kartica.setMkProduct(a.isMkProduct());
                    kartica.setTime(a.getTime());
                    kartica.setPopust(popust);
                    kartica.setCenaRegularProdazna(a.getCena());
                    kartica.setRabotnik(a.getKelner());
                    kartica.setFiscal(false);
                    kartica.setTotalBezDDV();
                    kartica.setKomitent(client.toString());
                    if (check) {
                        kartica.setKolicina(a.getKolicina());
                    }
                    // Each article row is stored and then tied to the invoice number with
                    // flagFaktura.
                    Main.con.insertKartica(kartica, "");
                    Main.con.flagFaktura(fakturaBr,kartica);
                }
                // Printing happens before insertFaktura. When auto logout is on, printFaktura also
                // logs out before the preview opens.
                printFaktura(list);

                // total here is the value read at the start, an int from getTotalRetail.
                Main.con.insertFaktura(fakturaBr,date,client.getEdb(),"",total,15,popust);

                Faktura faktura = Main.con.getFakturaByBroj(fakturaBr);
                FXMLLoader fxmlLoader = new FXMLLoader();
                fxmlLoader.setResources(Main.resources);
                fxmlLoader.setLocation(getClass().getResource("Res/fakturaPreview.fxml"));
                Parent root = fxmlLoader.load();

                FakturaPreviewController controller = fxmlLoader.getController();
                controller.setMessage("ФАКТУРА бр. ");
                fakturaDetails = Main.con.getFakturnaSmetka(faktura.getFakturaBr());
                controller.setKarticaList(fakturaDetails);
                controller.setClient(Main.con.getClientByEDB(faktura.getClientEDB()));
                controller.setFaktura(faktura);
                Scene scene = new Scene(root);
                Stage stage = new Stage();
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setTitle("Преглед на фактура");
                stage.setScene(scene);
                stage.show();
                // The bill is cleared only after the invoice and the preview are in place.
                Main.con.clearSmetkaMesara();
                smetkaTable.getItems().clear();
                btnPrint.setDisable(true);
                btnAvans.setDisable(true);
                totalTxt.setText("00");
                total = 0;
                popustLbl.setText("0%");
            }
        }
    }
    /**
     * Lays out an invoice as nested boxes and sends it to the default printer without a print
     * dialog. Company data comes from the first OE and the discount from the popust field set by
     * clickFaktura. Lines are placed in grid rows numbered by each row's getRedenBr.
     */
    public void printFaktura(ArrayList<Artikli> artikliList) throws ParseException {
        Printer printer = Printer.getDefaultPrinter();
        VBox outline = new VBox();
        GridPane artikliBox = new GridPane();
        VBox userBox = new VBox();
        VBox paymentInfo = new VBox();
        artikliBox.setAlignment(Pos.CENTER_LEFT);
        paymentInfo.setAlignment(Pos.TOP_RIGHT);
        artikliBox.setHgap(10);
        outline.setAlignment(Pos.CENTER);
        outline.setMaxWidth(printer.getDefaultPageLayout().getPaper().getWidth());
        OrgEd oe = Main.con.getFirstOE();

        Label companyName = new Label(Main.resources.getString("invoice.companyName") + " " + oe.getName());
        companyName.setStyle("-fx-font-size: 8px");
        Label address = new Label(Main.resources.getString("invoice.companyAddress") + " " + oe.getAddress());
        address.setStyle("-fx-font-size: 8px");
        Label danBroj = new Label(Main.resources.getString("invoice.taxNo") + " " + oe.getEdb());
        danBroj.setStyle("-fx-font-size: 8px");
        Label tSka = new Label(Main.resources.getString("invoice.acc") + " " + oe.getAccount());
        tSka.setStyle("-fx-font-size: 8px");
        Label title = new Label(Main.resources.getString("invoice.title"));
        title.setStyle("-fx-font-weight: bold; -fx-font-size: 11px");

        Date date = fmt.parse(String.valueOf(Main.den.date));
        String convertedDate = normalFmt.format(date);
        Label dateLabel = new Label(Main.resources.getString("invoice.date") + " " + convertedDate);
        Label timeLabel = new Label(Main.resources.getString("invoice.time") + " " + new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime()));
        dateLabel.setStyle("-fx-font-size: 7px");
        timeLabel.setStyle("-fx-font-size: 7px");
        Label Potpis = new Label(Main.resources.getString("invoice.signature"));
        Label PotpisLine = new Label("___________");
        outline.getChildren().add(companyName);
        outline.getChildren().add(address);
        outline.getChildren().add(danBroj);
        outline.getChildren().add(tSka);
        outline.getChildren().add(new Label("----------"));
        outline.getChildren().add(title);
        outline.getChildren().add(dateLabel);
        outline.getChildren().add(timeLabel);

        for (Artikli a : artikliList) {
            Label artikliName = new Label();
            Label artikliCena = new Label();
            Label artikliPopust = new Label();
            Label artikliTotal = new Label();
            artikliName.setText(a.getKolicina() + " x " + a.getName());
            artikliName.setMaxWidth(printer.getDefaultPageLayout().getPaper().getWidth() / 2);
            artikliCena.setText(String.valueOf(a.getCena()));
            artikliPopust.setText(popust + "%");
            // Line total after the discount: 45.50 × 3 = 136.5, and with 10% it prints 122.85, or
            // a close double, followed by the currency.
            double artTotal = a.getCena() * a.getKolicina();
            artikliTotal.setText((artTotal - ((artTotal * popust) / 100)) + Main.currency);
            artikliName.setStyle("-fx-font-size: 8px");
            artikliCena.setStyle("-fx-font-size: 8px");
            artikliPopust.setStyle("-fx-font-size: 8px");
            artikliTotal.setStyle("-fx-font-size: 8px");

            artikliBox.add(artikliName, 0, a.getRedenBr());
            artikliBox.add(artikliCena, 1, a.getRedenBr());
            artikliBox.add(artikliPopust, 2, a.getRedenBr());
            artikliBox.add(artikliTotal, 3, a.getRedenBr());
            artikliBox.setStyle("-fx-border-color: #000000; -fx-border-radius: 5px");
            artikliBox.setPadding(new Insets(2, 3, 2, 3));
        }
        // Subtotal and total use the same expression on the stored bill total, so both show the
        // same amount; the tax line shows only the currency.
        double total = Main.con.getTotalRetail();
        Label vkupnoLbl = new Label(Main.resources.getString("invoice.subtotal") + " " + (total - (total * popust) / 100) + " " + Main.currency);
        Label taxLbl = new Label(Main.resources.getString("invoice.tax") + " " + Main.currency);
        Label totalLbl = new Label(Main.resources.getString("invoice.total") + " " + (total - (total * popust) / 100) + " " + Main.currency);
        vkupnoLbl.setStyle("-fx-font-size: 8px");
        taxLbl.setStyle("-fx-font-size: 8px");
        totalLbl.setStyle("-fx-font-weight: bold; -fx-font-size: 10px");

        outline.getChildren().add(artikliBox);
        paymentInfo.getChildren().add(vkupnoLbl);
        paymentInfo.getChildren().add(taxLbl);
        paymentInfo.getChildren().add(totalLbl);
        outline.getChildren().add(paymentInfo);
        outline.getChildren().add(userBox);
        outline.getChildren().add(Potpis);
        outline.getChildren().add(PotpisLine);

        PrinterJob job = PrinterJob.createPrinterJob(printer);

        // Margins are 10% of the default printable width on the left and right and 5% of its
        // height at the top and bottom, applied to an A0 portrait layout.
        double marginLeftRight = printer.getDefaultPageLayout().getPrintableWidth() * 0.1;
        double marginTopBottom = printer.getDefaultPageLayout().getPrintableHeight() * 0.05;
        PageLayout pageLayout = printer.createPageLayout(Paper.A0, PageOrientation.PORTRAIT, marginLeftRight, marginLeftRight, marginTopBottom, marginTopBottom);
        job.getJobSettings().setPageLayout(pageLayout);
        boolean success = job.printPage(outline);

        // The job is ended only when printPage reports success.
        if (success) {
            job.endJob();
        }
        // With auto logout enabled, the session ends after each invoice print.
        if (Main.con.getAutoLogout()) {
            logOut();
        }
    }
    /**
     * Stores currency id 1 and shows the current total with the new currency text, for example 168
     * followed by it. The other three handlers do the same with ids 2, 3 and 4.
     */
    public void clickCurrencyMkd() {
        Main.con.setCurrency(1);
        Main.currency = Main.con.getCurrency();
        totalTxt.setText(total + " " + Main.currency);
    }

    public void clickCurrencyUsd() {
        Main.con.setCurrency(2);
        Main.currency = Main.con.getCurrency();
        totalTxt.setText(total + " " + Main.currency);
    }

    public void clickCurrencyEuro() {
        Main.con.setCurrency(3);
        Main.currency = Main.con.getCurrency();
        totalTxt.setText(total + " " + Main.currency);
    }

    public void clickCurrencyRsd() {
        Main.con.setCurrency(4);
        Main.currency = Main.con.getCurrency();
        totalTxt.setText(total + " " + Main.currency);
    }
    public void clickFakturi(){
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setResources(Main.resources);
            fxmlLoader.setLocation(getClass().getResource("Res/fakturi.fxml"));
            Parent root = fxmlLoader.load();
            Scene scene = new Scene(root);
            Stage stage = new Stage();
            // The controller is kept in Main.fakturiController so other code can reach the open
            // invoice list.
            Main.fakturiController = fxmlLoader.getController();
            stage.setTitle("Листа на Фактури");
            stage.setScene(scene);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public void clickClients(){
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
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Collects the data for a new OE in a form dialog and stores it on OK; the marked fields are
     * not checked for content here. The OE list is reloaded with every OE whether or not OK was
     * pressed.
     */
    public void clickOrgEd(){
        TextInputDialog dialog = new TextInputDialog();
        dialog.setTitle("Организациона единица");
        dialog.setHeaderText("Внесете нова организациона единица:");

        GridPane gridPane = new GridPane();
        gridPane.setHgap(10);
        gridPane.setVgap(10);
        gridPane.setPadding(new Insets(20,150, 10,10));
        TextField edbTxt = new TextField();
        edbTxt.setPromptText("ЕДБ/ЕМБГ*");
        TextField nameTxt = new TextField();
        nameTxt.setPromptText("Назив на орг. единица*");
        TextField accountTxt = new TextField();
        accountTxt.setPromptText("Трансакциска сметка");
        TextField addressTxt = new TextField();
        addressTxt.setPromptText("Адреса на клиент*");
        TextField cityTxt = new TextField();
        cityTxt.setPromptText("Град*");
        TextField postalTxt = new TextField();
        postalTxt.setPromptText("Поштенски број*");
        TextField codeTxt = new TextField();
        codeTxt.setPromptText("Шифра на орг. единица*");
        CheckBox ddvBox = new CheckBox("ДДВ обврзник");
        // Input longer than 13 characters is reverted to the previous text.
        edbTxt.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue.length() > 13){
                edbTxt.setText(oldValue);
            }
        });
        gridPane.add(codeTxt,0,0);
        gridPane.add(new Label(":"),1,0);
        gridPane.add(edbTxt,2,0);
        gridPane.add(nameTxt,0,1);
        gridPane.add(new Label(":"),1,1);
        gridPane.add(accountTxt,2,1);
        gridPane.add(addressTxt,0,2);
        gridPane.add(new Label(":"),1,2);
        gridPane.add(cityTxt,2,2);
        gridPane.add(postalTxt,0,3);
        gridPane.add(new Label(":"),1,3);
        gridPane.add(ddvBox,2,3);

        dialog.getDialogPane().setContent(gridPane);
        Optional<String> result = dialog.showAndWait();
        if (result.isPresent()) {
            Main.con.insertOE(codeTxt.getText(), nameTxt.getText(), edbTxt.getText(), accountTxt.getText(), addressTxt.getText(), cityTxt.getText(), postalTxt.getText(), ddvBox.isSelected());
        }
        OEList = FXCollections.observableArrayList(Main.con.getOE());
        OEBox.setItems(OEList);
    }
    public void clickProizvodstvo(){
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setResources(Main.resources);
            fxmlLoader.setLocation(getClass().getResource("Res/proizvodstvo.fxml"));
            javafx.scene.Parent root = fxmlLoader.load();
            Scene scene = new Scene(root);
            Stage stage = new Stage();
            stage.setTitle("Производство на Артикли");
            stage.setScene(scene);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void clickPunkt(){
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setLocation(getClass().getResource("Res/punkt.fxml"));
            Parent root = fxmlLoader.load();
            Scene scene = new Scene(root);
            Stage stage = new Stage();
            stage.setTitle("Листа на Пунктови");
            stage.setScene(scene);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public void clickRazliki(){
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setLocation(getClass().getResource("Res/popisniRazliki.fxml"));
            Parent root = fxmlLoader.load();
            Scene scene = new Scene(root);
            Stage stage = new Stage();
            stage.setTitle("Пописни Разлики");
            stage.setScene(scene);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public void clickLog(){
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setLocation(getClass().getResource("Res/workerLog.fxml"));
            Parent root = fxmlLoader.load();
            Scene scene = new Scene(root);
            Stage stage = new Stage();
            stage.setTitle("Дневник на Вработени");
            stage.setScene(scene);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void clickKelneri() {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setLocation(getClass().getResource("Res/kelneri.fxml"));
            Parent root = fxmlLoader.load();
            Scene scene = new Scene(root);
            Stage stage = new Stage();
            stage.setTitle("Промет по работник");
            stage.setScene(scene);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void clickClock() {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setResources(Main.resources);
            fxmlLoader.setLocation(getClass().getResource("Res/fiscalDateTime.fxml"));
            Parent root = fxmlLoader.load();
            Scene scene = new Scene(root);
            Stage stage = new Stage();
            stage.setTitle("Подесување на фискален датум и час");
            stage.setScene(scene);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void clickSubModule() {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setLocation(getClass().getResource("Res/submodules.fxml"));
            Parent root = fxmlLoader.load();
            Scene scene = new Scene(root);
            Stage stage = new Stage();
            stage.setTitle("Избор на помошни модули");
            stage.setScene(scene);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the chosen image at once from a file URI. It then stores the absolute path of
     * UserLogo.jpg in the working directory and copies the file there. A cancelled chooser changes
     * nothing.
     */
    public void clickLogo() throws SQLException, IOException {
        FileChooser fc = new FileChooser();
        File file = fc.showOpenDialog(btnLogIn.getScene().getWindow());
        if (file != null) {
            String path = "file:///" + file.getAbsolutePath();
            logoImage.setImage(new Image(path));
            File dest = new File("UserLogo.jpg");
            Main.con.updateLogo(dest.getAbsolutePath());
            SmetkaControl.copyFileUsingStream(file, dest);
        }
    }

    /**
     * Commits a quantity edit in the bill. The row is taken from the table's selection rather than
     * from the event. Its quantity and discounted total are updated and stored, the shown stock
     * moves by the difference, and the total is re-summed from the database rows.
     */
    public void onEditChanged(TableColumn.CellEditEvent<Artikli, Double> cellEditEvent) throws SQLException {
        Artikli art = smetkaTable.getSelectionModel().getSelectedItem();
        if (art == null) return;

        double oldQty = art.getKolicina();
        double newQty;
        try {
            newQty = Double.parseDouble(String.valueOf(cellEditEvent.getNewValue()));
        } catch (NumberFormatException e) {
            art.setKolicina(oldQty); // restore if invalid
            return;
        }

        art.setKolicina(newQty);
        // The line total carries the bill discount, as new rows do.
        art.setTotal(newQty * art.getCena() * (1 - (float) Main.con.getPopustRetail() / 100));
        Main.con.updateSmetkaKolicina(art);
        // Stock moves opposite to the quantity: raising 3 to 5 lowers the shown stock by 2.
        double diff = newQty - oldQty;
        updateStockQuantity(art.getCode(), -diff);
        ObservableList<Artikli> ls = FXCollections.observableArrayList(Main.con.getSmetka());
        // When the bill has no rows, the old total text stays.
        if (!ls.isEmpty()) {
            double c = 0;
            for (Artikli a : ls) {
                c += a.getTotal();
            }
            total = roundUp(c);
            totalTxt.setText(String.valueOf(total));
        }
    }

    /**
     * Adds delta to the first table row with the given code and to stockMap. Only rows that pass
     * the current filter are searched, and with no match neither the row nor stockMap changes.
     */
    private void updateStockQuantity(String sifraArt, double delta) {
        for (Artikli a : table.getItems()) {
            if (a.getCode().equals(sifraArt)) {
                double newQty = a.getKolicina() + delta;
                stockMap.put(a.getCode(), stockMap.getOrDefault(a.getCode(), 0.0) + delta);
                a.setKolicina(newQty);
                table.refresh();
                break;
            }
        }
    }


    /**
     * Enter with text sets the bill discount; Integer.parseInt throws NumberFormatException for
     * non-integer text. The value goes to updatePopustRetail before its sign is checked. The check
     * then decides whether the label, the total and the stored line totals are refreshed or a
     * warning is shown.
     */
    public void popustEnter(KeyEvent event) {
        if (event.getCode() == KeyCode.ENTER && !popustTxt.getText().isEmpty()) {
            Main.con.updatePopustRetail(Integer.parseInt(popustTxt.getText()));
            if (Integer.parseInt(popustTxt.getText()) >= 0) {
                popustLbl.setText(popustTxt.getText() + "%");
                popustTxt.clear();
                total = Main.con.getTotalRetail();
                double percentage = 1 - ((double) Main.con.getPopustRetail() / 100);
                totalTxt.setText(String.valueOf(roundUp(total)));
                ObservableList<Artikli> list = smetkaTable.getItems();
                ArrayList<Artikli> ls = new ArrayList<>(list);
                // The current rows are handed to updateTotalRetail after the new discount has been
                // stored.
                Main.con.updateTotalRetail(ls);
            } else {
                Alert al = new Alert(Alert.AlertType.WARNING);
                al.setTitle("Недозволена операција!");
                al.setHeaderText(null);
                al.setContentText("Дозволени се само позитивни вредности во полето за попуст");
                al.showAndWait();
                popustLbl.setText("0%");
            }
        }
    }

    public void clickKalo() {
    }

    /**
     * Takes an advance payment amount. A non-negative amount opens a preview with one Kartica per
     * bill row, a placeholder client and a document numbered by checkMaxBr for the work date, and
     * then clears the bill. Every parsed amount, negative ones included, is then printed through
     * printAdvanceReceipt, whose last argument is true only for a negative amount.
     */
    public void clickAvans() throws SQLException {
        TextInputDialog dialog = new TextInputDialog();
        dialog.setTitle("Аванс");
        dialog.setHeaderText("Износ на Аванс:");

        // Commas turn into dots while typing, as in the quantity dialog, so 12,5 parses as 12.5.
        dialog.getEditor().textProperty().addListener((observable, oldValue, newValue) -> {
            String dots = newValue.replaceAll(",", ".");
            dialog.getEditor().setText(dots);
        });

        Optional<String> result = dialog.showAndWait();
        String kol = dialog.getEditor().getText();

        if (!kol.isEmpty() && result.isPresent()) {
            try {
                double amount = Double.parseDouble(kol);

                if (amount >= 0) {
                    FXMLLoader fxmlLoader = new FXMLLoader();
                    fxmlLoader.setResources(Main.resources);
                    fxmlLoader.setLocation(getClass().getResource("Res/fakturaPreview.fxml"));
                    Parent root = fxmlLoader.load();

                    FakturaPreviewController controller = fxmlLoader.getController();
                    controller.setMessage("ЗАКЛУЧНИЦА бр. ");
                    controller.setAvans(Double.parseDouble(kol));

                    ArrayList<Kartica> avansDetails = new ArrayList<>();
                    for (Artikli s : smetkaTable.getItems()) {
                        Kartica kar = new Kartica(0, "", "", s.getName(), 0, s.getMerka(), 0, Main.den.date, s.getKolicina(), "/", 0, "", s.getCena(),
                                s.getSmetkaBr(), s.getTarifaProdazna(), s.getCode(), s.getTotal(), 0, "", "", 0, true, 0, 0, 0, 0, "", 0, 0, 0, "", 0);
                        kar.setTotalBezDDV();
                        avansDetails.add(kar);
                    }

                    controller.setKarticaList(avansDetails);
                    controller.setClient(new Client("0", "Авансен плаќач", "Непозната адреса", "", "", "", false, "/"));
                    controller.setFaktura(new Faktura(0, "0", "", "", 0, "", 0, 0, 0, "", 0, "", 0, 0, "", "", 0, 0, "", "", 0, false, 0, 0, 0, 0, "", 0, 0, 0, "", 0,
                            new SimpleIntegerProperty(Main.con.checkMaxBr(Main.den.date)),new SimpleIntegerProperty(0),new SimpleStringProperty(""),
                            new SimpleStringProperty(""),new SimpleIntegerProperty(Main.den.date), new SimpleIntegerProperty(0)));

                    Scene scene = new Scene(root);
                    Stage stage = new Stage();
                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setTitle("Преглед на фактура");
                    stage.setScene(scene);
                    stage.show();

                    Main.con.clearSmetkaMesara();
                    ObservableList<Artikli> ls = FXCollections.observableArrayList(Main.con.getSmetka());
                    // A new list replaces the bill table's items. The other methods reach the
                    // items through getItems, so they see the new list.
                    smetkaTable.setItems(ls);
                }

                Receipt.printAdvanceReceipt(kol, cardBox.isSelected(), !(amount >= 0));

            } catch (NumberFormatException e) {
                // Text that is not a number shows an error, and nothing is stored or printed.
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle("Грешка");
                alert.setHeaderText("Невалиден внес");
                alert.setContentText("Ве молиме внесете број.");
                alert.showAndWait();

            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }
    public static class LoginResult {
        public boolean logged;
        public List<Artikli> artikli;
        public User user;
        public int trialDate;
        public List<Artikli> smetkaList;
    }

}
