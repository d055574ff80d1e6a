/*
 * Lets a table cell be edited as a number. startEdit swaps the cell's text for a text field, its
 * key handler commits or cancels, and cancelEdit and updateItem put the plain text back. Enter
 * reads the trimmed text with a comma taken as a decimal point, so "2,5" commits 2.5, while a text
 * Double.valueOf rejects cancels the edit.
 */
package sample.CustomElements;

import javafx.scene.control.TableCell;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;

/**
 * A table cell that edits a number in a text field: Enter commits the typed number, Escape or a
 * text that is not a number cancels.
 */
public class NumericEditingCell<S, T> extends TableCell<S, T> {
    /**
     * Created on the first edit and kept for later ones, so the key handler is attached once per
     * cell.
     */
    private TextField textField;

    @Override
    public void startEdit() {
        super.startEdit();
        if (textField == null) {
            textField = new TextField();
            textField.setOnKeyPressed(event -> {
                if (event.getCode() == KeyCode.ENTER) {
                    try {
                        commitEdit((T) Double.valueOf(textField.getText().trim().replace(',', '.')));
                    } catch (NumberFormatException e) {
                        cancelEdit();
                    }
                } else if (event.getCode() == KeyCode.ESCAPE) {
                    cancelEdit();
                }
            });
        }
        // Refilled on every edit so the field shows the current value, not text left from an
        // earlier, cancelled edit; selectAll lets the first keystroke replace it.
        textField.setText(getItem() == null ? "" : String.valueOf(getItem()));
        setText(null);
        setGraphic(textField);
        textField.selectAll();
        textField.requestFocus();
    }

    @Override
    public void cancelEdit() {
        super.cancelEdit();
        setText(getItem() == null ? null : String.valueOf(getItem()));
        setGraphic(null);
    }

    @Override
    protected void updateItem(T item, boolean empty) {
        super.updateItem(item, empty);
        if (empty || item == null) {
            setText(null);
            setGraphic(null);
        } else if (isEditing()) {
            textField.setText(String.valueOf(item));
            setText(null);
            setGraphic(textField);
        } else {
            setText(String.valueOf(item));
            setGraphic(null);
        }
    }
}
