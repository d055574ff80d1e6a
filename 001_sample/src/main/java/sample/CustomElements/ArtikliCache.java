package sample.CustomElements;

import javafx.collections.ObservableList;

import sample.Objects.Artikli;
import sample.Services.ArtikliService;

/**
 * Rebuilds the category index of the shared article cache (ArtikliService), whose list
 * Main.artikliList is.
 */
public class ArtikliCache {

    public static void rebuildCache(ObservableList<Artikli> list) {
        ArtikliService.getInstance().rebuildCache();
    }
}
