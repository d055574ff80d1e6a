package sample;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;

/**
 * Hover and press feedback for an HBox, darkening its own background colour instead of swapping to
 * a fixed colour.
 */
public class CustomGrayMouseHandler implements EventHandler<Event> {

    private String originalStyle = null;

    @Override
    public void handle(Event event) {
        HBox box = (HBox) event.getSource();

        if (event.getEventType().equals(MouseEvent.MOUSE_ENTERED)) {
            // Mouse is hovering — store original style, then darken slightly
            originalStyle = box.getStyle();
            // derive with -5% darkens a little; press below uses -20% for a stronger effect.
            box.setStyle("-fx-background-color: derive(" + getColorValue(box) + ", -5%);");

        } else if (event.getEventType().equals(MouseEvent.MOUSE_EXITED)) {
            // Mouse left — restore original style
            if (originalStyle != null) {
                box.setStyle(originalStyle);
            }

        } else if (event.getEventType().equals(MouseEvent.MOUSE_PRESSED)) {
            // Mouse clicked — slightly darker than hover
            box.setStyle("-fx-background-color: derive(" + getColorValue(box) + ", -20%);");

        } else if (event.getEventType().equals(MouseEvent.MOUSE_RELEASED)) {
            // Mouse released — restore original style
            if (originalStyle != null) {
                box.setStyle(originalStyle);
            }
        }
    }

    /**
     * Extract the background color value from the region, or null if it has no plain color fill.
     */
    private Color extractBackgroundColor(Region region) {
        // Only the first fill is used, and only if it is a plain Color; gradients or image paints
        // give null.
        try {
            Background bg = region.getBackground();
            if (bg == null || bg.getFills().isEmpty()) return null;
            Paint paint = bg.getFills().get(0).getFill();
            if (paint instanceof Color) {
                return (Color) paint;
            }
        } catch (Exception e) {
            // ignore
        }
        return null;
    }

    /**
     * Return the background color as 'rgb(r,g,b)' string, gray if none is found.
     */
    private String getColorValue(Region region) {
        Color c = extractBackgroundColor(region);
        // Falls back to gray when no plain colour fill is found.
        return toRgbString(c != null ? c : Color.GRAY);
    }

    private String toRgbString(Color c) {
        // Channels are 0..1 doubles scaled and truncated to 0..255, e.g. a red of 0.5 gives 127.
        return String.format("rgb(%d,%d,%d)",
                (int)(c.getRed() * 255),
                (int)(c.getGreen() * 255),
                (int)(c.getBlue() * 255));
    }
}
