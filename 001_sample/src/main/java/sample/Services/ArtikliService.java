/*
 * Holds the shared in-memory article list in one lazily created instance, plus a category index
 * derived from it. loadFromDatabase replaces the list contents and rebuilds the index. Code that
 * edits the list any other way must call rebuildCache itself, or getByCategory goes stale. Stock
 * changes go through a static helper that edits Main.artikliList directly rather than this
 * service's list.
 */
package sample.Services;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import sample.Main;
import sample.Objects.Artikli;

public class ArtikliService {

    // ---------------------------
    // GLOBAL CACHE
    // ---------------------------
    private final ObservableList<Artikli> artikli = FXCollections.observableArrayList();
    private final Map<String, List<Artikli>> byCategory = new HashMap<>();

    // ---------------------------
    // SINGLETON
    // ---------------------------
    private static ArtikliService instance;
    private ArtikliService() { }

    public static ArtikliService getInstance() {
        if (instance == null) {
            instance = new ArtikliService();
        }
        return instance;
    }

    // ---------------------------
    // LOAD FROM DATABASE
    // ---------------------------
    public void loadFromDatabase(List<Artikli> list) {
        // Clearing and refilling keeps the same ObservableList object, so views bound to
        // getArtikli stay attached and receive change events.
        artikli.clear();
        artikli.addAll(list);
        rebuildCache();
    }

    // ---------------------------
    // GET ALL ARTICLES
    // ---------------------------
    public ObservableList<Artikli> getArtikli() {
        return artikli;
    }

    // ---------------------------
    // CACHE
    // ---------------------------
    public Map<String, List<Artikli>> getByCategory() {
        // Returns the live map, which rebuildCache clears and refills in place.
        return byCategory;
    }

    public Set<String> getAllCategories() {
        // Copies the keys into a TreeSet, giving a sorted snapshot that later rebuilds do not
        // alter.
        return new TreeSet<>(byCategory.keySet());
    }

    // Rebuild internal structures whenever data changes
    public void rebuildCache() {
        byCategory.clear();

        for (Artikli a : artikli) {
            String cat = a.getKategorija();
            // Null or blank categories share one fixed bucket. Non-blank names are used untrimmed,
            // so ' A' and 'A' become separate keys.
            if (cat == null || cat.trim().isEmpty()) cat = "Некатегоризирано";

            byCategory.computeIfAbsent(cat, k -> new ArrayList<>())
                    .add(a);
        }
    }

    // ---------------------------
    // STOCK UPDATE
    // ---------------------------
    public static void updateStockInMemory(String sifra, double delta) {
        // Only the first article whose code equals sifra is changed. A negative delta lowers
        // stock, and an unknown code changes nothing.
        for (Artikli a : Main.artikliList) {
            if (a.getCode().equals(sifra)) {
                a.setKolicina(a.getKolicina() + delta);
                break;
            }
        }
    }

}
