/*
 * Controller for a user-management window. It lists users through Main.con, creates new users,
 * edits a selected user's name and priority, deletes users, and opens a separate password-change
 * window. After every create, update or delete it calls getUserDataList with the logged-in user's
 * priority again and refills userTable, so the table shows what the store returns, not local
 * edits. Editing has two steps: clickChange loads the selected row into the form and keeps it in
 * selectedUser, then clickSaveUser writes it back and restores the form. Rows whose priority
 * equals the logged-in user's cannot be edited or deleted.
 */
package sample;

import java.io.IOException;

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
import javafx.scene.control.ComboBox;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;

import sample.Objects.User;

public class NewUser {
    /**
     * Row chosen by clickChange. clickSaveUser changes and saves this same object, so clickChange
     * must run before save is used.
     */
    private User selectedUser;
    @FXML
    TextField imeTxt;
    /**
     * Backing list for prioritetBox, filled once in initialize.
     */
    private final ObservableList<Integer> prioriteti = FXCollections.observableArrayList();
    @FXML
    PasswordField sifraTxt;
    @FXML
    ComboBox<Integer> prioritetBox;
    @FXML
    VBox gradBoxRight, gradBoxLeft;
    @FXML
    TableView<User> userTable;
    @FXML
    TableColumn<User,String> nameUserCol;
    @FXML
    TableColumn<User,Integer> prioUserCol;
    @FXML
    Button btnVnesiUser, btnDeleteUser, btnChangePass, btnSaveUser;
    String name;
    CustomGreenMouseHandler greenMouseHandler = new CustomGreenMouseHandler();
    CustomRedMouseHandler redMouseHandler = new CustomRedMouseHandler();
    public void initialize() {
        // only priorities lower than the logged-in user's can be assigned
        for (int i=1; i<Main.user.prioritet; i++ ){
                prioriteti.add(i);
        }
        // The path is resolved relative to the sample package.
        Image image = new Image(getClass().getResourceAsStream ("Res/saveIcon.png"));
        btnSaveUser.setGraphic(new ImageView(image));

        // getUserDataList receives the logged-in user's priority, and the same call refreshes the
        // table after each change.
        ObservableList<User> list = FXCollections.observableArrayList(Main.con.getUserDataList(Main.user.prioritet));
        // PropertyValueFactory reads the cells through User's getNaziv and getPrio accessors, or
        // matching property methods, found by name.
        nameUserCol.setCellValueFactory(new PropertyValueFactory<>("naziv"));
        prioUserCol.setCellValueFactory(new PropertyValueFactory<>("prio"));
        userTable.getItems().addAll(list);
        prioritetBox.setItems(prioriteti);
        prioritetBox.getSelectionModel().selectFirst();
        Tooltip tt = new Tooltip();
        tt.setText("Зачувајте ги промените");
        DropShadow shadow = new DropShadow();
        shadow.setColor(Color.color(0.4, 0.5, 0.5));
        shadow.setRadius(20);

        btnSaveUser.setTooltip(tt);
        // MouseEvent.ANY passes every mouse event type on the button to the handler, such as
        // enter, exit and press.
        btnSaveUser.addEventHandler(MouseEvent.ANY,greenMouseHandler);
        btnDeleteUser.addEventHandler(MouseEvent.ANY,redMouseHandler);
        // Escape closes the window once the scene is available
        Platform.runLater(() -> {
            Scene scene = btnSaveUser.getScene();

            // A filter runs in the capture phase, so Escape reaches it before a focused control
            // such as the combo box can consume the key.
            scene.addEventFilter(javafx.scene.input.KeyEvent.KEY_PRESSED, keyEvent -> {
                if (keyEvent.getCode().equals(KeyCode.ESCAPE)) {
                    btnSaveUser.getScene().getWindow().hide();
                }
            });
        });
    }

