package sample;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;

import sample.Database.DBConnect;

/**
 * Base of the tests: each test class runs in its own JVM (surefire reuseForks=false) with its own
 * working directory, so the program's Derby databases start empty. JavaFX runs under Xvfb.
 * Dialogs that the program shows with showAndWait are answered by the queued answers, in order;
 * with none queued, the dialog's OK or YES is pressed.
 */
public abstract class FxTest {
    protected static final File HOME;
    private static final Deque<Consumer<DialogPane>> answers = new ArrayDeque<>();
    /** The texts of every dialog answered so far, in order: its header and content. */
    protected static final StringBuilder dialogLog = new StringBuilder();

    static {
        try {
            HOME = Files.createTempDirectory("trigger-test").toFile();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("derby.system.home", HOME.getPath());
        System.setProperty("derby.stream.error.file", new File(HOME, "derby.log").getPath());
        System.setProperty("internet.probe.host", "127.0.0.1");
        CountDownLatch started = new CountDownLatch(1);
        Platform.startup(started::countDown); // a lambda here would wait for this class's initialisation
        try {
            started.await();
        } catch (InterruptedException e) {
            throw new ExceptionInInitializerError(e);
        }
        Platform.setImplicitExit(false);
        Thread answerer = new Thread(() -> {
            while (true) {
                try {
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                    return;
                }
                Platform.runLater(FxTest::answerDialogs);
            }
        });
        answerer.setDaemon(true);
        answerer.start();
    }

    private static void answerDialogs() {
        for (Window w : Window.getWindows().toArray(new Window[0])) {
            if (w instanceof Stage && w.isShowing() && w.getScene() != null
                    && w.getScene().getRoot() instanceof DialogPane pane
                    && !Boolean.TRUE.equals(pane.getProperties().put("answered", true))) {
                dialogLog.append(pane.getHeaderText()).append(" | ").append(pane.getContentText()).append('\n');
                Consumer<DialogPane> answer;
                synchronized (answers) {
                    answer = answers.poll();
                }
                (answer == null ? press(ButtonType.OK, ButtonType.YES) : answer).accept(pane);
            }
        }
    }

    /** Stops JavaFX before the JVM ends: ending it with the toolkit running fails the fork. */
    @AfterAll
    static void stopFx() {
        Platform.exit();
    }

    /** Queues the answers of the next dialogs. */
    @SafeVarargs
    protected static void answer(Consumer<DialogPane>... next) {
        synchronized (answers) {
            answers.addAll(java.util.List.of(next));
        }
    }

    /** An answer that presses the first of these buttons that the dialog has, or closes it. */
    protected static Consumer<DialogPane> press(ButtonType... types) {
        return pane -> {
            for (ButtonType t : types) {
                if (pane.lookupButton(t) instanceof Button b) {
                    b.fire();
                    return;
                }
            }
            pane.getScene().getWindow().hide();
        };
    }

    /** An answer that types the text into the dialog's first text field and presses OK. */
    protected static Consumer<DialogPane> type(String text) {
        return pane -> {
            if (pane.lookup(".text-field") instanceof TextField field) field.setText(text);
            press(ButtonType.OK, ButtonType.YES).accept(pane);
        };
    }

    /** Runs the code on the FX thread and waits for it; its exception fails the test. */
    protected static <T> T fx(FxCall<T> call) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(call.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        try {
            return result.get(60, TimeUnit.SECONDS);
        } catch (java.util.concurrent.ExecutionException e) {
            throw e.getCause() instanceof Exception ex ? ex : new RuntimeException(e.getCause());
        }
    }

    protected static void fxRun(FxRun run) throws Exception {
        fx(() -> {
            run.run();
            return null;
        });
    }

    /** Waits (letting the FX thread work) until the condition holds, at most 30 seconds. */
    protected static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            AtomicBoolean ok = new AtomicBoolean();
            fxRun(() -> ok.set(condition.getAsBoolean()));
            if (ok.get()) return;
            Thread.sleep(100);
        }
        throw new AssertionError("condition not met in 30 s");
    }

    /**
     * The program's first start (Main.start on a fresh database): the clock alert is answered, the
     * trial date stored, and the start-up screen shown.
     */
    protected static void firstStart() throws Exception {
        fxRun(() -> new Main().start(new Stage()));
        waitFor(() -> Main.licenceEndDate != 0);
    }

    /**
     * A later run of the program (Main.start as ModulesController restarts it): the splash loads
     * the articles and settings and opens the stored module's main screen.
     */
    protected static void restart() throws Exception {
        fxRun(() -> {
            Main.primaryStage.close();
            Main.primaryStage.setTitle("");
            new Main().start(Main.primaryStage);
        });
        waitFor(() -> "Trigger".equals(Main.primaryStage.getTitle()) && Main.primaryStage.isShowing());
    }

    /** The first start, then the module stored and the program started again into it. */
    protected static void startProgram(int module) throws Exception {
        firstStart();
        fxRun(() -> Main.con.updateModule(module));
        restart();
    }

    /** The showing window of this title, or null. */
    protected static Stage window(String title) {
        for (Window w : Window.getWindows())
            if (w instanceof Stage s && s.isShowing() && title.equals(s.getTitle())) return s;
        return null;
    }

    /** What the fiscal printer stand-ins wrote in the working directory so far. */
    protected static String journal() {
        try {
            File f = new File("fiscal-journal.txt");
            return f.exists() ? Files.readString(f.toPath(), StandardCharsets.UTF_8) : "";
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** How many files the PDF printer (CUPS PDF, stubs/printers.sh) has written to ~/PDF. */
    protected static int pdfCount() {
        String[] files = new File(System.getProperty("user.home"), "PDF").list();
        return files == null ? 0 : files.length;
    }

    /** Waits until a page has reached the PDF printer since the count was taken. */
    protected static void printed(int before) throws Exception {
        for (int i = 0; i < 300 && pdfCount() <= before; i++) Thread.sleep(100);
        if (pdfCount() <= before) throw new AssertionError("a page reached the PDF printer");
    }

    /** The first column of the first row of a query on the program's database, or null. */
    protected static String one(String sql) throws Exception {
        try (Connection db = DriverManager.getConnection("jdbc:derby:trigger");
             ResultSet rs = db.createStatement().executeQuery(sql)) {
            return rs.next() ? String.valueOf(rs.getObject(1)) : null;
        }
    }

    /** The database connection as the program makes it, on a fresh database, for tests of DBConnect. */
    protected static DBConnect database() {
        DBConnect con = new DBConnect();
        con.createTables();
        Main.con = con;
        return con;
    }

    public interface FxCall<T> {
        T call() throws Exception;
    }

    public interface FxRun {
        void run() throws Exception;
    }
}
