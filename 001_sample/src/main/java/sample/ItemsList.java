/*
 * A reusable pick-from-list window that shows each item's code, name and optional price, with two
 * search fields that narrow the list as the user types. Callers run setup once with a source list
 * and extractor functions before the window is used. setup copies the source into a new list,
 * wraps it in a FilteredList behind the ListView, installs the row renderer, wires both search
 * fields to applyFilter and wires double-click selection. A double-click stores the item and hides
 * the window, after which getSelectedItem returns it; Escape hides the window without changing the
 * stored item.
 */
package sample;

import java.util.function.Function;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public class ItemsList {

    @FXML
    private ListView<Object> popisList;

    @FXML
    private TextField searchPName, searchPSifra;

    /**
     * Null until a row is double-clicked; Escape leaves it as it was.
     */
    private Object selectedItem;

    // --- Generic extractors ---
    private Function<Object, String> codeExtractor;
    /**
     * Stored as Object-typed wrappers so applyFilter can call them without the type parameter of
     * setup.
     */
    private Function<Object, String> nameExtractor;
    /**
     * Null when setup got no price extractor; the cells then hide the price label and the spacer.
     */
    private Function<Object, Double> priceExtractor;

    public Object getSelectedItem() {
        return selectedItem;
    }

    // -------------------------------
    // SETUP METHOD (reflection-free)
    // -------------------------------
    public <T> void setup(
            ObservableList<T> source,
            Function<T, String> codeExtractor,
            Function<T, String> nameExtractor,
            Function<T, Double> priceExtractor) {

        // A new list holding the source's elements at call time, so later additions to the source
        // do not appear here.
        ObservableList<Object> viewList = FXCollections.observableArrayList(source);

        // Cast extractors to Object → String/Double for the internal ListView
        this.codeExtractor = o -> codeExtractor.apply((T) o);
        this.nameExtractor = o -> nameExtractor.apply((T) o);
        this.priceExtractor = priceExtractor != null ? o -> priceExtractor.apply((T) o) : null;

        // The always-true predicate shows every item until a search field changes.
        FilteredList<Object> filtered = new FilteredList<>(viewList, o -> true);
        popisList.setItems(filtered);

        // -------------------------------
        // CUSTOM CELL RENDERING
        // -------------------------------
        popisList.setCellFactory(view -> new ListCell<>() {
            // Each cell builds its HBox and labels once and reuses them; updateItem only changes
            // text and visibility.
            private final HBox root = new HBox();
            private final Label code = new Label();
            private final Label name = new Label();
            private final Label price = new Label();
            private final javafx.scene.layout.Region spacer = new javafx.scene.layout.Region();

            {
                root.setAlignment(Pos.CENTER_LEFT);
                root.setSpacing(10);

                // The spacer takes the spare width and pushes the price to the right edge.
                HBox.setHgrow(spacer, Priority.ALWAYS);

                code.setStyle("-fx-text-fill: #222;");
                name.setStyle("-fx-text-fill: #222;");
                price.setStyle("-fx-text-fill: #2e7d32; -fx-font-weight: bold;");

                root.getChildren().addAll(code, name, spacer, price);
            }

            @Override
            protected void updateItem(Object item, boolean empty) {
                super.updateItem(item, empty);

                // Cells are recycled, so clearing the graphic stops an empty row from showing a
                // previous item's labels.
                if (empty || item == null) {
                    setGraphic(null);
                    return;
                }

                // Code + name
                code.setText(codeExtractor.apply((T) item));
                name.setText(nameExtractor.apply((T) item));

                if (priceExtractor != null) {
                    Double p = priceExtractor.apply((T) item);
                    // For example, a price of 12.5 shows as "12.50 ден", using the default
                    // locale's decimal separator; a null price gives empty text while the label
                    // stays visible.
                    price.setText(p != null ? String.format("%.2f ден", p) : "");
                    price.setVisible(true);
                    spacer.setVisible(true);

                } else {
                    price.setText("");
                    price.setVisible(false);
                    spacer.setVisible(false);
                }

                setGraphic(root);
            }
        });

        // -------------------------------
        // FILTERS
        // -------------------------------
        searchPSifra.textProperty().addListener((obs, oldVal, newVal) -> applyFilter());
        searchPName.textProperty().addListener((obs, oldVal, newVal) -> applyFilter());

        // -------------------------------
        // SELECT ITEM
        // -------------------------------
        popisList.setOnMouseClicked(event -> {
            // A single click only selects a row; the item is taken only on a double-click with a
            // selection present.
            if (event.getClickCount() == 2 && !popisList.getSelectionModel().isEmpty()) {
                handleItemSelected(popisList.getSelectionModel().getSelectedItem());
            }
        });
    }

    private void handleItemSelected(Object selected) {
        selectedItem = selected;
        // Hiding the window ends the picker; the choice stays readable through getSelectedItem.
        searchPName.getScene().getWindow().hide();
    }

    // -------------------------------
    // FILTERING
    // -------------------------------
    private void applyFilter() {
        // Both queries are lower-cased and trimmed, and an empty query drops its condition.
        String codeQ = searchPSifra.getText().toLowerCase().trim();
        String nameQ = searchPName.getText().toLowerCase().trim();

        @SuppressWarnings("unchecked")
        FilteredList<Object> filtered = (FilteredList<Object>) popisList.getItems();
        // Matching is a case-insensitive substring test, e.g. code query "ab" keeps an item with
        // code "XAB1" whatever its name when the name query is empty.
        filtered.setPredicate(o -> {
            if (!codeQ.isEmpty() && !codeExtractor.apply(o).toLowerCase().contains(codeQ)) {
                return false;
            }
            if (!nameQ.isEmpty() && !nameExtractor.apply(o).toLowerCase().contains(nameQ)) {
                return false;
            }
            return true;
        });
    }

    /**
     * Intended as a key handler for the window; any key other than Escape is ignored.
     */
    public void escPressed(KeyEvent keyEvent) {
        if (keyEvent.getCode() == KeyCode.ESCAPE) {
            searchPName.getScene().getWindow().hide();
        }
    }
}
