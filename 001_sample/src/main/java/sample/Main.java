/*
 * Starts the JavaFX application and keeps its shared state in static fields that the controllers
 * read. start chooses a server, client or local database from the stored server settings and
 * creates the tables. It then loads the working day, language, currency and sector count, and
 * queues a licence and trial check on the FX thread. With no module stored it shows the start-up
 * screen; otherwise a splash stage loads the data, and startModule loads the chosen module's scene
 * into primaryStage. pushMarker prints order tickets per punkt, calculateWorkingDate keeps the
 * stored day in line with the clock, and stop releases the server, the timer and the connection.
 */
package sample;

import java.io.IOException;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javafx.animation.Animation;
import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.ObservableList;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.print.PageLayout;
import javafx.print.PageOrientation;
import javafx.print.Paper;
import javafx.print.Printer;
import javafx.print.PrinterJob;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.layout.Background;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import sample.CustomElements.UniDateConverter;
import sample.Database.DBConnect;
import sample.Database.DBConnectServer;
import sample.Interfaces.SyncDB;
import sample.Objects.Artikli;
import sample.Objects.Den;
import sample.Objects.OrgEd;
import sample.Objects.User;
import sample.Services.ArtikliService;
import sample.Services.TimeService;

public class Main extends Application {
    public static Stage primaryStage;
    public static Controller controller;
    public static ControllerRetail controllerRetail;
    public static ControllerTouchScreen controllerTouchScreen;
    public static ControllerOffice controllerOffice;

    /**
     * Values 1–7 pick the scene in startModule; ModulesController stores them through
     * con.updateModule.
     */
    public static int module; //0 undefined
    /**
     * Trial end as a yyyyMMdd integer, read back from con after the licence check may have reset
     * it.
     */
    public static int licenceEndDate;
    public static boolean licenceEnded;
    public static Den den; //the app will change the working date automatically
    public static User user;
    public static DBConnect con;
    public static String etq = "#";
    static int language;
    public static ResourceBundle resources = null;
    public static String currency;
    /**
     * fmt converts between Date and the yyyyMMdd integers kept in the database, going through
     * String.valueOf; normalFmt gives the dd.MM.yyyy form used for display.
     */
    static final DateFormat fmt = new SimpleDateFormat("yyyyMMdd");
    static final DateFormat normalFmt = new SimpleDateFormat("dd.MM.yyyy");
    public static int sectorCount = 0;
    public static SectorPanel sectorPanel;
    public static FakturiController fakturiController;
    public static ArrayList<Boolean> subModules;
    public static boolean generalDiscount = false;
    /**
     * Trial end in dd.MM.yyyy form, or "0" when no trial date is stored.
     */
    public static SimpleStringProperty cautionDate;
    public static SimpleStringProperty remainingDays = new SimpleStringProperty();
    public static SimpleBooleanProperty licenceWarning = new SimpleBooleanProperty(false);
    /**
     * Created with the class, so start can read the stored server settings before con exists.
     */
    public static DBConnectServer serv = new DBConnectServer();
    private final Timer timer = new Timer();
    public static Map<Integer, SectorPanel> sectorIdMap = new HashMap<>();
    public static Instant latestTimeStamp;
    public static String restaurant_id;
    // The one article list: ArtikliService's, which the splash fills and every screen reads.
    public static ObservableList<Artikli> artikliList = ArtikliService.getInstance().getArtikli();
    TimerTask task;
    public static Image logo;
    public static OrgEd oe;
    public static boolean isDDV;
    public static boolean autoLogout;
    public static boolean checkTrial;
    public static Background background;
    public static String fiscal;
    public static int last_popis_date;
    public static Animation licenseAnimation;
    public static double screenWidth;
    public static double screenHeight;


