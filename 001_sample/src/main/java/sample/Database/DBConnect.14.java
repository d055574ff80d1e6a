/*
 * Reads articles from the ARTIKLI table, optionally with prices from CENOVNIK_NEW and stock from
 * getLager(), and maps each row into an Artikli object for the screens that list, search, price or
 * export articles. All methods share the static Connection con. Some also share the instance
 * Statement st and the ResultSet field rs, so each call to those methods replaces the rs left by
 * the previous one. Every list method catches SQLException, prints it and returns whatever rows
 * were collected before the failure, possibly an empty list. getArtPunkt is the only method that
 * passes SQLException to the caller.
 */
package sample.Database;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import sample.Objects.Artikli;
import sample.Objects.Kartica;

public class DBConnect {
    // konekcija za bazo
    public static Connection con;
    //  Deklariramo statement za izvajat sql query-je
    private Statement st;
    //   Deklariramo ResultSet ki vstavi sql query vanj in ga na koncu returna
    private ResultSet rs;

    /**
     * Returns every article with its latest non-zero selling price, latest non-zero purchase price
     * and current stock quantity, ordered by sifra.
     */
    public ArrayList<Artikli> getHuroart() {
        ArrayList<Artikli> list = new ArrayList<>();

        // zaloga po sifri artikla iz lagerja
        Map<String, Double> stockMap = new HashMap<>();
        // Builds the stock lookup before the query runs, so getLager() is called once per
        // invocation. If two Kartica entries share a code, the later put overwrites the earlier,
        // so the last saldo wins.
        for (Kartica k : getLager()) {
            // The key is trimmed so it matches the trimmed sifra used for lookup below, even if
            // either side is padded with blanks.
            stockMap.put(k.getSifraArt().trim(), k.getSaldo());
        }

        // The two LEFT JOINs pick prices independently: cp takes the newest dated row whose
        // prodcena1 is non-zero, and cn takes the newest whose nabcena is non-zero. These may be
        // different rows. For example, rows (d1, 5.0, 3.0) and (d2, 0, 3.5) give prodcena1 5.0
        // from d1 and nabcena 3.5 from d2. Articles with no qualifying row are still returned,
        // with NULL prices.
        String query = "" +
                "SELECT \n" +
                "    a.sifra, \n" +
                "    a.naziv, \n" +
                "    a.tarifa, \n" +
                "    a.tarifa_n, \n" +
                "    a.merka, \n" +
                "    a.mkProduct, \n" +
                "    a.punkt, \n" +
                "    a.surovina, \n" +
                "\t a.kategorija, \n" +
                "     cp.prodcena1   AS prodcena1, \n" +
                "    cn.nabcena     AS nabcena \n" +
                " FROM ARTIKLI a \n" +
                " LEFT JOIN CENOVNIK_NEW cp \n" +
                "    ON cp.sifraArt = a.sifra \n" +
                "   AND cp.date = (\n" +
                "       SELECT MAX(c1.date) \n" +
                "        FROM CENOVNIK_NEW c1 \n" +
                "        WHERE c1.sifraArt = a.sifra \n" +
                "          AND c1.prodcena1 <> 0 \n" +
                "   ) \n" +
                " LEFT JOIN CENOVNIK_NEW cn \n" +
                "    ON cn.sifraArt = a.sifra \n" +
                "   AND cn.date = (\n" +
                "        SELECT MAX(c2.date) \n" +
                "        FROM CENOVNIK_NEW c2 \n" +
                "        WHERE c2.sifraArt = a.sifra \n" +
                "          AND c2.nabcena <> 0 \n" +
                "   ) \n" +
                " ORDER BY a.sifra ASC";

        // Both the statement and the result set are declared in try-with-resources, so they close
        // even when mapping a row throws.
        try (PreparedStatement ps = con.prepareStatement(query);
             ResultSet rs = ps.executeQuery()) {

            while (rs.next()) {
                // Placeholder values only; the setters below overwrite the fields this query
                // provides, and any field not set keeps its constructor default.
                Artikli art = new Artikli(0, "", 0, "", 0, "", 0.0, "", ""
                        , 0.0, 0.0, "", "", "",
                        false, "", "",
                        "", 0, "", "");

                String sifra = rs.getString("sifra").trim();
                art.setCode(sifra);
                art.setName(rs.getString("naziv"));
                // getDouble returns 0.0 for SQL NULL, so an article with no non-zero price row
                // gets price 0.0.
                art.setCena(rs.getDouble("prodcena1"));
                art.setTarifaProdazna(rs.getString("tarifa"));
                art.setTarifaNabavna(rs.getString("tarifa_n"));
                art.setMerka(rs.getString("merka"));
                art.setMkProduct(rs.getBoolean("mkProduct"));
                art.setPunkt(rs.getString("punkt"));
                art.setNabCena(rs.getDouble("nabcena"));
                art.setSurovina(rs.getBoolean("surovina"));
                art.setKategorija(rs.getString("kategorija"));

                // kolicina iz stockMap, 0 ce artikla ni na lagerju
                Double stockQty = stockMap.get(sifra);
                // A code missing from the lager map gets quantity 0.0 instead of null.
                art.setKolicina(stockQty != null ? stockQty : 0.0);

                list.add(art);
            }

        } catch (SQLException ex) {
            ex.printStackTrace();
        }


        return list;
    }
    /**
     * Reads all articles ordered by sifra, with price from prodcena11 and merka cut to at most
     * three characters, for building export records.
     */
    public ArrayList<Artikli> getHuroartForDBF() {
        ArrayList<Artikli> list = new ArrayList<>();

        String query = "select * from ARTIKLI order by sifra asc";

        try {
            // Uses the shared Statement st and stores the result in the shared rs field.
            rs = st.executeQuery(query);
            while (rs.next()) {
                Artikli art = new Artikli(0, "",
                        0, "", 0, "", 0.0, "", "",
                        0.0, 0.0, "", "", "", false,
                        "", "", "", 0, "",
                        "");
                art.setCode(rs.getString("sifra").trim());
                art.setName(rs.getString("naziv"));
                art.setCena(rs.getDouble("prodcena11"));
                art.setTarifaProdazna(rs.getString("tarifa"));

                // Keeps only the first three characters of merka. For example, "kom." becomes
                // "kom", while "kg" stays "kg".
                if (rs.getString("merka").length() >= 3) {
                    art.setMerka(rs.getString("merka").substring(0, 3));
                } else art.setMerka(rs.getString("merka"));

                art.setMkProduct(rs.getBoolean("mkProduct"));
                art.setPunkt(rs.getString("punkt"));
                art.setSurovina(rs.getBoolean("surovina"));

                list.add(art);
            }

        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return list;
    }
    /**
     * Returns all articles, raw materials included, ordered longest code first and then
     * alphabetically within each length. For example, codes "5", "12", "1001" and "11" come out as
     * "1001", "11", "12", "5".
     */
    public ArrayList<Artikli> getHuroartPlusSurovina() {
        ArrayList<Artikli> list = new ArrayList<>();
        String query = "select * from ARTIKLI order by length(sifra) desc, sifra asc";
        try {
            rs = st.executeQuery(query);
            while (rs.next()) {
                Artikli art = new Artikli(0, "", 0, "", 0, "", 0.0,
                        "", "", 0.0, 0.0, "", "", "", false, "",
                        "", "", 0, "", "");
                art.setCode(rs.getString("sifra").trim());
                art.setName(rs.getString("naziv"));
                art.setCena(rs.getDouble("prodcena11"));
                art.setTarifaProdazna(rs.getString("tarifa"));
                art.setMerka(rs.getString("merka"));
                art.setMkProduct(rs.getBoolean("mkProduct"));
                art.setKategorija(rs.getString("KATEGORIJA"));
                art.setPunkt(rs.getString("punkt"));
                art.setTarifaNabavna(rs.getString("tarifa_n"));
                art.setSurovina(rs.getBoolean("surovina"));
                // Purchase price comes straight from the ARTIKLI column nabCena here, not from
                // CENOVNIK_NEW.
                art.setNabCena(rs.getDouble("nabCena"));

                list.add(art);
            }

        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return list;
    }
    /**
     * Same mapping as getHuroartPlusSurovina, but keeps only articles whose sifra appears as
     * sifraArt in NORMATIVI. It does not set surovina or nabCena, so those keep their constructor
     * defaults.
     */
    public ArrayList<Artikli> getHuroartWithNormativ() {
        ArrayList<Artikli> list = new ArrayList<>();
        String query = "select * from ARTIKLI where sifra in (select sifraArt from NORMATIVI)" +
                " order by length(sifra) desc, sifra asc";
        try {
            rs = st.executeQuery(query);
            while (rs.next()) {
                Artikli art = new Artikli(0, "", 0, "", 0, "", 0.0,
                        "", "", 0.0, 0.0, "", "", "", false, "",
                        "", "", 0, "", "");
                art.setCode(rs.getString("sifra").trim());
                art.setName(rs.getString("naziv"));
                art.setCena(rs.getDouble("prodcena11"));
                art.setTarifaProdazna(rs.getString("tarifa"));
                art.setMerka(rs.getString("merka"));
                art.setMkProduct(rs.getBoolean("mkProduct"));
                art.setKategorija(rs.getString("KATEGORIJA"));
                art.setPunkt(rs.getString("punkt"));
                art.setTarifaNabavna(rs.getString("tarifa_n"));

                list.add(art);
            }

        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return list;
    }
    /**
     * Returns the punkt value for the exact code given. It returns "" when no row matches and the
     * last row's value when several match. SQL errors propagate to the caller.
     */
    public String getArtPunkt(String sifra) throws SQLException {
        String punkt="";
        String query = "select punkt from ARTIKLI where sifra = ?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, sifra);
            // Stored in the shared rs field; closing ps at the end of the try block also closes
            // this result set.
            rs = ps.executeQuery();
            while (rs.next()){
                punkt = rs.getString("punkt");
            }
        }
        return punkt;
    }


    /**
     * Substring search on sifra that excludes raw materials (surovina = false) and adds the price
     * from the newest-dated CENOVNIK_NEW row. Unlike getHuroart, it does not skip zero prices.
     */
    public ArrayList<Artikli> sortArtikliSifra(String sifra) {
        ArrayList<Artikli> list = new ArrayList<>();

        String sql = "SELECT a.sifra, a.naziv, a.tarifa, a.punkt, a.surovina, c.prodcena1 \n" +
                "FROM ARTIKLI a \n" +
                "LEFT JOIN CENOVNIK_NEW c \n" +
                "    ON c.sifraArt = a.sifra \n" +
                "AND c.date = (SELECT MAX(c2.date) FROM CENOVNIK_NEW c2 WHERE c2.sifraArt = a.sifra)\n" +
                "WHERE a.surovina = false AND a.sifra LIKE ? ORDER BY a.sifra ASC";
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            // Wrapping the input in % matches anywhere in the code. For example, "12" finds "12",
            // "0123" and "512". An empty input matches every non-raw-material article.
            ps.setString(1, "%" + sifra + "%");
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                Artikli art = new Artikli(
                        0, "", 0, "", 0, "", 0.0, "", "",
                        0.0, 0.0, "", "", "", false, "", "", "", 0, "", ""
                );
                // The code is stored untrimmed here, unlike in getHuroart.
                art.setCode(rs.getString("sifra"));
                art.setName(rs.getString("naziv"));
                art.setCena(rs.getDouble("prodcena1"));
                art.setTarifaProdazna(rs.getString("tarifa"));
                art.setPunkt(rs.getString("punkt"));
                list.add(art);
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return list;
    }
    /**
     * Prefix search on sifra returning each article with the selling and purchase price of its
     * newest CENOVNIK_NEW row in which at least one of the two prices is non-zero.
     */
    public ArrayList<Artikli> sortArtikliSifraForCenovnik(String sifra) {
        ArrayList<Artikli> list = new ArrayList<>();
        // The date condition sits in WHERE on c, so an article is returned only when it has such a
        // qualifying price row; COALESCE then turns a NULL price column in that row into 0.
        String sort = "SELECT a.sifra, a.naziv, a.tarifa, a.merka, a.mkProduct, a.KATEGORIJA, \n" +
                "       a.punkt, a.tarifa_n, \n" +
                "       COALESCE(c.prodcena1, 0) AS latest_prodcena1, \n" +
                "       COALESCE(c.nabcena, 0)   AS latest_nabcena\n" +
                "FROM ARTIKLI a\n" +
                "LEFT JOIN CENOVNIK_NEW c \n" +
                "  ON a.sifra = c.sifraArt\n" +
                "WHERE (a.sifra) LIKE ? \n" +
                "  AND c.date = (\n" +
                "       SELECT MAX(c2.date) \n" +
                "       FROM CENOVNIK_NEW c2 \n" +
                "       WHERE c2.sifraArt = c.sifraArt \n" +
                "         AND (c2.prodcena1 <> 0 OR c2.nabcena <> 0)\n" +
                "  )\n" +
                "ORDER BY a.sifra";

        try (PreparedStatement ps = con.prepareStatement(sort)) {
            // Only a trailing % is added, so this is a prefix match. For example, "12" finds "12"
            // and "123" but not "312".
            ps.setString(1, sifra + "%");
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Artikli art = new Artikli(0, "", 0, "", 0, "", 0.0, "", "",
                            0.0, 0.0, "", "", "", false, "",
                            "", "", 0, "", "");
                    art.setCode(rs.getString("sifra").trim());
                    art.setName(rs.getString("naziv"));
                    art.setCena(rs.getDouble("latest_prodcena1"));
                    art.setTarifaProdazna(rs.getString("tarifa"));
                    art.setMerka(rs.getString("merka"));
                    art.setMkProduct(rs.getBoolean("mkProduct"));
                    art.setKategorija(rs.getString("KATEGORIJA"));
                    art.setPunkt(rs.getString("punkt"));
                    art.setTarifaNabavna(rs.getString("tarifa_n"));
                    art.setNabCena(rs.getDouble(("latest_nabcena")));
                    list.add(art);
                }
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return list;
    }
    /**
     * Substring search over all articles, raw materials included, with price taken from
     * ARTIKLI.prodcena11.
     */
    public ArrayList<Artikli> sortArtikliSifraArt(String sifra) {
        ArrayList<Artikli> list = new ArrayList<>();
        String sort = "select * from ARTIKLI where sifra like ? order by sifra asc";
        try (PreparedStatement ps = con.prepareStatement(sort)) {
            ps.setString(1, "%" + sifra + "%");
            rs = ps.executeQuery();
            while (rs.next()) {
                Artikli art = new Artikli(0, "",
                        0, "", 0, "", 0.0, "", "",
                        0.0, 0.0, "", "", "", false,
                        "", "", "", 0, "",
                        "");
                art.setCode(rs.getString("sifra"));
                art.setName(rs.getString("naziv"));
                // Read with getInt, so any fractional part is dropped before setCena. For example,
                // 12.75 is stored as 12.
                art.setCena(rs.getInt("prodcena11"));
                art.setTarifaProdazna(rs.getString("tarifa"));
                art.setPunkt(rs.getString("punkt"));
                art.setMerka(rs.getString("merka"));
                art.setTarifaNabavna(rs.getString("tarifa_n"));
                art.setMkProduct(rs.getBoolean("mkProduct"));
                art.setSurovina(rs.getBoolean("surovina"));

                list.add(art);
            }

        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return list;
    }
    /**
     * Same search as sortArtikliSifraArt but without setting surovina. The price is likewise read
     * as an int.
     */
    public ArrayList<Artikli> sortArtikliSifraNormativ(String sifra) {
        ArrayList<Artikli> list = new ArrayList<>();
        String sort = "select * from ARTIKLI where sifra like ? order by sifra asc";
        try (PreparedStatement ps = con.prepareStatement(sort)) {
            ps.setString(1, "%" + sifra + "%");
            rs = ps.executeQuery();
            while (rs.next()) {
                Artikli cena = new Artikli(0, "",
                        0, "", 0, "", 0.0, "", "",
                        0.0, 0.0, "", "", "", false,
                        "", "", "", 0, "",
                        "");
                cena.setCode(rs.getString("sifra"));
                cena.setName(rs.getString("naziv"));
                cena.setCena(rs.getInt("prodcena11"));
                cena.setTarifaProdazna(rs.getString("tarifa"));
                cena.setPunkt(rs.getString("punkt"));
                cena.setMerka(rs.getString("merka"));
                cena.setTarifaNabavna(rs.getString("tarifa_n"));
                cena.setMkProduct(rs.getBoolean("mkProduct"));

                list.add(cena);
            }

        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return list;
    }
    /**
     * Substring search on sifra limited to one exact kategorija value, mapping only code, name,
     * price and tarifa.
     */
    public ArrayList<Artikli> sortArtikliSifraByCategory(String sifra, String category) {

        ArrayList<Artikli> list = new ArrayList<>();
        String sort = "select * from ARTIKLI where sifra like ? and kategorija = ? order by sifra asc";
        try (PreparedStatement ps = con.prepareStatement(sort)) {
            ps.setString(1, "%" + sifra + "%");
            ps.setString(2, category);
            rs = ps.executeQuery();
            while (rs.next()) {
                Artikli cena = new Artikli(0, "",
                        0, "", 0, "", 0.0, "", "",
                        0.0, 0.0, "", "", "", false,
                        "", "", "", 0, "",
                        "");
                cena.setCode(rs.getString("sifra"));
                // Rows whose code is exactly four characters long are skipped. For example, "1234"
                // is dropped while "123" and "12345" are kept. The code is not trimmed, so any
                // padding counts toward the length.
                if (cena.getCode().length() != 4) {
                    cena.setName(rs.getString("naziv"));
                    cena.setCena(rs.getInt("prodcena11"));
                    cena.setTarifaProdazna(rs.getString("tarifa"));

                    list.add(cena);
                }
            }

        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return list;
    }
    /**
     * Searches non-raw-material articles by name, adding the newest-dated price and the stock
     * quantity from getLager().
     */
    public ArrayList<Artikli> sortArtikliName(String name) {
        ArrayList<Artikli> list = new ArrayList<>();

        // zaloga po sifri artikla iz lagerja
        Map<String, Double> stockMap = new HashMap<>();
        for (Kartica k : getLager()) {
            // Keys are stored as getSifraArt returns them, without trimming, while the lookup
            // below uses the trimmed sifra.
            stockMap.put(k.getSifraArt(), k.getSaldo());
        }

        String sql = "SELECT a.sifra, a.naziv, a.tarifa, a.punkt, a.surovina, c.prodcena1 \n" +
                "FROM ARTIKLI a \n" +
                "LEFT JOIN CENOVNIK_NEW c \n" +
                "    ON c.sifraArt = a.sifra \n" +
                "AND c.date = (SELECT MAX(c2.date) FROM CENOVNIK_NEW c2 WHERE c2.sifraArt = a.sifra) \n" +
                "WHERE a.surovina = false \n" +
                "  AND (LOWER(a.naziv) LIKE ? OR UPPER(a.naziv) LIKE ?) \n" +
                "ORDER BY a.sifra ASC";

        try (PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setString(1, "%" + name.toLowerCase() + "%");
            ps.setString(2, "%" + name.toUpperCase() + "%");

            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                Artikli art = new Artikli(0, "",
                        0, "", 0, "", 0.0, "", "",
                        0.0, 0.0, "", "", "", false,
                        "", "", "", 0, "",
                        "");

                String sifraArt = rs.getString("sifra").trim();

                art.setCode(sifraArt);
                art.setName(rs.getString("naziv"));
                art.setCena(rs.getDouble("prodcena1"));
                art.setTarifaProdazna(rs.getString("tarifa"));
                art.setPunkt(rs.getString("punkt"));

                // dodaj kolicino
                art.setKolicina(stockMap.getOrDefault(sifraArt, 0.0));

                list.add(art);
            }

        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return list;
    }


    /**
     * Name search that returns every matching article, including those with no price history, with
     * prices from their newest non-zero CENOVNIK_NEW row.
     */
    public ArrayList<Artikli> sortArtikliNameForCenovnik(String name) {
        ArrayList<Artikli> list = new ArrayList<>();

        String sql = "SELECT a.sifra, a.naziv, a.tarifa, a.merka, a.mkProduct, a.KATEGORIJA, \n" +
                "       a.punkt, a.tarifa_n, \n" +
                "       COALESCE(c.prodcena1, 0) AS latest_prodcena1, \n" +
                "       COALESCE(c.nabcena, 0)   AS latest_nabcena\n" +
                "FROM ARTIKLI a\n" +
                "LEFT JOIN (\n" +
                "    SELECT c1.sifraArt, c1.prodcena1, c1.nabcena\n" +
                "    FROM CENOVNIK_NEW c1\n" +
                "    INNER JOIN (\n" +
                "        SELECT sifraArt, MAX(date) AS max_date\n" +
                "        FROM CENOVNIK_NEW\n" +
                "        WHERE (prodcena1 <> 0 OR nabcena <> 0)\n" +
                "        GROUP BY sifraArt\n" +
                "    ) latest ON latest.sifraArt = c1.sifraArt AND latest.max_date = c1.date\n" +
                ") c ON a.sifra = c.sifraArt\n" +
                "WHERE LOWER(a.naziv) LIKE ?" +
                " ORDER BY a.sifra ASC";

        try (PreparedStatement ps = con.prepareStatement(sql)) {
            // Only the lower-case comparison is used here; the input is lower-cased to match
            // LOWER(a.naziv).
            ps.setString(1, "%" + name.toLowerCase() + "%");

            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Artikli art = new Artikli(
                            0, "", 0, "", 0, "", 0.0, "", "",
                            0.0, 0.0, "", "", "", false,
                            "", "", "", 0, "", ""
                    );

                    art.setCode(rs.getString("sifra").trim());
                    art.setName(rs.getString("naziv"));
                    art.setCena(rs.getDouble("latest_prodcena1"));
                    art.setTarifaProdazna(rs.getString("tarifa"));
                    art.setMerka(rs.getString("merka"));
                    art.setMkProduct(rs.getBoolean("mkProduct"));
                    art.setKategorija(rs.getString("KATEGORIJA"));
                    art.setPunkt(rs.getString("punkt"));
                    art.setTarifaNabavna(rs.getString("tarifa_n"));
                    art.setNabCena(rs.getDouble("latest_nabcena"));

                    list.add(art);
                }
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * Exact barcode lookup returning the non-raw-material articles with that barcode, each with
     * the price of its newest-dated CENOVNIK_NEW row.
     */
    public List<Artikli> findByBarcode(String barcode) {
        List<Artikli> list = new ArrayList<>();
        String sql = "SELECT a.sifra, a.naziv, a.tarifa, a.punkt, a.surovina, a.merka, c.prodcena1 \n" +
                "FROM ARTIKLI a \n" +
                "LEFT JOIN CENOVNIK_NEW c \n" +
                "    ON a.sifra = c.sifraArt \n" +
                "   AND c.date = (SELECT MAX(c2.date) FROM CENOVNIK_NEW c2 WHERE c2.sifraArt = a.sifra) \n" +
                "WHERE a.barcode = ? \n" +
                "ORDER BY a.sifra";
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setString(1, barcode);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                // Raw materials are filtered out here in Java rather than in the SQL, so they are
                // still fetched but never added to the list.
                if(!rs.getBoolean("surovina")) {
                    Artikli a = new Artikli(
                            0, "", 0, "", 0, "", 0.0, "", "",
                            0.0, 0.0, "", "", "", false, "", "", "", 0, "", ""
                    );
                    a.setCode(rs.getString("sifra"));
                    a.setName(rs.getString("naziv"));
                    // The price is read with getInt, so the fractional part is dropped. A NULL
                    // price, when there is no CENOVNIK_NEW row, becomes 0.
                    a.setCena(rs.getInt("prodcena1"));
                    a.setTarifaProdazna(rs.getString("tarifa"));
                    a.setPunkt(rs.getString("punkt"));
                    a.setMerka(rs.getString("merka"));
                    list.add(a);
                }
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return list;
    }

}
