/*
 * Controller for a client-entry form that keeps its text fields, a DDV checkbox and a client table
 * in step with the store behind Main.con. Typing a code into edtSifra looks that client up and
 * fills the other fields, and giving that field focus fills in the next free code. Adding inserts
 * a client, reloads the whole list and resets the form. Editing turns the Add button into a save
 * action until one save has run, and deleting asks for confirmation first.
 */
package sample;

import java.io.IOException;
import java.sql.SQLException;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.stage.Modality;
import javafx.stage.Stage;

import sample.Objects.Client;

public class ClientsController {

    @FXML
    TextField edtSifra, edtEDB, edtName, edtAddress, edtCity, edtPostal, edtAccount;
    @FXML
    CheckBox ddvBox;
    @FXML
    TableView<Client> clientTable;
    @FXML
    TableColumn<Client, String> sifraCol, nameCol, edbCol;
    @FXML
    Button btnDelete, btnAdd, btnEdit;
    /**
     * Each insert, update and delete replaces this list with a fresh copy from the store and hands
     * it to the table, rather than editing it in place.
     */
    ObservableList<Client> clientList;
    /**
     * Holds the last client built by clickAdd or picked for deletion; it is null until one of
     * those runs, and getClient returns it.
     */
    Client client;

    public void initialize() {
        // Every change to the code text runs this lookup, including changes made by this
        // controller. That is why clickEdit sets the code first: its later setText calls then
        // override what the lookup wrote.
        edtSifra.textProperty().addListener((observable, oldValue, newValue) -> {
            Client client = Main.con.searchSifraClient(newValue);
            edtEDB.setText(client.getEdb());
            edtName.setText(client.getName());
            edtAddress.setText(client.getAddress());
            edtCity.setText(client.getCity());
            edtPostal.setText(client.getPostal());
            edtAccount.setText(client.getAccount());
            ddvBox.setSelected(client.isDdvObvrznik());
        });
        // Whenever the field gains focus, its text is replaced with the next code from the store,
        // which in turn fires the lookup above. The SQLException is wrapped because a listener
        // cannot throw checked exceptions.
        edtSifra.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                try {
                    edtSifra.setText(Main.con.getNextSifra());
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // Putting back oldValue fires this listener again, but with text that is within the limit,
        // so it does not loop. For example, pasting 45 characters into a 10-character name shows
        // the alert and restores the 10 characters.
        edtName.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue.length()>40){
                Alert al = new Alert(Alert.AlertType.ERROR);
                al.setTitle("Премногу карактери");
                al.setHeaderText("Должината за Назив на клиент е ограничена до 40 карактери!");
                al.showAndWait();
                edtName.setText(oldValue);
            }
        });
        sifraCol.setCellValueFactory(new PropertyValueFactory<>("sifra"));
        nameCol.setCellValueFactory(new PropertyValueFactory<>("name"));
        edbCol.setCellValueFactory(new PropertyValueFactory<>("edb"));
        clientList = FXCollections.observableArrayList(Main.con.getClients());
        clientTable.setItems(clientList);
        // Registering for MouseEvent.ANY hands every mouse event to the handler, which picks out
        // the types it styles.
        btnDelete.addEventHandler(MouseEvent.ANY, new CustomRedMouseHandler());

        // The scene is not yet attached while initialize runs, so the filter is added on a later
        // pulse. As a scene filter, it catches ESC whichever control has focus.
        Platform.runLater(() -> {
            Scene scene = btnAdd.getScene();
            scene.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
                if (event.getCode().equals(KeyCode.ESCAPE)) {
                    btnAdd.getScene().getWindow().hide();
                }
            });
        });

    }

    public void clickAdd() throws SQLException {
        // Only the code and the name are required; every other field may be empty.
        if (!edtSifra.getText().isEmpty() && !edtName.getText().isEmpty()) {
            client = new Client(edtEDB.getText(), edtName.getText(), edtAddress.getText(), edtCity.getText(), edtPostal.getText(), edtAccount.getText(), ddvBox.isSelected(), edtSifra.getText());
            // An empty EDB is stored as null rather than as empty text.
            if (edtEDB.getText().equals("")) {
                client.setEdb(null);
            }
            Main.con.insertClient(client);
            clientList = FXCollections.observableArrayList(Main.con.getClients());
            clientTable.setItems(clientList);
            edtEDB.clear();
            edtAccount.clear();
            edtPostal.clear();
            edtCity.clear();
            edtName.clear();
            // This returns focus to the code field and gives it the next code, which also runs the
            // lookup listener.
            edtSifra.requestFocus();
            edtSifra.setText(Main.con.getNextSifra());
            edtAddress.clear();
            ddvBox.setSelected(false);
        } else {
            Alert al = new Alert(Alert.AlertType.ERROR);
            al.setTitle("Грешка");
            al.setHeaderText("Пополнете ги сите полиња обележани со *");
            al.showAndWait();
        }
    }

    public void escPressed(KeyEvent event) {
        if (event.getCode() == KeyCode.ESCAPE) {
            edtCity.getScene().getWindow().hide();
        }
    }

    /**
     * While the table is disabled, the form is in edit mode, so firing btnAdd runs the save action
     * that clickEdit installed. Otherwise a plain add runs.
     */
    public void enterAdd(KeyEvent event) {
        if (event.getCode() == KeyCode.ENTER) {
            try {
                if (clientTable.isDisable()) {
                    btnAdd.fire();
                } else {
                    clickAdd();
                }
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public void clickDelete() {
        // With no row selected, nothing happens.
        if (!clientTable.getSelectionModel().isEmpty()) {
            Alert al = new Alert(Alert.AlertType.CONFIRMATION, "Дали сакате да го извбришете овој клиент?", ButtonType.YES, ButtonType.NO);
            al.setTitle("Внимание!");
            al.setHeaderText("Бришење клиент");
            al.showAndWait();
            // Only YES deletes; the list is then reloaded from the store.
            if (al.getResult().equals(ButtonType.YES)) {
                client = clientTable.getSelectionModel().getSelectedItem();
                Main.con.deleteClient(client);
                clientList = FXCollections.observableArrayList(Main.con.getClients());
                clientTable.setItems(clientList);
            }

        }
    }

    /**
     * Opens a modal chooser that lists clients by code and name, and blocks until it is closed.
     */
    public void clickClientList() {
        FXMLLoader fxmlLoader = new FXMLLoader();
        fxmlLoader.setResources(Main.resources);
        fxmlLoader.setLocation(getClass().getResource("Res/listOfArtikli.fxml"));

        Parent root = null;
        try {
            root = fxmlLoader.load();
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }


        ItemsList controller = fxmlLoader.getController();
        // Passes a copy of the list, so the chooser works on its own collection and not the one
        // the table shows.
        controller.setup(FXCollections.observableArrayList(clientList), Client::getSifra, Client::getName, null);


        Stage stage = new Stage();
        stage.setScene(new Scene(root));
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setTitle("Избери Клиент:");
        stage.showAndWait();


    }

    /**
     * With no row selected this returns at once. Otherwise it copies the row into the form and
     * locks the table, Edit and Delete. Add is swapped for a one-time save.
     */
    public void clickEdit() {
        Client selected = clientTable.getSelectionModel().getSelectedItem();
        if (selected == null) {
            return;
        }
        edtSifra.setText(selected.getSifra());
        edtEDB.setText(selected.getEdb());
        edtName.setText(selected.getName());
        edtAddress.setText(selected.getAddress());
        edtCity.setText(selected.getCity());
        edtPostal.setText(selected.getPostal());
        edtAccount.setText(selected.getAccount());
        ddvBox.setSelected(selected.isDdvObvrznik());
        btnAdd.setText("Зачувај ↓");
        this.btnEdit.setDisable(true);
        this.btnDelete.setDisable(true);
        this.clientTable.setDisable(true);

        // The original add action is kept so the save closure can put it back. Until that happens,
        // Add and ENTER both save.
        javafx.event.EventHandler<javafx.event.ActionEvent> addAction = btnAdd.getOnAction();
        this.btnAdd.setOnAction(event -> {
            // The updated client is built from the fields as they stand, with no required-field
            // check and an empty EDB kept as empty text. It is passed to the store together with
            // the originally selected client.
            Client updated = new Client(edtEDB.getText(), edtName.getText(), edtAddress.getText(), edtCity.getText(), edtPostal.getText(), edtAccount.getText(), ddvBox.isSelected(), edtSifra.getText());
            Main.con.updateClient(selected, updated);
            edtSifra.clear();
            edtEDB.clear();
            edtName.clear();
            edtAddress.clear();
            edtCity.clear();
            edtPostal.clear();
            edtAccount.clear();
            ddvBox.setSelected(false);
            btnEdit.setDisable(false);
            btnAdd.setText("Додади ↓");
            btnAdd.setOnAction(addAction);
            clientList = FXCollections.observableArrayList(Main.con.getClients());
            clientTable.setItems(clientList);
            btnDelete.setDisable(false);
            clientTable.setDisable(false);


        });

    }

    public Client getClient() {
        return client;
    }

}
