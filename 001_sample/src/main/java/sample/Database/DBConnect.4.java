/*
 * Reads and writes the application's tables over JDBC: the licence row, the sector counter, the
 * CENOVNIK_NEW price history, ARTIKLI articles, the AUTOLOGOUT flag, PUNKT rows, aggregated SMETKA
 * bill lines and FAKTURA_NEW invoices. PUNKT methods pick between the networked connection and the
 * embedded one through the static server flag; most other methods use con or the Statement fields.
 * The Statement fields must be set up before any query method runs. Several methods assign their
 * results to the shared rs fields, so a ResultSet read from one call is replaced by the next call
 * that reuses that field.
 */
package sample.Database;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import javafx.collections.ObservableSet;
import javafx.print.Printer;
import sample.Objects.Artikli;
import sample.Objects.Kartica;
import sample.Objects.Punkt;

public class DBConnect {
    /**
     * Networked connection, shared by all instances; the prepared-statement methods for prices,
     * auto logout and invoices always go through it, and insertPunkt uses it when server is true.
     */
    public static Connection con;
    /**
     * Embedded connection used by insertPunkt when server is false; the other embedded reads go
     * through embeddedStatement instead.
     */
    public static Connection localConnect;
    /**
     * Plain statements for the networked database; st2 and st3 exist so getMarkerSmetkaSum can
     * prepare three queries from their connections and run them nested.
     */
    private Statement st;
    private Statement st2;
    private Statement st3;
    private Statement stLicence;
    private Statement embeddedStatement;
    /**
     * Shared result holders overwritten by whichever method last queried through them.
     */
    private ResultSet rs;
    private ResultSet rs2;
    private ResultSet rs3;
    private ResultSet embeddedResultSet;
    /**
     * Produces yyyyMMdd text that licenceUser parses into an int, so end dates are stored as
     * eight-digit integers whose numeric order matches calendar order.
     */
    private final DateFormat fmt = new SimpleDateFormat("yyyyMMdd");
    /**
     * Two-decimal pattern whose last two characters roundUp reads as the fractional hundredths.
     */
    static DecimalFormat df = new DecimalFormat("#.00");
    /**
     * Chooses the networked (true) or embedded (false) database for the PUNKT methods.
     */
    public static boolean server;

