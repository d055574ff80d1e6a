/*
 * Collects a from-date and a to-date as two-character day, month and year fields and sends one of
 * two report commands for that range. Pressing Enter in a field checks for exactly two characters,
 * moves focus along the chain and appends the value to builderFrom or builderTo; the to-year step
 * finally enables the print buttons. Either print handler asks Main.con for a fiscal id, writes
 * one line holding both dates to a command file whose name, encoding and layout depend on that id,
 * and then starts an external executable. For every id except "3", the line begins with the shared
 * Main.etq marker, which each print flips to a new value.
 */
package sample;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;

import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class PeriodicenController {

    @FXML
    VBox buttonBox;
    @FXML
    HBox odBox;
    @FXML
    HBox doBox;
    @FXML
    TextField odDenTxt;
    @FXML
    TextField odMesecTxt;
    @FXML
    TextField odGodinaTxt;
    @FXML
    TextField doDenTxt;
    @FXML
    TextField doMesecTxt;
    @FXML
    TextField doGodinaTxt;


    /**
     * Hold the from and to dates as six characters, day, month, year, built step by step by the
     * Enter handlers; both print handlers clear them when they finish normally.
     */
    StringBuilder builderFrom = new StringBuilder();
    StringBuilder builderTo = new StringBuilder();

    public void initialize(){
        // Listener is registered but performs no action
        odDenTxt.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) ->{
        });
        // Any change to a date field disables the print buttons until the to-year is confirmed again.
        for (TextField field : new TextField[]{odDenTxt, odMesecTxt, odGodinaTxt, doDenTxt, doMesecTxt, doGodinaTxt}) {
            field.textProperty().addListener((obs, oldText, newText) -> buttonBox.setDisable(true));
        }

    }

    /**
     * Counts characters only, so "ab" passes as well as "07"; returns false as soon as one of the
     * six fields is not exactly two characters long.
     */
    private boolean datesComplete(){
        for (TextField field : new TextField[]{odDenTxt, odMesecTxt, odGodinaTxt, doDenTxt, doMesecTxt, doGodinaTxt}) {
            if (field.getText().length() != 2) {
                return false;
            }
        }
        return true;
    }

    public void clickPrintSkraten(){
        try {

            // Only the ids handled below produce output; any other value matches no case, so
            // nothing is written or started, but the builders are still cleared at the end.
            String fiscalId = Main.con.checkFiscal();
            // Relative to the working directory; Files.newOutputStream with no options creates the
            // file or truncates it, so each print replaces the previous command.
            Path path = Paths.get("PF500.in");

            switch (fiscalId){
                case "1":
                    try {
                        // Ids "1", "2" and "7" in this handler are written as Cp1251; every other
                        // case in this file uses Cp1252.
                        Writer out = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(path), "Cp1251"));


                        // Main.etq is shared state that flips on every print, so two commands in a
                        // row never start with the same marker; for example "$" becomes "#", and
                        // the next print turns "#" back into "$".
                        if("$".equals(Main.etq)){
                            Main.etq ="#";
                        }else{
                            Main.etq ="$";
                        }
                        // With dates 01-02-23 and 31-03-23 and the marker now "#", this writes
                        // "#^0\t01-02-23\t31-03-23\t", dashes inside each date and a tab after
                        // each part.
                        String line1 = Main.etq + "^0" + '\t' + odDenTxt.getText() + "-" + odMesecTxt.getText() + "-" + odGodinaTxt.getText() + '\t' + doDenTxt.getText() + "-" + doMesecTxt.getText() + "-" + doGodinaTxt.getText() + '\t';

                        out.write(line1);
                        out.flush();
                        out.close();
                        // The file is reopened and closed without being read; if it cannot be
                        // opened, the IOException returns before the executable is started.
                        InputStreamReader isr = new InputStreamReader(Files.newInputStream(path));
                        isr.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }

                    // If writing the file failed, the IOException above is printed and the
                    // program is not started.
                    Runtime.getRuntime().exec("FISCAL32.exe");
                    break;
                case "7":
                case"2":
                    try {
                        Writer out = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(path), "Cp1251"));

                        if("$".equals(Main.etq)){
                            Main.etq ="#";
                        }else{
                            Main.etq ="$";
                        }
                        // Same range and marker give "#O010223,310323": each date as six digits
                        // with a comma between them and no trailing separator.
                        String line1 = Main.etq + "O" + odDenTxt.getText() + odMesecTxt.getText() + odGodinaTxt.getText() + "," + doDenTxt.getText() + doMesecTxt.getText() + doGodinaTxt.getText();
                        out.write(line1);
                        out.flush();
                        out.close();
                        InputStreamReader isr = new InputStreamReader(Files.newInputStream(path));
                        isr.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                    Runtime.getRuntime().exec("FISCAL32.exe");
                    break;
                case "6":
                case"4":
                    try {
                        Writer out = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(path), "Cp1252"));

                        // For ids "6" and "4", the marker alternates between "$" and "!"; a "#"
                        // left behind by another id counts as not "$" and becomes "$".
                        switch (Main.etq){
                            case "$":
                                Main.etq = "!";
                                break;
                            default:
                                Main.etq = "$";
                        }

                        String line1 = Main.etq + "O" + odDenTxt.getText() + odMesecTxt.getText() + odGodinaTxt.getText() + "," + doDenTxt.getText() + doMesecTxt.getText() + doGodinaTxt.getText();
                        out.write(line1);
                        out.flush();
                        out.close();
                        InputStreamReader isr = new InputStreamReader(Files.newInputStream(path));
                        isr.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }

                    Runtime.getRuntime().exec("DAVID32.exe");
                    break;
                case "5":
                    try {
                        // Id "5" writes TEMP.txt instead of PF500.in, with the same line layout as
                        // ids "6" and "4", and then starts a different executable.
                        Path path1 = Paths.get("TEMP.txt");
                        Writer out = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(path1), "Cp1252"));
                        switch (Main.etq){
                            case "$":
                                Main.etq = "#";
                                break;
                            default:
                                Main.etq = "$";
                        }

                        String line1 = Main.etq + "O" + odDenTxt.getText() + odMesecTxt.getText() + odGodinaTxt.getText() + "," + doDenTxt.getText() + doMesecTxt.getText() + doGodinaTxt.getText();
                        out.write(line1);
                        out.flush();
                        out.close();
                        InputStreamReader isr = new InputStreamReader(Files.newInputStream(path1));
                        isr.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }

                    Runtime.getRuntime().exec("DAVID32-Novo.exe");
                    break;
                case "3":
                    try{
                        Path path1 = Paths.get("Razvigorec.txt");
                        Writer out = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(path1), "Cp1252"));

                        // Id "3" neither reads nor changes Main.etq: the line always starts with
                        // "#P" and separates the dates with a semicolon, for example
                        // "#P010223;310323".
                        String line1 = "#P" + odDenTxt.getText() + odMesecTxt.getText() + odGodinaTxt.getText() + ";" + doDenTxt.getText() + doMesecTxt.getText() + doGodinaTxt.getText();
                        out.write(line1);
                        out.flush();
                        out.close();
                        InputStreamReader isr = new InputStreamReader(Files.newInputStream(path1));
                        isr.close();
                    }catch (IOException e){
                        e.printStackTrace();
                        return;
                    }
                    Runtime.getRuntime().exec("Razvigorec.exe");
                    break;
            }
        }catch(IOException e2){
            // Reached when checkFiscal or exec throws an IOException; unlike the inner catches, it
            // does not return, so the builders below are still cleared.
            e2.printStackTrace();
        } catch (SQLException e) {
            // A database failure is rethrown unchecked, which skips the clearing of the builders.
            throw new RuntimeException(e);
        }
        // Removes up to the first ten characters, which covers the six-character dates the Enter
        // handlers leave behind.
        builderTo.delete(0,10);
        builderFrom.delete(0,10);
    }
    /**
     * Mirrors clickPrintSkraten with a second report code: every case is written as Cp1252 through
     * FileOutputStream, which also truncates, and id "5" shares the PF500.in file and the
     * executable of ids "2" and "7" instead of having its own branch.
     */
    public void clickPrintDetalen() {
        try {
            String fiscalId = Main.con.checkFiscal();
            switch (fiscalId){
                case "1":
                    try {
                        Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("PF500.in"), "Cp1252"));


                        switch (Main.etq){
                            case "$":
                                Main.etq = "#";
                                break;
                            default:
                                Main.etq = "$";
                        }
                        // With the marker "#" and the same dates, this yields
                        // "#^1\t01-02-23\t31-03-23\t"; it differs from the other handler's "^0"
                        // line only in that code.
                        String line1 = Main.etq + "^1" + '\t' + odDenTxt.getText() + "-" + odMesecTxt.getText() + "-" + odGodinaTxt.getText() + '\t' + doDenTxt.getText() + "-" + doMesecTxt.getText() + "-" + doGodinaTxt.getText() + '\t';
                        out.write(line1);
                        out.flush();
                        out.close();
                        InputStreamReader isr = new InputStreamReader(new FileInputStream("PF500.in"));
                        isr.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }

                    Runtime.getRuntime().exec("FISCAL32.exe");
                    break;
                case "2":
                case "5":
                case "7":
                    try {

                        Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("PF500.in"), "Cp1252"));

                        switch (Main.etq){
                            case "$":
                                Main.etq = "#";
                                break;
                            default:
                                Main.etq = "$";
                        }
                        // Here the caret is followed straight by the digits, for example
                        // "#^010223,310323".
                        String line1 = Main.etq + "^" + odDenTxt.getText() + odMesecTxt.getText() + odGodinaTxt.getText() + "," + doDenTxt.getText() + doMesecTxt.getText() + doGodinaTxt.getText();
                        out.write(line1);
                        out.flush();
                        out.close();
                        InputStreamReader isr = new InputStreamReader(new FileInputStream("PF500.in"));
                        isr.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }

                    Runtime.getRuntime().exec("FISCAL32.exe");
                    break;
                case "6":
                case "4":
                    try {

                        Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("PF500.in"), "Cp1252"));

                        switch (Main.etq){
                            case "$":
                                Main.etq = "!";
                                break;
                            default:
                                Main.etq = "$";
                        }
                        String line1 = Main.etq + "^" + odDenTxt.getText() + odMesecTxt.getText() + odGodinaTxt.getText() + "," + doDenTxt.getText() + doMesecTxt.getText() + doGodinaTxt.getText();
                        out.write(line1);
                        out.flush();
                        out.close();
                        InputStreamReader isr = new InputStreamReader(new FileInputStream("PF500.in"));
                        isr.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }

                    Runtime.getRuntime().exec("DAVID32.exe");
                    break;
                case "3":
                    try{
                        Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("Razvigorec.txt"), "Cp1252"));

                        // Same "#P" line as the other handler, so for id "3" both reports write
                        // identical text to Razvigorec.txt.
                        String line1 = "#P" + odDenTxt.getText() + odMesecTxt.getText() + odGodinaTxt.getText() + ";" + doDenTxt.getText() + doMesecTxt.getText() + doGodinaTxt.getText();
                        out.write(line1);
                        out.flush();
                        out.close();
                        InputStreamReader isr = new InputStreamReader(new FileInputStream("Razvigorec.txt"));
                        isr.close();
                    }catch (IOException e){
                        e.printStackTrace();
                        return;
                    }
                    Runtime.getRuntime().exec("Razvigorec.exe");
                    break;
            }
        }catch(IOException e2){
            e2.printStackTrace();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        builderTo.delete(0,10);
        builderFrom.delete(0,10);
    }

    /**
     * Each date field has its own handler of this shape: Enter with exactly two characters moves
     * focus on and records the value, anything else shows an error alert and empties the field.
     */
    public void enterOdDen(KeyEvent event){
        if(event.getCode() == KeyCode.ENTER){
            String value = odDenTxt.getText();
            if (value.length() == 2) {
                odMesecTxt.requestFocus();
                // Appends rather than replaces, so pressing Enter twice stores "0101"; the year
                // step later trims the extra characters.
                builderFrom.append(odDenTxt.getText());
            }else{
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle("Грешка!");
                alert.setContentText("Внесете двоцифрен формат за ден!!!");
                alert.showAndWait();
                odDenTxt.clear();
            }

        }
    }

    public void enterOdMesec(KeyEvent event){
        if(event.getCode() == KeyCode.ENTER){
            String value = odMesecTxt.getText();
            if (value.length() == 2) {
                odGodinaTxt.requestFocus();
                // Inserting at index 2 needs at least two characters already in builderFrom, so
                // the day must have been confirmed first, or insert throws
                // StringIndexOutOfBoundsException.
                builderFrom.insert(2, odMesecTxt.getText());
            }else{
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle("Грешка!");
                alert.setContentText("Внесете двоцифрен формат за месец!!!");
                alert.showAndWait();
                odMesecTxt.clear();
            }

        }
    }

    public void enterOdGodina(KeyEvent event){
        if(event.getCode() == KeyCode.ENTER){
            String value = odGodinaTxt.getText();
            if (value.length() == 2) {
                // The to-date row stays disabled until a from-year is accepted.
                doBox.setDisable(false);
                doDenTxt.requestFocus();
                // Needs four characters already present; "0102" becomes "010223", and after the
                // day was confirmed twice "010201" becomes "01022301".
                builderFrom.insert(4, odGodinaTxt.getText());
                // Cuts everything past the sixth character, so "01022301" becomes "010223"; on a
                // six-character value the call removes nothing.
                builderFrom.delete(6,10);
            }else{
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle("Грешка!");
                alert.setContentText("Внесете двоцифрен формат за година!!!");
                alert.showAndWait();
                odGodinaTxt.clear();
            }

        }
    }

    public void enterDoDen(KeyEvent event){
        if(event.getCode() == KeyCode.ENTER){
            String value = doDenTxt.getText();
            if (value.length() == 2) {
                doMesecTxt.requestFocus();
                builderTo.append(doDenTxt.getText());
            }else{
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle("Грешка!");
                alert.setContentText("Внесете двоцифрен формат за ден!!!");
                alert.showAndWait();
                doDenTxt.clear();
            }

        }
    }

    public void enterDoMesec(KeyEvent event){
        if(event.getCode() == KeyCode.ENTER){
            String value = doMesecTxt.getText();
            if (value.length() == 2) {
                doGodinaTxt.requestFocus();
                builderTo.insert(2, doMesecTxt.getText());
            }else{
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle("Грешка!");
                alert.setContentText("Внесете двоцифрен формат за месец!!!");
                alert.showAndWait();
                doMesecTxt.clear();
            }

        }
    }

    /**
     * A valid to-year enables the print buttons when every date field holds two characters, the
     * final step before either report can be sent.
     */
    public void enterDoGodina(KeyEvent event){
        if(event.getCode() == KeyCode.ENTER){
            String value = doGodinaTxt.getText();
            if (value.length() == 2) {
                // Accepting the to-year alone is not enough: the buttons are enabled only if
                // datesComplete finds two characters in all six fields, and any later edit
                // disables them again through the listeners set up in initialize.
                buttonBox.setDisable(!datesComplete());
                builderTo.insert(4, doGodinaTxt.getText());
                // Keeps builderTo at six characters, just like the from-year step does for
                // builderFrom.
                builderTo.delete(6,10);
            }else{
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle("Грешка!");
                alert.setContentText("Внесете двоцифрен формат за година!!!");
                alert.showAndWait();
                doGodinaTxt.clear();
            }

        }
    }
}
