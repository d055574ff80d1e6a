package sample.CustomElements;

import javafx.collections.ObservableList;

import sample.Objects.Artikli;
import sample.Services.ArtikliService;

/**
 * Rebuilds the shared article cache (ArtikliService) from a list of articles.
 */
public class ArtikliCache {

    public static void rebuildCache(ObservableList<Artikli> list) {
        ArtikliService service = ArtikliService.getInstance();
        // The list may be the cache's own list (Main.artikliList is that list); then
        // only the category index is rebuilt.
        if (list == service.getArtikli()) {
            service.rebuildCache();
        } else {
            service.loadFromDatabase(list);
        }
    }
}
