/*
 * Runs a loyalty dialog for one bill. Typing a barcode looks up a member through Main.con, fills
 * the info fields, and derives a 5% bonus and a default points redemption from the bill total
 * fetched by sector and id. The add and pay actions (buttons, F5, F7) either credit bonus or debit
 * pointsUsed through Main.con. They hand the discount to SmetkaButtonHandler.touchController,
 * trigger a receipt or invoice, and hide the window. setSectorAndId has to run before a barcode is
 * entered, because the lookup listener reads sector and id.
 */
package sample;

import java.sql.SQLException;
import java.text.ParseException;

import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;

import sample.Objects.LoyaltyUser;

public class LoyaltyController {

    @FXML
    TextField barcodeTxt;

    @FXML
    Button btnAddNewUser, btnAddPoints, btnPayPoints, btnPayPointsFaktura, btnChangeUser, btnSaveUser, btnAddPointsFaktura;

    @FXML
    TextField nameLbl, barcodeLbl, pointsLbl, smetkaLbl, sumLbl;

    @FXML
    VBox infoPane, scene;

    String sector;
    int id;
    @FXML
    Label plusLbl, minusLbl;
    /**
     * total and bonus come from the last matching lookup; pointsUsed is the amount the pay actions
     * debit and pass to setLoyalty, kept in step with minusLbl.
     */
    double bonus = 0.0, total = 0.0, pointsUsed = 0.0;

    LoyaltyUser lUser;
    /**
     * Guards against registering the amount-field listener again on later matches, which would
     * stack duplicate listeners on sumLbl.
     */
    boolean sumListenerAdded = false;

