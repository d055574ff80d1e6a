/*
 * Drives a licence window: initialize shows the stored licence end date, id and company name,
 * clickSaveDate records a chosen end date, and clickRegister collects company details to create a
 * licence user. Every database call goes through the shared Main.con connection, and the
 * online-only steps are gated on DBConnect.internetConnection. Dates travel as int values in
 * yyyyMMdd form, made by stripping the dashes from the picker's ISO text. The saved date is also
 * pushed into Main.cautionDate so that other views observing it pick up the change.
 */
package sample;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.Optional;

import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import sample.CustomElements.UniDateConverter;
import sample.Database.DBConnect;
import sample.Services.LicenseService;

public class TimerDate {

    @FXML
    DatePicker dtPicker;
    @FXML
    Label endDate;
    @FXML
    Label id;
    @FXML
    Label nameOfCompany;
    @FXML
    Button btnRegister;

    /**
     * When offline no licence data is read, so the three labels keep whatever text the FXML gave
     * them.
     */
    public void initialize() throws SQLException {
        if (DBConnect.internetConnection){
            endDate.setText(String.valueOf(Main.con.getLicenceEndDate()));
            id.setText(String.valueOf(Main.con.getLicenceId()));
            nameOfCompany.setText(Main.con.getLicenceNameOfCompany());
        }
    }

    public void clickSaveDate() throws SQLException, ParseException {
        if (DBConnect.internetConnection){
            // The picker's LocalDate prints as yyyy-MM-dd, so removing the dashes gives an
            // eight-digit yyyyMMdd int; the same conversion is repeated for each call below.
            Main.con.licenceUserToDate(Integer.parseInt(dtPicker.getValue().toString().replaceAll("-","")));

            //Hide window immediately after saving the licence date
            dtPicker.getScene().getWindow().hide();
        }
        // This block runs whether or not the online branch above ran, so the trial date, caution
        // date and blinking label are updated in both cases; a null picker value takes the
        // unlimited path instead.
        if (dtPicker.getValue() != null ){
            Main.con.insertTrialDate(Integer.parseInt(dtPicker.getValue().toString().replaceAll("-","")),false,false);

            Main.cautionDate.setValue(UniDateConverter.convertToDateString(Integer.parseInt(dtPicker.getValue().toString().replaceAll("-",""))));

            LicenseService.blinkLabel(new HBox(), Integer.parseInt(dtPicker.getValue().toString().replaceAll("-","")));
        }
        else {
            // Zero is stored in place of a date when none was chosen, paired with two true flags.
            Main.con.insertTrialDate(0,true,true);

            // The caution date shows the infinity sign rather than a formatted date.
            Main.cautionDate.setValue("\u221E");

            //No end date chosen: unlimited licence, so turn licenceWarning false
            Main.licenceWarning.setValue(false);
        }
    }

    public void clickRegister() throws SQLException {
        Alert al;
        TextInputDialog dialog;
        // Registration has three outcomes: an error alert when offline, a warning when a licence
        // id other than 0 already exists, and otherwise the company-details dialog.
        if (!DBConnect.internetConnection) {
            al = new Alert(Alert.AlertType.ERROR);
            al.setTitle("Нема интернет конекција!");
            al.setContentText("Пробајте повторно кога ќе воспоставите интернет конекција");
            al.showAndWait();
        } else if (Main.con.getLicenceId() != 0) {
            al = new Alert(Alert.AlertType.WARNING);
            al.setTitle("Регистриран производ!");
            al.setContentText("Овој производ е веќе регистриран");
            al.showAndWait();
        } else {
            dialog = new TextInputDialog();
            dialog.setTitle("Кориснички информации");
            dialog.setHeaderText("Внесете податоци за корисничката фирма:");

            VBox box = new VBox();
            box.setSpacing(10);
            box.setPadding(new Insets(20, 150, 10, 10));

            TextField edbTxt = new TextField();
            edbTxt.setPromptText("ЕДБ/ЕМБГ*");
            TextField nameTxt = new TextField();
            nameTxt.setPromptText("Назив на фирма*");
            TextField emailTxt = new TextField();
            emailTxt.setPromptText("E-Mail*");

            VBox.setVgrow(edbTxt, Priority.ALWAYS);
            VBox.setVgrow(nameTxt, Priority.ALWAYS);
            VBox.setVgrow(emailTxt, Priority.ALWAYS);

            // Limit the EDB/EMBG field to 13 characters
            edbTxt.textProperty().addListener((observable, oldValue, newValue) -> {
                // A change that would exceed 13 characters is reverted whole, so pasting 14
                // characters into an empty field leaves it empty rather than cutting the text
                // down.
                if (newValue.length() > 13) {
                    edbTxt.setText(oldValue);
                }
            });

            box.getChildren().addAll(edbTxt, nameTxt, emailTxt);

            // Replacing the dialog content hides its built-in text field, so the three fields in
            // the box are read directly instead of using the dialog's result string.
            dialog.getDialogPane().setContent(box);

            Optional<String> result = dialog.showAndWait();
            // The Optional is present when the dialog is confirmed and empty when it is cancelled;
            // the fields are passed as typed, in email, name, EDB order.
            if (result.isPresent()) {
                Main.con.createLicenceUser(emailTxt.getText(), nameTxt.getText(), edbTxt.getText());
            } else {
                System.out.println("Licence not purchased");
            }
        }
    }
}