    @Override
    public void start(Stage primaryStage) throws Exception{

        //Create ServerDB:
        serv.createServerDBTable();

        //start server if is set to be the server
        if (serv.isServer()){
            //serv is the server
            serv.startServer(serv.getIPAddress());
            //Create connection as client with server on local IP
            con = new DBConnect(serv.getIPAddress(), true);
        }else {
            //only a client
            if (!(serv.getIPAddress().isEmpty())) {
                //serv is client
                con = new DBConnect(serv.getIPAddress());
            } else
                con = new DBConnect();//Create Local DB
        }
        con.createTables(); //Creating tables if they don't exist

        this.primaryStage = primaryStage;

        con.countArtikli();
        den = con.getDen();//always first
        System.out.println(den.date);
        // calculateWorkingDate reads and replaces den, so it must come after getDen; a drift
        // warning can block here in a dialog before any window is shown.
        calculateWorkingDate();
        language = con.getSelectedLanguage();
        currency = con.getCurrency();
        sectorCount = con.selectSectorCount();
        // getTrialDate returns a yyyyMMdd integer, with 0 meaning none; fmt parses a stored value
        // and normalFmt prints it again as dd.MM.yyyy.
        if (con.getTrialDate()!=0){
            cautionDate = new SimpleStringProperty(normalFmt.format(fmt.parse(String.valueOf(con.getTrialDate()))));
        }else{
            cautionDate = new SimpleStringProperty("0");
        }
        // Codes 1–8 each pick a bundle; any other code leaves resources as it was, which is null
        // on a first start, so the FXML loaders below then get no bundle.
        switch (language){
            case 1:
                resources = ResourceBundle.getBundle("sample/Bundles/lang_Mkd",new Locale("mk", "MK"));
                break;
            case 2:
                resources = ResourceBundle.getBundle("sample/Bundles/lang_Srb",new Locale("sr", "RS"));
                break;
            case 3:
                resources = ResourceBundle.getBundle("sample/Bundles/lang_Alb",new Locale("sq", "AL"));
                break;
            case 4:
                resources = ResourceBundle.getBundle("sample/Bundles/lang_Bug",new Locale("bg", "BG"));
                break;
            case 5:
                resources = ResourceBundle.getBundle("sample/Bundles/lang_Gre",new Locale("el", "GR"));
                break;
            case 6:
                resources = ResourceBundle.getBundle("sample/Bundles/lang_Eng",new Locale("en", "GB"));
                break;
            case 7:
                resources = ResourceBundle.getBundle("sample/Bundles/lang_Esp",new Locale("es", "ES"));
                break;
            case 8:
                resources = ResourceBundle.getBundle("sample/Bundles/lang_Deu",new Locale("de", "DE"));
                break;
        }

        //checkLicence
        Platform.runLater(() -> {
            try {
                // checkLicence is asked only when a licence id is stored and con reports internet;
                // otherwise licenceEnded keeps its previous value, false on a first start.
                if((con.getLicenceId() != 0) && (con.internetConnection)) {
                    licenceEnded = con.checkLicence(den.date, con.getLicenceId());
                }
                //if the trial date is missing or older than the cutoff, add a new trial date
                licenceEndDate = con.getTrialDate();
                // A missing trial date reads as 0, which is also below the cutoff, so a first
                // start gets a trial as well.
                if(licenceEndDate < 20220116) {
                    Calendar c = Calendar.getInstance();
                    c.setTime(fmt.parse(String.valueOf(den.date))); // Start from the working date.
                    // Calendar.add rolls the month and year over, which adding 7 to the yyyyMMdd
                    // integer would not: the last day of a month plus 7 lands in the next month.
                    c.add(Calendar.DATE, 7); // Adding a week to the working date
                    String newDate = fmt.format(c.getTime());
                    con.insertTrialDate(Integer.parseInt(newDate),false,false);
                    licenceEndDate = con.getTrialDate();
                    // The date is read back from con instead of using newDate, so the displayed
                    // date is the one that was stored.
                    if (con.getTrialDate()!=0){
                        cautionDate = new SimpleStringProperty(normalFmt.format(fmt.parse(String.valueOf(licenceEndDate))));
                    }else{
                        cautionDate = new SimpleStringProperty("0");
                    }
                }

            } catch (SQLException | ParseException throwables) {
                // The lambda runs later on the FX thread, so this exception goes to that thread's
                // uncaught-exception handler, not to start's caller.
                throw new RuntimeException(throwables);
            }
        });

        // Keeps the FX toolkit running while no window is open, as when ModulesController closes
        // primaryStage before rerunning start; because of this, JavaFX calls stop only after
        // Platform.exit.
        Platform.setImplicitExit(false);

        // Module 0 means none has been chosen yet, so the small undecorated start-up window is
        // shown instead of the splash.
        if(con.selectModule() == 0) {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setResources(resources);
            fxmlLoader.setLocation(getClass().getResource("Res/startUp.fxml"));

            Parent root = fxmlLoader.load();
            primaryStage.setTitle("Triger-Desk");
            primaryStage.setScene(new Scene(root, 500, 300));
            primaryStage.initStyle(StageStyle.UNDECORATED);
            primaryStage.getScene().setFill(Color.TRANSPARENT);
            primaryStage.show();
            primaryStage.centerOnScreen();
        } else {
            FXMLLoader splashLoader = new FXMLLoader(getClass().getResource("Res/splash.fxml"));
            Parent splashRoot = splashLoader.load();

            SplashController splashController = splashLoader.getController();
            Stage splashStage = new Stage(StageStyle.UNDECORATED);
            splashStage.setScene(new Scene(splashRoot));
            splashStage.show();

            // Start background loading once the licence check queued above has run, since both
            // read through con's shared statements
            Platform.runLater(() -> splashController.startLoading(splashStage::close)); // close splash after load
        }
    }

