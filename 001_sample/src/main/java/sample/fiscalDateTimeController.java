/*
 * Offers the current time plus five seconds as editable day, month, two-digit year, hour, minute
 * and second fields. On save it writes them as one line into PF500.in and starts FISCAL32.exe. The
 * value from Main.con.checkFiscal() picks the format: "1" always writes the "$" prefix and a
 * trailing tab, "2" and "4" to "7" toggle the prefix and add no tab, and any other value writes
 * nothing. The window is then hidden unless a SQLException is raised.
 */
package sample;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.SQLException;
import java.time.ZonedDateTime;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class fiscalDateTimeController {

    @FXML
    TextField dayTxt, monthTxt, yearTxt, hourTxt, minuteTxt, secondTxt;

    @FXML
    Button btnSave;

    public void initialize(){
        // The year field keeps the last two digits of the year, while the other fields are
        // zero-padded to two places.
        ZonedDateTime now = ZonedDateTime.now().plusSeconds(5);

        dayTxt.setText(String.format("%02d", now.getDayOfMonth()));
        monthTxt.setText(String.format( "%02d", now.getMonthValue()));

        yearTxt.setText(String.valueOf(now.getYear()).substring(2,4));

        hourTxt.setText(String.format("%02d", now.getHour()));
        minuteTxt.setText(String.format("%02d", now.getMinute()));
        secondTxt.setText(String.format("%02d", now.getSecond()));
    }

    public void clickSave() {
        try {
            String fiscalId = Main.con.checkFiscal();

            switch (fiscalId) {
                case "1":
                    try {

                        // Setting etq to "#" first means the toggle below always turns it into "$"
                        // for this case.
                        Main.etq = "#";
                        Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("PF500.in"), "Cp1252"));

                        switch (Main.etq) {
                            case "$" -> Main.etq = "#";
                            default -> Main.etq = "$";
                        }
                        // The line reads etq, "=", DD-MM-YY, a space, HH:MM:SS, and then a tab.
                        String line = Main.etq + '=' + dayTxt.getText() + "-" + monthTxt.getText() + "-" + yearTxt.getText() + " " +
                                hourTxt.getText() + ":" + minuteTxt.getText() + ":" + secondTxt.getText() + '\t';
                        out.write(line);
                        out.flush();
                        out.close();

                        InputStreamReader isr = new InputStreamReader(new FileInputStream("PF500.in"));

                        isr.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A write failure leaves the switch, so FISCAL32.exe isn't started, but
                        // the window still closes.
                        break;
                    }


                    // exec starts the program and returns without waiting for it to finish.
                    Runtime.getRuntime().exec("FISCAL32.exe");

                    break;


                case "2", "4", "5", "6", "7":

                    try {
                        Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("PF500.in"), "Cp1252"));

                        // Main.etq alternates between "$" and "#" on each save, and any value
                        // other than "$" becomes "$".
                        switch (Main.etq) {
                            case "$" -> Main.etq = "#";
                            default -> Main.etq = "$";
                        }

                        String line = Main.etq + '=' + dayTxt.getText() + "-" + monthTxt.getText() + "-" + yearTxt.getText() + " " +
                                hourTxt.getText() + ":" + minuteTxt.getText() + ":" + secondTxt.getText();

                        out.write(line);
                        out.flush();
                        out.close();

                        InputStreamReader isr = new InputStreamReader(new FileInputStream("PF500.in"));

                        isr.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        break;
                    }


                    Runtime.getRuntime().exec("FISCAL32.exe");

                    break;


            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            // Rethrown unchecked, so the window isn't hidden.
            throw new RuntimeException(e);
        }

        btnSave.getScene().getWindow().hide();

    }

    /**
     * ESC closes the dialog without writing anything.
     */
    public void escPressed(KeyEvent e){
        if (e.getCode() == KeyCode.ESCAPE){
            btnSave.getScene().getWindow().hide();
        }
    }

}
