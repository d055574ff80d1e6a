/*
 * Tests the calculator through its loaded view, as a user would work it. The JavaFX platform is
 * started once for the class, and each test gets a freshly loaded view, controller and stage. All
 * work on controls runs through fx(), which queues a block on the FX thread and blocks the test
 * until it ends. click() presses a button by its label, and key() imitates typing into the input
 * field.
 */
package sample;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The calculator through its view, as a user works it: buttons, and the numpad keys typed into
 * the input field (a key press, then the character it types).
 */
class ControllerTest {
    static Parent root;
    static Controller controller;

    @BeforeAll
    static void startFx() throws Exception {
        // Platform.startup may be called only once per JVM and returns before the toolkit is
        // ready, so the latch waits for its callback.
        CountDownLatch started = new CountDownLatch(1);
        Platform.startup(started::countDown);
        started.await();
    }

    @AfterAll
    static void stopFx() {
        // After exit the platform cannot be started again in the same JVM.
        Platform.exit();
    }

    @BeforeEach
    void openCalculator() throws Exception {
        fx(() -> {
            FXMLLoader loader = new FXMLLoader(Main.class.getResource("calculator.fxml"));
            root = loader.load();
            controller = loader.getController();
            Stage stage = new Stage();
            stage.setScene(new Scene(root));
            stage.show();
        });
    }

    /**
     * Any throwable from the block, assertion failures included, completes the future
     * exceptionally, so get() rethrows it wrapped in the test thread. A block that runs longer
     * than ten seconds ends in a TimeoutException.
     */
    static void fx(FxRun run) throws Exception {
        CompletableFuture<Void> done = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                run.run();
                done.complete(null);
            } catch (Throwable t) {
                done.completeExceptionally(t);
            }
        });
        done.get(10, TimeUnit.SECONDS);
    }

    interface FxRun {
        void run() throws Exception;
    }

    /**
     * Fires the first button whose text matches exactly; orElseThrow fails the test when no button
     * has that label.
     */
    static void click(String text) {
        root.lookupAll(".button").stream().map(n -> (Button) n).filter(b -> b.getText().equals(text))
                .findFirst().orElseThrow().fire();
    }

    static void key(KeyCode code, String typed) {
        // The press carries only the key code, and the typed event carries the character. Calls
        // with an empty character, as for ENTER, send the press alone.
        Event.fireEvent(controller.edtInput, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", code, false, false, false, false));
        if (!typed.isEmpty()) {
            Event.fireEvent(controller.edtInput, new KeyEvent(KeyEvent.KEY_TYPED, typed, "", KeyCode.UNDEFINED, false, false, false, false));
        }
    }

    @Test
    void sevenPlusFiveByButtonsThenASecondOperationOnTheResult() throws Exception {
        fx(() -> {
            click("7");
            click("+");
            // After an operator, the pending operand and operator show in edtShow, here as 7 +.
            assertEquals("7 +", controller.edtShow.getText());
            click("5");
            click("=");
            // Results appear as doubles, so 7 + 5 shows as 12.0, and the next operator works on
            // that result: 12 * 2 gives 24.0.
            assertEquals("12.0", controller.edtInput.getText());
            click("*");
            click("2");
            click("=");
            assertEquals("24.0", controller.edtInput.getText());
        });
    }

    @Test
    void nineDividedByThreeByTheNumpadAndEnter() throws Exception {
        fx(() -> {
            key(KeyCode.NUMPAD9, "9");
            key(KeyCode.DIVIDE, "/");
            key(KeyCode.NUMPAD3, "3");
            key(KeyCode.ENTER, "");
            assertEquals("3.0", controller.edtInput.getText());
        });
    }

    @Test
    void clearEmptiesBothFields() throws Exception {
        fx(() -> {
            click("4");
            click("-");
            click("1");
            click("C");
            assertEquals("", controller.edtInput.getText());
            assertEquals("", controller.edtShow.getText());
        });
    }
}
