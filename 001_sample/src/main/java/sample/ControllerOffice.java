/*
 * Runs the main office window: it checks a password, unlocks menu items by the user's priority and
 * the installed module, and keeps the working date. It also enforces the licence state and opens
 * the other forms, mostly as modal stages loaded from FXML. It drives fiscal devices by writing a
 * command file and starting an external program, picked by the device id that Main.con.checkFiscal
 * returns. Shared state lives in statics on Main (con, den, etq, user, resources, primaryStage,
 * licence properties). initialize must run before logIn. logIn sets priority permissions, then
 * enableMenus; logOut locks everything again.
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
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.PasswordField;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.effect.GaussianBlur;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import sample.CustomElements.UniDateConverter;
import sample.Objects.OrgEd;
import sample.Objects.User;

public class ControllerOffice {
    /**
     * Holds the single open purchase window; it is null when none is showing, because the stage's
     * onHidden handler clears it.
     */
    private Stage nabavkaStage;

    @FXML
    BorderPane mainNode;
    @FXML
    Button btnLogIn;
    @FXML
    Rectangle indicator;
    @FXML
    PasswordField edtPass;
    @FXML
    Menu mItemModule;
    @FXML
    Menu menuServer;
    @FXML
    Menu menuAnyMenu;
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
    MenuItem mItemMainModule;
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
    MenuItem mItemStorniraj;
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
    MenuItem mItemTimer;
    @FXML
    MenuItem mItemSQL;
    @FXML
    MenuItem mItemIzvestajPrint;
    @FXML
    MenuItem mItemIzvestaj;
    @FXML
    MenuItem languageMenuItem;
    @FXML
    MenuItem mItemClients;
    @FXML
    MenuItem mItemOrgEd;
    @FXML
    MenuItem mItemPunkt;
    @FXML
    MenuItem mItemRazliki;
    @FXML
    MenuItem mItemLog;
    @FXML
    MenuItem mItemFakturi;
    @FXML
    MenuItem mItemKelneri;
    @FXML
    MenuItem mItemIP;
    @FXML
    MenuItem mItemProizvodstvo;
    @FXML
    MenuItem mItemIzvestajPrintSkraten;
    @FXML
    MenuItem mItemWeb;
    @FXML
    MenuItem mItemInfo;
    @FXML
    CheckMenuItem mItemCheck;
    @FXML
    CheckMenuItem mItemServer;
    @FXML
    Label usernameTxt;
    @FXML
    Label workDateLbl;
    @FXML
    Label workFiscalLbl;
    @FXML
    Label nameOrgEdLbl;
    @FXML
    Label addressOrgEdLbl;
    @FXML
    Label licenceLbl;
    @FXML
    Label warningLbl;
    @FXML
    Label rankTxt = new Label();
    @FXML
    HBox headerBox;
    @FXML
    HBox tablesGrid;
    @FXML
    HBox customMinimizeBtn;
    @FXML
    HBox customMaximizeBtn;
    @FXML
    HBox customCloseBtn;
    @FXML
    HBox warningBox;
    /**
     * Static user slot read by getUser; logIn stores the logged-in user in Main.user instead.
     */
    public static User user;
    private boolean logged;
    /**
     * True only while the server listener puts the check mark back itself, so that the change does
     * not prompt the user a second time.
     */
    private boolean revertingServer;
    /**
     * Pattern with two fixed decimals; roundUp reads the last two characters of its output as the
     * rounded hundredths.
     */
    private static final DecimalFormat f = new DecimalFormat("##.00");
    /**
     * Compact yyyyMMdd pattern; dates in this class travel as ints in this form, so parsing the
     * int's string form gives the Date back.
     */
    private DateFormat fmt = new SimpleDateFormat("yyyyMMdd");
    /**
     * Display pattern with dots, used only for the end-of-day confirmation text.
     */
    private final DateFormat normalFmt = new SimpleDateFormat("dd.MM.yyyy");
    /**
     * Calendar taken at construction; logIn may move it a day forward, and clickEnd formats it as
     * the next working date.
     */
    private Calendar cld = Calendar.getInstance();
    /**
     * Today's date in yyyyMMdd form, set in initialize and possibly advanced by one day in logIn
     * when today is already closed.
     */
    private String dt;
    /**
     * Trial expiry in yyyyMMdd form, written by logIn as the working date plus 7 days and passed
     * to insertTrialDate.
     */
    public static String newDate;
    @FXML
    MenuBar mBar;
    @FXML
    Menu menuCurrency;

    /**
     * Called by FXMLLoader after injection: wires the menu toggles, window dragging and button
     * hover effects, and fills the organisation, date and fiscal labels. The licence check is
     * deferred with runLater. SQL errors inside listeners are rethrown unchecked, so they reach
     * the FX thread's uncaught handler rather than the caller.
     */
    public void initialize() throws ParseException, SQLException, IOException {
        // The stored auto-logout flag sets the initial check state before the listener is
        // attached, so loading it does not write it back.
        mItemCheck.setSelected(Main.con.getAutoLogout());
        mItemCheck.selectedProperty().addListener((observable, oldValue, newValue) -> {
            try {
                Main.con.toggleAutoLogout(newValue);
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        });
        mItemServer.setSelected(Main.serv.isServer());
        // The check mark changes before the prompt is shown. On NO or CANCEL the check mark is
        // set back and the stored server flag is not changed.
        mItemServer.selectedProperty().addListener((observable, oldValue, newValue) -> {
            // Setting the item back below fires this listener again; the flag makes that second
            // call return without showing another prompt.
            if (revertingServer) {
                return;
            }
            Alert al = new Alert(Alert.AlertType.WARNING, "",
                    new ButtonType[]{ButtonType.YES, ButtonType.NO, ButtonType.CANCEL});
            al.setTitle("Сервер!");
            al.setHeaderText("Внимание");
            al.setContentText("Дали сакате да ја смените вредноста за сервер!?");
            al.showAndWait();
            // Only YES stores the new server flag; NO, CANCEL or closing the alert all take the
            // else branch.
            if (al.getResult() == ButtonType.YES) {
                try {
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
        // Stores the text typed in the dialog as the server IP address; no format check happens
        // here, so any text, empty included, is passed through.
        mItemIP.setOnAction(event -> {
            TextInputDialog input = new TextInputDialog();
            input.setContentText("IP Address: ");
            Optional<String> result = input.showAndWait();
            // showAndWait gives an empty Optional when the dialog is cancelled, so nothing is
            // stored on cancel.
            if (result.isPresent()) {
                try {
                    Main.serv.setIPAddress(input.getEditor().getText());
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        //Dragging of main window
        mBar.setOnMousePressed(pressEvent -> {
            // Each press replaces the drag handler, which moves the stage by this press offset.
            mBar.setOnMouseDragged(event -> {
                if (!Main.primaryStage.isMaximized()) {
                    Main.primaryStage.setX(event.getScreenX() - pressEvent.getSceneX());
                    Main.primaryStage.setY(event.getScreenY() - pressEvent.getSceneY());
                }
            });
        });
        // Header shows the name and address of the first organisational unit that getFirstOE
        // returns.
        OrgEd oe = Main.con.getFirstOE();
        nameOrgEdLbl.setText(oe.getName());
        addressOrgEdLbl.setText(oe.getAddress());
        // Module type from the database sets which purchase and production items start enabled;
        // the priority rules applied at login can override these.
        setModulePermissions(Main.con.selectModule());
        String fiscal = Main.con.checkFiscal();
        // Fixes the current day once per window; a session that runs past midnight keeps the
        // earlier value for the working-date logic in logIn.
        dt = fmt.format(cld.getTime());
        workDateLbl.setText(UniDateConverter.convertToDateString(Main.den.date));
        workFiscalLbl.setText(fiscal);
        // Deferred with runLater, so the licence bindings and any blocking dialog run after
        // initialize has returned; this includes the blur on the primary stage's scene root.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // Dates compare as yyyyMMdd ints, so later dates are always larger, which makes
                // the plain >= test below a date comparison.
                final int currentDate = Integer.parseInt(fmt.format(Calendar.getInstance().getTime()));
                warningLbl.textProperty().bind(Main.remainingDays);
                warningBox.visibleProperty().bind(Main.licenceWarning);
                licenceLbl.textProperty().bind(Main.cautionDate);
                // A zero end date is shown as the infinity sign in the licence label; the bound
                // property is written here, not the label.
                if (Main.licenceEndDate == 0){
                    Main.cautionDate.setValue("∞");
                }
                // An expired date blocks the app unless checkTrial reports a trial. Otherwise, a
                // licenceEnded flag set elsewhere blocks it too. Both branches load the same
                // undecorated modal error form.
                if (currentDate >= Main.licenceEndDate && !Main.con.checkTrial()) {
                    try {
                        FXMLLoader fxmlLoader = new FXMLLoader();
                        fxmlLoader.setResources(Main.resources);
                        fxmlLoader.setLocation(getClass().getResource("Res/errorMsg.fxml"));
                        Parent root = fxmlLoader.load();
                        Scene scene = new Scene(root);
                        Stage stage = new Stage();
                        stage.setTitle(Main.resources.getString("trial.end"));
                        // Blurs the main window behind the modal form; closing the form through a
                        // window close request ends the whole program.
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
                } else if (Main.licenceEnded) {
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
                        // Clears the stored offline-licence flag only if it is set, so the
                        // database is written only when its value changes.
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
        });
        // Mouse handlers on the three custom title-bar boxes give them hover colours; the close
        // box gets a red handler with its own base colour.
        customCloseBtn.addEventHandler(MouseEvent.ANY, new CustomRedBoxMouseHandler("#3E4045"));
        customMaximizeBtn.addEventHandler(MouseEvent.ANY, new CustomGrayMouseHandler());
        customMinimizeBtn.addEventHandler(MouseEvent.ANY, new CustomGrayMouseHandler());
        edtPass.textProperty().addListener((observable, oldValue, newValue) -> {

        });
    }

    //Main Method Login
    public void logIn() throws ParseException {
        // Reads the password field and checks it with checkCredentials; on success it loads the
        // user with the same password, so the password alone identifies the user.
        String pass = String.valueOf(edtPass.getCharacters());
        logged = Main.con.checkCredentials(pass);
        if (logged) {
            edtPass.setText("");
            edtPass.setDisable(true);
            indicator.fillProperty();
            Main.user = Main.con.getUserdata(pass);
            // Shows the priority as stars, three per row; priority 5, for example, gives three
            // stars on the first row and two on the second. Values outside 1 to 9 match no case
            // and leave the text unchanged.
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
            indicator.setFill(Color.rgb(0, 128, 0));
            // Priority rules run before enableMenus, and enableMenus then turns on its seven items
            // whatever the priority set for them.
            setPriorityPermissions(Main.user.prioritet);
            enableMenus();
            // When no working day is open, today becomes the working day unless checkZatvoren
            // reports it closed. In that case the day after today is used and a warning is shown.
            if (!Main.den.start) {
                // Asks whether today's date int is already marked closed; the answer decides
                // between today and tomorrow.
                boolean check = Main.con.checkZatvoren(Integer.parseInt(dt));
                if (!check) {
                    Main.den.date = Integer.parseInt(dt);
                    Main.den.start = true;
                    Main.con.updateDen(Main.den);
                    workDateLbl.setText(UniDateConverter.convertToDateString(Main.den.date));
                } else {
                    // Adds one day through Calendar, so month and year roll over correctly, then
                    // stores the result in both dt and the cld field. clickEnd later reads cld as
                    // the next date.
                    Date date = fmt.parse(dt);
                    cld = Calendar.getInstance();
                    cld.setTime(date);
                    cld.add(Calendar.DAY_OF_YEAR, 1);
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
            } else {
                // With a day already open, it switches to today only when the database shows no
                // turnover on today's date; otherwise the open day stays as it is.
                boolean check1 = Main.con.checkIfDateHasPromet(Integer.parseInt(dt));
                if (!check1) {
                    Main.den.date = Integer.parseInt(dt);
                    Main.den.start = true;
                    Main.con.updateDen(Main.den);
                    workDateLbl.setText(UniDateConverter.convertToDateString(Main.den.date));
                }
            }
            // In a trial that is not yet verified, each login stores an expiry of the working date
            // plus 7 calendar days. The Calendar carries into the next month or year when needed.
            if (Main.con.checkTrial() && !Main.con.checkVerification()) {
                Calendar c = Calendar.getInstance();
                c.setTime(fmt.parse(String.valueOf(Main.den.date)));
                c.add(Calendar.DATE, 7);
                newDate = fmt.format(c.getTime());
                Main.con.insertTrialDate(Integer.parseInt(newDate), false, false);
            }
        } else {
            // On a wrong password the alert blocks until closed, then the field is cleared so the
            // next attempt starts empty.
            Alert al = new Alert(Alert.AlertType.WARNING);
            al.setTitle(Main.resources.getString("login.error.title"));
            al.setHeaderText(Main.resources.getString("caution.content"));
            al.setContentText(Main.resources.getString("login.error.content"));
            al.showAndWait();
            edtPass.setText("");
        }
    }

    //Method ENABLE all menu items
    public void enableMenus() {
        // Only these seven items are enabled here; the rest depend on setPriorityPermissions and
        // setModulePermissions.
        menuitemUser.setDisable(false);
        menuitemArtikli.setDisable(false);
        menuitemSettings.setDisable(false);
        menuitemStorno.setDisable(false);
        menuitemFiskal.setDisable(false);
        menuItemHelp.setDisable(false);
        mItemSystem.setDisable(false);
    }

    /**
     * Enter key handler; it does the same as pressing the login button.
     */
    public void onEnter() throws ParseException {
        logIn();
    }

    //Method to open form Cenovnik
    public void clickCenovnik() {
        // Loads the price-list form as an application-modal, undecorated stage; a failed FXML load
        // is only printed, and no window appears.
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

    //Method to open form New Product
    public void clickNewArt() {
        // Opens the new-product form as an application-modal stage with the normal window
        // decorations.
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setResources(Main.resources);
            fxmlLoader.setLocation(getClass().getResource("Res/newArtikl.fxml"));
            Parent root = fxmlLoader.load();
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

    //Method to open form Nabavka
    public void clickNabavka() {
        // Keeps the purchase window single: a second click restores it if minimised and brings it
        // to the front instead of loading a new one.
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
            Parent root = fxmlLoader.load();
            Scene scene = new Scene(root);
            nabavkaStage = new Stage();
            nabavkaStage.setTitle(Main.resources.getString("prc.title"));
            nabavkaStage.setScene(scene);
            nabavkaStage.setMaximized(true);
            // Clearing the field when the stage hides lets the next click build a fresh window;
            // without it, the showing test would keep pointing at a closed stage.
            nabavkaStage.setOnHidden(event -> nabavkaStage = null);
            nabavkaStage.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //Method to open form Kartica
    public void clickKartica() {
        // Opens the card form as an application-modal stage, localised with Main.resources.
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

    //Method to do a simple WARNING ALERT FOR LOGGING OUT
    public void clickLogOut() {
        // Logs out only on YES; NO, CANCEL or closing the alert leave the session as it is.
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION, Main.resources.getString("logout.warning"),
                new ButtonType[]{ButtonType.YES, ButtonType.NO, ButtonType.CANCEL});
        alert.setTitle(Main.resources.getString("caution.content"));
        alert.setHeaderText("");
        alert.showAndWait();
        if (alert.getResult() == ButtonType.YES) {
            logOut();
        }
    }

    public void clickCalc() {
        try {
            // Starts a calculator program by its bare file name, so it is looked up in the working
            // directory or on the path; a start failure is only printed.
            Runtime.getRuntime().exec("T-Calc.exe");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //Method to open New Worker
    public void clickNewUser() {
        // Opens the new-user form through openWindow, so it loads localised and application-modal.
        openWindow("Res/newUser.fxml", "newUser.title");
    }

    //Method to open window for Lager
    public void clickLager() {
        // Opens the stock form through openWindow.
        openWindow("Res/zaliha.fxml", "stock.title");
    }

    /**
     * Shared loader for simple forms: the FXML path is resolved relative to this class, and the
     * title is a resource-bundle key. The stage is application-modal and is shown without waiting.
     * A load failure is only printed.
     */
    private void openWindow(String nameOfFXML, String nameOfRssTitle) {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setResources(Main.resources);
            fxmlLoader.setLocation(getClass().getResource(nameOfFXML));
            Parent root = fxmlLoader.load();
            Scene scene = new Scene(root);
            Stage stage = new Stage();
            stage.setTitle(Main.resources.getString(nameOfRssTitle));
            stage.setScene(scene);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //Method to open receiptList
    public void clickSmetkaList() {
        // Opens the receipt list through openWindow.
        openWindow("Res/smetkiList.fxml", "receiptList.title");
    }

    //Method to get the current user logged in
    public static User getUser() {
        return user;
    }

    //Method to do A WARNING ALERT FOR ENDING WORKDAY
    public void clickEnd() throws ParseException {
        // Confirms closing the current working day, naming it in dd.MM.yyyy form. On YES it marks
        // the day closed, stores the next date from cld with start off, logs out, and asks for the
        // closing report. Then it exits the application.
        Alert al = new Alert(Alert.AlertType.WARNING, Main.resources.getString("caution.content"),
                new ButtonType[]{ButtonType.YES, ButtonType.NO, ButtonType.CANCEL});
        al.setTitle(Main.resources.getString("caution.content"));
        al.setHeaderText(null);
        // The working date is an int such as yyyyMMdd, so its string form parses straight back
        // with fmt.
        Date date = fmt.parse(String.valueOf(Main.den.date));
        String convertedDate = normalFmt.format(date);
        al.setContentText(Main.resources.getString("end.day.warning") + convertedDate + "?");
        al.showAndWait();
        if (al.getResult() == ButtonType.YES) {
            // The day is marked closed before the report prompt, so it stays closed even if the
            // user declines the report in clickCDI1.
            Main.con.setZatvoren(Main.den.date);
            // This local dt hides the field and takes its value from cld, which is the
            // construction date, or the day after it when logIn moved it forward.
            String dt = fmt.format(cld.getTime());
            Main.den.date = Integer.parseInt(dt);
            Main.den.start = false;
            Main.con.updateDen(Main.den);
            // Logout runs before the report so the menus are already locked while the report
            // prompt is open.
            logOut();
            workDateLbl.setText("");
            // clickCDI1 asks its own YES/NO question; whatever the answer, Platform.exit follows.
            clickCDI1();
            Platform.exit();
        }
    }

    //Method to log out and disable the menu items
    public void logOut() {
        // Puts the window back to its locked state: each menu item listed here is disabled, the
        // indicator turns red, and the password field is enabled and focused. The licence warning
        // is hidden and any running licence animation is stopped and dropped.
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
        mItemStorniraj.setDisable(true);
        indicator.setFill(Color.RED);
        usernameTxt.setText("...");
        btnLogIn.setDisable(false);
        edtPass.setDisable(false);
        edtPass.requestFocus();
        mItemNewUser.setDisable(true);
        tablesGrid.setDisable(true);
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
        languageMenuItem.setDisable(true);
        mItemRazliki.setDisable(true);
        mItemIzvestaj.setDisable(true);
        mItemIzvestajPrint.setDisable(true);
        mItemIzvestajPrintSkraten.setDisable(true);
        mItemLog.setDisable(true);
        menuServer.setDisable(true);
        mItemSmetkiList.setDisable(true);
        mItemProizvodstvo.setDisable(true);
        menuAnyMenu.setDisable(true);
        // Clears the warning flag that the warning box is bound to in initialize, so the box hides
        // at logout.
        Main.licenceWarning.setValue(false);
        if (Main.licenseAnimation != null) {
            Main.licenseAnimation.stop();
            Main.licenseAnimation = null;
        }
    }

    //Method to open the fiscal printer selection window
    public void clickFiscalPrinter() {
        // Opens the device selection form and refreshes the fiscal label when it hides, so a new
        // choice shows without a restart.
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
            // setOnHiding is attached after show, which still works because hiding always comes
            // later; the label is re-read from the database, not taken from the form.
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

    //Method to open form Help
    public void clickPrio() {
        // Opens the help form as an application-modal stage.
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

    //Method to do update of the app (Opens BROWSER)
    public void clickUpdate() {
        // Opens the download page in the default browser when the desktop supports browsing;
        // errors are swallowed, so an unsupported or failing call does nothing visible.
        Desktop desktop = Desktop.getDesktop();
        if (desktop.isSupported(Desktop.Action.BROWSE)) {
            try {
                desktop.browse(new URI("http://www.vendor.example/download/"));
            } catch (IOException | URISyntaxException e) {
            }
        }
    }

    //Method to show custom about window (Opens BROWSER)
    public void clickAbout() {
        // Same pattern as clickUpdate, opening the about page; failures are silently ignored.
        Desktop desktop = Desktop.getDesktop();
        if (desktop.isSupported(Desktop.Action.BROWSE)) {
            try {
                desktop.browse(new URI("http://www.vendor.example/about/"));
            } catch (IOException | URISyntaxException e) {
            }
        }
    }

    //Method to do CDI 1
    public void clickCDI1() {
        // After a YES confirmation, sends the closing-report command to the fiscal device. The
        // command goes into a Cp1251 text file whose name and content depend on the device id,
        // then the matching external program is started. An unknown id matches no case and does
        // nothing.
        Alert al = new Alert(Alert.AlertType.WARNING, Main.resources.getString("caution.content"),
                new ButtonType[]{ButtonType.YES, ButtonType.NO, ButtonType.CANCEL});
        al.setTitle(Main.resources.getString("caution.content"));
        al.setHeaderText(null);
        al.setContentText(Main.resources.getString("cdi1.content"));
        al.showAndWait();
        if (al.getResult() == ButtonType.YES) {
            try {
                // The device id is read fresh on each call, so a change made in the printer form
                // applies at once.
                String fiscalId = Main.con.checkFiscal();
                switch (fiscalId) {
                    case "1": {
                        try {
                            Writer out = new BufferedWriter(new OutputStreamWriter(
                                    new FileOutputStream("PF500.in"), "Cp1251"));
                            // Flips the shared prefix between # and $ before each command, with
                            // any other value becoming #; the same Main.etq is flipped by every
                            // fiscal command in this class.
                            switch (Main.etq) {
                                case "#":
                                    Main.etq = "$";
                                    break;
                                default:
                                    Main.etq = "#";
                                    break;
                            }
                            // Device id 1 gets the letter Z and a trailing tab after the prefix
                            // and E. For example, with a previous prefix of #, this writes "$EZ"
                            // plus a tab.
                            String line1 = Main.etq + 'E' + "Z" + '\t';
                            out.write(line1);
                            out.flush();
                            out.close();
                            InputStreamReader isr = new InputStreamReader(
                                    new FileInputStream("PF500.in"));
                            isr.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            break;
                        }
                        // The program does not start if writing the file failed: the catch above
                        // leaves the switch.
                        Runtime.getRuntime().exec("FISCAL32.exe");
                        // Breaking out of the block ends this case; a write failure reaches the
                        // catch above, which already left the switch, so no program is started
                        // then.
                        break;
                    }
                    // Device id 5 writes to a different file and starts a different program from
                    // ids 1, 2 and 7, with the same prefix toggling.
                    case "5": {
                        try {
                            Writer out = new BufferedWriter(new OutputStreamWriter(
                                    new FileOutputStream("TEMP.txt"), "Cp1251"));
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
                            InputStreamReader isr = new InputStreamReader(
                                    new FileInputStream("TEMP.txt"));
                            isr.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            break;
                        }
                        Runtime.getRuntime().exec("DAVID32-Novo.exe");
                        break;
                    }
                    // Ids 7 and 2 share this block: prefix, then E and 1, written to the same file
                    // as id 1.
                    case "7":
                    case "2": {
                        try {
                            Writer out = new BufferedWriter(new OutputStreamWriter(
                                    new FileOutputStream("PF500.in"), "Cp1251"));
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
                            InputStreamReader isr = new InputStreamReader(
                                    new FileInputStream("PF500.in"));
                            isr.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            break;
                        }
                        Runtime.getRuntime().exec("FISCAL32.exe");
                        break;
                    }
                    // Ids 4, 6 and 8 write the same command text as 2 and 7 but start a different
                    // program.
                    case "4":
                    case "6":
                    case "8": {
                        try {
                            Writer out = new BufferedWriter(new OutputStreamWriter(
                                    new FileOutputStream("PF500.in"), "Cp1251"));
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
                            InputStreamReader isr = new InputStreamReader(
                                    new FileInputStream("PF500.in"));
                            isr.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            break;
                        }
                        Runtime.getRuntime().exec("DAVID32.exe");
                        break;
                    }
                    // Device id 3 uses a fixed text with no alternating prefix, so Main.etq is
                    // left unchanged for this device.
                    case "3": {
                        try {
                            Writer out = new BufferedWriter(new OutputStreamWriter(
                                    new FileOutputStream("Razvigorec.txt"), "Cp1251"));
                            String line1 = "#Z";
                            out.write(line1);
                            out.flush();
                            out.close();
                            InputStreamReader isr = new InputStreamReader(
                                    new FileInputStream("Razvigorec.txt"));
                            isr.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            break;
                        }
                        Runtime.getRuntime().exec("Razvigorec.exe");
                        break;
                    }
                }
            } catch (IOException | SQLException e2) {
                e2.printStackTrace();
            }
        }
    }

    //Method to do CDI 2
    public void clickCDI2() {
        // Sends the X-type report command with no confirmation; it uses the same file and program
        // choice per device id as clickCDI1, with 2 in place of 1 and X in place of Z.
        try {
            String fiscalId = Main.con.checkFiscal();
            switch (fiscalId) {
                case("1"): {
                    try {
                        Writer out = new BufferedWriter(new OutputStreamWriter(
                                new FileOutputStream("PF500.in"), "Cp1251"));
                        // For id 1 the prefix flips with any value other than # becoming #.
                        switch (Main.etq){
                            case("#"):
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
                }
                case("5"): {
                    try {
                        Writer out = new BufferedWriter(new OutputStreamWriter(
                                new FileOutputStream("TEMP.txt"), "Cp1251"));
                        switch (Main.etq){
                            case("#"):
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
                }
                case("7"):
                case("2"): {
                    try {
                        Writer out = new BufferedWriter(new OutputStreamWriter(
                                new FileOutputStream("PF500.in"), "Cp1251"));
                        // For ids 7, 2, 4, 6 and 8 the test is on $, so any value other than $
                        // becomes $; for # and $ both forms give the same flip.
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
                        InputStreamReader isr = new InputStreamReader(
                                new FileInputStream("PF500.in"));
                        isr.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        break;
                    }
                    Runtime.getRuntime().exec("FISCAL32.exe");
                    break;
                }
                case("4"):
                case("6"):
                case("8"): {
                    try {
                        Writer out = new BufferedWriter(new OutputStreamWriter(
                                new FileOutputStream("PF500.in"), "Cp1251"));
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
                        InputStreamReader isr = new InputStreamReader(
                                new FileInputStream("PF500.in"));
                        isr.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        break;
                    }
                    Runtime.getRuntime().exec("DAVID32.exe");
                    break;
                }
                case("3"): {
                    try {
                        Writer out = new BufferedWriter(new OutputStreamWriter(
                                new FileOutputStream("Razvigorec.txt"), "Cp1251"));
                        // Device id 3 again uses a fixed text without the alternating prefix.
                        String line1 = "#X";
                        out.write(line1);
                        out.flush();
                        out.close();
                        InputStreamReader isr = new InputStreamReader(
                                new FileInputStream("Razvigorec.txt"));
                        isr.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        break;
                    }
                    Runtime.getRuntime().exec("Razvigorec.exe");
                    break;
                }
            }
        } catch (IOException|SQLException e2) {
            e2.printStackTrace();
        }
    }

    //Method to do CDI 3
    public void clickCDI3() {
        try {
            String fiscalId = Main.con.checkFiscal();
            // Sends the third report command; ids 1, 2 and 7 share one block here. Device id 3 has
            // no case in this method, so it does nothing for that device.
            switch (fiscalId) {
                case ("1"):
                case ("2"):
                case ("7"): {
                    try {
                        Writer out = new BufferedWriter(new OutputStreamWriter(
                                new FileOutputStream("PF500.in"), "Cp1251"));
                        switch (Main.etq) {
                            case "$":
                                Main.etq = "#";
                                break;
                            default:
                                Main.etq = "$";
                                break;
                        }
                        // For example, a previous prefix of $ gives "#E3" in the file.
                        String line1 = Main.etq + 'E' + "3";
                        out.write(line1);
                        out.flush();
                        out.close();
                        InputStreamReader isr = new InputStreamReader(
                                new FileInputStream("PF500.in"));
                        isr.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        break;
                    }
                    Runtime.getRuntime().exec("FISCAL32.exe");
                    break;
                }
                case ("4"):
                case ("6"):
                case ("8"): {
                    try {
                        Writer out = new BufferedWriter(new OutputStreamWriter(
                                new FileOutputStream("PF500.in"), "Cp1251"));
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
                        InputStreamReader isr = new InputStreamReader(
                                new FileInputStream("PF500.in"));
                        isr.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        break;
                    }
                    Runtime.getRuntime().exec("DAVID32.exe");
                    break;
                }
                case ("5"): {
                    try {
                        Writer out = new BufferedWriter(new OutputStreamWriter(
                                new FileOutputStream("TEMP.txt"), "Cp1251"));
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
                        InputStreamReader isr = new InputStreamReader(
                                new FileInputStream("TEMP.txt"));
                        isr.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        break;
                    }
                    Runtime.getRuntime().exec("DAVID32-Novo.exe");
                    break;
                }
            }
        } catch (IOException|SQLException e2) {
            e2.printStackTrace();
        }
    }

    //Method to open periodicen
    public void clickPeriodicen() {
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

    //Method to show a WARNING ALERT FOR CLOSING APP BY PRESSING ESC KEY
    public void escPressed(KeyEvent keyEvent) {
        // Only Escape reacts. The window is blurred while the exit question is open, exits on YES,
        // and on any other answer the blur is removed so the window looks normal again.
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

    //Method to round up number to whole number
    public static int roundUp(double dbl) {
        // Rounds to a whole number using the formatted hundredths: 12.40 formats as "12.40", its
        // last two characters give 40, and 40 is at most 49 with a fraction below 0.5, so the
        // result is 12. 12.50 gives 50 and the result is 13.
        int result = (int) dbl;
        String decimal = f.format(dbl);
        // The last two characters are always the two decimals, because the pattern fixes them;
        // this holds for values below 1 too, where 0.4 formats as ".40".
        int rounded = Integer.parseInt(decimal.substring(decimal.length() - 2));
        int dodatok;
        // Both the formatted hundredths and the raw fraction must be below the half for the value
        // to stay down; otherwise one is added to the truncated value.
        if (rounded <= 49 && dbl - result < 0.5) {
            dodatok = 0;
        } else {
            dodatok = 1;
        }
        return result + dodatok;
    }

    //Method to import product list from a chosen file
    public void clickImport() throws ParseException {
        // The file chooser is owned by the login button's window; cancelling returns null and
        // nothing is imported.
        FileChooser fc = new FileChooser();
        File selectedFile = fc.showOpenDialog(btnLogIn.getScene().getWindow());
        if (selectedFile != null) {
            // The import runs on a background thread in a Task, so the window stays responsive;
            // exceptions are printed and rethrown, so the Task ends in the failed state.
            Task<Void> task = new Task<Void>() {
                @Override
                public Void call() throws Exception {
                    // SQL and IO errors are printed and rethrown, so the task fails and
                    // onFailed shows the error message.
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
            // The bar is bound to the task's progress; it stays at the starting value unless the
            // import code reports progress through the task.
            ProgressBar pb = new ProgressBar(task.getProgress());
            pb.setMinWidth(100);
            pb.setProgress(0);
            pb.progressProperty().bind(task.progressProperty());
            Label label = new Label("Импортирање на податоци... Ве молиме почекајте");
            label.setAlignment(Pos.CENTER);
            VBox box = new VBox();
            box.setStyle("-fx-border-color: #000000");
            box.setAlignment(Pos.CENTER);
            box.setPadding(new Insets(20, 20, 20, 20));
            box.getChildren().add(label);
            box.getChildren().add(pb);
            Scene scene = new Scene(box);
            Stage stage = new Stage();
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.initStyle(StageStyle.UNDECORATED);
            stage.setScene(scene);
            // The waiting stage is undecorated and modal, and the main window is blurred until one
            // of the two handlers below closes it.
            stage.show();
            Main.primaryStage.getScene().getRoot().setEffect(new GaussianBlur());
            // Task completion handlers run on the FX thread, so they may show alerts and close the
            // stage directly; both remove the blur.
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
                task.getException().printStackTrace();
            });
            // Starting the thread after all handlers are set ensures a fast finish cannot complete
            // before they are in place.
            Thread t = new Thread(task);
            t.start();
        }
    }

    //Method to export product list
    public void clickExport() {
        // Export is handled entirely by the connection object; this handler adds no dialog or
        // feedback.
        Main.con.exportArtikli();
    }

    //Method to do service money IN/OUT operation
    public void clickPari() throws SQLException {
        // Asks for a cash-in or cash-out amount, where a leading minus means money out, then sends
        // it to the fiscal device. It writes the same files and starts the same programs as the
        // report commands. The amount format differs per device id.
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
        // Replacing the dialog content drops its own editor, so the amount is read from txt; the
        // Optional only tells OK from cancel.
        dialog.getDialogPane().setContent(vbox);
        Optional<String> result = dialog.showAndWait();
        // Cancel or an empty field stops here, which is what keeps the charAt(0) calls below from
        // failing.
        if (result.isPresent() && !txt.getText().isEmpty()) {
            String fiscalId = Main.con.checkFiscal();
            switch (fiscalId) {
                case "1": {
                    try {
                        String kol = txt.getText();
                        Writer out = new BufferedWriter(new OutputStreamWriter(
                                new FileOutputStream("PF500.in"), "Cp1251"));
                        switch (Main.etq) {
                            case "$":
                                Main.etq = "#";
                                break;
                            default:
                                Main.etq = "$";
                                break;
                        }
                        // Id 1 writes the sign as a separate flag, 0 for in and 1 for out, then
                        // the amount with every minus removed. For example, "-150" gives prefix,
                        // F, 1, a tab, 150 and a tab.
                        String plusMinus = "0";
                        // charAt(0) needs at least one character in the field. An empty field
                        // is skipped before the switch.
                        if ('-' == kol.charAt(0)) {
                            plusMinus = "1";
                        }
                        String line1 = Main.etq + 'F' + plusMinus + '\t' + kol.replaceAll("-", "") + '\t';
                        out.write(line1);
                        out.flush();
                        out.close();
                        InputStreamReader isr = new InputStreamReader(
                                new FileInputStream("PF500.in"));
                        isr.close();
                        Runtime.getRuntime().exec("FISCAL32.exe");
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    break;
                }
                case "2":
                case "7": {
                    try {
                        String kol = txt.getText();
                        Writer out = new BufferedWriter(new OutputStreamWriter(
                                new FileOutputStream("PF500.in"), "Cp1251"));
                        switch (Main.etq) {
                            case "$":
                                Main.etq = "#";
                                break;
                            default:
                                Main.etq = "$";
                                break;
                        }
                        // Ids 2 and 7 put a plus sign before a positive amount and keep the typed
                        // minus for a negative one. For example, "150" gives prefix, F and "+150".
                        String plusMinus = "+";
                        if ('-' == kol.charAt(0)) {
                            plusMinus = "";
                        }
                        String line1 = Main.etq + 'F' + plusMinus + kol;
                        out.write(line1);
                        out.flush();
                        out.close();
                        InputStreamReader isr = new InputStreamReader(
                                new FileInputStream("PF500.in"));
                        isr.close();
                        Runtime.getRuntime().exec("FISCAL32.exe");
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    break;
                }
                case "3": {
                    try {
                        String kol = txt.getText();
                        Writer out = new BufferedWriter(new OutputStreamWriter(
                                new FileOutputStream("Razvigorec.txt"), "Cp1251"));
                        String plusMinus = "#I";
                        if ('-' == kol.charAt(0)) {
                            plusMinus = "#O";
                            kol = kol.substring(1);
                        }
                        String line1 = plusMinus + kol + ".00";
                        out.write(line1);
                        out.flush();
                        out.close();
                        InputStreamReader isr = new InputStreamReader(
                                new FileInputStream("Razvigorec.txt"));
                        isr.close();
                        Runtime.getRuntime().exec("Razvigorec.exe");
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    break;
                }
                case "4":
                case "6":
                case "8": {
                    try {
                        String kol = txt.getText();
                        Writer out = new BufferedWriter(new OutputStreamWriter(
                                new FileOutputStream("PF500.in"), "Cp1251"));
                        switch (Main.etq) {
                            case "$":
                                Main.etq = "#";
                                break;
                            default:
                                Main.etq = "$";
                                break;
                        }
                        // For ids 4, 6 and 8, both branches leave the sign text empty, so the
                        // amount is written exactly as typed, minus included.
                        String plusMinus = "";
                        if ('-' == kol.charAt(0)) {
                            plusMinus = "";
                        }
                        String line1 = Main.etq + 'F' + plusMinus + kol;
                        out.write(line1);
                        out.flush();
                        out.close();
                        InputStreamReader isr = new InputStreamReader(
                                new FileInputStream("PF500.in"));
                        isr.close();
                        Runtime.getRuntime().exec("DAVID32.exe");
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    break;
                }
                case "5": {
                    try {
                        String kol = txt.getText();
                        Writer out = new BufferedWriter(new OutputStreamWriter(
                                new FileOutputStream("TEMP.txt"), "Cp1251"));
                        switch (Main.etq) {
                            case "$":
                                Main.etq = "#";
                                break;
                            default:
                                Main.etq = "$";
                                break;
                        }
                        // Id 5 likewise writes the amount as typed after the prefix and F, to its
                        // own file and program.
                        String plusMinus = "";
                        if ('-' == kol.charAt(0)) {
                            plusMinus = "";
                        }
                        String line1 = Main.etq + 'F' + plusMinus + kol;
                        out.write(line1);
                        out.flush();
                        out.close();
                        InputStreamReader isr = new InputStreamReader(
                                new FileInputStream("TEMP.txt"));
                        isr.close();
                        Runtime.getRuntime().exec("DAVID32-Novo.exe");
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    break;
                }
            }
        }
    }

    //Method to open Licenca Form
    public void clickTimer() {
        // Loads the licence form without a resource bundle, so that FXML cannot use resource keys.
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

    //Method to open Modulen list to select
    public void clickModule() {
        // Opens the functional-module selection form, also without a resource bundle.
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

    //Method to open Submoduli list to select
    public void clickSubModule() {
        // Opens the auxiliary-module selection form as an application-modal stage.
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

    //Method to enable access for different module functions
    public void setModulePermissions(int moduleType) {
        // Module 1 locks purchase and production and module 2 unlocks both. Module 7 locks those
        // two and also clients, auto-logout, log and organisation units. Any other value changes
        // nothing.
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

    //Method to enable access for all different priorities (1 - 9)
    public void setPriorityPermissions(int priority) {
        // Each branch sets only the items it names; every other item keeps the state left by
        // logOut, the FXML or earlier calls. Priorities outside 1 to 9 change nothing.
        if (priority == 1) {
            mItemProizvodstvo.setDisable(true);
            mItemNabavka.setDisable(true);
            mItemStorniraj.setDisable(true);
            mItemSmetkiList.setDisable(true);
        } else if (priority == 2) {
            mItemProizvodstvo.setDisable(true);
            mItemNabavka.setDisable(true);
            mItemStorniraj.setDisable(true);
            mItemLageri.setDisable(false);
            mItemSmetkiList.setDisable(false);
            menuItemPari.setDisable(false);
        } else if (priority == 3) {
            mItemCDI1.setDisable(false);
            mItemCDI2.setDisable(false);
            mItemCDI3.setDisable(false);
            mItemCasovnik.setDisable(false);
            mItemProizvodstvo.setDisable(true);
            mItemNabavka.setDisable(true);
            mItemStorniraj.setDisable(true);
            mItemLageri.setDisable(false);
            mItemSmetkiList.setDisable(false);
            menuItemPari.setDisable(false);
        } else if (priority == 4) {
            mItemCDI1.setDisable(false);
            mItemCDI2.setDisable(false);
            mItemCDI3.setDisable(false);
            mItemCasovnik.setDisable(false);
            mItemPeriodicen.setDisable(false);
            mItemProizvodstvo.setDisable(false);
            mItemNabavka.setDisable(true);
            mItemStorniraj.setDisable(true);
            mItemLageri.setDisable(false);
            mItemSmetkiList.setDisable(false);
            menuItemPari.setDisable(false);
        } else if (priority == 5) {
            mItemCDI1.setDisable(false);
            mItemCDI2.setDisable(false);
            mItemCDI3.setDisable(false);
            mItemCasovnik.setDisable(false);
            mItemPeriodicen.setDisable(false);
            mItemStorniraj.setDisable(false);
            mItemNewArtikl.setDisable(false);
            mItemCenovnik.setDisable(false);
            mItemKartica.setDisable(false);
            mItemLageri.setDisable(false);
            mItemProizvodstvo.setDisable(false);
            mItemNabavka.setDisable(true);
            mItemSmetkiList.setDisable(false);
            menuItemPari.setDisable(false);
        } else if (priority == 6) {
            mItemCDI1.setDisable(false);
            mItemCDI2.setDisable(false);
            mItemCDI3.setDisable(false);
            mItemCasovnik.setDisable(false);
            mItemPeriodicen.setDisable(false);
            mItemStorniraj.setDisable(false);
            // The module rules apply in the middle of this branch, so the later lines win. For
            // example, production is enabled again below even when module 1 disabled it.
            setModulePermissions(Main.module);
            mItemNewArtikl.setDisable(false);
            mItemCenovnik.setDisable(false);
            mItemKartica.setDisable(false);
            mItemLageri.setDisable(false);
            mItemCDI1.setDisable(false);
            mItemProizvodstvo.setDisable(false);
            mItemNabavka.setDisable(true);
            mItemSmetkiList.setDisable(false);
        } else if (priority == 7) {
            mItemCDI1.setDisable(false);
            mItemCDI2.setDisable(false);
            mItemCDI3.setDisable(false);
            mItemPeriodicen.setDisable(false);
            mItemStorniraj.setDisable(false);
            mItemNabavka.setDisable(false);
            mItemCasovnik.setDisable(false);
            menuItemFiscalPrinter.setDisable(false);
            menuItemPari.setDisable(false);
            mItemStorniraj.setDisable(false);
            // For module 7, the module call disables clients, organisation units and auto-logout,
            // but the lines below enable them again. The log item stays disabled unless sub-module
            // 2 is on.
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
            // Log and invoices are unlocked only when the matching sub-module entries, 2 and 3,
            // are true; these get calls need entries present at those positions.
            if (Main.subModules.get(2)){
                mItemLog.setDisable(false);
            }
            if (Main.subModules.get(3)){
                mItemFakturi.setDisable(false);
            }
        } else if (priority == 8) {
            mItemCDI1.setDisable(false);
            mItemCDI2.setDisable(false);
            mItemCDI3.setDisable(false);
            mItemPeriodicen.setDisable(false);
            mItemStorniraj.setDisable(false);
            mItemCasovnik.setDisable(false);
            mItemProizvodstvo.setDisable(false);
            mItemNabavka.setDisable(false);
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
            // Priority 8 also checks entry 1 for the staff-turnover item, which priority 7 never
            // enables.
            if (Main.subModules.get(1)){
                mItemKelneri.setDisable(false);
            }
            if (Main.subModules.get(2)){
                mItemLog.setDisable(false);
            }
            if (Main.subModules.get(3)){
                mItemFakturi.setDisable(false);
            }
        } else if (priority == 9) {
            // Priority 9 enables every item that logOut disables, plus the main-module and server
            // items; it skips setModulePermissions, so module limits do not apply to it.
            mItemCDI1.setDisable(false);
            mItemCDI2.setDisable(false);
            mItemCDI3.setDisable(false);
            mItemPeriodicen.setDisable(false);
            mItemStorniraj.setDisable(false);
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
            menuAnyMenu.setDisable(false);
        }
    }

    /**
     * Opens the language form through openWindow.
     */
    public void clickLanguage() {
        openWindow("Res/language.fxml", "language.title");
    }

    //Method to open History list of user Transaction
    public void clickKelneri() {
        // Opens the per-worker turnover form without a resource bundle.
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

    //Method to minimize App
    public void clickMinimize() {
        Main.primaryStage.setIconified(true);
    }

    //Method to maximize App
    public void clickMaximize() {
        // Toggles between maximised and normal size; the menu-bar drag in initialize is ignored
        // while maximised.
        if (Main.primaryStage.isMaximized()) {
            Main.primaryStage.setMaximized(false);
        } else {
            Main.primaryStage.setMaximized(true);
        }
    }

    //Method to close App
    public void clickClose() throws SQLException {
        // Exits the JavaFX application; the declared SQLException is never thrown here.
        Platform.exit();
    }

    //Method to open SQL intercept
    public void clickSQL() {
        // Runs free SQL text typed by a priority-9 user, then redraws the table buttons, so that
        // data changes made by the command show at once.
        TextInputDialog dialog = new TextInputDialog();
        Label lbl = new Label("SQL Command line");
        TextArea txt = new TextArea();
        lbl.setTextFill(Color.RED);
        VBox vbox = new VBox();
        vbox.getChildren().add(lbl);
        vbox.getChildren().add(txt);
        vbox.setSpacing(10);
        txt.requestFocus();
        // As in clickPari, the dialog's editor is replaced, so the command is read from the
        // TextArea; cancel skips everything.
        dialog.getDialogPane().setContent(vbox);
        Optional<String> result = dialog.showAndWait();
        if (result.isPresent()) {
            Main.con.sqlCommand(txt.getText());
            // The main controller may not exist yet, so it is redrawn only when set; each sector
            // panel in sectorIdMap is redrawn as well.
            if (Main.controller != null) Main.controller.renderBtns();
            for (Map.Entry<Integer, SectorPanel> entry : Main.sectorIdMap.entrySet()) {
                entry.getValue().renderBtns();
            }
        }
    }

    //Method to show window Izvestaj
    public void clickIzvestaj() throws IOException {
        // Opens the receipts report; unlike the other openers, it throws the load error to the
        // caller and uses window modality.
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

    // The full and short daily reports for a picked date, as the restaurant screen prints them
    // (those methods read no field of Controller).
    public void clickPrintIzvestaj() throws ParseException, SQLException {
        new Controller().clickPrintIzvestaj();
    }

    /**
     * Prints the short daily report through a new Controller, like clickPrintIzvestaj.
     */
    public void clickPrintIzvestajSkraten() throws ParseException, SQLException {
        new Controller().clickPrintIzvestajSkraten();
    }

    //Method to set CURRENCY to MKD
    public void clickCurrencyMkd() {
        // Stores currency code 1, then reads it back into Main.currency so the cached value
        // matches the database. The other three handlers do the same with codes 2, 3 and 4.
        Main.con.setCurrency(1);
        Main.currency = Main.con.getCurrency();
    }

    //Method to set CURRENCY to USD
    public void clickCurrencyUsd() {
        Main.con.setCurrency(2);
        Main.currency = Main.con.getCurrency();
    }

    //Method to set CURRENCY to EURO
    public void clickCurrencyEuro() {
        Main.con.setCurrency(3);
        Main.currency = Main.con.getCurrency();
    }

    //Method to set CURRENCY to RSD
    public void clickCurrencyRsd() {
        Main.con.setCurrency(4);
        Main.currency = Main.con.getCurrency();
    }

    //Method to open form Fakturi
    public void clickFakturi() {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setResources(Main.resources);
            fxmlLoader.setLocation(getClass().getResource("Res/fakturi.fxml"));
            Parent root = fxmlLoader.load();
            Scene scene = new Scene(root);
            Stage stage = new Stage();
            // The controller is published on Main before the stage shows, so other code can reach
            // the open invoice list.
            Main.fakturiController = fxmlLoader.getController();
            stage.setTitle("Листа на Фактури");
            stage.setScene(scene);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //Method to open form Clients
    public void clickClients() {
        // Opens the client form without a resource bundle.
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

    //Method to open dialog form and INSERT organizaciona edinica
    public void clickOrgEd() {
        // Builds an input dialog with eight fields in a two-column grid, with ":" labels between
        // the columns. On OK it inserts a new organisational unit with the texts exactly as typed,
        // empty ones included.
        TextInputDialog dialog = new TextInputDialog();
        dialog.setTitle("Организациона единица");
        dialog.setHeaderText("Внесете нова организациона единица:");
        GridPane gridPane = new GridPane();
        gridPane.setHgap(10.0D);
        gridPane.setVgap(10.0D);
        gridPane.setPadding(new Insets(20.0D, 150.0D, 10.0D, 10.0D));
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
        // Keeps the tax-number field at 13 characters or fewer: any change that would make it
        // longer is replaced by the previous text, which also blocks an over-long paste.
        edbTxt.textProperty().addListener((observable, oldValue, newValue) -> {
            if ((newValue.length() > 13)) {
                edbTxt.setText(oldValue);
            }
        });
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
        // The Optional is present only on OK; the dialog's own editor is gone, so only the grid
        // fields are read.
        if(result.isPresent()) {
            Main.con.insertOE(codeTxt.getText(), nameTxt.getText(), edbTxt.getText(), accountTxt.getText(), addressTxt.getText(),
                    cityTxt.getText(), postalTxt.getText(), ddvBox.isSelected());
        }
    }

    //Method to open form PUNKT
    public void clickPunkt() {
        // Opens the collection-point list form.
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

    //Method to open form Popisni Razliki
    public void clickRazliki() {
        // Opens the stock-count differences form.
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

    //Method to open form Work Log
    public void clickLog() {
        // Opens the worker log form.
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

    //Method to open form Proizvodstvo
    public void clickProizvodstvo() {
        // Opens the production form, localised with Main.resources.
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

    //Method to open window to set Fiscal DateTime
    public void clickClock() {
        // Opens the form for setting the fiscal device's date and time.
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

    // METHOD FOR GETTING REMAINING DAYS FOR LICENCE
    public static int getRemainingLicenceDays(Date currentDate, Date licenceEndDate) {
        // Returns the whole days from the licence end to the current date: positive after the end,
        // negative before it. While the caution text is not "0", it also updates the
        // remaining-days text and the warning flag.
        long calculate = currentDate.getTime() - licenceEndDate.getTime();
        // TimeUnit conversion truncates toward zero; for example, a current date 3.5 days before
        // the end gives -3, and 10 days after gives 10.
        int difference = (int)TimeUnit.DAYS.convert(calculate, TimeUnit.MILLISECONDS);
        if (!Main.cautionDate.getValue().equals("0")) {
            Main.remainingDays.setValue(String.valueOf(difference));
            // Any result of 7 or less sets the warning, negative values included; for example, -5
            // turns the warning box on through its binding.
            if (difference <= 7) {
                Main.licenceWarning.setValue(true);
            } else {
                Main.licenceWarning.setValue(false);
            }
        }
        return difference;
    }

    //METHOD TO INSERT RESTAURANT ID
    public void clickWeb() throws SQLException {
        // Stores the typed restaurant id on OK; the text is passed without any check.
        TextInputDialog dialog = new TextInputDialog();
        dialog.setTitle("Restaurant ID:");
        Optional<String> result = dialog.showAndWait();
        if (result.isPresent()){
            String id = dialog.getEditor().getText();
            Main.con.updateLocaleID(id);
        }
    }

    //METHOD TO SHOW SERVER INFO FORM
    public void clickInfo(){
        // Opens the server information form as an application-modal stage; a load failure is only
        // printed.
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

}