    /**
     * Reads the module from con again, so a choice saved by ModulesController takes effect, and
     * loads the matching scene: 1–2 scena-cube_button, 3–4 scenaMesara, 5–6 scenaFastFood, 7
     * backOffice, and any other value scena.fxml without a resource bundle.
     */
    public static void startModule() throws IOException {
        FXMLLoader fxmlLoader = new FXMLLoader();
        module = con.selectModule();
        if(module == 1 || module == 2) {
            fxmlLoader.setResources(resources);
            fxmlLoader.setLocation(Main.class.getResource("Res/scena-cube_button.fxml"));
        } else if(module == 3 || module == 4) {
            fxmlLoader.setResources(resources);
            fxmlLoader.setLocation(Main.class.getResource("Res/scenaMesara.fxml"));
        } else if(module == 5 || module == 6) {
            fxmlLoader.setResources(resources);
            fxmlLoader.setLocation(Main.class.getResource("Res/scenaFastFood.fxml"));
        } else if(module == 7) {
            fxmlLoader.setResources(resources);
            fxmlLoader.setLocation(Main.class.getResource("Res/backOffice.fxml"));
        } else {
            fxmlLoader.setLocation(Main.class.getResource("Res/scena.fxml"));
        }

        // Filled before load, so it is already set when load runs the controller's initialize.
        subModules = con.selectSubModules();

        Parent root = fxmlLoader.load();

        // Only the field for the current module is set; the other controller fields keep what an
        // earlier call left there, or null.
        switch (module) {
            case 1:
            case 2:
                controller = fxmlLoader.getController();
                break;
            case 3:
            case 4:
                controllerRetail = fxmlLoader.getController();
                break;
            case 5:
            case 6:
                controllerTouchScreen = fxmlLoader.getController();
                break;
            case 7:
                controllerOffice = fxmlLoader.getController();
                break;
        }

        primaryStage.setTitle("Trigger");

        Scene scene = new Scene(root, 1000, 700);
        scene.getStylesheets().add(Main.class.getResource("Res/App.css").toExternalForm());

        primaryStage.setScene(scene);
        primaryStage.getScene().setFill(Color.TRANSPARENT);

        // Stage.initStyle throws once a stage has been shown, so it is called only when the style
        // is not already UNDECORATED.
        if (!primaryStage.getStyle().equals(StageStyle.UNDECORATED)) {

            primaryStage.initStyle(StageStyle.UNDECORATED);
        }
        primaryStage.show();
        primaryStage.setResizable(true);
        // The visual bounds of the primary screen leave out areas such as the taskbar, and the
        // stage is sized to fill them.
        Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();

        primaryStage.setX(primaryScreenBounds.getMinX());
        primaryStage.setY(primaryScreenBounds.getMinY());
        primaryStage.setWidth(primaryScreenBounds.getWidth());
        primaryStage.setHeight(primaryScreenBounds.getHeight());
    }

    public static void main(String[] args) {
        launch(args);
    }

