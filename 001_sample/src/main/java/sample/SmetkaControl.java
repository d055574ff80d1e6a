/*
 * Runs one bill window for a single sector and table pair. It loads the bill's lines from
 * Main.con, lists articles by category so the user can pick them, and writes each picked article
 * back to the store with its quantity, price and the bill's discount. From the bill the user can
 * move or delete lines, set a discount, print a fiscal receipt, a marker, an invoice or a
 * representation document, or open a split dialog. setSector and setId must be called before the
 * Platform.runLater block in initialize runs, because that block and every later handler read
 * sector and id. After most writes the code reads the bill from the store again instead of editing
 * the table, then asks Main.controller and, for higher sectors, Main.sectorPanel to redraw their
 * buttons.
 */
package sample;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.concurrent.Task;
import javafx.embed.swing.SwingFXUtils;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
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
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.effect.GaussianBlur;
import javafx.scene.image.Image;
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
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.controlsfx.control.textfield.AutoCompletionBinding;
import org.controlsfx.control.textfield.TextFields;

import sample.Interfaces.Receipt;
import sample.Interfaces.SyncDB;
import sample.Objects.Artikli;
import sample.Objects.Client;
import sample.Objects.Kartica;
import sample.Objects.Normativ;
import sample.Objects.OrgEd;
import sample.Services.ArtikliService;

public class SmetkaControl {
    /**
     * Table number of the bill. Together with sector it forms the key passed to every Main.con
     * call that reads or writes this bill.
     */
    int id;
    /**
     * Sector of the bill, kept as text. Several methods run Integer.parseInt on it, so it must
     * hold digits only or those calls throw.
     */
    String sector;
    @FXML       //Artikli
    TextField searchName;
    @FXML
    TextField searchSifra;
    @FXML
    TextField labelTxt;
    @FXML
    TextField popustTxt;
    @FXML
    TextField primeniTxt;
    @FXML    //Buttons
    Button btnPrint;
    @FXML
    Button btnTransfer;
    @FXML
    Button btnDelete;
    @FXML
    Button btnMarker;
    @FXML
    Button btnFaktura;
    @FXML
    Button btnLoyalty;
    @FXML
    Button btnRep;
    @FXML
    Button btnSplit;

    @FXML
    TableView<Artikli> table;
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
    TableColumn<Artikli, String> kolicinaSCol;
    @FXML
    TableColumn<Artikli, Double> cenaSCol;
    @FXML
    TableColumn<Artikli, Double> sumaCol;
    @FXML
    TableColumn<Artikli, String> rabotnikSCol;
    @FXML
    TableColumn<Artikli, String> markerSCol;
    @FXML
    TableColumn<Artikli, String> sifraSCol;
    @FXML
    TableColumn<Artikli, String> timeCol;
    @FXML
    TableColumn<Artikli, Integer> brSCol;
    @FXML
    TableColumn<Artikli, String> punktCol;
    @FXML
    TableColumn<Artikli, String> punktArtCol;
    /**
     * Shows the bill total as "<number> <currency>". The change listeners in initialize strip
     * every non-digit from it before doing arithmetic.
     */
    @FXML
    Label totalTxt;
    @FXML
    Label numberId;
    @FXML
    Label labelTbl;
    @FXML
    Label popustLbl;
    /**
     * Change owed to the customer, recomputed by the listeners on primeniTxt and totalTxt and
     * copied as text onto the printed invoice.
     */
    @FXML
    Label kusurLbl;
    @FXML
    HBox customCloseBtn;
    @FXML
    VBox menuBox;
    @FXML
    VBox tableBox;
    @FXML
    VBox scene;
    @FXML
    VBox footerPane;
    @FXML
    VBox testArea;
    @FXML
    TabPane tabPane;
    @FXML
    CheckBox cardBox;
    @FXML
    CheckBox dostavaBox;
    /**
     * Two-decimal format for the invoice subtotal and tax. With the pattern "##.00" a value under
     * one prints with no leading zero, for example 0.5 becomes ".50".
     */
    static DecimalFormat df = new DecimalFormat("##.00");
    /**
     * Last bill total read from the store. It is an int, so the label shows whole units.
     */
    private int total;
    private AutoCompletionBinding<Client> komitentBinding;
    /**
     * Bill discount in percent, cached from the store. printFaktura uses this cached value and
     * clickSplit passes it on, so it must be refreshed before either runs.
     */
    private int popust;
    /**
     * Used only by roundUp, which reads the last two characters of its output as the cents.
     */
    private static final DecimalFormat f = new DecimalFormat("##.00");
    /**
     * Compared with the active table in vnesiArtikl to pick how a new price is shown, and given
     * focus by enterSifra when initialSwitch is true.
     */
    private TableView<Artikli> dynamicTable;
    boolean initialSwitch = false;
    /**
     * Parses Main.den.date as eight digits, year then month then day, so printFaktura can print it
     * again with normalFmt as day.month.year.
     */
    private DateFormat fmt = new SimpleDateFormat("yyyyMMdd");
    private final DateFormat normalFmt = new SimpleDateFormat("dd.MM.yyyy");
    /**
     * Amount shown as a deduction on the invoice and subtracted from its printed total. Only
     * setLoyalty changes it.
     */
    private double loyaltyPoints = 0;
    /**
     * Result of the last fiscal print. printReceipt clears the bill only when this is true.
     */
    boolean printed;
    /**
     * Bill lines from the most recent store read. Each refresh replaces it with a new list instead
     * of changing it in place.
     */
    ObservableList<Artikli> smetkaList;
    // Article lists per category, keyed by category name
    private final Map<String, ObservableList<Artikli>> masterLists   = new HashMap<>();
    /**
     * createCategoryTable puts each category's plain list here under the category name, and
     * populateATable puts the filtered list of all articles under "Сите". The search listeners do
     * not read this map; they get the filtered list from the table's user data.
     */
    private final Map<String, ObservableList<Artikli>> filteredLists = new HashMap<>();
    private final ArtikliService artikliService = ArtikliService.getInstance();
    /**
     * Shortcut actions filled by setupKeyBindings. A scene key filter runs them only while the
     * bill has at least one line.
     */
    private final Map<KeyCode, Runnable> keyActions = new HashMap<>();
    /**
     * Read once when the controller is built. "NEW" and "OLD" select the shortcut keys; any other
     * value leaves keyActions empty and the button texts as they were.
     */
    private final String currentLayout = Main.con.getLayout();
    /**
     * Encodes text as a QR matrix of the given pixel size, then copies it pixel by pixel into an
     * RGB image and converts that to a JavaFX Image. A 100 by 100 request makes 10,000 setRGB
     * calls. Encoding errors from the writer come out of the throws clause.
     */
    public Image generateQRImage(String text, int width, int height) throws Exception {
        QRCodeWriter writer = new QRCodeWriter();
        BitMatrix matrix = writer.encode(text, BarcodeFormat.QR_CODE, width, height);

        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // A set module becomes black and every other pixel white, so the result has
                // exactly two colours.
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        return SwingFXUtils.toFXImage(image, null);
    }

    /**
     * Only printFaktura reads the value, both for the deduction line and for the printed total.
     */
    public void setLoyalty(double pointsUsed) {
        this.loyaltyPoints = pointsUsed;
    }

    public void setId(int id) {
        this.id = id;
    }
    public void setSector(String sector) {
        this.sector = sector;
    }

