package sample.CustomElements;

import javafx.scene.control.Button;
import javafx.scene.text.TextAlignment;

import sample.Objects.Artikli;

/**
 * The tile of one article in the fast-food screen: its name and price. The click handler that is
 * added to it holds the article.
 */
public class CustomButton extends Button {
    protected final Artikli artikl;

    public CustomButton(Artikli artikl) {
        super(artikl.getName().trim() + "\n" + artikl.getCena());
        this.artikl = artikl;
        setWrapText(true);
        setTextAlignment(TextAlignment.CENTER);
        setMaxWidth(Double.MAX_VALUE);
        setMaxHeight(90);
        setPrefHeight(90);
        setStyle("-fx-font-size: 14px; -fx-font-weight: bold");
    }
}
