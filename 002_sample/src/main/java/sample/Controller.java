/*
 * Drives a two-operand calculator screen. Digit and point buttons append to the input field. An
 * operator button or numpad key parses that field into a, stores the operator, and echoes both in
 * the upper field. Equals, from the button or Enter, parses the second number into b and writes
 * the result back into the input field. The button methods and the key handler share a, b and
 * operand, so either input path can finish a calculation started by the other.
 */
package sample;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;

public class Controller implements Initializable{
    /**
     * Both fields are public so FXMLLoader can inject them; they are null before that, which is
     * why setup happens in initialize rather than a constructor.
     */
    public TextField edtInput;
    public TextField edtShow;



    /**
     * a holds the first number, captured when an operator is chosen; b holds the second, captured
     * on equals.
     */
    public double a;
    public double b;

    /**
     * operand is null until the first operator is chosen, then keeps the last one even after
     * equals, so a later equals reuses it with the old a.
     */
    public String operand;
    Parent root;

    public void click1() {
        // Digits are appended as text, so leading zeros stay until parsing; for example "007"
        // parses to 7.0.
        edtInput.setText(edtInput.getText()+"1");
    }

    public void click2() {
        edtInput.setText(edtInput.getText()+"2");
    }

    public void click3() {
        edtInput.setText(edtInput.getText()+"3");
    }

    public void click4() {
        edtInput.setText(edtInput.getText()+"4");
    }

    public void click5() {
        edtInput.setText(edtInput.getText()+"5");
    }

    public void click6() {
        edtInput.setText(edtInput.getText()+"6");
    }

    public void click7() {
        edtInput.setText(edtInput.getText()+"7");
    }

    public void click8() {
        edtInput.setText(edtInput.getText()+"8");
    }

    public void click9() {
        edtInput.setText(edtInput.getText()+"9");
    }

    public void click0() {
        edtInput.setText(edtInput.getText()+"0");
    }

    /**
     * This appends "." only when the number has none yet, so the text stays parseable.
     */
    public void clickComa() {
        if (!edtInput.getText().contains(".")) {
            edtInput.setText(edtInput.getText()+".");
        }
    }

    public void clickClear() {
        edtShow.setText("");
        edtInput.setText("");
        edtInput.requestFocus();
    }

    public void clickDivide() {
        // Double.parseDouble throws NumberFormatException if the field is empty or holds only ".",
        // so choosing an operator with no number typed raises an exception rather than using 0.
        a = Double.parseDouble(edtInput.getText());
        operand = "/";
        // The echo, for example "12 /", shows the pending first number and operator while the
        // input field is cleared for the second.
        edtShow.setText(edtInput.getText()+" "+operand);
        edtInput.setText("");
    }

    public void clickMultiply() {
        a = Double.parseDouble(edtInput.getText());
        operand = "*";
        edtShow.setText(edtInput.getText()+" "+operand);
        edtInput.setText("");
    }

    public void clickPlus() {
        a = Double.parseDouble(edtInput.getText());
        operand = "+";
        edtShow.setText(edtInput.getText()+" "+operand);
        edtInput.setText("");
    }

    public void clickMinus() {
        a = Double.parseDouble(edtInput.getText());
        operand = "-";
        edtShow.setText(edtInput.getText()+" "+operand);
        edtInput.setText("");
    }

    public void clickEquals() {
        double result=0;
        // b is parsed before the operand check, so an empty input throws even when no operator is
        // set.
        b = Double.parseDouble(edtInput.getText());
        // With no operator chosen yet there is nothing to compute, so the input is left as typed.
        if (operand == null) {
            return;
        }
        switch (operand) {
            case "+":
                result = a + b;
                break;
            case "-":
                result = a - b;
                break;
            case "*":
                result = a * b;
                break;
            case "/":
                result = a / b;
                break;
        }
        edtShow.setText("");
        // String.valueOf of a double always shows a decimal part: 6 / 3 gives "2.0", 7 / 2 gives
        // "3.5", 7 / 0 gives "Infinity" and 0 / 0 gives "NaN".
        edtInput.setText(String.valueOf(result));
    }




    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Disabling edtShow makes it display-only, so only this code writes the pending
        // expression.
        edtShow.setDisable(true);


        // The focus request is deferred because the field is not yet in a shown window during
        // initialize; runLater runs it later on the FX application thread.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                edtInput.requestFocus();

            }
        });

        // Numpad operator keys mirror the operator buttons. The handler runs on key press, before
        // the typed character is inserted, so the field is cleared first and then receives the
        // operator character.
        edtInput.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                switch (event.getCode()){
                    case ADD:
                        a = Double.parseDouble(edtInput.getText());
                        operand = "+";
                        edtShow.setText(edtInput.getText()+" "+operand);
                        edtInput.setText("");
                        break;
                    case SUBTRACT:
                        a = Double.parseDouble(edtInput.getText());
                        operand = "-";
                        edtShow.setText(edtInput.getText()+" "+operand);
                        edtInput.setText("");
                        break;
                    case MULTIPLY:
                        a = Double.parseDouble(edtInput.getText());
                        operand = "*";
                        edtShow.setText(edtInput.getText()+" "+operand);
                        edtInput.setText("");
                        break;
                    case DIVIDE:
                        a = Double.parseDouble(edtInput.getText());
                        operand = "/";
                        edtShow.setText(edtInput.getText()+" "+operand);
                        edtInput.setText("");
                        break;
                    case ENTER:
                        double result=0;
                        // the operator key typed after the field was cleared may still be the first character
                        String text = edtInput.getText();
                        // Example: "12", ADD, then typing 3 leaves "+3"; stripping gives "3", and
                        // Enter shows 15.0.
                        if (operand != null && text.startsWith(operand)) {
                            text = text.substring(1);
                        }
                        b = Double.parseDouble(text);
                        // With no operator chosen yet there is nothing to compute.
                        if (operand == null) {
                            break;
                        }
                        switch (operand) {
                            case "+":
                                result = a + b;
                                break;
                            case "-":
                                result = a - b;
                                break;
                            case "*":
                                result = a * b;
                                break;
                            case "/":
                                result = a / b;
                                break;
                        }
                        // As in clickEquals, this clears the echo but leaves a and operand as they
                        // were.
                        edtShow.setText("");
                        edtInput.setText(String.valueOf(result));
                        break;
                }
            }
        });

    }




}
