package sample.CustomElements;

import sample.Objects.Artikli;

/**
 * The tile of one article in the touch bill of a table.
 */
public class CustomTouchButton extends CustomButton {

    public CustomTouchButton(Artikli artikl) {
        super(artikl);
        setPrefSize(130, 80);
    }
}
