/*
 * Reads and rewrites the SMETKA table, where each row is one entered article line identified by
 * sector, masaId and a running redenBr, and turns rows into Artikli objects for the caller. Rows
 * count as live while storno is false or NULL; cancelled rows are kept with storno set to true
 * rather than removed. A popust percentage is stored on rows, and totals are computed as cena
 * times kolicina times (1 - popust/100), so getPopust or getPopustRetail is read first and the
 * update or summing queries follow. Some methods bind parameters through prepared statements on
 * the shared static connection, while others run plain queries on the st field and leave their
 * result in rs.
 */
package sample.Database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import javafx.collections.ObservableList;
import sample.Objects.Artikli;

public class DBConnect {

    /**
     * Static, so every DBConnect instance issues its prepared statements on the same connection;
     * it must be set before any method here runs.
     */
    public static Connection con;
    /**
     * Statement used by the methods that run fixed queries; its result lands in rs, so a second
     * query on it replaces the first result.
     */
    private Statement st;
    private Statement st2;
    /**
     * Shared result holder that several methods overwrite; each one finishes reading it before
     * returning, so calls that use it must not run at the same time.
     */
    private ResultSet rs;
    /**
     * Holds the per-group detail query in the summing methods while rs is still being walked for
     * the groups.
     */
    private ResultSet rs2;