    public void clickVnesiUser() {
        // Only the two text fields are checked. The priority normally has a value because
        // selectFirst runs whenever the box is reset.
        if (!imeTxt.getText().equals("") && !sifraTxt.getText().equals("")){
            // The constructor arguments are placeholders; the fields set next carry the real name,
            // password and priority.
            User newUser = new User(0,"",0,null);
            newUser.name = imeTxt.getText();
            newUser.pass = sifraTxt.getText();
            // String.valueOf turns the Integer into text and parseInt reads it back. A null
            // selection becomes the text "null", and parseInt then throws NumberFormatException.
            newUser.prioritet = Integer.parseInt(String.valueOf(prioritetBox.getValue()));
            Main.con.createUser(newUser);
            ObservableList<User> list = FXCollections.observableArrayList(Main.con.getUserDataList(Main.user.prioritet));
            userTable.getItems().clear();
            userTable.getItems().addAll(list);
            // Clearing the form and selecting the lowest priority again readies it for the next
            // entry.
            sifraTxt.setText("");
            imeTxt.setText("");
            prioritetBox.getSelectionModel().selectFirst();
        }
        else {
            Alert al = new Alert(Alert.AlertType.WARNING);
            al.setTitle("Погрешна операција!");
            al.setHeaderText("Пополнете ги сите полиња!");
            al.showAndWait();
            sifraTxt.requestFocus();
        }
    }

