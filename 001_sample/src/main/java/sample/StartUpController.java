/*
 * First-run screen where the user picks the application module once, may register licence user
 * details, and then starts that module. The stored module number is the first character of the
 * chosen entry, so each localized name in moduleNames must start with its module digit. A contact
 * button opens the contact page in the system browser.
 */
package sample;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.Optional;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import sample.Database.DBConnect;

public class StartUpController {

    @FXML
    ComboBox<String> moduleBox;
    @FXML
    Button btnConfirmModule;

   /**
    * Built when FXMLLoader creates the controller, so Main.resources must be loaded before this
    * screen is opened.
    */
   String[] moduleNames = {Main.resources.getString("startup.module1"),Main.resources.getString("startup.module3"),Main.resources.getString("startup.module5")};


    public void initialize(){

        btnConfirmModule.addEventHandler(MouseEvent.ANY,new CustomGreenMouseHandler());

        ObservableList<String>  list = FXCollections.observableArrayList(moduleNames);

        moduleBox.setItems(list);

        moduleBox.setStyle("-fx-font: 13px \"Georgia\";");

    }



    public void clickConfirmModule() throws IOException, ParseException {

        Alert alert = new Alert(Alert.AlertType.CONFIRMATION,"Are you sure you want to select this module?\n" +
                "(This can only be changed by the development team in the future)",
                ButtonType.YES,ButtonType.NO,ButtonType.CANCEL);

        alert.setTitle("Caution!");
        alert.setHeaderText("");
        alert.showAndWait();

        // Only YES with a module chosen continues; NO or CANCEL with a selection does nothing, and
        // an empty selection shows an error whatever was answered.
        if(alert.getResult() == ButtonType.YES && !moduleBox.getSelectionModel().isEmpty()) {

            // The dialog's own text field is replaced by the VBox below, so its result only tells
            // whether OK was pressed, and the values are read from the three fields.
            TextInputDialog textInputDialog = new TextInputDialog();
            textInputDialog.setTitle("Корисници информации");
            textInputDialog.setHeaderText("Внесете податоци за корисникот фирма:");


            VBox vBox = new VBox();
            vBox.setSpacing(10);
            vBox.setPadding(new Insets(20, 150, 10, 10));

            TextField edbTxt = new TextField();
            edbTxt.setPromptText("ЕДБ/ЕМБГ*");

            TextField nameTxt = new TextField();
            nameTxt.setPromptText("Назив на фирма*");

            TextField emailTxt = new TextField();
            emailTxt.setPromptText("E-Mail*");


            VBox.setVgrow(edbTxt, Priority.ALWAYS);
            VBox.setVgrow(nameTxt, Priority.ALWAYS);
            VBox.setVgrow(emailTxt, Priority.ALWAYS);

            // Limit the tax number to 13 characters
            edbTxt.textProperty().addListener((observable, oldValue, newValue) -> {

                // Any edit that would exceed 13 characters is undone by restoring the old text, so
                // pasting 14 characters drops the whole paste.
                if(newValue.length() > 13){
                    edbTxt.setText(oldValue);
                }
            });



            vBox.getChildren().addAll(edbTxt,nameTxt,emailTxt);

            textInputDialog.getDialogPane().setContent(vBox);

            Optional<String> result = textInputDialog.showAndWait();

            // The licence user is created only with OK pressed, an internet connection, and all
            // three fields filled; in every other case the module is still saved below.
            if (result.isPresent() && DBConnect.internetConnection) {

                if (!emailTxt.getText().isEmpty() && !nameTxt.getText().isEmpty() && !edbTxt.getText().isEmpty()) {

                    Main.con.createLicenceUser(emailTxt.getText(), nameTxt.getText(), edbTxt.getText());
                }

            } else {
                if(DBConnect.internetConnection){
                    System.out.println("Licence not purchased");
                }else{
                    System.out.println("Offline!");
                }
            }
            // An entry starting with "3" stores module 3; a first character that is not a digit
            // makes parseInt throw.
            String selected = String.valueOf(moduleBox.getSelectionModel().getSelectedItem().charAt(0));

                // The module is saved and started whether or not the licence user was created.
                Main.con.updateModule(Integer.parseInt(selected));
                Main.startModule();

        }else if(moduleBox.getSelectionModel().isEmpty()){

            Alert al = new Alert(Alert.AlertType.ERROR);
            al.setTitle("Error!");
            al.setContentText("Choose a module!");
            al.setHeaderText("");
            al.showAndWait();
        }


    }

    public void clickContact(){


        // When browsing is not supported, nothing happens and no message is shown.
        Desktop desktop = Desktop.getDesktop();

        // A browse error is shown to the user.
        if(desktop.isSupported(Desktop.Action.BROWSE)){

            try {
                desktop.browse(new URI("https://vendor.example/contact/"));
            }catch (IOException | URISyntaxException e){
                new Alert(Alert.AlertType.ERROR, "Страницата за контакт не може да се отвори: " + e.getMessage()).show();
            }
        }


    }




}
