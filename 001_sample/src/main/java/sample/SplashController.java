/*
 * Loads startup data on a background thread while the splash screen is visible, then starts the
 * chosen module. The task reads articles, settings and flags through Main.con into static fields
 * of Main and builds the shared background, and the success or failure handler then runs on the
 * JavaFX thread. The onFinished callback runs whether loading succeeds or fails.
 */
package sample;

import java.io.IOException;
import java.sql.SQLException;

import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundImage;
import javafx.scene.layout.BackgroundPosition;
import javafx.scene.layout.BackgroundRepeat;
import javafx.scene.layout.BackgroundSize;

import sample.Services.ArtikliService;

public class SplashController {


    @FXML
    Label titleLbl;


    public void startLoading(Runnable onFinished) {

       // call() runs off the JavaFX application thread, so it only fills Main fields and builds
       // image objects and touches no visible node.
       Task<Void> loadTask = new Task<Void>() {
            @Override
            protected Void call() throws SQLException {
               System.out.println("Loading DB...");
               long start = System.currentTimeMillis();

                // Fills the service's list, which Main.artikliList is.
               ArtikliService.getInstance().loadFromDatabase(Main.con.getHuroart());
                Main.logo = Main.con.getLogo();
                Main.oe = Main.con.getFirstOE();
                Main.module = Main.con.selectModule();
                Main.isDDV = Main.con.getIsDDV();
                Main.autoLogout = Main.con.getAutoLogout();
                Main.fiscal = Main.con.checkFiscal();
                Main.checkTrial = Main.con.checkTrial();
                Main.last_popis_date = Main.con.selectMaxPopis();


                // The image is loaded from the classpath, so the path is resolved relative to the
                // resources root.
                Image image = new Image("sample/Res/test1.jpg");
                // Both dimensions are 100 percent of the region, and with cover set the image is
                // scaled to fill the whole region.
                BackgroundSize backgroundSize = new BackgroundSize(100, 100, true, true, true, true);
                BackgroundImage backgroundImage = new BackgroundImage(image, BackgroundRepeat.NO_REPEAT, BackgroundRepeat.NO_REPEAT, BackgroundPosition.CENTER, backgroundSize);

                Main.background = new Background(backgroundImage);

               System.out.println("LOADING DONE in " + (System.currentTimeMillis() - start) + " ms");
                return null;
            }
        };



            // Main.startModule runs before onFinished; if it throws an IOException, that is
            // rethrown unchecked and onFinished is skipped.
            loadTask.setOnSucceeded(event -> {

                try {
                    Main.startModule();
                    onFinished.run();
                } catch (IOException ex) {
                    throw new RuntimeException(ex);
                }

            });
        // On failure onFinished still runs so the splash does not wait forever, and any Main
        // fields the task had not reached keep their earlier values.
        loadTask.setOnFailed(event -> {
            onFinished.run();
            loadTask.getException().printStackTrace();
        });


        new Thread(loadTask).start();
    }

}