    /**
     * Returns activationKey from the licence row chosen by getLicenceId(); if no row matches, the
     * initial empty string is returned, and with several rows the last one read wins.
     */
    public String getActivationKey() throws SQLException {
        String query = "select activationKey from licence where id = " + getLicenceId();
        String activationKey = "";
        try {
            rs = stLicence.executeQuery(query);
            while (rs.next()) {
                activationKey = rs.getString("activationKey");
            }
            return activationKey;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Moves the licence end date 31 days past today and stores a fresh key from generateKey() in
     * the same update.
     */
    public void licenceUser() throws SQLException {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 31);
        // The formatted date is parsed to int so it is stored as a number in the same form
        // getLicenceEndDate returns.
        String newDate = fmt.format(c.getTime());
        String query = "update licence set dateEnd = " + Integer.parseInt(newDate) + ", " +
                "activationKey = '" + generateKey() + "'" +
                " where id = " + getLicenceId();
        stLicence.execute(query);
    }

    /**
     * Sets the end date directly; date is expected in the same yyyyMMdd integer form that
     * licenceUser writes.
     */
    public void licenceUserToDate(int date) throws SQLException {
        String query = "update licence set dateEnd = " + date +
                " where id = " + getLicenceId();
        stLicence.execute(query);
    }

    /**
     * Returns 0 when no licence row matches, otherwise the dateEnd of the last row read.
     */
    public int getLicenceEndDate() throws SQLException {
        int endDate = 0;
        String query = "select dateEnd from licence where id = " + getLicenceId();
        rs = stLicence.executeQuery(query);
        while (rs.next()) {
            endDate = rs.getInt("dateEnd");
        }
        return endDate;
    }

    /**
     * Rounds half up using only the two formatted decimals: 3.50 formats as "3.50", the last two
     * digits give 50, so dodatok is 1 and the result is 4; 3.49 gives 49, dodatok 0, result 3.
     */
    public static int roundUp(double dbl) {
        int result = (int) dbl;
        String decimal = df.format(dbl);

        // substring(length - 2) takes the two digits after the point because the pattern always
        // writes exactly two decimals.
        int rounded = Integer.parseInt(decimal.substring(decimal.length() - 2));
        int dodatok;
        if (rounded <= 49) {
            dodatok = 0;
        } else {
            dodatok = 1;
        }

        result += dodatok;

        return result;
    }

    /**
     * Adds i to the stored count in place; the subquery reads the current value, so the table is
     * expected to hold a single row.
     */
    public void insertNewSector(int i) throws SQLException {
        String updateQuery = "update SECTORS set count = (select count from SECTORS) + " + i;
        st.executeUpdate(updateQuery);
    }

    /**
     * Returns the count of the last row read, or 0 when SECTORS is empty.
     */
    public int selectSectorCount() {
        int count = 0;
        String query = "select count from SECTORS";

        try {
            rs = st.executeQuery(query);
            while (rs.next()) {
                count = rs.getInt("count");
            }
            return count;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Deletes the price rows of the article whose timestamp falls in the minute given by the card,
     * so seconds are ignored when matching.
     */
    public void deleteNabCena(Kartica kartica) throws SQLException {
        String sql = "DELETE FROM CENOVNIK_NEW WHERE sifraArt = ? AND date >= ? AND date < ?";
        PreparedStatement ps = con.prepareStatement(sql);

        // The date part must be yyyyMMdd and the time part HH:mm, otherwise LocalDateTime.parse
        // throws a DateTimeParseException before anything is deleted.
        String datePart = String.valueOf(kartica.getDateVnes());
        String timePart = kartica.getTime();

        DateTimeFormatter dateTimeFmt =
                DateTimeFormatter.ofPattern("yyyyMMdd HH:mm");

        LocalDateTime ldt =
                LocalDateTime.parse(datePart + " " + timePart, dateTimeFmt);

        ps.setString(1, kartica.getSifraArt());
        ps.setTimestamp(2, Timestamp.valueOf(ldt));
        // The range is half-open: for time "14:30" rows from 14:30:00 up to but not including
        // 14:31:00 are removed.
        ps.setTimestamp(3, Timestamp.valueOf(ldt.plusMinutes(1)));

        ps.executeUpdate();
        ps.close();
    }

    /**
     * Appends a new price-history row; the date comes from the database's CURRENT_TIMESTAMP, which
     * is the ordering getCena and correctLatestNabCena rely on to find the newest row.
     */
    public void insertCeni(String sifra, double prodcena1, double prodcena2, double prodcena3, double prodcena4, double nabCena, double nabCenaTotal) throws SQLException {
        String insert = "INSERT INTO CENOVNIK_NEW (sifraArt, prodcena1, prodcena2, prodcena3, prodcena4, nabCena, nabCenaTotal, date) VALUES (?, ?, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP)";
        try (PreparedStatement st = con.prepareStatement(insert)) {
            st.setString(1, sifra);
            st.setDouble(2, prodcena1 != 0 ? prodcena1 : 0);
            st.setDouble(3, prodcena2 != 0 ? prodcena2 : 0);
            st.setDouble(4, prodcena3 != 0 ? prodcena3 : 0);
            st.setDouble(5, prodcena4 != 0 ? prodcena4 : 0);
            st.setDouble(6, nabCena != 0 ? nabCena : 0);
            st.setDouble(7, nabCenaTotal != 0 ? nabCenaTotal : 0);
            st.executeUpdate();
        }
    }

    /**
     * Lists every ARTIKLI row sorted by sifra; on a SQL error the stack trace is printed and the
     * rows read so far are returned.
     */
    public ArrayList<Artikli> getHuroCeni() {
        ArrayList<Artikli> list = new ArrayList<>();
        String query = "select * from ARTIKLI order by sifra asc";
        try {
            rs = st.executeQuery(query);
            while (rs.next()) {
                Artikli art = new Artikli(0, "", 0, "", 0, "", 0, "", "", 0, 0, "", "", "", false, "", "", "", 0, "", "");
                art.setCode(rs.getString("sifra").trim());
                art.setName(rs.getString("naziv"));
                // The price shown for each article comes from column prodcena11 of ARTIKLI, not
                // from CENOVNIK_NEW.
                art.setCena(rs.getDouble("prodcena11"));
                art.setTarifaProdazna(rs.getString("tarifa"));
                art.setMerka(rs.getString("merka"));
                art.setMkProduct(rs.getBoolean("mkProduct"));
                art.setKategorija(rs.getString("KATEGORIJA"));
                art.setPunkt(rs.getString("punkt"));
                art.setTarifaNabavna(rs.getString("tarifa_n"));
                list.add(art);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Overwrites nabCena and nabCenaTotal only on the article's newest price row; sifraArt is
     * bound twice, once for the MAX(date) subquery and once for the outer filter, and any rows
     * sharing that newest date are all updated.
     */
    public void correctLatestNabCena(String sifraArt, double newNabCena, double newNabCenaTotal) throws SQLException {
        String update =
                "UPDATE CENOVNIK_NEW " +
                        "SET nabCena = ?, nabCenaTotal = ? " +
                        "WHERE date = (" +
                        "    SELECT MAX(date) FROM CENOVNIK_NEW " +
                        "    WHERE sifraArt = ?" +
                        ") AND sifraArt = ?";


        try (PreparedStatement st = con.prepareStatement(update)) {
            st.setDouble(1, newNabCena);
            st.setDouble(2, newNabCenaTotal);
            st.setString(3, sifraArt);
            st.setString(4, sifraArt);

            int rows = st.executeUpdate();
            if (rows > 0) {
                System.out.println("Corrected latest NABAVNA cena for " + sifraArt);
            }
        }
    }
    /**
     * Returns prodcena1 from the newest CENOVNIK_NEW row for the article, or 0 when the article
     * has no price row.
     */
    public double getCena(String sifra) {
        double cena = 0;
        String query = "SELECT prodcena1 FROM CENOVNIK_NEW WHERE sifraArt = ? ORDER BY date DESC FETCH FIRST ROW ONLY";
        try (
                PreparedStatement ps = con.prepareStatement(query);
        ) {
            ps.setString(1, sifra);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    cena = rs.getDouble("prodcena1");
                }
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

        return cena;
    }

    /**
     * Reads from the CENOVNIK table rather than CENOVNIK_NEW; the returned object carries only
     * nabCena, left at its constructor value when no row matches.
     */
    public Artikli getNabCena(String sifraArt) {
        Artikli art = new Artikli(0, "", 0, "", 0, "", 0, "", "", 0, 0, "", "", "", false, "", "", "", 0, "", "");
        String query = "select nabCena from CENOVNIK where date = (select max(date) from CENOVNIK where sifraArt = ?) and sifraArt = ?";

        try (PreparedStatement ps = st.getConnection().prepareStatement(query)) {
            ps.setString(1, sifraArt);
            ps.setString(2, sifraArt);
            rs = ps.executeQuery();
            while (rs.next()) {
                art.setNabCena(rs.getDouble("nabCena"));
            }

            return art;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns an otherwise empty Artikli holding just the two tarifa columns; if sifra is not
     * found they keep their constructor values.
     */
    public Artikli getTarifi(String sifra) {
        String query = "select tarifa, tarifa_n from ARTIKLI where sifra = ?";
        Artikli art = new Artikli(0, "", 0, "", 0, "", 0, "", "", 0, 0, "", "", "", false, "", "", "", 0, "", "");

        try (PreparedStatement ps = st.getConnection().prepareStatement(query)) {
            ps.setString(1, sifra);
            rs = ps.executeQuery();
            while (rs.next()) {
                art.setTarifaNabavna(rs.getString("tarifa_n"));
                art.setTarifaProdazna(rs.getString("tarifa"));
            }

            return art;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The update has no WHERE clause, so every AUTOLOGOUT row gets the flag; SQL errors are
     * printed rather than thrown.
     */
    public void toggleAutoLogout(boolean selected) throws SQLException {
        String query = "update AUTOLOGOUT set selected = ?";
        try {
            PreparedStatement st = con.prepareStatement(query);
            st.setBoolean(1, selected);
            st.addBatch();
            st.executeBatch();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first row is read; an empty table yields false.
     */
    public boolean getAutoLogout() {
        String query = "select selected from AUTOLOGOUT";
        boolean selected = false;
        try {
            rs = st.executeQuery(query);
            if (rs.next()) {
                selected = rs.getBoolean("selected");
            }

            return selected;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The id is taken from incrementPunktId before the insert, and the same server flag decides
     * which database is both read for the id and written.
     */
    public void insertPunkt(String name) {
        String query = "insert into PUNKT values(?,?,?)";

        try {
            int id = incrementPunktId();
            if (server) {
                PreparedStatement st = con.prepareStatement(query);
                st.setInt(1, id);
                st.setString(2, name);
                st.setString(3, "");
                st.addBatch();
                st.executeBatch();
            } else {
                PreparedStatement localSt = localConnect.prepareStatement(query);
                localSt.setInt(1, id);
                localSt.setString(2, name);
                localSt.setString(3, "");
                localSt.addBatch();
                localSt.executeBatch();
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns one more than the largest PUNKT id; on an empty table max(id) is NULL, getInt
     * returns 0, so the first id is 1, and a SQL error also falls through to returning 1.
     */
    public int incrementPunktId() {
        int id = 0;
        String query = "select max(id) as maxId from PUNKT";

        try {
            if (!server) {
                embeddedResultSet = embeddedStatement.executeQuery(query);
                while (embeddedResultSet.next()) {
                    id = embeddedResultSet.getInt("maxId");
                }
            } else {
                rs = st.executeQuery(query);
                while (rs.next()) {
                    id = rs.getInt("maxId");
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return id + 1;
    }

    /**
     * Builds one Punkt per row from the database chosen by server; the two branches map the same
     * three columns.
     */
    public ArrayList<Punkt> getPunkts() {
        String query = "select * from PUNKT";
        ArrayList<Punkt> list = new ArrayList<>();

        try {
            if (server) {
                rs = st.executeQuery(query);
                while (rs.next()) {
                    Punkt punkt = new Punkt(0, "", "");
                    punkt.setId(rs.getInt("id"));
                    punkt.setName(rs.getString("name"));
                    punkt.setPrinter(rs.getString("printer"));

                    list.add(punkt);
                }
            } else {
                embeddedResultSet = embeddedStatement.executeQuery(query);
                while (embeddedResultSet.next()) {
                    Punkt punkt = new Punkt(0, "", "");
                    punkt.setId(embeddedResultSet.getInt("id"));
                    punkt.setName(embeddedResultSet.getString("name"));
                    punkt.setPrinter(embeddedResultSet.getString("printer"));

                    list.add(punkt);
                }
            }

            return list;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The id is bound as a string; the name of the last matching row is returned, or the initial
     * empty string if none.
     */
    public String getPunktById(String id) {
        String query = "select name from PUNKT where id = ?";
        String name = "";

        try {
            if (server) {
                try (PreparedStatement ps = st.getConnection().prepareStatement(query)) {
                    ps.setString(1, id);
                    rs = ps.executeQuery();
                    while (rs.next()) {
                        name = rs.getString("name");
                    }
                }
            } else {
                try (PreparedStatement ps = embeddedStatement.getConnection().prepareStatement(query)) {
                    ps.setString(1, id);
                    embeddedResultSet = ps.executeQuery();
                    while (embeddedResultSet.next()) {
                        name = embeddedResultSet.getString("name");
                    }
                }
            }

            return name;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds bill lines for one table and sector: distinct articles first, then their unmarked,
     * non-storno quantities and discounted totals per price, then descriptive fields for each
     * article.
     */
    public ArrayList<Artikli> getMarkerSmetkaSum(String sector, int masaId) {
        ArrayList<Artikli> list = new ArrayList<>();

        int popust = getPopust(sector, masaId);
        // Turns a percentage discount into a multiplier, e.g. popust 10 gives 1 - 0.10 = 0.9,
        // which is written into query2's text so totals are already discounted.
        float coefficient = 1 - ((float) popust / 100);

        String query = "select distinct name, sifra, marker from SMETKA where sector = ? and masaId = ? and (storno = false or storno is null)";
        // Grouping by cena yields one row per distinct price; for each such row the totals are set
        // on art and art is appended.
        String query2 = "select cena, sum(kolicina) as totalKolicina, sum(kolicina *(cena * " + coefficient + ")) as total from SMETKA where sifra = ? and sector = ? and masaId = ? and storno = false and (marker is null or marker = '') group by cena";
        // Filtered only by sifra and storno, so the last matching row across all tables and
        // sectors supplies kelner, date, time and the other fields.
        String query3 = "select kelner, date, time, tarifa, mkProduct, masaId, redenBr, punkt from SMETKA where sifra = ? and storno = false";
        try (PreparedStatement ps = st.getConnection().prepareStatement(query);
             PreparedStatement ps2 = st2.getConnection().prepareStatement(query2);
             PreparedStatement ps3 = st3.getConnection().prepareStatement(query3)) {
            ps.setString(1, sector);
            ps.setInt(2, masaId);
            rs = ps.executeQuery();
            while (rs.next()) {
                Artikli art = new Artikli(0, "", 0, "", 0, "", 0, "", "", 0, 0, "", "", "", false, "", "", "", 0, "", "");
                art.setName(rs.getString("name"));
                art.setCode(rs.getString("sifra"));
                art.setMarker(rs.getString("marker"));

                // ps2 and ps3 are re-bound for every article, and their result sets are replaced
                // on each pass of the outer loop.
                ps2.setString(1, art.getCode());
                ps2.setString(2, sector);
                ps2.setInt(3, masaId);
                rs2 = ps2.executeQuery();

                while (rs2.next()) {
                    art.setKolicina(rs2.getDouble("totalKolicina"));
                    art.setTotal(rs2.getDouble("total"));
                    art.setCena(rs2.getDouble("cena"));

                    ps3.setString(1, art.getCode());
                    rs3 = ps3.executeQuery();

                    while (rs3.next()) {
                        art.setKelner(rs3.getString("kelner"));
                        art.setDateVnes(String.valueOf(rs3.getInt("date")));
                        art.setTime(rs3.getString("time"));
                        art.setTarifaProdazna(rs3.getString("tarifa"));
                        art.setMkProduct(rs3.getBoolean("mkProduct"));
                        art.setMasaId(rs3.getInt("masaId"));
                        art.setRedenBr(rs3.getInt("redenBr"));
                        art.setPunkt(rs3.getString("punkt"));
                    }

                    list.add(art);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Looks up the stored printer name for the PUNKT id and returns the installed JavaFX printer
     * whose name equals it, or null if none matches.
     */
    public Printer getPunktPrinter(int id) throws SQLException {
        Printer myPrinter = null;
        String query = "select printer from punkt where id = " + id;

        if (!server) {

            embeddedResultSet = embeddedStatement.executeQuery(query);

            // The list of installed printers is fetched once and compared with every returned row.
            ObservableSet<Printer> printers = Printer.getAllPrinters();

            while (embeddedResultSet.next()) {
                for (Printer printer : printers) {
                    if (printer.getName().equals(embeddedResultSet.getString("printer"))) {
                        myPrinter = printer;
                        System.out.println("embedded: " + myPrinter);
                    }
                }
            }
        } else {
            rs = st.executeQuery(query);

            ObservableSet<Printer> printers = Printer.getAllPrinters();

            while (rs.next()) {
                for (Printer printer : printers) {
                    if (printer.getName().equals(rs.getString("printer"))) {
                        myPrinter = printer;
                        System.out.println("network: " + myPrinter);
                    }
                }
            }
        }
        return myPrinter;
    }

    /**
     * Writes the printer name for the given PUNKT id in the database chosen by server; an unknown
     * id updates nothing.
     */
    public void updatePunkt(int id, String printer) throws SQLException {
        String query = "update PUNKT set printer = ? where id = ?";
        if (!server) {
            try (PreparedStatement ps = embeddedStatement.getConnection().prepareStatement(query)) {
                ps.setString(1, printer);
                ps.setInt(2, id);
                ps.executeUpdate();
            }
        } else {
            try (PreparedStatement ps = st.getConnection().prepareStatement(query)) {
                ps.setString(1, printer);
                ps.setInt(2, id);
                ps.executeUpdate();
            }
        }
    }

    /**
     * Returns the fakturaId of an existing invoice with this number, otherwise inserts a new one
     * and returns its generated key; -1 means the insert produced no key or a SQL error occurred.
     */
    public int insertFaktura(int fakturaBr, int date, String clientEDB, String comment, double total, int dospevanje, int popust) {
        final String check = "SELECT fakturaId FROM FAKTURA_NEW WHERE fakturaBr = ? AND status != 'Откажана'";
        final String insert = "INSERT INTO FAKTURA_NEW(fakturaBr, dateForm, clientEDB, comment, total, status, dospevanje, popust) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
        try {
            try (PreparedStatement checkSt = con.prepareStatement(check)) {
                checkSt.setInt(1, fakturaBr);
                ResultSet rs = checkSt.executeQuery();
                // an existing, not cancelled invoice with this number is reused
                if (rs.next()) {
                    return rs.getInt("fakturaId");
                }

                // RETURN_GENERATED_KEYS is required so getGeneratedKeys can return the new
                // fakturaId from the insert.
                try (PreparedStatement insertSt = con.prepareStatement(insert, Statement.RETURN_GENERATED_KEYS)) {
                    insertSt.setInt(1, fakturaBr);
                    insertSt.setInt(2, date);
                    insertSt.setString(3, clientEDB);
                    insertSt.setString(4, comment);
                    insertSt.setDouble(5, total);
                    // Every new invoice starts with this fixed status string; only the status
                    // excluded by the check query lets its number be reused.
                    insertSt.setString(6, "Неплатена");
                    insertSt.setInt(7, dospevanje);
                    insertSt.setInt(8, popust);
                    insertSt.executeUpdate();

                    ResultSet generatedKeys = insertSt.getGeneratedKeys();
                    if (generatedKeys.next()) {
                        return generatedKeys.getInt(1);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Proposes the next invoice number as one more than the highest number not carrying the
     * excluded status; with no invoices it returns 1.
     */
    public int incrementFakturaBr() {
        int id = 0;
        String query = "select max(fakturaBr) as maxId from FAKTURA_NEW where status != 'Откажана'";

        try {
            rs = st.executeQuery(query);
            while (rs.next()) {
                id = rs.getInt("maxId");
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Because excluded invoices are ignored, numbers can repeat: with invoices 1 to 5 and
        // number 5 carrying that status, the result is 5 again.
        return id + 1;
    }

}