    /**
     * Returns the next free redenBr across the whole table, regardless of sector, masaId or
     * storno: with a highest value of 7 it returns 8. On an empty table MAX yields NULL, getInt
     * reads it as 0, and the result is 1; on an SQL error it also returns 1.
     */
    public int checkMaxBrSmetkaMesara() {
        int id = 0;
        String check = "select max(redenBr) as maxId from SMETKA";
        try {
            rs = st.executeQuery(check);
            if (rs.next()) {
                id = rs.getInt("maxId");
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return id + 1;
    }


    /**
     * Lists the live rows of one sector and masaId in order of redenBr, with each Artikli carrying
     * the row id, redenBr, marker and popust so callers can later address that exact row. An empty
     * list means there are no live rows or the query failed.
     */
    public ArrayList<Artikli> getSmetkaArt(String sector, int masaId) {
        ArrayList<Artikli> list = new ArrayList<>();
        String query = "SELECT * FROM SMETKA " +
                "WHERE sector = ? AND masaId = ? AND (storno = false OR storno IS NULL) " +
                "ORDER BY redenBr";

        // Both the statement and its result set are closed when the block ends, including when an
        // exception is thrown.
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, sector);
            ps.setInt(2, masaId);

            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // The constructor only supplies placeholder values; every field the caller
                    // needs is filled from the row by the setters below.
                    Artikli art = new Artikli(0, "", 0, "", 0, "", 0.0,
                            "", "", 0.0, 0.0, "", "", "", false, "", "", "", 0, "", "");
                    art.setName(rs.getString("name"));
                    art.setCena(rs.getDouble("cena"));
                    art.setKolicina(rs.getDouble("kolicina"));
                    art.setKelner(rs.getString("kelner"));
                    art.setTotal(rs.getDouble("total"));
                    // The date column is read as an integer and kept as its decimal text; a NULL
                    // date becomes "0".
                    art.setDateVnes(String.valueOf(rs.getInt("date")));
                    art.setTime(rs.getString("time"));
                    art.setTarifaProdazna(rs.getString("tarifa"));
                    art.setCode(rs.getString("sifra"));
                    art.setMkProduct(rs.getBoolean("mkProduct"));
                    art.setMasaId(rs.getInt("masaId"));
                    art.setSector(rs.getString("sector"));
                    art.setRedenBr(rs.getInt("redenBr"));
                    art.setMarker(rs.getString("marker"));
                    art.setPunkt(rs.getString("punkt"));
                    art.setId(rs.getInt("id"));
                    art.setPopust(rs.getInt("popust"));
                    list.add(art);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns every live row of the table, across all sectors and masaId values. Unlike
     * getSmetkaArt it does not set masaId, sector, id or popust, so those keep the constructor's
     * placeholder values.
     */
    public ArrayList<Artikli> getSmetka() {
        ArrayList<Artikli> list = new ArrayList<>();

        String query = "select * from SMETKA where (storno = false or storno is null)";

        try {
            rs = st.executeQuery(query);
            while (rs.next()) {
                Artikli art = new Artikli(0, "", 0, "", 0, "", 0.0,
                        "", "", 0.0, 0.0, "", "", "", false, "", "", "", 0, "", "");
                art.setName(rs.getString("name"));
                art.setCena(rs.getDouble("cena"));
                art.setKolicina(rs.getDouble("kolicina"));
                art.setKelner(rs.getString("kelner"));
                art.setTotal(rs.getDouble("total"));
                art.setDateVnes(String.valueOf(rs.getInt("date")));
                art.setTime(rs.getString("time"));
                art.setTarifaProdazna(rs.getString("tarifa"));
                art.setCode(rs.getString("sifra"));
                art.setMkProduct(rs.getBoolean("mkProduct"));
                art.setRedenBr(rs.getInt("redenBr"));
                art.setMarker(rs.getString("marker"));
                art.setPunkt(rs.getString("punkt"));

                list.add(art);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;

    }

    /**
     * Returns the highest popust among the rows of this sector and masaId that have storno =
     * false; rows with NULL storno are not matched by that condition. When no row qualifies, MAX
     * returns NULL and getInt reads it as 0, so the caller gets a coefficient of 1 and full
     * prices.
     */
    public int getPopust(String sector, int masaId) {
        String query = "SELECT MAX(popust) AS maxPopust FROM SMETKA" +
                " WHERE sector = ? AND masaId = ? AND popust IS NOT NULL AND storno = false";
        int popust = 0;

        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, sector);
            ps.setInt(2, masaId);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    popust = rs.getInt("maxPopust");
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return popust;
    }
    /**
     * Same as getPopust but over the whole table, including rows whose storno is true. MAX yields
     * a single row, so the loop body runs once.
     */
    public int getPopustRetail() {

        int popust = 0;
        String query = "select max(popust) as maxPopust from SMETKA where popust is not null";

        try {
            rs = st.executeQuery(query);
            while (rs.next()) {
                popust = rs.getInt("maxPopust");
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return popust;
    }
    /**
     * Writes the same popust to every storno = false row of this sector and masaId, storing a
     * negative value as 0, e.g. -5 becomes 0. Totals are not recalculated here; updateTotal or
     * updateSmetka derive them afterwards from the stored popust.
     */
    public void updatePopust(int popust, String sector, int masaId) {
        String query = "update SMETKA set popust = ? where sector = ? and masaId = "
                + masaId + " and (storno = false)";
        PreparedStatement st;
        try {
            st = con.prepareStatement(query);
            if (popust < 0) {
                popust = 0;
            }
            st.setInt(1, popust);
            st.setString(2, sector);
            st.addBatch();
            st.executeBatch();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * Writes popust to every row of the table, with no sector, masaId or storno condition,
     * clamping negatives to 0 like updatePopust.
     */
    public void updatePopustRetail(int popust) {
        String query = "update SMETKA set popust = ?";
        PreparedStatement st;
        try {
            st = con.prepareStatement(query);
            if (popust < 0) {
                popust = 0;
            }
            st.setInt(1, popust);
            st.addBatch();
            st.executeBatch();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Recomputes each listed article's total from the popust now stored for this sector and
     * masaId, and writes it both to the Artikli and to the row matched by its redenBr. With popust
     * 15 the coefficient is 0.85, so cena 120 and kolicina 2 give 204. An article whose row is
     * gone or cancelled updates nothing.
     */
    public void updateTotal(ArrayList<Artikli> list, String sector, int masaId) {
        int popust = getPopust(sector, masaId);
        // share of the price left after the discount
        float coefficient = 1 - (float) popust / 100;

        for (Artikli a : list) {
            String query = "update SMETKA"
                    + " set total = ? where sector = ? and masaId = " + masaId
                    + " and redenBr = " + a.getRedenBr() + " and (storno = false)";
            PreparedStatement st;
            try {
                st = con.prepareStatement(query);
                a.setTotal(a.getCena() * a.getKolicina() * coefficient);
                st.setDouble(1, a.getTotal());
                st.setString(2, sector);
                st.addBatch();
                st.executeBatch();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Counterpart of updateTotal that uses the table-wide popust and matches rows by name alone,
     * so every row with that article name, in any sector, masaId or storno state, receives the
     * total computed from this one Artikli's cena and kolicina.
     */
    public void updateTotalRetail(ArrayList<Artikli> list) {
        int popust = getPopustRetail();
        float coefficient = 1 - (float) popust / 100;

        for (Artikli a : list) {
            String query = "update SMETKA"
                    + " set total = ? where name = ?";
            PreparedStatement st;
            try {
                st = con.prepareStatement(query);
                a.setTotal(a.getKolicina() * (a.getCena() * coefficient));
                st.setDouble(1, a.getTotal());
                st.setString(2, a.getName());
                st.addBatch();
                st.executeBatch();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds one summary entry per distinct sifra, name, marker and cena among the table's live
     * rows: kolicina is summed, and total is the sum of kolicina times cena times the table-wide
     * coefficient. The same article entered at two prices therefore yields two entries. Each entry
     * then gets kelner, date, time and the other details from one further query per group.
     */
    public ArrayList<Artikli> getSmetkaArtSumMesara() {
        ArrayList<Artikli> list = new ArrayList<>();
        int popust = getPopustRetail();
        float coefficient = 1 - (float) popust / 100;

        // The coefficient is written into the SQL as its text form, e.g. about 0.9 for popust 10,
        // so the summed total matches the stored totals only when those were computed with the
        // same popust.
        String query = "select sifra, name, marker, cena, " +
                "       sum(kolicina) as totalKolicina, " +
                "       sum(kolicina * (cena * " + coefficient + ")) as total from SMETKA " +
                "where (storno = false or storno is null) group by sifra, name, marker, cena";

        try {
            rs = st.executeQuery(query);
            while (rs.next()) {
                Artikli art = new Artikli(0, "", 0, "", 0, "", 0.0,
                        "", "", 0.0, 0.0, "", "", "", false, "", "", "", 0, "", "");
                art.setCode(rs.getString("sifra"));
                art.setName(rs.getString("name"));
                art.setMarker(rs.getString("marker"));
                art.setCena(rs.getDouble("cena"));
                art.setKolicina(rs.getDouble("totalKolicina"));
                art.setTotal(rs.getDouble("total"));

                // details of the first matching row for the grouped article
                String metaQuery = "select kelner, date, time, tarifa, mkProduct, masaId, redenBr, punkt " +
                        "from SMETKA where sifra = ? " +
                        "  and cena = " + art.getCena() + " " +
                        "  and (storno = false or storno is null) fetch first row only";

                // Runs once per group and matches on sifra and cena only. No ORDER BY is given, so
                // the database decides which matching row supplies the details.
                PreparedStatement metaSt = con.prepareStatement(metaQuery);
                metaSt.setString(1, art.getCode());
                rs2 = metaSt.executeQuery();
                if (rs2.next()) {
                    art.setKelner(rs2.getString("kelner"));
                    art.setDateVnes(String.valueOf(rs2.getInt("date")));
                    art.setTime(rs2.getString("time"));
                    art.setTarifaProdazna(rs2.getString("tarifa"));
                    art.setMkProduct(rs2.getBoolean("mkProduct"));
                    art.setMasaId(rs2.getInt("masaId"));
                    art.setRedenBr(rs2.getInt("redenBr"));
                    art.setPunkt(rs2.getString("punkt"));
                }
                list.add(art);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }
    /**
     * Like getSmetkaArtSumMesara, but limited to one sector and masaId and using that sector and
     * masaId's popust, so the detail query filters on them too. Two live rows of one sifra at cena
     * 50 with kolicina 1 and 2 and popust 0 yield one entry with kolicina 3 and total 150.
     */
    public ArrayList<Artikli> getSmetkaArtSum(String sector, int masaId) {
        ArrayList<Artikli> list = new ArrayList<>();
        int popust = getPopust(sector, masaId);
        float coefficient = 1 - (float) popust / 100;

        String query = "select sifra, name, marker, cena, " +
                "       sum(kolicina) as totalKolicina, " +
                "       sum(kolicina * (cena * " + coefficient + ")) as total from SMETKA where sector = ? " +
                "  and masaId = " + masaId + " " +
                "  and (storno = false or storno is null) group by sifra, name, marker, cena";

        try {
            PreparedStatement sumSt = con.prepareStatement(query);
            sumSt.setString(1, sector);
            rs = sumSt.executeQuery();
            while (rs.next()) {
                Artikli art = new Artikli(0, "", 0, "", 0, "", 0.0,
                        "", "", 0.0, 0.0, "", "", "", false, "", "", "", 0, "", "");
                art.setCode(rs.getString("sifra"));
                art.setName(rs.getString("name"));
                art.setMarker(rs.getString("marker"));
                art.setCena(rs.getDouble("cena"));
                art.setKolicina(rs.getDouble("totalKolicina"));
                art.setTotal(rs.getDouble("total"));

                String metaQuery = "select kelner, date, time, tarifa, mkProduct, masaId, sector, redenBr, punkt from SMETKA" +
                        " where sifra = ? " +
                        "  and cena = " + art.getCena() + " " +
                        "  and sector = ? " +
                        "  and masaId = " + masaId + " " +
                        "  and (storno = false or storno is null) fetch first row only";

                PreparedStatement metaSt = con.prepareStatement(metaQuery);
                metaSt.setString(1, art.getCode());
                metaSt.setString(2, sector);
                rs2 = metaSt.executeQuery();
                if (rs2.next()) {
                    art.setKelner(rs2.getString("kelner"));
                    art.setDateVnes(String.valueOf(rs2.getInt("date")));
                    art.setTime(rs2.getString("time"));
                    art.setTarifaProdazna(rs2.getString("tarifa"));
                    art.setMkProduct(rs2.getBoolean("mkProduct"));
                    // sector and masaId are taken from the arguments rather than from the row,
                    // since the query already restricts rows to them.
                    art.setSector(sector);
                    art.setMasaId(masaId);
                    art.setRedenBr(rs2.getInt("redenBr"));
                    art.setPunkt(rs2.getString("punkt"));
                }
                list.add(art);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Groups the unmarked live rows of one sector and masaId by sifra alone, so an article entered
     * several times, even at different prices, becomes one entry. Its cena and name are the group
     * minimum, while total still uses each row's own cena and so need not equal cena times
     * kolicina. Details come from the row with the lowest redenBr, found by joining that number
     * back to SMETKA. Rows redenBr 3 and 5 of one sifra with kolicina 1 and 2 give one entry with
     * kolicina 3 and redenBr 3. Rows with a marker are left out.
     */
    public ArrayList<Artikli> getSmetkaArtSumForMarker(String sector, int masaId) {
        ArrayList<Artikli> list = new ArrayList<>();


        int popust = getPopust(sector, masaId);
        float coefficient = 1 - (float) popust / 100;


        // groups unmarked rows by article and joins each group's first row for its details
        String sql =
                "select " +
                        "    t.name, " +
                        "    t.sifra, " +
                        "    t.cena, " +
                        "    t.totalKolicina, " +
                        "    t.total, " +
                        "    s.kelner, " +
                        "    s.date, " +
                        "    s.time, " +
                        "    s.tarifa, " +
                        "    s.mkProduct, " +
                        "    s.masaId, " +
                        "    s.redenBr, " +
                        "    s.punkt " +
                        "from ( " +
                        "    select " +
                        "        sifra, " +
                        "        MIN(redenBr) as first_rb, " +

                        "        sum(kolicina) as totalKolicina, " +
                        "        sum(kolicina * (cena * ?)) as total, " +
                        "        MIN(cena) as cena, " +
                        "        MIN(name) as name " +
                        "    from SMETKA " +
                        "    where sector = ? " +
                        "      and masaId = ? " +
                        "      and (storno = false or storno is null) " +
                        "      and (marker is null or marker = '') " +
                        "    group by sifra " +
                        ") t " +
                        "join SMETKA s " +
                        "  on s.redenBr = t.first_rb " +

                        " and s.sector = ? " +
                        " and s.masaId = ? " +
                        " and (s.storno = false or s.storno is null) " +
                        " and (s.marker is null or s.marker = '') " +


                        "order by t.first_rb";

        try (PreparedStatement ps = con.prepareStatement(sql)) {

            // Parameter order follows the SQL text: the coefficient inside the subquery's sum,
            // then sector and masaId for the subquery, then the same pair again for the join.
            ps.setFloat(1, coefficient);
            ps.setString(2, sector);
            ps.setInt(3, masaId);

            ps.setString(4, sector);
            ps.setInt(5, masaId);

            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Artikli art = new Artikli(0, "", 0, "", 0, "", 0.0,
                            "", "", 0.0, 0.0, "", "", "",
                            false, "", "", "", 0, "", "");

                    art.setName(rs.getString("name"));
                    art.setCode(rs.getString("sifra"));
                    art.setCena(rs.getDouble("cena"));
                    art.setKolicina(rs.getDouble("totalKolicina"));
                    art.setTotal(rs.getDouble("total"));

                    art.setKelner(rs.getString("kelner"));
                    art.setDateVnes(String.valueOf(rs.getInt("date")));
                    art.setTime(rs.getString("time"));
                    art.setTarifaProdazna(rs.getString("tarifa"));
                    art.setMkProduct(rs.getBoolean("mkProduct"));
                    art.setMasaId(rs.getInt("masaId"));
                    art.setRedenBr(rs.getInt("redenBr"));
                    art.setPunkt(rs.getString("punkt"));

                    list.add(art);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }
    /**
     * Returns the rows stored with the given integer date and storno = false, so rows whose storno
     * is NULL are left out, unlike in getSmetka(). It sets popust, sector and masaId but not
     * redenBr, marker or id.
     */
    public ArrayList<Artikli> getSmetka(int date) {
        ArrayList<Artikli> list = new ArrayList<>();

        String query = "select * from SMETKA where storno = false and date = " + date;

        try {
            rs = st.executeQuery(query);
            while (rs.next()) {
                Artikli art = new Artikli(0, "", 0, "", 0, "", 0.0,
                        "", "", 0.0, 0.0, "", "", "", false, "", "", "", 0, "", "");
                art.setName(rs.getString("name"));
                art.setPopust(rs.getInt("popust"));
                art.setCena(rs.getDouble("cena"));
                art.setKolicina(rs.getDouble("kolicina"));
                art.setKelner(rs.getString("kelner"));
                art.setTotal(rs.getDouble("total"));
                art.setDateVnes(String.valueOf(rs.getInt("date")));
                art.setTime(rs.getString("time"));
                art.setTarifaProdazna(rs.getString("tarifa"));
                art.setCode(rs.getString("sifra"));
                art.setMkProduct(rs.getBoolean("mkProduct"));
                art.setMasaId(rs.getInt("masaId"));
                art.setSector(rs.getString("sector"));
                art.setPunkt(rs.getString("punkt"));
                list.add(art);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Brings the stored rows of one sector and masaId in line with the edited list. Each listed
     * article gets its total recomputed from the current popust, and its kolicina and total are
     * written to the row with the same sifra and redenBr. Every live row whose sifra and redenBr
     * pair is absent from the list is deleted outright rather than marked storno. Articles in the
     * list with no matching row are not inserted.
     */
    public void updateSmetka(ObservableList<Artikli> smetkaList, String sector, int masaId) {
        int popust = getPopust(sector, masaId);
        float coefficient = 1 - (float) popust / 100;

        try {
            String selectSql = "SELECT sifra, redenBr FROM SMETKA" +
                    " WHERE sector = ? AND masaId = ? AND (storno = false or storno is null)";
            PreparedStatement selectSt = con.prepareStatement(selectSql);
            selectSt.setString(1, sector);
            selectSt.setInt(2, masaId);
            ResultSet rs = selectSt.executeQuery();

            // Holds the two values that identify a row within this sector and masaId, so the
            // stored rows can be compared against the list after the updates.
            class ItemKey {
                String sifra;
                int redenBr;
                ItemKey(String sifra, int redenBr) {
                    this.sifra = sifra;
                    this.redenBr = redenBr;
                }
            }

            // rows stored before the update, used to find the ones removed from the list
            ArrayList<ItemKey> existingItems = new ArrayList<>();
            while (rs.next()) {
                existingItems.add(new ItemKey(rs.getString("sifra"), rs.getInt("redenBr")));
            }

            // Both statements are prepared once and reused with fresh parameters for every batch
            // entry.
            PreparedStatement updSt = con.prepareStatement(
                    "UPDATE SMETKA SET total = ?, kolicina = ? WHERE sector = ? AND masaId = ? AND sifra = ? AND redenBr = ? AND (storno = false or storno is null)");

            PreparedStatement delSt = con.prepareStatement(
                    "DELETE FROM SMETKA WHERE sector = ? AND masaId = ? AND sifra = ? AND redenBr = ? AND (storno = false or storno is null)");

            // For example, popust 10, cena 100 and kolicina 3 give total 270, which is stored
            // together with kolicina 3.
            for (Artikli a : smetkaList) {
                double newTotal = a.getCena() * a.getKolicina() * coefficient;
                a.setTotal(newTotal);

                updSt.setDouble(1, newTotal);
                updSt.setDouble(2, a.getKolicina());
                updSt.setString(3, sector);
                updSt.setInt(4, masaId);
                updSt.setString(5, a.getCode());
                updSt.setInt(6, a.getRedenBr());
                updSt.addBatch();
            }
            // Updates run before deletions. The deletion set comes from the earlier snapshot and
            // the list, not from the table after updating, so this order does not change which
            // rows are removed.
            updSt.executeBatch();


            // Each stored key is searched for across the whole list, comparing sifra with equals
            // and redenBr by value, so the work grows with list size times row count.
            for (ItemKey dbItem : existingItems) {
                boolean stillExists = smetkaList.stream().anyMatch(a ->
                        a.getCode().equals(dbItem.sifra) && a.getRedenBr() == dbItem.redenBr);

                if (!stillExists) {
                    delSt.setString(1, sector);
                    delSt.setInt(2, masaId);
                    delSt.setString(3, dbItem.sifra);
                    delSt.setInt(4, dbItem.redenBr);
                    delSt.addBatch();
                }
            }
            // When every stored key is still in the list the batch is empty and nothing is
            // deleted.
            delSt.executeBatch();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * Sums the totals of the live rows for one date; getInt truncates the sum, so 204.6 becomes
     * 204, and with no matching rows the NULL sum reads as 0. Unlike most methods here, SQL errors
     * reach the caller.
     */
    public int selectSmetkaSum(int date) throws SQLException {
        String query = "select sum(total) as total from SMETKA where date = " + date + " and (storno = false or storno is null)";
        int total = 0;
        rs = st.executeQuery(query);
        while (rs.next()) {
            total = rs.getInt("total");
        }

        return total;
    }
    /**
     * The same truncating sum for one sector and masaId, counting only rows with storno = false;
     * SQL errors reach the caller.
     */
    public int selectSmetkaSumById(String sector, int masaId) throws SQLException {
        String query = "select sum(total) as total from SMETKA where sector = ? and masaId = " + masaId + " and storno = false";
        int total = 0;
        PreparedStatement sumSt = con.prepareStatement(query);
        sumSt.setString(1, sector);
        rs = sumSt.executeQuery();
        while (rs.next()) {

            total = rs.getInt("total");


        }

        return total;
    }
    /**
     * Removes the storno = false rows of one sector and masaId; cancelled rows stay in the table,
     * and rows with NULL storno are not matched.
     */
    public void clearSmetka(String sector, int masaId) {
        String query = "delete from SMETKA where masaId = " + masaId + " and sector = ? and storno = false";
        PreparedStatement st;
        try {
            st = con.prepareStatement(query);
            st.setString(1, sector);
            st.executeUpdate();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * Deletes every row of the table, cancelled ones included, with no sector or masaId condition.
     */
    public void clearSmetkaMesara() {
        String query = "delete from SMETKA";
        PreparedStatement st;
        try {
            st = con.prepareStatement(query);
            st.executeUpdate();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the row of this sector whose masaId is id and whose redenBr is one less than the
     * value checkMaxBrSmetka(sector, id) returns, e.g. 5 when it returns 6, whatever that row's
     * storno state.
     */
    public void undoLastRecord(String sector, int id) {
        int maxBr = checkMaxBrSmetka(sector, id) - 1;
        String query = "delete from SMETKA where redenBr = " + maxBr + " and sector = ? and masaId = " + id;
        PreparedStatement st;
        try {
            st = con.prepareStatement(query);
            st.setString(1, sector);
            st.executeUpdate();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * Cancels one row instead of deleting it: storno becomes true, and kelner and time are
     * overwritten with the given kelner and the current time. The row must match name, kolicina,
     * masaId, sector, redenBr and id all at once, or nothing changes. Once cancelled, the row
     * drops out of every query here that requires storno false or NULL.
     */
    public void deleteFromSmetka(String name, double kolicina, String sector, int masaId, int redenBr, String kelner, int id) {

        // The time uses the JVM's default time zone and keeps only hours and minutes, e.g. 14:05.
        DateFormat format = new SimpleDateFormat("HH:mm");
        Calendar cal = Calendar.getInstance();
        String time = format.format(cal.getTime());
        String query = "update SMETKA set storno = true, kelner = ?, time = ?"
                + " where name = ? and kolicina = ?"
                + " and masaId = " + masaId + " and sector = ? and redenBr = " + redenBr + " and id = "
                + id;
        try {
            PreparedStatement stornoSt = con.prepareStatement(query);
            stornoSt.setString(1, kelner);
            stornoSt.setString(2, time);
            stornoSt.setString(3, name);
            stornoSt.setDouble(4, kolicina);
            stornoSt.setString(5, sector);
            stornoSt.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
