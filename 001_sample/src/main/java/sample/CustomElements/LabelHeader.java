package sample.CustomElements;

import javafx.geometry.Pos;
import javafx.scene.control.Label;

/**
 * One cell of a printed table (reports, invoices, PLT): a label of a fixed height and width with
 * the given style. The last column of a row also draws its right border.
 */
public class LabelHeader extends Label {

    public LabelHeader(int height, int width, String text, String style, boolean lastColumn) {
        super(text);
        setMinSize(width, height);
        setPrefSize(width, height);
        setMaxSize(width, height);
        setWrapText(true);
        setAlignment(Pos.CENTER);
        setStyle(lastColumn ? style + "-fx-border-style: hidden solid solid solid;" : style);
    }
}