    public void initialize() {

        // Fires on every change of the barcode text, so each keystroke runs a database lookup and
        // re-renders the form.
        barcodeTxt.textProperty().addListener((observable, oldValue, newValue) -> {
            lUser = Main.con.getLoyalUser(newValue);
            // A member found: the bill total is read and all derived values are recomputed, e.g.
            // total 200.0 gives bonus 10.0.
            if (lUser.check) {
                try {
                    total = Main.con.selectSmetkaSumById(sector, id);
                    // bonus points are 5% of the bill total
                    bonus = total * 0.05;
                    infoPane.setVisible(true);
                    nameLbl.setText(lUser.getName());
                    nameLbl.setEditable(false);
                    barcodeLbl.setText(lUser.getBarcode());
                    barcodeLbl.setEditable(false);
                    pointsLbl.setText(String.valueOf(lUser.getPoints()));
                    pointsLbl.setEditable(false);
                    smetkaLbl.setText(total + Main.currency);
                    smetkaLbl.setEditable(false);
                    smetkaLbl.setDisable(false);
                    sumLbl.setDisable(false);
                    btnChangeUser.setDisable(false);
                    plusLbl.setText("+" + bonus + " Поени");

                    // The default redemption is the smaller of balance and total: 300 points
                    // against a 120 total gives 120; 80 points gives 80. Writing sumLbl also fires
                    // the amount listener once it is registered.
                    if (lUser.getPoints() > total) {
                        minusLbl.setText("-" + total + " Поени");
                        sumLbl.setText(String.valueOf(total));
                    } else {
                        minusLbl.setText("-" + lUser.getPoints() + " Поени");
                        sumLbl.setText(String.valueOf(lUser.getPoints()));
                    }

                    // Parses the value just written so pointsUsed matches minusLbl even on the
                    // first match, before the amount listener exists.
                    pointsUsed = Double.parseDouble(sumLbl.getText());

                    // Locks barcode entry so the matched member stays loaded until clickSaveUser
                    // clears and re-enables it.
                    barcodeTxt.setDisable(true);
                    btnAddNewUser.setDisable(true);
                    btnAddPoints.setDisable(false);
                    btnAddPointsFaktura.setDisable(false);
                    btnPayPoints.setDisable(false);
                    btnPayPointsFaktura.setDisable(false);

                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }

                // The first time a member matches, this listener is added and then recomputes
                // pointsUsed on each edit of the amount field.
                if (!sumListenerAdded) {
                sumListenerAdded = true;
                sumLbl.textProperty().addListener((sumObservable, sumOldValue, sumNewValue) -> {
                    // Empty text counts as zero; other non-numeric text makes parseDouble throw
                    // NumberFormatException inside the listener.
                    double sum = 0.0;
                    double points = lUser.getPoints();
                    if (!sumNewValue.equals(""))
                        sum = Double.parseDouble(sumNewValue);

                    // Traced with total 120: points 50 and sum 60 take the first branch, giving
                    // 50. Points 200 and sum 150 take the second, giving 120. Points 200 and sum
                    // 250 fall to the third, giving 120. Sum 30 lands in the last, giving 30.
                    if (sum >= points && points <= total) {
                        pointsUsed = points;
                        minusLbl.setText("-" + pointsUsed + " Поени");
                    } else if (sum >= total && sum <= points) {
                        pointsUsed = total;
                        minusLbl.setText("-" + pointsUsed + " Поени");
                    } else if (sum >= total) {
                        pointsUsed = total;
                        minusLbl.setText("-" + pointsUsed + " Поени");
                    } else {
                        pointsUsed = sum;
                        minusLbl.setText("-" + pointsUsed + " Поени");
                    }
                });
                }
            } else if (newValue.length() >= 6) {
                infoPane.setVisible(true);
                smetkaLbl.setDisable(true);
                sumLbl.setDisable(true);
            } else {
                infoPane.setVisible(false);
                nameLbl.clear();
                nameLbl.setEditable(true);
                barcodeLbl.clear();
                barcodeLbl.setEditable(true);
                pointsLbl.clear();
                pointsLbl.setEditable(true);
                smetkaLbl.clear();
                smetkaLbl.setDisable(true);
                sumLbl.setDisable(true);
                btnChangeUser.setDisable(true);
                barcodeTxt.setDisable(false);
                btnAddNewUser.setDisable(false);
                btnAddPoints.setDisable(true);
                btnAddPointsFaktura.setDisable(true);
                btnPayPoints.setDisable(true);
                btnPayPointsFaktura.setDisable(true);
            }
        });

        // Confirms with resource-bundle text, then sets the discount before printReceipt so the
        // receipt carries it. The debit is written after the window hides, and only when YES is
        // chosen.
        scene.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            if (event.getCode() == KeyCode.F5 && !btnPayPoints.isDisabled()) {
                Alert al = new Alert(Alert.AlertType.CONFIRMATION, Main.resources.getString("smetka.printFiscal.question"),
                        new ButtonType[]{ButtonType.YES, ButtonType.NO, ButtonType.CANCEL});
                al.setTitle(Main.resources.getString("print.report.title"));
                al.setHeaderText(null);
                al.setContentText(Main.resources.getString("smetka.printFiscal.question"));

                al.showAndWait();

                if (al.getResult() == ButtonType.YES) {
                    try {
                        SmetkaButtonHandler.touchController.setLoyalty(pointsUsed);
                        SmetkaButtonHandler.touchController.printReceipt();
                        btnAddNewUser.getScene().getWindow().hide();
                        Main.con.updateLoyaltyPoints(lUser, -pointsUsed);
                    } catch (SQLException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        });

        // Same payment path for an invoice via clickFaktura, without a confirmation dialog; the
        // debit follows the invoice call, and any exception is rethrown unchecked.
        scene.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            if (event.getCode() == KeyCode.F7 && !btnPayPointsFaktura.isDisabled()) {
                try {
                    SmetkaButtonHandler.touchController.setLoyalty(pointsUsed);
                    SmetkaButtonHandler.touchController.clickFaktura();
                    Main.con.updateLoyaltyPoints(lUser, -pointsUsed);
                    btnAddNewUser.getScene().getWindow().hide();

                } catch (SQLException e) {
                    throw new RuntimeException(e);
                } catch (ParseException e) {
                    throw new RuntimeException(e);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });


        btnSaveUser.addEventHandler(MouseEvent.ANY, new CustomWhiteMouseHandler());
        btnChangeUser.addEventHandler(MouseEvent.ANY, new CustomWhiteMouseHandler());
        btnAddPoints.addEventHandler(MouseEvent.ANY, new CustomWhiteMouseHandler());
        btnAddPointsFaktura.addEventHandler(MouseEvent.ANY, new CustomWhiteMouseHandler());

        btnPayPointsFaktura.addEventHandler(MouseEvent.ANY, new CustomLightGreenMouseHandler());
        btnPayPoints.addEventHandler(MouseEvent.ANY, new CustomLightGreenMouseHandler());
        btnAddNewUser.addEventHandler(MouseEvent.ANY, new CustomWhiteMouseHandler());

    }

    /**
     * Sector and id feed selectSmetkaSumById in the barcode listener, so they must be set before
     * the user can type a barcode.
     */
    public void setSectorAndId(String sector, int id) {
        this.sector = sector;
        this.id = id;
    }

    /**
     * Credits bonus, not pointsUsed, to the matched member before closing and printing; NO or
     * CANCEL leaves points and bill untouched.
     */
    public void clickAdd() throws SQLException {
        Alert al = new Alert(Alert.AlertType.CONFIRMATION, "Внимание!!!",
                new ButtonType[]{ButtonType.YES, ButtonType.NO, ButtonType.CANCEL});
        al.setTitle("Внимаие!!!");
        al.setHeaderText(null);
        al.setContentText("Дали да додадете '" + bonus + "' поени кај овој корисник и да испечатите фискална сметка?");
        al.showAndWait();
        if (al.getResult() == ButtonType.YES) {
            Main.con.updateLoyaltyPoints(lUser, bonus);
            btnAddNewUser.getScene().getWindow().hide();
            SmetkaButtonHandler.touchController.printReceipt();
        }
    }

    /**
     * Invoice variant of clickAdd: the credit is written before clickFaktura, so a failure in the
     * invoice step still leaves the points added.
     */
    public void clickAddFaktura() throws Exception {
        Alert al = new Alert(Alert.AlertType.CONFIRMATION, "Внимание!!!",
                new ButtonType[]{ButtonType.YES, ButtonType.NO, ButtonType.CANCEL});
        al.setTitle("Внимаие!!!");
        al.setHeaderText(null);
        al.setContentText("Дали да додадете '" + bonus + "' поени кај овој корисник и да испечатите фактурна испратница?");
        al.showAndWait();
        if (al.getResult() == ButtonType.YES) {
            Main.con.updateLoyaltyPoints(lUser, bonus);
            SmetkaButtonHandler.touchController.clickFaktura();
            btnAddNewUser.getScene().getWindow().hide();
        }
    }

    /**
     * setLoyalty runs first so printReceipt applies the discount; the balance is reduced by
     * passing the negated pointsUsed to updateLoyaltyPoints.
     */
    public void clickPay() throws SQLException {
        Alert al = new Alert(Alert.AlertType.CONFIRMATION, "Внимание!!!",
                new ButtonType[]{ButtonType.YES, ButtonType.NO, ButtonType.CANCEL});
        al.setTitle("Внимаие!!!");
        al.setHeaderText(null);
        al.setContentText("Дали сакате а искористите '" + pointsUsed + "' поени \nи да испечатите фискална сметка?");
        al.showAndWait();
        if (al.getResult() == ButtonType.YES) {
            SmetkaButtonHandler.touchController.setLoyalty(pointsUsed);
            Main.con.updateLoyaltyPoints(lUser, -pointsUsed);
            btnAddNewUser.getScene().getWindow().hide();
            SmetkaButtonHandler.touchController.printReceipt();
        }
    }

    /**
     * Invoice variant of clickPay: the debit is written before clickFaktura runs, and the window
     * hides only after it returns.
     */
    public void clickPayFaktura() throws Exception {
        Alert al = new Alert(Alert.AlertType.CONFIRMATION, "Внимание!!!",
                new ButtonType[]{ButtonType.YES, ButtonType.NO, ButtonType.CANCEL});
        al.setTitle("Внимаие!!!");
        al.setHeaderText(null);
        al.setContentText("Дали сакате а искористите '" + pointsUsed + "' поени \nи сметката да биде на фактура?");
        al.showAndWait();
        if (al.getResult() == ButtonType.YES) {
            SmetkaButtonHandler.touchController.setLoyalty(pointsUsed);
            Main.con.updateLoyaltyPoints(lUser, -pointsUsed);
            SmetkaButtonHandler.touchController.clickFaktura();
            btnAddNewUser.getScene().getWindow().hide();
        }
    }

    /**
     * Requires non-empty name and barcode. Blank points are stored as 0.0, while non-numeric
     * points make parseDouble throw. The dialog stays open after the insert.
     */
    public void clickAddNewUser() {

        if (barcodeLbl.getText().equals("") || nameLbl.getText().equals("")) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Грешка!");
            alert.setContentText("Пополнете ги полињата за Име и Баркод!!!");
            alert.showAndWait();
        } else {
            // Starts from a zero-id user and fills it from the editable fields shown after an
            // unmatched lookup.
            LoyaltyUser user = new LoyaltyUser(0, "", "", 0.0);
            user.setBarcode(barcodeLbl.getText());
            user.setName(nameLbl.getText());
            if (!pointsLbl.getText().equals("")) {
                user.setPoints(Double.parseDouble(pointsLbl.getText()));
            } else {
                user.setPoints(0.0);
            }
            Main.con.insertLoyaltyUser(user);
        }
    }

