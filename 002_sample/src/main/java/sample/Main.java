/*
 * Opens a window titled Calculator whose scene is loaded from calculator.fxml, found on the
 * classpath next to this class.
 */
package sample;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * Starts the calculator screen.
 */
public class Main extends Application {

    @Override
    public void start(Stage primaryStage) throws Exception {
        primaryStage.setTitle("Calculator");
        primaryStage.setScene(new Scene(FXMLLoader.load(getClass().getResource("calculator.fxml"))));
        primaryStage.show();
    }

    public static void main(String[] args) {
        launch(args);
    }
}
