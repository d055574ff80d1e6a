/*
 * Shows and edits the open bill of one table, keyed by a sector string and a numeric id, and
 * closes it as a fiscal receipt, a kitchen marker, an invoice or a representation printout.
 * Category tabs of article tiles are built from Main.con and Main.artikliList; tapping a tile
 * writes an item through Main.con and then reloads the table. Nearly every action writes to
 * Main.con first and then refreshes the table, the total label and the discount label from it, so
 * the stored bill, not the on-screen list, is what counts. setId must run before setSector,
 * because setSector starts loadSmetka with both values. Closing actions clear the stored bill,
 * hide the window and, when auto-logout is on, log the user out.
 */
package sample;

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
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javafx.animation.PauseTransition;
import javafx.animation.SequentialTransition;
import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.concurrent.Task;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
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
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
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
import javafx.scene.layout.TilePane;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

import org.controlsfx.control.textfield.AutoCompletionBinding;
import org.controlsfx.control.textfield.TextFields;

import sample.CustomElements.CustomTouchButton;
import sample.CustomElements.NumericEditingCell;
import sample.Interfaces.Receipt;
import sample.Interfaces.SyncDB;
import sample.Interfaces.TextFormatter;
import sample.Objects.Artikli;
import sample.Objects.Client;
import sample.Objects.Kartica;
import sample.Objects.Normativ;
import sample.Objects.OrgEd;

public class SmetkaTouchControl {
    /**
     * Table number of the bill; every Main.con call pairs it with sector.
     */
    int id;
    String client;
    /**
     * Kept as text but parsed with Integer.parseInt in transfer, delete and print, so those paths
     * need a numeric value; sectors above 4 have their own panel in Main.sectorIdMap.
     */
    String sector;

    @FXML
    TextField labelTxt, popustTxt, primeniTxt;
    @FXML
    Button btnPrint;
    @FXML
    Button btnTransfer, btnDelete, btnMarker, btnFaktura, btnLoyalty, btnRep;
    @FXML
    TableView<Artikli> smetkaTable;
    @FXML
    TableColumn<Artikli, String> nazivSCol;
    @FXML
    TableColumn<Artikli, Double> kolicinaSCol;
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
    Label totalTxt, numberId, labelTbl, popustLbl, kusurLbl;
    @FXML
    HBox customCloseBtn;
    @FXML
    VBox scene;
    @FXML
    TabPane tabPane;
    @FXML
    CheckBox cardBox, dostavaBox;
    /**
     * Last list read from Main.con.getSmetkaArt; most actions reassign it, and the split dialog
     * receives it and may change it before updateSmetka writes it back.
     */
    ObservableList<Artikli> smetkaList;

    /**
     * Always prints two decimals and only as many integer digits as needed, e.g. 18 becomes
     * "18.00" and 0.5 becomes ".50"; used for the invoice subtotal and tax.
     */
    static DecimalFormat df = new DecimalFormat("##.00");
    /**
     * Bill total from Main.con as an int, so labels built from it show whole currency units.
     */
    private int total;
    private AutoCompletionBinding<Client> komitentBinding;
    /**
     * Discount of the bill in percent, e.g. 10 scales line totals by 0.9.
     */
    private int popust;
    private static final DecimalFormat f = new DecimalFormat("##.00");
    CustomRedMouseHandler customRedMouseHandler = new CustomRedMouseHandler();
    /**
     * Parses Main.den.date, which is read as a yyyyMMdd number turned into text; normalFmt then
     * prints it as dd.MM.yyyy on the printouts.
     */
    private DateFormat fmt = new SimpleDateFormat("yyyyMMdd");
    private final DateFormat normalFmt = new SimpleDateFormat("dd.MM.yyyy");
    /**
     * Amount shown as a deduction on the invoice and subtracted before its final total is rounded.
     */
    private double loyaltyPoints = 0;
    /**
     * Category name to whether its tab already holds tiles; read by the tab selection listener so
     * each tab is filled once.
     */
    private final Map<String, Boolean> loadedTabs = new HashMap<>();
    /**
     * Function key to action for the active layout, rebuilt by setupKeyBindings.
     */
    private final Map<KeyCode, Runnable> keyActions = new HashMap<>();
    /**
     * Read once when the controller is built, so a layout change only shows in a newly opened
     * window.
     */
    private final String currentLayout = Main.con.getLayout();
    private boolean actionInProgress = false;


    /**
     * For example 50 here turns a stored total of 1000 into a printed invoice total of 950.
     */
    public void setLoyalty(double pointsUsed) {
        this.loyaltyPoints = pointsUsed;
    }
    public void setId(int id) {
        this.id = id;
    }

    public void setClient(String client) {
        this.client = client;
    }

    /**
     * Starts loadSmetka right away, which reads id, so setId has to be called first.
     */
    public void setSector(String sector) {
        this.sector = sector;
        loadSmetka();
    }

