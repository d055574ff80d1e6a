/*
 * Reads and writes the application's database tables (articles, prices, organisational units,
 * norms, document types, the working day and bill lines) through the single static JDBC Connection
 * in con. Each method prepares its SQL, copies result rows into Artikli, OrgEd, Normativ or Den
 * objects, and returns them. Most methods catch SQLException, print the stack trace and return
 * whatever default they built first, so a caller sees a failure the same way as an empty result.
 * The result-set fields rs, rs2 and rs3 are shared across methods, and nested calls keep their
 * loops on separate fields.
 */
package sample.Database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import javafx.scene.control.Alert;
import sample.Objects.Artikli;
import sample.Objects.Den;
import sample.Objects.Normativ;
import sample.Objects.OrgEd;

/**
 * Stateless apart from the shared connection and the reusable Statement and ResultSet fields, so
 * every instance talks to the same database.
 */
public class DBConnect {

    /**
     * Static, so assigning it once serves every DBConnect instance; while it is null, the first
     * prepareStatement call throws NullPointerException.
     */
    public static Connection con;
    /**
     * Plain Statements used by the methods whose SQL has no parameters; st3 is kept apart so
     * getAllNormativi's outer query survives the calls it makes inside its loop.
     */
    private Statement st, st2, st3;
    /**
     * Reassigned by most methods; getAllNormativi iterates rs3 because the getNorm it calls
     * overwrites rs and rs2.
     */
    private ResultSet rs, rs2, rs3;