    /**
     * For each distinct non-empty punkt among the articles, takes a marker number for the working
     * date, records each matching article under it with markerSmetka and prints one ticket on that
     * punkt's printer. An empty list, or one in which every punkt is "", prints nothing. A
     * non-empty punkt must parse as an int. For example, punkts "2", "2" and "5" give two tickets,
     * the first with two articles.
     */
    public static void pushMarker(List<Artikli> list, String sector, int id, String komentar) throws ParseException, SQLException {

        Set<String> existingPunkts = new HashSet<>();
        for (Artikli a : list) {
            existingPunkts.add(a.getPunkt());
        }
        if (existingPunkts.size() == 1 && existingPunkts.contains("")) {
        } else {
            for (String punkt: existingPunkts) { //loop through options and print lines
                // articles without a punkt have no printer
                if (punkt.equals(""))
                    continue;
                // Asked once per punkt, after the articles of the previous punkt have been
                // recorded with markerSmetka.
                int markerIndex = con.checkMaxMarker(Main.den.date);
                DateFormat format = new SimpleDateFormat("HH:mm");
                Calendar cal = Calendar.getInstance();
                String time = format.format(cal.getTime());
                String punktName = null;
                if(!punkt.equals(""))
                    punktName = con.getPunktById(punkt);

                // Integer.parseInt throws NumberFormatException for a non-numeric punkt, which
                // ends the whole call.
                Printer printer = con.getPunktPrinter(Integer.parseInt(punkt));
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
                Date date = fmt.parse(String.valueOf(den.date));
                String convertedDate = normalFmt.format(date);
                Label dateLabel = new Label("Датум: " + convertedDate);
                dateLabel.setStyle("-fx-font-size: 8px");
                Label timeLabel = new Label("Час: " + time);
                timeLabel.setStyle("-fx-font-size: 8px");
                Label worker = new Label("Работник: " + user.name);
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

                // Each article matching this punkt adds two lines: "kolicina x name" and the line
                // total cena times kolicina, so 2 at 150 shows 300.
                for (Artikli a: list) { //loop through artikli and create a label for each
                    if (a.getPunkt().equals(punkt)) {
                        String sifra = String.valueOf(a.getCode());
                        Label artikl = new Label();
                        Label cena = new Label();
                        artikl.setText(a.getKolicina() + " x " + a.getName());
                        artikl.setStyle("-fx-font-size: 10px; -fx-font-weight: bold");
                        cena.setText(String.valueOf(a.getCena() * a.getKolicina()));
                        cena.setStyle("-fx-font-size: 9px");
                        // The article is recorded under this ticket's marker number as it is
                        // added, before anything is printed.
                        con.markerSmetka(sifra, sector, id, Main.den.date, markerIndex);
                        artikliBox.getChildren().add(artikl);
                        artikliBox.getChildren().add(cena);
                        artikliBox.setStyle("-fx-border-color: #000000");
                        artikliBox.setPadding(new Insets(2, 3, 2, 3));
                    }
                }
                outline.getChildren().add(artikliBox);
                outline.getChildren().add(komentarLbl);

                PrinterJob job = PrinterJob.createPrinterJob(printer);
                // A0 portrait, with margins of 18 on the left and 10 on the right, top and bottom.
                PageLayout pageLayout = printer.createPageLayout(Paper.A0, PageOrientation.PORTRAIT, 18, 10, 10, 10);
                job.getJobSettings().setPageLayout(pageLayout);
                job.getJobSettings().setPageLayout(pageLayout);
                boolean success = job.printPage(outline);
                // The job is ended only when printPage reports success.
                if (success) {
                    job.endJob();
                }
            }

        }



    }

    /**
     * Sets den.date to today, taken from the online time when TimeService reports internet and
     * from the system clock otherwise, stores it with con.updateDen and returns it through
     * UniDateConverter. In both cases a drift warning waits in a modal alert until the user closes
     * it.
     */
    public static String calculateWorkingDate() throws ParseException {
        if (TimeService.hasInternet()) {
            String warning = TimeService.checkTimeDriftOnline();
            if (warning != null) {
                Alert alert = new Alert(Alert.AlertType.WARNING);
                alert.setTitle("Внимание! Неправилно системско време");
                alert.setHeaderText(null);
                alert.setContentText(warning);
                alert.showAndWait();
            }

            // take the working date from the online time
            LocalDate current = TimeService.getSafeCurrentTime().toLocalDate();
            // Both branches keep the stored start flag, so a day closed by clickEnd stays closed.
            den.date = TimeService.toIntDate(current);
            // The online branch changes den in place and stores that same object.
            con.updateDen(den);
            return UniDateConverter.convertToDateString(den.date);

        } else {
            // Offline check with user warning
            String warning = TimeService.checkTimeDriftOffline(den);
            if (warning != null) {
                Alert alert = new Alert(Alert.AlertType.WARNING);
                alert.setTitle("Внимание! Неправилно системско време");
                alert.setHeaderText(null);
                alert.setContentText(warning);
                alert.showAndWait();
            }

            // update the working date from the local system clock
            con.updateDen(new Den(den.start, Integer.parseInt(fmt.format(Calendar.getInstance().getTime()))));
            den = con.getDen();
            return UniDateConverter.convertToDateString(den.date);
        }
    }



    /**
     * Called by JavaFX when the application ends; with implicit exit turned off in start, that
     * happens only through Platform.exit.
     */
    public void stop() throws Exception {
        if(con.isAnymenu()) {
            SyncDB.clearHttpRequest();
        }

        // Cancelling the Timer ends its thread, which as a non-daemon thread would otherwise keep
        // the JVM running after the FX toolkit stops.
        timer.cancel();
        timer.purge();
        System.out.println("Timer canceled.");
        if(task != null)
            task.cancel();
        con.garbageCollector();
        // Closes the server only when serv holds one.
        if(serv.server != null) {
            serv.closeServer();
            System.out.println("Server stopped.");
        }
    }

}