    /**
     * FXMLLoader calls this after it injects the fields. It sets the background, loads the shared
     * article list, enables buttons by the user's priority and registers the listeners, key
     * filters and category tabs. Loading the bill itself is put off with Platform.runLater,
     * because sector and id are set only after loading returns.
     */
    public void initialize() throws SQLException {

        Image image = new Image("sample/Res/menu.jpg");
        BackgroundSize backgroundSize = new BackgroundSize(100, 100, true, true, true, true);
        BackgroundImage backgroundImage = new BackgroundImage(image, BackgroundRepeat.NO_REPEAT, BackgroundRepeat.NO_REPEAT, BackgroundPosition.CENTER, backgroundSize);
        Background background = new Background(backgroundImage);
        scene.setBackground(background);
        // Replaces the shared Main.artikliList each time a bill window opens. populateATable later
        // wraps this same list.
        Main.artikliList = artikliService.getArtikli();
        // Priority gates: priority 1 cannot transfer, priority 3 or lower cannot delete, and
        // priority below 7 cannot print a representation. clickDelete checks its limit again.
        btnTransfer.setDisable(Main.user.prioritet == 1);
        btnDelete.setDisable(Main.user.prioritet <=3);
        btnRep.setDisable(Main.user.prioritet <7);
        // Longer input is rolled back to the old value. The setText call fires this listener again
        // with the old text, which passes the length check, so the alert appears only once.
        labelTxt.textProperty().addListener((observable, oldValue, newValue) ->{
            if (newValue.length() > 15) {
                Alert al = new Alert(Alert.AlertType.ERROR);
                al.setContentText("Полето за Клиент може да содржи највеќе 15 карактери");
                al.show();
                labelTxt.setText(oldValue);
            }
        });
        popustTxt.setDisable(false);
        // Escape hides the bill window and, when auto-logout is on, logs the user out as well.
        scene.addEventFilter(KeyEvent.KEY_PRESSED, event->{
            if(event.getCode().equals(KeyCode.ESCAPE)){
                btnPrint.getScene().getWindow().hide();
                if(Main.con.getAutoLogout()){
                    Main.controller.logOut();
                }
            }
        });
        // Fills keyActions and sets the button captions. The filter below looks keys up at the
        // moment they are pressed, so changes to the map later still take effect.
        setupKeyBindings();
        scene.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            // On an empty bill none of the mapped shortcuts run, so print, marker and invoice keys
            // do nothing until a line exists.
            if (smetkaTable.getItems().isEmpty()) return;
            Runnable action = keyActions.get(event.getCode());
            if (action != null) action.run();
        });
        // F8, F9 and F10 each have their own filter with their own empty-bill check, separate from
        // the layout-dependent map.
        scene.addEventFilter(KeyEvent.KEY_PRESSED, event->{
            if(event.getCode()== KeyCode.F8 && !smetkaTable.getItems().isEmpty()){
                clickSplit();
            }
        });
        scene.addEventFilter(KeyEvent.KEY_PRESSED, event->{
            if(event.getCode()== KeyCode.F9 && !smetkaTable.getItems().isEmpty()){
                try {
                    clickTransfer();
                } catch (IOException e) {
                    // The lambda cannot throw a checked exception, so the IOException from
                    // clickTransfer is rethrown unchecked.
                    throw new RuntimeException(e);
                }
            }
        });
        scene.addEventFilter(KeyEvent.KEY_PRESSED, event->{
            if(event.getCode()== KeyCode.F10 && !smetkaTable.getItems().isEmpty()){
                try {
                    // Auto-logout runs once clickRep returns, whether or not the user confirmed
                    // its dialog.
                    clickRep();
                    if(Main.con.getAutoLogout()){
                        Main.controller.logOut();
                    }
                } catch (SQLException | ParseException e) {
                    throw new RuntimeException(e);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        customCloseBtn.addEventHandler(MouseEvent.ANY, new CustomRedBoxMouseHandler("#e8e8e8"));
        // A double click runs clickVnesi, which takes the selected row of the table in the
        // currently selected tab.
        table.addEventFilter(MouseEvent.MOUSE_CLICKED, event -> {
            if (event.getClickCount() == 2) {
                try {
                    clickVnesi();
                } catch (SQLException throwables) {
                    throwables.printStackTrace();
                }
            }
        });
        // Change equals cash minus total, computed on the digits only. Cash "1000" against total
        // "850 MKD" gives 150. Because every non-digit is removed, "12.50" counts as 1250, and
        // text with no digits makes parseInt throw.
        primeniTxt.textProperty().addListener((observable, oldValue, newValue) -> {
            if(!newValue.equals("")){
                kusurLbl.setText(Integer.parseInt(primeniTxt.getText().replaceAll("[^0-9]", "")) - Integer.parseInt(totalTxt.getText().replaceAll("[^0-9]", "")) + " "+Main.currency);
            }
        });
        // Repeats the change calculation when the total changes, but only once cash has been
        // entered, so the change tracks both fields.
        totalTxt.textProperty().addListener((observable, oldValue, newValue) -> {
            if(!newValue.equals("") && !primeniTxt.getText().equals("")){
                kusurLbl.setText(Integer.parseInt(primeniTxt.getText().replaceAll("[^0-9]", "")) - Integer.parseInt(totalTxt.getText().replaceAll("[^0-9]", "")) + " "+Main.currency );
            }
        });
        // Adds one tab per category from the store. Each tab stays empty until it is first
        // selected, so only the categories the user opens are queried.
        ArrayList<String>lst = Main.con.getKategorii();
        for(String s : lst){
            Tab tab = new Tab(s);
            tab.setOnSelectionChanged(ev->{
                // The null check builds a tab's table only on its first selection; later
                // selections keep the same table and its filter.
                if(tab.isSelected()&& tab.getContent() == null){
                    TableView<Artikli> categoryTable = createCategoryTable(s);
                    VBox wrapper = new VBox(categoryTable);
                    wrapper.setFillWidth(true);
                    VBox.setVgrow(categoryTable, Priority.ALWAYS);
                    // The search listeners and vnesiArtikl expect the tab content to be a VBox
                    // whose first child is the table, so this wrapper shape must be kept.
                    tab.setContent(wrapper);}
            });
            tabPane.getTabs().add(tab);
        }


        // Runs after FXMLLoader returns, so the caller's setSector and setId values are in place
        // and the window exists for getScene().getWindow().
        Platform.runLater(()->{
            if(Main.con.getAutoLogout()){
                btnDelete.getScene().getWindow().setOnCloseRequest(event -> Main.controller.logOut());
            }
            try {
                // If the sum query fails, the error is printed and the total label keeps its FXML
                // text while the rest of the loading goes on.
                total = Main.con.selectSmetkaSumById(sector, id);
                totalTxt.setText(Math.round(total) + " " + Main.currency);
            } catch (SQLException throwables) {
                throwables.printStackTrace();
            }
            populateATable();
            popualteSTable();
            labelTab();

            table.refresh();
            // Caches the discount here because clickSplit passes the cached value and does not
            // read the store.
            popust = Main.con.getPopust(sector, id);

            // At 1600 pixels or more, both tables switch to the large stylesheet. The FXML default
            // is cleared first so the two sheets don't combine.
            if(Main.screenWidth>=1600){
                table.getStylesheets().clear();
                table.getStylesheets().add(getClass().getResource("Res/TableLarge.css").toExternalForm());
                smetkaTable.getStylesheets().clear();
                smetkaTable.getStylesheets().add(getClass().getResource("Res/TableLarge.css").toExternalForm());
            }
        });
        // Filters only the table in the selected tab through the FilteredList in its user data. A
        // tab that has not been built has null content, so the listener returns and nothing is
        // filtered.
        searchSifra.textProperty().addListener((observable, oldValue, newValue) -> {
            Tab t = (Tab) tabPane.getSelectionModel().getSelectedItem();
            if (t == null) return;
            VBox w = (VBox) t.getContent();
            if (w == null) return;
            TableView<Artikli> tbl = (TableView<Artikli>) w.getChildren().get(0);
            if (tbl == null) return;
            FilteredList<Artikli> fl = (FilteredList<Artikli>) tbl.getUserData();
            if (fl == null) return;
            // Matching ignores case and empty text shows every row. Each search field replaces the
            // predicate, so the code and name searches don't combine: typing a code drops the name
            // filter and keeps rows whose code contains the typed text.
            String f = newValue == null ? "" : newValue.toLowerCase();
            fl.setPredicate(a -> f.isEmpty() ||
                    a.getCode().toLowerCase().contains(f));
        });

        // Same as the code search but matches on the article name. It also replaces any code
        // filter in force.
        searchName.textProperty().addListener((obs, oldVal, newVal) -> {
            Tab t = (Tab) tabPane.getSelectionModel().getSelectedItem();
            if (t == null) return;
            VBox w = (VBox) t.getContent();
            if (w == null) return;
            TableView<Artikli> tbl = (TableView<Artikli>) w.getChildren().get(0);
            if (tbl == null) return;
            FilteredList<Artikli> fl = (FilteredList<Artikli>) tbl.getUserData();
            if (fl == null) return;
            String f = newVal == null ? "" : newVal.toLowerCase();
            fl.setPredicate(a -> f.isEmpty() ||
                    a.getName().toLowerCase().contains(f));
        });


        // Multiple selection lets transfer and delete act on several lines at once, and a double
        // click selects every line.
        smetkaTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        smetkaTable.addEventFilter(MouseEvent.MOUSE_CLICKED, event -> {
            if (event.getClickCount() == 2) {
                smetkaTable.getSelectionModel().selectAll();            }
        });
    }

    private void setupKeyBindings() {
        // Clearing first means a second call leaves no keys from the other layout bound.
        keyActions.clear();

        // Both layouts bind the marker to F6. The NEW layout uses F2 for the fiscal receipt and F4
        // for the invoice; the OLD layout uses F5 and F7. The button captions are set to show the
        // same keys.
        if (Objects.equals(currentLayout, "NEW")) {
            btnPrint.setText("Фискална\n[F2]");
            btnMarker.setText("Маркер\n[F6]");
            btnFaktura.setText("Фактура\n[F4]");

            keyActions.put(KeyCode.F2, () -> {
                try {
                    // The key obeys the same disabled state as the print button, so the shortcut
                    // cannot print while the button is greyed out.
                    if (!btnPrint.isDisabled()) {
                        Alert al = new Alert(Alert.AlertType.CONFIRMATION,
                                Main.resources.getString("smetka.printFiscal.question"),
                                ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
                        al.setTitle(Main.resources.getString("print.report.title"));
                        al.setHeaderText(null);
                        al.setContentText(Main.resources.getString("smetka.printFiscal.question"));
                        al.showAndWait();
                        // Printing needs YES and a non-empty bill. printReceipt only queues its
                        // work, so the total label is reset to "00" before the queued print runs.
                        if (al.getResult() == ButtonType.YES && !smetkaTable.getItems().isEmpty()) {
                            printReceipt();
                            totalTxt.setText("00");
                        }
                    }
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
            });

            keyActions.put(KeyCode.F6, () -> {
                try {
                    clickMarker();
                } catch (SQLException | ParseException e) {
                    throw new RuntimeException(e);
                }
            });

            // The invoice button is enabled and its key bound only when Main.subModules holds true
            // at index 3. Otherwise the key stays unbound.
            if (Main.subModules.get(3)) {
                btnFaktura.setDisable(false);
                keyActions.put(KeyCode.F4, () -> {
                    try {
                        clickFaktura();
                    } catch (SQLException | ParseException e) {
                        throw new RuntimeException(e);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                });
            }

        } else if (Objects.equals(currentLayout, "OLD")) {
            btnPrint.setText("Фискална\n[F5]");
            btnMarker.setText("Маркер\n[F6]");
            btnFaktura.setText("Фактура\n[F7]");

            // OLD layout version of the fiscal shortcut, with the same confirmation and empty-bill
            // check as F2 in the NEW layout.
            keyActions.put(KeyCode.F5, () -> {
                try {
                    if (!btnPrint.isDisabled()) {
                        System.out.println("Goce");
                        Alert al = new Alert(Alert.AlertType.CONFIRMATION,
                                Main.resources.getString("smetka.printFiscal.question"),
                                ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
                        al.setTitle(Main.resources.getString("print.report.title"));
                        al.setHeaderText(null);
                        al.setContentText(Main.resources.getString("smetka.printFiscal.question"));
                        al.showAndWait();
                        if (al.getResult() == ButtonType.YES && !smetkaTable.getItems().isEmpty()) {
                            printReceipt();
                            totalTxt.setText("00");
                        }
                    }
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
            });

            keyActions.put(KeyCode.F6, () -> {
                try {
                    clickMarker();
                } catch (SQLException | ParseException e) {
                    throw new RuntimeException(e);
                }
            });

            // Same submodule gate as the NEW layout, but it binds the invoice to F7.
            if (Main.subModules.get(3)) {
                btnFaktura.setDisable(false);
                keyActions.put(KeyCode.F7, () -> {
                    try {
                        clickFaktura();
                    } catch (SQLException | ParseException e) {
                        throw new RuntimeException(e);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                });
            }
        }
    }

    /**
     * Builds the table for one category with code, name, price and punkt columns. It fills the
     * table from Main.con.getArtByCategory and shows it through a filtered, then sorted, view. The
     * filtered list is stored as user data so the search listeners can change its predicate. Enter
     * or a double click adds the selected article to the bill.
     */
    private TableView<Artikli> createCategoryTable(String s) {
        TableView<Artikli> categoryTable = new TableView<>();
        categoryTable.setMaxWidth(Double.MAX_VALUE);
        categoryTable.setMaxHeight(Double.MAX_VALUE);
        // Under the constrained policy the columns share the table width, and the max widths set
        // below limit how wide each column can grow.
        categoryTable.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        categoryTable.getStylesheets().add("sample/Res/Table.css");
        categoryTable.setFocusTraversable(true);
        TableColumn<Artikli, String> sifraCol = new TableColumn<>("Шифра");
        TableColumn<Artikli , String> nazivCol = new TableColumn<>("Артикл");
        TableColumn<Artikli, Double> cenaCol = new TableColumn<>("Цена");
        TableColumn<Artikli, String> punktCol  = new TableColumn<>("Пункт");
        //Matching them to correct properties

        sifraCol.setCellValueFactory(new PropertyValueFactory<>("code"));
        sifraCol.setMaxWidth(1500);
        nazivCol.setCellValueFactory(new PropertyValueFactory<>("name"));
        nazivCol.setMaxWidth(5000);
        cenaCol.setCellValueFactory(new PropertyValueFactory<>("cena"));
        cenaCol.setMaxWidth(2000);
        punktCol.setCellValueFactory(new PropertyValueFactory<>("punkt"));
        punktCol.setMaxWidth(1500);
        categoryTable.getColumns().addAll(sifraCol, nazivCol, cenaCol, punktCol);
        // Queries the store each time a tab is built for the first time. The rows are not shared
        // with Main.artikliList.
        ArrayList<Artikli> artikliByCategory = Main.con.getArtByCategory(s);
        ObservableList<Artikli> ol = FXCollections.observableArrayList(artikliByCategory);
        filteredLists.put(s, ol);
        categoryTable.setItems(ol);
        // The table's node id is the category name.
        categoryTable.setId(s);
        categoryTable.addEventHandler(KeyEvent.KEY_PRESSED, event -> {
            if(event.getCode() == KeyCode.ENTER){
                try {
                    clickVnesi();
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        categoryTable.addEventFilter(MouseEvent.MOUSE_CLICKED, event -> {
            if(event.getClickCount()==2){
                try {
                    clickVnesi();
                } catch (SQLException throwables) {
                    throwables.printStackTrace();
                }
            }
        });
        // Фильтер за внес артикли
        FilteredList<Artikli> filteredList = new FilteredList<>(ol, item -> true);
        // The comparator is bound to the table's own, so clicking a header sorts the visible rows
        // while ol keeps the store's order.
        SortedList<Artikli> sortedList = new SortedList<>(filteredList);
        sortedList.comparatorProperty().bind(categoryTable.comparatorProperty());
        categoryTable.setItems(sortedList);
        // The search listeners read this user data back and cast it to a FilteredList, so it must
        // stay the filtered list and not the sorted one.
        categoryTable.setUserData(filteredList);
        return categoryTable;
    }

    @SuppressWarnings("unchecked")
    public void vnesiArtikl() throws SQLException {
        Tab selectedTab = (Tab) tabPane.getSelectionModel().getSelectedItem();
        VBox box = (VBox) selectedTab.getContent();
        // Table shown in the selected tab
        TableView<Artikli> activeTable =
                (TableView<Artikli>) box.getChildren().get(0);
        // Each new line is stamped with the current hour and minute, which the time column shows.
        DateFormat format = new SimpleDateFormat("HH:mm");
        Calendar cal = Calendar.getInstance();
        String time = format.format(cal.getTime());
        if(!activeTable.getSelectionModel().isEmpty()){
            // The index and getItems both refer to the sorted, filtered view, so the article read
            // is the row the user sees selected.
            int index = activeTable.getSelectionModel().getSelectedIndex();
            Artikli artikli = activeTable.getItems().get(index);
            // A zero price blocks the sale. Users above priority 1 may set a price, which is
            // stored through insertCeni, and the selected row takes the new price. Priority 1 users only
            // get an error.
            if(artikli.getCena() == 0 && Main.user.prioritet >1){
                Alert al = new Alert(Alert.AlertType.CONFIRMATION, "", ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
                al.setTitle(Main.resources.getString("caution.content"));
                al.setHeaderText(Main.resources.getString("setPrice") + " " +artikli.getName());
                al.setContentText(Main.resources.getString("setPriceQuestion"));
                al.showAndWait();
                if(al.getResult() == ButtonType.YES) {
                    TextInputDialog dialog = new TextInputDialog();
                    dialog.setTitle(Main.resources.getString("caution.content"));
                    dialog.setHeaderText(Main.resources.getString("prices.priceColumn"));
                    Optional<String> result = dialog.showAndWait();
                    String cena = dialog.getEditor().getText();
                    // Needs both a confirmed dialog and non-empty text. Text that is not a number
                    // makes Double.parseDouble throw before the store is written.
                    if (!dialog.getEditor().getText().isEmpty() && result.isPresent()) {
                        Main.con.insertCeni(artikli.getCode(), Double.parseDouble(cena), 0, 0, 0, 0,0);
                        // For dynamicTable the category is read again from the store so the row
                        // shows the saved price. Otherwise the new price is set on the selected
                        // article object itself.
                        if (activeTable == dynamicTable) {
                            ObservableList<Artikli> list =
                                    FXCollections.observableArrayList(
                                            Main.con.getArtByCategory(
                                                    selectedTab.getText()
                                            )
                                    );
                            activeTable.getItems().removeAll();
                            activeTable.getItems().setAll(list);

                        } else {
                            activeTable.getItems().removeAll();
                            // This branch adds no bill line; the user selects the article again to
                            // sell it at the new price.
                            artikli.setCena(Double.parseDouble(cena));
                        }
                    }
                }
        }else if(artikli.getCena()==0 && Main.user.prioritet == 1){
                // Priority 1 users cannot set a price, so they only get this error and nothing is
                // added.
                Alert al = new Alert(Alert.AlertType.ERROR);
                al.setTitle(Main.resources.getString("login.error.title"));
                al.setHeaderText(Main.resources.getString("setPrice") + artikli.getName());
                al.showAndWait();
            }else{
                // Empty article that the setters below fill to become the new bill line.
                Artikli art = new Artikli(0, "",0, "", 0, "", 0, "", "",
                        0, 0,"", "", "", false, "", "", "",0,"","");
                TextInputDialog dialog = new TextInputDialog();
                dialog.setTitle(Main.resources.getString("print.report.title"));
                dialog.setHeaderText(Main.resources.getString("amount.box"));
                // Commas become dots, so "1,5" is read as 1.5. The setText call fires the listener
                // again with no commas left, so it stops there.
                dialog.getEditor().textProperty().addListener((observable, oldValue, newValue) -> {
                    String dots = newValue.replaceAll(",", ".");
                    dialog.getEditor().setText(dots);
                });
                Optional<String> result = dialog.showAndWait();
                String kol = dialog.getEditor().getText();
                // Cancel, blank text or exactly "0" add nothing and skip the reload below. Text
                // such as "0.0" passes and is stopped later by the total check.
                if(kol.isEmpty() || !result.isPresent() || kol.equals("0")){
                    return;
                }
                // Discount factor from the bill's percent: 10 gives 0.9. A price of 120 with
                // quantity 2 then gives a line total of 240 × 0.9 = 216.
                float percentage = 1.0f - (Main.con.getPopust(sector, id) / 100.0f);
                String sifra = artikli.getCode();
                art.setName(String.valueOf(artikli.getName()));
                art.setTarifaProdazna(String.valueOf(artikli.getTarifaProdazna()));
                art.setKelner(Main.user.name);
                art.setKolicina(Double.parseDouble(kol));
                art.setCena(artikli.getCena());
                art.setPopust(Main.con.getPopust(sector, id));
                art.setTotal((art.getCena()*art.getKolicina())*percentage);
                // Totals of 0.49 or less only print a message and write nothing. A negative or
                // very small quantity is rejected this way.
                if(art.getTotal()<=0.49){
                    System.out.println("Не е дозволено внесување на сума еднаква или помала од 0(нула)");
                }else{
                    art.setCode(sifra);
                    // The flag is read from the store by article code and stored on the line.
                    art.setMkProduct(Main.con.checkMkProduct(sifra));
                    art.setPunkt(artikli.getPunkt());
                    art.setTime(time);
                    nazivSCol.setCellValueFactory(new PropertyValueFactory<>("name"));
                    kolicinaSCol.setCellValueFactory(new PropertyValueFactory<>("kolicina"));
                    cenaSCol.setCellValueFactory(new PropertyValueFactory<>("cena"));
                    punktCol.setCellValueFactory(new PropertyValueFactory<>("punkt"));
                    timeCol.setCellValueFactory(new PropertyValueFactory<>("time"));
                    // Main.generalDiscount selects which store method writes the line.
                    if(Main.generalDiscount){
                        Main.con.createSmetkaWithGeneralDiscount(art, Main.user.name, Main.den.date, time, sector, id, false, "");
                    }else{
                        Main.con.createSmetka(art, Main.user.name, Main.den.date, time, sector, id, false, "", "");
                    }
                    // The total comes back from the store after the write, so the label shows what
                    // was saved, not a figure computed here.
                    total = Main.con.getTotal(sector, id);
                    totalTxt.setText(Math.round(total) + " " + Main.currency);
                }
            }
        }
        // Reached by every path except the early return, so the bill table always shows the
        // store's state after an attempt.
        smetkaList = FXCollections.observableArrayList(Main.con.getSmetkaArt(sector, id));
        smetkaTable.setItems(smetkaList);
        if(!smetkaTable.getSelectionModel().isEmpty()){
            btnPrint.setDisable(false);
            btnMarker.setDisable(false);
        }
        // Clearing both searches resets the filter through the listeners, and focus returns to the
        // code field for the next entry.
        searchName.setText("");
        searchSifra.setText("");
        searchSifra.requestFocus();
        Main.controller.renderBtns();
        // Only sectors 5 through Main.sectorCount have a sector panel to redraw.
        if(Integer.parseInt(sector)>4 && Integer.parseInt(sector)<=Main.sectorCount) {
            Main.sectorPanel.renderBtns();
        }
        // Once the bill has lines, print, marker and transfer are enabled whatever the selection.
        if(!smetkaTable.getItems().isEmpty()){
            btnPrint.setDisable(false);
            btnMarker.setDisable(false);
            btnTransfer.setDisable(false);
        }
    }

    /**
     * Binds the bill columns to Artikli properties by name, loads the bill lines from the store
     * and shows the stored discount.
     */
    public void popualteSTable(){
        nazivSCol.setCellValueFactory(new PropertyValueFactory<>("name"));
        kolicinaSCol.setCellValueFactory(new PropertyValueFactory<>("kolicina"));
        cenaSCol.setCellValueFactory(new PropertyValueFactory<>("cena"));
        rabotnikSCol.setCellValueFactory(new PropertyValueFactory<>("kelner"));
        brSCol.setCellValueFactory(new PropertyValueFactory<>("redenBr"));
        markerSCol.setCellValueFactory(new PropertyValueFactory<>("marker"));
        sifraSCol.setCellValueFactory(new PropertyValueFactory<>("code"));
        punktCol.setCellValueFactory(new PropertyValueFactory<>("punkt"));
        timeCol.setCellValueFactory(new PropertyValueFactory<>("time"));
        sumaCol.setCellValueFactory(new PropertyValueFactory<>("total"));
        smetkaList = FXCollections.observableArrayList(Main.con.getSmetkaArt(sector, id));
        smetkaTable.setItems(smetkaList);
        popustLbl.setText(String.valueOf(Main.con.getPopust(sector, id)));

    }

    /**
     * Shows every article in the main table through a filtered, sorted view of the shared
     * Main.artikliList. The view is stored under the key "Сите" and as the table's user data.
     */
    public void populateATable() {
        masterLists.put("Сите", Main.artikliList);

        FilteredList<Artikli> filteredAll = new FilteredList<>(Main.artikliList, item -> true);
        filteredLists.put("Сите", filteredAll);
        SortedList<Artikli> sortedAll = new SortedList<>(filteredAll);
        // Header-click sorting reorders only the view. The shared list keeps its order.
        sortedAll.comparatorProperty().bind(table.comparatorProperty());
        table.setItems(sortedAll);
        table.setUserData(filteredAll);

        sifraCol.setCellValueFactory(new PropertyValueFactory<>("code"));
        nazivCol.setCellValueFactory(new PropertyValueFactory<>("name"));
        cenaCol.setCellValueFactory(new PropertyValueFactory<>("cena"));
        punktArtCol.setCellValueFactory(new PropertyValueFactory<>("punkt"));
    }

    /**
     * Shows the client label stored for this bill.
     */
    public void labelTab(){
        String label = Main.con.getClient(sector, id);
        labelTbl.setText(label);
    }

    /**
     * Entry point for the FXML button and the Enter and double-click handlers. All of them reach
     * vnesiArtikl.
     */
    public void clickVnesi() throws SQLException {
        vnesiArtikl();
    }

    public void onEnter(KeyEvent event) throws SQLException {
        if(event.getCode()==KeyCode.ENTER){
        clickVnesi();
        }
    }

    /**
     * Moves the selected bill lines to another sector and table. Each moved line is repriced with
     * the target's discount, and the store moves it by its sequence number. Then this bill is
     * reloaded, the affected sector panels are redrawn and, when needed, the sync service is told.
     */
    public void clickTransfer() throws IOException {
        if(!smetkaTable.getSelectionModel().isEmpty()){
            TextInputDialog dialog = new TextInputDialog();
            dialog.setTitle(Main.resources.getString("print.report.title"));
            dialog.setHeaderText(Main.resources.getString("smetka.transfer"));
            // create a grid
            GridPane gridPane = new GridPane();
            gridPane.setHgap(10);
            gridPane.setVgap(10);
            gridPane.setPadding(new Insets(20, 150, 10, 10));
            // create two text fields for secto and table numbers
            TextField sector = new TextField();
            sector.setPromptText(Main.resources.getString("mainlabel.sector"));
            TextField masa = new TextField();
            masa.setPromptText(Main.resources.getString("mainlabel.table"));
            sector.requestFocus();
            // Keeps the sector at two characters or fewer, in upper case. A third character rolls
            // the text back to the old value.
            sector.textProperty().addListener((observable,  oldValue, newValue) ->{
                if (newValue.length() <= 2){
                    sector.setText(newValue.toUpperCase());

                } else{
                    sector.setText(oldValue);
                }
            });
            //add the text fields to the grid
            gridPane.add(sector, 0, 0);
            gridPane.add(new Label(":"), 1, 0);
            gridPane.add(masa, 2, 0);

            dialog.getDialogPane().setContent(gridPane);
            dialog.showAndWait();
            // The dialog's button result is not read; only whether both fields have text decides
            // if lines move.
            if(!sector.getText().isEmpty() && !masa.getText().isEmpty()){
                String newSector = sector.getText();
                // The table field must be an integer, or parseInt throws before anything moves.
                int br = Integer.parseInt(masa.getText());
                // Lines are repriced with the target table's discount: at 20 percent a line of 3 ×
                // 50 moves with a total of 150 × 0.8 = 120.
                float percentage = 1.0f - (Main.con.getPopust(newSector, br) / 100.0f);
                // Each selected position gives a row of the current item list. The list is
                // replaced only after the loop, so the row indexes stay valid throughout.
                for(TablePosition pos : smetkaTable.getSelectionModel().getSelectedCells()){
                    int i = pos.getRow();
                    Artikli art = smetkaTable.getItems().get(i);
                    art.setTotal((art.getCena()*art.getKolicina())*percentage);
                    Main.con.transferTable(newSector, br, this.sector, id,art.getRedenBr(), art.getTotal());
                }
                smetkaList = FXCollections.observableArrayList(Main.con.getSmetkaArt(this.sector, id));
                smetkaTable.setItems(smetkaList);
                // The total label gets the store total as a bare number here, without the currency
                // suffix the other paths add.
                totalTxt.setText(String.valueOf(Main.con.getTotal(this.sector, this.id)));
                Main.controller.renderBtns();
                // Redraws the panel of each side above sector 4 by looking it up in
                // Main.sectorIdMap. Main.sectorPanel is left pointing at the last panel redrawn.
                if(Integer.parseInt(this.sector)>4 && Integer.parseInt(newSector)>4){
                    Main.sectorPanel = Main.sectorIdMap.get(Integer.parseInt(this.sector));
                    Main.sectorPanel.renderBtns();
                    Main.sectorPanel = Main.sectorIdMap.get(Integer.parseInt(newSector));
                    Main.sectorPanel.renderBtns();
                } else if (Integer.parseInt(this.sector)<=4 && Integer.parseInt(newSector)>4) {
                    Main.sectorPanel = Main.sectorIdMap.get(Integer.parseInt(newSector));
                    Main.sectorPanel.renderBtns();
                } else if (Integer.parseInt(this.sector)>4 && Integer.parseInt(newSector)<=4) {
                    Main.sectorPanel = Main.sectorIdMap.get(Integer.parseInt(this.sector));
                    Main.sectorPanel.renderBtns();
                }
                // The transfer is sent to SyncDB only when the store reports isAnymenu.
                if(Main.con.isAnymenu()){
                    SyncDB.notifyOfTransferTable(this.sector, newSector, this.id, br, Main.con.getLocaleId());
                }
            }
        }
    }

    /**
     * Enter in the name field moves focus to the code field.
     */
    public void enterName(KeyEvent keyEvent) {
        if(keyEvent.getCode().equals(KeyCode.ENTER)){
            searchSifra.requestFocus();        }
    }

    /**
     * Enter moves focus to the article table and selects its first row, so a further Enter or
     * double click can add it.
     */
    public void enterSifra(KeyEvent keyEvent) {
        if(keyEvent.getCode().equals(KeyCode.ENTER)){
            if (initialSwitch){
                dynamicTable.requestFocus();
                dynamicTable.getSelectionModel().selectFirst();
            } else {
                table.requestFocus();
                table.getSelectionModel().selectFirst();
            }
            }   }

    /**
     * Deletes the selected lines after a confirmation. Each call gives the store the line's name,
     * quantity, sequence number, row id and the current user, and the total is read again after
     * each one. The items are not replaced until the loop ends, so the row indexes stay valid.
     */
    public void clickDelete() {
        // The priority limit is checked here as well as on the button, so the Delete key also
        // respects it.
        if(!smetkaTable.getSelectionModel().isEmpty() && Main.user.prioritet>3) {
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION, Main.resources.getString("smetka.delete"), ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
            alert.setTitle(Main.resources.getString("caution.content"));
            alert.setHeaderText("");
            alert.showAndWait();
            if (alert.getResult() == ButtonType.YES) {
                for (TablePosition pos : smetkaTable.getSelectionModel().getSelectedCells()) {
                    int i = pos.getRow();
                    Artikli art = smetkaTable.getItems().get(i);
                    Main.con.deleteFromSmetka(art.getName(), art.getKolicina(), sector, id, art.getRedenBr(), Main.user.name, art.getId());
                    total = Main.con.getTotal(sector, id);
                    // This path shows the total without Math.round, unlike vnesiArtikl.
                    totalTxt.setText(total + " " + Main.currency);
                    Main.controller.renderBtns();
                    if (Integer.parseInt(sector) > 4 && Integer.parseInt(sector) <= Main.sectorCount) {
                        Main.sectorPanel.renderBtns();
                    }
                    // Reads the item list from before the loop, which has not been replaced yet,
                    // to decide whether to disable the print buttons.
                    if(smetkaTable.getItems().isEmpty()){
                        btnPrint.setDisable(true);
                        btnMarker.setDisable(true);
                        btnFaktura.setDisable(true);
                    }
                }
                smetkaList = FXCollections.observableArrayList(Main.con.getSmetkaArt(sector, id));
                smetkaTable.setItems(smetkaList);
            }
        }
    }

    public void deleteSmetka(KeyEvent keyEvent) {
        if(keyEvent.getCode().equals(KeyCode.DELETE)){
            clickDelete();
        }
    }

    /**
     * Rounds half up to a whole number, using both the two-decimal text from f and the raw
     * fraction. 12.49 gives cents 49 and a fraction under 0.5, so 12. 12.50 gives 13. 12.499
     * formats as "12.50", so it also gives 13 where Math.round would give 12.
     */
    public static int roundUp(double dbl){
        // The cast cuts off the fraction toward zero.
        int result = (int)dbl;
        String decimal = f.format(dbl);
        int rounded = Integer.parseInt(decimal.substring((decimal.length())-2));
        int dodatok;
        // One is added when the formatted cents are above 49 or the raw fraction is at least 0.5.
        if(rounded<=49 && dbl - result < 0.5){
            dodatok = 0;
        }else{
            dodatok = 1;
        }
        return result+dodatok;
    }

    /**
     * Enter saves the typed client label to the store, shows it on the bill, clears the field and
     * redraws the buttons that show it.
     */
    public void enterLabel(KeyEvent event) {
        if(event.getCode() == KeyCode.ENTER){
            String label = labelTxt.getText();
            Main.con.labelTable(label, sector, id);
            labelTbl.setText(label);
            labelTxt.clear();
            searchName.requestFocus();
            Main.controller.renderBtns();
            // The null check allows for Main.sectorPanel not being set when a sector above 4 is
            // labelled.
            if(Integer.parseInt(sector)>4 && Main.sectorPanel!=null){
                Main.sectorPanel.renderBtns();
            }
        }
    }

    /**
     * Puts the whole print on the FX thread queue and returns at once, so callers continue before
     * it runs. The queued work reads the summed lines, total and discount, and may switch lines to
     * the delivery tariff. On a successful print it clears the bill in the store and in the
     * window, then hides the window. An SQLException inside is rethrown unchecked on the FX
     * thread.
     */
    public void printReceipt() throws SQLException {
        Platform.runLater(() ->
        {
            ArrayList<Artikli> list = Main.con.getSmetkaArtSum(sector, id);
            int total = Main.con.getTotal(sector, id);
        int popust = Main.con.getPopust(sector, id);
        try {
        // When delivery applies, through the checkbox or the sector's store flag, and Main.isDDV
        // is set, each "0601" line is printed as "0701" and its code gets a "D" suffix, so code
        // "1234" prints as "1234D". Only the list passed to the printer changes.
        if ((dostavaBox.isSelected() || Main.con.checkDostava(sector)) && Main.isDDV) {
        for (Artikli a : list) {
            if (a.getTarifaProdazna().equals("0601")) {
                a.setTarifaProdazna("0701");
                a.setCode(a.getCode() + "D");
            }
        }
    }
        printed = Receipt.printReceiptArt(list, cardBox.isSelected(), total, popust);
    } catch (SQLException e) {
        throw new RuntimeException(e);
    }
        // If printing fails, the bill stays in the store and the window stays open, so the user
        // can try again.
        if (printed) {
        Main.con.clearSmetka(sector, id);
        Main.controller.renderBtns();
        if (Integer.parseInt(sector) > 4) {
        Main.sectorPanel.renderBtns();
    }
        smetkaTable.getItems().clear();
        btnPrint.setDisable(true);
        btnMarker.setDisable(true);
        btnFaktura.setDisable(true);
        totalTxt.setText("00");
        btnPrint.getScene().getWindow().hide();
        if(Main.con.getAutoLogout()){
            Main.controller.logOut();}
    }
    });
    }   

    /**
     * Lays out an invoice as a detached VBox: company header, title, date and time, user and
     * table, then one block per line, then totals and payment. It prints that VBox on the default
     * printer in portrait A0, with 20-point left and right margins and none at top or bottom. For
     * each line the amount without tax is its price × quantity divided by the tariff's tax factor.
     */
    public void printFaktura(ArrayList<Artikli> artikliList, String message) throws Exception {
        double tax = 0.0;
        double subtotal = 0;

        Printer printer = Printer.getDefaultPrinter();
        PrinterJob job = PrinterJob.createPrinterJob(printer);

        PageLayout pageLayout = printer.createPageLayout(
                Paper.A0,
                PageOrientation.PORTRAIT,
                20, 20, 0, 0
        );
        double printableWidth = pageLayout.getPrintableWidth();
        // The layout is kept 6 points narrower than the printable width, and every width below is
        // set from this value.
        double safeWidth = printableWidth - 6;

        VBox outline = new VBox();
        VBox artikliBox = new VBox();
        outline.setAlignment(Pos.TOP_LEFT);
        outline.setFillWidth(true);
        outline.setMaxWidth(safeWidth);
        outline.setPrefWidth(safeWidth);
        artikliBox.setAlignment(Pos.TOP_LEFT);
        artikliBox.setFillWidth(true);
        artikliBox.setMaxWidth(safeWidth);
        artikliBox.setPrefWidth(safeWidth);
        VBox userBox = new VBox();
        VBox paymentInfo = new VBox();
        paymentInfo.setAlignment(Pos.TOP_LEFT);
        paymentInfo.setMaxWidth(safeWidth);

        // The header shows the store's first organisational unit.
        OrgEd oe = Main.con.getFirstOE();
        Label companyName = new Label(Main.resources.getString("invoice.companyName") + " " + oe.getName());
        companyName.setStyle(("-fx-font-size: 6px"));
        companyName.setWrapText(true);
        Label address = new Label(Main.resources.getString("invoice.companyAddress")+ " "  +oe.getAddress());
        address.setStyle("-fx-font-size: 6px");
        address.setWrapText(true);
        Label danBroj = new Label(Main.resources.getString("invoice.taxNo") + " " + oe.getEdb());
        danBroj.setStyle("-fx-font-size: 6px");
        danBroj.setWrapText(true);
        Label tSka = new Label(Main.resources.getString("invoice.acc") + " " + oe.getAccount());
        tSka.setStyle(("-fx-font-size: 6px"));
        tSka.setWrapText(true);
        Label kelnerName = new Label("Работник:  " + Main.user.name);
        Label sectorID = new Label("Сектор/Маса: " + sector + "/" + id);
        kelnerName.setStyle("-fx-font-size: 7px; -fx-font-weight: bold");
        sectorID.setStyle("-fx-font-size: 7px; -fx-font-weight: bold");
        Label title = new Label(message);
        title.setStyle("-fx-font-weight: bold; -fx-font-size: 11px");
        title.setWrapText(true);

        // Main.den.date is read as eight digits, year then month then day. Any other form makes
        // parse throw a ParseException before anything prints.
        java.util.Date date = fmt.parse(String.valueOf(Main.den.date));
        String convertedDate= (String )normalFmt.format(date);
        Label dateLabel = new Label(Main.resources.getString("invoice.date") + " " + convertedDate);
        Label timeLabel = new Label(Main.resources.getString("invoice.time")+ " "
                + (new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime())));
        dateLabel.setStyle("-fx-font-size: 7px");
        timeLabel.setStyle("-fx-font-size: 7px");
        Label Potpis = new Label(Main.resources.getString("invoice.signature"));
        Label PotpisLine = new Label("___________");
        VBox titleBox = new VBox();
        titleBox.setAlignment(Pos.TOP_LEFT);
        titleBox.getChildren().addAll(title, dateLabel, timeLabel);

        outline.getChildren().add(companyName);
        outline.getChildren().add(address);
        outline.getChildren().add(danBroj);
        outline.getChildren().add(tSka);
        outline.getChildren().add(new Label());
        outline.getChildren().add(titleBox);
        outline.getChildren().add(kelnerName);
        outline.getChildren().add(sectorID);

        int index = 0;
        for (Artikli a : artikliList) {
            // Only the delivery checkbox is tested here. clickFaktura has already switched tariffs
            // when the sector's delivery flag applies.
            if (dostavaBox.isSelected() && a.getTarifaProdazna().equals("0601")) {
                a.setTarifaProdazna("0701");
            }
            // Tax factor used to get the amount without tax
            switch (a.getTarifaProdazna()) {
                // A tariff not in this switch keeps the factor of the previous line, or 0.0 on the
                // first line.
                case "0501":
                    tax = 1.0;
                    break;
                case "0601":
                    tax = 1.10;
                    break;
                case "0701":
                    tax = 1.05;
                    break;
                case "0801":
                    tax = 1.18;
                    break;
            }

            Label artikliName = new Label(a.getKolicina() + " x " + a.getName());
            Label artikliCena = new Label();
            Label artikliPopust = new Label();
            Label artikliTotal = new Label();

            artikliName.setWrapText(true);
            // The name width uses the printer's default page layout, not the A0 layout above.
            artikliName.setMaxWidth(printer.getDefaultPageLayout().getPaper().getWidth() / 2.5);
            artikliCena.setText(a.getCena() + Main.currency);
            // Uses the cached popust field, not a fresh store read, so the caller must refresh it
            // first.
            artikliPopust.setText(popust+"%");
            // Price 150, quantity 2, tariff "0801" and 10 percent discount: artTotal is 300, the
            // subtotal grows by 300 / 1.18 ≈ 254.24, and the line prints roundUp(300 − 30) = 270.
            double artTotal = a.getCena() * a.getKolicina();
            subtotal += artTotal / tax;
            artikliTotal.setText(roundUp(artTotal - (artTotal * popust)/100) + Main.currency);

            artikliName.setStyle("-fx-font-size: 8px; -fx-font-weight: bold");
            artikliCena.setStyle("-fx-font-size: 7px");
            artikliPopust.setStyle("-fx-font-size: 7px");
            artikliTotal.setStyle("-fx-font-size: 7px");

            HBox infoBox = new HBox();
            HBox extraBox = new HBox();

            extraBox.setAlignment(Pos.TOP_LEFT);
            extraBox.setSpacing(5);
            HBox.setHgrow(extraBox, Priority.ALWAYS);

            infoBox.setMaxWidth(safeWidth);
            infoBox.setAlignment(Pos.TOP_LEFT);
            infoBox.setSpacing(15);
            infoBox.setPadding(new Insets(0, 0, 2, 0));

            extraBox.getChildren().addAll(artikliPopust, artikliTotal);
            infoBox.getChildren().addAll(artikliCena, extraBox);

            artikliBox.getChildren().addAll(artikliName, infoBox);
            artikliBox.setPadding(new Insets(1, 3, 1, 3));
            index += 2;
        }
        // The total and the total without discount come from the store, not from the loop above.
        double total = Main.con.getTotal(sector, id);
        double rawTotal = Main.con.getTotalNoDiscount(sector, id);
        // Tax is the store total minus the discounted subtotal. With the one line above, 254.24
        // less 10 percent is 228.81, and against a total of 270 the tax is 41.19.
        double subtotalAfterPopust = subtotal - ((subtotal * popust)/100);
        Label loyaltyLbl = new Label(Main.resources.getString("invoice.loyaltyPoints") + " -" + loyaltyPoints + " " + Main.currency);
        Label subtotalLbl = new Label(Main.resources.getString("invoice.subtotal") + " " + df.format(subtotalAfterPopust) + " " + Main.currency);
        Label taxLbl = new Label(Main.resources.getString("invoice.tax") + " " + df.format(total - subtotalAfterPopust) + " " + Main.currency);
        // The loyalty deduction comes off before rounding: 270 − 25.5 = 244.5, and roundUp prints
        // 245.
        Label totalLbl = new Label(Main.resources.getString("invoice.total") + " " + roundUp(total-loyaltyPoints) + " " + Main.currency);
        Label bezPopustLbl = new Label("Тотал без попуст:  " + rawTotal + " " + Main.currency);
        // The cash and change figures are copied from the bill window's fields exactly as they
        // read there.
        Label primeniLbl = new Label(Main.resources.getString("invoice.cashReceived") + " " + primeniTxt.getText()+ " " +  Main.currency);
        Label kusur = new Label(Main.resources.getString("invoice.change")+ " " + kusurLbl.getText());
        Label nacinPlakjanje = new Label();
        // The payment line shows one of two fixed texts, chosen by the card checkbox.
        if(cardBox.isSelected()){
            nacinPlakjanje.setText("СО КАРТИЧКА");}else{
            nacinPlakjanje.setText("ГОТОВИНА");
        }

        subtotalLbl.setStyle("-fx-font-size: 8px");
        taxLbl.setStyle("-fx-font-size: 8px");
        loyaltyLbl.setStyle("-fx-font-size: 8px");
        bezPopustLbl.setStyle("-fx-font-size: 8px");
        primeniLbl.setStyle("-fx-font-size: 8px");
        kusur.setStyle("-fx-font-size: 8px");
        nacinPlakjanje.setStyle("-fx-font-size: 7px; -fx-font-weight: bold;");
        totalLbl.setStyle("-fx-font-weight: bold; -fx-font-size: 9px");

        outline.getChildren().addAll(new Label("-------------------------"), artikliBox, new Label("-------------------------"));
        paymentInfo.getChildren().add(loyaltyLbl);
        paymentInfo.getChildren().add(subtotalLbl);
        paymentInfo.getChildren().add(taxLbl);
        paymentInfo.getChildren().add(totalLbl);
        paymentInfo.getChildren().add(nacinPlakjanje);
        paymentInfo.getChildren().add(bezPopustLbl);
        paymentInfo.getChildren().add(primeniLbl);
        paymentInfo.getChildren().add(kusur);
        outline.getChildren().add(paymentInfo);
        outline.getChildren().add(userBox);
        outline.getChildren().add(Potpis);
        outline.getChildren().add(PotpisLine);
        job.getJobSettings().setPageLayout(pageLayout);
        // A node outside any scene gets no layout pass of its own, so size, CSS and layout are
        // applied here before the width fix-up and printing.
        outline.resize(safeWidth, -1);
        outline.applyCss();
        outline.layout();  // forces layout pass
        // Pins every line block to exactly the safe width so all blocks print equally wide.
        for (Node n : artikliBox.getChildren()) {
            if (n instanceof Region r) {
                r.setMaxWidth(safeWidth);
                r.setPrefWidth(safeWidth);
                r.setMinWidth(safeWidth);
            }

        }
            // endJob runs only after a successful print. Auto-logout runs either way.
            boolean success = job.printPage(outline);
            if (success) {
                job.endJob();
            }
        if(Main.con.getAutoLogout()){
            Main.controller.logOut();
        }
    }


    /**
     * Asks for confirmation and an optional order comment, blurs the window and shows a progress
     * dialog. A background Task then loads the marker lines and prints them. On success the bill
     * is reloaded; on failure an error alert is shown. Both handlers close the progress dialog and
     * remove the blur.
     */
    public void clickMarker() throws ParseException, SQLException {
        //Да се провери дали треба увек маркер или да зависи дали ќе се печати фискална
        Alert al = new Alert(Alert.AlertType.CONFIRMATION, Main.resources.getString("smetka.marker.question"), ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
        al.showAndWait();
        // Any answer but YES ends the method before the comment dialog is shown.
        if(al.getResult()!=ButtonType.YES){
            return;
        }
        String komentar = "";
        TextInputDialog dialog = new TextInputDialog();
        dialog.setContentText("Коментар за нарачката!");
        Optional<String> result = dialog.showAndWait();
        // Cancelling the comment dialog does not stop the marker; it prints with an empty comment.
        if (result.isPresent()) {
            komentar = dialog.getEditor().getText();
        }
        Stage thisStage = (Stage) btnMarker.getScene().getWindow();
        thisStage.getScene().getRoot().setEffect(new GaussianBlur());

        Stage progressDialog = Receipt.createProgressDialog(thisStage);
        progressDialog.show();

        // The anonymous Task can only capture an effectively final variable, so the comment is
        // copied here.
        String finalKomentar = komentar;
        Task<Void> printTask = new Task<Void>() {
            @Override
            protected Void call() throws Exception {

                // Runs on the worker thread, so the store read and printing do not freeze the
                // window. The success and failure handlers run on the FX thread.
                ArrayList<Artikli> list = Main.con.getSmetkaArtSumForMarker(sector, id);

                Receipt.printMarker(list, sector, id, finalKomentar);

                return null;
            }
        };

        printTask.setOnSucceeded(event -> {
            progressDialog.close();
            // Reloads the bill so the table shows the store's state after the marker print.
            smetkaList = FXCollections.observableArrayList(Main.con.getSmetkaArt(sector, id));
            smetkaTable.setItems(smetkaList);
            thisStage.getScene().getRoot().setEffect(null);

        });

        printTask.setOnFailed(event -> {
            progressDialog.close();
            progressDialog.close();
            Throwable ex = printTask.getException();
            ex.printStackTrace();
            new Alert(Alert.AlertType.ERROR, "Грешка при печатење!\n" + ex.toString()).show();
            thisStage.getScene().getRoot().setEffect(null);
        });

        // Run printing off the FX Application Thread
        new Thread(printTask).start();

    }

    /**
     * The print buttons are disabled at the start and enabled again if the user declines.
     */
    public void clickFaktura() throws Exception {
        // The invoice, print and marker buttons are disabled here and enabled again on the cancel
        // and decline paths below. The success path hides the window instead.
        btnPrint.setDisable(true);
        btnMarker.setDisable(true);
        btnFaktura.setDisable(true);
        Alert al = new Alert(Alert.AlertType.CONFIRMATION, Main.resources.getString("smetka.invoice"), ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);

        al.setTitle(Main.resources.getString("print.report.title"));
        al.setHeaderText(null);
        al.setContentText(Main.resources.getString("smetka.invoice.question"));
        al.showAndWait();
        // NO, CANCEL or an empty bill go to the else branch, which restores the buttons.
        if (al.getResult() == ButtonType.YES && (!smetkaTable.getItems().isEmpty())) {
            ArrayList<Artikli> list = Main.con.getSmetkaArtSum(sector, id);
            // Same delivery switch as printReceipt: "0601" lines become "0701" and get a "D"
            // suffix on the code, in the list used for both the Kartica rows and the printout.
            if ((dostavaBox.isSelected() || Main.con.checkDostava(sector)) && Main.isDDV) {
                for (Artikli a : list) {
                    if (a.getTarifaProdazna().equals("0601")) {
                        a.setTarifaProdazna("0701");
                        a.setCode(a.getCode()+"D");
                    }
                }
            }
            // One number for the whole invoice, taken from checkMaxBr for the current day and
            // written as smetkaBr on every Kartica row below.
            int br = Main.con.checkMaxBr(Main.den.date);
            total = Main.con.getTotal(sector, id);
            popust = Main.con.getPopust(sector, id);
            TextInputDialog dialog = new TextInputDialog();
            dialog.setTitle(Main.resources.getString("smetka.client"));
            dialog.setHeaderText(Main.resources.getString("smetka.insert.client"));
            dialog.setContentText(Main.resources.getString("smetka.client.info"));
            // Each time the editor gains focus the client list is read again and autocompletion is
            // rebound. The previous binding is disposed first, so only one binding is attached.
            dialog.getEditor().focusedProperty().addListener((observable, oldValue, newValue) ->{
                if(dialog.getEditor().isFocused()){
                    ArrayList<Client> komitentList = Main.con.getKomitentList();
                    if (komitentBinding != null) komitentBinding.dispose();
                    komitentBinding = TextFields.bindAutoCompletion(dialog.getEditor(), komitentList);
                }
            });
            // Cancelling the client dialog restores the buttons and writes nothing.
            if (!dialog.showAndWait().isPresent()) {
                btnPrint.setDisable(false);
                btnMarker.setDisable(false);
                btnFaktura.setDisable(!Main.subModules.get(3));
                return;
            }
            String komitent = dialog.getEditor().getText();
            // A space is appended when there is none, so the substring before the first space is
            // always the first word: "123 Name" gives "123", and "123" becomes "123 ", which also
            // gives "123".
            if (!komitent.isEmpty() && !komitent.contains(" ")) komitent = komitent + " ";
            // One Kartica row is written for each bill line. Before it, component rows are written
            // when the article has a norm and its stock balance is not above zero.
            for (Artikli a : list) {
                Kartica nab = new Kartica(0, "0", "", "", 0, "", 0, 0, 0, "", 0, "", 0, 0, "", "", 0, 0, "", "", 0, false,
                        0,0,0,0,"",0,0,0, "", 0);
                // check is whether a norm exists for the code; checkProduce is whether the stock
                // balance is above 0. A balance of 3 skips the component rows, while 0 or less
                // writes them.
                boolean check = Main.con.checkNorm(a.getCode(), "");
                boolean checkProduce = Main.con.getLagerByExactSifra(a.getCode()).getSaldo() > 0;

                if (check && !checkProduce) {

                    ArrayList<Normativ> ls = Main.con.getNorm(a.getCode());
                    for (Normativ n : ls) {
                        // secondCheck tests the same code as check, so inside this branch it is
                        // true and the second-level lookup runs for every component.
                        boolean secondCheck = Main.con.checkNorm(a.getCode(), "");
                        if (secondCheck) {
                            ArrayList<Normativ> secondLs = Main.con.getNorm(n.getSifraSur());
                            for (Normativ secondN : secondLs) {
                                nab.setSifraArt(secondN.getSifraSur());
                                // Quantities multiply down the levels: 2 sold × 0.5 of a component
                                // × 0.2 of its sub-component gives 0.2.
                                nab.setKolicinaProd(secondN.getKolicina() * n.getKolicina() * a.getKolicina());
                                nab.setName(secondN.getName());
                                nab.setEdinicaMerka(Main.con.getMerka(nab.getSifraArt()));
                                nab.setDateProd(Main.den.date);
                                nab.setSmetkaBr(br);
                                nab.setBrojDok("/");
                                if(Main.isDDV){
                                    nab.setTarifa(a.getTarifaProdazna());
                                }else{
                                    nab.setTarifa("0501");
                                }
                                nab.setMkProduct(a.isMkProduct());
                                nab.setTime(a.getTime());
                                nab.setPopust(popust);
                                if(!komitent.isEmpty()){
                                    nab.setKomitent(komitent.substring(0, komitent.indexOf(' ')));
                                }
                                nab.setRabotnik(Main.user.name);
                                nab.setFiscal(false);
                                nab.setPaycard(cardBox.isSelected());
                                if (dostavaBox.isSelected() && a.getTarifaProdazna().equals("0601") && Main.isDDV) {
                                    nab.setTarifa("0701");
                                }
                                nab.setStorno("");
                                // The same Kartica object is reused for every row of this article,
                                // so a field set for an earlier row stays set in later rows unless
                                // it is overwritten.
                                Main.con.insertKartica(nab, ""); //Insert in Kartica
                            }
                        }
                        nab.setSifraArt(n.getSifraSur());
                        // Component row quantity is the norm quantity times the sold quantity: 0.5
                        // × 2 = 1.0.
                        nab.setKolicinaProd(n.getKolicina() * a.getKolicina());
                        nab.setName(n.getName());
                        nab.setEdinicaMerka(Main.con.getMerka(nab.getSifraArt()));
                        nab.setDateProd(Main.den.date);
                        nab.setSmetkaBr(br);
                        nab.setBrojDok("/");
                        if(Main.isDDV){
                            nab.setTarifa(a.getTarifaProdazna());
                        }else{
                            nab.setTarifa("0501");
                        }                        nab.setMkProduct(a.isMkProduct());
                        nab.setTime(a.getTime());
                        nab.setPopust(popust);
                        if(!komitent.isEmpty()){
                            nab.setKomitent(komitent.substring(0, komitent.indexOf(' ')));
                        }                        nab.setRabotnik(Main.user.name);
                        nab.setFiscal(false);
                        nab.setPaycard(cardBox.isSelected());
                        if (dostavaBox.isSelected() && a.getTarifaProdazna().equals("0601") && Main.isDDV) {
                            nab.setTarifa("0701");
                        }
                        nab.setStorno("");
                        Main.con.insertKartica(nab, ""); //Insert in Kartica
                    }
                }
                // The article's own row is document type "23". It also carries the line total, the
                // regular price, punkt, sector and table, which the component rows do not set.
                nab.setTipDokument("23");
                nab.setSifraArt(a.getCode());
                nab.setName(a.getName());
                nab.setEdinicaMerka(Main.con.getMerka(nab.getSifraArt()));
                nab.setKolicinaProd(a.getKolicina());
                nab.setDateProd(Main.den.date);
                nab.setTotal(a.getTotal());
                nab.setSmetkaBr(br);
                nab.setBrojDok("/");
                // Without Main.isDDV every row gets tariff "0501", whatever the article's tariff.
                if(Main.isDDV){
                    nab.setTarifa(a.getTarifaProdazna());
                }else{
                    nab.setTarifa("0501");
                }
                nab.setMkProduct(a.isMkProduct());
                nab.setTime(a.getTime());
                nab.setPopust(popust);
                if(!komitent.isEmpty()){
                    nab.setKomitent(komitent.substring(0, komitent.indexOf(' ')));
                }
                nab.setCenaRegularProdazna(a.getCena());
                nab.setRabotnik(Main.user.name);
                nab.setFiscal(false);
                nab.setPunkt(a.getPunkt());
                // kolicina is the sold quantity only when component rows were written, and 0
                // otherwise.
                if (check && !checkProduce) {
                    nab.setKolicina(a.getKolicina());
                }else{
                    nab.setKolicina(0);
                }

                nab.setPaycard(cardBox.isSelected());
                if (dostavaBox.isSelected() && a.getTarifaProdazna().equals("0601") && Main.isDDV) {
                    nab.setTarifa("0701");
                }
                nab.setEdCenaDDV(a.getCena());
                nab.setStorno("");
                nab.setSector(sector);
                nab.setMasaID(id);

                Main.con.insertKartica(nab, ""); //Insert in Kartica

            }
            // Prints after every row is written. If printFaktura throws, the rows stay written and
            // the bill is not cleared.
            printFaktura(list, Main.con.getSmetkaTitle());
            Main.con.clearSmetka(sector, id);
            Main.controller.renderBtns();
            btnPrint.getScene().getWindow().hide();
            smetkaTable.getItems().clear();
            totalTxt.setText("00");
            total = 0;
            } else {
                // After a decline, print and marker are enabled again only if the bill has lines,
                // and the invoice button follows the submodule flag.
                btnPrint.setDisable(smetkaTable.getItems().isEmpty());
                btnMarker.setDisable(smetkaTable.getItems().isEmpty());
                btnFaktura.setDisable(!Main.subModules.get(3));
            }
        }

    /**
     * Copies source to dest in 1024-byte chunks. Files.newOutputStream creates dest or truncates
     * it. The nested finally closes the output stream even when closing the input stream throws.
     */
    public static void copyFileUsingStream(File source, File dest) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = Files.newInputStream(source.toPath());
            os = Files.newOutputStream(dest.toPath());
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
        } finally {
            try {
                if (is != null) is.close();
            } finally {
                if (os != null) os.close();
            }
        }
    }

    /**
     * Button version of the fiscal shortcut. It asks the same question and needs YES and a
     * non-empty bill.
     */
    public void clickPrint() throws SQLException {
        Alert al = new Alert(Alert.AlertType.CONFIRMATION, Main.resources.getString("smetka.printFiscal.question"), ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
        al.setTitle(Main.resources.getString("print.report.title"));
        al.setHeaderText(null);
        al.setContentText(Main.resources.getString("smetka.printFiscal.question"));
        al.showAndWait();
        if(al.getResult() == ButtonType.YES && (!smetkaTable.getItems().isEmpty())){
            printReceipt();
            totalTxt.setText("00");
        }
    }

    /**
     * Enter with a non-negative integer saves it as the bill discount. It then reads the total and
     * discount back, reloads the lines and hands a copy of them to updateTotal. Text that is not
     * an integer makes parseInt throw.
     */
    public void enterPopust(KeyEvent event) {
        if(event.getCode()==KeyCode.ENTER && !(popustTxt.getText().isEmpty())){
            if(Integer.parseInt(popustTxt.getText())>=0){
            Main.con.updatePopust(Integer.parseInt(popustTxt.getText()), sector, id);
            popustLbl.setText(popustTxt.getText());
            popustTxt.clear();
            total = Main.con.getTotal(sector, id);
            popust = Main.con.getPopust(sector, id);
            totalTxt.setText(total + " " + Main.currency);
            smetkaList = FXCollections.observableArrayList(Main.con.getSmetkaArt(sector, id));
            smetkaTable.setItems(smetkaList);
            // updateTotal gets the lines as reloaded after the discount change, not the lines
            // shown before it.
            Main.con.updateTotal(new ArrayList<>(smetkaList), sector, id);
            Main.controller.renderBtns();
        }else{
                Alert al = new Alert(Alert.AlertType.WARNING);
                al.setTitle("Недозволена операција!");
                al.setHeaderText(null);
                al.setContentText("Дозволени се само позитивни вредности во полето за попуст");
                al.showAndWait();
                // A negative value shows the warning and sets the label to "0", but the stored
                // discount is not changed.
                popustLbl.setText("0");
            }
        }
    }

    public void clickCard(){
    }

    /**
     * Prints the bill as a representation. It writes Kartica rows like clickFaktura but with
     * document type "20", no client, no delivery tariff switch and no card flag, and it always
     * uses the article's own tariff. Then it prints with a fixed title, clears the bill and closes
     * the window.
     */
    public void clickRep() throws Exception {
        if (!smetkaTable.getItems().isEmpty()) {
            Alert al = new Alert(Alert.AlertType.CONFIRMATION, "Дали сакате оваа сметка да ја\nиспечатите како репрезентација", ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);

            al.setTitle(Main.resources.getString("print.report.title"));
            al.setHeaderText(null);
            al.showAndWait();
            if (al.getResult() == ButtonType.YES) {
                ArrayList<Artikli> list = Main.con.getSmetkaArtSum(sector, id);
                // One number from the store for the current day, shared by every row of this
                // representation.
                int br = Main.con.checkMaxBr(Main.den.date);
                total = Main.con.getTotal(sector, id);
                popust = Main.con.getPopust(sector, id);

            for (Artikli a : list) {
                Kartica nab = new Kartica(0, "0", "", "", 0, "", 0, 0, 0, "", 0, "", 0, 0, "", "", 0, 0, "", "", 0, false,
                        0,0,0,0,"",0,0,0, "", 0);
                boolean check = Main.con.checkNorm(a.getCode(), "");
                boolean checkProduce = Main.con.getLagerByExactSifra(a.getCode()).getSaldo() > 0;

                // Same rule as in clickFaktura: component rows are written only when a norm exists
                // and the stock balance is not above zero.
                if (check && !checkProduce) {

                    ArrayList<Normativ> ls = Main.con.getNorm(a.getCode());
                    for (Normativ n : ls) {
                        boolean secondCheck = Main.con.checkNorm(a.getCode(), "");
                        if (secondCheck) {
                            ArrayList<Normativ> secondLs = Main.con.getNorm(n.getSifraSur());
                            for (Normativ secondN : secondLs) {
                                nab.setSifraArt(secondN.getSifraSur());
                                // Quantities multiply across both norm levels, as in clickFaktura.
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
                                nab.setRabotnik(Main.user.name);
                                nab.setFiscal(false);
                                nab.setStorno("");
                                Main.con.insertKartica(nab, ""); //Insert in Kartica
                            }
                        }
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
                        nab.setRabotnik(Main.user.name);
                        nab.setFiscal(false);
                        nab.setStorno("");
                        Main.con.insertKartica(nab, ""); //Insert in Kartica
                    }
                }
                // The article's own row is document type "20".
                nab.setTipDokument("20");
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
                nab.setCenaRegularProdazna(a.getCena());
                nab.setRabotnik(Main.user.name);
                nab.setFiscal(false);
                nab.setPunkt(a.getPunkt());
                if (check && !checkProduce) {
                    nab.setKolicina(a.getKolicina());
                }else{
                    nab.setKolicina(0);
                }
                nab.setEdCenaDDV(a.getCena());
                nab.setStorno("");

                Main.con.insertKartica(nab, ""); //Insert in Kartica
                }
                // The cached popust set above is the discount printFaktura applies to each line.
                printFaktura(list, "Репрезентација");
                Main.con.clearSmetka(sector, id);
                Main.controller.renderBtns();
                // Only sectors above 4 have a sector panel to redraw.
                if (Integer.parseInt(sector) > 4) {
                    Main.sectorPanel.renderBtns();
                }
                btnPrint.getScene().getWindow().hide();
                smetkaTable.getItems().clear();
                btnPrint.setDisable(true);
                btnMarker.setDisable(true);
                totalTxt.setText("00");
                total = 0;
            }
        }
    }

    /**
     * Opens the split dialog as an undecorated, application-modal window. It passes a fresh copy
     * of the bill lines and the cached discount. When a split is printed, the callback writes
     * smetkaList back to the store, refreshes the total and buttons, and shows the list again. The
     * bill window is blurred while the dialog is open.
     */
    public void clickSplit() {
        if (!smetkaTable.getItems().isEmpty()) {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setResources(Main.resources);
            fxmlLoader.setLocation(getClass().getResource("Res/smetkaSplit.fxml"));
            Parent root = fxmlLoader.load();
            SmetkaSplitController controller = fxmlLoader.getController();
            // smetkaList is both the list given to the split controller and the list the callback
            // writes through updateSmetka.
            smetkaList = FXCollections.observableArrayList(Main.con.getSmetkaArt(sector, id));
            controller.setSmetkaList(smetkaList);
            controller.setPopust(popust);
            controller.setOnSplitPrinted(() -> {
                Main.con.updateSmetka(smetkaList, sector, id);
                total = Main.con.getTotal(sector, id);
                totalTxt.setText(Math.round(total) + " " + Main.currency);
                Main.controller.renderBtns();
                smetkaTable.setItems(smetkaList);
            });
            Scene scene = new Scene(root);
            Stage stage = new Stage();
            scene.getStylesheets().add(Objects.requireNonNull(Main.class.getResource("Res/App.css")).toExternalForm());
            // Large-screen styling starts at 1500 pixels here, while initialize switches the
            // tables at 1600.
            if (Main.screenWidth>=1500) {
                root.getStyleClass().add("large-screen");
            }
            stage.setTitle("Подели сметка");
            stage.setScene(scene);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.initStyle(StageStyle.UNDECORATED);
            stage.show();
            // The stage is passed to the controller only after show().
            controller.setStage(stage);
            btnPrint.getScene().getRoot().setEffect(new GaussianBlur());
            // Removing the blur on hiding covers every way the split dialog can close.
            stage.setOnHiding(event->{
                btnPrint.getScene().getRoot().setEffect(null);
            });
        }   catch (IOException e) {
            e.printStackTrace();
           }
        }
    }

    /**
     * Hides the bill window, then logs out when auto-logout is on. The bill stays in the store.
     */
    public void clickClose() throws SQLException {
        btnRep.getScene().getWindow().hide();

        if(Main.con.getAutoLogout()){
            Main.controller.logOut();
        }
    }
}
