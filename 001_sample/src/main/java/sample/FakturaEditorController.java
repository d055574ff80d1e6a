/*
 * Edits one invoice (Faktura) in its own window. setFaktura copies the invoice's number, date, due
 * days, discount and total into the controls. initialize loads the client list and, one pulse
 * later, selects the invoice's client and makes Escape close the window. handleSave writes the
 * controls back into the same Faktura, stores it through Main.con, runs the optional callback and
 * closes. setFaktura must be called before the deferred block in initialize runs, because that
 * block reads faktura.
 */
package sample;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

import sample.Objects.Client;
import sample.Objects.Faktura;

public class FakturaEditorController {

    @FXML
    Label totalLbl;
    @FXML
    ComboBox<Client> clientBox;

    @FXML
    private DatePicker endDatePicker;

    @FXML
    HBox customCloseBtn;
    @FXML
    HBox customMaximizeBtn;
    @FXML
    HBox customMinimizeBtn;

    @FXML
    TextField popustTxt;
    @FXML
    TextField dospTxt;
    @FXML
    TextField fakturaBrTxt;

    private Faktura faktura;
    private Runnable onSaveCallback;
    List<Client> list;

    /**
     * Invoice dates are kept as eight-digit yyyyMMdd integers, so printing the integer and parsing
     * it with this pattern gives the LocalDate back.
     */
    private static final DateTimeFormatter INPUT_FORMATTER =
            DateTimeFormatter.ofPattern("yyyyMMdd");

    public void initialize(){
        list = Main.con.getClients();
        clientBox.setItems(FXCollections.observableArrayList(list));
        // Deferred because, during initialize, faktura has not been set yet and the controls have
        // no scene yet.
        Platform.runLater(() -> {
            // wait until JavaFX applies layout
            clientBox.getSelectionModel().select(Main.con.getClientByEDB(faktura.getClientEDB()));
            Scene scene = customCloseBtn.getScene(); // get the scene later
            scene.addEventFilter(KeyEvent.KEY_PRESSED, evt -> {
                if (evt.getCode().equals(KeyCode.ESCAPE)) {
                    customCloseBtn.getScene().getWindow().hide();
                }
            });
        });
    }

    public void setOnSaveCallback(Runnable callback) {
        this.onSaveCallback = callback;
    }

    public void setFaktura(Faktura faktura){
        this.faktura = faktura;
        fakturaBrTxt.setText(String.valueOf(faktura.getFakturaBr()));
        // Zero means no date is stored, so the picker falls back to today instead of parsing "0".
        if (faktura.getDateForm() != 0) {
            LocalDate date = LocalDate.parse(String.valueOf(faktura.getDateForm()), INPUT_FORMATTER);
            endDatePicker.setValue(date);
        }
        else {
            endDatePicker.setValue(LocalDate.now());
        }
        totalLbl.setText(faktura.getTotal()+" "+Main.currency);
        dospTxt.setText(String.valueOf(faktura.getDospevanje()));
        popustTxt.setText(String.valueOf(faktura.getGeneralPopust()));
        customCloseBtn.addEventHandler(MouseEvent.ANY, new CustomRedBoxMouseHandler("#3E4045"));
        customMaximizeBtn.addEventHandler(MouseEvent.ANY, new CustomGrayMouseHandler());
        customMinimizeBtn.addEventHandler(MouseEvent.ANY, new CustomGrayMouseHandler());
    }

    @FXML
    private void handleSave() {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd");
        // A missing client selection or empty or non-numeric text throws here. Setters that
        // already ran stay applied to faktura, nothing is stored and the window stays open.
        faktura.setClientEDB(clientBox.getValue().getEdb());
        // Turns the picked date back into the yyyyMMdd integer form, the reverse of the parse in
        // setFaktura.
        faktura.setDateForm(Integer.parseInt(formatter.format(endDatePicker.getValue())));
        faktura.setDospevanje(Integer.parseInt(dospTxt.getText()));
        faktura.setGeneralPopust(Integer.parseInt(popustTxt.getText()));
        faktura.setFakturaBr(Integer.parseInt(fakturaBrTxt.getText()));
        Main.con.updateFaktura(faktura);
        // The callback runs only after updateFaktura returns, so the owner reloads data that
        // already holds the change.
        if (onSaveCallback != null) {
            onSaveCallback.run();
        }
        ((Stage) fakturaBrTxt.getScene().getWindow()).close();
    }


    public void enterPopust() {
    }

    public void clickAddClient() {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setLocation(getClass().getResource("Res/clients.fxml"));
            Parent root = (Parent)fxmlLoader.load();
            ClientsController controller = (ClientsController)fxmlLoader.getController();
            Scene scene = new Scene(root);
            Stage stage = new Stage();
            stage.setTitle("Внесување Клиенти/Комитенти");
            stage.setScene(scene);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.show();
            // Registered after show(), which does not block. On hiding, the list is reloaded from
            // Main.con and the client reported by the editor is selected.
            stage.setOnHiding(event -> {
                clientBox.setItems(FXCollections.observableArrayList(Main.con.getClients()));
                clientBox.getSelectionModel().select(controller.getClient());
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void clickMinimize() {
    }

    public void clickMaximize() {
    }

    public void clickClose() {
        customCloseBtn.getScene().getWindow().hide();
    }

    public void escPressed(KeyEvent keyEvent) {
        if (keyEvent.getCode() == KeyCode.ESCAPE){
            customCloseBtn.getScene().getWindow().hide();
        }
    }
}