    public static double pointsDeduction() {
        double deduction = 0.0;
        return deduction;
    }

    /**
     * Any control's scene leads to this dialog's window; btnAddNewUser is only the route to it.
     */
    public void escPressed(KeyEvent keyEvent) {
        if (keyEvent.getCode() == KeyCode.ESCAPE) {
            btnAddNewUser.getScene().getWindow().hide();
        }
    }

    /**
     * Disables every bill action and amount field so no payment can use stale values during
     * editing. Only name and points become editable; the barcode field stays read-only.
     */
    public void clickChangeUser() {
        sumLbl.setDisable(true);
        smetkaLbl.setDisable(true);
        btnPayPoints.setDisable(true);
        btnPayPointsFaktura.setDisable(true);
        btnAddPoints.setDisable(true);
        btnAddPointsFaktura.setDisable(true);
        nameLbl.requestFocus();
        nameLbl.setEditable(true);
        pointsLbl.setEditable(true);
        btnSaveUser.setDisable(false);
    }

    /**
     * Rebuilds the member from the fields with id 0; the points text must parse as a number, or
     * parseDouble throws before anything is saved.
     */
    public void clickSaveUser() {
        LoyaltyUser user = new LoyaltyUser(0, "", "", 0.0);
        user.setName(nameLbl.getText());
        user.setPoints(Double.parseDouble(pointsLbl.getText()));
        user.setBarcode(barcodeLbl.getText());

        Main.con.updateLoyaltyUser(user);

        btnChangeUser.setDisable(true);
        btnSaveUser.setDisable(true);
        // Clearing fires the barcode listener with empty text, and re-enabling lets the next code
        // be typed.
        barcodeTxt.clear();
        barcodeTxt.setDisable(false);
    }
}
