/*
 * Runs the program's start in a fixed order in which each test builds on the stored state the
 * previous one leaves. First a fresh run stores a trial week and the chosen module, and a restart
 * enters that module. Then the menus change the module, submodule and language, each restarting
 * the main screen. After that, a past trial date makes the start show the trial-end window.
 * Finally every start view is checked to load. The bundle test has no @Order, so OrderAnnotation
 * runs it after the numbered ones; it scans the source for every key read and checks that each
 * language bundle holds it.
 */
package sample;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.RadioButton;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import sample.Services.TimeService;

/**
 * The program's start: the first run's module choice, the trial it stores, the later run through
 * the splash, the views of the start and their bundles.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartTest extends FxTest {

    @Test
    @Order(1)
    void firstRunStoresATrialWeekAndTheChosenModuleThenAStoredModuleStartsThroughTheSplash() throws Exception {
        firstStart();
        assertTrue(dialogLog.toString().contains("ГОДИНИ"), "the clock alert of a first run");
        // The trial end is stored as the yyyyMMdd integer of the date seven days from today.
        assertEquals(TimeService.toIntDate(LocalDate.now().plusDays(7)), Main.con.getTrialDate());

        fxRun(() -> {
            ComboBox<String> box = (ComboBox<String>) Main.primaryStage.getScene().lookup("#moduleBox");
            assertEquals(3, box.getItems().size());
            // The box holds three modules, and index 1 stores module 3, the retail one, whose
            // controller is then set.
            box.getSelectionModel().select(1);
            ((Button) Main.primaryStage.getScene().lookup("#btnConfirmModule")).fire();
        });
        assertEquals(3, Main.con.selectModule());
        assertNotNull(Main.controllerRetail);

        // After the restart, the stored module 3 starts directly and loads its article list
        // without showing the trial-end window.
        restart();
        assertNotNull(Main.artikliList);
        assertEquals(3, Main.module);
        assertFalse(errorMsgShown());
    }

    @Test
    @Order(2)
    void theModuleSubmodulesAndLanguageChosenFromTheMenusRestartIntoTheChoice() throws Exception {
        fxRun(() -> Main.controllerRetail.clickModule());
        fxRun(() -> {
            // Radio button 0 in the module window stores module 7, and the program comes back on
            // the office screen.
            Parent modules = window("Избор на фнкционални модули").getScene().getRoot();
            ((RadioButton) modules.lookup("#rdBtn0")).setSelected(true);
            ((Button) modules.lookup("#btnSelect")).fire();
        });
        // The primary stage is hidden during the restart, so both conditions are polled.
        waitFor(() -> Main.controllerOffice != null && Main.primaryStage.isShowing());
        assertEquals(7, Main.con.selectModule());

        fxRun(() -> Main.controllerOffice.clickSubModule());
        fxRun(() -> {
            Parent submodules = window("Избор на помошни модули").getScene().getRoot();
            ((RadioButton) submodules.lookup("#rdBtn4")).setSelected(true);
            ((Button) submodules.lookup("#btnSelect")).fire();
        });
        // Radio button 4 sets the submodule flag at index 3.
        waitFor(() -> Main.primaryStage.isShowing() && Main.subModules.get(3));

        fxRun(() -> Main.controllerOffice.clickLanguage());
        fxRun(() -> {
            // This window's title comes from the current bundle, so it is looked up through
            // Main.resources and not by a fixed text.
            Parent language = window(Main.resources.getString("language.title")).getScene().getRoot();
            ((CheckBox) language.lookup("#engBox")).setSelected(true);
            ((Button) language.lookup("#btnChoose")).fire();
        });
        // Choosing English swaps Main.resources to the lang_Eng bundle and stores language 6.
        waitFor(() -> Main.primaryStage.isShowing() && "sample/Bundles/lang_Eng".equals(Main.resources.getBaseBundleName()));
        assertEquals(6, Main.con.getSelectedLanguage());
    }


    @Test
    @Order(3)
    void anEndedTrialBlocksTheMainScreen() throws Exception {
        // A trial date of yesterday makes the next start show the trial-end window instead of the
        // main screen.
        fxRun(() -> Main.con.insertTrialDate(TimeService.toIntDate(LocalDate.now().minusDays(1)), false, false));
        restart();
        waitFor(StartTest::errorMsgShown);
    }

    /**
     * Compares titles with the trial.end text of the bundle in use when it is called, so it
     * follows the language chosen earlier.
     */
    static boolean errorMsgShown() {
        return Window.getWindows().stream().anyMatch(w -> w.isShowing() && w instanceof Stage s
                && Main.resources.getString("trial.end").equals(s.getTitle()));
    }

    @Test
    @Order(4)
    void startViewsLoadAsTheirCallersLoadThem() throws Exception {
        // A non-empty second entry marks a view that is loaded with the bundle, as its caller
        // loads it; only its emptiness is read.
        String[][] views = {{"startUp", "res"}, {"splash", ""}, {"modules", ""}, {"submodules", ""},
                {"timerDate", ""}, {"errorMsg", "res"}, {"language", "res"}, {"help", "res"}};
        for (String[] view : views) {
            Object controller = fx(() -> {
                FXMLLoader loader = new FXMLLoader(Main.class.getResource("Res/" + view[0] + ".fxml"));
                if (!view[1].isEmpty()) loader.setResources(Main.resources);
                loader.load();
                return loader.getController();
            });
            // A view that loads without a controller fails, with the view's name as the message.
            assertNotNull(controller, view[0]);
        }
    }

    @Test
    void everyBundleHoldsEveryKeyTheCodeReads() throws Exception {
        Set<String> keys = new TreeSet<>();
        // Group 1 captures the key of resources.getString("key") and group 2 the second argument
        // of openWindow("…", "key"). Each match sets exactly one of the two groups.
        Pattern read = Pattern.compile("resources\\.getString\\(\"([^\"]+)\"\\)|openWindow\\(\"[^\"]+\", \"([^\"]+)\"\\)");
        // Needs the basedir system property to point at the project root; the scan reads
        // src/main/java below it.
        try (Stream<Path> files = Files.walk(Paths.get(System.getProperty("basedir"), "src/main/java"))) {
            for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
                Matcher m = read.matcher(Files.readString(f));
                while (m.find()) keys.add(m.group(1) != null ? m.group(1) : m.group(2));
            }
        }
        // The lower bound stops a scan that finds no keys, for example from a wrong path, from
        // passing with nothing checked.
        assertTrue(keys.size() > 60);
        for (String lang : new String[]{"Mkd", "Srb", "Alb", "Bug", "Gre", "Eng", "Esp", "Deu"}) {
            ResourceBundle bundle = ResourceBundle.getBundle("sample/Bundles/lang_" + lang);
            for (String key : keys) {
                assertTrue(bundle.containsKey(key), lang + " lacks " + key);
            }
            for (String module : new String[]{"1", "3", "5"}) {
                // Each bundle's labels for modules 1, 3 and 5 begin with the module's number.
                assertTrue(bundle.getString("startup.module" + module).startsWith(module), lang);
            }
            assertEquals("1", bundle.getString("label.a"), lang);
        }
    }
}