    /**
     * Relabels the print, marker and invoice buttons with the keys of the active layout and fills
     * keyActions: "NEW" uses F2, F6 and F4, "OLD" uses F5, F6 and F7, and any other value leaves
     * the map empty. The map is cleared first so a second call keeps no keys from an earlier
     * layout.
     */
    private void setupKeyBindings() {
        keyActions.clear();
        if(Objects.equals(currentLayout, "NEW")) {
            btnPrint.setText("Фискална\n[F2]");
            btnMarker.setText("Маркер\n[F6]");
            btnFaktura.setText("Фактура\n[F4]");
            keyActions.put(KeyCode.F2, () -> {
                try {
                    // The shortcut respects the same disabled state as the button. It prints only
                    // on YES and only while the table still has rows.
                    if(!btnPrint.isDisabled()) {
                        Alert al = new Alert(Alert.AlertType.CONFIRMATION, Main.resources.getString("smetka.printFiscal.question"), ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
                        al.setTitle(Main.resources.getString("print.report.title"));
                        al.setHeaderText(null);
                        al.setContentText(Main.resources.getString("smetka.printFiscal.question"));
                        al.showAndWait();
                        if (al.getResult() == ButtonType.YES) {
                            if (!smetkaTable.getItems().isEmpty()) {
                                printReceipt();
                                // Runs before the receipt is printed, because printReceipt only
                                // queues its work with Platform.runLater.
                                totalTxt.setText("00");
                            }
                        }
                    }
                } catch (SQLException e) {
                    // Runnable cannot throw checked exceptions, so SQL and parse failures are
                    // rethrown unchecked and reach the FX thread's handler.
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
            // The invoice key exists only when the fourth flag in Main.subModules is true;
            // initialize uses the same flag to enable btnFaktura.
            if (Main.subModules.get(3)) {
                btnFaktura.setDisable(false);
                keyActions.put(KeyCode.F4, () -> {
                    // After an invoice has disabled the button, the key does nothing.
                    if (btnFaktura.isDisabled()) return;
                    try {
                        clickFaktura();
                    } catch (SQLException | ParseException e) {
                        throw new RuntimeException(e);
                    }

                });
            }
        } else if(Objects.equals(currentLayout, "OLD")) {
            // Same actions as the "NEW" branch, bound to different function keys.
            btnPrint.setText("Фискална\n[F5]");
            btnMarker.setText("Маркер\n[F6]");
            btnFaktura.setText("Фактура\n[F7]");
            keyActions.put(KeyCode.F5, () -> {
                try {
                    if(!btnPrint.isDisabled()) {
                        Alert al = new Alert(Alert.AlertType.CONFIRMATION, Main.resources.getString("smetka.printFiscal.question"), ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
                        al.setTitle(Main.resources.getString("print.report.title"));
                        al.setHeaderText(null);
                        al.setContentText(Main.resources.getString("smetka.printFiscal.question"));
                        al.showAndWait();
                        if (al.getResult() == ButtonType.YES) {
                            if (!smetkaTable.getItems().isEmpty()) {
                                printReceipt();
                                totalTxt.setText("00");
                            }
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
            if (Main.subModules.get(3)) {
                btnFaktura.setDisable(false);
                keyActions.put(KeyCode.F7, () -> {
                    if (btnFaktura.isDisabled()) return;
                    try {
                        clickFaktura();
                    } catch (SQLException | ParseException e) {
                        throw new RuntimeException(e);
                    }
                });
            }
        }
    }

    /**
     * Category names are read on a background thread so the window shows without waiting. Tabs are
     * then built in onSucceeded, which runs on the FX thread and may touch tabPane.
     */
    private void loadArtikli() {
        Task<ArrayList<String>> fetchCategoriesTask = new Task<>() {
            @Override
            protected ArrayList<String> call() {
                return Main.con.getKategorii();
            }
        };
        fetchCategoriesTask.setOnSucceeded(event -> {
            ArrayList<String> categories = fetchCategoriesTask.getValue();
            SequentialTransition tabAnimation = new SequentialTransition();
            for (int i = 0; i < categories.size(); i++) {
                final int index = i;
                String category = categories.get(i);

                // In a SequentialTransition each pause starts when the previous one ends, so the
                // delays add up: with four categories the tabs appear after 1, 7, 18 and 34 ms. A
                // sequence that lasts 0 ms never plays, so each pause lasts at least 1 ms.
                PauseTransition delay = new PauseTransition(Duration.millis(i * 5 + 1));
                delay.setOnFinished(e -> {
                    ScrollPane scroll = new ScrollPane();
                    scroll.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
                    scroll.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
                    scroll.setPrefWidth(tabPane.getWidth());
                    scroll.setStyle("-fx-background: transparent; -fx-background-color: transparent;");
                    TilePane tilePane = new TilePane();
                    tilePane.setOrientation(Orientation.HORIZONTAL);
                    tilePane.setStyle("-fx-background: transparent; -fx-background-color: transparent;");
                    scroll.setContent(tilePane);
                    Tab tab = new Tab(category);
                    tab.setContent(scroll);
                    tabPane.getTabs().add(tab);

                    // Each new tab starts as not filled; the first one is filled here and flagged,
                    // and the listener below treats it that way.
                    loadedTabs.put(category, false);
                    if (index == 0) {
                        loadItemsForCategory(category, scroll, tilePane);
                        loadedTabs.put(category, true);
                    }
                });
                tabAnimation.getChildren().add(delay);
            }
            tabAnimation.play();
            // Tiles are built lazily. The first time a tab is selected, its ScrollPane and
            // TilePane are taken back out of the tab and filled, and the flag then stops a rebuild
            // on later visits. Tabs added while the animation runs also fire this listener when
            // they become selected.
            tabPane.getSelectionModel().selectedItemProperty().addListener((obs, oldTab, newTab) -> {
                if (newTab != null) {
                    String category = newTab.getText();
                    if (!loadedTabs.getOrDefault(category, false)) {
                        ScrollPane scroll = (ScrollPane) newTab.getContent();
                        TilePane tilePane = (TilePane) scroll.getContent();
                        loadItemsForCategory(category, scroll, tilePane);
                        loadedTabs.put(category, true);
                    }
                }
            });
        });
        // Daemon, so a slow category query never keeps the JVM alive after the window closes.
        Thread categoryThread = new Thread(fetchCategoriesTask);
        categoryThread.setDaemon(true);
        categoryThread.start();
    }
    /**
     * Builds one CustomTouchButton per article of the category. Matching trims both sides and
     * ignores case, so "Drinks " matches "drinks".
     */
    private void loadItemsForCategory(String category, ScrollPane scroll, TilePane tilePane) {
        FilteredList<Artikli> filtered = new FilteredList<>(Main.artikliList,
                a -> category.trim().equalsIgnoreCase(a.getKategorija().trim())
        );
        tilePane.setPrefColumns(4);
        tilePane.setHgap(3);
        tilePane.setVgap(7);
        scroll.setFitToWidth(true);
        // Keeps four columns while the window resizes. Each tile is (scroll width − 32) / 4 wide,
        // e.g. 832 px gives 200 px tiles.
        tilePane.prefTileWidthProperty().bind(scroll.widthProperty().subtract(32).divide(4));
        // Clearing first means a second fill does not duplicate the tiles.
        tilePane.getChildren().clear();
        for (Artikli a : filtered) {
            CustomTouchButton button = new CustomTouchButton(a);
            // Each button gets its own handler that holds its article, so a click adds exactly
            // that item.
            button.addEventHandler(MouseEvent.MOUSE_CLICKED, new CustomTouchButtonHandler(a, totalTxt));
            tilePane.getChildren().add(button);
        }
    }

    /**
     * Reads the bill rows on a daemon thread, then binds the columns and shows the rows, the total
     * and the discount on the FX thread. The total and discount come from separate Main.con calls,
     * not from summing the rows.
     */
    public void loadSmetka() {
        Task<ArrayList<Artikli>> fetchSmetkaTask = new Task<>() {
            @Override
            protected ArrayList<Artikli> call() {
                return Main.con.getSmetkaArt(sector, id);
            }
        };

        // onSucceeded already runs on the FX thread; runLater pushes the update to a later pulse.
        fetchSmetkaTask.setOnSucceeded(event -> Platform.runLater(() -> {
            long start = System.currentTimeMillis();
            // PropertyValueFactory finds values by property name, so "kolicina" reads
            // kolicinaProperty() or getKolicina() on Artikli; a renamed getter leaves the column
            // empty instead of failing.
            nazivSCol.setCellValueFactory(new PropertyValueFactory<>("name"));
            kolicinaSCol.setEditable(true);
            kolicinaSCol.setCellValueFactory(new PropertyValueFactory<>("kolicina"));
            // Quantity cells are editable through NumericEditingCell; the new value is stored in
            // onEditChanged.
            kolicinaSCol.setCellFactory(param -> new NumericEditingCell<>());
            cenaSCol.setCellValueFactory(new PropertyValueFactory<>("cena"));
            rabotnikSCol.setCellValueFactory(new PropertyValueFactory<>("kelner"));
            brSCol.setCellValueFactory(new PropertyValueFactory<>("redenBr"));
            markerSCol.setCellValueFactory(new PropertyValueFactory<>("marker"));
            sifraSCol.setCellValueFactory(new PropertyValueFactory<>("code"));
            punktCol.setCellValueFactory(new PropertyValueFactory<>("punkt"));
            timeCol.setCellValueFactory(new PropertyValueFactory<>("time"));
            sumaCol.setCellValueFactory(new PropertyValueFactory<>("total"));

            ObservableList<Artikli> ls = FXCollections.observableArrayList(fetchSmetkaTask.getValue());
            smetkaTable.getItems().clear();
            smetkaTable.getItems().setAll(ls);
            total = Main.con.getTotal(sector, id);
            popust = Main.con.getPopust(sector, id);
            popustLbl.setText(String.valueOf(popust));
            float percentage = 1 - (Main.con.getPopust(sector, id) / 100f);
            // Sets the total without the currency suffix, replacing the suffixed text that
            // initialize wrote earlier.
            totalTxt.setText(String.valueOf(Math.round(total)));
            System.out.println("loadSmetka in: " + (System.currentTimeMillis() - start) + "ms");
        }));

        Thread smetkaThread = new Thread(fetchSmetkaTask);
        smetkaThread.setDaemon(true);
        smetkaThread.start();
    }





    /**
     * FXMLLoader calls this after injection but before setId and setSector, so sector and id are
     * not set yet. Everything that reads them is either an event handler or deferred into the
     * Platform.runLater at the end.
     */
    public void initialize() throws SQLException {
        Image image = new Image("sample/Res/menu.jpg");

        BackgroundSize backgroundSize = new BackgroundSize(100, 100, true, true, true, true);
        BackgroundImage backgroundImage = new BackgroundImage(image, BackgroundRepeat.NO_REPEAT, BackgroundRepeat.NO_REPEAT, BackgroundPosition.CENTER, backgroundSize);
        Background background = new Background(backgroundImage);
        scene.setBackground(background);

        // Priority above 3 unlocks deleting rows and entering a discount; 7 or more unlocks the
        // representation printout.
        if(Main.user.prioritet > 3){
            btnDelete.setDisable(false);
            popustTxt.setDisable(false);
        }
        if(Main.user.prioritet >= 7){
            btnRep.setDisable(false);
        }
        // The F7 filter prints an invoice and then logs out when Main.con.getAutoLogout is true.
        // It ignores empty bills.
        if (Main.subModules.get(3)) {
            btnFaktura.setDisable(false);
            scene.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
                if (event.getCode() == KeyCode.F7 && !smetkaTable.getItems().isEmpty()) {
                    try {
                        clickFaktura();
                    } catch (SQLException | ParseException e) {
                        throw new RuntimeException(e);
                    }

                }
            });

        }
        // Escape only hides the window. The stored bill is left as it is.
        scene.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            if (event.getCode().equals(KeyCode.ESCAPE)) {
                btnPrint.getScene().getWindow().hide();
                if(Main.con.getAutoLogout()) Main.controller.logOut();
            }
        });

        // The print button stays disabled while the dialog is open. Its re-enable is queued after
        // printReceipt's own runLater, so it runs after the receipt has been handled.
        scene.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            if (event.getCode() == KeyCode.F5 && !smetkaTable.getItems().isEmpty()) {
                btnPrint.setDisable(true);
                Alert al = new Alert(Alert.AlertType.CONFIRMATION, Main.resources.getString("smetka.printFiscal.question"), ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
                al.setTitle(Main.resources.getString("print.report.title"));
                al.setHeaderText(null);
                al.setContentText(Main.resources.getString("smetka.printFiscal.question"));
                al.showAndWait();
                if (al.getResult() == ButtonType.YES) {
                    try {
                        printReceipt();
                    } catch (SQLException e) {
                        throw new RuntimeException(e);
                    }
                }
                Platform.runLater(() -> btnPrint.setDisable(false));
            }
        });

        // F6 prints markers only when the bill has rows.
        scene.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            if (event.getCode() == KeyCode.F6 && !smetkaTable.getItems().isEmpty()) {
                try {
                    clickMarker();
                } catch (ParseException | SQLException e) {
                    throw new RuntimeException(e);
                }
            }
        });

        loadArtikli();
        // F8 opens the loyalty window for this bill, like clickCard. show() returns at once, and
        // the application-modal stage blocks the other windows until it closes.
        scene.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            if (event.getCode() == KeyCode.F8) {
                try {
                    FXMLLoader fxmlLoader = new FXMLLoader();
                    fxmlLoader.setResources(Main.resources);
                    fxmlLoader.setLocation(getClass().getResource("Res/loyalty.fxml"));
                    Parent root = fxmlLoader.load();
                    Scene scene = new Scene(root);
                    Stage stage = new Stage();
                    LoyaltyController controller = fxmlLoader.getController();
                    controller.setSectorAndId(sector, id);
                    stage.setTitle("Информации за корисник");
                    stage.setScene(scene);
                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.show();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });


        // Gives the custom close box its hover colours.
        customCloseBtn.addEventHandler(MouseEvent.ANY, new CustomRedBoxMouseHandler("#e8e8e8"));
        // Change owed is received minus total, digits only: received "1000" and total "750" plus
        // currency give 250 followed by Main.currency. Text without digits leaves the label as it is.
        primeniTxt.textProperty().addListener((observable, oldValue, newValue) -> {
            if(!newValue.replaceAll("[^0-9]", "").equals("")){
                kusurLbl.setText((Integer.parseInt(primeniTxt.getText().replaceAll("[^0-9]", "")) - Integer.parseInt(totalTxt.getText().replaceAll("[^0-9]", ""))) + " " + Main.currency);
            }
        });
        // Recomputes the change when the total changes, but only once an amount received has been
        // typed.
        totalTxt.textProperty().addListener((observable, oldValue, newValue) -> {
            if(!newValue.equals("") && !primeniTxt.getText().equals("")){
                kusurLbl.setText((Integer.parseInt(primeniTxt.getText().replaceAll("[^0-9]", "")) - Integer.parseInt(totalTxt.getText().replaceAll("[^0-9]", ""))) + " " + Main.currency);
            }
        });
        smetkaTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

        // A double click selects every row, so delete or transfer then acts on the whole bill.
        smetkaTable.addEventFilter(MouseEvent.MOUSE_CLICKED, event -> {
            if (event.getClickCount() == 2) {
                smetkaTable.getSelectionModel().selectAll();
            }
        });
        setupKeyBindings();
        scene.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            if (event.getCode() == KeyCode.F2 || event.getCode() == KeyCode.F4) {
                Runnable action = keyActions.get(event.getCode());
                if (action != null) action.run();
            }
        });

        // Runs after the window is shown, so getScene().getWindow() is available, and after
        // setters called right after loading have set sector and id.
        Platform.runLater(() -> {
            if(Main.con.getAutoLogout()) {
                // Closing the window through the title bar also logs out when auto-logout is on.
                btnDelete.getScene().getWindow().setOnCloseRequest(event -> {
                    Main.controller.logOut();
                });
            }
            try {
                // Shows the total with the currency suffix until loadSmetka's result replaces it.
                total = Main.con.selectSmetkaSumById(sector, id);
                totalTxt.setText(Math.round(total) + " " + Main.currency);
            } catch (SQLException throwables) {
                throwables.printStackTrace();
            }
            loadSmetka();
            labelTab();
            popust = Main.con.getPopust(sector, id);
            // Screens at least 1600 px wide swap in the large table stylesheet.
            if (Main.screenWidth >= 1600) {
                smetkaTable.getStylesheets().clear();
                smetkaTable.getStylesheets().add(getClass().getResource("Res/TableLarge.css").toExternalForm());
            }
        });
    }

    /**
     * Reloads the rows from Main.con and enables print, marker and transfer once there is
     * something to act on.
     */
    public void vnesiArtikl() {
        smetkaList = FXCollections.observableArrayList(Main.con.getSmetkaArt(sector, id));
        smetkaTable.getItems().removeAll();
        smetkaTable.getItems().setAll(smetkaList);
        if (!smetkaTable.getItems().isEmpty()) {
            btnPrint.setDisable(false);
            btnMarker.setDisable(false);
            btnTransfer.setDisable(false);
        }

    }

    /**
     * Shows the label stored for this bill.
     */
    public void labelTab() {
        String label = Main.con.getClient(sector, id);
        labelTbl.setText(label);
    }

    public void onEnter(KeyEvent event) throws SQLException {
        if (event.getCode() == KeyCode.ENTER) {
            vnesiArtikl();
        }
    }

    /**
     * Moves the selected rows to another sector and table typed into the dialog, then reloads this
     * bill and refreshes the affected panels.
     */
    public void clickTransfer() throws IOException {
        if (!smetkaTable.getSelectionModel().isEmpty()) {
            TextInputDialog dialog = new TextInputDialog();
            dialog.setTitle(Main.resources.getString("print.report.title"));
            dialog.setHeaderText(Main.resources.getString("smetka.transfer"));
            GridPane gridPane = new GridPane();
            gridPane.setHgap(10);
            gridPane.setVgap(10);
            gridPane.setPadding(new Insets(20, 150, 10, 10));
            TextField sector = new TextField();
            sector.setPromptText(Main.resources.getString("mainlabel.sector"));
            TextField masa = new TextField();
            masa.setPromptText(Main.resources.getString("mainlabel.table"));

            sector.requestFocus();
            // Holds the sector field to at most two characters, upper-cased. A third character
            // puts the old text back.
            sector.textProperty().addListener((observable, oldValue, newValue) -> {
                if (newValue.length() <= 2) {
                    sector.setText(newValue.toUpperCase());
                } else {
                    sector.setText(oldValue);
                }
            });

            gridPane.add(sector, 0, 0);
            gridPane.add(new Label(":"), 1, 0);
            gridPane.add(masa, 2, 0);
            dialog.getDialogPane().setContent(gridPane);
            dialog.showAndWait();


            // Both fields are required; a table number that is not an integer makes parseInt
            // throw.
            if (!sector.getText().isEmpty() && !masa.getText().isEmpty()) {
                String newSector = sector.getText();
                int br = Integer.parseInt(masa.getText());
                // Moved rows are repriced with the target bill's discount: price 100, quantity 2
                // and a 10 % discount there give a total of 180.
                float percentage = 1 - (Main.con.getPopust(newSector, br) / 100f);
                // The selection is read before the table is reloaded, so each row index still
                // points at the item that was selected.
                for (TablePosition pos : smetkaTable.getSelectionModel().getSelectedCells()) {
                    int i = pos.getRow();
                    Artikli art = smetkaTable.getItems().get(i);
                    art.setTotal(art.getCena() * art.getKolicina() * percentage);
                    Main.con.transferTable(newSector, br, this.sector, id, art.getRedenBr(), art.getTotal());
                }
                smetkaList = FXCollections.observableArrayList(Main.con.getSmetkaArt(this.sector, id));
                smetkaTable.setItems(smetkaList);
                totalTxt.setText(String.valueOf(Main.con.getTotal(this.sector, id)));

                // Only sectors above 4 have a panel in Main.sectorIdMap. The source and target
                // panels are redrawn as needed, and Main.sectorPanel is left pointing at the last
                // one redrawn.
                Main.controller.renderBtns();
                if(Integer.parseInt(this.sector) > 4 && Integer.parseInt(newSector) > 4) {
                    Main.sectorPanel = Main.sectorIdMap.get(Integer.parseInt(this.sector));
                    Main.sectorPanel.renderBtns();
                    Main.sectorPanel = Main.sectorIdMap.get(Integer.parseInt(newSector));
                    Main.sectorPanel.renderBtns();
                } else if(Integer.parseInt(this.sector) <= 4 && Integer.parseInt(newSector) > 4) {
                    Main.sectorPanel = Main.sectorIdMap.get(Integer.parseInt(newSector));
                    Main.sectorPanel.renderBtns();
                } else if(Integer.parseInt(this.sector) > 4 && Integer.parseInt(newSector) <= 4) {
                    Main.sectorPanel = Main.sectorIdMap.get(Integer.parseInt(this.sector));
                    Main.sectorPanel.renderBtns();
                }

                // The transfer is also reported through SyncDB when Main.con.isAnymenu is true.
                if(Main.con.isAnymenu()) SyncDB.notifyOfTransferTable(this.sector, newSector, id, br, Main.con.getLocaleId());
            }
        }
    }

    /**
     * Checks the priority again, so a call from the Delete key cannot bypass the rule that
     * disables the button.
     */
    public void clickDelete() {
        if (!smetkaTable.getSelectionModel().isEmpty()) {
            if(Main.user.prioritet > 3) {
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION, Main.resources.getString("smetka.delete"),
                        ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
                alert.setTitle(Main.resources.getString("caution.content"));
                alert.setHeaderText("");
                alert.showAndWait();
                if (alert.getResult() == ButtonType.YES) {
                    // Deletes one row per selected position, sending its name, quantity, row
                    // number, the user and the article id. The total and the main buttons are
                    // refreshed after each row.
                    for (TablePosition pos : smetkaTable.getSelectionModel().getSelectedCells()) {
                        int i = pos.getRow();
                        Artikli art = smetkaTable.getItems().get(i);
                        Main.con.deleteFromSmetka(art.getName(), art.getKolicina(), sector, id, art.getRedenBr(),
                                Main.user.name, art.getId());
                        total = Main.con.getTotal(sector, id);
                        totalTxt.setText(total + " " + Main.currency);
                        Main.controller.renderBtns();
                        // Only sectors from 5 to Main.sectorCount redraw Main.sectorPanel.
                        if (Integer.parseInt(sector) > 4 && Integer.parseInt(sector) <= Main.sectorCount)
                            Main.sectorPanel.renderBtns();
                        if (smetkaTable.getItems().isEmpty()) {
                            btnPrint.setDisable(true);
                            btnMarker.setDisable(true);
                            btnFaktura.setDisable(true);
                        }
                    }
                    // The table is replaced only after the loop, so the row indexes from the
                    // selection stay valid while rows are being deleted.
                    smetkaList = FXCollections.observableArrayList(Main.con.getSmetkaArt(sector, id));
                    smetkaTable.setItems(smetkaList);
                }
            }
        }
    }

    public void deleteSmetka(KeyEvent keyEvent) {
        if (keyEvent.getCode().equals(KeyCode.DELETE)) {
            clickDelete();
        }
    }
    // Rounds half up, judged by the first two decimal digits
    public static int roundUp(double dbl){
        // Truncates, then adds 1 when the two formatted decimals are 50 or more: 12.50 gives 13
        // and 12.49 gives 12. The value is first rounded to two places by f, so 12.499 formats as
        // "12.50" and also gives 13.
        int result = (int)dbl;
        String decimal = f.format(dbl);
        int rounded = Integer.parseInt(decimal.substring(decimal.length() - 2));
        int dodatok;
        if(rounded <= 49 && dbl - result < 0.5){
            dodatok = 0;
        } else {
          dodatok = 1;
        }
        return result + dodatok;
    }

    /**
     * Saves the label for this bill through Main.con, shows it and empties the field for the next
     * entry.
     */
    public void enterLabel(KeyEvent event) {
        if (event.getCode() == KeyCode.ENTER) {
            String label = labelTxt.getText();
            Main.con.labelTable(label, sector, id);
            labelTbl.setText(label);
            labelTxt.clear();
        }

    }

    /**
     * Prints one order ticket per punkt that still has rows without a marker, then stamps the
     * bill's rows with the ticket number. Nothing is printed unless the answer is YES and the
     * table has rows.
     */
    public void clickMarker() throws ParseException, SQLException {
        Alert al = new Alert(Alert.AlertType.CONFIRMATION, Main.resources.getString("smetka.marker.question"), ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
        al.setTitle(Main.resources.getString("print.report.title"));
        al.setHeaderText(null);
        al.setContentText(Main.resources.getString("smetka.marker.question"));
        al.showAndWait();
        String komentar = "";
        // Fetched before the answer is checked, so the query runs even on NO or CANCEL.
        ArrayList<Artikli> list = Main.con.getMarkerSmetkaSum(sector, id);
        if (al.getResult() == ButtonType.YES) {
            if (!smetkaTable.getItems().isEmpty()) {
                TextInputDialog dialog = new TextInputDialog();
                dialog.setContentText("Коментар за нарачката!");
                Optional<String> result = dialog.showAndWait();
                // A cancelled comment dialog leaves the comment empty; the ticket is still
                // printed.
                if (result.isPresent()) {
                    komentar = dialog.getEditor().getText();
                }

                // A set, so a punkt with several unmarked rows still gets only one ticket.
                Set<String> existingPunkts = new HashSet<>();
                for (Artikli a : list) {
                    if (a.getMarker() == null || a.getMarker().isEmpty()) {
                        existingPunkts.add(a.getPunkt());
                    }
                }

                for (String punkt : existingPunkts) {
                    // Each punkt's ticket asks Main.con.checkMaxMarker for its own number for the
                    // business day.
                    int markerIndex = Main.con.checkMaxMarker(Main.den.date);
                    DateFormat format = new SimpleDateFormat("HH:mm");
                    Calendar cal = Calendar.getInstance();
                    String time = format.format(cal.getTime());
                    String punktName = Main.con.getPunktById(punkt);
                    // The printer comes from the punkt, so each ticket goes to that punkt's own
                    // printer.
                    Printer printer = Main.con.getPunktPrinter(Integer.parseInt(punkt));
                    VBox outline = new VBox();
                    VBox artikliBox = new VBox();
                    artikliBox.setAlignment(Pos.CENTER_LEFT);
                    outline.setAlignment(Pos.TOP_LEFT);
                    Label title = new Label("Нарачка бр. " + markerIndex);
                    title.setStyle("-fx-font-weight: bold");
                    Label punktLabel = new Label("Пункт: " + punktName);
                    punktLabel.setStyle("-fx-font-size: 8px");
                    Label sectorMasa = new Label("Сектор/Маса - " + sector + "/" + id);
                    sectorMasa.setStyle("-fx-font-size: 8px");
                    Date date = fmt.parse(String.valueOf(Main.den.date));
                    String convertedDate = normalFmt.format(date);
                    Label dateLabel = new Label("Датум: " + convertedDate);
                    dateLabel.setStyle("-fx-font-size: 8px");
                    Label timeLabel = new Label("Час: " + time);
                    timeLabel.setStyle("-fx-font-size: 8px");
                    Label worker = new Label("Работник: " + Main.user.name);
                    worker.setStyle("-fx-font-size: 8px");
                    Label separator = new Label("=============");
                    Label addressLabel = new Label("Адреса: ");
                    addressLabel.setStyle("-fx-font-size: 8px");
                    Label dost = new Label();


                    Label komentarLbl = new Label(komentar);
                    komentarLbl.setStyle("-fx-font-size: 8px; -fx-font-style: italic");
                    outline.getChildren().add(dost);
                    outline.getChildren().add(title);
                    outline.getChildren().add(punktLabel);
                    outline.getChildren().add(sectorMasa);
                    outline.getChildren().add(dateLabel);
                    outline.getChildren().add(timeLabel);
                    outline.getChildren().add(worker);
                    outline.getChildren().add(separator);

                    // Only rows of this punkt that have no marker yet are listed, as "quantity x
                    // name" with the undiscounted price × quantity below.
                    for (Artikli a : list) {
                        if (a.getPunkt().equals(punkt)) {
                            String marker = a.getMarker();
                            if (marker == null || marker.isEmpty()) {
                                Label artikl = new Label();
                                Label cena = new Label();
                                artikl.setText(a.getKolicina() + " x " + TextFormatter.formatText(a.getName()));
                                artikl.setStyle("-fx-font-size: 13px; -fx-font-weight: bold");
                                cena.setText(String.valueOf(a.getCena() * a.getKolicina()));
                                cena.setStyle("-fx-font-size: 9px");
                                artikliBox.getChildren().add(artikl);
                                artikliBox.getChildren().add(cena);
                            }
                            artikliBox.setStyle("-fx-border-color: #000000");
                            artikliBox.setPadding(new Insets(2, 3, 2, 3));
                        }
                    }

                    // Rows of this punkt that have no marker yet are stamped with this ticket's
                    // number by their article code.
                    for (Artikli a : smetkaTable.getItems()) {
                        if (punkt.equals(a.getPunkt()) && (a.getMarker() == null || a.getMarker().isEmpty())) {
                            Main.con.markerSmetka(a.getCode(), sector, id, Main.den.date, markerIndex);
                        }
                    }

                    outline.getChildren().add(artikliBox);
                    outline.getChildren().add(komentarLbl);
                    // The page is built on A0 with margins 18, 10, 10, 10; endJob runs only when
                    // printPage succeeded.
                    PrinterJob job = PrinterJob.createPrinterJob(printer);
                    PageLayout pageLayout = printer.createPageLayout(Paper.A0, PageOrientation.PORTRAIT, 18, 10, 10, 10);
                    job.getJobSettings().setPageLayout(pageLayout);
                    job.getJobSettings().setPageLayout(pageLayout);
                    boolean success = job.printPage(outline);
                    if (success) {
                        job.endJob();
                    }
                }
                // Reloads the table so the new marker values show.
                smetkaList = FXCollections.observableArrayList(Main.con.getSmetkaArt(sector, id));
                smetkaTable.getItems().removeAll();
                smetkaTable.getItems().setAll(smetkaList);
            }
        }
    }


    /**
     * Everything runs inside Platform.runLater, so this returns at once and the caller's next
     * lines run before the receipt is printed. Order inside: read summed rows, total and discount,
     * print with the card flag, clear the stored bill, redraw the sector panel for sectors above
     * 4, reset the window, hide it, and log out if configured.
     */
    public void printReceipt() throws SQLException {
        Platform.runLater(() -> {
            ArrayList<Artikli> list = Main.con.getSmetkaArtSum(sector, id);
            int total = Main.con.getTotal(sector, id);
            int popust = Main.con.getPopust(sector, id);
            try {
                if (!Receipt.printReceiptArt(list, cardBox.isSelected(), total, popust)) return;
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
            Main.con.clearSmetka(sector, id);
            if(Integer.parseInt(sector) > 4) Main.sectorPanel.renderBtns();
            smetkaTable.getItems().clear();
            btnPrint.setDisable(true);
            btnMarker.setDisable(true);
            btnFaktura.setDisable(true);
            totalTxt.setText("00");
            btnPrint.getScene().getWindow().hide();
            if(Main.con.getAutoLogout()) Main.controller.logOut();

        });
    }
    /**
     * Copies the file in 1 KB chunks and closes both streams in finally.
     */
    public static void copyFileUsingStream(File source, File dest) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = Files.newInputStream(source.toPath());
            os = Files.newOutputStream(dest.toPath());
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of file, which ends the loop.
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
     * Button handler for the fiscal receipt. The button stays disabled while the question is open,
     * and the re-enable is queued behind printReceipt's work.
     */
    public void clickPrint() throws SQLException {
        btnPrint.setDisable(true);
        Alert al = new Alert(Alert.AlertType.CONFIRMATION, Main.resources.getString("smetka.printFiscal.question"), ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
        al.setTitle(Main.resources.getString("print.report.title"));
        al.setHeaderText(null);
        al.setContentText(Main.resources.getString("smetka.printFiscal.question"));
        al.showAndWait();
        if (al.getResult() == ButtonType.YES) {
            if (!smetkaTable.getItems().isEmpty()) {
                printReceipt();
                totalTxt.setText("00");
            }
        }
        Platform.runLater(() -> btnPrint.setDisable(false));
    }

    /**
     * Stores a new whole-number discount for the bill on Enter, then reloads the total and the
     * line totals. A negative number shows a warning and resets the label to 0. Text that is not a
     * number makes parseInt throw.
     */
    public void enterPopust(KeyEvent event) {
        if (event.getCode() == KeyCode.ENTER) {
            if(!popustTxt.getText().isEmpty()){
                if(Integer.parseInt(popustTxt.getText()) >= 0){
                    Main.con.updatePopust(Integer.parseInt(popustTxt.getText()), sector, id);
                    popustLbl.setText(popustTxt.getText());
                    popustTxt.clear();
                    total = Main.con.getTotal(sector, id);
                    popust = Main.con.getPopust(sector, id);
                    totalTxt.setText(total + " " + Main.currency);
                    ObservableList<Artikli> list = smetkaTable.getItems();
                    ArrayList<Artikli> ls = new ArrayList<Artikli>(list);
                    // Sends the current rows so Main.con can recompute their totals under the new
                    // discount.
                    Main.con.updateTotal(ls, sector, id);
                    Main.controller.renderBtns();
                } else {
                    Alert al = new Alert(Alert.AlertType.WARNING);
                    al.setTitle("Недозволена операција!");
                    al.setHeaderText(null);
                    al.setContentText("Дозволени се само позитивни вредности во полето за попуст");
                    al.showAndWait();
                    popustLbl.setText("0");
                }

            }
        }
    }

    /**
     * Lays out and prints an invoice-style page on the default printer: company header, title and
     * time, one block per item, then subtotal, tax, total, payment type, amount received and
     * change. Net amounts come from each item's tariff divisor; tax is the stored total minus the
     * discounted net subtotal.
     */
    public void printFaktura(ArrayList<Artikli> artikliList, String message) throws ParseException {
        double tax = 0;
        double subtotal = 0;
        Printer printer = Printer.getDefaultPrinter();
        PrinterJob job = PrinterJob.createPrinterJob(printer);
        PageLayout pageLayout = printer.createPageLayout(Paper.A0, PageOrientation.PORTRAIT, 20, 20, 0, 0);

        // Six points less than the printable width leaves a margin so wrapped labels are not cut
        // at the edge.
        double printableWidth = pageLayout.getPrintableWidth();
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

        // The header lines come from the first record returned by Main.con.getFirstOE.
        OrgEd oe = Main.con.getFirstOE();
        Label companyName = new Label(Main.resources.getString("invoice.companyName") + " " + oe.getName());
        companyName.setStyle("-fx-font-size: 6px");
        companyName.setWrapText(true);

        Label address = new Label(Main.resources.getString("invoice.companyAddress") + " " + oe.getAddress());
        address.setStyle("-fx-font-size: 6px");
        address.setWrapText(true);

        Label danBroj = new Label(Main.resources.getString("invoice.taxNo") + " " + oe.getEdb());
        danBroj.setStyle("-fx-font-size: 6px");
        danBroj.setWrapText(true);

        Label tSka = new Label(Main.resources.getString("invoice.acc") + " " + oe.getAccount());
        tSka.setStyle("-fx-font-size: 6px");
        tSka.setWrapText(true);

        Label title = new Label(message);
        title.setStyle("-fx-font-weight: bold; -fx-font-size: 11px");
        title.setWrapText(true);

        Date date = fmt.parse(String.valueOf(Main.den.date));
        String convertedDate = normalFmt.format(date);
        Label dateLabel = new Label(Main.resources.getString("invoice.date") + " " + convertedDate);

        Label timeLabel = new Label(Main.resources.getString("invoice.time") + " " + new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime()));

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


        int index = 0;
        for (Artikli a : artikliList) {
            // With delivery ticked, tariff "0601" becomes "0701" on the article object itself, so
            // the caller's list holds the changed value afterwards.
            if (dostavaBox.isSelected() && a.getTarifaProdazna().equals("0601")) a.setTarifaProdazna("0701");
            // Divisor that strips the VAT of the tariff from the gross amount
            switch (a.getTarifaProdazna()) {
                // A tariff not listed here keeps the divisor of the previous item.
                case "0501" -> tax = 1.0;
                case "0601" -> tax = 1.1;
                case "0701" -> tax = 1.05;
                case "0801" -> tax = 1.18;
            }

            Label artikliName = new Label(a.getKolicina() + " x " + a.getName());
            Label artikliCena = new Label();
            Label artikliPopust = new Label();
            Label artikliTotal = new Label();

            artikliName.setWrapText(true);
            // Names wrap at the default paper width divided by 2.5.
            artikliName.setMaxWidth(printer.getDefaultPageLayout().getPaper().getWidth() / 2.5);
            artikliCena.setText(a.getCena() + Main.currency);
            artikliPopust.setText(popust + "%");
            // Net is added per line: quantity 1 at 118 under "0801" adds 118 / 1.18 = 100 to
            // subtotal.
            double artTotal = a.getCena() * a.getKolicina();
            subtotal = subtotal + artTotal / tax;
            // The line total includes the bill discount: 250 at 10 % prints roundUp(225) = 225.
            artikliTotal.setText(roundUp(artTotal - ((artTotal * popust) / 100)) + Main.currency);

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

        double total = Main.con.getTotal(sector, id);
        double rawTotal = Main.con.getTotalNoDiscount(sector, id);
        // For example, a net subtotal of 100 with 0 % discount and a stored total of 118 prints
        // subtotal 100.00 and tax 18.00.
        double subtotalAfterPopust = subtotal - ((subtotal * popust) / 100);

        Label loyaltyLbl = new Label(Main.resources.getString("invoice.loyaltyPoints") + " -" + loyaltyPoints + " " + Main.currency);
        Label subtotalLbl = new Label(Main.resources.getString("invoice.subtotal") + " " + df.format(subtotalAfterPopust) + " " + Main.currency);
        Label taxLbl = new Label(Main.resources.getString("invoice.tax") + " " + df.format(total - subtotalAfterPopust) + " " + Main.currency);
        // The printed total is rounded with roundUp after the loyalty deduction: 1000.4 minus 50
        // gives 950.
        Label totalLbl = new Label(Main.resources.getString("invoice.total") + " " + roundUp(total - loyaltyPoints) + " " + Main.currency);
        Label bezPopustLbl = new Label("Тотал без попуст:  " + rawTotal + " " + Main.currency);
        // Amount received and change are copied as typed and as last shown, not recomputed here.
        Label primeniLbl = new Label(Main.resources.getString("invoice.cashReceived") + " " + primeniTxt.getText() + " " + Main.currency);
        Label kusur = new Label(Main.resources.getString("invoice.change") + " " + kusurLbl.getText());
        Label nacinPlakjanje = new Label();
        if(cardBox.isSelected()){
            nacinPlakjanje.setText("СО КАРТИЧКА");
        } else {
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
        // The node is never shown in a window, so it is sized, styled and laid out here before
        // printing; otherwise printPage would use sizes that were never computed.
        outline.resize(safeWidth, -1);
        outline.applyCss();
        outline.layout();

        // Every item row is pinned to the same width so the price and total columns line up.
        for (Node n : artikliBox.getChildren()) {
            if (n instanceof Region r) {
                r.setMaxWidth(safeWidth);
                r.setPrefWidth(safeWidth);
                r.setMinWidth(safeWidth);
            }
        }
        boolean success = job.printPage(outline);
        if (success) {
            job.endJob();
        }
        // Logs out after every invoice or representation when auto-logout is on.
        if(Main.con.getAutoLogout()) Main.controller.logOut();
    }


    /**
     * Turns the bill into stock card entries through Main.con.insertKartica under a new document
     * number, prints it with printFaktura, then clears and closes the bill. The three action
     * buttons are disabled first, so a second key press or click cannot start another invoice.
     */
    public void clickFaktura() throws SQLException, ParseException {
        btnPrint.setDisable(true);
        btnMarker.setDisable(true);
        btnFaktura.setDisable(true);
        int br;
        Alert al = new Alert(Alert.AlertType.CONFIRMATION, Main.resources.getString("smetka.invoice"), ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
        al.setTitle(Main.resources.getString("print.report.title"));
        al.setHeaderText(null);
        al.setContentText(Main.resources.getString("smetka.invoice.question"));
        al.showAndWait();
        if (al.getResult() == ButtonType.YES) {
            if (!smetkaTable.getItems().isEmpty()) {
                ArrayList<Artikli> list = Main.con.getSmetkaArtSum(sector, id);
                // The document number comes from Main.con.checkMaxBr for the business day and is
                // shared by every row written below.
                br = Main.con.checkMaxBr(Main.den.date);
                total = Main.con.getTotal(sector, id);
                popust = Main.con.getPopust(sector, id);
                TextInputDialog dialog = new TextInputDialog();
                dialog.setTitle(Main.resources.getString("smetka.client"));
                dialog.setHeaderText(Main.resources.getString("smetka.insert.client"));
                dialog.setContentText(Main.resources.getString("smetka.client.info"));
                // The client list is fetched again and autocompletion is bound each time the
                // editor gains focus.
                dialog.getEditor().focusedProperty().addListener((observable, oldValue, newValue) -> {
                    if (dialog.getEditor().isFocused()) {
                        ArrayList<Client> komitentList = Main.con.getKomitentList();
                        if (komitentBinding != null) komitentBinding.dispose();
                        komitentBinding = TextFields.bindAutoCompletion(dialog.getEditor(), komitentList);
                    }
                });

                if (!dialog.showAndWait().isPresent()) {
                    btnPrint.setDisable(false);
                    btnMarker.setDisable(false);
                    btnFaktura.setDisable(!Main.subModules.get(3));
                    return;
                }
                // The client code is the text before the first space of the chosen entry. A
                // non-empty entry with no space is taken whole.
                String komitent = dialog.getEditor().getText();
                if (!komitent.isEmpty() && !komitent.contains(" ")) komitent = komitent + " ";

                for (Artikli a : list) {
                    // One Kartica per article, reused for its component rows and its main row, so
                    // fields set for a component row stay in place unless overwritten later.
                    Kartica nab = new Kartica(0, "0", "", "", 0, "", 0, 0, 0, "", 0, "", 0, 0, "", "", 0, 0, "", "", 0, false, 0, 0, 0, 0, "", 0, 0, 0, "", 0);
                    boolean check = Main.con.checkNorm(a.getCode(), "");
                    boolean checkProduce = Main.con.getLagerByExactSifra(a.getCode()).getSaldo() > 0;
                    // When checkNorm is true and checkProduce is false, the article is expanded
                    // into component rows from its normative before its main row is written.
                    if (check && !checkProduce) {
                        ArrayList<Normativ> ls = Main.con.getNorm(a.getCode());
                        for (Normativ n : ls) {
                            boolean secondCheck = Main.con.checkNorm(a.getCode(), "");
                            if (secondCheck) {
                                // Second-level rows multiply the two normative amounts: 0.5 of a
                                // sub-component in a component used at 0.2 gives 0.1.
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
                                    if (!komitent.isEmpty()) {
                                        nab.setKomitent(komitent.substring(0, komitent.indexOf(" ")));
                                    }
                                    nab.setRabotnik(Main.user.name);
                                    nab.setFiscal(false);
                                    nab.setPaycard(cardBox.isSelected());
                                    if(dostavaBox.isSelected() && a.getTarifaProdazna().equals("0601")) nab.setTarifa("0701");
                                    Main.con.insertKartica(nab, "");

                                }
                            }
                            // First-level rows scale by the sold quantity: 0.2 per piece × 3
                            // pieces gives 0.6.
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
                            if (!komitent.isEmpty()) {
                                nab.setKomitent(komitent.substring(0, komitent.indexOf(" ")));
                            }
                            nab.setRabotnik(Main.user.name);
                            nab.setFiscal(false);
                            nab.setPaycard(cardBox.isSelected());
                            if(dostavaBox.isSelected() && a.getTarifaProdazna().equals("0601")) nab.setTarifa("0701");
                            Main.con.insertKartica(nab, "");
                        }
                    }
                        // The main row is always written with document type "20". Rows written
                        // before it keep the type from the constructor.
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
                        if (!komitent.isEmpty()) {
                            nab.setKomitent(komitent.substring(0, komitent.indexOf(" ")));
                        }
                        nab.setCenaRegular(a.getCena());
                        nab.setRabotnik(Main.user.name);
                        nab.setFiscal(false);
                        nab.setPunkt(a.getPunkt());
                        // Quantity is filled only for expanded articles; all others write 0 here
                        // while kolicinaProd still carries the amount sold.
                        if (check && !checkProduce) {
                            nab.setKolicina(a.getKolicina());
                        } else {
                            nab.setKolicina(0);
                        }
                        nab.setPaycard(cardBox.isSelected());
                        if(dostavaBox.isSelected() && a.getTarifaProdazna().equals("0601")) nab.setTarifa("0701");
                        nab.setEdCenaDDV(a.getCena());
                        Main.con.insertKartica(nab, "");
                    }
                // Printed after all rows are written and before the bill is cleared, so
                // printFaktura can still read the stored total and discount.
                printFaktura(list, "Фактура(ИСПРАТНИЦА)");
                Main.con.clearSmetka(sector, id);
                btnPrint.getScene().getWindow().hide();
                smetkaTable.getItems().clear();
                totalTxt.setText("00");
                total = 0;
            }
        } else {
            btnPrint.setDisable(smetkaTable.getItems().isEmpty());
            btnMarker.setDisable(smetkaTable.getItems().isEmpty());
            btnFaktura.setDisable(!Main.subModules.get(3));
        }
    }

    /**
     * Opens the loyalty window for this bill, like the F8 key.
     */
    public void clickCard(){
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setResources(Main.resources);
            fxmlLoader.setLocation(getClass().getResource("Res/loyalty.fxml"));
            Parent root = fxmlLoader.load();
            Scene scene = new Scene(root);
            Stage stage = new Stage();
            LoyaltyController controller = fxmlLoader.getController();
            controller.setSectorAndId(sector, id);
            stage.setTitle("Информации за корисник");
            stage.setScene(scene);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same stock entries as the invoice, but without client, card flag or delivery tariff change,
     * and printed with the representation title. Only users with priority 7 or more get the button
     * enabled.
     */
    public void clickRep() throws ParseException {
        if(!smetkaTable.getItems().isEmpty()) {
            Alert al = new Alert(Alert.AlertType.CONFIRMATION, "Дали сакате оваа сметка да ја\nиспечатите како репрезентација",
                    ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
            al.setTitle(Main.resources.getString("print.report.title"));
            al.setHeaderText(null);
            al.showAndWait();
            if(al.getResult() == ButtonType.YES) {
                ArrayList<Artikli> list = Main.con.getSmetkaArtSum(sector, id);
                int br = Main.con.checkMaxBr(Main.den.date);
                total = Main.con.getTotal(sector, id);
                popust = Main.con.getPopust(sector, id);
                for (Artikli a : list) {
                    Kartica nab = new Kartica(0, "0", "", "", 0, "", 0, 0, 0, "", 0, "", 0, 0, "", "", 0, 0, "", "", 0, false, 0, 0, 0, 0, "", 0, 0, 0, "", 0);
                    boolean check = Main.con.checkNorm(a.getCode(), "");
                    boolean checkProduce = Main.con.getLagerByExactSifra(a.getCode()).getSaldo() > 0;
                    if (check && !checkProduce) {
                        ArrayList<Normativ> ls = Main.con.getNorm(a.getCode());
                        for (Normativ n : ls) {
                            boolean secondCheck = Main.con.checkNorm(a.getCode(), "");
                            if (secondCheck) {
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
                                    nab.setRabotnik(Main.user.name);
                                    nab.setFiscal(false);
                                    Main.con.insertKartica(nab, "");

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
                            Main.con.insertKartica(nab, "");
                        }
                    }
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
                    nab.setCenaRegular(a.getCena());
                    nab.setRabotnik(Main.user.name);
                    nab.setFiscal(false);
                    nab.setPunkt(a.getPunkt());
                    if (check && !checkProduce) {
                        nab.setKolicina(a.getKolicina());
                    } else {
                        nab.setKolicina(0);
                    }
                    nab.setEdCenaDDV(a.getCena());
                    Main.con.insertKartica(nab, "");
                }
                printFaktura(list,"Репрезентација");
                Main.con.clearSmetka(sector, id);
                btnPrint.getScene().getWindow().hide();
                smetkaTable.getItems().clear();
                btnPrint.setDisable(true);
                btnMarker.setDisable(true);
                totalTxt.setText("00");
                this.total = 0;
            }
        }
    }

    /**
     * Opens the split dialog with a fresh copy of the rows and the bill discount. When a split has
     * been printed, the callback writes the remaining list back, reloads the total and redraws the
     * buttons.
     */
    public void clickSplit() {
        if (!smetkaTable.getItems().isEmpty()) {
            try {
                FXMLLoader fxmlLoader = new FXMLLoader();
                fxmlLoader.setResources(Main.resources);
                fxmlLoader.setLocation(getClass().getResource("Res/smetkaSplit.fxml"));
                Parent root = fxmlLoader.load();

                SmetkaSplitController controller = fxmlLoader.getController();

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
                if (Main.screenWidth >= 1500) {
                    root.getStyleClass().add("large-screen");
                }
                stage.setTitle("Подели сметка");
                stage.setScene(scene);
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.initStyle(StageStyle.UNDECORATED);
                stage.show();
                controller.setStage(stage);
                // The main window is blurred while the dialog is open; hiding the dialog removes
                // the blur.
                btnPrint.getScene().getRoot().setEffect(new GaussianBlur());
                stage.setOnHiding(event -> {
                    btnPrint.getScene().getRoot().setEffect(null);
                });

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes the new quantity for the selected row, reprices it with its own discount and stores
     * it. For example quantity 3, price 50 and 10 % give 135, and the shown total is then reread
     * from Main.con.
     */
    public void onEditChanged(TableColumn.CellEditEvent cellEditEvent) throws SQLException {
        Artikli art = (Artikli) cellEditEvent.getRowValue();
        art.setKolicina(Double.parseDouble(String.valueOf(cellEditEvent.getNewValue())));
        float coefficient = 1 - (art.getPopust() / 100f);
        art.setTotal(art.getKolicina() * art.getCena() * coefficient);
        Main.con.updateSmetkaKolicinaKafana(art, sector, id);
        total = Main.con.getTotal(sector, id);
        totalTxt.setText(String.valueOf(total));

    }

    /**
     * Hides the window without changing the stored bill and logs out when auto-logout is on.
     */
    public void clickClose() throws SQLException {
        btnRep.getScene().getWindow().hide();
        if(Main.con.getAutoLogout()) Main.controller.logOut();

    }

    /**
     * Click handler for one article tile. It adds the article to this bill through Main.con and
     * then reloads the table and the total.
     */
    class CustomTouchButtonHandler implements EventHandler {
        Artikli art;
        Label txt;
        int finalTotal;

        public CustomTouchButtonHandler(Artikli a, Label txt) {
            this.art = a;
            this.txt = txt;
        }

        @Override
        public void handle(Event event) {
            // The line is priced with the bill's current discount and stamped with the time in
            // HH:mm: price 80, quantity 1 and 25 % give 60.
            float percentage = 1 - (Main.con.getPopust(sector, id) / 100f);
            DateFormat format = new SimpleDateFormat("HH:mm");
            Calendar cal = Calendar.getInstance();
            String time = format.format(cal.getTime());
            art.setTime(time);
            art.setKolicina(1);
            art.setTotal(art.getCena() * art.getKolicina() * percentage);
            // The row is written before the reload, so the table and total then include it.
            Main.con.createSmetka(art, Main.user.name, Main.den.date, time, sector, id, false, "", "");
            int total = Main.con.getTotal(sector, id);
            smetkaList = FXCollections.observableArrayList(Main.con.getSmetkaArt(sector, id));
            smetkaTable.getItems().setAll(smetkaList);
            totalTxt.setText(String.valueOf(total));

        }
    }
}
