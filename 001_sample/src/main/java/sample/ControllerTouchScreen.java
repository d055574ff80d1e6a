/*
 * Runs the main window of a touch-screen till. It logs an operator in by password, keeps five
 * parallel bills per sector in tabs, and fills product tabs with buttons that add articles to the
 * selected bill. It closes a bill as a fiscal receipt, an invoice, order slips per punkt and a
 * delivery slip. Bill data lives in the database behind Main.con: the static sector and id fields
 * choose the bill, tempTable is its table, and each change reloads that table and the total label
 * from the database. initialize wires the view, and logIn must run before bill actions, since it
 * sets tempTable and enables the controls that logOut later disables. Fiscal-device commands are
 * written to small command files and handed to external programs, and the other menu entries open
 * FXML windows that are enabled by user priority and module.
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import javafx.animation.FadeTransition;
import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.print.PageLayout;
import javafx.print.PageOrientation;
import javafx.print.Paper;
import javafx.print.Printer;
import javafx.print.PrinterJob;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.PasswordField;
import javafx.scene.control.ScrollBar;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.scene.effect.DropShadow;
import javafx.scene.effect.GaussianBlur;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.SwipeEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundImage;
import javafx.scene.layout.BackgroundPosition;
import javafx.scene.layout.BackgroundRepeat;
import javafx.scene.layout.BackgroundSize;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.TilePane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;
import javafx.util.converter.DoubleStringConverter;

import org.controlsfx.control.textfield.AutoCompletionBinding;
import org.controlsfx.control.textfield.TextFields;

import sample.CustomElements.CustomButton;
import sample.CustomElements.UniDateConverter;
import sample.Interfaces.PrintIzvestaj;
import sample.Interfaces.Receipt;
import sample.Objects.Artikli;
import sample.Objects.Client;
import sample.Objects.Kartica;
import sample.Objects.Normativ;
import sample.Objects.OrgEd;

public class ControllerTouchScreen {

    /**
     * Allows one nabavka window at a time. clickNabavka brings this stage forward while it is
     * showing, and its onHidden handler clears the field, so the next call builds a fresh window
     * instead of focusing a closed one.
     */
    private Stage nabavkaStage;
    /**
     * Autocompletion bound to the client dialog's editor in clickFaktura. It is kept so the
     * previous binding can be disposed before a new one is created, which leaves a single
     * suggestion list on the editor even when focus returns to it several times.
     */
    private AutoCompletionBinding<Client> komitentBinding;

    @FXML
    TextField popust1, popust2, popust3, popust4, popust5;
    @FXML
    TabPane tabPane, smetkaPane;
    @FXML
    TableView<Artikli> smetkaTable, smetkaTable2, smetkaTable3, smetkaTable4, smetkaTable5;
    @FXML
    TableColumn<Artikli, String> nazivSCol, nazivSCol1, nazivSCol11, nazivSCol12, nazivSCol13;
    @FXML
    TableColumn<Artikli, Double> kolicinaSCol, kolicinaSCol1, kolicinaSCol11, kolicinaSCol12, kolicinaSCol13;
    @FXML
    TableColumn<Artikli, Double> cenaSCol, cenaSCol1, cenaSCol11, cenaSCol12, cenaSCol13;
    @FXML
    TableColumn<Artikli, Integer> redenBrCol, redenBrCol1, redenBrCol11, redenBrCol12, redenBrCol13;
    @FXML
    TableColumn<Artikli, String> sifraCol, sifraCol1, sifraCol11, sifraCol12, sifraCol13;
    @FXML
    TableColumn<Artikli, String> punktCol, punktCol1, punktCol11, punktCol12, punktCol13;
    @FXML
    TableColumn<Artikli, Boolean> markerSCol, markerSCol1, markerSCol11, markerSCol12, markerSCol13;
    @FXML
    TableColumn<Object, Button> dodatociSCol, dodatociSCol1, dodatociSCol11, dodatociSCol12, dodatociSCol13;
    @FXML
    Button btnLogIn, btnPrint, btnEnd, btnDelete, btnMinus, btnMarker, btnFaktura;
    @FXML
    PasswordField edtPass;
    @FXML
    Label usernameTxt;
    @FXML
    Menu menuCurrency;
    @FXML
    MenuItem menuitemUser, menuitemArtikli, menuitemSettings, menuitemStorno, menuitemFiskal, mItemCenovnik, mItemNewUser, mItemLogOut, mItemKartica, menuItemHelp, mItemImport, mItemExport, mItemSystem, mItemModule, mItemNabavka, mItemCDI1, mItemCDI2, mItemCDI3, mItemPeriodicen, mItemCasovnik, menuItemFiscalPrinter, menuItemPari, mItemNewArtikl, mItemLageri, mItemSmetkiList, mItemTimer, mItemSQL, mItemIzvestaj, mItemIzvestajPrint, languageMenuItem, mItemClients, mItemOrgEd, mItemRazliki, mItemPunkt, mItemLog, mItemFakturi, mItemKelneri, mItemMainModule, menuServer, mItemProizvodstvo, mItemIzvestajPrintSkraten;
    @FXML
    CheckMenuItem mItemCheck, mItemServer;
    @FXML
    CheckBox dostavaBox, cardBox;
    @FXML
    HBox hbox, customCloseBtn, customMaximizeBtn, customMinimizeBtn, warningBox;
    @FXML
    VBox vbox, sideBox, rightBox;
    @FXML
    private Label popUp;
    @FXML
    Label totalTxt, licenceLbl, warningLbl, workFiscalLbl, workDateLbl, rankTxt = new Label();
    @FXML
    MenuBar mBar;

    /**
     * Discount percent last read by a handler. clickFaktura and the enterN handlers set it from
     * the database, printFaktura prints it on every line, and printDostava overwrites it with each
     * article's own discount, so its value depends on which of them ran last.
     */
    private int popust;
    public static String etq;
    private boolean logged;
    /**
     * Total of the current bill, kept static and shared. The currency handlers redraw it with the
     * new symbol, and printReceipt and clickFaktura reset it to 0 once a bill is closed.
     */
    public static int total = 0;
    /**
     * Pattern with exactly two fraction digits, used only by roundUp, which reads the last two
     * characters of the formatted text. With ## the integer part may be empty, so 0.5 formats as
     * .50, and the last two digits stay the same.
     */
    private static final DecimalFormat f = new DecimalFormat("##.00");
    /**
     * yyyyMMdd pattern that turns dates into the eight-digit numbers stored in Main.den.date and
     * in the licence and trial dates. Compared as ints, those numbers sort in calendar order,
     * which the licence check depends on.
     */
    private DateFormat fmt = new SimpleDateFormat("yyyyMMdd");
    /**
     * Display pattern dd.MM.yyyy for the working-date label, the end-of-day question and the
     * printed slips.
     */
    private final DateFormat normalFmt = new SimpleDateFormat("dd.MM.yyyy");
    /**
     * Taken when the controller is built, so it starts at the system date. logIn moves it one day
     * ahead when today is already closed, and clickEnd takes the next working date from it.
     */
    private Calendar cld = Calendar.getInstance();
    /**
     * dt is the system date as yyyyMMdd text: set in initialize, advanced together with cld in
     * logIn, and compared with Main.den.date to decide on the date warning. newDate holds the last
     * trial end that was written.
     */
    private String dt, newDate;
    CustomRedMouseHandler customRedHandler = new CustomRedMouseHandler();
    TilePane tilePane = new TilePane();
    /**
     * Number of the selected bill, from 1 to 5. Together with sector it keys every bill query and
     * update (getSmetkaArt, getTotal, getPopust, clearSmetka and others). Being static, one value
     * is shared by all instances of this controller.
     */
    static int id = 1;
    /**
     * Sector key for bill queries. This code never changes it from "0", and the enterN discount
     * handlers pass "0" directly instead of reading the field.
     */
    static String sector = "0";
    /**
     * Table of the current bill. logIn sets it to the first table and each tab switch sets it to
     * the selected one. clickMinus, clickUndo, clickMarker, printReceipt, clickFaktura and the F5
     * shortcut act on it, so it stays null until one of those two setters has run.
     */
    TableView<Artikli> tempTable;
    private boolean initialSwitch = false;
    /**
     * Pane scrolled by swipeEffect. It must hold a laid-out ScrollPane with a vertical bar before
     * swipeEffect is called, or the bar lookup returns null and the call fails.
     */
    ScrollPane btnPane;

    /**
     * Called once by FXMLLoader. It sets up the auto-logout toggle and the bill-tab listener, the
     * window drag, the columns of all five tables, the fiscal and working-date labels, the
     * deferred licence check, the product tabs, the F5 shortcut, the hover styles and the first
     * table's filters. A ParseException comes from Main.den.date not parsing as yyyyMMdd, and a
     * SQLException from the database calls.
     */
    public void initialize() throws ParseException, SQLException {
        // The check item starts from the stored auto-logout flag, and each toggle is saved at
        // once. A failed save surfaces as an unchecked RuntimeException thrown from the listener.
        // printReceipt and clickFaktura read the stored flag to decide whether to log out after a
        // bill.
        mItemCheck.setSelected(Main.con.getAutoLogout());
        mItemCheck.selectedProperty().addListener((observable, oldValue, newValue) -> {
            try {
                Main.con.toggleAutoLogout(newValue);
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        });
        // Tab 0 is selected before the listener below is added, so startup does not run the
        // listener. That is why logIn loads the first bill itself and why the first table gets its
        // filters at the end of this method.
        smetkaPane.getSelectionModel().select(0);
        // On each switch, tab index 0 to 4 becomes bill id 1 to 5. The product-button handler is
        // pointed at the new table and id so taps add to that bill, the lines are reloaded from
        // the database, and the total and the tab's discount field are refreshed.
        smetkaPane.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            Node selectedContent = newValue.getContent();
            initialSwitch = true;
            switch (smetkaPane.getSelectionModel().getSelectedIndex()) {
                case 0:
                    CustomFastFoodButtonHandler.setId(1);
                    // The tab content is searched by the .table-view style class and the first
                    // match is taken, so each bill tab must contain exactly its own table as the
                    // first TableView in its content.
                    tempTable = (TableView<Artikli>) selectedContent.lookup(".table-view");
                    // setTable and setId must both change before the next product tap. Otherwise a
                    // tap would add the article to the previous bill, or add it to one bill while
                    // it is shown in another table.
                    CustomFastFoodButtonHandler.setTable(tempTable);
                    id = 1;
                    ObservableList<Artikli> ls = FXCollections.observableArrayList(Main.con.getSmetkaArt(sector, id));
                    tempTable.getItems().removeAll();
                    tempTable.getItems().setAll(ls);
                    // The discount is a whole percent, and getTotal already applies it: with 10%,
                    // a bill of 250 is shown as 225.
                    totalTxt.setText((Main.con.getTotal(sector, id) + " " + Main.currency));
                    // Only the discount field of the selected tab is refreshed. The other four
                    // keep whatever they last showed until their own tab is selected.
                    popust1.setText(String.valueOf(Main.con.getPopust(sector, id)));
                    break;
                case 1:
                    CustomFastFoodButtonHandler.setId(2);
                    tempTable = (TableView<Artikli>) selectedContent.lookup(".table-view");
                    CustomFastFoodButtonHandler.setTable(tempTable);
                    id = 2;
                    ls = FXCollections.observableArrayList(Main.con.getSmetkaArt(sector, id));
                    tempTable.getItems().removeAll();
                    tempTable.getItems().setAll(ls);
                    totalTxt.setText((Main.con.getTotal(sector, id) + " " + Main.currency));
                    popust2.setText(String.valueOf(Main.con.getPopust(sector, id)));
                    break;
                case 2:
                    CustomFastFoodButtonHandler.setId(3);
                    tempTable = (TableView<Artikli>) selectedContent.lookup(".table-view");
                    CustomFastFoodButtonHandler.setTable(tempTable);
                    id = 3;
                    ls = FXCollections.observableArrayList(Main.con.getSmetkaArt(sector, id));
                    tempTable.getItems().removeAll();
                    tempTable.getItems().setAll(ls);
                    totalTxt.setText((Main.con.getTotal(sector, id) + " " + Main.currency));
                    popust3.setText(String.valueOf(Main.con.getPopust(sector, id)));
                    break;
                case 3:
                    CustomFastFoodButtonHandler.setId(4);
                    tempTable = (TableView<Artikli>) selectedContent.lookup(".table-view");
                    CustomFastFoodButtonHandler.setTable(tempTable);
                    id = 4;
                    ls = FXCollections.observableArrayList(Main.con.getSmetkaArt(sector, id));
                    tempTable.getItems().removeAll();
                    tempTable.getItems().setAll(ls);
                    totalTxt.setText((Main.con.getTotal(sector, id) + " " + Main.currency));
                    popust4.setText(String.valueOf(Main.con.getPopust(sector, id)));
                    break;
                case 4:
                    CustomFastFoodButtonHandler.setId(5);
                    tempTable = (TableView<Artikli>) selectedContent.lookup(".table-view");
                    CustomFastFoodButtonHandler.setTable(tempTable);
                    id = 5;
                    ls = FXCollections.observableArrayList(Main.con.getSmetkaArt(sector, id));
                    tempTable.getItems().removeAll();
                    tempTable.getItems().setAll(ls);
                    totalTxt.setText((Main.con.getTotal(sector, id) + " " + Main.currency));
                    popust5.setText(String.valueOf(Main.con.getPopust(sector, id)));
                    break;
            }
            // This runs on every tab switch, so these filters are added only the first time a
            // table is selected.
            if (tempTable.getProperties().putIfAbsent("billFilters", Boolean.TRUE) == null) {
                // Escape on a bill table asks whether to leave the application. Only YES calls
                // Platform.exit, while NO, CANCEL and closing the dialog leave everything as it
                // was.
                tempTable.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
                    if (event.getCode() == KeyCode.ESCAPE) {
                        Alert al = new Alert(Alert.AlertType.CONFIRMATION, "Внимание!!!", ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
                        al.setTitle("Внимание!!!");
                        al.setHeaderText(null);
                        al.setContentText("Дали сакате да излезете од апликацијата?");
                        al.showAndWait();
                        if (al.getResult() == ButtonType.YES) {
                            Platform.exit();
                        }
                    }
                });
                // Multiple selection lets clickMinus remove several lines in one go. A double
                // click selects every line, so a double click followed by the minus button empties
                // the bill.
                tempTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
                tempTable.addEventFilter(MouseEvent.MOUSE_CLICKED, event -> {
                    if (event.getClickCount() == 2) {
                        tempTable.getSelectionModel().selectAll();
                    }
                });
            }
        });

        // Drags the window by its menu bar. Each press installs a fresh drag handler that
        // remembers where the press landed within the scene, and the stage's top-left is set to
        // the pointer's screen position minus that offset. A press at scene x 40 dragged to screen
        // x 500 puts the stage at x 460. A maximized window is never moved.
        mBar.setOnMousePressed(pressEvent -> {
            mBar.setOnMouseDragged(event -> {
                if (!Main.primaryStage.isMaximized()) {
                    Main.primaryStage.setX(event.getScreenX() - pressEvent.getSceneX());
                    Main.primaryStage.setY(event.getScreenY() - pressEvent.getSceneY());
                }
            });
        });
        // Focus starts in the password field, so the operator can type the password straight away.
        edtPass.requestFocus();
        // PropertyValueFactory reads each Artikli property by name, through a property method or a
        // getter. If the name stops matching, the column shows empty cells without any error, so
        // renaming those members needs these strings updated in all five column sets.
        nazivSCol.setCellValueFactory(new PropertyValueFactory<>("name"));
        kolicinaSCol.setCellValueFactory(new PropertyValueFactory<>("kolicina"));
        // Quantity cells are editable text cells. DoubleStringConverter turns the typed text into
        // a Double, gives null for blank text, and throws NumberFormatException for text that is
        // not a number.
        kolicinaSCol.setCellFactory(TextFieldTableCell.forTableColumn(new DoubleStringConverter()));
        cenaSCol.setCellValueFactory(new PropertyValueFactory<>("cena"));

        redenBrCol.setCellValueFactory(new PropertyValueFactory<>("redenBr"));
        sifraCol.setCellValueFactory(new PropertyValueFactory<>("code"));

        markerSCol.setCellValueFactory(new PropertyValueFactory<>("marker"));
        punktCol.setCellValueFactory(new PropertyValueFactory<>("punkt"));

        // Each add-on cell owns one "+-" button, made once when the cell is created. Cells are
        // reused for different rows as the table scrolls, so the action looks up its row at click
        // time instead of storing it.
        dodatociSCol.setCellFactory((TableColumn<Object, Button> column) -> {
            TableCell<Object, Button> cell = new TableCell<Object, Button>() {
                private final Button btn = new Button("+-");

                {
                    btn.setStyle("-fx-background-color:  radial-gradient(center 50% 0%, radius 100%, #EBECEE, #DADBDD); -fx-border-color: #e8e8e8; -fx-border-radius: 10px; -fx-background-radius: 10px");
                    btn.addEventHandler(MouseEvent.ANY, new CustomWhiteMouseHandler());
                    btn.setMinWidth(100);
                    btn.setOnAction(event -> {
                        // The row index is read against tempTable, the table of the visible tab,
                        // which is the only tab whose buttons can be clicked. The index is a
                        // position in the items list, not the redenBr shown in the table.
                        TableRow row = getTableRow();
                        Artikli art = (Artikli) tempTable.getItems().get(row.getIndex());
                        // The Normativ rows for the article's code fill the add-on window.
                        // setList, createBoxes and setRedenBr can only follow load, because the
                        // controller instance exists only once the FXML has been loaded.
                        ArrayList<Normativ> norm = Main.con.getNorm(art.getCode());
                        FXMLLoader fxmlLoader = new FXMLLoader();
                        fxmlLoader.setLocation(getClass().getResource("Res/dodatoci.fxml"));
                        Parent root;
                        try {
                            root = (Parent) fxmlLoader.load();
                        } catch (IOException e) {
                            // A missing or broken FXML resource ends the click with an unchecked
                            // exception, and no message is shown to the user.
                            throw new RuntimeException(e);
                        }
                        DodatociController controller = fxmlLoader.getController();
                        controller.setList(norm, art.getCode());
                        controller.createBoxes(norm);
                        // The line's redenBr identifies which bill line the add-ons belong to.
                        // clickMarker later reads them back with getKomentar by code and redenBr
                        // and prints them under the line.
                        controller.setRedenBr(art.getRedenBr());
                        Scene scene = new Scene(root);
                        Stage stage = new Stage();
                        stage.initModality(Modality.WINDOW_MODAL);
                        stage.initStyle(StageStyle.UNIFIED);
                        stage.setTitle("Листа на додатоци");
                        stage.setScene(scene);
                        // The window is placed by an offset from the tab pane's lower-right corner
                        // in scene coordinates. With maxX 1200 and maxY 900 it opens at x 700 and
                        // y 550.
                        Bounds boundsInScene = tabPane.localToScene(tabPane.getBoundsInLocal());

                        stage.setX(boundsInScene.getMaxX() - 500);
                        stage.setY(boundsInScene.getMaxY() - 350);
                        stage.show();
                    });
                }

                @Override
                public void updateItem(Button item, boolean empty) {
                    super.updateItem(item, empty);
                    // Rows past the end of the items are empty and show no button, so a click can
                    // never index past the list.
                    if (empty) {
                        setGraphic(null);
                    } else {
                        setAlignment(Pos.CENTER);
                        setGraphic(btn);
                    }
                }
            };
            return cell;
        });

        nazivSCol1.setCellValueFactory(new PropertyValueFactory<>("name"));
        kolicinaSCol1.setCellValueFactory(new PropertyValueFactory<>("kolicina"));
        kolicinaSCol1.setCellFactory(TextFieldTableCell.forTableColumn(new DoubleStringConverter()));

        cenaSCol1.setCellValueFactory(new PropertyValueFactory<>("cena"));

        redenBrCol1.setCellValueFactory(new PropertyValueFactory<>("redenBr"));
        sifraCol1.setCellValueFactory(new PropertyValueFactory<>("code"));

        markerSCol1.setCellValueFactory(new PropertyValueFactory<>("marker"));
        punktCol1.setCellValueFactory(new PropertyValueFactory<>("punkt"));

        // Same add-on cell as for the first column set. Each call to the factory builds an
        // independent cell and button, so the five tables never share button instances or
        // handlers.
        dodatociSCol1.setCellFactory((TableColumn<Object, Button> column) -> {
            TableCell<Object, Button> cell = new TableCell<Object, Button>() {
                private final Button btn = new Button("+-");

                {
                    btn.setStyle("-fx-background-color:  radial-gradient(center 50% 0%, radius 100%, #EBECEE, #DADBDD); -fx-border-color: #e8e8e8; -fx-border-radius: 10px; -fx-background-radius: 10px");
                    btn.addEventHandler(MouseEvent.ANY, new CustomWhiteMouseHandler());
                    btn.setMinWidth(100);
                    btn.setOnAction(event -> {
                        TableRow row = getTableRow();
                        // tempTable, not the table that owns this column, resolves the row. This
                        // holds because the visible tab's table is always the one in tempTable
                        // once a tab has been selected.
                        Artikli art = (Artikli) tempTable.getItems().get(row.getIndex());
                        ArrayList<Normativ> norm = Main.con.getNorm(art.getCode());
                        FXMLLoader fxmlLoader = new FXMLLoader();
                        fxmlLoader.setLocation(getClass().getResource("Res/dodatoci.fxml"));
                        Parent root;
                        try {
                            root = (Parent) fxmlLoader.load();
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                        DodatociController controller = fxmlLoader.getController();
                        controller.setList(norm, art.getCode());
                        controller.createBoxes(norm);
                        controller.setRedenBr(art.getRedenBr());
                        Scene scene = new Scene(root);
                        Stage stage = new Stage();
                        stage.initModality(Modality.WINDOW_MODAL);
                        stage.initStyle(StageStyle.UNIFIED);
                        stage.setTitle("Листа на додатоци");
                        stage.setScene(scene);
                        Bounds boundsInScene = tabPane.localToScene(tabPane.getBoundsInLocal());

                        stage.setX(boundsInScene.getMaxX() - 500);
                        stage.setY(boundsInScene.getMaxY() - 350);
                        stage.show();
                    });
                }

                @Override
                public void updateItem(Button item, boolean empty) {
                    super.updateItem(item, empty);
                    if (empty) {
                        setGraphic(null);
                    } else {
                        setAlignment(Pos.CENTER);
                        setGraphic(btn);
                    }
                }
            };
            return cell;
        });

        nazivSCol11.setCellValueFactory(new PropertyValueFactory<>("name"));
        kolicinaSCol11.setCellValueFactory(new PropertyValueFactory<>("kolicina"));
        kolicinaSCol11.setCellFactory(TextFieldTableCell.forTableColumn(new DoubleStringConverter()));

        cenaSCol11.setCellValueFactory(new PropertyValueFactory<>("cena"));

        redenBrCol11.setCellValueFactory(new PropertyValueFactory<>("redenBr"));
        sifraCol11.setCellValueFactory(new PropertyValueFactory<>("code"));

        markerSCol11.setCellValueFactory(new PropertyValueFactory<>("marker"));
        punktCol11.setCellValueFactory(new PropertyValueFactory<>("punkt"));

        // Third copy of the add-on cell factory, the same as the others. A change to how add-ons
        // are opened has to be made in all five factories to keep the bill tabs alike.
        dodatociSCol11.setCellFactory((TableColumn<Object, Button> column) -> {
            TableCell<Object, Button> cell = new TableCell<Object, Button>() {
                private final Button btn = new Button("+-");

                {
                    btn.setStyle("-fx-background-color:  radial-gradient(center 50% 0%, radius 100%, #EBECEE, #DADBDD); -fx-border-color: #e8e8e8; -fx-border-radius: 10px; -fx-background-radius: 10px");
                    btn.addEventHandler(MouseEvent.ANY, new CustomWhiteMouseHandler());
                    btn.setMinWidth(100);
                    btn.setOnAction(event -> {
                        TableRow row = getTableRow();
                        Artikli art = (Artikli) tempTable.getItems().get(row.getIndex());
                        ArrayList<Normativ> norm = Main.con.getNorm(art.getCode());
                        FXMLLoader fxmlLoader = new FXMLLoader();
                        // getClass() here is the anonymous cell class, which sits in package
                        // sample, so the relative path Res/dodatoci.fxml resolves against that
                        // package, as it does in the other window openers.
                        fxmlLoader.setLocation(getClass().getResource("Res/dodatoci.fxml"));
                        Parent root;
                        try {
                            root = (Parent) fxmlLoader.load();
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                        DodatociController controller = fxmlLoader.getController();
                        controller.setList(norm, art.getCode());
                        controller.createBoxes(norm);
                        controller.setRedenBr(art.getRedenBr());
                        Scene scene = new Scene(root);
                        Stage stage = new Stage();
                        stage.initModality(Modality.WINDOW_MODAL);
                        stage.initStyle(StageStyle.UNIFIED);
                        stage.setTitle("Листа на додатоци");
                        stage.setScene(scene);
                        Bounds boundsInScene = tabPane.localToScene(tabPane.getBoundsInLocal());

                        stage.setX(boundsInScene.getMaxX() - 500);
                        stage.setY(boundsInScene.getMaxY() - 350);
                        stage.show();
                    });
                }

                @Override
                public void updateItem(Button item, boolean empty) {
                    super.updateItem(item, empty);
                    if (empty) {
                        setGraphic(null);
                    } else {
                        setAlignment(Pos.CENTER);
                        setGraphic(btn);
                    }
                }
            };
            return cell;
        });

        nazivSCol12.setCellValueFactory(new PropertyValueFactory<>("name"));
        kolicinaSCol12.setCellValueFactory(new PropertyValueFactory<>("kolicina"));
        kolicinaSCol12.setCellFactory(TextFieldTableCell.forTableColumn(new DoubleStringConverter()));

        cenaSCol12.setCellValueFactory(new PropertyValueFactory<>("cena"));

        redenBrCol12.setCellValueFactory(new PropertyValueFactory<>("redenBr"));
        sifraCol12.setCellValueFactory(new PropertyValueFactory<>("code"));

        markerSCol12.setCellValueFactory(new PropertyValueFactory<>("marker"));
        punktCol12.setCellValueFactory(new PropertyValueFactory<>("punkt"));

        // Fourth copy of the add-on cell factory, the same as the others.
        dodatociSCol12.setCellFactory((TableColumn<Object, Button> column) -> {
            TableCell<Object, Button> cell = new TableCell<Object, Button>() {
                private final Button btn = new Button("+-");

                {
                    btn.setStyle("-fx-background-color:  radial-gradient(center 50% 0%, radius 100%, #EBECEE, #DADBDD); -fx-border-color: #e8e8e8; -fx-border-radius: 10px; -fx-background-radius: 10px");
                    btn.addEventHandler(MouseEvent.ANY, new CustomWhiteMouseHandler());
                    btn.setMinWidth(100);
                    btn.setOnAction(event -> {
                        TableRow row = getTableRow();
                        Artikli art = (Artikli) tempTable.getItems().get(row.getIndex());
                        ArrayList<Normativ> norm = Main.con.getNorm(art.getCode());
                        FXMLLoader fxmlLoader = new FXMLLoader();
                        fxmlLoader.setLocation(getClass().getResource("Res/dodatoci.fxml"));
                        Parent root;
                        try {
                            root = (Parent) fxmlLoader.load();
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                        DodatociController controller = fxmlLoader.getController();
                        controller.setList(norm, art.getCode());
                        controller.createBoxes(norm);
                        controller.setRedenBr(art.getRedenBr());
                        Scene scene = new Scene(root);
                        Stage stage = new Stage();
                        stage.initModality(Modality.WINDOW_MODAL);
                        stage.initStyle(StageStyle.UNIFIED);
                        // show() returns at once, so the click handler finishes while the add-on
                        // window stays open, and the table can still be used behind it.
                        stage.setTitle("Листа на додатоци");
                        stage.setScene(scene);
                        Bounds boundsInScene = tabPane.localToScene(tabPane.getBoundsInLocal());

                        stage.setX(boundsInScene.getMaxX() - 500);
                        stage.setY(boundsInScene.getMaxY() - 350);
                        stage.show();
                    });
                }

                @Override
                public void updateItem(Button item, boolean empty) {
                    super.updateItem(item, empty);
                    if (empty) {
                        setGraphic(null);
                    } else {
                        setAlignment(Pos.CENTER);
                        setGraphic(btn);
                    }
                }
            };
            return cell;
        });

        nazivSCol13.setCellValueFactory(new PropertyValueFactory<>("name"));
        kolicinaSCol13.setCellValueFactory(new PropertyValueFactory<>("kolicina"));
        kolicinaSCol13.setCellFactory(TextFieldTableCell.forTableColumn(new DoubleStringConverter()));

        cenaSCol13.setCellValueFactory(new PropertyValueFactory<>("cena"));

        redenBrCol13.setCellValueFactory(new PropertyValueFactory<>("redenBr"));
        sifraCol13.setCellValueFactory(new PropertyValueFactory<>("code"));

        markerSCol13.setCellValueFactory(new PropertyValueFactory<>("marker"));
        punktCol13.setCellValueFactory(new PropertyValueFactory<>("punkt"));

        // Fifth copy of the add-on cell factory. Keeping all five identical matters because tab
        // switches only change which table tempTable points at, not which code runs.
        dodatociSCol13.setCellFactory((TableColumn<Object, Button> column) -> {
            TableCell<Object, Button> cell = new TableCell<Object, Button>() {
                private final Button btn = new Button("+-");

                {
                    btn.setStyle("-fx-background-color:  radial-gradient(center 50% 0%, radius 100%, #EBECEE, #DADBDD); -fx-border-color: #e8e8e8; -fx-border-radius: 10px; -fx-background-radius: 10px");
                    btn.addEventHandler(MouseEvent.ANY, new CustomWhiteMouseHandler());
                    btn.setMinWidth(100);
                    btn.setOnAction(event -> {
                        // getTableRow is read when the button is clicked. A reused cell that
                        // showed one row earlier and another now acts on the row it shows at that
                        // moment.
                        TableRow row = getTableRow();
                        Artikli art = (Artikli) tempTable.getItems().get(row.getIndex());
                        ArrayList<Normativ> norm = Main.con.getNorm(art.getCode());
                        FXMLLoader fxmlLoader = new FXMLLoader();
                        fxmlLoader.setLocation(getClass().getResource("Res/dodatoci.fxml"));
                        Parent root;
                        try {
                            root = (Parent) fxmlLoader.load();
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                        DodatociController controller = fxmlLoader.getController();
                        controller.setList(norm, art.getCode());
                        controller.createBoxes(norm);
                        controller.setRedenBr(art.getRedenBr());
                        Scene scene = new Scene(root);
                        Stage stage = new Stage();
                        stage.initModality(Modality.WINDOW_MODAL);
                        stage.initStyle(StageStyle.UNIFIED);
                        stage.setTitle("Листа на додатоци");
                        stage.setScene(scene);
                        Bounds boundsInScene = tabPane.localToScene(tabPane.getBoundsInLocal());

                        stage.setX(boundsInScene.getMaxX() - 500);
                        stage.setY(boundsInScene.getMaxY() - 350);
                        stage.show();
                    });
                }

                @Override
                public void updateItem(Button item, boolean empty) {
                    super.updateItem(item, empty);
                    if (empty) {
                        setGraphic(null);
                    } else {
                        setAlignment(Pos.CENTER);
                        setGraphic(btn);
                    }
                }
            };
            return cell;
        });

        // The id of the fiscal device chosen in the database is shown in the footer.
        // clickFiscalPrinter refreshes this label when its window closes.
        String fiscal = Main.con.checkFiscal();
        // dt is today's date taken from cld as yyyyMMdd text. logIn parses it to an int and
        // compares it with Main.den.date.
        dt = fmt.format(cld.getTime());
        // Main.den holds the working day, a yyyyMMdd date and a started flag. It is loaded here,
        // and logIn and clickEnd change it and save it with updateDen.
        Main.den = Main.con.getDen();
        workFiscalLbl.setText(fiscal);

        // Tab traversal skips these buttons, so keyboard focus stays on the password field and the
        // tables instead of landing on a button that Space could press.
        btnDelete.setFocusTraversable(false);
        btnPrint.setFocusTraversable(false);
        btnEnd.setFocusTraversable(false);

        // Unbounded maximum sizes let the layout stretch these controls to fill their cells.
        hbox.setMaxWidth(Double.MAX_VALUE);
        btnPrint.setMaxHeight(Double.MAX_VALUE);
        btnPrint.setMaxWidth(Double.MAX_VALUE);
        btnMarker.setMaxHeight(Double.MAX_VALUE);
        btnMarker.setMaxWidth(Double.MAX_VALUE);
        btnFaktura.setMaxHeight(Double.MAX_VALUE);
        btnFaktura.setMaxWidth(Double.MAX_VALUE);

        // The label shows the stored working date, not today's date, converted from yyyyMMdd to
        // dd.MM.yyyy.
        Date date = fmt.parse(String.valueOf(Main.den.date));
        String convertedDate = normalFmt.format(date);
        workDateLbl.setText(convertedDate);

        // Module limits are applied before anyone logs in. setPriorityPermissions applies them
        // again for priorities 6, 7 and 8.
        setModulePermissions(Main.module);
        // At startup the static total is shown with the currency symbol. It is 0 unless other code
        // has already set it.
        totalTxt.setText(total + " " + Main.currency);

        // A double click on the menu bar toggles maximize, like a native title bar, and works
        // together with the drag handler above.
        mBar.addEventFilter(MouseEvent.MOUSE_CLICKED, event -> {
            if (event.getClickCount() == 2) {
                clickMaximize();
            }
        });
        //Trial Part
        if (Main.con.checkTrial() && !Main.con.checkVerification()) {
            // While the licence is a trial and not verified, the trial end is moved to seven days
            // after today on every start. Calendar carries into the next month, so a start on the
            // 28th of a 30-day month gives the 5th, and the result is stored as a yyyyMMdd int.
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, 7);
            newDate = fmt.format(c.getTime());
            Main.con.insertTrialDate(Integer.parseInt(newDate), false, false);
        }

        // Licence display and enforcement run after initialize returns, on the FX thread. The
        // labels and the warning box are bound to Main's properties, so later changes there appear
        // without further calls from here.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // Today as a yyyyMMdd int. Comparing it with licenceEndDate as a number works
                // because that digit order sorts the same way as calendar order.
                int currentDate = Integer.parseInt(fmt.format(Calendar.getInstance().getTime()));
                warningLbl.textProperty().bind(Main.remainingDays);
                warningBox.visibleProperty().bind(Main.licenceWarning);
                licenceLbl.textProperty().bind(Main.cautionDate);
                // An end date of 0 is shown as ∞ in the licence label.
                if (Main.licenceEndDate == 0) {
                    Main.cautionDate.setValue("∞");
                }

                // The blocking dialog opens once the end date is reached or passed and no trial is
                // active. It blurs the main window and is application-modal and undecorated, and
                // closing it ends the JVM with System.exit(0).
                if (currentDate >= Main.licenceEndDate && !Main.con.checkTrial()) {
                    try {
                        FXMLLoader fxmlLoader = new FXMLLoader();
                        fxmlLoader.setResources(Main.resources);
                        fxmlLoader.setLocation(getClass().getResource("Res/errorMsg.fxml"));
                        Parent root = fxmlLoader.load();
                        Scene scene = new Scene(root);
                        Stage stage = new Stage();
                        stage.setTitle(Main.resources.getString("trial.end"));
                        Main.primaryStage.getScene().getRoot().setEffect(new GaussianBlur());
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
                } else {
                    // Otherwise, a licence that Main has already flagged as ended opens the same
                    // blocking dialog, and the stored offline-licence flag is cleared when it is
                    // set. A failed save is rethrown unchecked.
                    if (Main.licenceEnded) {
                        try {
                            FXMLLoader fxmlLoader = new FXMLLoader();
                            fxmlLoader.setResources(Main.resources);
                            fxmlLoader.setLocation(getClass().getResource("Res/errorMsg.fxml"));
                            Parent root = fxmlLoader.load();
                            Scene scene = new Scene(root);
                            Stage stage = new Stage();
                            stage.setTitle(Main.resources.getString("trial.end"));
                            Main.primaryStage.getScene().getRoot().setEffect(new GaussianBlur());
                            stage.setScene(scene);
                            stage.initModality(Modality.APPLICATION_MODAL);
                            stage.initStyle(StageStyle.UNDECORATED);
                            stage.show();
                            stage.setOnCloseRequest(event -> {
                                Platform.exit();
                                System.exit(0);
                            });
                            if (Main.con.getOfflineLicence()) {
                                Main.con.setOfflineLicence(false);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (SQLException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
        });


        // The popUp label gets its own hover and click behaviour from CustomPopUpHandler for every
        // mouse event type.
        popUp.addEventHandler(MouseEvent.ANY, new CustomPopUpHandler());
        // Tabs are at least 120 by 60 pixels, a size meant for fingers on a touch screen.
        tabPane.setTabMinWidth(120);
        tabPane.setTabMinHeight(60);
        // Product tabs come from the category list. With no categories, a single All tab holds
        // every article from getHuroart; otherwise each category gets a tab with the articles from
        // getArtByCategory.
        ArrayList<String> lst = Main.con.getKategorii();
        if (lst.isEmpty()) {
            Tab allTab = new Tab("All");
            ArrayList<Artikli> allArtikli = Main.con.getHuroart();
            ScrollPane scroll = new ScrollPane();
            scroll.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
            scroll.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
            // During initialize the pane is not laid out, so its width reads 0. Tile sizing is
            // done in the width listener below instead.
            scroll.setPrefWidth(tabPane.getWidth());
            TilePane tilePane = new TilePane();
            tilePane.setOrientation(Orientation.HORIZONTAL);
            Image image = new Image("sample/Res/background.jpg");
            BackgroundSize backgroundSize = new BackgroundSize(100, 100, true, true, true, true);
            BackgroundImage backgroundImage = new BackgroundImage(image, BackgroundRepeat.NO_REPEAT, BackgroundRepeat.NO_REPEAT, BackgroundPosition.CENTER, backgroundSize);
            Background background = new Background(backgroundImage);
            tilePane.setBackground(background);
            // Each article gets a button whose tap handler adds that article to the bill selected
            // through CustomFastFoodButtonHandler.setTable and setId and updates totalTxt.
            for (Artikli a : allArtikli) {
                CustomButton button = new CustomButton(a);
                button.addEventHandler(MouseEvent.MOUSE_CLICKED, new CustomFastFoodButtonHandler(a, totalTxt));
                // Tiles are resized whenever the scroll pane's width changes: five columns, each
                // the width divided by 5 minus 7 pixels, with an 8-pixel margin around each
                // button. At a width of 1000 each tile is 193 pixels wide.
                scroll.widthProperty().addListener((observable, oldValue, newValue) -> {
                    TilePane.setMargin(button, new Insets(8));
                    TilePane.setAlignment(button, Pos.CENTER);
                    tilePane.setPrefTileWidth((scroll.getWidth() / 5) - 7);
                    tilePane.setPrefTileHeight(button.getMaxHeight());
                    tilePane.setPrefColumns(5);
                    tilePane.prefWidthProperty().bind(scroll.widthProperty());
                    tilePane.prefHeightProperty().bind(scroll.heightProperty());
                });
                tilePane.getChildren().add(button);
                scroll.setContent(tilePane);
                allTab.setContent(scroll);
            }

            tabPane.getTabs().add(allTab);
        }
        // A new scroll pane and tile pane are made for each category so the tabs never share
        // nodes. scroll and scroll2 name the same pane.
        for (String s : lst) {
            ScrollPane scroll2 = new ScrollPane();
            TilePane tilePane2 = new TilePane();
            ScrollPane scroll = scroll2;
            scroll.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
            scroll.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
            scroll.setPrefWidth(tabPane.getWidth());
            Tab tab = new Tab(s);
            tilePane2.setOrientation(Orientation.HORIZONTAL);
            // The background is set through CSS and stretched over the tile pane, while the All
            // tab builds a Background object in code.
            tilePane2.setStyle("-fx-background-image: url('sample/Res/background.jpg'); -fx-background-position: center center; -fx-background-repeat: stretch;");
            ArrayList<Artikli> artikliByCategory = Main.con.getArtByCategory(s);
            for (Artikli a : artikliByCategory) {
                CustomButton button = new CustomButton(a);
                button.addEventHandler(MouseEvent.MOUSE_CLICKED, new CustomFastFoodButtonHandler(a, totalTxt));
                scroll.widthProperty().addListener((observable, oldValue, newValue) -> {
                    TilePane.setMargin(button, new Insets(8));
                    TilePane.setAlignment(button, Pos.CENTER);
                    tilePane2.setPrefTileWidth((scroll.getWidth() / 5) - 7);
                    tilePane2.setPrefTileHeight(button.getMaxHeight());
                    tilePane2.setPrefColumns(5);
                    tilePane2.prefWidthProperty().bind(scroll.widthProperty());
                    tilePane2.prefHeightProperty().bind(scroll.heightProperty());
                });

                tilePane2.getChildren().add(button);
                scroll.setContent(tilePane2);
                tab.setContent(scroll);
                scroll.setOnSwipeUp(new EventHandler<SwipeEvent>() {
                    @Override
                    public void handle(SwipeEvent event) {
                        double y = event.getSceneY();
                        double lastYPosition = event.getSceneY();
                        double difference = (lastYPosition - y) / 65;
                        // The vertical bar is found through the .scroll-bar:vertical selector,
                        // which needs the pane's skin. The skin exists once the tab has been
                        // shown, which is the only time a swipe can reach it.
                        ScrollBar scrollBar = (ScrollBar) scroll.lookup(".scroll-bar:vertical");
                        double position = scrollBar.getValue();
                        if (position > 1) {
                            position = 1;
                        } else if (position < 0) {
                            position = 0;
                        }
                        scrollBar.setValue(position + (difference / 1000));
                    }

                });
            }


            tabPane.getTabs().add(tab);
        }

        // F5 anywhere in the product tabs prints the current bill after YES in the confirmation,
        // and an empty bill ignores the key. Errors from printing are rethrown unchecked.
        tabPane.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            if (event.getCode() == KeyCode.F5 && !tempTable.getItems().isEmpty()) {
                MessageBox dialog = new MessageBox(Alert.AlertType.CONFIRMATION, Main.primaryStage, "Дали сакате да испечатите фискална сметка?", ButtonType.YES, ButtonType.NO);
                dialog.setTitle("Внимание!");
                Optional<ButtonType> option = dialog.showAndWait();
                if (option.isPresent() && option.get() == ButtonType.YES) {
                    try {
                        printReceipt();
                    } catch (ParseException | SQLException e) {
                        throw new RuntimeException(e);
                    }
                }

            }

        });

        // Hover styles: red for the end-of-day button, white for the bill buttons, gray for
        // maximize and minimize, and a red box over the given colour for close.
        btnEnd.addEventHandler(MouseEvent.ANY, customRedHandler);
        btnPrint.addEventHandler(MouseEvent.ANY, new CustomWhiteMouseHandler());
        btnDelete.addEventHandler(MouseEvent.ANY, new CustomWhiteMouseHandler());
        btnMinus.addEventHandler(MouseEvent.ANY, new CustomWhiteMouseHandler());
        btnMarker.addEventHandler(MouseEvent.ANY, new CustomWhiteMouseHandler());
        btnFaktura.addEventHandler(MouseEvent.ANY, new CustomWhiteMouseHandler());
        customMaximizeBtn.addEventHandler(MouseEvent.ANY, new CustomGrayMouseHandler());
        customMinimizeBtn.addEventHandler(MouseEvent.ANY, new CustomGrayMouseHandler());
        customCloseBtn.addEventHandler(MouseEvent.ANY, new CustomRedBoxMouseHandler("#3E4045"));

        // The first table is marked as already having its filters, so switching back to tab 0
        // later does not add a second Escape and double-click filter.
        smetkaTable.getProperties().put("billFilters", Boolean.TRUE);
        smetkaTable.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            if (event.getCode() == KeyCode.ESCAPE) {
                Alert al = new Alert(Alert.AlertType.CONFIRMATION, "Внимание!!!", ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
                al.setTitle("Внимание!!!");
                al.setHeaderText(null);
                al.setContentText("Дали сакате да излезете од апликацијата?");
                al.showAndWait();
                if (al.getResult() == ButtonType.YES) {
                    Platform.exit();
                }
            }
        });
        smetkaTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        smetkaTable.addEventFilter(MouseEvent.MOUSE_CLICKED, event -> {
            if (event.getClickCount() == 2) {
                smetkaTable.getSelectionModel().selectAll();
            }
        });
    }

    /**
     * Converts yyyyMMdd text to dd.MM.yyyy. "0" means no date and gives an empty string, and other
     * text that does not parse throws ParseException.
     */
    public String stringToDateFormat(String intDate) throws ParseException {
        String finalDate = "";
        if (!intDate.equals("0")) {
            Date date = fmt.parse(intDate);
            finalDate = normalFmt.format(date);
        }
        return finalDate;
    }

    /**
     * Scrolls btnPane by the vertical drag distance: the pixel difference is divided by 65 and
     * then by 1000 and added to the bar's value. A drag from y 400 up to y 270 gives 130 / 65 = 2
     * and a step of 0.002, and dragging downwards gives a negative step.
     */
    public void swipeEffect(MouseEvent event, double lastYPosition) {
        double y = event.getSceneY();
        double difference = (lastYPosition - y) / 65;
        ScrollBar scrollBar = (ScrollBar) btnPane.lookup(".scroll-bar:vertical");
        // The current value is kept within 0 to 1 before the step is added.
        double position = scrollBar.getValue();
        if (position > 1) {
            position = 1;
        } else if (position < 0) {
            position = 0;
        }
        scrollBar.setValue(position + (difference / 1000));
    }

    /**
     * Re-enables the seven items that every logged-in user gets. logIn calls it right after
     * setPriorityPermissions, so these seven are enabled at every priority level.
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
     * Checks the typed password and then opens a session. It loads the bill into the first table,
     * enables the bill controls, sets Main.user, applies the priority permissions, settles the
     * working day and shows a warning bar when that day differs from the system date. A wrong
     * password shows a warning and clears the field.
     */
    public void logIn() throws ParseException {
        String pass = String.valueOf(edtPass.getCharacters());
        logged = Main.con.checkCredentials(pass);

        if (logged) {
            // The bill numbered by the static id fills the first table, which then becomes
            // tempTable and the target of product taps. The password is read from the field before
            // it is cleared below.
            ObservableList<Artikli> ls = FXCollections.observableArrayList(Main.con.getSmetkaArt(sector, id));
            smetkaTable.getItems().removeAll();
            smetkaTable.getItems().setAll(ls);
            CustomFastFoodButtonHandler.setTable(smetkaTable);
            tempTable = smetkaTable;
            dostavaBox.setDisable(false);
            cardBox.setDisable(false);
            smetkaTable.setDisable(false);
            smetkaTable2.setDisable(false);
            smetkaTable3.setDisable(false);
            smetkaTable4.setDisable(false);
            smetkaTable5.setDisable(false);
            tabPane.setDisable(false);
            btnMinus.setDisable(false);
            btnDelete.setDisable(false);
            btnPrint.setDisable(false);
            btnEnd.setDisable(false);
            btnMarker.setDisable(false);
            btnFaktura.setDisable(false);
            popust1.setDisable(false);
            popust2.setDisable(false);
            popust3.setDisable(false);
            popust4.setDisable(false);
            popust5.setDisable(false);
            edtPass.setText("");
            edtPass.setDisable(true);
            hbox.setDisable(false);
            vbox.setDisable(false);
            Main.user = Main.con.getUserdata(pass);
            // Priority 1 to 9 is drawn as that many stars in rows of three, so 7 gives two full
            // rows and one more star. Any other value leaves the label as it was.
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
            // Priority permissions only enable or disable the items each level names. Items that
            // logOut disabled stay disabled unless the level, enableMenus or the controls enabled
            // above turn them on.
            setPriorityPermissions(Main.user.prioritet);

            enableMenus();
            // If no working day is open, the day starts on today's date, or on the next day with a
            // warning when today is already closed. An open day whose date has no turnover yet is
            // moved to today, and one that has turnover is kept.
            if (!Main.den.start) {
                boolean check = Main.con.checkZatvoren(Integer.parseInt(dt));
                if (!check) {
                    Main.den.date = Integer.parseInt(dt);
                    Main.den.start = true;
                    Main.con.updateDen(Main.den);
                    workDateLbl.setText(stringToDateFormat(String.valueOf(Main.den.date)));
                } else {
                    Date date = fmt.parse(dt);
                    cld = Calendar.getInstance();
                    cld.setTime(date);
                    // Calendar carries the month and the year, so the last day of a month moves to
                    // the first of the next. dt moves too, so the date-mismatch bar below does not
                    // appear in this case.
                    cld.add(Calendar.DAY_OF_YEAR, 1);
                    dt = fmt.format(cld.getTime());
                    Main.den.date = Integer.parseInt(dt);
                    Main.den.start = true;
                    Main.con.updateDen(Main.den);
                    workDateLbl.setText(stringToDateFormat(String.valueOf(Main.den.date)));
                    Alert al = new Alert(Alert.AlertType.WARNING);
                    al.setTitle(Main.resources.getString("workday.error.title"));
                    al.setHeaderText(Main.resources.getString("caution.content"));
                    al.setContentText(Main.resources.getString("workday.error.content"));
                    al.show();
                }
            } else {
                // The System.out lines here are console traces only. The stored date changes only
                // in the branch where no turnover exists.
                if (!Main.con.checkIfDateHasPromet(Main.den.date)) {
                    System.out.println("Date does not have Promet");

                    Main.den.date = Integer.parseInt(dt);
                    Main.den.start = true;
                    Main.con.updateDen(Main.den);
                    workDateLbl.setText(UniDateConverter.convertToDateString(Main.den.date));
                } else {
                    System.out.println("Date has Promet");
                }
            }

            // After login the trial end is recomputed from the working date, not from today: seven
            // days after Main.den.date.
            if (Main.con.checkTrial() && !Main.con.checkVerification()) {
                Calendar c = Calendar.getInstance();
                c.setTime(fmt.parse(String.valueOf(Main.den.date)));
                c.add(Calendar.DATE, 7);
                newDate = fmt.format(c.getTime());
                Main.con.insertTrialDate(Integer.parseInt(newDate), false, false);
            }
            // A working date that differs from the system date adds a red bar to vbox, which fades
            // in over half a second. Each login in that state appends another bar.
            if (!String.valueOf(Main.den.date).equals(dt)) {
                Label warningLabel = new Label("⚠ Програмскиот датум и Системскиот датум не се совпаѓаат");
                warningLabel.setStyle("-fx-text-fill: white; -fx-font-weight: bold;; -fx-font-size: 15px");
                HBox warningBar = new HBox(warningLabel);
                warningBar.setAlignment(Pos.CENTER);
                warningBar.setStyle("-fx-background-color: #E53935; -fx-padding: 8;");
                warningBar.setOpacity(0);
                warningBar.setEffect(new DropShadow());
                //Add a fade in transition to the warning bar
                FadeTransition ft = new FadeTransition(Duration.seconds(0.5), warningBar);
                ft.setToValue(1);
                ft.play();
                vbox.getChildren().add(warningBar);

            }
        } else {
            // A failed check leaves every control as it was and only clears the password, so the
            // next attempt starts from an empty field.
            Alert al = new Alert(Alert.AlertType.WARNING);
            al.setTitle(Main.resources.getString("login.error.title"));
            al.setHeaderText(Main.resources.getString("caution.content"));
            al.setContentText(Main.resources.getString("login.error.content"));
            al.showAndWait();
            edtPass.setText("");
        }
    }

    /**
     * Delegates to logIn, so any path that ends here behaves exactly like the login button.
     */
    public void onEnter() throws ParseException {
        logIn();
    }

    /**
     * Opens the price-list window as application-modal and undecorated, so it blocks the other
     * windows and has to close itself. As in the other window openers, a load failure is only
     * printed.
     */
    public void clickCenovnik() {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setResources(Main.resources);
            fxmlLoader.setLocation(getClass().getResource("Res/cenovnik.fxml"));
            Parent root = (Parent) fxmlLoader.load();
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

    /**
     * Opens the new-article window with normal decorations, and it blocks the rest of the
     * application until it is closed.
     */
    public void clickNewArt() {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setResources(Main.resources);
            fxmlLoader.setLocation(getClass().getResource("Res/newArtikl.fxml"));
            Parent root = (Parent) fxmlLoader.load();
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

    public void clickNabavka() {
        // Check if the window is already open
        if (nabavkaStage != null && nabavkaStage.isShowing()) {
            // Bring the existing window to the front and focus it
            if (nabavkaStage.isIconified()) {
                nabavkaStage.setIconified(false);
            }
            nabavkaStage.toFront();
            nabavkaStage.requestFocus();
            return; // Exit the method since we've handled the existing window
        }

        // If the window is not open or has been closed, create a new one
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setResources(Main.resources);
            fxmlLoader.setLocation(getClass().getResource("Res/nabavka.fxml"));
            Parent root = (Parent) fxmlLoader.load();
            Scene scene = new Scene(root);

            nabavkaStage = new Stage(); // Assign to the member variable
            nabavkaStage.setTitle(Main.resources.getString("prc.title"));
            nabavkaStage.setScene(scene);
            // The window opens maximized and is not modal, so the till stays usable beside it.
            nabavkaStage.setMaximized(true);

            // Set up a listener to handle when the stage is closed
            nabavkaStage.setOnHidden(event -> {
                // Reset the reference when the window is closed
                nabavkaStage = null;
            });

            nabavkaStage.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the kartica window application-modal with the shared resource bundle for its texts.
     */
    public void clickKartica() {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setResources(Main.resources);
            fxmlLoader.setLocation(getClass().getResource("Res/kartica.fxml"));
            Parent root = (Parent) fxmlLoader.load();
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
     * Only YES logs out. NO, CANCEL and closing the dialog keep the session.
     */
    public void clickLogOut() {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION, Main.resources.getString("logout.warning"), ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
        alert.setTitle(Main.resources.getString("caution.content"));
        alert.setHeaderText("");
        alert.showAndWait();
        if (alert.getResult() == ButtonType.YES) {
            logOut();
        }
    }

    /**
     * Starts an external program by its file name. A missing program only prints the IOException,
     * and nothing is shown to the user.
     */
    public void clickCalc() {
        try {
            Runtime.getRuntime().exec("T-Calc.exe");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the new-user window, blocking other windows until it is closed.
     */
    public void clickNewUser() {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setResources(Main.resources);
            fxmlLoader.setLocation(getClass().getResource("Res/newUser.fxml"));
            Parent root = (Parent) fxmlLoader.load();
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

    /**
     * Opens the stock window application-modal.
     */
    public void clickLager() {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setResources(Main.resources);
            fxmlLoader.setLocation(getClass().getResource("Res/zaliha.fxml"));
            Parent root = (Parent) fxmlLoader.load();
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
     * Opens the bill list window under the receipt-list title, application-modal.
     */
    public void clickSmetkaList() {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setResources(Main.resources);
            fxmlLoader.setLocation(getClass().getResource("Res/smetkiList.fxml"));
            Parent root = (Parent) fxmlLoader.load();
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

    /**
     * Closes the working day after confirmation. The day is marked closed, the next working date
     * is taken from cld, the started flag is cleared and saved, and the user is logged out. The
     * device command of clickCDI1 is then offered, and the application exits.
     */
    public void clickEnd() throws ParseException {
        Alert al = new Alert(Alert.AlertType.WARNING, Main.resources.getString("caution.content"), ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
        al.setTitle(Main.resources.getString("caution.content"));
        al.setHeaderText(null);
        Date date = fmt.parse(String.valueOf(Main.den.date));
        String convertedDate = normalFmt.format(date);
        al.setContentText(Main.resources.getString("end.day.warning") + convertedDate + "?");
        al.showAndWait();
        if (al.getResult() == ButtonType.YES) {
            Main.con.setZatvoren(Main.den.date);
            // cld holds today, or tomorrow when logIn found today closed. This local dt hides the
            // field of the same name.
            String dt = fmt.format(cld.getTime());
            Main.den.date = Integer.parseInt(dt);
            Main.den.start = false;
            Main.con.updateDen(Main.den);
            logOut();
            workDateLbl.setText("");
            // clickCDI1 asks for its own confirmation, and the exit goes ahead whether or not the
            // operator accepts it.
            clickCDI1();
            Platform.exit();
        }
    }

    /**
     * Disables the bill controls and every menu item that permissions control, resets the user
     * display and returns focus to the password field. The licence warning is hidden, and any
     * running licence animation is stopped and dropped.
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
        usernameTxt.setText("...");
        btnLogIn.setDisable(false);
        edtPass.setDisable(false);
        btnEnd.setDisable(true);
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
        btnMinus.setDisable(true);
        menuServer.setDisable(true);
        languageMenuItem.setDisable(true);
        mItemSmetkiList.setDisable(true);
        mItemProizvodstvo.setDisable(true);
        hbox.setDisable(true);
        vbox.setDisable(true);
        tabPane.setDisable(true);
        smetkaTable.setDisable(true);
        dostavaBox.setDisable(true);
        btnMarker.setDisable(true);
        btnFaktura.setDisable(true);
        btnPrint.setDisable(true);
        popust1.setDisable(true);
        popust2.setDisable(true);
        popust3.setDisable(true);
        popust4.setDisable(true);
        popust5.setDisable(true);
        // Hiding the warning here keeps it from showing on the login screen. Main's own properties
        // are set back to false for the next session.
        Main.licenceWarning.setValue(false);
        if (Main.licenseAnimation != null) {
            Main.licenseAnimation.stop();
            Main.licenseAnimation = null;
        }
    }

    /**
     * Opens the same bill list FXML as clickSmetkaList, under the reversal title.
     */
    public void clickStorno() {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setResources(Main.resources);
            fxmlLoader.setLocation(getClass().getResource("Res/smetkiList.fxml"));
            Parent root = (Parent) fxmlLoader.load();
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
     * Opens the window for choosing the fiscal device. When it closes, the device id is read again
     * into the footer label.
     */
    public void clickFiscalPrinter() {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setResources(Main.resources);
            fxmlLoader.setLocation(getClass().getResource("Res/fiscalPrinters.fxml"));
            Parent root = (Parent) fxmlLoader.load();
            Scene scene = new Scene(root);
            Stage stage = new Stage();
            stage.setTitle("Избор на фискален принтер");
            stage.setScene(scene);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.show();
            // show() returns at once, so this handler is in place before the operator can close
            // the window. A failed read is rethrown unchecked.
            stage.setOnHiding(event -> {
                String fiscal = null;
                try {
                    fiscal = Main.con.checkFiscal();
                    workFiscalLbl.setText(fiscal);
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the help window with a fixed title rather than a bundle text.
     */
    public void clickPrio() {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setResources(Main.resources);
            fxmlLoader.setLocation(getClass().getResource("Res/help.fxml"));
            Parent root = (Parent) fxmlLoader.load();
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
     * Opens the download page in the default browser when the desktop supports browsing. Any
     * failure is ignored silently.
     */
    public void clickUpdate() {
        Desktop desktop = Desktop.getDesktop();
        if (desktop.isSupported(Desktop.Action.BROWSE)) {
            try {
                desktop.browse(new URI("http://www.vendor.example/download/"));
            } catch (IOException | URISyntaxException ignored) {
            }
        }
    }

    /**
     * Same as clickUpdate for the about page.
     */
    public void clickAbout() {
        Desktop desktop = Desktop.getDesktop();
        if (desktop.isSupported(Desktop.Action.BROWSE)) {
            try {
                desktop.browse(new URI("http://www.vendor.example/about/"));
            } catch (IOException | URISyntaxException ignored) {
            }
        }
    }

    /**
     * After confirmation, sends a command to the fiscal device by writing a one-line command file
     * in the Windows-1251 code page and starting the device's external program. The device id from
     * checkFiscal picks the file name, the command text and the program, and an id with no case
     * does nothing.
     */
    public void clickCDI1() {
        Alert al = new Alert(Alert.AlertType.WARNING, Main.resources.getString("caution.content"), ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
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
                            // Main.etq alternates between # and $ with each command, and every
                            // file starts with the new value: # becomes $, and anything else
                            // becomes #.
                            switch (Main.etq) {
                                case "#":
                                    Main.etq = "$";
                                    break;
                                default:
                                    Main.etq = "#";
                                    break;
                            }
                            // For id 1 the text is etq, E, Z and a tab. The other etq-based ids
                            // use 1 as the third character with no tab.
                            String line1 = Main.etq + 'E' + "Z" + '\t';
                            out.write(line1);
                            out.flush();
                            out.close();
                            // The file is opened again and closed without being read, and a
                            // failure there is handled like a failed write, so the program does
                            // not start.
                            InputStreamReader isr = new InputStreamReader(new FileInputStream("PF500.in"));
                            isr.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            break;
                        }
                        // The external program starts only after the try block; a failed write of
                        // the command file leaves the switch before it.
                        Runtime.getRuntime().exec("FISCAL32.exe");
                        break;
                    case "5":
                        //DAVID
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
                            // Id 5 writes to its own file name, and its program is started only
                            // after the write succeeds.
                            String line1 = Main.etq + 'E' + '1';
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
                    case "2":
                    case "7":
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
                            String line1 = Main.etq + 'E' + '1';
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
                    case "4":
                    case "6":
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
                            String line1 = Main.etq + 'E' + '1';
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
                    // Id 3 uses its own file and the fixed text #Z with no etq prefix, so etq is
                    // left unchanged.
                    case "3":
                        try {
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
                }
            } catch (IOException | SQLException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Same dispatch as clickCDI1 but without a confirmation. The third character is X plus a tab
     * for id 1, #X for id 3, and 2 for ids 2, 4, 5, 6 and 7.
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
                        String line1 = Main.etq + 'E' + '2';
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
                case "2":
                case "7":
                    try {
                        Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("PF500.in"), "Cp1251"));
                        // This branch matches $ first. The value still alternates between the two
                        // characters, and only a value that is neither becomes $ here rather than
                        // #.
                        switch (Main.etq) {
                            case "$":
                                Main.etq = "#";
                                break;
                            default:
                                Main.etq = "$";
                                break;
                        }
                        String line1 = Main.etq + 'E' + '2';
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
                        String line1 = Main.etq + 'E' + '2';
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
            }
        } catch (IOException | SQLException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Third command, with 3 after etq and E, and ids 1, 2 and 7 share one branch. Id 3 has no
     * branch here, so nothing is sent to that device.
     */
    public void clickCDI3() {
        try {
            String fiscalId = Main.con.checkFiscal();
            switch (fiscalId) {
                case "2":
                case "7":
                case "1":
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
                        String line1 = Main.etq + 'E' + '3';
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
                case "4":
                case "6":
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
                        String line1 = Main.etq + 'E' + '3';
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
                        String line1 = Main.etq + 'E' + '3';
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
     * Opens the periodic report window application-modal.
     */
    public void clickPeriodicen() {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setLocation(getClass().getResource("Res/periodicen.fxml"));
            Parent root = (Parent) fxmlLoader.load();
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
     * Escape blurs the main window while the exit question is open. YES exits, and NO or CANCEL
     * removes the blur again.
     */
    public void escPressed(KeyEvent keyEvent) {
        if (keyEvent.getCode() == KeyCode.ESCAPE) {
            Main.primaryStage.getScene().getRoot().setEffect(new GaussianBlur());
            Alert al = new Alert(Alert.AlertType.CONFIRMATION, Main.resources.getString("caution.content"), ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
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
     * Rounds to a whole number through the two formatted fraction digits. 12.34 formats as 12.34
     * and its last two digits, 34, keep 12, while 12.67 gives 67 and returns 13.
     */
    public static int roundUp(double dbl) {
        int result = (int) dbl;
        String decimal = f.format(dbl);
        int rounded = Integer.parseInt(decimal.substring(decimal.length() - 2));
        int dodatok;
        // Values 00 to 49 keep the truncated integer part and values 50 to 99 add one. A fraction
        // of .995 or more formats as 00 and also adds one.
        if (rounded <= 49 && dbl - result < 0.5) dodatok = 0;
        else dodatok = 1;
        return (result + dodatok);
    }

    /**
     * Moves cash in or out: the amount typed in the dialog is sent to the fiscal device, and a
     * leading minus means money taken out. Each device id has its own command format, and an empty
     * amount or a cancelled dialog sends nothing.
     */
    public void clickPari() throws SQLException {
        TextInputDialog dialog = new TextInputDialog();
        Label lbl = new Label("*Доколку вадите пари, ставете ' - ' (минус) пред износот");
        TextField txt = new TextField();
        lbl.setTextFill(Color.RED);
        dialog.setTitle("Внимание!");
        dialog.setHeaderText("Внес/Изнес на служебни пари");
        VBox vbox = new VBox();
        vbox.getChildren().add(lbl);
        vbox.getChildren().add(txt);
        vbox.setSpacing(10);
        txt.requestFocus();
        dialog.getDialogPane().setContent(vbox);
        Optional<String> result = dialog.showAndWait();
        // The amount is read from the custom text field. The dialog's own editor is replaced by
        // the VBox, so the result only tells OK from cancel.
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
                        String plusMinus = "0";
                        // An empty amount is skipped before the device branch, so charAt(0)
                        // always has a character to read.
                        if ('-' == kol.charAt(0)) {
                            plusMinus = "1";
                        }
                        // For id 1, -150 becomes etq, F, 1, a tab and 150, because every minus is
                        // removed. 150 gives etq, F, 0, a tab and 150.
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
                case "2":
                case "7":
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
                        // Ids 2 and 7 keep the amount's own sign: 150 is sent as F+150 and -150 as
                        // F-150, after etq.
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
                case "3":
                    try {
                        String kol = txt.getText();
                        Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("Razvigorec.txt"), "Cp1251"));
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
                case "4":
                case "6":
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
                        // For id 5 the amount is sent after etq and F exactly as typed, sign
                        // included.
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
            }
        }
    }

    /**
     * Opens the program-date window application-modal.
     */
    public void clickTimer() {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setResources(Main.resources);
            fxmlLoader.setLocation(getClass().getResource("Res/timerDate.fxml"));
            Parent root = (Parent) fxmlLoader.load();
            Scene scene = new Scene(root);
            Stage stage = new Stage();
            stage.setTitle("Датум!");
            stage.setScene(scene);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the module choice window.
     */
    public void clickModule() {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setResources(Main.resources);
            fxmlLoader.setLocation(getClass().getResource("Res/modules.fxml"));
            Parent root = (Parent) fxmlLoader.load();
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
     * Module 1 disables mItemNabavka and mItemProizvodstvo, and module 2 enables both. Module 7
     * disables them together with mItemClients, mItemCheck, mItemLog and mItemOrgEd. Any other
     * module value leaves the items unchanged.
     */
    public void setModulePermissions(int moduleType) {
        if (moduleType == 1) {
            mItemNabavka.setDisable(true);
            mItemProizvodstvo.setDisable(true);
        } else if (moduleType == 2) {
            mItemProizvodstvo.setDisable(false);
            mItemNabavka.setDisable(false);
        } else if (moduleType == 7) {
            mItemProizvodstvo.setDisable(true);
            mItemNabavka.setDisable(true);
            mItemClients.setDisable(true);
            mItemCheck.setDisable(true);
            mItemLog.setDisable(true);
            mItemOrgEd.setDisable(true);
        }
    }

    /**
     * Each level sets the items it names and leaves the others as they are. logIn enabled btnEnd
     * earlier, so levels 1 to 6 disable it again while 7 to 9 leave it usable.
     */
    public void setPriorityPermissions(int priority) {
        if (priority == 1) {
            btnEnd.setDisable(true);
            mItemProizvodstvo.setDisable(true);
            mItemNabavka.setDisable(true);
            mItemSmetkiList.setDisable(true);
        } else if (priority == 2) {
            btnEnd.setDisable(true);
            mItemProizvodstvo.setDisable(true);
            mItemNabavka.setDisable(true);
            mItemLageri.setDisable(false);
            mItemSmetkiList.setDisable(false);
        } else if (priority == 3) {

            mItemCDI2.setDisable(false);
            mItemCDI3.setDisable(false);
            btnEnd.setDisable(true);
            mItemProizvodstvo.setDisable(true);
            mItemNabavka.setDisable(true);
            mItemLageri.setDisable(false);
            mItemSmetkiList.setDisable(false);
        } else if (priority == 4) {
            mItemCDI2.setDisable(false);
            mItemCDI3.setDisable(false);
            mItemPeriodicen.setDisable(false);
            btnEnd.setDisable(true);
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
            btnEnd.setDisable(true);
            mItemProizvodstvo.setDisable(true);
            mItemNabavka.setDisable(true);
            mItemSmetkiList.setDisable(false);
        } else if (priority == 6) {
            mItemCDI2.setDisable(false);
            mItemCDI3.setDisable(false);
            mItemPeriodicen.setDisable(false);
            // Module limits are applied first, and then mItemProizvodstvo and mItemNabavka are
            // disabled regardless, so at level 6 the module choice cannot reopen them.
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
            // setModulePermissions runs after mItemNabavka is enabled, so modules 1 and 7 turn it
            // off again, and module 2 also enables mItemProizvodstvo. The items that module 7
            // disables, clients, org units and the auto-logout toggle, are enabled again by the
            // lines after it.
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
            // Sub-module flags 1, 2 and 3 unlock mItemKelneri, mItemLog and mItemFakturi. More
            // than four sectors keeps the minus button enabled.
            if (Main.subModules.get(1)) mItemKelneri.setDisable(false);
            if (Main.subModules.get(2)) mItemLog.setDisable(false);
            if (Main.subModules.get(3)) mItemFakturi.setDisable(false);
            if (Main.sectorCount > 4) btnMinus.setDisable(false);
        } else if (priority == 8) {
            mItemCDI1.setDisable(false);
            mItemCDI2.setDisable(false);
            mItemCDI3.setDisable(false);
            mItemPeriodicen.setDisable(false);
            mItemCasovnik.setDisable(false);
            mItemProizvodstvo.setDisable(false);
            mItemNabavka.setDisable(false);
            // Level 8 enables both module-dependent items before applying the module rule, so
            // module 1 or 7 still removes them.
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
            if (Main.subModules.get(1)) mItemKelneri.setDisable(false);
            if (Main.subModules.get(2)) mItemLog.setDisable(false);
            if (Main.subModules.get(3)) mItemFakturi.setDisable(false);
            if (Main.sectorCount > 4) btnMinus.setDisable(false);
        } else if (priority == 9) {
            // Level 9 never applies module limits, so every module-dependent item stays enabled,
            // along with the system, import, export, SQL, timer and server items.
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
            menuServer.setDisable(false);
            mItemSmetkiList.setDisable(false);
            if (Main.sectorCount > 4) btnMinus.setDisable(false);
        }
    }

    /**
     * Confirms before printing. Only YES reaches printReceipt, which does its own checks and
     * clearing.
     */
    public void clickPrint() throws ParseException, SQLException {
        Alert dialog = new Alert(Alert.AlertType.CONFIRMATION, "Дали сакате да испечатите фискална сметка?", ButtonType.YES, ButtonType.NO);
        dialog.setTitle("Внимание!");
        Optional<ButtonType> option = dialog.showAndWait();
        if (option.isPresent() && option.get() == ButtonType.YES) {
            printReceipt();
        }
    }

    /**
     * Removes the last record of the current bill in the database and reloads the table. It then
     * copies the stored total into CustomFastFoodButtonHandler.finalTotal so the handler's running
     * total matches the database.
     */
    public void clickUndo() {
        Main.con.undoLastRecord(sector, id);
        ObservableList<Artikli> ls = FXCollections.observableArrayList(Main.con.getSmetkaArt(sector, id));
        tempTable.getItems().removeAll();
        tempTable.getItems().setAll(ls);
        totalTxt.setText(String.valueOf(Main.con.getTotal(sector, id)));
        CustomFastFoodButtonHandler.finalTotal = Main.con.getTotal(sector, id);
    }

    public void clickExport() {
        Main.con.exportArtikli();
    }

    /**
     * Imports articles from a chosen file. A cancelled chooser returns null, and nothing is
     * imported.
     */
    public void clickImport() {
        FileChooser fc = new FileChooser();
        File selectedFile = fc.showOpenDialog(btnPrint.getScene().getWindow());
        if (selectedFile != null) {
            // The import runs on a background thread so the UI stays responsive. SQL and IO errors
            // are printed inside call and rethrown, so the task reports failure.
            Task<Void> task = new Task<Void>() {
                @Override
                public Void call() throws Exception {
                    try {
                        Main.con.importArtikliList(selectedFile);
                    } catch (SQLException throwables) {
                        throwables.printStackTrace();
                        throw throwables;
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw e;
                    }
                    return null;
                }
            };
            // The success and failure handlers run on the FX thread, so they can show alerts
            // directly.
            task.setOnSucceeded(event -> {
                Alert alert = new Alert(Alert.AlertType.INFORMATION);
                alert.setHeaderText("Успешно импортирање на база!");
                alert.setTitle(null);
                alert.setContentText(null);
                alert.showAndWait();
                tilePane.getChildren().clear();
            });

            task.setOnFailed(event -> {
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setHeaderText("Неуспешно импортирање на база!");
                alert.setTitle(null);
                alert.setContentText(null);
                alert.showAndWait();
            });
            Thread t = new Thread(task);
            t.start();
        }
    }

    public void deleteSmetka() {
    }

    /**
     * Toggles the bill area between tall and short. At 195 pixels or less it grows to a minimum of
     * 367 and hides rightBox; anything taller drops to 160 and shows rightBox again.
     */
    public void clickTable() {
        if ((smetkaPane.getHeight() <= 160) || (smetkaPane.getHeight() <= 195)) {
            smetkaPane.setMinHeight(367);
            rightBox.setVisible(false);
            rightBox.setManaged(false);
        } else if (smetkaPane.getHeight() > 160) {
            smetkaPane.setMinHeight(160);
            rightBox.setVisible(true);
            rightBox.setManaged(true);
        }
    }

    /**
     * Opens the language choice window.
     */
    public void clickLanguage() {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setResources(Main.resources);
            fxmlLoader.setLocation(getClass().getResource("Res/language.fxml"));
            Parent root = (Parent) fxmlLoader.load();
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

    /**
     * Toggles between maximized and normal size. The menu-bar double click also calls this.
     */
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
     * Removes every selected line from the current bill in the database and reloads the table
     * once. Nothing happens with no selection, and the print button is disabled when the bill ends
     * up empty.
     */
    public void clickMinus() {
        if (!tempTable.getSelectionModel().isEmpty()) {
            // Rows are read by index from the items before any reload, so the indices stay valid
            // while each selected line is deleted.
            for (TablePosition pos : tempTable.getSelectionModel().getSelectedCells()) {
                int i = pos.getRow();
                Artikli art = tempTable.getItems().get(i);
                // Each deletion carries the line's name, quantity, redenBr and id, the bill key
                // and the operator's name. The total is read again after each one, and the label
                // shows it through roundUp.
                Main.con.deleteFromSmetka(art.getName(), art.getKolicina(), sector, id, art.getRedenBr(), Main.user.name, art.getId());
                total = Main.con.getTotal(sector, id);
                totalTxt.setText(String.valueOf(roundUp(total)));
            }
            ObservableList<Artikli> ls = FXCollections.observableArrayList(Main.con.getSmetkaArt(sector, id));
            tempTable.getItems().clear();
            tempTable.getItems().addAll(ls);
            //Check if the table is empty
            if (tempTable.getItems().isEmpty()) {
                btnPrint.setDisable(true);
            }
        }
    }

    /**
     * The typed text goes to sqlCommand unchanged when OK is pressed. The dialog's result only
     * tells OK from cancel, because its own editor is replaced by the text area.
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
        if (result.isPresent()) Main.con.sqlCommand(txt.getText());
    }

    /**
     * After confirmation, asks for a date and prints the full report for it. A cancelled dialog or
     * no chosen date prints nothing.
     */
    public void clickPrintIzvestaj() throws ParseException, SQLException {
        int reportDateAsInt = 0;
        Alert al = new Alert(Alert.AlertType.CONFIRMATION, Main.resources.getString("print.report.content"), ButtonType.YES, ButtonType.NO);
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
                // The picker's LocalDate prints as yyyy-MM-dd, and removing the hyphens gives the
                // yyyyMMdd int passed on.
                reportDateAsInt = Integer.parseInt(reportDate.replaceAll("-", ""));
                PrintIzvestaj.printProsiren(reportDateAsInt);
            }
        }

    }

    /**
     * Same as clickPrintIzvestaj, but the date goes to printSkraten.
     */
    public void clickPrintIzvestajSkraten() throws ParseException, SQLException {
        int reportDateAsInt = 0;
        Alert al = new Alert(Alert.AlertType.CONFIRMATION, Main.resources.getString("print.report.content"), ButtonType.YES, ButtonType.NO);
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
     * Unlike the other window openers, a load failure propagates to the caller as an IOException.
     */
    public void clickIzvestaj() throws IOException {
        FXMLLoader fxmlLoader = new FXMLLoader();
        fxmlLoader.setResources(Main.resources);
        fxmlLoader.setLocation(getClass().getResource("Res/izvestaj.fxml"));
        Parent root = (Parent) fxmlLoader.load();
        Scene scene = new Scene(root);
        Stage stage = new Stage();
        stage.initModality(Modality.WINDOW_MODAL);
        stage.setTitle(Main.resources.getString("sales.title"));
        stage.setScene(scene);
        stage.show();
    }

    /**
     * Stores currency choice 1 and reads the symbol back from the database, so the label shows
     * what was saved. The other three handlers differ only in the choice number.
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

    /**
     * Opens the invoice list application-modal.
     */
    public void clickFakturi() {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setResources(Main.resources);
            fxmlLoader.setLocation(getClass().getResource("Res/fakturi.fxml"));
            Parent root = (Parent) fxmlLoader.load();
            Scene scene = new Scene(root);
            Stage stage = new Stage();
            // The controller is published in Main.fakturiController so other code can reach the
            // open window.
            Main.fakturiController = fxmlLoader.getController();
            stage.setTitle("Листа на Фактури");
            stage.setScene(scene);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the per-worker turnover window, loaded without a resource bundle.
     */
    public void clickKelneri() {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setLocation(getClass().getResource("Res/kelneri.fxml"));
            Parent root = (Parent) fxmlLoader.load();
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

    /**
     * Opens the sub-module choice window, whose flags setPriorityPermissions later reads.
     */
    public void clickSubModule() {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setLocation(getClass().getResource("Res/submodules.fxml"));
            Parent root = (Parent) fxmlLoader.load();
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
     * Opens the worker log window application-modal.
     */
    public void clickLog() {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setLocation(getClass().getResource("Res/workerLog.fxml"));
            Parent root = (Parent) fxmlLoader.load();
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

    /**
     * Opens the inventory differences window application-modal.
     */
    public void clickRazliki() {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setLocation(getClass().getResource("Res/popisniRazliki.fxml"));
            Parent root = (Parent) fxmlLoader.load();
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

    /**
     * Opens the client entry window application-modal.
     */
    public void clickClients() {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setLocation(getClass().getResource("Res/clients.fxml"));
            Parent root = (Parent) fxmlLoader.load();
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
     * Collects a new OrgEd record in a grid of text fields and saves it through insertOE on OK.
     * The fields are passed as typed.
     */
    public void clickOrgEd() {
        TextInputDialog dialog = new TextInputDialog();
        dialog.setTitle("Организациона единица");
        dialog.setHeaderText("Внесете нова организациона единица:");
        GridPane gridPane = new GridPane();
        gridPane.setHgap(10);
        gridPane.setVgap(10);
        gridPane.setPadding(new Insets(20, 150, 10, 10));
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
        edbTxt.textProperty().addListener(((observable, oldValue, newValue) -> {
            // This checks the length of the input and reverts to the old value if it exceeds the maximum length
            if (newValue.length() > 13) {
                edbTxt.setText(oldValue);
            }
        }));
        // The grid holds two fields per row with a colon label between them: code and EDB, name
        // and account, address and city, and postal code and ddvBox.
        gridPane.add(codeTxt, 0, 0);
        gridPane.add(new Label(":"), 1, 0);
        gridPane.add(edbTxt, 2, 0);
        gridPane.add(nameTxt, 0, 1);
        gridPane.add(new Label(":"), 1, 1);
        gridPane.add(accountTxt, 2, 1);
        gridPane.add(addressTxt, 0, 2);
        gridPane.add(new Label(":"), 1, 2);
        gridPane.add(cityTxt, 2, 2);
        gridPane.add(postalTxt, 0, 3);
        gridPane.add(new Label(":"), 1, 3);
        gridPane.add(ddvBox, 2, 3);
        dialog.getDialogPane().setContent(gridPane);
        Optional<String> result = dialog.showAndWait();

        if (result.isPresent()) {
            // The saved order differs from the grid order: code, name, EDB, account, address,
            // city, postal code and then the check box.
            Main.con.insertOE(codeTxt.getText(), nameTxt.getText(), edbTxt.getText(), accountTxt.getText(), addressTxt.getText(), cityTxt.getText(), postalTxt.getText(), ddvBox.isSelected());
        }
    }

    /**
     * Opens the punkt list window application-modal.
     */
    public void clickPunkt() {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setLocation(getClass().getResource("Res/punkt.fxml"));
            Parent root = (Parent) fxmlLoader.load();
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

    /**
     * Prints a delivery slip on the printer of punkt 0. It holds the address, date and time, one
     * grid row per article with quantity and name, price, discount and discounted line total, then
     * the sum and a signature line.
     */
    private void printDostava(ArrayList<Artikli> artikliList, String address) throws ParseException, SQLException {
        float total = 0;
        // Punkt 0 chooses this printer. A null printer makes the layout calls below fail.
        Printer printer = Main.con.getPunktPrinter(0);
        VBox outline = new VBox();
        GridPane artikliBox = new GridPane();
        VBox userBox = new VBox();
        artikliBox.setAlignment(Pos.CENTER_LEFT);
        artikliBox.setHgap(10);
        outline.setAlignment(Pos.TOP_LEFT);
        Label addressLabel = new Label("Адреса за достава: \n" + address + "");
        addressLabel.setStyle("-fx-font-weight: bold; -fx-font-size: 10px");
        Date date = fmt.parse(String.valueOf(Main.den.date));
        String convertedDate = normalFmt.format(date);
        Label dateLabel = new Label("Датум: " + convertedDate);
        Label timeLabel = new Label("Час: " + new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime()));
        dateLabel.setStyle("-fx-font-size: 7px");
        timeLabel.setStyle("-fx-font-size: 7px");
        Label Potpis = new Label("Потпис:");
        Label PotpisLine = new Label("___________");
        outline.getChildren().add(new Label("-----------"));
        outline.getChildren().add(addressLabel);
        outline.getChildren().add(dateLabel);
        outline.getChildren().add(timeLabel);
        for (Artikli a : artikliList) {
            // Each line's own discount is used here, and it replaces the popust field for later
            // readers.
            popust = a.getPopust();
            Label artikliName = new Label();
            Label artikliCena = new Label();
            Label artikliPopust = new Label();
            Label artikliTotal = new Label();
            // A line of price 120 and quantity 2 at 10% shows 240 - 24 = 216.0.
            double artTotal = a.getCena() * a.getKolicina();
            artikliTotal.setText(String.valueOf(artTotal - (artTotal * (popust) / 100)));
            artikliName.setText(a.getKolicina() + " x " + a.getName());
            artikliName.setMaxWidth(printer.getDefaultPageLayout().getPrintableWidth() / 2);
            artikliCena.setText(a.getCena() + Main.currency);
            artikliPopust.setText(a.getPopust() + "%");
            artikliName.setStyle("-fx-font-size: 8px");
            artikliCena.setStyle("-fx-font-size: 8px");
            artikliPopust.setStyle("-fx-font-size: 8px");
            artikliTotal.setStyle("-fx-font-size: 8px");
            // Grid rows follow the position in the list, so lines appear in the order they come
            // from getSmetkaArtSum.
            artikliBox.add(artikliName, 0, artikliList.indexOf(a));
            artikliBox.add(artikliCena, 1, artikliList.indexOf(a));
            artikliBox.add(artikliPopust, 2, artikliList.indexOf(a));
            artikliBox.add(artikliTotal, 3, artikliList.indexOf(a));
            artikliBox.setStyle("-fx-border-color: #000000; -fx-border-radius: 5px");
            artikliBox.setPadding(new Insets(2, 3, 2, 3));
            // The sum is a float built from price times (1 - discount / 100) times quantity. For
            // 120 x 2 at 10% that term is about 216.
            float percentage = 1.0f - (popust / 100.0f);
            total += (a.getCena() * percentage * a.getKolicina());
        }
        Label totalLbl = new Label("Вкупно: " + total + Main.currency);
        totalLbl.setStyle("-fx-font-weight: bold; -fx-font-size: 10px");

        outline.getChildren().add(artikliBox);
        outline.getChildren().add(totalLbl);
        outline.getChildren().add(userBox);
        outline.getChildren().add(Potpis);
        outline.getChildren().add(PotpisLine);
        PrinterJob job = PrinterJob.createPrinterJob(printer);
        // Margins are 10% of the default printable width on each side and 5% of the default
        // printable height at top and bottom, applied to an A0 portrait layout.
        double marginLeftRight = printer.getDefaultPageLayout().getPrintableWidth() * 0.1;
        double marginTopBottom = printer.getDefaultPageLayout().getPrintableHeight() * 0.05;
        PageLayout pageLayout = printer.createPageLayout(Paper.A0, PageOrientation.PORTRAIT, marginLeftRight, marginLeftRight, marginTopBottom, marginTopBottom);
        job.getJobSettings().setPageLayout(pageLayout);
        boolean success = job.printPage(outline);
        // The page is ended only when printPage reports success. Otherwise the job is left as it
        // is.
        if (success) {
            job.endJob();
        }
    }

    /**
     * Prints an invoice on the default printer. It holds the first OrgEd's name, address, tax
     * number and account, a title, date and time, one row per article, the stored bill total and a
     * signature line.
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
        // The company header always comes from the first OrgEd record.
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
            // Every line shows the popust field, which clickFaktura sets to the bill discount just
            // before calling this.
            artikliPopust.setText(popust + "%");
            double artTotal = a.getCena() * a.getKolicina();
            artikliTotal.setText((artTotal - (artTotal * (popust) / 100)) + Main.currency);
            artikliName.setStyle("-fx-font-size: 8px");
            artikliCena.setStyle("-fx-font-size: 8px");
            artikliPopust.setStyle("-fx-font-size: 8px");
            artikliTotal.setStyle("-fx-font-size: 8px");
            // Rows are indexed by redenBr, so gaps in redenBr leave empty grid rows between lines.
            artikliBox.add(artikliName, 0, a.getRedenBr());
            artikliBox.add(artikliCena, 1, a.getRedenBr());
            artikliBox.add(artikliPopust, 2, a.getRedenBr());
            artikliBox.add(artikliTotal, 3, a.getRedenBr());
            artikliBox.setStyle("-fx-border-color: #000000; -fx-border-radius: 5px");
            artikliBox.setPadding(new Insets(2, 3, 2, 3));
        }
        double total = Main.con.getTotal(sector, id);
        // The subtotal is the bill total from the database, which already carries the bill
        // discount. For example, 500 with 10% gives 450.0.
        Label vkupnoLbl = new Label(Main.resources.getString("invoice.subtotal") + " " + total + " " + Main.currency);
        Label taxLbl = new Label(Main.resources.getString("invoice.tax") + " " + Main.currency);
        vkupnoLbl.setStyle("-fx-font-size: 8px");
        taxLbl.setStyle("-fx-font-size: 8px");

        outline.getChildren().add(artikliBox);
        paymentInfo.getChildren().add(vkupnoLbl);
        paymentInfo.getChildren().add(taxLbl);
        outline.getChildren().add(paymentInfo);
        outline.getChildren().add(userBox);
        outline.getChildren().add(Potpis);
        outline.getChildren().add(PotpisLine);

        PrinterJob job = PrinterJob.createPrinterJob(printer);
        double marginLeftRight = printer.getDefaultPageLayout().getPrintableWidth() * 0.1;
        double marginTopBottom = printer.getDefaultPageLayout().getPrintableHeight() * 0.05;
        PageLayout pageLayout = printer.createPageLayout(Paper.A0, PageOrientation.PORTRAIT, marginLeftRight, marginLeftRight, marginTopBottom, marginTopBottom);
        job.getJobSettings().setPageLayout(pageLayout);

        boolean success = job.printPage(outline);
        if (success) {
            job.endJob();
        }
    }

    /**
     * Turns the current bill into an invoice after confirmation. It asks for a client, books a
     * kartica row for each article (and its norm items when there is no stock), prints the
     * invoice, clears the bill and optionally prints a delivery slip. An empty bill or any answer
     * other than YES does nothing.
     */
    public void clickFaktura() throws SQLException, ParseException {
        Alert al = new Alert(Alert.AlertType.CONFIRMATION, Main.resources.getString("smetka.invoice"), ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
        al.setTitle(Main.resources.getString("print.report.title"));
        al.setHeaderText(null);
        al.setContentText(Main.resources.getString("smetka.invoice.question"));
        al.showAndWait();
        if (al.getResult() == ButtonType.YES && !tempTable.getItems().isEmpty()) {
            // The summed lines, the next document number for the working date, the total and the
            // discount are read before the client dialog, and the same values are used for every
            // booking below.
            ArrayList<Artikli> list = Main.con.getSmetkaArtSum(sector, id);
            int br = Main.con.checkMaxBr(Main.den.date);
            total = Main.con.getTotal(sector, id);
            popust = Main.con.getPopust(sector, id);
            TextInputDialog dialog = new TextInputDialog();
            dialog.setTitle(Main.resources.getString("smetka.client"));
            dialog.setHeaderText(Main.resources.getString("smetka.insert.client"));
            dialog.setContentText(Main.resources.getString("smetka.client.info"));
            // Whenever the editor gains focus, the client list is loaded again and the old
            // suggestion binding is disposed first, so only one suggestion list stays attached.
            dialog.getEditor().focusedProperty().addListener(((observable, oldValue, newValue) -> {
                if (dialog.getEditor().isFocused()) {
                    ArrayList<Client> komitentList = Main.con.getKomitentList();
                    if (komitentBinding != null) komitentBinding.dispose();
                    komitentBinding = TextFields.bindAutoCompletion(dialog.getEditor(), komitentList);
                }
            }));
            // Cancelling the client dialog returns before anything is booked, printed or cleared.
            if (!dialog.showAndWait().isPresent()) return;
            String komitent = dialog.getEditor().getText();
            for (Artikli a : list) {
                // A fresh Kartica for each article, with every field zero or empty. The setters
                // below fill in what each booking needs.
                Kartica nab = new Kartica(0, "0", "", "", 0, "", 0, 0, 0, "", 0, "", 0, 0, "", "", 0.0, 0.0, "", "", 0, false, 0.0, 0.0, 0.0, 0.0, "", 0.0, 0.0, 0.0, "", 0.0);
                // check tells whether the article has norm rows, and checkProduce whether its
                // stock balance is above zero. Only an article with norms and no stock has its
                // norm items booked.
                boolean check = Main.con.checkNorm(a.getCode(), "");
                boolean checkProduce = (Main.con.getLagerByExactSifra(a.getCode()).getSaldo()) > 0;
                if (check && !checkProduce) {
                    ArrayList<Normativ> ls = Main.con.getNorm(a.getCode());
                    for (Normativ n : ls) {
                        boolean secondCheck = Main.con.checkNorm(a.getCode(), "");
                        //check sifra for another norm in database
                        if (secondCheck) {
                            // Nested norms multiply through: article quantity 2, norm quantity 0.5
                            // and nested quantity 3 book 3 units of the nested item.
                            ArrayList<Normativ> secondLs = Main.con.getNorm(n.getSifraSur());
                            for (Normativ secondN : secondLs) {
                                nab.setSifraArt(secondN.getSifraSur());
                                nab.setKolicinaProd(secondN.getKolicina() * n.getKolicina() * a.getKolicina());
                                nab.setName(secondN.getName());
                                nab.setEdinicaMerka(Main.con.getMerka(nab.getSifraArt()));
                                nab.setDateProd(Main.den.date);
                                nab.setSmetkaBr(br);
                                nab.setBrojDok("/");
                                nab.setTarifa(a.getTarifaProdazna());
                                nab.setMkProduct(a.isMkProduct());
                                nab.setTime(a.getTime());
                                nab.setPopust(popust);
                                nab.setKomitent(komitent);
                                nab.setRabotnik(Main.user.name);
                                nab.setFiscal(false);
                                nab.setStorno("");
                                Main.con.insertKartica(nab, "");
                            }
                        }
                        // Each norm item is booked at norm quantity times article quantity, so
                        // 0.25 per unit and 4 units give 1.
                        nab.setSifraArt(n.getSifraSur());
                        nab.setKolicinaProd(n.getKolicina() * a.getKolicina());
                        nab.setName(n.getName());
                        nab.setEdinicaMerka(Main.con.getMerka(nab.getSifraArt()));
                        nab.setDateProd(Main.den.date);
                        nab.setSmetkaBr(br);
                        nab.setBrojDok("/");
                        nab.setTarifa(a.getTarifaProdazna());
                        nab.setMkProduct(a.isMkProduct());
                        nab.setTime(a.getTime());
                        nab.setPopust(popust);
                        nab.setKomitent(komitent);
                        nab.setRabotnik(Main.user.name);
                        nab.setFiscal(false);
                        nab.setStorno("");
                        Main.con.insertKartica(nab, "");
                    }
                }
                nab.setSifraArt(a.getCode());
                nab.setName(a.getName());
                nab.setEdinicaMerka(Main.con.getMerka(nab.getSifraArt()));
                nab.setKolicinaProd(a.getKolicina());
                nab.setDateProd(Main.den.date);
                nab.setTotal(a.getTotal());
                nab.setSmetkaBr(br);
                nab.setBrojDok("/");
                nab.setTarifa(a.getTarifaProdazna());
                nab.setMkProduct(a.isMkProduct());
                nab.setTime(a.getTime());
                nab.setPopust(popust);
                nab.setKomitent(komitent);
                nab.setCenaRegularProdazna(a.getCena());
                nab.setRabotnik(Main.user.name);
                nab.setFiscal(false);
                nab.setPunkt(a.getPunkt());

                // The article row gets its sold quantity as kolicina only when its norm items were
                // booked. Otherwise kolicina is 0, while kolicinaProd still holds the quantity
                // sold.
                if (check && !checkProduce) {
                    nab.setKolicina(a.getKolicina());
                } else {
                    nab.setKolicina(0);
                }
                nab.setStorno("");
                Main.con.insertKartica(nab, "");
            }
            // The invoice is printed before the bill is cleared, because printFaktura reads the
            // bill total from the database.
            printFaktura(list);
            Main.con.clearSmetka(sector, id);
            // Sectors above 4 are drawn by Main.sectorPanel, which is rendered again once the bill
            // is cleared.
            if (Integer.parseInt(sector) > 4) {
                Main.sectorPanel.renderBtns();
            }

            tempTable.getItems().clear();
            totalTxt.setText(String.valueOf("00"));
            total = 0;
            // With delivery ticked, an address is asked for and a delivery slip is printed from
            // the same summed list. Cancelling skips only the slip.
            if (dostavaBox.isSelected()) {
                TextInputDialog dostavaDialog = new TextInputDialog();
                dostavaDialog.setTitle("Внимание!");
                dostavaDialog.setHeaderText("Адреса на достава: ");
                Optional<String> result = dostavaDialog.showAndWait();
                if (result.isPresent()) {
                    printDostava(list, dostavaDialog.getEditor().getText());
                }
            }
            dostavaBox.setSelected(false);
            // The stored auto-logout flag decides whether the session ends after each invoice.
            if (Main.con.getAutoLogout()) logOut();
        }
    }

    /**
     * Closes the current bill as a fiscal receipt. It prints through Receipt with the card flag,
     * total and discount, offers the order slips, clears the bill, optionally prints a delivery
     * slip and logs out when auto-logout is on.
     */
    public void printReceipt() throws ParseException, SQLException {
        ArrayList<Artikli> list = Main.con.getSmetkaArtSum(sector, id);
        total = Main.con.getTotal(sector, id);
        int popust = Main.con.getPopust(sector, id);
        // With delivery, ticked here or stored for the sector, lines with tariff 0601 are sent as
        // 0701 with D appended to the code. The change is made on this list's objects before they
        // go to the receipt.
        if (dostavaBox.isSelected() || Main.con.checkDostava(sector)) {
            for (Artikli a : list) {
                if (a.getTarifaProdazna().equals("0601")) {
                    a.setTarifaProdazna("0701");
                    a.setCode(a.getCode() + "D");
                }
            }
        }
        // A false result from printReceiptArt leaves the bill, the table and the total untouched,
        // so printing can be tried again.
        if (!Receipt.printReceiptArt(list, cardBox.isSelected(), total, popust)) return;
        // clickMarker runs before the bill is cleared, since it reads the lines in tempTable to
        // print the order slips.
        clickMarker();
        Main.con.clearSmetka(sector, id);
        tempTable.getItems().clear();
        totalTxt.setText(String.valueOf("00"));
        total = 0;
        if (dostavaBox.isSelected()) {
            TextInputDialog dostavaDialog = new TextInputDialog();
            dostavaDialog.setTitle("Внимание!");
            dostavaDialog.setHeaderText("Адреса на достава: ");
            Optional<String> result = dostavaDialog.showAndWait();
            if (result.isPresent()) {
                printDostava(list, dostavaDialog.getEditor().getText());
            }
        }
        dostavaBox.setSelected(false);
        if (Main.con.getAutoLogout()) logOut();
    }

    /**
     * After confirmation, prints one order slip per punkt with the bill's unmarked lines and their
     * add-ons, and marks those lines in the database. An empty bill or any answer other than YES
     * does nothing.
     */
    public void clickMarker() throws ParseException, SQLException {

        Alert al = new Alert(Alert.AlertType.CONFIRMATION, Main.resources.getString("smetka.marker.question"), ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
        al.setTitle(Main.resources.getString("print.report.title"));
        al.setHeaderText(null);
        al.setContentText(Main.resources.getString("smetka.marker.question"));
        al.showAndWait();
        if (al.getResult() == ButtonType.YES && !tempTable.getItems().isEmpty()) {
            // Slips are grouped by the distinct punkt values among the lines. Each punkt must
            // parse as an int, because it also selects the slip's printer.
            Set<String> existingPunkts = new HashSet<>();
            for (Artikli a : tempTable.getItems()) {
                existingPunkts.add(a.getPunkt());
            }
            for (String punkt : existingPunkts) {
                String punktName = Main.con.getPunktById(punkt);
                // The punkt's printer is used for every slip of that punkt. A null printer makes
                // the layout calls below fail.
                Printer printer = Main.con.getPunktPrinter(Integer.parseInt(punkt));
                VBox outline = new VBox();
                VBox artikliBox = new VBox();
                artikliBox.setAlignment(Pos.CENTER_LEFT);
                outline.setAlignment(Pos.TOP_CENTER);
                Label title = new Label("Нарачка");
                title.setStyle("-fx-font-weight: bold");
                Label punktLabel = new Label(punktName);
                punktLabel.setStyle("-fx-font-size: 9px");
                Date date = fmt.parse(String.valueOf(Main.den.date));
                String convertedDate = normalFmt.format(date);
                Label dateLabel = new Label(convertedDate);
                dateLabel.setStyle("-fx-font-size: 8px");
                Label worker = new Label(Main.user.name);
                worker.setStyle("-fx-font-size: 8px");
                Label separator = new Label("====================");
                Label addressLabel = new Label("Адреса: ");
                addressLabel.setStyle("-fx-font-size: 8px");
                Label dost = new Label();
                outline.getChildren().add(dost);
                outline.getChildren().add(title);
                outline.getChildren().add(punktLabel);
                outline.getChildren().add(dateLabel);
                outline.getChildren().add(worker);
                outline.getChildren().add(separator);
                // checkMaxMarker gives the marker index stamped on every line printed for this
                // punkt. It is read again for each punkt's slip.
                int markerIndex = Main.con.checkMaxMarker(Main.den.date);
                for (Artikli a : tempTable.getItems()) {
                    if (a.getPunkt().equals(punkt)) {
                        String marker = a.getMarker();
                        String sifra = String.valueOf(a.getCode());
                        // Only lines without a marker are printed and then marked, so a later call
                        // prints just the lines added since.
                        if (marker == null || marker.isEmpty()) {
                            Label artikles = new Label();
                            // The quantity is cut to an int on the slip, so 2.5 prints as 2 x.
                            artikles.setText((int) a.getKolicina() + " x " + a.getName());
                            artikles.setStyle("-fx-font-size: 12px; -fx-font-weight: bold");
                            // Marking is keyed by code, bill, working date and marker index.
                            Main.con.markerSmetka(sifra, sector, id, Main.den.date, markerIndex);
                            artikliBox.getChildren().add(artikles);
                            // The add-ons chosen for the line (DodatociController) go under it.
                            String komentar = Main.con.getKomentar(sifra, a.getRedenBr());
                            if (komentar != null && !komentar.isBlank()) {
                                Label dodatoci = new Label(komentar.trim());
                                dodatoci.setStyle("-fx-font-size: 10px");
                                artikliBox.getChildren().add(dodatoci);
                            }
                        }
                        artikliBox.setStyle("-fx-border-color: #000000");
                        artikliBox.setPadding(new Insets(2, 3, 2, 3));
                    }
                }
                outline.getChildren().add(artikliBox);
                PrinterJob job = PrinterJob.createPrinterJob(printer);
                double marginLeftRight = printer.getDefaultPageLayout().getPrintableWidth() * 0.1;
                double marginTopBottom = printer.getDefaultPageLayout().getPrintableHeight() * 0.05;
                PageLayout pageLayout = printer.createPageLayout(Paper.A0, PageOrientation.PORTRAIT, marginLeftRight, marginLeftRight, marginTopBottom, marginTopBottom);
                job.getJobSettings().setPageLayout(pageLayout);
                boolean success = job.printPage(outline);
                if (success) {
                    job.endJob();
                }
            }
            // The reload shows the new marker values in the table.
            ObservableList<Artikli> ls = FXCollections.observableArrayList(Main.con.getSmetkaArt(sector, id));
            tempTable.getItems().removeAll();
            tempTable.getItems().setAll(ls);
        }
    }

    /**
     * Opens the production window application-modal.
     */
    public void clickProizvodstvo() {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setResources(Main.resources);
            fxmlLoader.setLocation(getClass().getResource("Res/proizvodstvo.fxml"));
            Parent root = (Parent) fxmlLoader.load();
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

    /**
     * Opens the fiscal date and time window application-modal.
     */
    public void clickClock() {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setResources(Main.resources);
            fxmlLoader.setLocation(getClass().getResource("Res/fiscalDateTime.fxml"));
            Parent root = (Parent) fxmlLoader.load();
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

    /**
     * Enter saves the discount for bill 1 of sector "0", shows the rounded total and stores the
     * line totals from the first table. Non-numeric text makes parseInt throw
     * NumberFormatException out of the handler.
     */
    public void enter1(KeyEvent event) {
        if (event.getCode() == KeyCode.ENTER && !popust1.getText().equals("")) {
            // The discount is stored after the sign check, so a negative value is never saved
            // before the field is reset to 0.
            if (Integer.parseInt(popust1.getText()) >= 0) {
                Main.con.updatePopust(Integer.parseInt(popust1.getText()), "0", 1);
                // The total is read after updatePopust, so the label reflects the new discount.
                total = Main.con.getTotal("0", 1);
                popust = Main.con.getPopust("0", 1);
                totalTxt.setText(roundUp(total) + " " + Main.currency);
                ObservableList<Artikli> list = smetkaTable.getItems();
                ArrayList<Artikli> ls = new ArrayList<>(list);
                // The line totals are saved from the table's current items, copied into a plain
                // list.
                Main.con.updateTotal(ls, "0", 1);
            } else {
                Alert al = new Alert(Alert.AlertType.WARNING);
                al.setTitle("Недозволена операција!");
                al.setHeaderText(null);
                al.setContentText("Дозволени се само позитивни вредности во полето за попуст");
                al.showAndWait();
                popust1.setText("0");
            }
        }
    }

    /**
     * Same as enter1 for bill 2, the second table and popust2.
     */
    public void enter2(KeyEvent event) {
        if (event.getCode() == KeyCode.ENTER && !popust2.getText().equals("")) {
            if (Integer.parseInt(popust2.getText()) >= 0) {
                Main.con.updatePopust(Integer.parseInt(popust2.getText()), "0", 2);
                total = Main.con.getTotal("0", 2);
                popust = Main.con.getPopust("0", 2);
                totalTxt.setText(roundUp(total) + " " + Main.currency);
                ObservableList<Artikli> list = smetkaTable2.getItems();
                ArrayList<Artikli> ls = new ArrayList<>(list);
                Main.con.updateTotal(ls, "0", 2);
            } else {
                Alert al = new Alert(Alert.AlertType.WARNING);
                al.setTitle("Недозволена операција!");
                al.setHeaderText(null);
                al.setContentText("Дозволени се само позитивни вредности во полето за попуст");
                al.showAndWait();
                popust2.setText("0");
            }
        }
    }

    /**
     * Same as enter1 for bill 3, the third table and popust3.
     */
    public void enter3(KeyEvent event) {
        if (event.getCode() == KeyCode.ENTER && !popust3.getText().equals("")) {
            if (Integer.parseInt(popust3.getText()) >= 0) {
                Main.con.updatePopust(Integer.parseInt(popust3.getText()), "0", 3);
                total = Main.con.getTotal("0", 3);
                popust = Main.con.getPopust("0", 3);
                totalTxt.setText(roundUp(total) + " " + Main.currency);
                ObservableList<Artikli> list = smetkaTable3.getItems();
                ArrayList<Artikli> ls = new ArrayList<>(list);
                Main.con.updateTotal(ls, "0", 3);
            } else {
                Alert al = new Alert(Alert.AlertType.WARNING);
                al.setTitle("Недозволена операција!");
                al.setHeaderText(null);
                al.setContentText("Дозволени се само позитивни вредности во полето за попуст");
                al.showAndWait();
                popust3.setText("0");
            }
        }
    }

    /**
     * Same as enter1 for bill 4, the fourth table and popust4.
     */
    public void enter4(KeyEvent event) {
        if (event.getCode() == KeyCode.ENTER && !popust4.getText().equals("")) {
            if (Integer.parseInt(popust4.getText()) >= 0) {
                Main.con.updatePopust(Integer.parseInt(popust4.getText()), "0", 4);
                total = Main.con.getTotal("0", 4);
                popust = Main.con.getPopust("0", 4);
                totalTxt.setText(roundUp(total) + " " + Main.currency);
                ObservableList<Artikli> list = smetkaTable4.getItems();
                ArrayList<Artikli> ls = new ArrayList<>(list);
                Main.con.updateTotal(ls, "0", 4);
            } else {
                Alert al = new Alert(Alert.AlertType.WARNING);
                al.setTitle("Недозволена операција!");
                al.setHeaderText(null);
                al.setContentText("Дозволени се само позитивни вредности во полето за попуст");
                al.showAndWait();
                popust4.setText("0");
            }
        }
    }

    /**
     * Same as enter1 for bill 5, the fifth table and popust5.
     */
    public void enter5(KeyEvent event) {
        if (event.getCode() == KeyCode.ENTER && !popust5.getText().equals("")) {
            if (Integer.parseInt(popust5.getText()) >= 0) {
                Main.con.updatePopust(Integer.parseInt(popust5.getText()), "0", 5);
                total = Main.con.getTotal("0", 5);
                popust = Main.con.getPopust("0", 5);
                totalTxt.setText(roundUp(total) + " " + Main.currency);
                ObservableList<Artikli> list = smetkaTable5.getItems();
                ArrayList<Artikli> ls = new ArrayList<>(list);
                Main.con.updateTotal(ls, "0", 5);
            } else {
                Alert al = new Alert(Alert.AlertType.WARNING);
                al.setTitle("Недозволена операција!");
                al.setHeaderText(null);
                al.setContentText("Дозволени се само позитивни вредности во полето за попуст");
                al.showAndWait();
                popust5.setText("0");
            }
        }
    }

    /**
     * A quantity edit is applied to the edited row of the current bill. That row's total is
     * recomputed as quantity times price before saving.
     */
    public void onEditChanged(TableColumn.CellEditEvent cellEditEvent) throws SQLException {
        Artikli art = (Artikli) cellEditEvent.getRowValue();
        // getNewValue is the Double from DoubleStringConverter, and String.valueOf lets the raw
        // event type be used without a cast. Blank text gives null, which becomes "null" and
        // throws NumberFormatException.
        art.setKolicina(Double.parseDouble(String.valueOf(cellEditEvent.getNewValue())));
        art.setTotal(art.getKolicina() * art.getCena());
        // The saved line uses the static sector and id, so the edit goes to the bill of the
        // selected tab. The label then shows the stored total without rounding.
        Main.con.updateSmetkaKolicinaKafana(art, sector, id);
        total = Main.con.getTotal(sector, id);
        totalTxt.setText(String.valueOf(total));
    }

    public void clickKalo() {
    }
}
