/*
 * Runs the main window: it shows the table buttons of four fixed sectors plus any extra sector
 * panels, handles login, the working day and settings, and sends fiscal-printer commands. JavaFX
 * injects the @FXML controls and then calls initialize, which seeds the check menu items from
 * stored values, attaches listeners that write each change back, schedules the licence check and
 * draws the table buttons. State is shared through static fields of Main: the database access
 * object Main.con, the working day Main.den, the logged-in Main.user, the sector panel map and the
 * Main.etq command prefix. logIn unlocks the screen and applies rights by user priority and
 * module, and logOut locks it again, so the two must touch the same controls. Fiscal actions write
 * a one-line Cp1251 command file and start an external helper program chosen by the printer id
 * from Main.con.checkFiscal.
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
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javafx.animation.Animation;
import javafx.animation.FadeTransition;
import javafx.animation.KeyFrame;
import javafx.animation.PauseTransition;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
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
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.effect.DropShadow;
import javafx.scene.effect.GaussianBlur;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Text;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

import sample.CustomElements.UniDateConverter;
import sample.Interfaces.PrintIzvestaj;
import sample.Objects.User;
import sample.Services.LicenseService;

public class Controller {

    /**
     * The single open nabavka window, or null. clickNabavka reuses it while it is showing, and its
     * onHidden handler clears it so the next click builds a fresh stage.
     */
    private Stage nabavkaStage;

    /**
     * The most recently created extra SectorPanel, set in initialize and clickPlus. Panels are
     * looked up by id through Main.sectorIdMap, not through this field.
     */
    SectorPanel sp;


    @FXML
    BorderPane mainNode;

    @FXML
    Button btnLogIn, btnEnd, btnBar1, btnBar2, btnBar3, btnBar4, btnBar5, btnBar6, btnBar7, btnBar8, btnBar9, btnBar10,//Sector A
            btnRoom1, btnRoom2, btnRoom3, btnRoom4, btnRoom5, btnRoom6, btnRoom7, btnRoom8, btnRoom9, btnRoom10, //Sector B
            btnTerace1, btnTerace2, btnTerace3, btnTerace4, btnTerace5, btnTerace6, btnTerace7, btnTerace8, btnTerace9, btnTerace10, //Sector C
            btnDTerace1, btnDTerace2, btnDTerace3, btnDTerace4, btnDTerace5, btnDTerace6, btnDTerace7, btnDTerace8, btnDTerace9, btnDTerace10, //Sector D
            btnPlus, btnMinus;

    @FXML
    Rectangle indicator;

    @FXML
    PasswordField edtPass;

    /**
     * Menus that logOut and setPriorityPermissions disable and enable as whole groups, instead of
     * item by item.
     */
    @FXML
    Menu mItemModule, menuServer, menuAnyMenu, menuTitle, menuPrinterMargins, menuMarker, menuShortcuts, menuSmetkaUI;

    @FXML
    MenuItem menuitemUser, menuitemArtikli, menuitemSettings, menuitemStorno, menuitemFiskal, mItemCenovnik, mItemNewUser, mItemLogOut,
            mItemKartica, menuItemHelp, mItemImport, mItemExport, mItemSystem, mItemMainModule, mItemNabavka, mItemCDI1, mItemCDI2,
            mItemCDI3, mItemPeriodicen, mItemCasovnik, menuItemFiscalPrinter, menuItemPari, mItemNewArtikl, mItemLageri,
            mItemSmetkiList, mItemTimer, mItemSQL, mItemIzvestajPrint, mItemIzvestaj, languageMenuItem, mItemClients,
            mItemOrgEd, mItemPunkt, mItemRazliki, mItemLog, mItemFakturi, mItemKelneri, mItemIP, mItemProizvodstvo, mItemIzvestajPrintSkraten, mItemWeb, mItemInfo, menuItemDiagnostics,
            mItemRezID;

    /**
     * Settings toggles. initialize seeds each one from stored state first and only then attaches a
     * listener that writes changes through Main.con or Main.serv.
     */
    @FXML
    CheckMenuItem mItemCheck,
            mItemServer, mItemAnymenu, defaultItem, hardwareMinimum, equal, equalOpposites,
            mItemDDV, smetka1, smetka2, faktura1, faktura2, mItemMarker, mItemOld, mItemNew, mItemKeyboard, mItemTouch;

    @FXML
    VBox topPaneRight, sector1, sector2, sector3, sector4, gridContainer, generalPane, topPane;

    @FXML
    Label usernameTxt, workDateLbl, workFiscalLbl, nameOrgEdLbl, addressOrgEdLbl, licenceLbl, warningLbl;

    @FXML
    Text dateMismatchWarning;

    @FXML
    HBox tablesGrid, customMinimizeBtn, customMaximizeBtn, customCloseBtn, warningBox, headerBox;

    @FXML
    TextField masaTxt, masaTxtId;

    @FXML
    ImageView logoImage, notificationIcon;

    @FXML
    CheckBox dostava1, dostava2, dostava3, dostava4;

    /**
     * Static user slot returned by getUser. logIn stores the logged-in user in Main.user instead.
     */
    public static User user;
    /**
     * Result of the last credential check in logIn.
     */
    private boolean logged;
    /**
     * Raised while a listener sets its control back to the previous value. The change event that
     * this causes sees the flag and returns early instead of asking a second time. The server
     * listener and the four dostava listeners share it.
     */
    private boolean reverting;

    /**
     * Two-decimal pattern that roundUp uses to read the cents of a total. Which decimal separator
     * it prints depends on the locale, which is why roundUp takes only the last two characters.
     */
    private static final DecimalFormat f = new DecimalFormat("##.00");
    /**
     * yyyyMMdd pattern that converts in both directions between Date objects and the eight-digit
     * int dates kept in Main.den and passed to the database.
     */
    private DateFormat fmt = new SimpleDateFormat("yyyyMMdd");
    /**
     * Display pattern for dates shown to the user, such as the day being closed in clickEnd.
     */
    private final DateFormat normalFmt = new SimpleDateFormat("dd.MM.yyyy");
    /**
     * Calendar taken when the controller is built. logIn may move it one day forward, and clickEnd
     * reads it as the next working date.
     */
    private Calendar cld = Calendar.getInstance();
    /**
     * Today as yyyyMMdd text, set in initialize. logIn advances it by a day when today is already
     * closed and compares it with the working date.
     */
    private String dt;

    public static String newDate;

    CustomRedMouseHandler customRedHandler = new CustomRedMouseHandler();

    /**
     * Totals last read by renderBtns. total1 to total10 are tables 1 to 10 of sector A, total11 to
     * total20 those of sector B, and so on. Table n of the k-th sector is therefore
     * total((k-1)*10+n); for example, table 3 of sector C is total23.
     */
    public float total1, total2, total3, total4, total5, total6, total7, total8, total9, total10, //BarPanel table
            total11, total12, total13, total14, total15, total16, total17, total18, total19, total20, //Room Panel table
            total21, total22, total23, total24, total25, total26, total27, total28, total29, total30, // Terrace Panel table
            total31, total32, total33, total34, total35, total36, total37, total38, total39, total40; // Darkterrace Panel table

    @FXML
    MenuBar mBar;

    @FXML
    Menu menuCurrency;

    /**
     * Sector names are read from the resource bundle during construction, so Main.resources must
     * be loaded before FXML creates this controller. The same strings key the totals, the clients
     * and the SmetkaButtonHandler of each fixed sector.
     */
    String sectorA = Main.resources.getString("label.a");
    String sectorB = Main.resources.getString("label.b");
    String sectorC = Main.resources.getString("label.c");
    String sectorD = Main.resources.getString("label.d");

    /**
     * Ids of the extra sector panels, starting at 5. clickPlus adds the largest id plus one and
     * clickMinus removes the largest, so the list mirrors the keys added to Main.sectorIdMap.
     */
    public ArrayList<Integer> sectorIdList = new ArrayList<>();

    /**
     * Called once by FXMLLoader after injection. Every toggle is set from its stored value before
     * its listener is attached, so this seeding never opens a dialog or writes to the database.
     * The licence check goes through runLater, so it runs after initialize has returned.
     */
    public void initialize() throws ParseException, SQLException, IOException {

        Rectangle2D screenBounds = Screen.getPrimary().getVisualBounds();

        // Screen size is cached in Main for windows that size themselves from it, such as the one
        // opened by clickNewArt.
        Main.screenWidth = screenBounds.getWidth();
        Main.screenHeight = screenBounds.getHeight();

        System.out.println("Main initialize() started @ " + System.currentTimeMillis());

        //Set tables grid background
        tablesGrid.setBackground(Main.background);

        //Set logo image
        if(Main.logo != null) {
            logoImage.setImage(Main.logo);
        }

        //Check menu items listeners CHANGE ATTR
        mItemCheck.setSelected(Main.autoLogout);
        // Stores every toggle at once, without asking. An SQL failure is rethrown unchecked on the
        // FX thread and leaves the check mark flipped.
        mItemCheck.selectedProperty().addListener((observable, oldValue, newValue) -> {
            try {
                Main.con.toggleAutoLogout(newValue);
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        });

        mItemServer.setSelected(Main.serv.isServer());
        // The confirmation dialog runs after the check mark has already flipped. When the user
        // answers NO or CANCEL, the stored server flag is not written and the check mark is set back.
        mItemServer.selectedProperty().addListener((observable, oldValue, newValue) -> {
            // Returns for the change caused by the revert below, so the dialog is not shown twice.
            if (reverting) {
                return;
            }
            Alert al = new Alert(Alert.AlertType.WARNING, "", ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
            al.setTitle("Сервер!");
            al.setHeaderText("Внимание");
            al.setContentText("Дали сакате да ја смените вредноста за сервер!?");
            al.showAndWait();
            if (al.getResult() == ButtonType.YES) {
                try {
                    Main.serv.setServer(newValue);
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
            } else {
                // The flag must be raised before setSelected, because setSelected fires this same
                // listener again before it returns.
                reverting = true;
                mItemServer.setSelected(oldValue);
                reverting = false;
            }
        });

        // Unlike the server item, declining here does not set the check mark back. Nothing is
        // stored, and the menu keeps showing the new state until initialize seeds it again on the
        // next start.
        mItemAnymenu.setSelected(Main.con.isAnymenu());
        mItemAnymenu.selectedProperty().addListener((observable, oldValue, newValue) -> {
            Alert al = new Alert(Alert.AlertType.WARNING, "", ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
            al.setTitle("Anymenu!");
            al.setHeaderText("Внимание");
            al.setContentText("Дали сакате да ја смените вредноста за anymenu!?");
            al.showAndWait();
            if (al.getResult() == ButtonType.YES) {
                try {
                    Main.con.setAnymenu(newValue);
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
            }
        });

        // Same confirm-then-store steps as the anymenu item. NO or CANCEL write nothing and leave
        // the check mark as clicked.
        mItemMarker.setSelected(Main.con.getIsMarkerCeni());
        mItemMarker.selectedProperty().addListener((observable, oldValue, newValue) -> {
            Alert al = new Alert(Alert.AlertType.WARNING, "", ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
            al.setTitle("Цена во Маркер");
            al.setHeaderText("Внимание");
            al.setContentText("Дали сакате да ја смените вредноста за приказ на цени во маркер?");
            al.showAndWait();
            if (al.getResult() == ButtonType.YES) {
                try {
                    Main.con.updateMarkerCeni(newValue);
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
            }
        });

        // Seeded from the cached Main.isDDV, not from a fresh database read. Only YES writes
        // through updateIsDDV, and the cached flag itself is not changed here.
        mItemDDV.setSelected(Main.isDDV);
        mItemDDV.selectedProperty().addListener((observable, oldValue, newValue) -> {
            Alert al = new Alert(Alert.AlertType.WARNING, "", ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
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

        // Each printer-margin item stores its own label text on any change, because the listener
        // ignores newValue. Unchecking an item therefore also stores that item's text.
        defaultItem.selectedProperty().addListener((observable, oldValue, newValue) -> {
            try {
                Main.con.updateSelectedPrinterMargin(defaultItem.getText());
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        });

        hardwareMinimum.selectedProperty().addListener((observable, oldValue, newValue) -> {
            try {
                Main.con.updateSelectedPrinterMargin(hardwareMinimum.getText());
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        });

        equal.selectedProperty().addListener((observable, oldValue, newValue) -> {
            try {
                Main.con.updateSelectedPrinterMargin(equal.getText());
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        });

        equalOpposites.selectedProperty().addListener((observable, oldValue, newValue) -> {
            try {
                Main.con.updateSelectedPrinterMargin(equalOpposites.getText());
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        });

        // The stored title is the item's visible text, so changing that text in FXML or in the
        // resources changes the value written to the database.
        smetka1.selectedProperty().addListener((observable, oldValue, newValue) -> {
            try {
                Main.con.updateSmetkaTitle(smetka1.getText());
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        });

        smetka2.selectedProperty().addListener((observable, oldValue, newValue) -> {
            try {
                Main.con.updateSmetkaTitle(smetka2.getText());
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        });

        faktura1.selectedProperty().addListener((observable, oldValue, newValue) -> {
            try {
                Main.con.updateSmetkaTitle(faktura1.getText());
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        });

        faktura2.selectedProperty().addListener((observable, oldValue, newValue) -> {
            try {
                Main.con.updateSmetkaTitle(faktura2.getText());
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        });

        // mItemOld and mItemNew store their own text through updateLayout on every change, checked
        // or unchecked.
        mItemOld.selectedProperty().addListener((observable, oldValue, newValue) -> {
            try {
                Main.con.updateLayout(mItemOld.getText());
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        });

        mItemNew.selectedProperty().addListener((observable, oldValue, newValue) -> {
            try {
                Main.con.updateLayout(mItemNew.getText());
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        });

        // The keyboard and touch items store their text through updateSmetkaUI in the same way,
        // whatever the new state is.
        mItemKeyboard.selectedProperty().addListener((observable, oldValue, newValue) -> {
            try {
                Main.con.updateSmetkaUI(mItemKeyboard.getText());
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        });

        mItemTouch.selectedProperty().addListener((observable, oldValue, newValue) -> {
            try {
                Main.con.updateSmetkaUI(mItemTouch.getText());
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        });

        // TextInputDialog returns a present result only on OK. The editor text is then stored as
        // typed, even when empty.
        mItemIP.setOnAction(event -> {
            TextInputDialog input = new TextInputDialog();
            input.setContentText("IP Address: ");

            //Open dialog and record result;
            Optional<String> result = input.showAndWait();

            if(result.isPresent()) {
                try {
                    Main.serv.setIPAddress(input.getEditor().getText());
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
            }
        });

        // Move the window by dragging the menu bar
        mBar.setOnMousePressed(pressEvent -> mBar.setOnMouseDragged(event -> {
            // A maximized window is not moved.
            if(!Main.primaryStage.isMaximized()) {
                Main.primaryStage.setX(event.getScreenX() - pressEvent.getSceneX());
                Main.primaryStage.setY(event.getScreenY() - pressEvent.getSceneY());
            }
        }));

        //Set Menu permissions for module
        setModulePermissions(Main.module);

        //Set Cursor to masaTxt
        masaTxt.requestFocus();

        //Get Current Date
        dt = fmt.format(cld.getTime());

        //Set workingDate
        workDateLbl.setText(UniDateConverter.convertToDateString(Main.den.date));

        //Set workFiscal label
        workFiscalLbl.setText(Main.fiscal);

        // Keeps Tab focus away from the end-of-day button.
        btnEnd.setFocusTraversable(false);

        topPane.setStyle("-fx-background-color: linear-gradient(from 0% 15% to 90% 90%, #292B31,  #3E4045)");
        topPaneRight.setStyle("-fx-background-color: linear-gradient(from 0% 15% to 90% 90%, #3E4045, #292B31)");

        // Deferred so that the bindings and any blocking dialog are set up after initialize
        // returns, not during FXML loading.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // Calculate current date
                int currentDate = Integer.parseInt(fmt.format(Calendar.getInstance().getTime()));

                // Bind label to the actual number of days left and the visibility of warning label based on number of days left
                warningLbl.textProperty().bind(Main.remainingDays);
                // The label text and the box visibility now follow Main's properties, so later
                // changes made elsewhere update them without calling back into this class.
                warningBox.visibleProperty().bind(Main.licenceWarning);

                // Show remaining days of the program license
                licenceLbl.textProperty().bind(Main.cautionDate);

                // Check if program has final date licence or if its unlimited
                if(Main.licenceEndDate == 0) {
                    // A stored end date of 0 shows the infinity sign in the bound caution label.
                    Main.cautionDate.setValue("∞");
                }

                // Licence end date reached and no trial active, or licence ended
                if((currentDate >= Main.licenceEndDate && !Main.checkTrial)) {
                    try {
                        FXMLLoader fxmlLoader = new FXMLLoader();
                        fxmlLoader.setResources(Main.resources);
                        fxmlLoader.setLocation(getClass().getResource("Res/errorMsg.fxml"));
                        // Loads the licence error view with the resource bundle so that its %keys
                        // resolve.
                        Parent root = fxmlLoader.load();
                        Scene scene = new Scene(root);
                        Stage stage = new Stage();
                        stage.setTitle(Main.resources.getString("trial.end"));
                        // Blur the screen
                        Main.primaryStage.getScene().getRoot().setEffect(new GaussianBlur());
                        stage.setScene(scene);
                        // Application-modal and undecorated, so the blurred main window cannot be
                        // used while this dialog is open.
                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.initStyle(StageStyle.UNDECORATED);
                        stage.show();

                        // A close request on this dialog ends the whole application, both the FX
                        // toolkit and the JVM.
                        stage.setOnCloseRequest(event -> {
                            Platform.exit();
                            System.exit(0);
                        });

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if(Main.licenceEnded) {
                    try {
                        FXMLLoader fxmlLoader = new FXMLLoader();
                        fxmlLoader.setResources(Main.resources);
                        fxmlLoader.setLocation(getClass().getResource("Res/errorMsg.fxml"));
                        Parent root = fxmlLoader.load();
                        Scene scene = new Scene(root);
                        Stage stage = new Stage();
                        stage.setTitle(Main.resources.getString("trial.end"));
                        // Blur the screen
                        Main.primaryStage.getScene().getRoot().setEffect(new GaussianBlur());
                        stage.setScene(scene);
                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.initStyle(StageStyle.UNDECORATED);
                        stage.show();

                        stage.setOnCloseRequest(event -> {
                            Platform.exit();
                            System.exit(0);
                        });
                        // The offline licence flag is cleared only in this branch, after the
                        // dialog has been shown.
                        if(Main.con.getOfflineLicence()) {
                            Main.con.setOfflineLicence(false);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (SQLException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        });

        //Custom red Button
        customCloseBtn.addEventHandler(MouseEvent.ANY, new CustomRedBoxMouseHandler("#3E4045"));
        // The minimize and maximize boxes share the gray hover handler, and the close box uses the
        // red handler with its own base color.
        customMaximizeBtn.addEventHandler(MouseEvent.ANY, new CustomGrayMouseHandler());
        customMinimizeBtn.addEventHandler(MouseEvent.ANY, new CustomGrayMouseHandler());

        //Set masa TextFIeld listener
        masaTxt.textProperty().addListener((observable, oldValue, newValue) -> {
            // Limits the sector code to two characters and uppercases it; a third character
            // restores oldValue. setText re-enters this listener with the uppercased text, which
            // no longer changes anything.
            if(newValue.length() <= 2) {
                masaTxt.setText(newValue.toUpperCase());
            } else {
                masaTxt.setText(oldValue);
            }
        });
        
        //DostavaCBs
        dostava1.setSelected(Main.con.checkDostava("1"));
        // The dostava boxes are seeded with sector strings "1" to "4" before their listeners are
        // attached, so the initial state asks nothing.
        dostava2.setSelected(Main.con.checkDostava("2"));
        dostava3.setSelected(Main.con.checkDostava("3"));
        dostava4.setSelected(Main.con.checkDostava("4"));

        //DostavaCBs listener
        dostava1.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if (reverting) {
                return;
            }
            // Delivery can change the tax applied to that sector's items, so a confirmation is
            // asked first. Only YES stores the new value; on NO or CANCEL the checkbox is set back.
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION, "Менувањето на вредноста за достава може да го смени данокот\n" +
                    "кој ќе соодветствува со артиклите издадени од овој сектор!", ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
            alert.setTitle("Внимание!");
            alert.setHeaderText("Дали сакате да ја смените вредноста за достава на сектор бр.1?");
            alert.showAndWait();

            if(alert.getResult() == ButtonType.YES) {
                try {
                    // The sector is passed as the string "1", matching the checkDostava seed
                    // above.
                    Main.con.updateDostava(newValue, "1");
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
            } else {
                // Raised before the revert so that the re-fired event returns at the top of this
                // listener.
                reverting = true;
                dostava1.setSelected(oldValue);
                reverting = false;
            }

        });

        // Same steps for sector 2; only the header text and the sector string differ.
        dostava2.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if (reverting) {
                return;
            }
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION, "Менувањето на вредноста за достава може да го смени данокот\n" +
                    "кој ќе соодветствува со артиклите издадени од овој сектор!", ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
            alert.setTitle("Внимание!");
            alert.setHeaderText("Дали сакате да ја смените вредноста за достава на сектор бр.2?");
            alert.showAndWait();

            if(alert.getResult() == ButtonType.YES) {
                try {
                    Main.con.updateDostava(newValue, "2");
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
            } else {
                reverting = true;
                dostava2.setSelected(oldValue);
                reverting = false;
            }

        });

        // Same steps for sector 3, stored under the sector string "3".
        dostava3.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if (reverting) {
                return;
            }
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION, "Менувањето на вредноста за достава може да го смени данокот\n" +
                    "кој ќе соодветствува со артиклите издадени од овој сектор!", ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
            alert.setTitle("Внимание!");
            alert.setHeaderText("Дали сакате да ја смените вредноста за достава на сектор бр.3?");
            alert.showAndWait();

            if(alert.getResult() == ButtonType.YES) {
                try {
                    Main.con.updateDostava(newValue, "3");
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
            } else {
                reverting = true;
                dostava3.setSelected(oldValue);
                reverting = false;
            }

        });

        // Same steps for sector 4, stored under the sector string "4".
        dostava4.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if (reverting) {
                return;
            }
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION, "Менувањето на вредноста за достава може да го смени данокот\n" +
                    "кој ќе соодветствува со артиклите издадени од овој сектор!", ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
            alert.setTitle("Внимание!");
            alert.setHeaderText("Дали сакате да ја смените вредноста за достава на сектор бр.4?");
            alert.showAndWait();

            if(alert.getResult() == ButtonType.YES) {
                try {
                    Main.con.updateDostava(newValue, "4");
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
            } else {
                reverting = true;
                dostava4.setSelected(oldValue);
                reverting = false;
            }

        });

        // Render custom sectors if there are any
        if(Main.sectorCount > 4) {
            // Ids run from 5 to Main.sectorCount; for example, a count of 6 builds panels "5" and
            // "6". Each panel goes into the grid, Main.sectorIdMap and sectorIdList, so clickPlus
            // and clickMinus can continue from the largest id.
            for (int i = 4; i < Main.sectorCount; i++) {
                sp = new SectorPanel(String.valueOf(i + 1));
                tablesGrid.getChildren().add(sp);
                Main.sectorIdMap.put(i + 1, sp);
                sectorIdList.add(i + 1);
            }
        }

        // Handlers are attached first and labels drawn second. Both use the sector strings set
        // during construction.
        addBtnHandlers();
        renderBtns();

        System.out.println("Main initialize() finished @ " + System.currentTimeMillis());

    }

    /**
     * Maps each char of message through two parallel tables: the char is looked up in abcLat, and
     * the string at the same index in abcCyr is appended. For example, "kafe" gives "кафе".
     * Cyrillic letters, digits and the listed symbols map to themselves, and any char not listed
     * is dropped. Null input throws at message.length().
     */
    public static String convertLatinToCyrillic(String message) {

        String backslash = "\\";
        // These chars fill two table slots: backslash at index 8 maps to ж, and the apostrophe at
        // index 24 maps to ќ.
        char backslashChar = backslash.charAt(0);
        String apostrophe = "'";
        char apostropheChar = apostrophe.charAt(0);

        // Latin keyboard keys (and already Cyrillic chars) mapped by index to Cyrillic letters
        String[] abcCyr = {" ","а", "б", "в", "г", "д", "ѓ", "е", "ж", "з", "ѕ", "и", "ј", "к", "л", "љ", "м", "н", "њ",
                "о", "п", "р", "с", "т", "ќ", "у", "ф", "х", "ц", "ч", "џ", "ш", "А", "Б", "В",
                "Г", "Д", "Ѓ", "Е", "Ж", "З", "Ѕ", "И", "Ј", "К", "Л", "Љ",
                "М", "Н", "Њ", "О", "П", "Р", "С", "Т", "Ќ", "У", "Ф", "Х", "Ц", "Ч", "Џ", "Ш", "а",
                "б", "в", "г", "д", "ѓ", "е", "ж", "з", "ѕ", "и", "ј", "к", "л", "љ", "м", "н", "њ",
                "о", "п", "р", "с", "т", "ќ", "у", "Ф", "х", "ц", "ч", "џ", "ш", "А","Б", "В",
                "Г", "Д", "Ѓ", "Е", "Ж", "З", "Ѕ", "И", "Ј", "К", "Л", "Љ",
                "М", "Н", "Њ", "О", "П", "Р", "С", "Т", "Ќ", "У", "ф", "Х", "Ц", "Ч", "Џ", "Ш", "1", "2","3","4","5","6","7","8","9","0","/","-","_", "*", "+","(", ")"};
        // Must stay index-aligned with abcCyr. Inserting or removing one entry shifts every
        // mapping after it.
        char[] abcLat = {' ', 'a', 'b', 'v', 'g', 'd', ']', 'e', backslashChar, 'z', 'y', 'i', 'j', 'k', 'l', 'q', 'm', 'n', 'w',
                'o', 'p', 'r', 's', 't', apostropheChar, 'u', 'f', 'h', 'c', ';', 'x', '[', 'A', 'B', 'V',
                'G', 'D', '}', 'E', '|', 'Z', 'Y', 'I', 'J', 'K', 'L',
                'Q', 'M', 'N', 'W', 'O', 'P', 'R', 'S', 'T', '"', 'U', 'F', 'H', 'C', ':', 'X', '{', 'а','б', 'в',
                'г', 'д', 'ѓ', 'е', 'ж', 'з', 'ѕ', 'и', 'ј', 'к', 'л', 'љ', 'м', 'н', 'њ',
                'о', 'п', 'р', 'с', 'т', 'ќ', 'у', 'Ф', 'х', 'ц', 'ч', 'џ', 'ш', 'А','Б', 'В',
                'Г', 'Д', 'Ѓ', 'Е', 'Ж', 'З', 'Ѕ', 'И', 'Ј', 'К', 'Л', 'Љ',
                'М', 'Н', 'Њ', 'О', 'П', 'Р', 'С', 'Т', 'Ќ', 'У', 'ф', 'Х', 'Ц', 'Ч', 'Џ', 'Ш', '1', '2','3','4','5','6','7','8','9','0','/','-','_', '*', '+','(', ')'};

        StringBuilder builder = new StringBuilder();
        for(int i = 0; i < message.length(); i++){
            // Scans the whole table without stopping at a match, so a char listed at several
            // indices would be appended once for each match.
            for (int x = 0; x < abcLat.length ; x++) {
                 if (message.charAt(i) == abcLat[x]) {
                     builder.append(abcCyr[x]);
                }
            }
        }
        return builder.toString();
    }

    /**
     * Gives each of the 40 fixed table buttons a click handler built once with its sector name and
     * table number 1 to 10. Extra sectors are handled by their own SectorPanel.
     */
    public void addBtnHandlers(){

        /*Sector A*/
        btnBar1.addEventHandler(MouseEvent.MOUSE_CLICKED ,new SmetkaButtonHandler(sectorA, 1));
        btnBar2.addEventHandler(MouseEvent.MOUSE_CLICKED ,new SmetkaButtonHandler(sectorA, 2));
        btnBar3.addEventHandler(MouseEvent.MOUSE_CLICKED ,new SmetkaButtonHandler(sectorA, 3));
        btnBar4.addEventHandler(MouseEvent.MOUSE_CLICKED ,new SmetkaButtonHandler(sectorA, 4));
        btnBar5.addEventHandler(MouseEvent.MOUSE_CLICKED ,new SmetkaButtonHandler(sectorA, 5));
        btnBar6.addEventHandler(MouseEvent.MOUSE_CLICKED ,new SmetkaButtonHandler(sectorA, 6));
        btnBar7.addEventHandler(MouseEvent.MOUSE_CLICKED ,new SmetkaButtonHandler(sectorA, 7));
        btnBar8.addEventHandler(MouseEvent.MOUSE_CLICKED ,new SmetkaButtonHandler(sectorA, 8));
        btnBar9.addEventHandler(MouseEvent.MOUSE_CLICKED ,new SmetkaButtonHandler(sectorA, 9));
        btnBar10.addEventHandler(MouseEvent.MOUSE_CLICKED ,new SmetkaButtonHandler(sectorA, 10));

        /*Sector B*/
        btnRoom1.addEventHandler(MouseEvent.MOUSE_CLICKED ,new SmetkaButtonHandler(sectorB, 1));
        btnRoom2.addEventHandler(MouseEvent.MOUSE_CLICKED ,new SmetkaButtonHandler(sectorB, 2));
        btnRoom3.addEventHandler(MouseEvent.MOUSE_CLICKED ,new SmetkaButtonHandler(sectorB, 3));
        btnRoom4.addEventHandler(MouseEvent.MOUSE_CLICKED ,new SmetkaButtonHandler(sectorB, 4));
        btnRoom5.addEventHandler(MouseEvent.MOUSE_CLICKED ,new SmetkaButtonHandler(sectorB, 5));
        btnRoom6.addEventHandler(MouseEvent.MOUSE_CLICKED ,new SmetkaButtonHandler(sectorB, 6));
        btnRoom7.addEventHandler(MouseEvent.MOUSE_CLICKED ,new SmetkaButtonHandler(sectorB, 7));
        btnRoom8.addEventHandler(MouseEvent.MOUSE_CLICKED ,new SmetkaButtonHandler(sectorB, 8));
        btnRoom9.addEventHandler(MouseEvent.MOUSE_CLICKED ,new SmetkaButtonHandler(sectorB, 9));
        btnRoom10.addEventHandler(MouseEvent.MOUSE_CLICKED ,new SmetkaButtonHandler(sectorB, 10));

        /*Sector C*/
        btnTerace1.addEventHandler(MouseEvent.MOUSE_CLICKED ,new SmetkaButtonHandler(sectorC, 1));
        btnTerace2.addEventHandler(MouseEvent.MOUSE_CLICKED ,new SmetkaButtonHandler(sectorC, 2));
        btnTerace3.addEventHandler(MouseEvent.MOUSE_CLICKED ,new SmetkaButtonHandler(sectorC, 3));
        btnTerace4.addEventHandler(MouseEvent.MOUSE_CLICKED ,new SmetkaButtonHandler(sectorC, 4));
        btnTerace5.addEventHandler(MouseEvent.MOUSE_CLICKED ,new SmetkaButtonHandler(sectorC, 5));
        btnTerace6.addEventHandler(MouseEvent.MOUSE_CLICKED ,new SmetkaButtonHandler(sectorC, 6));
        btnTerace7.addEventHandler(MouseEvent.MOUSE_CLICKED ,new SmetkaButtonHandler(sectorC, 7));
        btnTerace8.addEventHandler(MouseEvent.MOUSE_CLICKED ,new SmetkaButtonHandler(sectorC, 8));
        btnTerace9.addEventHandler(MouseEvent.MOUSE_CLICKED ,new SmetkaButtonHandler(sectorC, 9));
        btnTerace10.addEventHandler(MouseEvent.MOUSE_CLICKED ,new SmetkaButtonHandler(sectorC, 10));

        /*Sector D*/
        btnDTerace1.addEventHandler(MouseEvent.MOUSE_CLICKED ,new SmetkaButtonHandler(sectorD, 1));
        btnDTerace2.addEventHandler(MouseEvent.MOUSE_CLICKED ,new SmetkaButtonHandler(sectorD, 2));
        btnDTerace3.addEventHandler(MouseEvent.MOUSE_CLICKED ,new SmetkaButtonHandler(sectorD, 3));
        btnDTerace4.addEventHandler(MouseEvent.MOUSE_CLICKED ,new SmetkaButtonHandler(sectorD, 4));
        btnDTerace5.addEventHandler(MouseEvent.MOUSE_CLICKED ,new SmetkaButtonHandler(sectorD, 5));
        btnDTerace6.addEventHandler(MouseEvent.MOUSE_CLICKED ,new SmetkaButtonHandler(sectorD, 6));
        btnDTerace7.addEventHandler(MouseEvent.MOUSE_CLICKED ,new SmetkaButtonHandler(sectorD, 7));
        btnDTerace8.addEventHandler(MouseEvent.MOUSE_CLICKED ,new SmetkaButtonHandler(sectorD, 8));
        btnDTerace9.addEventHandler(MouseEvent.MOUSE_CLICKED ,new SmetkaButtonHandler(sectorD, 9));
        btnDTerace10.addEventHandler(MouseEvent.MOUSE_CLICKED ,new SmetkaButtonHandler(sectorD, 10));

    }

    /**
     * Reads the open total of each fixed table from Main.con and redraws its button. A non-zero
     * total gives the green style, the total rounded by roundUp with a literal ",00" suffix, and
     * the client on a second line. Zero gives the white style with only the title and the number.
     * For example, 349.6 at table 1 shows "<title> 1 (350,00)" above the client. It is called from
     * initialize and, through Main.controller, from clickSQL.
     */
    public void renderBtns(){

        // The client variables are reused by every sector, and each is read only after the
        // matching total has proved non-zero.
        String title = Main.resources.getString("btn.table"), client1, client2, client3, client4, client5, client6, client7, client8,client9,client10;
        String styleGreen = "-fx-background-color: linear-gradient(from 10% 10% to 100% 85%, #3CB371, #90EE90); -fx-background-radius: 10px; " +
                "-fx-border-color: #ffffff; -fx-background-radius: 10; -fx-border-radius: 10; -fx-font-size: 13px;";
        String styleWhite = "-fx-border-color: #ffffff; -fx-background-radius: 10; -fx-border-radius: 10;" +
                "-fx-background-color: radial-gradient(center 50% 0%, radius 100%, #EBECEE, #DADBDD); -fx-text-fill: #000000; -fx-font-size: 13px;";

        /*Sector A*/
        total1 = Main.con.getTotal(sectorA, 1);
        // Only a non-zero total triggers the client query, so an empty table costs one query
        // instead of two.
        if(total1 != 0) {
            client1 = Main.con.getClient(sectorA, 1);
            btnBar1.setText(title + " 1" + " (" + roundUp(total1) + ",00)\n " + client1);
            btnBar1.setStyle(styleGreen);
        } else {
            // The trailing newline and space give an empty table's label two lines, like an
            // occupied one.
            btnBar1.setText(title + " 1" + "\n ");
            btnBar1.setStyle(styleWhite);
        }
        total2 = Main.con.getTotal(sectorA, 2);
        if(total2 != 0) {
            client2 = Main.con.getClient(sectorA, 2);
            btnBar2.setText(title + " 2 (" + roundUp(total2) + ",00)\n " + client2);
            btnBar2.setStyle(styleGreen);
        } else {
            btnBar2.setText(title + " 2" + "\n ");
            btnBar2.setStyle(styleWhite);
        }
        total3 = Main.con.getTotal(sectorA, 3);
        if(total3 != 0) {
            client3 = Main.con.getClient(sectorA, 3);
            btnBar3.setText(title + " 3 (" + roundUp(total3) + ",00)\n " + client3);
            btnBar3.setStyle(styleGreen);
        } else {
            btnBar3.setText(title + " 3" + "\n ");
            btnBar3.setStyle(styleWhite);
        }
        total4 = Main.con.getTotal(sectorA, 4);
        if(total4 != 0) {
            client4 = Main.con.getClient(sectorA, 4);
            btnBar4.setText(title + " 4 (" + roundUp(total4) + ",00)\n " + client4);
            btnBar4.setStyle(styleGreen);
        } else {
            btnBar4.setText(title + " 4" + "\n ");
            btnBar4.setStyle(styleWhite);
        }
        total5 = Main.con.getTotal(sectorA, 5);
        if(total5 != 0 ) {
            client5 = Main.con.getClient(sectorA, 5);
            btnBar5.setText(title + " 5 (" + roundUp(total5) + ",00)\n " + client5);
            btnBar5.setStyle(styleGreen);
        } else {
            btnBar5.setText(title + " 5" + "\n ");
            btnBar5.setStyle(styleWhite);
        }
        total6 = Main.con.getTotal(sectorA, 6);
        if(total6 != 0) {
            client6 = Main.con.getClient(sectorA, 6);
            btnBar6.setText(title + " 6 (" + roundUp(total6) + ",00)\n " + client6);
            btnBar6.setStyle(styleGreen);
        } else {
            btnBar6.setText(title + " 6" + "\n ");
            btnBar6.setStyle(styleWhite);
        }
        total7 = Main.con.getTotal(sectorA, 7);
        if(total7 != 0) {
            client7 = Main.con.getClient(sectorA, 7);
            btnBar7.setText(title + " 7 (" + roundUp(total7) + ",00)\n " + client7);
            btnBar7.setStyle(styleGreen);
        } else {
            btnBar7.setText(title + " 7" + "\n ");
            btnBar7.setStyle(styleWhite);
        }
        total8 = Main.con.getTotal(sectorA, 8);
        if(total8 != 0) {
            client8 = Main.con.getClient(sectorA, 8);
            btnBar8.setText(title + " 8 (" + roundUp(total8) + ",00)\n " + client8);
            btnBar8.setStyle(styleGreen);
        } else {
            btnBar8.setText(title + " 8" + "\n ");
            btnBar8.setStyle(styleWhite);
        }
        total9 = Main.con.getTotal(sectorA, 9);
        if(total9 != 0){
            client9 = Main.con.getClient(sectorA, 9);
            btnBar9.setText(title + " 9 (" + roundUp(total9) + ",00)\n " + client9);
            btnBar9.setStyle(styleGreen);
        } else {
            btnBar9.setText(title + " 9" + "\n ");
            btnBar9.setStyle(styleWhite);
        }
        total10 = Main.con.getTotal(sectorA, 10);
        if(total10 != 0) {
            client10 = Main.con.getClient(sectorA, 10);
            btnBar10.setText(title + " 10 (" + roundUp(total10) + ",00)\n " + client10);
            btnBar10.setStyle(styleGreen);
        } else {
            btnBar10.setText(title + " 10" + "\n ");
            btnBar10.setStyle(styleWhite);
        }
        /*Sector B*/
        total11 = Main.con.getTotal(sectorB, 1);
        // Sector B reuses client1 to client10, and its totals continue at total11.
        if(total11 != 0){
            client1 = Main.con.getClient(sectorB, 1);
            btnRoom1.setText(title + " 1 (" + roundUp(total11) + ",00)\n " + client1);
            btnRoom1.setStyle(styleGreen);
        } else {
            btnRoom1.setText(title + " 1" + "\n ");
            btnRoom1.setStyle(styleWhite);
        }
        total12 = Main.con.getTotal(sectorB, 2);
        if(total12 != 0){
            client2 = Main.con.getClient(sectorB, 2);
            btnRoom2.setText(title + " 2 (" + roundUp(total12) + ",00)\n " + client2);
            btnRoom2.setStyle(styleGreen);
        } else {
            btnRoom2.setText(title + " 2" + "\n ");
            btnRoom2.setStyle(styleWhite);
        }
        total13 = Main.con.getTotal(sectorB, 3);
        if(total13 != 0){
            client3 = Main.con.getClient(sectorB, 3);
            btnRoom3.setText(title + " 3 (" + roundUp(total13) + ",00)\n " + client3);
            btnRoom3.setStyle(styleGreen);
        } else {
            btnRoom3.setText(title + " 3" + "\n ");
            btnRoom3.setStyle(styleWhite);
        }
        total14 = Main.con.getTotal(sectorB, 4);
        if(total14 != 0) {
            client4 = Main.con.getClient(sectorB, 4);
            btnRoom4.setText(title + " 4 (" + roundUp(total14) + ",00)\n " + client4);
            btnRoom4.setStyle(styleGreen);
        } else {
            btnRoom4.setText(title + " 4" + "\n ");
            btnRoom4.setStyle(styleWhite);
        }
        total15 = Main.con.getTotal(sectorB, 5);
        if(total15 != 0) {
            client5 = Main.con.getClient(sectorB, 5);
            btnRoom5.setText(title + " 5 (" + roundUp(total15) + ",00)\n " + client5);
            btnRoom5.setStyle(styleGreen);
        } else {
            btnRoom5.setText(title + " 5" + "\n ");
            btnRoom5.setStyle(styleWhite);
        }
        total16 = Main.con.getTotal(sectorB, 6);
        if(total16 != 0) {
            client6 = Main.con.getClient(sectorB, 6);
            btnRoom6.setText(title + " 6 (" + roundUp(total16) + ",00)\n " + client6);
            btnRoom6.setStyle(styleGreen);
        } else {
            btnRoom6.setText(title + " 6" + "\n ");
            btnRoom6.setStyle(styleWhite);
        }
        total17 = Main.con.getTotal(sectorB, 7);
        if(total17 != 0) {
            client7 = Main.con.getClient(sectorB, 7);
            btnRoom7.setText(title + " 7 (" + roundUp(total17) + ",00)\n " + client7);
            btnRoom7.setStyle(styleGreen);
        } else {
            btnRoom7.setText(title + " 7" + "\n ");
            btnRoom7.setStyle(styleWhite);
        }
        total18 = Main.con.getTotal(sectorB, 8);
        if(total18 != 0) {
            client8 = Main.con.getClient(sectorB, 8);
            btnRoom8.setText(title + " 8 (" + roundUp(total18) + ",00)\n " + client8);
            btnRoom8.setStyle(styleGreen);
        } else {
            btnRoom8.setText(title + " 8" + "\n ");
            btnRoom8.setStyle(styleWhite);
        }
        total19 = Main.con.getTotal(sectorB, 9);
        if(total19 != 0) {
            client9 = Main.con.getClient(sectorB, 9);
            btnRoom9.setText(title + " 9 (" + roundUp(total19) + ",00)\n " + client9);
            btnRoom9.setStyle(styleGreen);
        } else {
            btnRoom9.setText(title + " 9" + "\n ");
            btnRoom9.setStyle(styleWhite);
        }
        total20 = Main.con.getTotal(sectorB, 10);
        if(total20 != 0) {
            client10 = Main.con.getClient(sectorB, 10);
            btnRoom10.setText(title + " 10 (" + roundUp(total20) + ",00)\n " + client10);
            btnRoom10.setStyle(styleGreen);
        } else {
            btnRoom10.setText(title + " 10" + "\n ");
            btnRoom10.setStyle(styleWhite);
        }
        /*Sector C*/
        total21 = Main.con.getTotal(sectorC, 1);
        // Sector C stores its totals in total21 to total30.
        if(total21 != 0){
            client1 = Main.con.getClient(sectorC, 1);
            btnTerace1.setText(title + " 1 (" + roundUp(total21) + ",00)\n " + client1);
            btnTerace1.setStyle(styleGreen);
        } else {
            btnTerace1.setText(title + " 1" + "\n ");
            btnTerace1.setStyle(styleWhite);
        }
        total22 = Main.con.getTotal(sectorC, 2);
        if(total22 != 0){
            client2 = Main.con.getClient(sectorC, 2);
            btnTerace2.setText(title + " 2 (" + roundUp(total22) + ",00)\n " + client2);
            btnTerace2.setStyle(styleGreen);
        } else {
            btnTerace2.setText(title + " 2" + "\n ");
            btnTerace2.setStyle(styleWhite);
        }
        total23 = Main.con.getTotal(sectorC, 3);
        if(total23 != 0) {
            client3 = Main.con.getClient(sectorC, 3);
            btnTerace3.setText(title + " 3 (" + roundUp(total23) + ",00)\n " + client3);
            btnTerace3.setStyle(styleGreen);
        } else {
            btnTerace3.setText(title + " 3" + "\n ");
            btnTerace3.setStyle(styleWhite);
        }
        total24 = Main.con.getTotal(sectorC, 4);
        if(total24 != 0) {
            client4 = Main.con.getClient(sectorC, 4);
            btnTerace4.setText(title + " 4 (" + roundUp(total24) + ",00)\n " + client4);
            btnTerace4.setStyle(styleGreen);
        } else {
            btnTerace4.setText(title + " 4" + "\n ");
            btnTerace4.setStyle(styleWhite);
        }
        total25 = Main.con.getTotal(sectorC, 5);
        if(total25 != 0) {
            client5 = Main.con.getClient(sectorC, 5);
            btnTerace5.setText(title + " 5 (" + roundUp(total25) + ",00)\n " + client5);
            btnTerace5.setStyle(styleGreen);
        } else {
            btnTerace5.setText(title + " 5" + "\n ");
            btnTerace5.setStyle(styleWhite);
        }
        total26 = Main.con.getTotal(sectorC, 6);
        if(total26 != 0){
            client6 = Main.con.getClient(sectorC, 6);
            btnTerace6.setText(title + " 6 (" + roundUp(total26) + ",00)\n " + client6);
            btnTerace6.setStyle(styleGreen);
        } else {
            btnTerace6.setText(title + " 6" + "\n ");
            btnTerace6.setStyle(styleWhite);
        }
        total27 = Main.con.getTotal(sectorC, 7);
        if(total27 != 0) {
            client7 = Main.con.getClient(sectorC, 7);
            btnTerace7.setText(title + " 7 (" + roundUp(total27) + ",00)\n " + client7);
            btnTerace7.setStyle(styleGreen);
        } else {
            btnTerace7.setText(title + " 7" + "\n ");
            btnTerace7.setStyle(styleWhite);
        }
        total28 = Main.con.getTotal(sectorC, 8);
        if(total28 != 0){
            client8 = Main.con.getClient(sectorC, 8);
            btnTerace8.setText(title + " 8 (" + roundUp(total28) + ",00)\n " + client8);
            btnTerace8.setStyle(styleGreen);
        } else {
            btnTerace8.setText(title + " 8" + "\n ");
            btnTerace8.setStyle(styleWhite);
        }
        total29 = Main.con.getTotal(sectorC, 9);
        if(total29 != 0){
            client9 = Main.con.getClient(sectorC, 9);
            btnTerace9.setText(title + " 9 (" + roundUp(total29) + ",00)\n " + client9);
            btnTerace9.setStyle(styleGreen);
        } else {
            btnTerace9.setText(title + " 9" + "\n ");
            btnTerace9.setStyle(styleWhite);
        }
        total30 = Main.con.getTotal(sectorC, 10);
        if(total30 != 0){
            client10 = Main.con.getClient(sectorC, 10);
            btnTerace10.setText(title + " 10 (" + roundUp(total30) + ",00)\n " + client10);
            btnTerace10.setStyle(styleGreen);
        } else {
            btnTerace10.setText(title + " 10" + "\n ");
            btnTerace10.setStyle(styleWhite);
        }
        /*Sector D*/
        total31 = Main.con.getTotal(sectorD, 1);
        // Sector D stores its totals in total31 to total40.
        if(total31 != 0){
            client1 = Main.con.getClient(sectorD, 1);
            btnDTerace1.setText(title + " 1 (" + roundUp(total31) + ",00)\n " + client1);
            btnDTerace1.setStyle(styleGreen);
        } else {
            btnDTerace1.setText(title + " 1" + "\n ");
            btnDTerace1.setStyle(styleWhite);
        }
        total32 = Main.con.getTotal(sectorD, 2);
        if(total32 != 0){
            client2 = Main.con.getClient(sectorD, 2);
            btnDTerace2.setText(title + " 2 (" + roundUp(total32) + ",00)\n " + client2);
            btnDTerace2.setStyle(styleGreen);
        } else {
            btnDTerace2.setText(title + " 2" + "\n ");
            btnDTerace2.setStyle(styleWhite);
        }
        total33 = Main.con.getTotal(sectorD, 3);
        if(total33 != 0){
            client3 = Main.con.getClient(sectorD, 3);
            btnDTerace3.setText(title + " 3 (" + roundUp(total33) + ",00)\n " + client3);
            btnDTerace3.setStyle(styleGreen);
        } else {
            btnDTerace3.setText(title + " 3" + "\n ");
            btnDTerace3.setStyle(styleWhite);
        }
        total34 = Main.con.getTotal(sectorD, 4);
        if(total34 != 0){
            client4 = Main.con.getClient(sectorD, 4);
            btnDTerace4.setText(title + " 4 (" + roundUp(total34) + ",00)\n " + client4);
            btnDTerace4.setStyle(styleGreen);
        } else {
            btnDTerace4.setText(title + " 4" + "\n ");
            btnDTerace4.setStyle(styleWhite);
        }
        total35 = Main.con.getTotal(sectorD, 5);
        if(total35 != 0) {
            client5 = Main.con.getClient(sectorD, 5);
            btnDTerace5.setText(title + " 5 (" + roundUp(total35) + ",00)\n " + client5);
            btnDTerace5.setStyle(styleGreen);
        } else {
            btnDTerace5.setText(title + " 5" + "\n ");
            btnDTerace5.setStyle(styleWhite);
        }
        total36 = Main.con.getTotal(sectorD, 6);
        if(total36 != 0) {
            client6 = Main.con.getClient(sectorD, 6);
            btnDTerace6.setText(title + " 6 (" + roundUp(total36) + ",00)\n " + client6);
            btnDTerace6.setStyle(styleGreen);
        } else {
            btnDTerace6.setText(title + " 6" + "\n ");
            btnDTerace6.setStyle(styleWhite);
        }
        total37 = Main.con.getTotal(sectorD, 7);
        if(total37 != 0){
            client7 = Main.con.getClient(sectorD, 7);
            btnDTerace7.setText(title + " 7 (" + roundUp(total37) + ",00)\n " + client7);
            btnDTerace7.setStyle(styleGreen);
        } else {
            btnDTerace7.setText(title + " 7" + "\n ");
            btnDTerace7.setStyle(styleWhite);
        }
        total38 = Main.con.getTotal(sectorD, 8);
        if(total38 != 0) {
            client8 = Main.con.getClient(sectorD, 8);
            btnDTerace8.setText(title + " 8 (" + roundUp(total38) + ",00)\n " + client8);
            btnDTerace8.setStyle(styleGreen);
        } else {
            btnDTerace8.setText(title + " 8" + "\n ");
            btnDTerace8.setStyle(styleWhite);
        }
        total39 = Main.con.getTotal(sectorD, 9);
        if(total39 != 0) {
            client9 = Main.con.getClient(sectorD, 9);
            btnDTerace9.setText(title + " 9 (" + roundUp(total39) + ",00)\n " + client9);
            btnDTerace9.setStyle(styleGreen);
        } else {
            btnDTerace9.setText(title + " 9" + "\n ");
            btnDTerace9.setStyle(styleWhite);
        }
        total40 = Main.con.getTotal(sectorD, 10);
        if(total40 != 0){
            client10 = Main.con.getClient(sectorD, 10);
            btnDTerace10.setText(title + " 10 (" + roundUp(total40) + ",00)\n " + client10);
            btnDTerace10.setStyle(styleGreen);
        } else {
            btnDTerace10.setText(title + " 10" + "\n ");
            btnDTerace10.setStyle(styleWhite);
        }

    }

    /**
     * Checks the password and, on success, unlocks the screen, loads Main.user, applies the rights
     * of its priority, then settles the working date and warns if it differs from today. The same
     * password text is used for the credential check and for getUserdata.
     */
    public void logIn() throws ParseException {

        // getCharacters returns the field's content; String.valueOf turns it into the string used
        // for both lookups.
        String pass = String.valueOf(edtPass.getCharacters());
        logged = Main.con.checkCredentials(pass);

        if(logged) {

            // Passes the trial date from Main.con to LicenseService, which drives the warning box
            // animation.
            LicenseService.blinkLabel(warningBox, Main.con.getTrialDate());

            btnEnd.setDisable(false);
            edtPass.setText("");
            edtPass.setDisable(true);
            masaTxt.setDisable(false);
            tablesGrid.setDisable(false);
            indicator.fillProperty();

            //Get login userData
            Main.user = Main.con.getUserdata(pass);

            // Priorities 1 to 9 append the level in brackets. Any other value leaves the label as
            // it was before login.
            switch (Main.user.prioritet) {
                case 1 -> usernameTxt.setText(Main.user.name + " [1]");
                case 2 -> usernameTxt.setText(Main.user.name + " [2]");
                case 3 -> usernameTxt.setText(Main.user.name + " [3]");
                case 4 -> usernameTxt.setText(Main.user.name + " [4]");
                case 5 -> usernameTxt.setText(Main.user.name + " [5]");
                case 6 -> usernameTxt.setText(Main.user.name + " [6]");
                case 7 -> usernameTxt.setText(Main.user.name + " [7]");
                case 8 -> usernameTxt.setText(Main.user.name + " [8]");
                case 9 -> usernameTxt.setText(Main.user.name + " [9]");
            }

            btnLogIn.setDisable(true);
            // The indicator turns green here and logOut turns it red again.
            indicator.setFill(Color.rgb(0,128,0));

            /*Set Admin Permissions*/
            setPriorityPermissions(Main.user.prioritet);
            // Priority rights are applied first and enableMenus runs after them, so the base menus
            // it opens are enabled for every priority, including those setPriorityPermissions does
            // not touch.
            enableMenus();

            // den.start false means no working day is open yet.
            if(!Main.den.start){

                //FIRST START
                boolean check = Main.con.checkZatvoren(Integer.parseInt(dt));

                // checkZatvoren reports whether today's date has already been closed.
                if(!check){
                    Main.den.date = Integer.parseInt(dt);
                    Main.den.start = true;
                    Main.con.updateDen(Main.den);
                    workDateLbl.setText(UniDateConverter.convertToDateString(Main.den.date));
                }else {
                    // Today is closed, so the working date moves to the next calendar day, with
                    // Calendar rolling over months and years. dt itself is advanced too, so the
                    // mismatch bar below does not appear after this warning.
                    Date date = fmt.parse(dt);
                    cld = Calendar.getInstance();
                    cld.setTime(date);
                    cld.add(Calendar.DAY_OF_YEAR,1);
                    dt = fmt.format(cld.getTime());
                    Main.den.date = Integer.parseInt(dt);
                    Main.den.start = true;
                    Main.con.updateDen(Main.den);
                    workDateLbl.setText(UniDateConverter.convertToDateString(Main.den.date));
                    Alert al = new Alert(Alert.AlertType.WARNING);
                    al.setTitle(Main.resources.getString("workday.error.title"));
                    al.setHeaderText(Main.resources.getString("caution.content"));
                    al.setContentText(Main.resources.getString("workday.error.content"));
                    al.show();
                }
            }else {
                // Move the working date to today if the last worked day has no turnover
                if(!Main.con.checkIfDateHasPromet(Main.den.date)) {
                    System.out.println("Date does not have Promet");
                    // The last working date has no turnover, so it is replaced by today and
                    // persisted with start still true.
                    Main.den.date = Integer.parseInt(dt);
                    Main.den.start = true;
                    Main.con.updateDen(Main.den);
                    workDateLbl.setText(UniDateConverter.convertToDateString(Main.den.date));
                } else {
                    System.out.println("Date has Promet");
                }
            }

            // Compares the working date as text with dt. Each branch above that sets the date also
            // sets it equal to dt, so the bar appears only when a started day with turnover is
            // kept.
            if(!String.valueOf(Main.den.date).equals(dt)) {
                // Prevent duplicate warning bars
                Node existing = gridContainer.lookup("#warningBar");
                // This return ends logIn early, so any step added after the bar must go before
                // this check.
                if (existing != null) return; // Already shown

                // Create label with a warning icon
                Label warningLabel = new Label("⚠ Програмскиот датум и Системскиот датум не се совпаѓаат");
                warningLabel.setStyle("-fx-text-fill: white; -fx-font-weight: bold; -fx-font-size: 15px");

                // Styled HBox for the warning bar
                HBox warningBar = new HBox(warningLabel);
                warningBar.setId("warningBar");
                warningBar.setAlignment(Pos.CENTER);
                warningBar.setStyle("-fx-background-color: #E53935; -fx-padding: 8;");
                // Starts fully transparent so that the fade below brings it in over half a second.
                warningBar.setOpacity(0.0);  // fade in
                warningBar.setEffect(new DropShadow());

                // Animate fade in
                FadeTransition ft = new FadeTransition(Duration.seconds(0.5), warningBar);
                ft.setToValue(1.0);
                ft.play();

                // Append warning bar to the grid container
                gridContainer.getChildren().add(warningBar);
            }

        } else {
            // On a wrong password, the alert waits for the user and then the field is cleared for
            // the next try.
            Alert al = new Alert(Alert.AlertType.WARNING);
            al.setTitle(Main.resources.getString("login.error.title"));
            al.setHeaderText(Main.resources.getString("caution.content"));
            al.setContentText(Main.resources.getString("login.error.content"));
            al.showAndWait();
            edtPass.setText("");
        }
    }

    /**
     * Opens the base menus after login and leaves the finer items to setPriorityPermissions.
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

    public void onEnter() throws ParseException {
        logIn();
    }

    /**
     * Opens the cenovnik window application-modal and without a title bar, so its own view has to
     * offer the way to close it.
     */
    public void clickCenovnik(){
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setResources(Main.resources);
            fxmlLoader.setLocation(getClass().getResource("Res/cenovnik.fxml"));
            Parent root = fxmlLoader.load();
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
     * Opens the new-article window sized from the cached screen size. App.css supplies the styles
     * and the large-screen class.
     */
    public void clickNewArt(){
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setResources(Main.resources);
            fxmlLoader.setLocation(getClass().getResource("Res/newArtikl.fxml"));
            Parent root = fxmlLoader.load();
            Scene scene = new Scene(root);
            scene.getStylesheets().add(Objects.requireNonNull(Main.class.getResource("Res/App.css")).toExternalForm());
            // Screens at least 1600 pixels wide get the large-screen style class from App.css.
            if(Main.screenWidth >= 1600) {
                root.getStyleClass().add("large-screen");
            }
            Stage stage = new Stage();
            // For example, visual bounds of 1920 by 1040 give a 1740 by 840 window.
            stage.setWidth(Main.screenWidth - 180);
            stage.setHeight(Main.screenHeight - 200);
            stage.setTitle(Main.resources.getString("newProducts.title"));
            stage.setScene(scene);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps at most one nabavka window. A second click restores and raises the open one instead of
     * loading the FXML again. The window is not modal and opens maximized.
     */
    public void clickNabavka(){
        if (nabavkaStage != null && nabavkaStage.isShowing()) {
            if (nabavkaStage.isIconified()) {
                nabavkaStage.setIconified(false); // bring it back from taskbar
            }
            nabavkaStage.toFront();   // bring to front
            nabavkaStage.requestFocus(); // put keyboard focus
            return;
        }
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setResources(Main.resources);
            fxmlLoader.setLocation(getClass().getResource("Res/nabavka.fxml"));
            Parent root = fxmlLoader.load();
            Scene scene = new Scene(root);
            nabavkaStage = new Stage();
            nabavkaStage.setTitle(Main.resources.getString("prc.title"));
            nabavkaStage.setScene(scene);
            nabavkaStage.setMaximized(true);
            nabavkaStage.setOnHidden(event -> {
                nabavkaStage = null; // reset so next click makes a new one
            });
            nabavkaStage.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the kartica window, modal over the whole application.
     */
    public void clickKartica(){
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setResources(Main.resources);
            fxmlLoader.setLocation(getClass().getResource("Res/kartica.fxml"));
            Parent root = fxmlLoader.load();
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
     * Only YES logs out; NO, CANCEL or closing the dialog keep the session.
     */
    public void clickLogOut(){
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION, Main.resources.getString("logout.warning"),ButtonType.YES,ButtonType.NO, ButtonType.CANCEL);
        alert.setTitle(Main.resources.getString("caution.content"));
        alert.setHeaderText("");
        alert.showAndWait();

        if(alert.getResult() == ButtonType.YES){
            logOut();
        }

    }

    /**
     * Starts the calculator program by its bare file name and does not wait for it. A failure to
     * start is only printed.
     */
    public void clickCalc(){
        try {
            Runtime.getRuntime().exec("T-Calc.exe");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void clickNewUser(){
        openWindow("Res/newUser.fxml", "newUser.title");
    }

    public void clickLager(){
        openWindow("Res/zaliha.fxml", "stock.title");
    }

    /**
     * Shared loader for simple modal windows: an FXML path relative to this class, a title looked
     * up by resource key, and App.css attached. A missing stylesheet throws NullPointerException
     * from requireNonNull, and a missing title key throws MissingResourceException; neither is
     * caught by the IOException handler.
     */
    private void openWindow(String nameOfFXML, String nameOfRssTitle){
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setResources(Main.resources);
            fxmlLoader.setLocation(getClass().getResource(nameOfFXML));
            Parent root = fxmlLoader.load();
            Scene scene = new Scene(root);
            scene.getStylesheets().add(Objects.requireNonNull(Main.class.getResource("Res/App.css")).toExternalForm());
            Stage stage = new Stage();
            stage.setTitle(Main.resources.getString(nameOfRssTitle));
            stage.setScene(scene);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the smetki list window through openWindow with its resource title key.
     */
    public void clickSmetkaList(){
        openWindow("Res/smetkiList.fxml", "receiptList.title");
    }

    public static User getUser(){
        return user;
    }

    /**
     * Closes the working day. It confirms with the date in dd.MM.yyyy, marks the day closed, moves
     * Main.den to the date held in cld with start false, logs out, runs the clickCDI1 flow (which
     * asks again), prints the short report for the new working date and exits.
     */
    public void clickEnd() throws ParseException, SQLException {

        Alert al = new Alert(Alert.AlertType.WARNING, Main.resources.getString("caution.content"),ButtonType.YES,ButtonType.NO, ButtonType.CANCEL);
        al.setTitle(Main.resources.getString("caution.content"));
        al.setHeaderText(null);
        // Main.den.date is a yyyyMMdd int, so it goes through fmt to become a Date that normalFmt
        // can show.
        Date date = fmt.parse(String.valueOf(Main.den.date));
        String convertedDate = normalFmt.format(date);
        al.setContentText(Main.resources.getString("end.day.warning") + convertedDate + "?");
        al.showAndWait();

        if(al.getResult() == ButtonType.YES){
            // The day is stored as closed before the fiscal report runs, so declining the
            // clickCDI1 dialog does not reopen it.
            Main.con.setZatvoren(Main.den.date);
            // This local dt shadows the field and comes from cld, which logIn may already have
            // moved a day ahead.
            String dt = fmt.format(cld.getTime());
            Main.den.date = Integer.parseInt(dt);
            Main.den.start = false;
            Main.con.updateDen(Main.den);
            // logOut runs before the report and the exit, so the screen is already locked if
            // printing throws.
            logOut();
            workDateLbl.setText("");
            clickCDI1();
            // printSkraten receives Main.den.date as reassigned above, that is, the next working
            // date.
            PrintIzvestaj.printSkraten(Main.den.date);
            Platform.exit();
        }
    }

    /**
     * Returns the screen to the logged-out state: login controls enabled, the table grid and
     * nearly every menu disabled, indicator red. Any item that setPriorityPermissions or
     * enableMenus can enable must also be disabled here, or it stays open for the next user.
     */
    public void logOut(){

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
        btnEnd.setDisable(true);
        // Focus goes back to the password field so the next user can type at once.
        edtPass.requestFocus();
        mItemNewUser.setDisable(true);
        tablesGrid.setDisable(true);
        masaTxt.setDisable(true);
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
        btnPlus.setDisable(true);
        btnMinus.setDisable(true);
        menuServer.setDisable(true);
        mItemSmetkiList.setDisable(true);
        mItemProizvodstvo.setDisable(true);
        menuAnyMenu.setDisable(true);
        menuMarker.setDisable(true);
        menuShortcuts.setDisable(true);
        menuSmetkaUI.setDisable(true);
        menuTitle.setDisable(true);
        // The printer margins menu is left enabled while logged out.
        menuPrinterMargins.setDisable(false);
        mItemDDV.setDisable(true);
        mItemRezID.setDisable(true);
        languageMenuItem.setDisable(true);
        mItemMainModule.setDisable(true);

        // Stop licence animation if it is active
        Main.licenceWarning.setValue(false);
        // The animation is nulled after stopping, so the next login starts from a clean slot.
        if(Main.licenseAnimation != null) {
            Main.licenseAnimation.stop();
            Main.licenseAnimation = null;
        }

        // The dostava boxes are locked until a priority 8 or 9 login enables them again.
        dostava1.setDisable(true);
        dostava2.setDisable(true);
        dostava3.setDisable(true);
        dostava4.setDisable(true);

    }

    /**
     * Opens the fiscal printer chooser. When it starts hiding, the label is refreshed with
     * checkFiscal's value, the same id that the CDI and pari handlers switch on.
     */
    public void clickFiscalPrinter(){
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
            // Attached after show, which still works because the stage can only start hiding
            // later.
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
     * Opens the help window, modal over the application.
     */
    public void clickPrio(){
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
     * Opens the download page in the default browser when the desktop supports browsing. Errors
     * are ignored, so nothing is shown when it fails.
     */
    public void clickUpdate(){
        Desktop desktop = Desktop.getDesktop();
        if(desktop.isSupported(Desktop.Action.BROWSE)){
            try {
                URI oURL = new URI("http://www.vendor.example/download/");
                desktop.browse(oURL);
            } catch (IOException | URISyntaxException ignored) { }
        }
    }

    /**
     * Same as clickUpdate, for the about page.
     */
    public void clickAbout(){
        Desktop desktop = Desktop.getDesktop();
        if(desktop.isSupported(Desktop.Action.BROWSE)){
            try {
                URI oURL = new URI("http://www.vendor.example/about/");
                desktop.browse(oURL);
            } catch (IOException | URISyntaxException ignored) { }
        }
    }

    /**
     * After a YES, the stored printer id selects the command and its helper. Id 1 writes
     * etq+"EZ"+tab, ids 2 and 7 write etq+"E1", id 5 writes etq+"E1" to TEMP.txt, ids 4, 6 and 8
     * write etq+"E1" with a ! or $ prefix, and id 3 writes a fixed "#Z". Any other id does
     * nothing.
     */
    public void clickCDI1() {
        Alert al = new Alert(Alert.AlertType.WARNING, Main.resources.getString("caution.content"),ButtonType.YES,ButtonType.NO, ButtonType.CANCEL);
        al.setTitle(Main.resources.getString("caution.content"));
        al.setHeaderText(null);
        al.setContentText(Main.resources.getString("cdi1.content"));
        al.showAndWait();

        if (al.getResult() == ButtonType.YES) {
            try {
                String fiscalId = Main.con.checkFiscal();
                // Arrow cases do not fall through. A break inside a case block leaves the switch,
                // which is how a write failure skips starting the helper.
                switch (fiscalId) {

                    case "1" -> {
                        //PF500
                        try {
                            // FileOutputStream replaces the whole command file on each call, and
                            // the text is encoded as Cp1251.
                            Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("PF500.in"), "Cp1251"));
                            String line1;
                            // Alternates Main.etq between # and $, so two commands in a row never
                            // share a prefix. Any other value, such as a ! left by the 4/6/8 case,
                            // becomes #.
                            switch (Main.etq) {
                                case "#":
                                    Main.etq = "$";
                                    break;
                                default:
                                    Main.etq = "#";
                                    break;
                            }

                            //Format for CDI: ¤ E Z <tab>
                            line1 = Main.etq + 'E' + "Z" + '\t';
                            out.write(line1);

                            out.flush();
                            out.close();

                            // Reopening the file for reading and closing it reads nothing. If the
                            // open fails, the IOException still skips the helper through the
                            // break.
                            InputStreamReader isr = new InputStreamReader(new FileInputStream("PF500.in"));
                            isr.close();

                        } catch (IOException e1) {
                            e1.printStackTrace();
                            break;
                        }

                        // The helper is started without waiting for it or reading its output, so
                        // this method returns while the printer may still be working.
                        Runtime.getRuntime().exec("FISCAL32.exe");
                    }

                    // Id 5 uses TEMP.txt and its own helper, with the same # and $ alternation.
                    case "5" -> {
                        //DAVID 3nl novo
                        try {
                            Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("TEMP.txt"), "Cp1251"));
                            String line1;
                            switch (Main.etq) {
                                case "#":
                                    Main.etq = "$";
                                    break;
                                default:
                                    Main.etq = "#";
                                    break;
                            }
                            line1 = Main.etq + 'E' + "1";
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
                    }

                    // Ids 2 and 7 share the command file and helper of id 1, but send etq+"E1"
                    // with no tab.
                    case "2", "7" -> {
                        //FISCAL32 printers
                        try {
                            Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("PF500.in"), "Cp1251"));
                            String line1;
                            switch (Main.etq) {
                                case "#":
                                    Main.etq = "$";
                                    break;
                                default:
                                    Main.etq = "#";
                                    break;
                            }

                            line1 = Main.etq + 'E' + "1";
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
                    }

                    // This helper takes a fixed "#Z" with no sequence prefix, so Main.etq is left
                    // unchanged.
                    case "3" -> {
                        try {
                            //Razvigorec
                            Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("Razvigorec.txt"), "Cp1251"));
                            String line1;

                            line1 = "#Z";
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
                    }

                    // Ids 4, 6 and 8 alternate between ! and $, so a # left by another case
                    // becomes !.
                    case "4", "6", "8" -> {
                        //David
                        try {
                            Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("PF500.in"), "Cp1251"));
                            String line1;
                            switch (Main.etq) {
                                case "!":
                                    Main.etq = "$";
                                    break;
                                default:
                                    Main.etq = "!";
                                    break;
                            }

                            line1 = Main.etq + 'E' + "1";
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
                    }

                }
            } catch (IOException | SQLException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Same dispatch as clickCDI1 but without a confirmation. Id 1 sends etq+"EX"+tab, ids 2, 7, 5,
     * 4, 6 and 8 send etq+"E2", and id 3 sends a fixed "#X".
     */
    public void clickCDI2() {
        try {
            String fiscalId = Main.con.checkFiscal();
            switch (fiscalId) {

                case "1" -> {
                    //PF500
                    try {
                        Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("PF500.in"), "Cp1251"));
                        String line1;
                        // For id 1, # becomes $ and anything else becomes #.
                        switch (Main.etq) {
                            case "#":
                                Main.etq = "$";
                                break;
                            default:
                                Main.etq = "#";
                                break;
                        }

                        //Format for CDI: ¤ E X <tab>
                        line1 = Main.etq + 'E' + "X" + '\t';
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
                }

                case "5" -> {
                    //DAVID 3nl novo
                    try {
                        Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("TEMP.txt"), "Cp1251"));
                        String line1;
                        switch (Main.etq) {
                            case "#":
                                Main.etq = "$";
                                break;
                            default:
                                Main.etq = "#";
                                break;
                        }
                        line1 = Main.etq + 'E' + "2";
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
                }

                case "2", "7" -> {
                    //FISCAL32 printers
                    try {
                        Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("PF500.in"), "Cp1251"));
                        String line1;
                        // Here $ becomes # and anything else becomes $, the reverse test of the id
                        // 1 case. Both still alternate between # and $.
                        switch (Main.etq) {
                            case "$":
                                Main.etq = "#";
                                break;
                            default:
                                Main.etq = "$";
                                break;
                        }

                        line1 = Main.etq + 'E' + "2";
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
                }

                case "3" -> {
                    try {
                        //Razvigorec
                        Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("Razvigorec.txt"), "Cp1251"));
                        String line1;

                        // Id 3 again uses a fixed command and leaves Main.etq untouched.
                        line1 = "#X";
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
                }

                case "4", "6", "8" -> {
                    //David
                    try {
                        Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("PF500.in"), "Cp1251"));
                        String line1;
                        // $ becomes ! and anything else becomes $, so ! and $ alternate, and a #
                        // left by another case turns into $.
                        switch (Main.etq) {
                            case "$":
                                Main.etq = "!";
                                break;
                            default:
                                Main.etq = "$";
                                break;
                        }

                        line1 = Main.etq + 'E' + "2";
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
                }

            }
        } catch (IOException | SQLException e2){
            e2.printStackTrace();
        }
    }

    /**
     * Sends etq+"E3" for ids 1, 2, 7, 4, 6, 8 and 5. Id 3 has no case here, so it does nothing.
     */
    public void clickCDI3() {
        try {
            String fiscalId = Main.con.checkFiscal();
            switch (fiscalId) {

                case "1", "2", "7" -> {
                    try {
                        Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("PF500.in"), "Cp1251"));
                        String line1;
                        switch (Main.etq) {
                            case "$":
                                Main.etq = "#";
                                break;
                            default:
                                Main.etq = "$";
                                break;
                        }

                        line1 = Main.etq + 'E' + "3";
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
                }

                case "4", "6", "8" -> {
                    //David
                    try {
                        Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("PF500.in"), "Cp1251"));
                        String line1;
                        // Ids 4, 6 and 8 use the ! and $ pair and the helper for their printer
                        // family.
                        switch (Main.etq) {
                            case "$":
                                Main.etq = "!";
                                break;
                            default:
                                Main.etq = "$";
                                break;
                        }

                        line1 = Main.etq + 'E' + "3";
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
                }

                // Id 5 writes TEMP.txt and starts its own helper, alternating # and $.
                case "5" -> {
                    //DAVID 3nl novo
                    try {
                        Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("TEMP.txt"), "Cp1251"));
                        String line1;
                        switch (Main.etq) {
                            case "$":
                                Main.etq = "#";
                                break;
                            default:
                                Main.etq = "$";
                                break;
                        }

                        line1 = Main.etq + 'E' + "3";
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
                }

            }
        } catch (IOException | SQLException e2){
            e2.printStackTrace();
        }
    }

    /**
     * Opens the periodicen window, modal over the application, with a fixed title.
     */
    public void clickPeriodicen(){
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setResources(Main.resources);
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
     * Escape blurs the whole window behind the exit dialog. Setting the effect to null afterwards
     * clears any other effect on the root as well.
     */
    public void escPressed(KeyEvent keyEvent){
        if(keyEvent.getCode() == KeyCode.ESCAPE){
            // Blur the screen
            Main.primaryStage.getScene().getRoot().setEffect(new GaussianBlur());
            Alert al = new Alert(Alert.AlertType.CONFIRMATION, Main.resources.getString("caution.content"), ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
            al.setTitle(Main.resources.getString("caution.content"));
            al.setHeaderText(null);
            al.setContentText(Main.resources.getString("exit"));
            al.showAndWait();

            if(al.getResult() == ButtonType.YES){
                Platform.exit();
            } else {
                // Reset blur effect
                Main.primaryStage.getScene().getRoot().setEffect(null);
            }

        }
    }

    /**
     * Rounds a total to a whole number, with halves going up, by reading the cents from f's
     * two-decimal text. For example, 12.30 formats as "12.30", cents 30 and fraction 0.3, giving
     * 12; 12.50 has cents 50, giving 13; 12.996 formats as "13.00", cents 0, but its fraction
     * 0.996 is at least 0.5, giving 13. The int cast truncates toward zero, so -2.3 gives -2.
     */
    public static int roundUp(double dbl) {

        int result= (int) dbl, dodatok;
        String str1 = f.format(dbl);
        //Take the two decimal digits
        int brojka = Integer.parseInt(str1.substring(str1.length()-2));

        // Both tests are needed. The text catches values just under a half that format up to .50,
        // such as 12.499, and the fraction catches values that format up to a whole .00.
        if(brojka <= 49 && dbl - result < 0.5){
            dodatok = 0;
        } else {
            dodatok = 1;
        }

        return result + dodatok;
    }

    public void enterSector(KeyEvent keyEvent){

        if(keyEvent.getCode() == KeyCode.ENTER && !masaTxt.getText().equals("")) {

            switch (masaTxt.getText()) {
                case "\u0410" ->
                        sector1.setDisable(false);
                case "\u0411" ->
                        sector2.setDisable(false);
                case "\u0412" ->
                        sector3.setDisable(false);
                case "\u0413" ->
                        sector4.setDisable(false);
                default -> {
                }
            }

            // masaTxt is disabled after focus has moved, so enterMasa has to enable it again.
            masaTxtId.setDisable(false);
            masaTxtId.requestFocus();
            masaTxt.setDisable(true);

        }
    }

    /**
     * Enter on the table number opens that table's receipt through a SmetkaButtonHandler run
     * with this key event. Both fields are then reset for the next entry. An empty table number
     * just returns focus to the sector field.
     */
    public void enterMasa(KeyEvent keyEvent) {

        if(keyEvent.getCode() == KeyCode.ENTER){

            if(!masaTxtId.getText().equals("")) {
                String id = masaTxtId.getText();
                String sector = masaTxt.getText();

                // Integer.parseInt requires both fields to hold digits; other text throws
                // NumberFormatException before the receipt opens. The panel stored under the
                // sector number becomes Main.sectorPanel for the handler.
                Main.sectorPanel = Main.sectorIdMap.get(Integer.parseInt(sector));

                masaTxtId.selectAll();
                // The handler is built for this single entry and run with the key event, just as a
                // click on a table button would run it.
                new SmetkaButtonHandler(sector, Integer.parseInt(id)).handle(keyEvent);

                masaTxtId.clear();
                masaTxt.setDisable(false);
                masaTxt.requestFocus();
                masaTxtId.setDisable(true);
                masaTxt.clear();
            } else {
                masaTxt.setDisable(false);
                masaTxt.requestFocus();
                masaTxtId.setDisable(true);
                masaTxt.clear();
                // In the empty case, any action handler on the table field is also cleared.
                masaTxtId.setOnAction(null);
            }
        }
    }

    /**
     * Runs the import on a background thread, so the FX thread stays free to show the modal
     * progress stage. The success and failure handlers run on the FX thread, show their alert,
     * close that stage and remove the blur.
     */
    public void clickImport() throws ParseException {
        FileChooser fc = new FileChooser();

        // The chooser is owned by the main window, taken from btnBar1's scene. A cancelled chooser
        // returns null and nothing happens.
        File selectedFile = fc.showOpenDialog(btnBar1.getScene().getWindow());

        if(selectedFile != null) {
            Task<Void> task = new Task<Void>() {
                @Override public Void call() {
                    try {
                        // SQL and IO errors are rethrown unchecked, so the task fails and
                        // setOnFailed reports them.
                        Main.con.importArtikliList(selectedFile);
                    } catch (SQLException throwables) {
                        throw new RuntimeException(throwables);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }

                    return null;
                }
            };

            ProgressBar pb = new ProgressBar(task.getProgress());
            pb.setMinWidth(100);
            pb.setProgress(0);
            // Bound to the task, so only the task's own progress updates can move the bar.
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

            // Blur the screen
            Main.primaryStage.getScene().getRoot().setEffect(new GaussianBlur());

            // The handlers are registered before the thread starts, so even a quick finish is
            // handled.
            task.setOnSucceeded(event -> {
                Alert alert = new Alert(Alert.AlertType.INFORMATION);
                alert.setHeaderText("Успешно импортирање на база!");
                alert.setTitle(null);
                alert.setContentText(null);
                alert.showAndWait();
                stage.close();
                // Reset blur effect
                Main.primaryStage.getScene().getRoot().setEffect(null);
            });

            task.setOnFailed(event -> {
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setHeaderText("Неуспешно импортирање на база!");
                alert.setTitle(null);
                alert.setContentText(null);
                alert.showAndWait();
                stage.close();
                // Reset blur effect
                Main.primaryStage.getScene().getRoot().setEffect(null);
                // The cause is printed after the alert has been closed.
                task.getException().printStackTrace();
            });

            Thread t = new Thread(task);
            t.start();
        }
    }

    public void clickExport(){
        // Delegates the whole export to Main.con without a dialog here.
        Main.con.exportArtikli();
    }

    /**
     * Records an official cash deposit or withdrawal on the fiscal printer. A leading minus means
     * money out. An empty amount sends nothing.
     */
    public void clickPari() throws SQLException {

        TextInputDialog dialog = new TextInputDialog();
        Label lbl = new Label("*Доколку вадите пари, ставете ' - ' (минус) пред износот");
        TextField txt = new TextField();
        lbl.setTextFill(Color.RED);
        dialog.setTitle("Внимание!");
        dialog.setHeaderText("Внес/Износ на службени пари");

        VBox vbox = new VBox();
        vbox.getChildren().add(lbl);
        vbox.getChildren().add(txt);
        vbox.setSpacing(10);
        txt.requestFocus();

        dialog.getDialogPane().setContent(vbox);

        Optional<String> result = dialog.showAndWait();

        // The amount comes from txt, because the custom content replaces the dialog's own editor.
        // The emptiness test also keeps charAt(0) below from failing.
        if(result.isPresent() && !txt.getText().isEmpty()){
            String fiscalId = Main.con.checkFiscal();

            switch (fiscalId) {

                case "1" -> {
                    //PF500
                    try {
                        String kol = txt.getText();
                        Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("PF500.in"), "Cp1251"));
                        String line1, plusMinus;
                        switch (Main.etq) {
                            case "$":
                                Main.etq = "#";
                                break;
                            default:
                                Main.etq = "$";
                                break;
                        }

                        // Id 1 sends the direction as a flag and the amount unsigned. For example,
                        // "-500" becomes flag 1 and 500, giving etq+"F1\t500\t"; replaceAll
                        // removes every minus sign.
                        plusMinus = "0";

                        if('-' == kol.charAt(0)) {
                            plusMinus = "1";
                        }

                        //Format: ¤ F <0 in / 1 out> <tab> amount <tab>
                        line1 = Main.etq + 'F' + plusMinus + '\t' + kol.replaceAll("-", "") + '\t';
                        out.write(line1);

                        out.flush();
                        out.close();

                        InputStreamReader isr = new InputStreamReader(new FileInputStream("PF500.in"));
                        isr.close();

                        Runtime.getRuntime().exec("FISCAL32.exe");

                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }

                case "2", "7" -> {
                    //FISCAL32 printers
                    try {
                        String kol = txt.getText();
                        Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("PF500.in"), "Cp1251"));
                        String line1, plusMinus;
                        switch (Main.etq) {
                            case "$":
                                Main.etq = "#";
                                break;
                            default:
                                Main.etq = "$";
                                break;
                        }

                        // Ids 2 and 7 need an explicit sign: "500" is sent as "+500", while "-500"
                        // keeps its own minus and gets no prefix.
                        plusMinus = "+";

                        if('-' == kol.charAt(0)) {
                            plusMinus = "";
                        }

                        //Format: ¤ F <signed amount>
                        line1 = Main.etq + 'F' + plusMinus + kol;
                        out.write(line1);

                        out.flush();
                        out.close();

                        InputStreamReader isr = new InputStreamReader(new FileInputStream("PF500.in"));
                        isr.close();

                        Runtime.getRuntime().exec("FISCAL32.exe");

                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }

                case "3" ->{
                    //Razvigorec
                    try {
                        String kol = txt.getText();
                        Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("Razvigorec.txt"), "Cp1251"));
                        String line1, plusMinus;

                        // Id 3 chooses the command by sign and strips one leading minus: "-500"
                        // gives "#O500.00" and "500" gives "#I500.00".
                        plusMinus = "#I";

                        if('-' == kol.charAt(0)) {
                            plusMinus = "#O";
                            kol = kol.substring(1);
                        }

                        //Format: #I (in) or #O (out), then amount.00
                        line1 = plusMinus + kol + ".00";
                        out.write(line1);

                        out.flush();
                        out.close();

                        InputStreamReader isr = new InputStreamReader(new FileInputStream("Razvigorec.txt"));
                        isr.close();

                        Runtime.getRuntime().exec("Razvigorec.exe");

                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }

                case "4", "6", "8" -> {
                    //David
                    try {
                        String kol = txt.getText();
                        Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("PF500.in"), "Cp1251"));
                        String line1, plusMinus;
                        switch (Main.etq) {
                            case "$":
                                Main.etq = "#";
                                break;
                            default:
                                Main.etq = "$";
                                break;
                        }

                        // Ids 4, 6 and 8 send the amount exactly as typed after etq+"F", minus
                        // included, because plusMinus stays empty either way.
                        plusMinus = "";

                        if('-' == kol.charAt(0)) {
                            plusMinus = "";
                        }

                        //Format: ¤ F <signed amount>
                        line1 = Main.etq + 'F' + plusMinus + kol;
                        out.write(line1);

                        out.flush();
                        out.close();

                        InputStreamReader isr = new InputStreamReader(new FileInputStream("PF500.in"));
                        isr.close();

                        Runtime.getRuntime().exec("DAVID32.exe");

                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }

                case "5" -> {
                    //David nova
                    try {
                        String kol = txt.getText();
                        Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("TEMP.txt"), "Cp1251"));
                        String line1, plusMinus;
                        switch (Main.etq) {
                            case "$":
                                Main.etq = "#";
                                break;
                            default:
                                Main.etq = "$";
                                break;
                        }

                        // Id 5 writes the same as-typed amount to TEMP.txt and starts its own
                        // helper.
                        plusMinus = "";

                        if('-' == kol.charAt(0)) {
                            plusMinus = "";
                        }

                        //Format: ¤ F <signed amount>
                        line1 = Main.etq + 'F' + plusMinus + kol;
                        out.write(line1);

                        out.flush();
                        out.close();

                        InputStreamReader isr = new InputStreamReader(new FileInputStream("TEMP.txt"));
                        isr.close();

                        Runtime.getRuntime().exec("DAVID32-Novo.exe");

                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Loaded without a resource bundle, so this view cannot use %key lookups. Load errors are only
     * printed.
     */
    public void clickTimer(){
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

    /**
     * Module chooser window, also loaded without a resource bundle.
     */
    public void clickModule(){
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setLocation(getClass().getResource("Res/modules.fxml"));
            Parent root = fxmlLoader.load();
            Scene scene = new Scene(root);
            Stage stage = new Stage();
            stage.setTitle("Избор на функционални модули");
            stage.setScene(scene);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Submodule chooser window, also loaded without a resource bundle.
     */
    public void clickSubModule(){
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
     * Adjusts the items tied to modules. Module 1 disables nabavka and proizvodstvo, 2 enables
     * both, and 7 disables those two plus mItemClients, mItemCheck, mItemLog and mItemOrgEd. Any
     * other value changes nothing.
     */
    public void setModulePermissions(int i) {

        if(i == 1) {
            mItemNabavka.setDisable(true);
            mItemProizvodstvo.setDisable(true);
        } else if(i == 2) {
            mItemProizvodstvo.setDisable(false);
            mItemNabavka.setDisable(false);
        } else if(i == 7){
            mItemProizvodstvo.setDisable(true);
            mItemNabavka.setDisable(true);
            mItemClients.setDisable(true);
            mItemCheck.setDisable(true);
            mItemLog.setDisable(true);
            mItemOrgEd.setDisable(true);
        }
    }

    /**
     * Only enables or disables items and never resets the rest, so it relies on logOut and the
     * FXML having disabled everything first. Each branch lists its own items; for example,
     * priority 5 does not touch mItemLageri, which 4 enables. Values outside 1 to 9 change
     * nothing.
     */
    public void setPriorityPermissions(int priority) {
        if(priority == 1) {
            // The lowest two levels disable btnEnd again, which logIn has just enabled.
            btnEnd.setDisable(true);
            mItemProizvodstvo.setDisable(true);
            mItemNabavka.setDisable(true);
            mItemSmetkiList.setDisable(true);
        } else if(priority == 2) {
            btnEnd.setDisable(true);
            mItemProizvodstvo.setDisable(true);
            mItemNabavka.setDisable(true);
            mItemLageri.setDisable(false);
            mItemSmetkiList.setDisable(false);
            menuItemPari.setDisable(false);
        } else if(priority == 3) {
            mItemCDI1.setDisable(false);
            mItemCDI2.setDisable(false);
            mItemCDI3.setDisable(false);
            mItemCasovnik.setDisable(false);
            mItemProizvodstvo.setDisable(true);
            mItemNabavka.setDisable(true);
            mItemLageri.setDisable(false);
            mItemSmetkiList.setDisable(false);
            menuItemPari.setDisable(false);
        } else if(priority == 4) {
            mItemCDI1.setDisable(false);
            mItemCDI2.setDisable(false);
            mItemCDI3.setDisable(false);
            mItemCasovnik.setDisable(false);
            mItemPeriodicen.setDisable(false);
            mItemProizvodstvo.setDisable(false);
            mItemNabavka.setDisable(true);
            mItemLageri.setDisable(false);
            mItemSmetkiList.setDisable(false);
            menuItemPari.setDisable(false);
        } else if(priority == 5) {
            mItemCDI1.setDisable(false);
            mItemCDI2.setDisable(false);
            mItemCDI3.setDisable(false);
            mItemCasovnik.setDisable(false);
            mItemPeriodicen.setDisable(false);
            mItemProizvodstvo.setDisable(true);
            mItemNabavka.setDisable(true);
            mItemSmetkiList.setDisable(false);
            menuItemPari.setDisable(false);
        } else if(priority == 6) {
            mItemCDI1.setDisable(false);
            mItemCDI2.setDisable(false);
            mItemCDI3.setDisable(false);
            mItemCasovnik.setDisable(false);
            mItemPeriodicen.setDisable(false);
            // setModulePermissions runs in the middle, so the lines after it override its result:
            // priority 6 always ends with proizvodstvo enabled and nabavka disabled, whatever the
            // module.
            setModulePermissions(Main.module);
            mItemNewArtikl.setDisable(false);
            mItemCenovnik.setDisable(false);
            mItemKartica.setDisable(false);
            mItemLageri.setDisable(false);
            mItemCDI1.setDisable(false);
            mItemProizvodstvo.setDisable(false);
            mItemNabavka.setDisable(true);
            mItemSmetkiList.setDisable(false);
        } else if(priority == 7) {
            //FISCAL, NEW USER, NEW ARTICLE, CENOVNIK, KARTICA
            mItemCDI1.setDisable(false);
            mItemCDI2.setDisable(false);
            mItemCDI3.setDisable(false);
            mItemPeriodicen.setDisable(false);
            mItemNabavka.setDisable(false);
            mItemCasovnik.setDisable(false);
            menuItemFiscalPrinter.setDisable(false);
            menuItemPari.setDisable(false);
            // Here the module call comes after nabavka is enabled, so module 1 or 7 disables it
            // again and module 2 enables proizvodstvo. The clients, org and check items that
            // module 7 disables are enabled again below.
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
            menuShortcuts.setDisable(false);
            menuSmetkaUI.setDisable(false);
            // CHECK SUBMODULES
            if(Main.subModules.get(2)) {
                mItemLog.setDisable(false);
            }
            if(Main.subModules.get(3)) {
                mItemFakturi.setDisable(false);
            }
            // btnMinus is offered only when extra sectors exist.
            if(Main.sectorCount > 4) {
                btnMinus.setDisable(false);
            }
        } else if(priority == 8) {
            //FISCAL, NEW USER, NEW ARTICLE, CENOVNIK, KARTICA
            mItemCDI1.setDisable(false);
            mItemCDI2.setDisable(false);
            mItemCDI3.setDisable(false);
            mItemPeriodicen.setDisable(false);
            mItemCasovnik.setDisable(false);
            mItemProizvodstvo.setDisable(false);
            mItemNabavka.setDisable(false);
            // After this call, only proizvodstvo and nabavka can stay disabled by module 1 or 7.
            // The other items that module 7 touches are enabled again below, with mItemLog only
            // under submodule 2.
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
            menuTitle.setDisable(false);
            mItemDDV.setDisable(false);
            menuShortcuts.setDisable(false);
            menuSmetkaUI.setDisable(false);

            //Check for admin for system menu
            if(Main.user.name.equals("Админ")) {
                mItemSQL.setDisable(false);
                mItemTimer.setDisable(false);
            }

            menuPrinterMargins.setDisable(false);

            // DOSTAVA
            dostava1.setDisable(false);
            dostava2.setDisable(false);
            dostava3.setDisable(false);
            dostava4.setDisable(false);

            // CHECK SUBMODULES
            if(Main.subModules.get(1)) {
                mItemKelneri.setDisable(false);
            }
            if(Main.subModules.get(2)) {
                mItemLog.setDisable(false);
            }
            if(Main.subModules.get(3)) {
                mItemFakturi.setDisable(false);
            }
            if(Main.sectorCount > 4) {
                btnMinus.setDisable(false);
            }
            // btnPlus is open from level 8 upward; clickPlus itself caps the number of sectors.
            btnPlus.setDisable(false);
        } else if(priority == 9) {

            //All ON IMPORT, EXPORT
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
            btnPlus.setDisable(false);
            mItemMainModule.setDisable(false);
            mItemServer.setDisable(false);
            menuServer.setDisable(false);
            mItemSmetkiList.setDisable(false);
            menuAnyMenu.setDisable(false);
            menuMarker.setDisable(false);
            menuShortcuts.setDisable(false);
            menuSmetkaUI.setDisable(false);
            menuTitle.setDisable(false);
            mItemDDV.setDisable(false);
            menuItemFiscalPrinter.setDisable(false);
            mItemRezID.setDisable(false);
            if(Main.sectorCount > 4) {
                btnMinus.setDisable(false);
            }

            //DOSTAVA
            dostava1.setDisable(false);
            dostava2.setDisable(false);
            dostava3.setDisable(false);
            dostava4.setDisable(false);

        }
    }

    /**
     * Opens the language window through openWindow with its resource title key.
     */
    public void clickLanguage(){
        openWindow("Res/language.fxml", "language.title");
    }

    /**
     * Opens the kelneri window, without a resource bundle.
     */
    public void clickKelneri(){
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

    public void clickMinimize() {
        // Sends the main stage to the taskbar.
        Main.primaryStage.setIconified(true);
    }

    public void clickMaximize() {
        // Toggles between maximized and normal size; the menu-bar drag works only in the normal
        // state.
        if(Main.primaryStage.isMaximized()) {
            Main.primaryStage.setMaximized(false);
        } else {
            Main.primaryStage.setMaximized(true);
        }
    }

    public void clickClose() throws SQLException {
        // Ends the JavaFX application directly, without the confirmation that escPressed asks for.
        Platform.exit();
    }

    public void clickSectorALabel() {

    }

    public void clickSectorBLabel() {

    }

    public void clickSectorCLabel(){

    }

    public void clickSectorDLabel() {

    }

    /**
     * On OK, passes the text area's content to Main.con.sqlCommand, then redraws the fixed table
     * buttons through Main.controller and every extra panel, so any change to bills shows at once.
     * The text area replaces the dialog's editor, so the Optional only signals OK.
     */
    public void clickSQL(){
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

        if(result.isPresent()) {
            Main.con.sqlCommand(txt.getText());
            Main.controller.renderBtns();

            for (Map.Entry<Integer, SectorPanel> entry : Main.sectorIdMap.entrySet()) {
                SectorPanel panel = entry.getValue();
                panel.renderBtns();
            }
        }
    }

    /**
     * Loading errors propagate to the caller instead of being printed. The stage is window-modal.
     */
    public void clickIzvestaj() throws IOException {
        FXMLLoader fxmlLoader = new FXMLLoader();
        fxmlLoader.setResources(Main.resources);
        fxmlLoader.setLocation(getClass().getResource("Res/izvestaj.fxml"));
        Parent root = fxmlLoader.load();
        Scene scene = new Scene(root);
        Stage stage = new Stage();
        stage.initModality(Modality.WINDOW_MODAL);
        stage.setTitle(Main.resources.getString("menuitem.receiptsReport"));
        stage.setScene(scene);
        stage.show();
    }

    /**
     * Prints the extended report for the picked date. LocalDate.toString gives yyyy-MM-dd, and
     * removing the dashes yields the eight-digit yyyyMMdd int that the report uses. For example,
     * "2023-05-07" becomes 20230507. Without a picked date nothing is printed.
     */
    public void clickPrintIzvestaj() throws ParseException, SQLException {

        int reportDateAsInt = 0;
        Alert al = new Alert(Alert.AlertType.CONFIRMATION, Main.resources.getString("print.report.content"), ButtonType.YES,ButtonType.NO);
        al.setTitle(Main.resources.getString("menuitem.receiptsReport"));
        al.setHeaderText(null);
        al.setContentText(Main.resources.getString("print.report"));
        al.showAndWait();

        if(al.getResult() == ButtonType.YES){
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

            if(result.isPresent() && picker.getValue() != null){
                String reportDate = picker.getValue().toString();
                reportDateAsInt = Integer.parseInt(reportDate.replaceAll("-",""));
                PrintIzvestaj.printProsiren(reportDateAsInt);
            }

        }
    }

    /**
     * Same confirm-then-pick flow as clickPrintIzvestaj, ending in the short report for the picked
     * yyyyMMdd date.
     */
    public void clickPrintIzvestajSkraten() throws ParseException, SQLException {

        int reportDateAsInt = 0;
        Alert al = new Alert(Alert.AlertType.CONFIRMATION, Main.resources.getString("print.report.content"), ButtonType.YES,ButtonType.NO);
        al.setTitle(Main.resources.getString("menuitem.receiptsReport"));
        al.setHeaderText(null);
        al.setContentText(Main.resources.getString("print.report"));
        al.showAndWait();

        if(al.getResult() == ButtonType.YES){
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

            if(result.isPresent() && picker.getValue() != null){
                String reportDate = picker.getValue().toString();
                reportDateAsInt = Integer.parseInt(reportDate.replaceAll("-",""));
                PrintIzvestaj.printSkraten(reportDateAsInt);
            }

        }

    }

    /**
     * Stores currency id 1 and reloads Main.currency from the database, so the cache holds what
     * was actually stored. The three methods below use ids 2, 3 and 4 in the same way.
     */
    public void clickCurrencyMkd() {
        Main.con.setCurrency(1);
        Main.currency = Main.con.getCurrency();
    }

    public void clickCurrencyUsd() {
        Main.con.setCurrency(2);
        Main.currency = Main.con.getCurrency();
    }

    public void clickCurrencyEuro() {
        Main.con.setCurrency(3);
        Main.currency = Main.con.getCurrency();
    }

    public void clickCurrencyRsd() {
        Main.con.setCurrency(4);
        Main.currency = Main.con.getCurrency();
    }

    /**
     * The loaded controller is published through Main.fakturiController before the stage is shown,
     * so other code can reach the open window. The large-screen class applies whatever the screen
     * width.
     */
    public void clickFakturi(){
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setResources(Main.resources);
            fxmlLoader.setLocation(getClass().getResource("Res/fakturi.fxml"));
            Parent root = fxmlLoader.load();
            Scene scene = new Scene(root);
            Stage stage = new Stage();
            Main.fakturiController = fxmlLoader.getController();
            scene.getStylesheets().add(Objects.requireNonNull(Main.class.getResource("Res/App.css")).toExternalForm());
            root.getStyleClass().add("large-screen");
            stage.setTitle("Листа на Фактури");
            stage.setScene(scene);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the clients window, modal and without a resource bundle.
     */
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
     * Collects a new OE entry in a two-column grid and passes every field as typed, empty ones
     * included, to Main.con.insertOE on OK.
     */
    public void clickOrgEd(){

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

        // Limits the EDB field to 13 characters by restoring the previous text on any longer
        // value, pasted text included.
        edbTxt.textProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue.length() > 13) {
                edbTxt.setText(oldValue);
            }
        });

        // Row by row: code and EDB, name and account, address and city, postal code and the DDV
        // box, with a colon label between each pair.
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

        if(result.isPresent()) {
            Main.con.insertOE(codeTxt.getText(), nameTxt.getText(), edbTxt.getText(), accountTxt.getText(), addressTxt.getText(), cityTxt.getText(), postalTxt.getText(), ddvBox.isSelected());
        }
    }

    /**
     * Opens the punkt list window, modal over the application.
     */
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

    /**
     * Opens the popisni razliki window, modal over the application.
     */
    public void clickRazliki() {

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

    /**
     * Opens the worker log window, modal over the application.
     */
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

    /**
     * Adds one extra sector, up to 7 in total. For example, a count of 5 with list [5] builds
     * panel "6", stores 6 in the list and the map, and leaves the count at 6.
     */
    public void clickPlus() throws SQLException {
        if(Main.con.selectSectorCount() < 7) {
            // The label uses the count read before the insert plus one, so it must be computed
            // before insertNewSector changes the count.
            sp = new SectorPanel(String.valueOf(Main.con.selectSectorCount() + 1));
            Main.con.insertNewSector(1);
            tablesGrid.getChildren().add(sp);

            Main.sectorPanel = sp;
            btnMinus.setDisable(false);

            // The map key is the largest id plus one, or 5 when no extra panel exists yet.
            if(!sectorIdList.isEmpty()){
                sectorIdList.add(Collections.max(sectorIdList) + 1);
                Main.sectorIdMap.put(Collections.max(sectorIdList), sp);
            } else {
                sectorIdList.add(5);
                Main.sectorIdMap.put(5, sp);
            }

            // Main.sectorCount is read back from the database instead of being incremented, so it
            // follows the stored value.
            Main.sectorCount = Main.con.selectSectorCount();
        }
    }

    /**
     * Removes the extra panel with the highest id. Fixed sectors 1 to 4 are never removed, because
     * the stored count must be above 4. The list must not be empty whenever the count is above 4,
     * since Collections.max throws on an empty list.
     */
    public void clickMinus() throws SQLException {
        if(Main.con.selectSectorCount() > 4){
            Main.con.insertNewSector(-1);
            Main.sectorPanel = Main.sectorIdMap.get(Collections.max(sectorIdList));
            tablesGrid.getChildren().remove(Main.sectorPanel);
            Main.sectorIdMap.remove(Collections.max(sectorIdList));
            // Collections.max returns an Integer, so this calls remove(Object) and deletes that
            // value, not the element at that index.
            sectorIdList.remove(Collections.max(sectorIdList));
            Main.sectorCount = Main.con.selectSectorCount();
        }
    }

    /**
     * Opens the proizvodstvo window with the resource bundle, modal over the application.
     */
    public void clickProizvodstvo(){
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setResources(Main.resources);
            fxmlLoader.setLocation(getClass().getResource("Res/proizvodstvo.fxml"));
            Parent root = fxmlLoader.load();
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
     * Opens the window for the fiscal date and time, modal over the application.
     */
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

    /**
     * Shows the chosen image straight from its file URI, stores the absolute path of UserLogo.jpg
     * in the working directory, then copies the file there, so the stored path points at the copy
     * and not at the original.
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
     * Stores the restaurant id from the dialog editor on OK, as typed and even when empty.
     */
    public void clickWeb() throws SQLException {
        TextInputDialog dialog = new TextInputDialog();
        dialog.setTitle("Restaurant ID:");

        Optional<String> result = dialog.showAndWait();

        if(result.isPresent()) {
            String id = dialog.getEditor().getText();
            Main.con.updateLocaleID(id);
        }
    }

    /**
     * Same as clickWeb, storing the reservations id through updateRezervaciiID.
     */
    public void clickRezID() throws SQLException {
        TextInputDialog dialog = new TextInputDialog();
        dialog.setTitle("Restaurant Reservations ID:");

        Optional<String> result = dialog.showAndWait();

        if(result.isPresent()) {
            String id = dialog.getEditor().getText();
            Main.con.updateRezervaciiID(id);
        }

    }

    /**
     * Opens the server info window, modal over the application.
     */
    public void clickInfo() {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setLocation(getClass().getResource("Res/serverInfo.fxml"));
            Parent root = fxmlLoader.load();
            Scene scene = new Scene(root);
            Stage stage = new Stage();
            stage.setTitle("Информации за Серверот");
            stage.setScene(scene);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the rezervacii window, modal over the application.
     */
    public void clickRezervacii() {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setLocation(getClass().getResource("Res/rezervacii.fxml"));
            Parent root = fxmlLoader.load();
            Scene scene = new Scene(root);
            Stage stage = new Stage();
            stage.setTitle("Резервации");
            stage.setScene(scene);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the diagnostic command for the stored printer id. Id 5 writes etq+"E1" to TEMP.txt;
     * ids 1, 2, 4, 6, 7 and 8 write etq+"G" to the shared command file and all start the same
     * helper; id 3 writes a fixed "#Z". Other ids do nothing.
     */
    public void clickDiagnostics() {
        try {
            String fiscalId = Main.con.checkFiscal();
            switch (fiscalId) {

                case "5" -> {
                    //David 3-l
                    try {
                        Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("TEMP.txt"), "Cp1251"));
                        String line1;
                        switch (Main.etq) {
                            case "#":
                                Main.etq = "$";
                                break;
                            default:
                                Main.etq = "#";
                                break;
                        }

                        //Format: ¤ E 1
                        line1 = Main.etq + 'E' + "1";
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
                }

                case "1", "2", "7", "4", "6", "8" -> {
                    //Printers using PF500.in
                    try {
                        Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("PF500.in"), "Cp1251"));
                        String line1;
                        // Same # and $ alternation as in the CDI handlers, applied to all six ids
                        // in this group.
                        switch (Main.etq) {
                            case "#":
                                Main.etq = "$";
                                break;
                            default:
                                Main.etq = "#";
                                break;
                        }

                        line1 = Main.etq + 'G';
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
                }

                case "3" -> {
                    //Razvigorec
                    try {
                        Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("Razvigorec.txt"), "Cp1251"));
                        String line1;

                        line1 = "#Z";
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
                }
            }
        } catch (IOException | SQLException e2){
            e2.printStackTrace();
        }
    }

    /**
     * Animates the warning box by days left. With 7 or fewer, including zero and negative values,
     * it pulses forever; from 8 to 14 it turns orange and fades out after 15 s; above 14 nothing
     * happens. The animation is stored in Main.licenseAnimation so that logOut can stop it.
     */
    private void blinkLabel(HBox box, int daysLeft) {

        if(daysLeft <= 7) {
            // 7 or fewer days left (critical level)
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
            // One cycle takes one second, dipping to 0.3 opacity and back; INDEFINITE repeats it
            // until logOut stops it.
            timeline.setCycleCount(Animation.INDEFINITE);
            Main.licenseAnimation = timeline;
            Main.licenseAnimation.play();

        } else if(daysLeft <= 14) {
            box.setStyle("-fx-background-color: #e86100; -fx-background-radius: 5px; -fx-border-radius: 5px");
            PauseTransition wait = new PauseTransition(Duration.seconds(15)); // Let it be visible for 15s
            FadeTransition fadeOut = new FadeTransition(Duration.seconds(1), box);
            fadeOut.setFromValue(1.0);
            fadeOut.setToValue(0.0);
            // Only the pause is stored, so stopping it after the 15 s have passed leaves the fade
            // running to its end.
            wait.setOnFinished(event -> fadeOut.play());
            Main.licenseAnimation = wait;
            Main.licenseAnimation.play();
        }
    }

}
