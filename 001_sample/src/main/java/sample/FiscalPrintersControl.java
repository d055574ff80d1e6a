/*
 * Lets the user pick a fiscal printer model and a COM port. It stores the label's leading code
 * through Main.con.setFiscal, writes a port settings INI file in the working directory, then hides
 * the window. The code is read back with checkFiscal before writing, so the file format follows
 * what the connection returns rather than the combo box. Enter moves focus from the printer box to
 * the port box to the button and then runs the selection, while Escape closes without saving.
 */
package sample;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.sql.SQLException;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;

public class FiscalPrintersControl {

    @FXML
    Button btnSelect;
    @FXML
    ComboBox fiscalBox, portBox;

    /**
     * Each label starts with a one-digit code and a dot, and clickSelect keeps only the first
     * character, so the third label yields "3".
     */
    private final ObservableList<String> fiscalPrinters = FXCollections.observableArrayList(
            "1. Synergy SY25, SY55",
            "2. Synergy PF550",
            "3. Duna - Razvigorec (Vardarec)",
            "4. David FX1200|1300/ Duna - Severec/Pelisterec",
            "5. David - FP/David S/David M",
            "6. Elektrosoft - Рачен",
            "7. Synergy PF700",
            "8. Северец"
    );

    private final ObservableList<String> ports = FXCollections.observableArrayList("COM1", "COM2", "COM3", "COM4",
            "COM5", "COM6", "COM7", "COM8", "COM9");

    CustomGreenMouseHandler greenMouseHandler = new CustomGreenMouseHandler();

    public void initialize() {
        fiscalBox.setItems(fiscalPrinters);
        fiscalBox.getSelectionModel().selectFirst();
        portBox.setItems(ports);
        portBox.getSelectionModel().selectFirst();

        btnSelect.addEventHandler(MouseEvent.ANY, greenMouseHandler);

        // The listener fires on both focus gain and focus loss and always applies the same style,
        // so the button keeps the green gradient after its first focus change.
        btnSelect.focusedProperty().addListener((observable, oldValue, newValue) -> {
            btnSelect.setStyle("-fx-background-radius: 10px; -fx-background-color: linear-gradient(" +
                    "from 10% 10% to 100% 85%, #2E8B57, #3CB371);" +
                    "-fx-border-color: #ffffff; -fx-background-radius: 10; -fx-border-radius: 10");
        });
    }

    public void clickSelect() throws SQLException {
        // Takes only the first character of the selected label, so "7. Synergy PF700" gives "7"; a
        // two-digit code would be cut to its first digit.
        String id = fiscalBox.getValue().toString().substring(0,1);
        Main.con.setFiscal(id);
        // This runs after setFiscal because printFiscalINI picks the file format from the value
        // that checkFiscal returns.
        printFiscalINI();
        btnSelect.getScene().getWindow().hide();
    }

    public void escPressed(KeyEvent keyEvent) {
        if (keyEvent.getCode() == KeyCode.ESCAPE) {
            btnSelect.getScene().getWindow().hide();
        }
    }

    public void printFiscalINI() throws SQLException {
        String fiscalId = Main.con.checkFiscal();
        String tmp;
        String newLine = System.getProperty("line.separator");

        // Code "3" gets a one-line file, and every other code gets the FISKAL.INI [Setup] section
        // with fixed serial settings.
        if (fiscalId.equals("3")) {
            Writer out = null;
            try {
                out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("Razvigorec.INI"), "Cp1252"));
                // The port number comes from the 1-based list position, so selecting COM4 (index
                // 3) writes "COM:4".
                tmp = "COM:"+(portBox.getSelectionModel().getSelectedIndex()+1);
                out.write(tmp);
                out.flush();
                out.close();

                // Reopening the file it just wrote and closing it again means a file that cannot
                // be opened fails here as an IOException, which is then rethrown unchecked.
                InputStreamReader isr = new InputStreamReader(new FileInputStream("Razvigorec.INI"));
                isr.close();

            } catch (IOException e1) {
                throw new UncheckedIOException(e1);
            }

        } else {
            Writer out = null;
            try {
                out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("FISKAL.INI"), "Cp1252"));
                tmp = "[Setup]";
                out.write(tmp);
                out.write(newLine);
                // Uses the selected text itself, such as "Port=COM2", unlike the index-based form
                // used for code "3".
                tmp = "Port=" + portBox.getValue();
                out.write(tmp);
                out.write(newLine);
                tmp = "Speed=5";
                out.write(tmp);
                out.write(newLine);
                tmp = "Bit=8";
                out.write(tmp);
                out.write(newLine);
                tmp = "Parity=0";
                out.write(tmp);
                out.write(newLine);
                tmp = "Stop=1";
                out.write(tmp);
                out.write(newLine);
                tmp = "Flow=0";
                out.write(tmp);
                out.flush();
                out.close();

                InputStreamReader isr = new InputStreamReader(new FileInputStream("FISKAL.INI"));
                isr.close();
            } catch (IOException e1) {
                throw new UncheckedIOException(e1);
            }
        }
    }

    public void enterFiscal(KeyEvent event) {
        if (event.getCode() == KeyCode.ENTER) {
            portBox.requestFocus();
        }
    }

    public void enterPort(KeyEvent event) {
        if (event.getCode() == KeyCode.ENTER) {
            btnSelect.requestFocus();
        }
    }

    public void enterSelect(KeyEvent event) throws SQLException {
        if (event.getCode() == KeyCode.ENTER) {
            clickSelect();
        }
    }
}