    public void clickChange() {
        int index = userTable.getSelectionModel().getSelectedIndex();
        // With no row selected the index is -1, and nothing happens.
        if (index < 0) {
            return;
        }
        selectedUser = userTable.getItems().get(index);
        // Only a priority equal to the logged-in user's is refused here; which rows appear at all
        // is decided by the list query.
        if (selectedUser.getPrio() == Main.user.prioritet){
            Alert a = new Alert(Alert.AlertType.WARNING);
            a.setTitle("Внимание!!!");
            a.setHeaderText(null);
            a.setContentText("Дозволено е промена исклучиво\nна корисници со помал приоритет од вашиот");
            a.showAndWait();
        }else {
            name = selectedUser.getNaziv();
            imeTxt.setText(selectedUser.getNaziv());
            prioritetBox.setValue(selectedUser.getPrio());
            // The password is not edited in this mode. The field shows a mask and is disabled, and
            // insert is disabled so the loaded values can't be added as a new user until save
            // restores the form.
            sifraTxt.setText("******");
            sifraTxt.setDisable(true);
            btnVnesiUser.setDisable(true);
            btnSaveUser.setDisable(false);
        }
    }
    public void clickSaveUser(){
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION, "Дали сакате да ги зачувате\n промените кај овој корисник?",
                ButtonType.YES,ButtonType.NO,ButtonType.CANCEL);
        alert.setTitle("Внимание!");
        alert.setHeaderText("");
        alert.showAndWait();
        // NO and CANCEL leave edit mode as it is, with save still enabled and insert still
        // disabled.
        if (alert.getResult() == ButtonType.YES){
            // The password field is not read, so selectedUser keeps the password it was loaded
            // with.
            selectedUser.name = imeTxt.getText();
            selectedUser.prioritet = Integer.parseInt(String.valueOf(prioritetBox.getValue()));
            Main.con.updateUser(selectedUser);
            btnVnesiUser.setDisable(false);
            sifraTxt.setText("");
            sifraTxt.setDisable(false);
            userTable.getItems().clear();
            ObservableList<User> list = FXCollections.observableArrayList(Main.con.getUserDataList(Main.user.prioritet));
            nameUserCol.setCellValueFactory(new PropertyValueFactory<>("naziv"));
            prioUserCol.setCellValueFactory(new PropertyValueFactory<>("prio"));
            userTable.getItems().addAll(list);
            imeTxt.setText("");
            sifraTxt.setText("");
            prioritetBox.getSelectionModel().selectFirst();
            btnSaveUser.setDisable(true);
        }
    }

    /**
     * Enter moves focus along a chain: password to name, name to priority, priority to the insert
     * button.
     */
    public void enterPassword(KeyEvent keyEvent) {
        if (keyEvent.getCode() == KeyCode.ENTER)  {
            imeTxt.requestFocus();
        }
    }

    public void enterName(KeyEvent keyEvent) {
        if (keyEvent.getCode() == KeyCode.ENTER)  {
            prioritetBox.requestFocus();
        }
    }

    public void enterPrioritet(KeyEvent keyEvent) {
        if (keyEvent.getCode() == KeyCode.ENTER)  {
            btnVnesiUser.requestFocus();
        }
    }

    public void enterVnesi(KeyEvent keyEvent) {
        if (keyEvent.getCode() == KeyCode.ENTER)  {
            // Same insert path as clickVnesiUser, triggered by Enter while the insert button has
            // focus.
            if (!imeTxt.getText().equals("") && !sifraTxt.getText().equals("")){
                User localUser = new User(0,"",0,null);
                localUser.name = imeTxt.getText();
                localUser.pass = sifraTxt.getText();
                localUser.prioritet = Integer.parseInt(String.valueOf(prioritetBox.getValue()));
                Main.con.createUser(localUser);
                ObservableList<User> list = FXCollections.observableArrayList(Main.con.getUserDataList(Main.user.prioritet));
                userTable.getItems().clear();
                userTable.getItems().addAll(list);
                sifraTxt.setText("");
                imeTxt.setText("");
                prioritetBox.getSelectionModel().selectFirst();
            }
            else {
                Alert al = new Alert(Alert.AlertType.WARNING);
                al.setTitle("Погрешна операција!");
                al.setHeaderText("Пополнете ги сите полиња!");
                al.showAndWait();
                sifraTxt.requestFocus();
            }
        }
    }

    public void clickDelete() {
        if(!userTable.getSelectionModel().isEmpty()) {
            // The confirmation comes before the priority check, so the user confirms first and
            // only then may see the refusal.
            Alert al = new Alert(Alert.AlertType.CONFIRMATION, "Внимание!!!", ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
            al.setTitle("Внимание!!!");
            al.setHeaderText(null);
            al.setContentText("Дали сакате да го избришете овој корисник?");
            al.showAndWait();
            if (al.getResult() == ButtonType.YES) {
                int index = userTable.getSelectionModel().getSelectedIndex();
                User localUser = userTable.getItems().get(index);
                if (localUser.getPrio() == Main.user.prioritet) {
                    Alert a = new Alert(Alert.AlertType.WARNING);
                    a.setTitle("Внимание!!!");
                    a.setHeaderText(null);
                    a.setContentText("Дозволено е бришење исклучиво\nна корисници со помал приоритет од вашиот");
                    a.showAndWait();
                } else {
                    Main.con.deleteUser(localUser);
                }
                // The table is reloaded whether or not the delete took place.
                ObservableList<User> list = FXCollections.observableArrayList(Main.con.getUserDataList(Main.user.prioritet));
                userTable.getItems().clear();
                userTable.getItems().addAll(list);
            }
        }
    }

    public void clickChangePass() throws IOException {
        FXMLLoader fxmlLoader = new FXMLLoader();
        fxmlLoader.setLocation(getClass().getResource("Res/changePassword.fxml"));
        Parent root = fxmlLoader.load();
        Scene scene = new Scene(root);
        Stage stage = new Stage();
        stage.setScene(scene);
        // APPLICATION_MODAL blocks input to the app's other windows. show returns at once, so this
        // method does not wait for the password window to close.
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.show();
    }

    /**
     * An IOException from loading the FXML passes on to the caller.
     */
    public void enterChangePass(KeyEvent event) throws IOException {
        if (event.getCode() == KeyCode.ENTER){
            clickChangePass();
        }
    }
}