    /**
     * Returns a placeholder Artikli, with empty strings, zeros and false, when the barcode is two
     * characters or shorter, when no row matches, or when the query fails; a null barcode throws
     * at the length check.
     */
    public Artikli getArtByBarcode(String barcode) {
        Artikli art = new Artikli(0, "", 0,
                "", 0, "", 0.0,
                "", "", 0.0, 0.0,
                "", "", "", false, "",
                "", "", 0, "", "");
        // For example, "12" skips the query and returns the placeholder, while "123" is looked up.
        if (barcode.length() > 2) {
            // The correlated subquery keeps only the CENOVNIK_NEW row with the greatest date for
            // each sifra, so an article priced on two dates yields the newer prodcena1; the LEFT
            // JOIN keeps articles that have no price row, and getInt then reads the null price as
            // 0; ORDER BY sifra with a single rs.next() means that, among articles sharing a
            // barcode, the lowest sifra wins.
            String sql = "SELECT a.sifra, a.naziv, a.tarifa, a.tarifa_n, a.punkt, a.merka, a.surovina, c.prodcena1 FROM ARTIKLI a LEFT JOIN CENOVNIK_NEW c ON a.sifra = c.sifraArt    AND c.date = (SELECT MAX(c2.date) FROM CENOVNIK_NEW c2 WHERE c2.sifraArt = a.sifra) WHERE a.barcode = ? ORDER BY a.sifra";

            // try-with-resources closes the statement, and the JDBC rule that closing a statement
            // closes its result set covers the local rs.
            try (PreparedStatement ps = con.prepareStatement(sql)) {
                ps.setString(1, barcode);
                ResultSet rs = ps.executeQuery();

                if (rs.next()) {
                    art.setCode(rs.getString("sifra"));
                    // surovina is read before everything else; when it is true only the code and
                    // the flag are set and the name, price and tarifa fields keep their
                    // placeholder values, which callers can detect through isSurovina.
                    art.setSurovina(rs.getBoolean("surovina"));
                    if (!art.isSurovina()) {
                        art.setName(rs.getString("naziv"));
                        art.setCena(rs.getInt("prodcena1"));
                        art.setTarifaProdazna(rs.getString("tarifa"));
                        art.setTarifaNabavna(rs.getString("tarifa_n"));
                        art.setPunkt(rs.getString("punkt"));
                        art.setMerka(rs.getString("merka"));
                    }
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return art;
    }

    /**
     * Unlike most methods here, this lets SQLException reach the caller; it returns "" when no
     * article has that sifra.
     */
    public String getBarcode(String sifra) throws SQLException {
        String barcode = "";
        String query = "select barcode from ARTIKLI where sifra = ?";
        PreparedStatement ps = con.prepareStatement(query);
        ps.setString(1, sifra);
        rs = ps.executeQuery();
        // If several rows match, the barcode of the last row read is returned.
        while (rs.next()) {
            barcode = rs.getString("barcode");
        }
        return barcode;
    }

    /**
     * The same %name% pattern is bound to both placeholders, so an all-lowercase input matches
     * through lower(naziv) and an all-uppercase input matches through upper(naziv); for example
     * "hleb" and "HLEB" both find a stored "Hleb". An empty name becomes "%%", which matches every
     * non-null naziv.
     */
    public ArrayList<Artikli> sortArtikliNameArt(String name) {
        ArrayList<Artikli> list = new ArrayList<>();
        String sort = "select * from ARTIKLI where lower(naziv) like ? or upper(naziv) like ? order by sifra";
        try {
            PreparedStatement ps = con.prepareStatement(sort);
            ps.setString(1, "%" + name + "%");
            ps.setString(2, "%" + name + "%");
            rs = ps.executeQuery();
            while (rs.next()) {
                Artikli art = new Artikli(0, "", 0, "", 0, "", 0.0
                        , "", "", 0.0, 0.0, "", "", "", false, "", "", "", 0, "", "");
                art.setCode(rs.getString("sifra"));


                art.setName(rs.getString("naziv"));
                // The price comes from the prodcena11 column of ARTIKLI itself, not from the dated
                // CENOVNIK_NEW rows that getArtByBarcode joins.
                art.setCena(rs.getInt("prodcena11"));
                art.setTarifaProdazna(rs.getString("tarifa"));
                art.setPunkt(rs.getString("punkt"));
                art.setMerka(rs.getString("merka"));
                art.setTarifaNabavna(rs.getString("tarifa_n"));
                art.setMkProduct(rs.getBoolean("mkProduct"));
                art.setSurovina(rs.getBoolean("surovina"));

                list.add(art);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Same case-pattern search as sortArtikliNameArt, limited to an exact kategorija; only the
     * code, name, price, tarifa and punkt are filled in.
     */
    public ArrayList<Artikli> sortArtikliNameByCategory(String name, String category) {
        ArrayList<Artikli> list = new ArrayList<>();
        String sort = "select * from ARTIKLI where (lower(naziv) like ? or upper(naziv) like ?) and kategorija = ? order by sifra";
        try {
            PreparedStatement ps = con.prepareStatement(sort);
            ps.setString(1, "%" + name + "%");
            ps.setString(2, "%" + name + "%");
            ps.setString(3, category);
            rs = ps.executeQuery();
            while (rs.next()) {
                Artikli cena = new Artikli(0, "", 0, "", 0, "", 0.0
                        , "", "", 0.0, 0.0, "", "", "", false, "", "", "", 0, "", "");
                cena.setCode(rs.getString("sifra"));
                // Codes that are exactly four characters long are dropped from the result; for
                // example "1001" is skipped and "10012" is kept.
                if (cena.getCode().length() != 4) {
                    cena.setName(rs.getString("naziv"));
                    cena.setCena(rs.getInt("prodcena11"));
                    cena.setTarifaProdazna(rs.getString("tarifa"));
                    cena.setPunkt(rs.getString("punkt"));

                    list.add(cena);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * True when at least one ARTIKLI row has this sifra; a query failure also yields false.
     */
    public boolean checkSifra(String sifraArt) {
        boolean check = false;
        String query = "select * from ARTIKLI where sifra = ?";
        try {
            PreparedStatement ps = con.prepareStatement(query);
            ps.setString(1, sifraArt);
            rs = ps.executeQuery();
            while (rs.next()) {
                check = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return check;
    }

    /**
     * Refuses to delete when any KARTICA row uses the sifra: it shows an error alert and returns
     * false; otherwise it deletes the article and then all of its CENOVNIK_NEW price rows.
     */
    public boolean deleteArtikl(String sifra) {
        boolean success = false;
        String query = "delete from ARTIKLI where sifra = ?";
        String cenovnikQuery = "delete from CENOVNIK_NEW where sifraArt = ?";
        String queryCheck = "select sifraArt from KARTICA where sifraArt = ?";
        try {
            PreparedStatement psCheck = con.prepareStatement(queryCheck);
            psCheck.setString(1, sifra);
            rs = psCheck.executeQuery();
            if (rs.next()) {
                // A JavaFX Alert has to be created on the JavaFX application thread, so this
                // method must be called from it; show() returns at once and does not wait for the
                // user.
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setHeaderText("Постојат записи во базата со шифра: " + sifra + ".\n\n" +
                        "Заради зачувување на логиката, \nне е дозволено да ја избришете оваа шифра!");
                alert.setTitle(null);
                alert.setContentText(null);
                alert.show();
            } else {
                PreparedStatement psDelete = con.prepareStatement(query);
                psDelete.setString(1, sifra);
                psDelete.executeUpdate();
                PreparedStatement psCenovnik = con.prepareStatement(cenovnikQuery);
                psCenovnik.setString(1, sifra);
                psCenovnik.executeUpdate();
                // The update counts are not checked, so success is true even when no ARTIKLI row
                // had this sifra.
                success = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Runs one insert as a batch of one; the selected column is not written here and so takes
     * whatever the table gives it.
     */
    public void insertOE(String sifra, String name, String edb, String account, String address, String city, String postal, boolean ddv) {
        String query = "insert into ORGEDINICI(sifra, name, edb, account, address, city, postal, ddv) values (?,?,?,?,?,?,?,?)";
        try {
            PreparedStatement st = con.prepareStatement(query);
            st.setString(1, sifra);
            st.setString(2, name);
            st.setString(3, edb);
            st.setString(4, account);
            st.setString(5, address);
            st.setString(6, city);
            st.setString(7, postal);
            st.setBoolean(8, ddv);
            st.addBatch();
            st.executeBatch();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns every organisational unit with all of its columns, in the order the database returns
     * them.
     */
    public ArrayList<OrgEd> getOE() {
        ArrayList<OrgEd> list = new ArrayList<>();
        String query = "select * from ORGEDINICI";
        try {
            rs = st.executeQuery(query);
            while (rs.next()) {
                OrgEd oe = new OrgEd("", "", "", "", "", "", "", false, false);
                oe.setSifra(rs.getString("sifra"));
                oe.setName(rs.getString("name"));
                oe.setEdb(rs.getString("edb"));
                oe.setAccount(rs.getString("account"));
                oe.setAddress(rs.getString("address"));
                oe.setCity(rs.getString("city"));
                oe.setPostal(rs.getString("postal"));
                oe.setDdv(rs.getBoolean("ddv"));
                oe.setSelected(rs.getBoolean("selected"));

                list.add(oe);
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return list;
    }

    /**
     * Looks up the unit with the fixed sifra '01'; when that row is absent it returns the blank
     * OrgEd.
     */
    public OrgEd getFirstOE() {
        OrgEd oe = new OrgEd("", "", "", "", "", "", "", false, false);
        String query = "select * from ORGEDINICI where sifra = '01'";
        try {
            rs = st.executeQuery(query);
            while (rs.next()) {
                oe.setSifra(rs.getString("sifra"));
                oe.setName(rs.getString("name"));
                oe.setEdb(rs.getString("edb"));
                oe.setAccount(rs.getString("account"));
                oe.setAddress(rs.getString("address"));
                oe.setCity(rs.getString("city"));
                oe.setPostal(rs.getString("postal"));
                oe.setDdv(rs.getBoolean("ddv"));
                oe.setSelected(rs.getBoolean("selected"));
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return oe;
    }

    /**
     * Matches selected against the string 'true', the same value clearOE writes as 'false'; if
     * several rows match, the last one read wins, and only sifra, name, account, address, edb and
     * ddv are copied, so city, postal and selected keep their blank defaults.
     */
    public OrgEd getSelectedOE() {
        OrgEd oe = new OrgEd("", "", "", "", "", "", "", false, false);
        String query = "select * from ORGEDINICI where selected = 'true'";
        try {
            rs = st.executeQuery(query);
            while (rs.next()) {
                oe.setSifra(rs.getString("sifra"));
                oe.setName(rs.getString("name"));
                oe.setAccount(rs.getString("account"));
                oe.setAddress(rs.getString("address"));
                oe.setEdb(rs.getString("edb"));
                oe.setDdv(rs.getBoolean("ddv"));
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return oe;
    }

    /**
     * True as soon as one row is marked selected; it reports only whether a row exists and does
     * not count them.
     */
    public boolean checkOESelected() {
        boolean select = false;
        String query = "select selected from ORGEDINICI where selected = 'true'";
        try {
            rs = st.executeQuery(query);
            select = rs.next();
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return select;
    }

    /**
     * Marks one unit selected without clearing the others, so calling clearOE first keeps a single
     * selected row for getSelectedOE and checkOESelected.
     */
    public void updateOE(String sifra) {
        String query = "update ORGEDINICI set selected = ? where sifra = ?";
        try {
            PreparedStatement st = con.prepareStatement(query);
            st.setBoolean(1, true);
            st.setString(2, sifra);

            st.addBatch();
            st.executeBatch();
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
    }

    /**
     * Has no WHERE clause, so every ORGEDINICI row is reset.
     */
    public void clearOE() {
        String query = "update ORGEDINICI set selected = 'false'";
        try {
            PreparedStatement st = con.prepareStatement(query);

            st.addBatch();
            st.executeBatch();
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
    }

    /**
     * Reads RABOTENDEN by column position, the first column as start and the second as date; with
     * several rows the last one wins, and with none it returns Den(false, 0).
     */
    public Den getDen() {
        Den den = new Den(false, 0);
        String query = "select * from RABOTENDEN";
        try {
            rs = st.executeQuery(query);
            while (rs.next()) {
                den.start = rs.getBoolean(1);
                den.date = rs.getInt(2);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return den;
    }

    /**
     * Has no WHERE clause, so every RABOTENDEN row gets the same start and date, in keeping with
     * getDen treating the table as one record.
     */
    public void updateDen(Den den) {
        String query = "update RABOTENDEN set start =?, date =?";
        try {
            PreparedStatement st = con.prepareStatement(query);
            st.setBoolean(1, den.start);
            st.setInt(2, den.date);
            st.addBatch();
            st.executeBatch();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one component row (sifraSur, with its kolicina) to the norm of sifraArt; this method
     * does not check for an existing pair.
     */
    public void insertNorm(String sifraArt, String sifraSur, double kolicina) {
        String query = "insert into NORMATIVI(sifraArt, sifraSur, kolicina) values(?,?,?)";
        try {
            PreparedStatement st = con.prepareStatement(query);
            st.setString(1, sifraArt);
            st.setString(2, sifraSur);
            st.setDouble(3, kolicina);

            st.addBatch();
            st.executeBatch();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the rows that pair this article with this component; no matching row is not an
     * error.
     */
    public void deleteNorm(String sifraArt, String sifraSur) {
        String query = "delete from NORMATIVI where sifraArt = ? and sifraSur = ?";
        try {
            PreparedStatement ps = con.prepareStatement(query);
            ps.setString(1, sifraArt);
            ps.setString(2, sifraSur);
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * For each component in the norm of sifraArt, sums (KARTICA kolicina minus the given kolicina)
     * over that component's KARTICA rows, and returns true if any sum is below zero. With rows of
     * 5 and 3 and a kolicina of 4 the sum is 1 + (-1) = 0, so the result is false; with 4.5 it is
     * 0.5 + (-1.5) = -1, so the result is true.
     */
    public boolean checkSum(String sifraArt, double kolicina) {
        boolean check = false;
        String q = "select * from NORMATIVI where sifraArt = ?";
        try {
            PreparedStatement ps = con.prepareStatement(q);
            ps.setString(1, sifraArt);
            rs = ps.executeQuery();
            while (rs.next()) {
                String sifraSur = rs.getString("sifraSur");

                // The double is placed in the SQL text, and it is subtracted once per KARTICA row;
                // a component with no KARTICA rows gives a null sum, which getDouble reads as 0,
                // so it never triggers true.
                String query = "select sum(kolicina - " + kolicina + ") as total from KARTICA where sifraArt = ?";
                PreparedStatement ps2 = con.prepareStatement(query);
                ps2.setString(1, sifraSur);
                // rs2 holds the inner result, so rs, the outer loop over NORMATIVI, is not
                // replaced.
                rs2 = ps2.executeQuery();
                if (rs2.next()) {
                    if (rs2.getDouble("total") < 0) {
                        check = true;
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return check;
    }

    /**
     * True when the article's norm has at least one component other than sifraSur, so it tells
     * whether removing sifraSur would leave the norm non-empty.
     */
    public boolean checkNorm(String sifra, String sifraSur) {
        boolean check = false;
        String query = "select * from NORMATIVI where sifraArt = ? and not sifraSur = ?";
        try {
            PreparedStatement ps = con.prepareStatement(query);
            ps.setString(1, sifra);
            ps.setString(2, sifraSur);
            rs = ps.executeQuery();
            while (rs.next()) {
                check = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return check;
    }

    /**
     * Builds the article's norm list numbered from 1 in the order the database returns the rows,
     * and fills each component's name and nabCena from ARTIKLI; a component missing from ARTIKLI
     * keeps name "" and nabCena 0.0.
     */
    public ArrayList<Normativ> getNorm(String sifra) {
        ArrayList<Normativ> list = new ArrayList<>();
        String query = "select * from NORMATIVI where sifraArt = ?";
        int index = 0;
        try {
            PreparedStatement ps = con.prepareStatement(query);
            ps.setString(1, sifra);
            rs = ps.executeQuery();
            while (rs.next()) {
                // Incremented before use, so the first component gets redenBr 1.
                index++;
                Normativ n = new Normativ("", "", 0.0, "", "", 0.0);
                n.setSifraArt(rs.getString("sifraArt"));
                n.setSifraSur(rs.getString("sifraSur"));
                n.setKolicina(rs.getDouble("kolicina"));

                String q = "select naziv, nabCena from ARTIKLI where sifra = ?";
                PreparedStatement ps2 = con.prepareStatement(q);
                ps2.setString(1, n.getSifraSur());
                rs2 = ps2.executeQuery();
                while (rs2.next()) {
                    n.setName(rs2.getString("naziv"));
                    n.setNabCena(rs2.getDouble("nabCena"));
                }
                n.setRedenBr(index);
                list.add(n);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return list;
    }


    /**
     * Concatenates getNorm for each distinct sifraArt; numbering restarts at 1 for every article
     * because each getNorm call has its own counter.
     */
    public ArrayList<Normativ> getAllNormativi() {
        ArrayList<Normativ> list = new ArrayList<>();
        String query = "select distinct sifraArt from NORMATIVI group by sifraArt";

        try {
            rs3 = st3.executeQuery(query);
            while (rs3.next()) {
                list.addAll(getNorm(rs3.getString("sifraArt")));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Inserts one document type as a batch of one; no duplicate check is made.
     */
    public void insertTipDokument(String sifra, String name) {
        String query = "insert into TIPDOKUMENT(sifra, name) values (?,?)";
        try {
            PreparedStatement st = con.prepareStatement(query);
            st.setString(1, sifra);
            st.setString(2, name);

            st.addBatch();
            st.executeBatch();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats each row as "sifra - name", for example sifra "05" and name "Test" become "05 -
     * Test"; the OrgEd serves only as a holder for the two values.
     */
    public ArrayList<String> getTipDokument() {
        ArrayList<String> list = new ArrayList<>();
        String query = "select * from TIPDOKUMENT";
        try {
            rs = st.executeQuery(query);
            while (rs.next()) {
                OrgEd oe = new OrgEd("", "", "", "", "", "", "", false, false);
                oe.setSifra(rs.getString("sifra"));
                oe.setName(rs.getString("name"));

                String join = oe.getSifra() + " - " + oe.getName();

                list.add(join);
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return list;
    }

    /**
     * Inserts one bill line for a sector and table, taking the price, quantity, total, tarifa,
     * code, punkt and popust from art; the line number redenBr is computed at insert time by
     * checkMaxBrSmetka.
     */
    public void createSmetka(Artikli art, String kelner, int date, String time, String sector, int masaId, boolean storno, String komentar, String marker) {
        String query = "insert into SMETKA(name, cena, kolicina, kelner, date, time, tarifa, total, sifra, mkProduct," +
                " masaId, sector, redenBr, punkt, storno, komentar, popust, marker) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

        try {
            PreparedStatement st = con.prepareStatement(query);
            st.setString(1, art.getName());
            st.setDouble(2, art.getCena());
            st.setDouble(3, art.getKolicina());
            st.setString(4, kelner);
            st.setInt(5, date);
            st.setString(6, time);
            st.setString(7, art.getTarifaProdazna());
            st.setDouble(8, art.getTotal());
            st.setString(9, art.getCode());
            st.setBoolean(10, art.isMkProduct());
            st.setInt(11, masaId);
            st.setString(12, sector);
            // If the table already has non-storno lines numbered 1, 2 and 3 this inserts 4; with
            // no such lines the max is null, which reads as 0, so it inserts 1.
            st.setInt(13, checkMaxBrSmetka(sector, masaId));
            st.setString(14, art.getPunkt());
            st.setBoolean(15, storno);
            st.setString(16, komentar);
            st.setInt(17, art.getPopust());
            st.setString(18, marker);

            st.addBatch();
            st.executeBatch();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same insert as createSmetka without the popust and marker columns, which take whatever the
     * table gives them.
     */
    public void createSmetkaWithGeneralDiscount(Artikli art, String kelner, int date, String time, String sector, int masaId, boolean storno, String komentar) {
        String query = "insert into SMETKA(name, cena, kolicina, kelner, date, time, tarifa, total, sifra, mkProduct," +
                " masaId, sector, redenBr, punkt, storno, komentar) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

        try {
            PreparedStatement st = con.prepareStatement(query);
            st.setString(1, art.getName());
            st.setDouble(2, art.getCena());
            st.setDouble(3, art.getKolicina());
            st.setString(4, kelner);
            st.setInt(5, date);
            st.setString(6, time);
            st.setString(7, art.getTarifaProdazna());
            st.setDouble(8, art.getTotal());
            st.setString(9, art.getCode());
            st.setBoolean(10, art.isMkProduct());
            st.setInt(11, masaId);
            st.setString(12, sector);
            st.setInt(13, checkMaxBrSmetka(sector, masaId));
            st.setString(14, art.getPunkt());
            st.setBoolean(15, storno);
            st.setString(16, komentar);

            st.addBatch();
            st.executeBatch();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller supplies redenBr, and masaId and sector are not written; punkt comes from
     * getArtPunkt for the article's code instead of from art.
     */
    public void createSmetkaMesara(Artikli art, String kelner, int date, String time, int redenBr, String komentar) {
        String query = "insert into SMETKA(name, cena, kolicina, kelner, date, time, tarifa, total, sifra, mkProduct," +
                " redenBr, komentar, punkt) values (?,?,?,?,?,?,?,?,?,?,?,?,?)";
        try {
            PreparedStatement st = con.prepareStatement(query);
            st.setString(1, art.getName());
            st.setDouble(2, art.getCena());
            st.setDouble(3, art.getKolicina());
            st.setString(4, kelner);
            st.setInt(5, date);
            st.setString(6, time);
            st.setString(7, art.getTarifaProdazna());
            st.setDouble(8, art.getTotal());
            st.setString(9, art.getCode());
            st.setBoolean(10, art.isMkProduct());
            st.setInt(11, redenBr);
            st.setString(12, komentar);
            st.setString(13, getArtPunkt(art.getCode()));

            st.addBatch();
            st.executeBatch();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches on redenBr alone, so every SMETKA row with that number gets the new quantity and
     * total; the values are written into the SQL text, and exceptions reach the caller.
     */
    public void updateSmetkaKolicina(Artikli art) throws SQLException {
        String query = "update SMETKA set kolicina = " + art.getKolicina() + ", total = " + art.getTotal() + " where redenBr = " + art.getRedenBr();
        st.executeUpdate(query);
    }

    /**
     * Narrows the update to one sector and table and to rows whose storno is false or null;
     * exceptions reach the caller.
     */
    public void updateSmetkaKolicinaKafana(Artikli art, String sector, int id) throws SQLException {
        String query = "UPDATE SMETKA SET kolicina = " + art.getKolicina() + ", total = " + art.getTotal() + " WHERE redenBr = " + art.getRedenBr() +
                " AND sector = ? AND masaId = " + id + " AND (storno = false or storno is null)";
        PreparedStatement ps = con.prepareStatement(query);
        ps.setString(1, sector);
        ps.executeUpdate();
    }

    /**
     * Returns the komentar of the last matching row, or the fixed initial value when none match;
     * SQLException is rethrown as RuntimeException instead of being printed.
     */
    public String getKomentar(String sifra, int redenBr) {
        String result = "Petar";
        String query = "select komentar from SMETKA where sifra = ? and redenBr = " + redenBr;
        try {
            PreparedStatement ps = con.prepareStatement(query);
            ps.setString(1, sifra);
            rs = ps.executeQuery();
            while (rs.next()) {
                result = rs.getString("komentar");
            }
            return result;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Re-reads the stored comment for every entry and appends " - entry;", so each entry builds on
     * the last: a stored "A" with entries "x" and "y" ends as "A - x; - y;".
     */
    public void updateKomentarSmetka(ArrayList<String> komentari, String sifra, int redenBr) {
        for (String k : komentari) {
            String addedKomentar = getKomentar(sifra, redenBr) + " - " + k + ";";

            String query = "update SMETKA set komentar = ? where sifra = ? and redenBr = " + redenBr;
            try {
                PreparedStatement st = con.prepareStatement(query);
                st.setString(1, addedKomentar);
                st.setString(2, sifra);

                st.addBatch();
                st.executeBatch();
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Returns one more than the highest redenBr among lines of this table and sector whose storno
     * is false; rows with storno true or null are not counted, and a failed query returns 1.
     */
    public int checkMaxBrSmetka(String sector, int masaId) {
        int id = 0;
        String check = "select max(redenBr) as maxId from SMETKA where masaId = " + masaId + " and sector = ? and storno = false";
        try {
            PreparedStatement ps = con.prepareStatement(check);
            ps.setString(1, sector);
            rs = ps.executeQuery();
            if (rs.next()) {
                id = rs.getInt("maxId");
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return id + 1;
    }

}
