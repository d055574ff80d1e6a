/*
 * Opens Derby database connections and runs a few maintenance queries against them. Each
 * constructor sets the static con to a database reached either embedded or through the network
 * client on port 1527. It also always opens an embedded localConnect to the same database name and
 * creates the instance statements st, st2 and st3 on con. Because con is static, the most recently
 * built instance decides which database every later call uses, including the static
 * backUpDatabase, so a constructor must run before any query or backup.
 */
package sample.Database;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.security.SecureRandom;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.ObservableList;
import javafx.collections.ObservableSet;
import javafx.print.Printer;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.image.Image;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import sample.Main;
import sample.Objects.Artikli;
import sample.Objects.Client;
import sample.Objects.Den;
import sample.Objects.ET;
import sample.Objects.Faktura;
import sample.Objects.IspratnicaView;
import sample.Objects.KDFI;
import sample.Objects.Kartica;
import sample.Objects.Kelner;
import sample.Objects.LoyaltyUser;
import sample.Objects.Normativ;
import sample.Objects.OrgEd;
import sample.Objects.Punkt;
import sample.Objects.Razliki;
import sample.Objects.Rezervacija;
import sample.Objects.Tax;
import sample.Objects.User;

public class DBConnect {

    public static Connection con;

    public static Connection conLicence;
    public static Connection localConnect;

    private Statement st,st2,st3,stLicence;
    private Statement embeddedStatement;

    private ResultSet rs,rs2,rs3,embeddedResultSet;
    private final DateFormat fmt = new SimpleDateFormat("yyyyMMdd");
    /**
     * The pattern always gives two decimals and drops a leading zero, so 3.5 formats as "3.50" and
     * 0.5 as ".50".
     */
    static DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
    public static boolean internetConnection = false;
    /**
     * Only the two-argument constructor sets this flag.
     */
    public static boolean server;
    public static boolean anymenu;

    public void close() throws SQLException {
        st3.close();
        st2.close();
        st.close();
        rs.close();
        rs2.close();
        rs3.close();
        con.close();
        embeddedStatement.close();
        embeddedResultSet.close();
    }

    /**
     * In embedded mode con and localConnect are two separate connections to one local database,
     * which create=true makes on first use; any failure is only printed, leaving the fields null.
     */
    public DBConnect() {

        try {

            con = DriverManager.getConnection("jdbc:derby:trigger;create=true");
            localConnect = DriverManager.getConnection("jdbc:derby:trigger;create=true");
            embeddedStatement = localConnect.createStatement();
            System.out.println("DB working in embedded mode");
            st = con.createStatement();
            st2 = con.createStatement();
            st3 = con.createStatement();

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Assigning through this still sets the static server flag shared by all instances. An empty
     * address falls back to localhost; any failure, such as no server listening, shows a blocking
     * error dialog with the exception text instead of throwing.
     */
    public DBConnect(String serverAddress, boolean server) {
        this.server = server;
        try {
            if(serverAddress.isEmpty())
                serverAddress = "localhost";
            // client connection
            Class.forName("org.apache.derby.jdbc.ClientDriver");
            con = DriverManager.getConnection("jdbc:derby://"+ serverAddress +":1527/trigger");
            localConnect = DriverManager.getConnection("jdbc:derby:trigger;create=true");
            embeddedStatement = localConnect.createStatement();
            st = con.createStatement();
            st2 = con.createStatement();
            st3 = con.createStatement();

        }
        catch (Exception e){
            Alert al = new Alert(Alert.AlertType.ERROR);
            al.setTitle("Грешка при конекција");
            al.setHeaderText("Нема активен сервер!");
            al.setContentText(String.valueOf(e));
            al.showAndWait();
        }

    }

    /**
     * Works like the two-argument constructor but leaves server unchanged.
     */
    public DBConnect(String serverAddress) {
        try {
            System.out.println(serverAddress);
            if(serverAddress.isEmpty())
                serverAddress = "localhost";

            // client connection
            Class.forName("org.apache.derby.jdbc.ClientDriver");
            con = DriverManager.getConnection("jdbc:derby://"+ serverAddress +":1527/trigger");
            localConnect = DriverManager.getConnection("jdbc:derby:trigger;create=true");
            embeddedStatement = localConnect.createStatement();
            st = con.createStatement();
            st2 = con.createStatement();
            st3 = con.createStatement();

        }
        catch (Exception e){
            Alert al = new Alert(Alert.AlertType.ERROR);
            al.setTitle("Грешка при конекција");
            al.setHeaderText("Нема активен сервер!");
            al.setContentText(String.valueOf(e));
            al.showAndWait();

        }

    }


    /**
     * MAX yields one row; when no kartica row matches, its value is SQL NULL, which getInt reads
     * as 0, so 0 is returned.
     */
    public int getPocetenPopis() throws SQLException {
        int maxDate = 0;
        String query = "select MAX(dateVnes) as maxDate from kartica where popis = 'p' and tipDokument = '00' ";
        rs = st.executeQuery(query);
        while (rs.next()){
            maxDate = rs.getInt("maxDate");
        }

        return maxDate;
    }

    /**
     * Backs up through the static con into a folder named after the current day in yyyy-MM-dd
     * form; it throws if con was never set or the backup call fails.
     */
    public static void backUpDatabase() throws SQLException {
        SimpleDateFormat todaysDate = new SimpleDateFormat("yyyy-MM-dd");
        String backupdirectory = "C://users/appuser/derby/db-derby-10.14.2.0-bin/bin/"+todaysDate.format(Calendar.getInstance().getTime());

        CallableStatement cs = con.prepareCall("CALL SYSCS_UTIL.SYSCS_BACKUP_DATABASE(?)");
        cs.setString(1, backupdirectory);
        cs.execute();
        cs.close();

        System.out.println("backed up database to "+backupdirectory);
    }


    /**
     * Draws code points 48 to 122 and keeps the first 15 that pass the filter, which drops 58 to
     * 64 and 91 to 96; for example 60 is skipped while 65 and 97 are kept, so the key always has
     * 15 characters.
     */
    private String generateKey() {
        int leftLimit = 48; // numeral '0'
        int rightLimit = 122; // letter 'z'
        int targetStringLength = 15;
        Random random = new SecureRandom();

        // keep only digits and ASCII letters
        return random.ints(leftLimit, rightLimit + 1)
                .filter(i -> (i <= 57 || i >= 65) && (i <= 90 || i >= 97))
                .limit(targetStringLength)
                .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append)
                .toString();
    }

    /**
     * Replaces st with a fresh statement on con before dropping USERDATA; an SQLException, for
     * example when the table does not exist, is printed and swallowed.
     */
    public void dropTables(){
        try {
            st = con.createStatement();
            st.execute("drop table USERDATA");

        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
    }

    /*
     * Brings the database schema up to the layout the program expects, all within one call to
     * createTables. The method reads metadata from the shared static connection and looks up each
     * table, column and index by its upper-case name. It then creates or alters only what is missing,
     * and gives each newly created table its starting rows. Every step runs in a fixed order inside
     * one try block, so the first SQLException stops all later steps and is only printed. Repeat calls
     * mostly do nothing, because starting rows are inserted only when a table is created, never into a
     * table that already exists.
     */

    // Checks the database for each expected table, column and index,
    // and creates or alters any that are missing.
    public void createTables()  {
        // One handler covers the whole method. A failure at any statement skips every later table,
        // column and index, and the method still returns normally after printing the trace.
        try {
            // Fetched once and reused for every lookup. Later checks rely on the lookups seeing
            // tables and columns that earlier steps of this same call created.
            DatabaseMetaData dbmd = con.getMetaData();

            //Check if table KARTICA exists
            rs = dbmd.getTables(null,null,"KARTICA",null);
            // getTables with null catalog, schema and type arguments matches the name in any
            // schema. Names are upper case because the unquoted identifiers in the CREATE
            // statements are stored that way. An empty result means the table is absent, and only
            // then is it created.
            if (rs.next()){
            }
            else{
                // A new table gets every column at once, including those the ALTER checks below
                // add, so on a fresh database those checks find their columns and do nothing.
                // id_new is generated always as identity, so inserts must leave it out or pass
                // default.
                this.st.execute("create table KARTICA(smetkaBr integer default 0, name varchar(40), cena double, kolicina double"
                        + ", masa_id integer, kelner varchar(20), dateVnes integer, dateProd integer, redenBroj integer"
                        + ", time varchar(6), zatvoren boolean, popust integer, total double, storno varchar(1), brojDok varchar(30)"
                        + ", sifraArt varchar(9), edinicaMerka varchar(15), kolicinaProd double, tarifa varchar(4), komitent varchar(100)"
                        + ", orgEdinica varchar(4), id integer, popis varchar(1), mkProduct boolean, rabotnik varchar(20)," +
                        "isFiscal boolean, marker boolean default false, punkt varchar(1), edCena double, totalCena double," +
                        "edCenaDDV double, totalCenaDDV double, tarifa_n varchar(4), paycard boolean, fakturaBr integer default 0, " +
                        "surovina boolean, tipDokument varchar(3), brDokOdDob varchar(30), sector varchar(2), masaID integer, " +
                        "id_new INT GENERATED ALWAYS AS IDENTITY)");
            }

            // Each getColumns lookup from here upgrades an older KARTICA. An empty result means
            // the table predates the column, so the column is added, and existing rows get null or
            // the column's default.
            rs = dbmd.getColumns(null, null, "KARTICA", "TARIFA_N");
            if (rs.next()) {
            } else {
                this.st.execute("alter table KARTICA add TARIFA_N varchar(4)");
            }
            rs = dbmd.getColumns(null, null, "KARTICA", "PAYCARD");
            if (rs.next()) {
            } else {
                this.st.execute("alter table KARTICA add PAYCARD boolean");
            }
            rs = dbmd.getColumns(null, null, "KARTICA", "FAKTURABR");
            if (rs.next()) {
            } else {
                // The default means rows that existed before the column was added read 0 here
                // rather than null.
                this.st.execute("alter table KARTICA add FAKTURABR integer default 0");
            }
            rs = dbmd.getColumns(null, null, "KARTICA", "SUROVINA");
            if (rs.next()) {
            } else {
                this.st.execute("alter table KARTICA add SUROVINA boolean");
            }
            rs = dbmd.getColumns(null, null, "KARTICA", "TIPDOKUMENT");
            if (rs.next()) {
            } else {
                this.st.execute("alter table KARTICA add TIPDOKUMENT varchar(3)");
            }
            rs = dbmd.getColumns(null, null, "KARTICA", "BRDOKODDOB");
            if (rs.next()) {
            } else {
                // Added at width 20, but the step right after widens it to 30, so both the create
                // path and the upgrade path end at varchar(30).
                this.st.execute("alter table KARTICA add BRDOKODDOB varchar(20)");
            }
            // For a varchar, COLUMN_SIZE is its declared length. A column declared as varchar(6)
            // reports 6, which is below 9, so it is widened to VARCHAR(9); a later run reads 9 and
            // skips the ALTER. A missing column is only reported, never added.
            rs = dbmd.getColumns(null, null, "KARTICA", "SIFRAART");
            if (rs.next()) {
                int currentSize = rs.getInt("COLUMN_SIZE");
                if (currentSize < 9) {
                    this.st.execute("ALTER TABLE KARTICA ALTER COLUMN SIFRAART SET DATA TYPE VARCHAR(9)");
                }
            } else {
                System.out.println("Column SIFRAART does not exist.");
            }
            // Executes whenever the column exists, so it runs on every call, not only when the
            // width is below 30.
            rs = dbmd.getColumns(null, null, "KARTICA", "BRDOKODDOB");
            if (rs.next()) {
                this.st.execute("alter table KARTICA alter column BRDOKODDOB set data type varchar(30)");
            } else {
            }
            rs = dbmd.getColumns(null, null, "KARTICA", "SECTOR");
            if (rs.next()) {
            } else {
                this.st.execute("alter table KARTICA add SECTOR varchar(2)");
            }
            rs = dbmd.getColumns(null, null, "KARTICA", "MASAID");
            if (rs.next()) {
            } else {
                this.st.execute("alter table KARTICA add MASAID integer");
            }
            rs = dbmd.getColumns(null, null, "KARTICA", "ID_NEW");
            // Only a table that lacked ID_NEW reaches the else branch, so KARTICA_PK is created
            // only there. The column must be added before the constraint, because the constraint
            // names it.
            if (rs.next()) {
            } else {
                // added new ID column
                this.st.execute("ALTER TABLE KARTICA ADD COLUMN ID_NEW INT GENERATED ALWAYS AS IDENTITY");

                // set it as the PK
                this.st.execute("ALTER TABLE KARTICA ADD CONSTRAINT KARTICA_PK PRIMARY KEY (ID_NEW)");
            }
            // check for indexes
            rs = dbmd.getIndexInfo(null, null, "KARTICA", false, false);
            // Both flags start false and are set by scanning every index row of KARTICA.
            boolean hasLookupIndexKartica = false;
            boolean hasStockIndex = false;
            // getIndexInfo with unique set to false returns every index, with one row per indexed
            // column. A three-column index therefore appears three times, and setting its flag
            // again changes nothing.
            while (rs.next()) {
                String indexName = rs.getString("INDEX_NAME");
                // JDBC reports table statistics as rows with a null INDEX_NAME, which is why such
                // rows are skipped.
                if (indexName == null) continue; // skip rows without an index name

                // The match ignores case because the CREATE INDEX statements below use lower-case
                // names, which the metadata reports in upper case.
                if (indexName.equalsIgnoreCase("IDX_KARTICA_LOOKUP")) {
                    hasLookupIndexKartica = true;
                }
                // This index holds the same three columns as the lookup index in a different
                // order, so each gives queries that start with sifraArt a different second column
                // to seek on.
                if (indexName.equalsIgnoreCase("idx_kartica_popis_new")) {
                    hasStockIndex = true;
                }
            }

            // A separate Statement runs these two CREATE INDEX calls and is closed when the block
            // ends. Inside the block it hides the field of the same name.
            try (Statement st = con.createStatement()) {
                if (!hasLookupIndexKartica) {
                    st.execute("CREATE INDEX idx_kartica_lookup " +
                            "ON KARTICA (sifraArt, dateVnes, popis)");
                    System.out.println("Index IDX_KARTICA_LOOKUP created on KARTICA");
                }
                if (!hasStockIndex) {
                    st.execute("CREATE INDEX idx_kartica_popis_new " +
                            "ON KARTICA (sifraArt, popis, dateVnes)");
                    System.out.println("Index idx_kartica_popis_new created on KARTICA");
                }
            }

            // Seeded with one row whose start flag is false. The row is inserted only when the
            // table is created, so an existing but empty RABOTENDEN stays empty.
            rs = dbmd.getTables(null,null,"RABOTENDEN",null);
            if (!rs.next()){
                this.st.execute("create table RABOTENDEN(start boolean, date varchar(18))");
                this.st.execute("insert into RABOTENDEN values(false, '20200115')");
            } else {
            }

            rs = dbmd.getTables(null, null, "USERDATA", null);
            if (rs.next()){
            }
            else{
                // Passwords are unique, so no two users can share one. An insert that repeats a
                // value raises SQLException, which here would stop every later step of the setup.
                this.st.execute("create table USERDATA(id integer not null generated always as identity (START WITH 1, INCREMENT BY 1), username varchar(40), password varchar(10)" +
                        ", prioritet integer,UNIQUE (password))");
                // The default keyword lets the identity column number the starting users from 1
                // upward in insert order. The last value of each row fills prioritet.
                this.st.execute("insert into USERDATA values(default, 'Петар', '<PIN_1>', 9)");
                this.st.execute("insert into USERDATA values(default, 'Марија', '<PIN_2>', 8)");
                this.st.execute("insert into USERDATA values(default, 'Test User', '000000', 7)");
            }

            // Adds the identity id to an older USERDATA created without it; a newly created table
            // already has it.
            rs = dbmd.getColumns(null, null, "USERDATA", "ID");
            if (rs.next()) {
            } else {
                this.st.execute("alter table USERDATA add id integer not null generated always as identity (START WITH 1, INCREMENT BY 1)");
            }

            rs = dbmd.getTables(null, null, "SMETKA", null);
            if (rs.next()){
            }
            else {
                // Created with nearly every column, so most checks below matter only for older
                // SMETKA tables. LOYALTY is not in this statement, so it is always added right
                // after a fresh create.
                this.st.execute("create table SMETKA(id integer not null generated always as identity (START WITH 1, INCREMENT BY 1), name varchar(40), cena double, kolicina double" +
                        ", kelner varchar(20), date integer, label varchar(50), time varchar(6), tarifa varchar(8), total double" +
                        ", sifra varchar(9), mkProduct boolean, masaId integer, sector varchar(2), redenBr integer, client varchar(30)" +
                        ", popust integer, marker varchar(1), komentar varchar(200), punkt varchar(1), storno boolean, markerBr integer default 0)");
            }

            // Each missing column is added to existing rows as null, except MARKERBR, which gets 0
            // through its default.
            rs = dbmd.getColumns(null, null, "SMETKA", "STORNO");
            if (rs.next()) {
            } else {
                this.st.execute("alter table SMETKA add STORNO boolean");
            }
            rs = dbmd.getColumns(null, null, "SMETKA", "LOYALTY");
            if (rs.next()) {
            } else {
                this.st.execute("alter table SMETKA add LOYALTY boolean");
            }
            rs = dbmd.getColumns(null, null, "SMETKA", "ID");
            if (rs.next()) {
            } else {
                this.st.execute("alter table SMETKA add ID INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1)");
            }
            rs = dbmd.getColumns(null, null, "SMETKA", "MARKERBR");
            if (rs.next()) {
            } else {
                this.st.execute("alter table SMETKA add MARKERBR integer default 0");
            }

            rs = dbmd.getColumns(null, null, "SMETKA", "PUNKT");
            if (rs.next()) {
            } else {
                this.st.execute("alter table SMETKA add PUNKT varchar(1)");
            }

            rs = dbmd.getColumns(null, null, "SMETKA", "KOMENTAR");
            if (rs.next()) {
            } else {
                this.st.execute("alter table SMETKA add KOMENTAR varchar(200)");
            }

            // Same widening rule as KARTICA.SIFRAART, so item codes of up to 9 characters fit in
            // both tables.
            rs = dbmd.getColumns(null, null, "SMETKA", "SIFRA");
            if (rs.next()) {
                int currentSize = rs.getInt("COLUMN_SIZE");
                if (currentSize < 9) {
                    this.st.execute("ALTER TABLE SMETKA ALTER COLUMN SIFRA SET DATA TYPE VARCHAR(9)");
                }
            } else {
                System.out.println("Column SIFRA does not exist.");
            }

            // check for indexes
            rs = dbmd.getIndexInfo(null, null, "SMETKA", false, false);
            // Each flag records whether one of the three SMETKA indexes already exists. Because
            // each row carries one name, an else-if chain is enough.
            boolean hasLookupIndex = false;
            boolean hasUpdateIndex = false;
            boolean hasRedenIndex = false;
            while (rs.next()) {
                String indexName = rs.getString("INDEX_NAME");
                if (indexName == null) continue; // skip rows without an index name
                if (indexName.equalsIgnoreCase("IDX_SMETKA_LOOKUP")) {
                    hasLookupIndex = true;
                } else if (indexName.equalsIgnoreCase("IDX_SMETKA_UPDATE")) {
                    hasUpdateIndex = true;
                } else if (indexName.equalsIgnoreCase("IDX_SMETKA_REDEN")) {
                    hasRedenIndex = true;
                }
            }

            // Each index is created only while its flag is false, so a second run creates none of
            // the three.
            if (!hasLookupIndex) {
                this.st.execute("CREATE INDEX idx_smetka_lookup " +
                        "ON SMETKA (sifra, masaId, sector, cena, storno, marker)");
            }
            if (!hasUpdateIndex) {
                this.st.execute("CREATE INDEX idx_smetka_update " +
                        "ON SMETKA (sifra, masaId, sector, redenBr)");
            }
            if (!hasRedenIndex) {
                this.st.execute("CREATE INDEX idx_smetka_reden " +
                        "ON SMETKA (sector, masaId, redenBr)");
            }


            // SIFRA is unique, so each code names at most one article. Its width of 9 matches
            // KARTICA.sifraArt and SMETKA.sifra, which the widening steps keep at 9 or more.
            rs = dbmd.getTables(null,null, "ARTIKLI", null);
            if (rs.next()){
            } else {
                this.st.execute("CREATE TABLE ARTIKLI(SIFRA varchar(9) unique, TARIFA Char(4), NAZIV Char(100), PRODCENA11 double, MERKA varchar(10), MKPRODUCT boolean," +
                        "KATEGORIJA char(50), BARCODE varchar(13), PUNKT varchar(1), EDCENA double, TOTALCENA double, EDCENADDV double, TOTALCENADDV double, TARIFA_N varchar(4)," +
                        "SUROVINA boolean default false, NABCENA double)");
            }
            // The checks from here add the columns an older ARTIKLI lacks, with the same types as
            // the CREATE statement above.
            rs = dbmd.getColumns(null, null, "ARTIKLI", "PUNKT");
            if (rs.next()){
            } else {
                this.st.execute("alter table ARTIKLI add PUNKT varchar(1)");
            }
            rs = dbmd.getColumns(null, null, "ARTIKLI", "EDCENA");
            if (rs.next()){
            } else {
                this.st.execute("alter table ARTIKLI add EDCENA double");
            }
            rs = dbmd.getColumns(null, null, "ARTIKLI", "TOTALCENA");
            if (rs.next()){
            } else {
                this.st.execute("alter table ARTIKLI add TOTALCENA double");
            }
            rs = dbmd.getColumns(null, null, "ARTIKLI", "EDCENADDV");
            if (rs.next()){
            } else {
                this.st.execute("alter table ARTIKLI add EDCENADDV double");
            }
            rs = dbmd.getColumns(null, null, "ARTIKLI", "TOTALCENADDV");
            if (rs.next()){
            } else {
                this.st.execute("alter table ARTIKLI add TOTALCENADDV double");
            }
            rs = dbmd.getColumns(null, null, "ARTIKLI", "TARIFA_N");
            if (rs.next()){
            } else {
                this.st.execute("alter table ARTIKLI add TARIFA_N varchar(4)");
            }
            rs = dbmd.getColumns(null, null, "ARTIKLI", "SUROVINA");
            if (rs.next()){
            } else {
                // With a default, this column should read false in existing rows, not null, under
                // standard SQL handling of added columns.
                this.st.execute("alter table ARTIKLI add SUROVINA boolean default false");
            }
            rs = dbmd.getColumns(null, null, "ARTIKLI", "NABCENA");
            if (rs.next()){
            } else {
                this.st.execute("alter table ARTIKLI add NABCENA double");
            }
            // Same widening rule as the other item-code columns, applied to the article table's
            // own code.
            rs = dbmd.getColumns(null, null, "ARTIKLI", "SIFRA");
            if (rs.next()) {
                int currentSize = rs.getInt("COLUMN_SIZE");
                if (currentSize < 9) {
                    this.st.execute("ALTER TABLE ARTIKLI ALTER COLUMN SIFRA SET DATA TYPE VARCHAR(9)");
                }
            } else {
                System.out.println("Column SIFRA does not exist.");
            }

            // check for indexes
            rs = dbmd.getIndexInfo(null, null, "ARTIKLI", false, false);
            // Same scan-then-create pattern as KARTICA and SMETKA, covering the barcode and
            // category indexes.
            boolean hasBarcodeIndex = false;
            boolean hasKategorijaIndex = false;
            while (rs.next()) {
                String indexName = rs.getString("INDEX_NAME");
                if (indexName == null) continue; // skip rows without an index name
                if (indexName.equalsIgnoreCase("ARTIKLI_BARCODE_IDX")) {
                    hasBarcodeIndex = true;
                } else if (indexName.equalsIgnoreCase("ARTIKLI_KATEGORIJA_IDX")) {
                    hasKategorijaIndex = true;
                }
            }
            if (!hasBarcodeIndex) {
                this.st.execute("CREATE INDEX ARTIKLI_BARCODE_IDX ON ARTIKLI(BARCODE)");
            }
            if (!hasKategorijaIndex) {
                this.st.execute("CREATE INDEX ARTIKLI_KATEGORIJA_IDX ON ARTIKLI(KATEGORIJA)");
            }

            // The unique pair (date, sifraArt) allows one price row per article per integer date.
            // A second insert for the same pair fails.
            rs = dbmd.getTables(null,null, "CENOVNIK", null);
            if (rs.next()){
            } else {
                this.st.execute("create table CENOVNIK(sifraArt varchar(9), prodcena1 double, prodcena2 double, prodcena3 double, prodcena4 double" +
                        ",nabCena double, nabCenaTotal double, date integer, unique(date, sifraArt))");
            }

            // Keeps the same price columns but stores date as a TIMESTAMP filled with the current
            // time when omitted. An article can therefore have several rows on one day, as long as
            // their timestamps differ.
            rs = dbmd.getTables(null,null, "CENOVNIK_NEW", null);
            if (rs.next()) {
            } else {
                this.st.execute("create table CENOVNIK_NEW(sifraArt varchar(9), prodcena1 double, prodcena2 double, prodcena3 double, prodcena4 double" +
                        ",nabCena double, nabCenaTotal double, date TIMESTAMP default CURRENT_TIMESTAMP, constraint cenovnik_unique unique (sifraArt, date))");
                System.out.println("✅ Created new CENOVNIK table with TIMESTAMP.");
                System.out.println("✅ Migrated CENOVNIK_NEW from INTEGER date → TIMESTAMP.");
            }

            // Widens only CENOVNIK, because CENOVNIK_NEW is always created with varchar(9).
            rs = dbmd.getColumns(null, null, "CENOVNIK", "SIFRAART");
            if (rs.next()) {
                int currentSize = rs.getInt("COLUMN_SIZE");
                if (currentSize < 9) {
                    this.st.execute("ALTER TABLE CENOVNIK ALTER COLUMN SIFRAART SET DATA TYPE VARCHAR(9)");
                }
            } else {
                System.out.println("Column SIFRAART does not exist.");
            }

            // check for indexes
            rs = dbmd.getIndexInfo(null, null, "CENOVNIK_NEW", false, false);
            boolean ceniHasIndex = false;
            boolean  nabCeniHasIndex = false;
            while (rs.next()) {
                if ("CENOVNIK_SIFRA_PRODCENA_DATE_IDX".equalsIgnoreCase(rs.getString("INDEX_NAME"))) {
                    ceniHasIndex = true;
                    break;
                } else  if ("CENOVNIK_SIFRA_NABCENA_DATE_IDX".equalsIgnoreCase(rs.getString("INDEX_NAME"))) {
                    nabCeniHasIndex = true;
                    break;
                }
            }

            // The index leads with sifraArt and nabcena and stores date in descending order, so
            // within one article and price the newest rows come first.
            if (!nabCeniHasIndex) {
                this.st.execute("CREATE INDEX CENOVNIK_SIFRA_NABCENA_DATE_IDX" +
                        " ON CENOVNIK_NEW(sifraArt, nabcena, date DESC)");
                System.out.println("Created index CENOVNIK_SIFRA_NABCENA_DATE_IDX");
            }

            // IME has the same char(50) width as ARTIKLI.KATEGORIJA.
            rs = dbmd.getTables(null, null, "KATEGORII", null);
            if (rs.next()){
            } else {
                this.st.execute("CREATE TABLE KATEGORII(IME Char(50))");
            }

            // Unlike KARTICA, which stores dateVnes and dateProd as integers, this table holds
            // them as varchar(10) text.
            rs = dbmd.getTables(null, null, "NABAVKA", null);
            if(rs.next()){
            }
            else{
                this.st.execute("create table NABAVKA(brojDok varchar(30), redenBroj integer, sifraArt varchar(6), name varchar(40), kolicina double" +
                        ", edinicaMerka varchar(6), dateVnes varchar(10), dateProd varchar(10), kolicinaProd double, komitent varchar(100)" +
                        ", orgEdinica varchar(4), id integer, edCena double, totalCena double, edCenaDDV double, totalCenaDDV double)");
            }

            // The unique pair (sifraArt, sifraSur) allows one quantity per article and component.
            rs = dbmd.getTables(null, null, "NORMATIVI", null);
            if (rs.next()){
            } else {
                this.st.execute("create table NORMATIVI(sifraArt varchar(6), sifraSur varchar(6), kolicina double, UNIQUE (sifraArt, sifraSur))");
            }
            // Runs on every call, whether or not the table was just created. A width change to
            // sifraSur must therefore be made here and in the CREATE statement together, or this
            // line sets it back to 6.
            this.st.execute("alter table NORMATIVI alter sifraSur set data type varchar(6)");

            rs = dbmd.getTables(null, null, "ZALIHA", null);
            if (rs.next()){
            } else {
                this.st.execute("create table ZALIHA(sifra varchar(4), name varchar(40), kolicina double, edinicaMerka varchar(6), dateVnes varchar(10))");
            }

            // sifra is unique and has the same varchar(4) width as KARTICA.orgEdinica.
            rs = dbmd.getTables(null, null, "ORGEDINICI", null);
            if (rs.next()){
            } else {
                this.st.execute("create table ORGEDINICI(sifra varchar(4), name varchar(40), edb varchar(13), account varchar(20)" +
                        ", address varchar(40), city varchar(20), postal varchar(10), ddv boolean, selected boolean, UNIQUE (sifra))");
            }
            // Seeded with a single row, and only when the table is created.
            rs = dbmd.getTables(null, null, "TRIAL", null);
            if (rs.next()){
            } else {
                this.st.execute("create table TRIAL(trialEndDate integer, pass boolean, verified boolean)");
                this.st.execute("insert into TRIAL values (20220115, true, false)");
            }

            // Codes are unique varchar(3), the same width as KARTICA.tipDokument. A repeated code
            // in these inserts would raise SQLException and stop the rest of the setup, so any new
            // type needs an unused code.
            rs = dbmd.getTables(null, null, "TIPDOKUMENT", null);
            if (rs.next()){
            } else {
                this.st.execute("create table TIPDOKUMENT(sifra varchar(3), name varchar(150), UNIQUE (sifra))");
                this.st.execute("insert into TIPDOKUMENT values('00', 'Почетен Попис')");
                this.st.execute("insert into TIPDOKUMENT values('01', 'Периодичен Попис')");
                this.st.execute("insert into TIPDOKUMENT values('02', 'Распис - за промена на прод. цена')");
                this.st.execute("insert into TIPDOKUMENT values('03', 'Набавка ПЛТ')");
                this.st.execute("insert into TIPDOKUMENT values('04', 'Испратница - Интерна')");
                this.st.execute("insert into TIPDOKUMENT values('06', 'Повратница - Излез')");
                this.st.execute("insert into TIPDOKUMENT values('07', 'Налог за производство')");
                this.st.execute("insert into TIPDOKUMENT values('08', 'Повратница - Влез')");
                this.st.execute("insert into TIPDOKUMENT values('09', 'Спецификација/Производство/Утрошок')");
                this.st.execute("insert into TIPDOKUMENT values('10', 'Произведено')");
                this.st.execute("insert into TIPDOKUMENT values('12', 'Набавка по член 32а')");
                this.st.execute("insert into TIPDOKUMENT values('13', 'Набавка - Кантарна белешка')");
                this.st.execute("insert into TIPDOKUMENT values('14', 'Набавка - Откуп од граѓани')");
                this.st.execute("insert into TIPDOKUMENT values('15', 'Утрошено при производство')");
                this.st.execute("insert into TIPDOKUMENT values('20', 'Продажба')");
                this.st.execute("insert into TIPDOKUMENT values('21', 'Сметка за нафтени деривати')");
                this.st.execute("insert into TIPDOKUMENT values('22', 'Сторно сметка - Каса')");
                this.st.execute("insert into TIPDOKUMENT values('23', 'Испратница - Екстерна')");
                this.st.execute("insert into TIPDOKUMENT values('24', 'Продадено по член 32а')");
                this.st.execute("insert into TIPDOKUMENT values('25', 'Утрошено за свои потреби')");
                this.st.execute("insert into TIPDOKUMENT values('30', 'Отпис(Кало/Растур/Крш)')");
                this.st.execute("insert into TIPDOKUMENT values('40', 'Работен налог - Авто сервис')");
                this.st.execute("insert into TIPDOKUMENT values('50', 'Понуда')");
                this.st.execute("insert into TIPDOKUMENT values('60', 'Профактура')");
                this.st.execute("insert into TIPDOKUMENT values('65', 'Заклучница')");
                this.st.execute("insert into TIPDOKUMENT values('70', 'Паушален договор')");
                this.st.execute("insert into TIPDOKUMENT values('80', 'Авансна фактура')");
            }

            // Seeded with one row, and only on creation.
            rs = dbmd.getTables(null, null, "FISCAL", null);
            if (rs.next()){
            } else {
                this.st.execute("create table FISCAL(sifra varchar(4), potvrda varchar(10))");
                this.st.execute("insert into FISCAL values('0', 'ok')");
            }

            // Seeded with one row, and only on creation.
            rs = dbmd.getTables(null, null, "LABEL", null);
            if (rs.next()){
            } else {
                this.st.execute("create table LABEL(name varchar(20), sector varchar(3), id integer)");
                this.st.execute("insert into LABEL values('Petar', 'A', 1)");
            }

            // Seeded with a single row whose moduleId is 0.
            rs = dbmd.getTables(null, null, "MODULE", null);
            if (rs.next()){
            } else {
                this.st.execute("create table MODULE(moduleId integer)");
                this.st.execute("insert into MODULE values(0)");
            }

            // Seven flags are kept in one row. The insert lists one false per column in column
            // order, so adding an eighth column also needs an eighth value in that insert.
            rs = dbmd.getTables(null, null, "SUBMODULES", null);
            if (rs.next()){
            } else {
                this.st.execute("create table SUBMODULES(submodule1 boolean default false, submodule2 boolean default false, " +
                        "submodule3 boolean default false, submodule4 boolean default false," +
                        " submodule5 boolean default false, submodule6 boolean default false, submodule7 boolean default false)");
                this.st.execute("insert into submodules values(false, false, false, false, false, false, false)");
            }

            // Exactly one seeded row has selected set to true, and the codes run from 1 to 8.
            rs = dbmd.getTables(null, null, "JAZIK", null);
            if (rs.next()){
            } else {
                this.st.execute("create table JAZIK(code integer, language varchar(15), selected boolean)");
                this.st.execute("insert into JAZIK values(1, 'Македонски', true)");
                this.st.execute("insert into JAZIK values(2, 'Српски', false)");
                this.st.execute("insert into JAZIK values(3, 'Албански', false)");
                this.st.execute("insert into JAZIK values(4, 'Грчки', false)");
                this.st.execute("insert into JAZIK values(5, 'Бугарски', false)");
                this.st.execute("insert into JAZIK values(6, 'Англиски', false)");
                this.st.execute("insert into JAZIK values(7, 'Шпански', false)");
                this.st.execute("insert into JAZIK values(8, 'Германски', false)");
            }

            // Same single-selected pattern as JAZIK, with the first of four rows selected.
            rs = dbmd.getTables(null, null, "CURRENCY", null);
            if (rs.next()){
            } else {
                this.st.execute("create table CURRENCY(currencyId integer, symbol varchar(5), selected boolean)");
                this.st.execute("insert into CURRENCY values(1, 'MKD', true)");
                this.st.execute("insert into CURRENCY values(2, '$', false)");
                this.st.execute("insert into CURRENCY values(3, '€', false)");
                this.st.execute("insert into CURRENCY values(4, 'RSD', false)");
            }

            // barcode is unique and has the same varchar(13) width as ARTIKLI.BARCODE.
            rs = dbmd.getTables(null, null, "LOYALTY", null);
            if (rs.next()){
            } else {
                this.st.execute("CREATE TABLE LOYALTY(id integer, name varchar(50), barcode varchar(13) unique, points double, payment boolean)");
                this.st.execute("insert into loyalty values(1, 'Petar Stojanovski', '1234567890123', 1000, false)");
            }

            // edb and sifra are both unique, so a client can be found by either one.
            rs = dbmd.getTables(null, null, "CLIENT", null);
            if(rs.next()){
            }
            else{
                this.st.execute("create table CLIENT(edb varchar(13) unique, name varchar(100), address varchar(60)" +
                        ", postal varchar(8), city varchar(15), account varchar(20), DDV boolean, sifra varchar(6) unique)");
            }

            // An older CLIENT gains SIFRA with the same unique constraint a new table has.
            rs = dbmd.getColumns(null, null, "CLIENT", "SIFRA");
            if (rs.next()){
            } else {
                this.st.execute("alter table CLIENT add SIFRA varchar(6) unique");
            }

            // fakturaBr is unique, and fakturaId numbers rows through the identity.
            rs = dbmd.getTables(null, null, "FAKTURA", null);
            if (rs.next()){
            } else {
                this.st.execute("create table FAKTURA(fakturaBr integer unique, date integer, clientEDB varchar(13)" +
                        ", comment varchar(100), total double, status varchar(15), dateForm integer, dospevanje integer, popust integer, fakturaId INT GENERATED ALWAYS AS IDENTITY)");
            }
            // The checks from here add columns an older FAKTURA lacks; FAKTURAID is added as an
            // identity like in the CREATE statement.
            rs = dbmd.getColumns(null, null, "FAKTURA", "STATUS");
            if (rs.next()) {
            } else {
                this.st.execute("alter table FAKTURA add STATUS varchar(15)");
            }
            rs = dbmd.getColumns(null, null, "FAKTURA", "DATEFORM");
            if (rs.next()) {
            } else {
                this.st.execute("alter table FAKTURA add DATEFORM integer");
            }
            rs = dbmd.getColumns(null, null, "FAKTURA", "DOSPEVANJE");
            if (rs.next()) {
            } else {
                this.st.execute("alter table FAKTURA add DOSPEVANJE integer");
            }
            rs = dbmd.getColumns(null, null, "FAKTURA", "POPUST");
            if (rs.next()) {
            } else {
                this.st.execute("alter table FAKTURA add POPUST integer");
            }
            rs = dbmd.getColumns(null, null, "FAKTURA", "FAKTURAID");
            if (rs.next()) {
            } else {
                this.st.execute("alter table FAKTURA add fakturaId INT GENERATED ALWAYS AS IDENTITY");
            }

            // Same columns as FAKTURA but without the unique constraint on fakturaBr. This block
            // must run after FAKTURA is ensured, because the copy below reads from it.
            rs = dbmd.getTables(null, null, "FAKTURA_NEW", null);
            if (rs.next()){
            } else {
                this.st.execute("create table FAKTURA_NEW(fakturaBr integer, date integer, clientEDB varchar(13)" +
                        ", comment varchar(100), total double, status varchar(15), dateForm integer, dospevanje integer, popust integer, fakturaId INT GENERATED ALWAYS AS IDENTITY)");
                // Copies FAKTURA only when FAKTURA_NEW is first created; later calls copy nothing.
                // fakturaId is left out because a generated-always identity rejects supplied
                // values, so copied rows get new ids.
                this.st.execute("INSERT INTO FAKTURA_NEW (     fakturaBr, date, clientEDB, comment, total,     status, dateForm, dospevanje, popust ) " +
                        "SELECT    fakturaBr, date, clientEDB, comment, total,     status, dateForm, dospevanje, popust " +
                        "FROM FAKTURA");

            }


            // id is unique, and the table is seeded with one row whose id is 0.
            rs = dbmd.getTables(null, null, "PUNKT", null);
            if (rs.next()){
            } else {
                this.st.execute("create table PUNKT(id integer unique, name varchar(20), printer varchar(40))");
                this.st.execute("insert into PUNKT values(0, 'Достава', '')");
            }

            // Seeded with a single false flag, and only on creation.
            rs = dbmd.getTables(null, null, "AUTOLOGOUT", null);
            if (rs.next()){
            } else {
                this.st.execute("create table AUTOLOGOUT(selected boolean)");
                this.st.execute("insert into AUTOLOGOUT values(false)");
            }

            rs = dbmd.getIndexInfo(null, "APP", "CENOVNIK", true, false);
            while (rs.next()) {
                String indexName = rs.getString("INDEX_NAME");
            }


            // The seeded count of 4 equals the column default.
            rs = dbmd.getTables(null, null, "SECTORS", null);
            if (rs.next()){
            } else {
                this.st.execute("create table SECTORS(count integer default 4)");
                this.st.execute("insert into SECTORS values(4)");
            }

            // Created with no rows. An older table that lacks LICENCE gains it below.
            rs = dbmd.getTables(null, null, "LICENCE_ID", null);
            if (rs.next()){
            } else {
                this.st.execute("create table LICENCE_ID(id integer, licence boolean)");
            }

            rs = dbmd.getColumns(null, null, "LICENCE_ID", "LICENCE");
            if (rs.next()){
            } else {
                this.st.execute("alter table LICENCE_ID add LICENCE boolean");
            }

            // ID is filled by default in each insert. Each seeded tarifa is four characters,
            // matching the varchar(4) and char(4) tarifa columns in KARTICA and ARTIKLI.
            rs = dbmd.getTables(null, null, "TAX_GROUPS", null);
            if (rs.next()){
            } else {
                this.st.execute("create table TAX_GROUPS(ID INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1), " +
                        "TARIFA varchar(4), DATUM integer, NAZIV varchar(30), SOJUZENDAN integer, REPUBLIDAN integer, OPSTINIDAN integer, NABDAN integer, " +
                        "HP varchar(1), OSNOVEN varchar(1))");
                this.st.execute("insert into TAX_GROUPS values(default, '0801', 20151108, 'основна тарифа', 18, 0, 0, 0, '', '')");
                this.st.execute("insert into TAX_GROUPS values(default, '0701', 20151108, 'втора тарфиа', 5, 0, 0, 0, '', '')");
                this.st.execute("insert into TAX_GROUPS values(default, '0601', 20151108, 'трета тарифа', 10, 0, 0, 0, '', '')");
                this.st.execute("insert into TAX_GROUPS values(default, '0501', 20151108, 'нема тарифа', 0, 0, 0, 0, '', '')");
            }

            // sifraArt is varchar(6) and barcode is varchar(13), the same width as
            // ARTIKLI.BARCODE.
            rs = dbmd.getTables(null, null, "BARCODE", null);
            if (rs.next()){
            } else {
                this.st.execute("create table BARCODE(sifraArt varchar(6), barcode varchar(13))");
            }

            // Seeded with a single row, and only on creation.
            rs = dbmd.getTables(null, null, "LOGO", null);
            if (rs.next()){
            } else {
                this.st.execute("create table LOGO(path varchar(256) default 'Petar')");
                this.st.execute("insert into LOGO values('...')");
            }

            // Seeded with a single row in which max_rez_id is 0.
            rs = dbmd.getTables(null, null, "WEB_INFO", null);
            if (rs.next()){

            } else {
                this.st.execute("create table WEB_INFO(time varchar(31), locale_id varchar(3), rezervacii_id varchar(3), is_any_menu boolean, max_rez_id integer)");
                this.st.execute("insert into WEB_INFO values('1970-01-01T00:00:00Z', '1', '0', false, 0)");
            }
            // Added without a default, so an older WEB_INFO row holds null in MAX_REZ_ID, unlike
            // the 0 a fresh table is seeded with.
            rs = dbmd.getColumns(null,null,"WEB_INFO", "MAX_REZ_ID");
            if (rs.next()) {

            }else{
               this.st.execute("alter table WEB_INFO add MAX_REZ_ID integer");

            }
            // id is unique, and the table starts empty.
            rs = dbmd.getTables(null, null, "REZERVACII", null);
            if (rs.next()){

            } else {
                this.st.execute("create table REZERVACII(id integer unique, created_at varchar(150), userid varchar(150), people integer, date integer, time varchar (12), location varchar(50), status varchar(25), restaurantid integer)");
            }

            // The seeded value equals the column default.
            rs = dbmd.getTables(null, null, "PRINTER_PARAMETERS", null);
            if (rs.next()){
            } else {
                this.st.execute("create table PRINTER_PARAMETERS(margin varchar(30) default 'DEFAULT')");
                this.st.execute("insert into PRINTER_PARAMETERS values ('DEFAULT')");
            }

            // Seeded with a single false flag, and only on creation.
            rs = dbmd.getTables(null, null, "DDV_OBVRZNIK", null);
            if (rs.next()){

            } else {
                this.st.execute("create table DDV_OBVRZNIK(isDDV boolean default false)");
                this.st.execute("insert into DDV_OBVRZNIK values (false)");
            }

            // Seeded with a single false flag, and only on creation.
            rs = dbmd.getTables(null, null, "AVANS", null);
            if (rs.next()){

            } else {
                this.st.execute("create table AVANS(isAvans boolean default false)");
                this.st.execute("insert into AVANS values (false)");
            }

            // The seeded title equals the column default.
            rs = dbmd.getTables(null, null, "SMETKA_TITLE", null);
            if (rs.next()){

            } else {
                this.st.execute("create table SMETKA_TITLE(title varchar(30) default 'Фактура(Испратница)')");
                this.st.execute("insert into SMETKA_TITLE values ('Фактура(Испратница)')");
            }

            // Seeded with a single true flag, unlike the other single-flag tables, which start
            // false.
            rs = dbmd.getTables(null,null, "MARKER_CENI", null);
            if (rs.next()){

            } else {
                this.st.execute("create table MARKER_CENI(value boolean default true)");
                this.st.execute("insert into MARKER_CENI values (true)");
            }

            // USER_ID is unique, so each user has at most one row of permission flags.
            rs = dbmd.getTables(null, null, "ROLES", null);
            if (rs.next()){

            } else {
                this.st.execute("create table ROLES(USER_ID integer unique, END_DAY boolean, EDIT_ARTIKLI boolean, PURCHASES boolean, STORNO boolean" +
                        ", LAGER boolean, DELETE_SMETKA_RECORDS boolean, TRANSFER_SMETKA_RECORDS boolean, DISCOUNT boolean, SPLIT_SMETKA boolean" +
                        ", KFI boolean, DFI boolean, PERIODICAL boolean, POPIS boolean, PROIZVODSTVO boolean, SETTINGS boolean)");
                // Seeds USER_ID 0 followed by 15 true values, one per flag column in column order.
                // A new flag column needs a matching value added here.
                this.st.execute("insert into ROLES values (0,true,true,true,true,true" +
                                                            ",true,true,true,true,true,true,true,true,true,true)");
            }

            rs = dbmd.getTables(null, null, "DOSTAVA", null);
            if (rs.next()) {
            } else {
                // Fourteen rows with ids 1 to 14 stored as text, all set to false. varchar(2)
                // limits ids to two characters.
                this.st.execute("create table DOSTAVA(id varchar(2), dostava boolean)");
                this.st.execute("insert into DOSTAVA values ('1', false)");
                this.st.execute("insert into DOSTAVA values ('2', false)");
                this.st.execute("insert into DOSTAVA values ('3', false)");
                this.st.execute("insert into DOSTAVA values ('4', false)");
                this.st.execute("insert into DOSTAVA values ('5', false)");
                this.st.execute("insert into DOSTAVA values ('6', false)");
                this.st.execute("insert into DOSTAVA values ('7', false)");
                this.st.execute("insert into DOSTAVA values ('8', false)");
                this.st.execute("insert into DOSTAVA values ('9', false)");
                this.st.execute("insert into DOSTAVA values ('10', false)");
                this.st.execute("insert into DOSTAVA values ('11', false)");
                this.st.execute("insert into DOSTAVA values ('12', false)");
                this.st.execute("insert into DOSTAVA values ('13', false)");
                this.st.execute("insert into DOSTAVA values ('14', false)");
            }

            // Seeded with a single row, and only on creation.
            rs = dbmd.getTables(null, null, "KEY_LAYOUT", null);
            if (rs.next()) {
            } else {
                this.st.execute("create table KEY_LAYOUT(value varchar(20))");
                this.st.execute("insert into KEY_LAYOUT values ('OLD')");
            }

            // dateofpopis is the primary key, so each date has at most one row. The table starts
            // empty.
            rs = dbmd.getTables(null, null, "INITIAL_POPIS_VALUES", null);
            if (rs.next()) {
            } else {
                // Create the table INITIAL_POPIS_VALUES
                this.st.execute("CREATE TABLE INITIAL_POPIS_VALUES (" +
                        "    dateofpopis INTEGER PRIMARY KEY, " +
                        "    nabVrednost DOUBLE, " +
                        "    prodVrednost DOUBLE)");
            }

            // Seeded with a single row, and only on creation.
            rs = dbmd.getTables(null, null, "SMETKAUI", null);
            if (rs.next()) {
            } else {
                this.st.execute("create table SMETKAUI(value varchar(20))");
                this.st.execute("insert into SMETKAUI values ('Keyboard')");
            }

        } catch (SQLException e) {
            // Only prints the trace, so callers get no signal of failure, and the schema may be
            // left partly upgraded at the step that failed.
            e.printStackTrace();
        }
    }
    /*
     * Gives the program its database reads and writes as small methods over two connections: the main
     * connection con and a separate licence connection conLicence. Many tables (SMETKAUI, KEY_LAYOUT,
     * MARKER_CENI, SMETKA_TITLE, AVANS, DDV_OBVRZNIK, PRINTER_PARAMETERS, WEB_INFO, LOGO) are written
     * with an UPDATE that has no WHERE clause and read by scanning every row. Other methods handle
     * INITIAL_POPIS_VALUES, period sums over KARTICA, reservations in REZERVACII, tax rates chosen by
     * effective date, and licence records. Plain SQL runs on the shared statements st, st2 and
     * stLicence and puts its result in the shared rs field. Parameterised calls build their own
     * PreparedStatement.
     */

    /**
     * Has no WHERE clause, so it overwrites the value column in every SMETKAUI row.
     */
    public void updateSmetkaUI(String updatedSmetkaUI) throws SQLException {
        String query = "update SMETKAUI set value = ?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, updatedSmetkaUI);
            ps.execute();
        }
    }

    /**
     * Loops over all rows and keeps the value of the last one; an empty table returns "", and a
     * SQLException is rethrown unchecked.
     */
    public String getSmetkaUI(){
        String query = "select value from SMETKAUI";
        String value = "";
        try{
            rs = st.executeQuery(query);
            while(rs.next()){
                value = rs.getString("value");
            }
            return value;
        }catch (SQLException e){
            throw new RuntimeException(e);
        }
    }

    /**
     * The dateofpopis key is whatever selectMaxPopis() returns, and the two integers are
     * concatenated straight into the SQL text.
     */
    public void insertInitialValues(int nabVred, int prodVred) throws SQLException{
        st.execute("insert into INITIAL_POPIS_VALUES (dateofpopis, nabVrednost, prodVrednost) values("+selectMaxPopis()+", "+nabVred+", "+prodVred+")");
    }


    /**
     * Tries UPDATE first and INSERTs only when zero rows matched the date, so a date keeps a
     * single row when it goes through this method; if several rows already share the date, all of
     * them are updated. Errors are printed and not rethrown.
     */
    public void upsertInitialValues(int date, double nabVred, double prodVred) {
        try {
            // try to update first
            String updateQuery = "UPDATE INITIAL_POPIS_VALUES " +
                    "SET nabVrednost = ?, prodVrednost = ? " +
                    "WHERE dateofpopis = ?";

            try (PreparedStatement ps = con.prepareStatement(updateQuery)) {
                ps.setDouble(1, nabVred);
                ps.setDouble(2, prodVred);
                ps.setInt(3, date);

                int rowsAffected = ps.executeUpdate();

                // if no rows were updated then no row existed, insert new one
                if (rowsAffected == 0) {
                    String insertQuery = "INSERT INTO INITIAL_POPIS_VALUES " +
                            "(dateofpopis, nabVrednost, prodVrednost) " +
                            "VALUES (?, ?, ?)";

                    try (PreparedStatement psInsert = con.prepareStatement(insertQuery)) {
                        psInsert.setInt(1, date);
                        psInsert.setDouble(2, nabVred);
                        psInsert.setDouble(3, prodVred);
                        psInsert.executeUpdate();
                    }
                }

            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the nabVrednost of the first row for the date, or 0 when no row exists or the query
     * fails.
     */
    public double loadInitialNabValue(int date) {

        // Prints the requested date to standard output on every call.
        System.out.println("Nabavka: "+date);

        double vrednost = 0;
        try {
            String query = "SELECT nabVrednost FROM INITIAL_POPIS_VALUES WHERE dateofpopis = ?";

            try (PreparedStatement ps = con.prepareStatement(query)) {
                ps.setInt(1, date);

                ResultSet rs = ps.executeQuery();

                if (rs.next()) {
                    vrednost = rs.getDouble("nabVrednost");
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return vrednost;
    }

    /**
     * Does the same as loadInitialNabValue for the prodVrednost column, without the console print;
     * 0 means either no row or a failed query.
     */
    public double loadInitialProdValue(int date) {
        double vrednost = 0;
        try {
            String query = "SELECT prodVrednost FROM INITIAL_POPIS_VALUES WHERE dateofpopis = ?";

            try (PreparedStatement ps = con.prepareStatement(query)) {
                ps.setInt(1, date);
                ResultSet rs = ps.executeQuery();

                if (rs.next()) {
                    vrednost = rs.getDouble("prodVrednost");
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return vrednost;
    }

    /**
     * Sums totalCena only for KARTICA rows of type '03' whose dateVnes falls in the inclusive
     * range. For example, two '03' rows of 40 and 60 plus a '20' row of 500 give 100. SUM over no
     * rows yields SQL NULL, which getDouble reads as 0.
     */
    public double calculatePrenosNabavna(int minDate, int maxDate) {
        double value = 0;
        try {
            String query = "SELECT SUM(CASE WHEN tipDokument = '03' THEN totalCena ELSE 0 END) AS saldo FROM KARTICA WHERE dateVnes BETWEEN ? AND ?";

            try (PreparedStatement ps = con.prepareStatement(query)) {
                ps.setInt(1, minDate);
                ps.setInt(2, maxDate);
                ResultSet rs = ps.executeQuery();

                if (rs.next()) {
                    value = rs.getDouble("saldo");
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Signed sum over the inclusive date range: type '20' adds total, type '03' adds nothing, and
     * every other type subtracts total. For example, a '20' row of 100 and a '05' row of 30 give
     * 70. A row whose tipDokument is NULL matches neither WHEN and counts as 0.
     */
    public double calculatePrenosProdazna(int minDate, int maxDate) {
        double value = 0;
        try {
            String query = "SELECT SUM(CASE WHEN tipDokument = '20' THEN total " +
                    "WHEN tipDokument != '03' THEN -total ELSE 0 END) " +
                    "AS saldo FROM KARTICA WHERE dateVnes BETWEEN ? AND ?";

            try (PreparedStatement ps = con.prepareStatement(query)) {
                ps.setInt(1, minDate);
                ps.setInt(2, maxDate);

                ResultSet rs = ps.executeQuery();

                if (rs.next()) {
                    value = rs.getDouble("saldo");
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return value;
    }




    /**
     * Overwrites the value column in every KEY_LAYOUT row.
     */
    public void updateLayout(String updatedKeyLayout) throws SQLException {
        String query = "update KEY_LAYOUT set value = ?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, updatedKeyLayout);
            ps.execute();
        }
    }

    /**
     * Keeps the last row's value and returns "" for an empty table.
     */
    public String getLayout() {
        String query = "select value from KEY_LAYOUT";
        String value = "";
        try {
            rs = st.executeQuery(query);
            while (rs.next()) {
                value = rs.getString("value");
            }
            return value;
        }catch (SQLException e){
            throw new RuntimeException(e);
        }
    }

    /**
     * Only prints the ARTIKLI row count and returns nothing to the caller; the try-with-resources
     * blocks close both the statement and the result.
     */
    public void countArtikli() {
        String sql = "SELECT COUNT(*) FROM ARTIKLI";
        try (PreparedStatement ps = con.prepareStatement(sql);) {
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    int count = rs.getInt(1);
                    System.out.println("Row count: " + count);
                }
            }
        }catch (SQLException e){
            throw new RuntimeException(e);
        }
    }


    /**
     * The boolean goes into the SQL text as the quoted literal 'true' or 'false', while the id is
     * bound as a parameter.
     */
    public void updateDostava(boolean value, String id) throws SQLException {
        String query = "update DOSTAVA set dostava = '" + value + "' where id = ?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, id);
            ps.execute();
        }
    }

    /**
     * Returns the dostava flag of the last matching row; an unknown id leaves it false. The result
     * goes into the shared rs field.
     */
    public boolean checkDostava(String id) throws SQLException {
        boolean value = false;
        String query = "select dostava from DOSTAVA where id = ?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, id);
            rs = ps.executeQuery();
            while(rs.next()){
                value = rs.getBoolean("dostava");
            }
        }
        return value;
    }

    /**
     * Writes the quoted literal 'true' or 'false' into every MARKER_CENI row through the shared
     * statement st.
     */
    public void updateMarkerCeni(boolean value) throws SQLException {
        String query = "update MARKER_CENI set value = '" + value + "'";
        st.execute(query);
    }


    /**
     * Reads every row and keeps the last flag; false when the table is empty.
     */
    public boolean getIsMarkerCeni() {
        boolean value = false;
        String query = "select value from MARKER_CENI";
        try {
            rs = st.executeQuery(query);
            while (rs.next()) {
                value = rs.getBoolean("value");
            }
            return value;
        }catch (SQLException e){
            throw new RuntimeException(e);
        }
    }

    /**
     * Unlike most getters here, a SQLException is passed to the caller instead of being wrapped;
     * an empty table gives "".
     */
    public String getSmetkaTitle() throws SQLException {
        String query = "select title from SMETKA_TITLE";
        String result = "";
        rs = st.executeQuery(query);
        while(rs.next()){
            result = rs.getString("title");
        }
        return result;
    }

    public void updateSmetkaTitle(String title) throws SQLException {
        String query = "update SMETKA_TITLE set title = ?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, title);
            ps.execute();
        }
    }

    /**
     * The single update goes through a one-item batch; a failure is printed, so the declared
     * SQLException is never thrown from here.
     */
    public void toggleAvans(boolean selected) throws SQLException{
        String query = "update AVANS set isAvans = ?";
        try {
            PreparedStatement st = con.prepareStatement(query);
            st.setBoolean(1, selected);
            st.addBatch();
            st.executeBatch();
        }catch (SQLException e){
            e.printStackTrace();
        }
    }

    /**
     * Reads only the first row, unlike the other flag getters, which keep the last row.
     */
    public boolean getAvansValue(){
        String query = "select isAvans from AVANS";
        boolean selected = false;
        try {
            rs = st.executeQuery(query);
            if(rs.next()){
                selected = rs.getBoolean("isAvans");
            }
            return selected;
        }catch (SQLException e){
            throw new RuntimeException(e);
        }
    }

    /**
     * Stores the quoted literal 'true' or 'false' in isDDV for every DDV_OBVRZNIK row.
     */
    public void updateIsDDV(boolean value) throws SQLException {
        String query = "update DDV_OBVRZNIK set isDDV = '" + value + "'";
        st.execute(query);

    }

    public boolean getIsDDV(){
        boolean value = false;
        String query = "select isDDV from DDV_OBVRZNIK";
        try
        {
            rs = st.executeQuery(query);
            while (rs.next())
            {
                value = rs.getBoolean("isDDV");
            }
            return value;
        }
        catch (SQLException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the margin as the raw stored string, from the last row, or "" when there are none.
     */
    public String getSelectedPrinterMargin() throws SQLException{
        String query = "select margin from PRINTER_PARAMETERS";
        String result = "";
        rs = st.executeQuery(query);
        while(rs.next()){
            result = rs.getString("margin");
        }
        return result;
    }

    public void updateSelectedPrinterMargin(String margin) throws SQLException{
        String query = "update PRINTER_PARAMETERS set margin = ?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, margin);
            ps.execute();
        }
    }



    /**
     * Selects by an integer date and restaurantid concatenated into the SQL, then copies eight
     * columns into each Rezervacija. The id column is not copied, so those objects keep their
     * default id. The date is printed first.
     */
    public ArrayList<Rezervacija> getRezervacii(int date, int restaurantID) throws SQLException{
        ArrayList<Rezervacija> list = new ArrayList<>();
        System.out.println("rez date: "+date);
        String query = "select * from REZERVACII where date = "+date+" and restaurantid = "+restaurantID+"";
        rs = st.executeQuery(query);
        while (rs.next()){
            Rezervacija rez = new Rezervacija();
            rez.setCreated_at(rs.getString("created_at"));
            rez.setDate(rs.getString("date"));
            rez.setTime(rs.getString("time"));
            rez.setStatus(rs.getString("status"));
            rez.setLocation(rs.getString("location"));
            rez.setPeople(rs.getInt("people"));
            rez.setUserId(rs.getString("userId"));
            rez.setRestaurantid(rs.getInt("restaurantid"));
            list.add(rez);
        }
       return list;
    }

    /**
     * A count above zero means at least one row has the id; a failed query is printed and reported
     * as not existing.
     */
    private boolean doesRezervacijaExist(int id) {
        String sql = "SELECT COUNT(*) FROM REZERVACII WHERE id = ?";
        try (PreparedStatement pstmt = con.prepareStatement(sql)) {
            pstmt.setInt(1, id);
            ResultSet rs = pstmt.executeQuery();
            if (rs.next()) {
                return rs.getInt(1) > 0;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Inserts only when no row with the same id exists, so repeated calls with one reservation add
     * it once. Values go in the table's column order. The date string has its dashes removed and
     * is parsed as an int, so a value that still has non-digits throws a NumberFormatException
     * that is not caught here.
     */
    public void insertRezervacija(Rezervacija rez) {
        if (!doesRezervacijaExist(rez.getId())){
            String query = "insert into REZERVACII values(?, ?, ?, ?, ?, ?, ?, ?, ?)";
            try {
                PreparedStatement st = con.prepareStatement(query);
                st.setInt(1, rez.getId());
                st.setString(2, rez.getCreated_at());
                st.setString(3, rez.getUserId());
                st.setInt(4, rez.getPeople());
                st.setInt(5, Integer.parseInt(rez.getDate().replaceAll("-", "")));
                st.setString(6, rez.getTime());
                st.setString(7, rez.getLocation());
                st.setString(8, rez.getStatus());
                st.setInt(9, rez.getRestaurantid());
                st.addBatch();
                st.executeBatch();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True when at least one row is WAITING for the given restaurantid on or after the date. The
     * parameter named rezervacii_id is compared with the restaurantid column.
     */
    public boolean checkNewRezervations(int rezervacii_id, int date) throws SQLException {
        boolean check = false;
        String query = "SELECT * FROM REZERVACII WHERE status = 'WAITING' and restaurantid = "+rezervacii_id+" and date >= "+date;
        rs = st.executeQuery(query);
        if(rs.next()) check = true;
        return check;
    }

    /**
     * Binds the new status as a parameter but puts the reservation id into the SQL text.
     */
    public void updateStatus(Rezervacija rez) throws SQLException {
        String query = "update REZERVACII set status = ? where id = "+rez.getId();
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, rez.getStatus());
            ps.executeUpdate();
        }
    }

    /**
     * Overwrites the time column of every WEB_INFO row.
     */
    public void updateTimeStamp(String latestUpdate) throws SQLException {
        String query = "update WEB_INFO set time = ?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, latestUpdate);
            ps.executeUpdate();
        }
    }

    /**
     * Returns null rather than "" when WEB_INFO is empty, so callers must handle null.
     */
    public String getTimeStamp(){
        String query = "select time from WEB_INFO";
        String time_stamp = null;
        try {
            rs = st.executeQuery(query);
            while (rs.next()){
                time_stamp = rs.getString("time");
            }
            return time_stamp;
        }catch (SQLException e){
            throw new RuntimeException(e);
        }
    }

    /**
     * MAX always returns one row, and when no row matches it is SQL NULL, which getInt reads as 0.
     * A caller therefore gets 0 both for a fresh id and for a stored maximum of 0.
     */
    public int getMaxIdRez(String rezervacii_id){
        String query = "select max(max_rez_id) as maxID from WEB_INFO where rezervacii_id = ?";
        int id = 0;
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, rezervacii_id);
            rs = ps.executeQuery();
            while (rs.next()){
                id = rs.getInt("maxID");
            }
            return id;
        }catch (SQLException e){
            throw new RuntimeException(e);
        }
    }

    /**
     * The rezervacii_id used in the filter is read from WEB_INFO by getRezervaciiId before the
     * update runs. That call resets the shared rs, and a null id matches no rows.
     */
    public void updateMaxIdRez(int latestId) throws SQLException {
        String query = "update WEB_INFO set max_rez_id = "+latestId+" where rezervacii_id = ?";
        String rezervaciiId = getRezervaciiId();
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, rezervaciiId);
            ps.executeUpdate();
        }
    }

    /**
     * Sets locale_id on every WEB_INFO row.
     */
    public void updateLocaleID(String id) throws SQLException {
        String query = "update WEB_INFO set locale_id = ?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, id);
            ps.executeUpdate();
        }
    }

    /**
     * Keeps the last row's locale_id; null when the table is empty.
     */
    public String getLocaleId(){
        String query = "select locale_id from WEB_INFO";
        String id = null;
        try {
            rs = st.executeQuery(query);
            while (rs.next()){
                id = rs.getString("locale_id");
            }
            return id;
        }catch (SQLException e){
            throw new RuntimeException(e);
        }
    }

    /**
     * Sets rezervacii_id on every WEB_INFO row, and updateMaxIdRez then filters on that stored
     * value.
     */
    public void updateRezervaciiID(String id) throws SQLException {
        String query = "update WEB_INFO set rezervacii_id = ?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, id);
            ps.executeUpdate();
        }
    }

    /**
     * Returns null when WEB_INFO has no rows; updateMaxIdRez relies on this value.
     */
    public String getRezervaciiId(){
        String query = "select rezervacii_id from WEB_INFO";
        String id = null;
        try {
            rs = st.executeQuery(query);
            while (rs.next()){
                id = rs.getString("rezervacii_id");
            }
            return id;
        }catch (SQLException e){
            throw new RuntimeException(e);
        }

    }

    /**
     * Writes the quoted boolean literal into is_any_menu for every row.
     */
    public void setAnymenu(boolean value) throws SQLException {
        String query = "update WEB_INFO set is_any_menu = '"+value+"'";
        st.executeUpdate(query);
    }

    /**
     * Keeps the last row's is_any_menu flag and defaults to false.
     */
    public boolean isAnymenu(){
        String query = "select is_any_menu from WEB_INFO";
        boolean value = false;
        try {
            rs = st.executeQuery(query);
            while (rs.next()){
                value = rs.getBoolean("is_any_menu");
            }
            return value;
        }catch (SQLException e){
            throw new RuntimeException(e);
        }

    }


    /**
     * Replaces the path stored on every LOGO row; the image itself is not stored, only its file
     * path.
     */
    public void updateLogo(String path) throws SQLException {
        String query = "update LOGO set path = ?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, path);
            ps.executeUpdate();
        }
    }

    /**
     * Runs an UPDATE, not an INSERT, so it changes nothing when the LOGO table has no rows.
     */
    public void insertLogo(String path) throws SQLException {
        String query = "update LOGO set path = ?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, path);
            ps.executeUpdate();
        }
    }

    public Image getLogo(){
        Image image = null;
        String query = "select * from LOGO";
        try {
            rs = st.executeQuery(query);
            if (rs.next()){
                image = new Image("file:///"+rs.getString("path"));
            }
            return image;
        }catch (SQLException e){
            throw new RuntimeException(e);
        }
    }

    /**
     * The subquery does not depend on the row, so this returns every tax_groups row when the
     * latest datum in the table is at or before date, and no rows otherwise. Each Tax is built
     * with placeholder constructor values, and only sifra, name, sojuzendan and date are then
     * filled in.
     */
    public ArrayList<Tax> getTaxGroups(int date){
        ArrayList<Tax> list = new ArrayList<>();
        String query = "select * from tax_groups where (select max(datum) from tax_groups) <= "+date;
        Tax tax;
        try {
            rs = st.executeQuery(query);
            while (rs.next()){
                tax = new Tax(0, "", 0, "", 0, 0, 0, 0, "", "");
                tax.setSifra(rs.getString("tarifa"));
                tax.setName(rs.getString("naziv"));
                tax.setSojuzendan(rs.getInt("sojuzendan"));
                tax.setDate(rs.getInt("datum"));
                list.add(tax);
            }
          return list;
        }catch (SQLException e){
            throw new RuntimeException(e);
        }
    }

    /**
     * Picks the rate in force at date: the subquery finds the latest datum not after date for this
     * tarifa, and the outer filter keeps rows between that datum and date. For example, rows with
     * datum 100 and 200 and date 150 select the datum 100 row. When no row matches, the Tax keeps
     * its constructor defaults.
     */
    public Tax getTaxForArtikl(String sifraNaTarifa, int date){
        Tax tax = new Tax(0, "", 0, "", 0, 0, 0, 0, "", "");
        String query = "select * from tax_groups where tarifa = ? and datum >= (select max(datum) from tax_groups where tarifa = ? and datum <= "+date+") and datum <= "+date+"";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, sifraNaTarifa);
            ps.setString(2, sifraNaTarifa);
            rs = ps.executeQuery();
            while (rs.next()){
                tax.setSifra(rs.getString("tarifa"));
                tax.setSojuzendan(rs.getInt("sojuzendan"));
            }
            return tax;
        }catch (SQLException e){
            throw new RuntimeException(e);
        }
    }


    /**
     * True only when the first licence row for the id has a dateEnd at or before date and that
     * dateEnd is not 0. The query runs on stLicence against the licence connection.
     */
    public boolean checkLicence(int date, int id) throws SQLException {
        String query = "select * from licence where dateEnd <= "+date+" and id = "+id+"";
        boolean check = false;
        rs = stLicence.executeQuery(query);
        if (rs.next()) {
            check = true;
            if(rs.getInt("dateEnd") == 0) check = false;
        }
        return check;
    }



    /**
     * Inserts a licence row whose second column is today plus seven days in yyyyMMdd form and
     * whose first column is 0. It then reads MAX(id) from licence and records that id with true in
     * licence_id. The id read back is the highest in the table, not necessarily the row just
     * inserted. Errors are printed, not thrown.
     */
    public void createLicenceUser(String email, String name, String edb) {
        String query = "insert into licence values(?,?,?,?,?,?)";
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 7);
        String newDate = fmt.format(c.getTime());
        try {
            // This local PreparedStatement hides the st field inside this block, and it runs on
            // conLicence.
            PreparedStatement st = conLicence.prepareStatement(query);
            st.setInt(1, 0);
            st.setInt(2, Integer.parseInt(newDate));
            st.setString(3, generateKey());
            st.setString(4, email);
            st.setString(5, edb);
            st.setString(6, name);
            st.addBatch();
            st.executeBatch();
            String qr = "select max(id) as maxId from licence";
            rs = stLicence.executeQuery(qr);
            while(rs.next()){
                // Uses st2 so that rs, which belongs to stLicence, stays open while the loop
                // inserts.
                st2.execute("insert into licence_id values("+rs.getInt("maxId")+", "+true+")");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the id of the last licence_id row, or 0 when that table is empty.
     */
    public int getLicenceId() throws SQLException {
        String query = "select id from licence_id";
        int id = 0;
        rs = st.executeQuery(query);
        while (rs.next()){
            id = rs.getInt("id");
        }
        return id;
    }

    /**
     * Reads the licence flag from the last licence_id row; false when there are none.
     */
    public boolean getOfflineLicence(){
        String query = "select licence from licence_id";
        boolean licence = false;
        try {
            rs = st.executeQuery(query);
            while(rs.next()) {
                licence = rs.getBoolean("licence");
            }
           return licence;
        }catch (SQLException e){
            throw new RuntimeException(e);
        }
    }

    /**
     * Sets the flag on every licence_id row, with the unquoted boolean written into the SQL.
     */
    public void setOfflineLicence(boolean licence) throws SQLException{
        String query = "update licence_id set licence = "+licence;
        st.execute(query);
    }

    /**
     * getLicenceId is called while the query string is built, so its use of st and rs finishes
     * before stLicence sets rs. Returns "" when no licence row has that id.
     */
    public String getLicenceNameOfCompany() throws SQLException{
        String query = "select name from licence where id = "+getLicenceId();
        String name = "";
        rs =  stLicence.executeQuery(query);
        while(rs.next()){
            name = rs.getString("name");
        }
        return name;
    }
    /*
     * Reads and writes the application's tables over JDBC: the licence row, the sector counter, the
     * CENOVNIK_NEW price history, ARTIKLI articles, the AUTOLOGOUT flag, PUNKT rows, aggregated SMETKA
     * bill lines and FAKTURA_NEW invoices. PUNKT methods pick between the networked connection and the
     * embedded one through the static server flag; most other methods use con or the Statement fields.
     * The Statement fields must be set up before any query method runs. Several methods assign their
     * results to the shared rs fields, so a ResultSet read from one call is replaced by the next call
     * that reuses that field.
     */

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
        if (rounded <= 49 && dbl - result < 0.5) {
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
     * Reads the newest CENOVNIK_NEW row that has a purchase price, as getHuroart does; the
     * returned object carries only nabCena, left at its constructor value when no row matches.
     */
    public Artikli getNabCena(String sifraArt) {
        Artikli art = new Artikli(0, "", 0, "", 0, "", 0, "", "", 0, 0, "", "", "", false, "", "", "", 0, "", "");
        String query = "select nabCena from CENOVNIK_NEW where date = (select max(date) from CENOVNIK_NEW where sifraArt = ? and nabCena <> 0) and sifraArt = ?";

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
    /*
     * Reads and updates KARTICA rows and FAKTURA_NEW headers over a shared JDBC connection, and turns
     * result rows into Kartica, Faktura and IspratnicaView objects. KARTICA rows with tipDokument '23'
     * and fakturaBr 0 are the unattached groups listed by getIspratniciByDate and
     * getIspratniciFiltered. flagFaktura attaches a group to a faktura number.
     * removeIspratnicaFromFaktura, cancelFaktura and deleteKarticaFromFaktura detach, mark or delete
     * rows. After each change the FAKTURA_NEW total is rebuilt as the sum of KARTICA.total for that
     * number, either inline or through recalcFakturaTotal. Several methods use the st and rs fields,
     * so st must be assigned first and those calls must not run interleaved.
     */

    /**
     * Sets fakturaBr to broj and isFiscal to true on every KARTICA row sharing the Kartica's
     * smetkaBr and dateProd, then refreshes that faktura's total. The values are put straight into
     * the SQL text, so dateProd must match the integer form stored in the table.
     */
    public void flagFaktura(int broj, Kartica kart) throws SQLException {


        String query = "update KARTICA set fakturabr = "+broj+", isFiscal = true where " +
                "smetkaBr = "+kart.getSmetkaBr()+" and dateProd = "+kart.getDateProd();
        // The subquery matches KARTICA.fakturaBr against FAKTURA_NEW.fakturaId, so broj must be a
        // fakturaId. COALESCE gives 0 instead of NULL when no row points at it. For example,
        // attached rows totalling 120.0 and 80.0 give 200.0.
        String updateTotal = "UPDATE FAKTURA_NEW f SET total = (" +
                "SELECT COALESCE(SUM(total), 0) " +
                "FROM kartica k WHERE k.fakturaBr = f.fakturaId) " +
                "WHERE f.fakturaId = " +broj;
        // The rows are tagged before the sum runs, so the newly attached rows are counted in the
        // total.
        st.execute(query);
        st.execute(updateTotal);
    }
    /**
     * Collects every KARTICA row attached to some faktura, leaving out zero totals and rows with
     * surovina true. On an SQL error it prints the trace and returns whatever was grouped so far.
     */
    public Map<Integer, List<Kartica>> getAllFakturaDetails() {

        Map<Integer, List<Kartica>> map = new HashMap<>();

        String query = "SELECT * FROM KARTICA WHERE total != 0 AND fakturaBr !=0 AND (surovina = false OR surovina IS NULL)";

        try (PreparedStatement ps = con.prepareStatement(query)) {

            ResultSet rs = ps.executeQuery();

            while (rs.next()) {

                // Placeholder values; only the fields set below come from the row, and everything
                // else keeps these defaults.
                Kartica kartica = new Kartica(0, "0", "", "", 0.0, "", 0, 0, 0.0, "", 0, "", 0.0, 0, "", "", 0.0,
                        0.0, "", "", 0, false, 0.0, 0.0, 0.0, 0.0, "", 0.0, 0.0, 0.0, "", 0.0);

                kartica.setSifraArt(rs.getString("sifraArt"));
                kartica.setName(rs.getString("name"));
                kartica.setKolicinaProd(rs.getDouble("kolicinaProd"));
                kartica.setDateProd(rs.getInt("dateProd"));
                kartica.setTarifa(rs.getString("tarifa"));
                kartica.setTotal(rs.getDouble("total"));
                kartica.setPopust(rs.getInt("popust"));
                kartica.setCenaRegularProdazna(rs.getDouble("cena"));

                // Runs after the row's price, quantity, tarifa and popust are filled in, not on
                // the placeholder values.
                kartica.setTotalBezDDV();

                kartica.setFakturaBr(rs.getInt("fakturaBr"));
                kartica.setSmetkaBr(rs.getInt("smetkaBr"));
                kartica.setTipDokument(rs.getString("tipDokument"));
                // The row key id_new is stored in the Kartica's fakturaId field;
                // deleteKarticaFromFaktura reads it back from there.
                kartica.setFakturaId(rs.getInt("id_new"));

                int fakturaId = rs.getInt("fakturaBr");

                // The list for each faktura number is created on its first row. Rows with
                // fakturaBr 5, 7, 5 give {5=[first, third], 7=[second]}, and each list keeps the
                // result order.
                map.computeIfAbsent(fakturaId, x -> new ArrayList<>())
                        .add(kartica);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return map;
    }
/**
 * Returns the rows shown for one faktura, with the same filters as getAllFakturaDetails. SQL
 * errors are rethrown as RuntimeException.
 */
public ArrayList<Kartica> getFakturnaSmetka(int fakturaBr) {

    ArrayList<Kartica> list = new ArrayList<>();

    String query =
            "SELECT * FROM KARTICA k " +
                    "WHERE k.fakturaBr = ? " +
                    "AND k.total != 0 " +
                    "AND (k.surovina = false OR k.surovina IS NULL) " +

                    "AND (" +
                    "     k.sifraArt = 'ZBIRNA' " +
                    "     OR NOT EXISTS (" +
                    "         SELECT 1 FROM KARTICA z " +
                    "         WHERE z.fakturaBr = k.fakturaBr " +
                    "         AND z.sifraArt = 'ZBIRNA'" +
                    "     )" +
                    ")";


    try (PreparedStatement ps = con.prepareStatement(query)) {

        ps.setInt(1, fakturaBr);

        // Assigns the rs field rather than a local variable.
        rs = ps.executeQuery();

        while (rs.next()) {

            Kartica kartica = new Kartica(0, "0", "", "", 0.0, "", 0, 0, 0.0, "", 0, "", 0.0, 0, "", "", 0.0,
                    0.0, "", "", 0, false, 0.0, 0.0, 0.0, 0.0, "", 0.0, 0.0, 0.0, "", 0.0);

            kartica.setSifraArt(rs.getString("sifraArt"));
            kartica.setName(rs.getString("name"));
            kartica.setKolicinaProd(rs.getDouble("kolicinaProd"));
            kartica.setDateProd(rs.getInt("dateProd"));
            kartica.setTarifa(rs.getString("tarifa"));
            kartica.setTotal(rs.getDouble("total"));
            kartica.setPopust(rs.getInt("popust"));
            kartica.setCenaRegularProdazna(rs.getDouble("cena"));

            kartica.setTotalBezDDV();

            kartica.setFakturaBr(rs.getInt("fakturaBr"));
            kartica.setSmetkaBr(rs.getInt("smetkaBr"));
            kartica.setTipDokument(rs.getString("tipDokument"));
            kartica.setFakturaId(rs.getInt("id_new"));

            list.add(kartica);
        }

    } catch (SQLException e) {
        throw new RuntimeException(e);
    }

    return list;
}

    /**
     * Lists every FAKTURA_NEW header in ascending fakturaBr order through the st field. On an
     * error it returns the headers read so far.
     */
    public ArrayList<Faktura> getFakturi() {
        ArrayList<Faktura> list = new ArrayList<>();

        String query = "select * from FAKTURA_NEW order by fakturaBr asc";

        try {
            rs = st.executeQuery(query);

            while (rs.next()) {

                Faktura faktura = new Faktura(0, "0", "", "", 0.0, "", 0, 0, 0.0, "", 0, "", 0.0, 0, "", "", 0.0, 0.0,
                        "", "", 0, false, 0.0, 0.0, 0.0, 0.0, "", 0.0, 0.0, 0.0, "", 0.0, new SimpleIntegerProperty(0),
                        new SimpleIntegerProperty(0), new SimpleStringProperty(""), new SimpleStringProperty(""),
                        new SimpleIntegerProperty(), new SimpleIntegerProperty());

                faktura.setClientEDB(rs.getString("clientEDB"));
                faktura.setComment(rs.getString("comment"));
                faktura.setFakturaBr(rs.getInt("fakturaBr"));
                // The popust column is stored as the general discount.
                faktura.setGeneralPopust(rs.getInt("popust"));
                faktura.setTotal(rs.getDouble("total"));
                faktura.setDate(rs.getInt("date"));
                faktura.setDateForm(rs.getInt("dateForm"));
                faktura.setStatus(rs.getString("status"));
                faktura.setDospevanje(rs.getInt("dospevanje"));
                faktura.setFakturaId(rs.getInt("fakturaId"));

                list.add(faktura);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Returns one entry per smetkaBr, dateProd and komitent on the given date, with the summed
     * total, highest smetkaBr first. It includes only unattached, non-storno rows of type '23'.
     */
    public ArrayList<IspratnicaView> getIspratniciByDate(int date) {

        ArrayList<IspratnicaView> list = new ArrayList<>();

        String query =
                "SELECT smetkaBr, dateProd, komitent, SUM(total) as total " +
                        "FROM KARTICA " +
                        "WHERE tipDokument = '23' " +
                        "AND (fakturaBr = 0 OR fakturaBr is null) " +
                        "AND dateProd = ? " +
                        "AND (storno = '' or storno is null) "+
                        "GROUP BY smetkaBr, dateProd, komitent " +
                        "ORDER BY smetkaBr DESC";

        try (PreparedStatement ps = con.prepareStatement(query)) {

            ps.setInt(1, date);

            ResultSet rs = ps.executeQuery();

            while (rs.next()) {

                IspratnicaView iv = new IspratnicaView();

                iv.setSmetkaBr(rs.getInt("smetkaBr"));
                iv.setDate(rs.getInt("dateProd"));
                iv.setKomitent(rs.getString("komitent"));
                iv.setTotal(rs.getDouble("total"));

                list.add(iv);
            }

        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

        return list;
    }

    /**
     * Groups the same way over an inclusive BETWEEN date range, ordered by newest date and then
     * highest smetkaBr. A storno value made only of spaces counts as empty here. Errors print a
     * trace and return the partial list.
     */
    public ArrayList<IspratnicaView> getIspratniciFiltered(int fromDate, int toDate, String komitent) {
        ArrayList<IspratnicaView> list = new ArrayList<>();


        StringBuilder query = new StringBuilder(
                "SELECT smetkaBr, dateProd, komitent, SUM(total) as total " +
                        "FROM KARTICA " +
                        "WHERE tipDokument = '23' " +
                        "AND dateProd BETWEEN ? AND ? " +
                        "AND (storno IS NULL OR TRIM(storno) = '') " +
                        "AND fakturaBr = 0 "
        );


        // The clause and its parameter are added under the same test, so the placeholder count
        // always matches the bound values. A null or blank komitent means no client filter.
        if (komitent != null && !komitent.trim().isEmpty()) {
            query.append("AND TRIM(komitent) = TRIM(?) "); // без LOWER
        }

        query.append("GROUP BY smetkaBr, dateProd, komitent " +
                "ORDER BY dateProd DESC, smetkaBr DESC");

        try (PreparedStatement ps = con.prepareStatement(query.toString())) {
            // Counts placeholders in order, so an optional parameter lands after the two dates.
            int paramIndex = 1;


            ps.setInt(paramIndex++, fromDate);
            ps.setInt(paramIndex++, toDate);


            if (komitent != null && !komitent.trim().isEmpty()) {

                // Both sides are trimmed, so padding on either side does not matter; case must
                // still match exactly.
                ps.setString(paramIndex++, komitent.trim());
            }

            ResultSet rs = ps.executeQuery();

            while (rs.next()) {
                IspratnicaView iv = new IspratnicaView();
                iv.setSmetkaBr(rs.getInt("smetkaBr"));
                iv.setDate(rs.getInt("dateProd"));
                iv.setKomitent(rs.getString("komitent"));
                iv.setTotal(rs.getDouble("total"));
                list.add(iv);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Loads every type '23' row of one smetkaBr on one date, whatever its fakturaBr or storno
     * value, and builds each Kartica directly from its columns.
     */
    public ArrayList<Kartica> getIspratnicaItems(int smetkaBr, int date) {

        ArrayList<Kartica> list = new ArrayList<>();

        String query =
                "SELECT * FROM KARTICA " +
                        "WHERE smetkaBr = ? AND dateProd = ? AND tipDokument = '23'";

        try (PreparedStatement ps = con.prepareStatement(query)) {

            ps.setInt(1, smetkaBr);
            ps.setInt(2, date);

            ResultSet rs = ps.executeQuery();
            new Kartica(0, "0", "", "", 0.0, "", 0, 0, 0.0, "", 0, "", 0.0, 0, "", "", 0.0, 0.0, "", "", 0, false,
                    0.0, 0.0, 0.0, 0.0, "", 0.0, 0.0, 0.0, "", 0.0);

            while (rs.next()) {

                // Arguments are positional and must follow the constructor's order. The literal
                // 0.0 slots are not read from the table.
                Kartica k1 = new Kartica(
                        rs.getInt("id"),
                        rs.getString("brojDok"),
                        rs.getString("komitent"),
                        rs.getString("name"),
                        rs.getDouble("kolicina"),
                        rs.getString("edinicaMerka"),
                        rs.getInt("dateVnes"),
                        rs.getInt("dateProd"),
                        rs.getDouble("kolicinaProd"),
                        rs.getString("orgEdinica"),
                        rs.getInt("redenBroj"),
                        rs.getString("storno"),
                        rs.getDouble("cena"),
                        rs.getInt("smetkaBr"),
                        rs.getString("tarifa"),
                        rs.getString("sifraArt"),
                        rs.getDouble("total"),
                        0.0,
                        rs.getString("popis"),
                        rs.getString("rabotnik"),
                        rs.getInt("popust"),
                        rs.getBoolean("isFiscal"),
                        0.0, 0.0, 0.0, 0.0,
                        rs.getString("punkt"),
                        0.0, 0.0, 0.0,
                        rs.getString("tarifa_N"),
                        0.0
                );

                list.add(k1);
            }

        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

        return list;
    }

    /**
     * Returns the header with this fakturaBr. If there is none, the placeholder object with zero
     * values comes back. If there are several, the last row read wins. fakturaId is not read here,
     * so it keeps its placeholder 0.
     */
    public Faktura getFakturaByBroj(int fakturaBr) {

        Faktura faktura = new Faktura(0, "0", "", "", 0.0, "", 0, 0, 0.0, "", 0, "", 0.0, 0, "", "", 0.0, 0.0, "", "",
                0, false, 0.0, 0.0, 0.0, 0.0, "", 0.0, 0.0, 0.0, "", 0.0, new SimpleIntegerProperty(0),
                new SimpleIntegerProperty(0), new SimpleStringProperty(""), new SimpleStringProperty(""),
                new SimpleIntegerProperty(0), new SimpleIntegerProperty(0));
        String query = "select * from FAKTURA_NEW where fakturaBr = " + fakturaBr;
        try {
            rs = st.executeQuery(query);
            while (rs.next()) {

                faktura.setClientEDB(rs.getString("clientEDB"));
                faktura.setComment(rs.getString("comment"));
                faktura.setFakturaBr(rs.getInt("fakturaBr"));
                faktura.setTotal(rs.getDouble("total"));
                faktura.setDate(rs.getInt("date"));
                faktura.setDateForm(rs.getInt("dateForm"));
                faktura.setStatus(rs.getString("status"));
                faktura.setDospevanje(rs.getInt("dospevanje"));
                faktura.setGeneralPopust(rs.getInt("popust"));
            }
        } catch (SQLException throwables) {
            throw new RuntimeException(throwables);
        }
        return faktura;
    }

    /**
     * Matches on fakturaId, so fkt must carry a real fakturaId, such as one loaded by getFakturi;
     * status is bound as a parameter.
     */
    public void updateFakturaStatus(Faktura fkt) throws SQLException {
        String query = "update FAKTURA_NEW set status = ? where fakturaId = " + fkt.getFakturaId();
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, fkt.getStatus());
            ps.executeUpdate();
        }
    }

    /**
     * First deletes the ZBIRNA rows whose smetkaBr is the negated absolute fakturaId; fakturaId 42
     * targets smetkaBr -42. This delete has already run by the time the dialog is answered,
     * including when the user chooses CANCEL.
     */
    public void cancelFaktura(int fakturaId) throws SQLException {

        st.execute("DELETE FROM KARTICA WHERE TRIM(sifraArt) = 'ZBIRNA'" +
                " AND smetkaBr = " + (-Math.abs(fakturaId)));

        Alert alert = new Alert(Alert.AlertType.CONFIRMATION, "Внимание!",
                ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
        alert.setTitle("Сторнирање инспратници!");
        alert.setContentText("Дали сакате да ги сторнирате испратниците\n" +
                "од кои се состои оваа фактура?\n\n" +
                "(Целосно да се тргне содржината од прометот)\n\n" +
                "ВНИМАНИЕ!!! Оваа функција ги брише испратниците на соодветниот датум на кои се издадени.\n" +
                "Доколку не сте сигурни како да ја користите оваа функција, контактирајте ги програмерите");

        alert.showAndWait();

        // YES marks the faktura's type '23' rows as storno, records the current user, and adds
        // kolicinaProd back to kolicina for surovina rows. NO skips that and goes on to detach
        // them.
        if (alert.getResult() == ButtonType.YES) {

            try (PreparedStatement ps = con.prepareStatement("UPDATE KARTICA SET storno = 's', kolicina = CASE WHEN surovina = true THEN kolicina + kolicinaProd ELSE kolicina END, rabotnik = ?, isFiscal = false WHERE fakturaBr = " + fakturaId + " AND tipDokument = '23'")) {
                ps.setString(1, Main.user.name);
                ps.execute();
            }
        } else if (alert.getResult() == ButtonType.CANCEL) {
            return;
        }

        // Must come after the YES update, because that update finds its rows by fakturaBr, which
        // this statement resets to 0.
        st.execute("UPDATE KARTICA SET fakturaBr = 0 , isFiscal = false WHERE fakturaBr = " + fakturaId + " AND tipDokument = '23'");
        // Rows of other types stay attached to the faktura but are marked storno, with surovina
        // quantities restored.
        try (PreparedStatement ps = con.prepareStatement("UPDATE KARTICA SET storno = 's', kolicina = CASE WHEN surovina = true THEN kolicina + kolicinaProd ELSE kolicina END, rabotnik = ?, isFiscal = false WHERE fakturaBr = " + fakturaId + " AND tipDokument != '23'")) {
            ps.setString(1, Main.user.name);
            ps.execute();
        }

        st.execute("UPDATE FAKTURA_NEW SET status = 'Откажана' WHERE fakturaId = " + fakturaId);

        // The recomputed total still counts the non-'23' rows left attached, since only their
        // storno changed.
        recalcFakturaTotal(fakturaId);
    }



    /**
     * Detaches one group, identified by date and smetkaBr, from the faktura, adds kolicinaProd
     * back to kolicina for surovina rows, then refreshes the total.
     */
    public void removeIspratnicaFromFaktura(int fakturaId, int date, int smetkaBr) throws SQLException {

        System.out.println(smetkaBr);
        st.execute("UPDATE KARTICA SET kolicina = CASE WHEN surovina = true THEN kolicina + kolicinaProd ELSE kolicina END, fakturaBr = 0, isFiscal = false WHERE fakturaBr = " + fakturaId +
                " AND dateProd = " + date +
                " AND smetkaBr = " + smetkaBr
        );

        recalcFakturaTotal(fakturaId);
    }

    /**
     * SUM always returns one row. When nothing is attached it is NULL, and getDouble turns that
     * into 0, so the header total becomes 0.0.
     */
    public void recalcFakturaTotal(int fakturaId) throws SQLException {

        String sumQuery = "SELECT SUM(total) as total FROM KARTICA WHERE fakturaBr = ?";

        PreparedStatement ps = con.prepareStatement(sumQuery);
        ps.setInt(1, fakturaId);

        ResultSet rs = ps.executeQuery();

        double total = 0;

        if (rs.next()) {
            total = rs.getDouble("total");
        }

        String update = "UPDATE FAKTURA_NEW SET total = ? WHERE fakturaId = ?";
        PreparedStatement ps2 = con.prepareStatement(update);
        ps2.setDouble(1, total);
        ps2.setInt(2, fakturaId);

        ps2.executeUpdate();
    }

    /**
     * Deletes a single row by its id_new key, but never a type '23' row. If nothing was deleted,
     * the total is left untouched.
     */
    public void deleteKarticaFromFaktura(Kartica kartica) throws SQLException {

        String delete = "DELETE FROM kartica WHERE id_new = ? AND tipDokument != '23'";

        try (PreparedStatement ps = con.prepareStatement(delete)) {
            ps.setInt(1, kartica.getFakturaId());
            int affected = ps.executeUpdate();

            if (affected == 0) return;
        }

        // Пресметај нов total и update во FAKTURA_NEW
        String updateTotal =
                "UPDATE FAKTURA_NEW f SET total = (" +
                        "   SELECT COALESCE(SUM(total), 0) " +
                        "   FROM kartica k WHERE k.fakturaBr = f.fakturaId) " +
                        "WHERE f.fakturaId = ?";

        // The faktura is chosen by the Kartica's fakturaBr compared with FAKTURA_NEW.fakturaId,
        // the same pairing flagFaktura uses.
        try (PreparedStatement ps2 = con.prepareStatement(updateTotal)) {
            ps2.setInt(1, kartica.getFakturaBr());
            ps2.executeUpdate();
        }
    }
    /*
     * Reads and writes the application's database tables (clients, invoices, loyalty users, currency,
     * language, categories, modules, trial flags and card entries) through one shared static JDBC
     * connection. Parameterised statements are prepared on that connection per call, while plain
     * queries run on the instance statements st and embeddedStatement, which must be set before those
     * methods are used. Many queries store their cursor in the shared rs field, so each method has to
     * finish reading before the next one runs. Failures are handled in three ways: most methods print
     * the trace and return a default, some wrap it in RuntimeException, and the number generators
     * throw SQLException.
     */

    public void updateFaktura(Faktura faktura) {
        // The id is concatenated into the WHERE clause while the other five values are bound, so
        // the row is chosen by the current object's fakturaId.
        String update = "update FAKTURA_NEW set dateForm = ?, dospevanje = ?, clientEDB = ?, popust = ?, fakturaBr = ? " +
                "where fakturaId = " + faktura.getFakturaId();
        try (PreparedStatement st = con.prepareStatement(update)) {
            st.setDouble(1, faktura.getDateForm());
            st.setDouble(2, faktura.getDospevanje());
            st.setString(3, faktura.getClientEDB());
            st.setInt(4, faktura.getGeneralPopust());
            st.setInt(5, faktura.getFakturaBr());

            // Adds a single parameter set and runs it as a batch of one, which has the same effect
            // as one executeUpdate.
            st.addBatch();
            st.executeBatch();

        } catch (SQLException e) {
            // Unlike the client methods, a failed invoice update is rethrown unchecked, so callers
            // see it instead of a printed trace.
            throw new RuntimeException(e);
        }
    }
    //endregion

    //region CLIENT
    public void insertClient(Client client) {
        // Eight placeholders map one-to-one to the setters below; the ddv column takes the boolean
        // isDdvObvrznik.
        String query = "insert into CLIENT(edb, name, address, postal, city, ddv, sifra, account) values(?,?,?,?,?,?,?,?)";
        try {
            PreparedStatement st = con.prepareStatement(query);
            st.setString(1, client.getEdb());
            st.setString(2, client.getName());
            st.setString(3, client.getAddress());
            st.setString(4, client.getPostal());
            st.setString(5, client.getCity());
            st.setBoolean(6, client.isDdvObvrznik());
            st.setString(7, client.getSifra());
            st.setString(8, client.getAccount());
            st.addBatch();
            st.executeBatch();
        } catch (SQLException e) {
            // Errors are only printed, so a caller cannot tell whether the client was stored.
            e.printStackTrace();
        }
    }

    public Client searchSifraClient(String sifra) {
        // Placeholder returned unchanged when no row matches, so a miss shows up as empty strings
        // and ddv false, not null.
        Client client = new Client("", "", "", "", "", "", false, "");
        String sort = "select * from CLIENT where sifra = ?";
        try (PreparedStatement ps = con.prepareStatement(sort)) {
            ps.setString(1, sifra);
            rs = ps.executeQuery();
            // If several rows share the code, each one overwrites the fields and the last row read
            // wins.
            while (rs.next()) {
                client.setSifra(rs.getString("sifra"));
                client.setEdb(rs.getString("edb"));
                client.setName(rs.getString("name"));
                client.setAddress(rs.getString("address"));
                client.setPostal(rs.getString("postal"));
                client.setCity(rs.getString("city"));
                client.setDdvObvrznik(rs.getBoolean("ddv"));
                client.setAccount(rs.getString("account"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return client;
    }

    /**
     * Returns every client ordered by the sifra column; an empty table or a failed query yields an
     * empty list.
     */
    public ArrayList<Client> getClients() {
        ArrayList<Client> list = new ArrayList<>();
        String sort = "select * from CLIENT order by sifra";
        try {
            rs = st.executeQuery(sort);
            while (rs.next()) {
                // A fresh object per row keeps list entries independent of one another.
                Client client = new Client("", "", "", "", "", "", false, "");

                client.setSifra(rs.getString("sifra"));
                client.setEdb(rs.getString("edb"));
                client.setName(rs.getString("name"));
                client.setAddress(rs.getString("address"));
                client.setPostal(rs.getString("postal"));
                client.setCity(rs.getString("city"));
                client.setDdvObvrznik(rs.getBoolean("ddv"));
                client.setAccount(rs.getString("account"));

                list.add(client);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void updateClient(Client oldClient, Client newClient) {
        // The row is found by the old EDB and every column, EDB included, is replaced, so this can
        // change a client's EDB; all rows with that old EDB receive the same values.
        String query = "UPDATE CLIENT SET edb = ?, name = ?, address = ?, postal = ?, city = ?, ddv = ?, sifra = ?,"
                + " account = ? WHERE edb = ?";
        try {
            PreparedStatement st = con.prepareStatement(query);
            st.setString(1, newClient.getEdb());
            st.setString(2, newClient.getName());
            st.setString(3, newClient.getAddress());
            st.setString(4, newClient.getPostal());
            st.setString(5, newClient.getCity());
            st.setBoolean(6, newClient.isDdvObvrznik());
            st.setString(7, newClient.getSifra());
            st.setString(8, newClient.getAccount());
            st.setString(9, oldClient.getEdb());

            st.executeUpdate();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletion is keyed by sifra, not EDB, so every client sharing that code is removed.
     */
    public void deleteClient(Client client) {
        String query = "delete from CLIENT where sifra = ?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, client.getSifra());
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same mapping as the sifra lookups but matched on edb; with no match the empty placeholder is
     * returned.
     */
    public Client getClientByEDB(String edb) {
        Client client = new Client("", "", "", "", "", "", false, "");
        String sort = "select * from CLIENT where edb = ?";
        try (PreparedStatement ps = con.prepareStatement(sort)) {
            ps.setString(1, edb);
            rs = ps.executeQuery();
            while (rs.next()) {
                client.setSifra(rs.getString("sifra"));
                client.setEdb(rs.getString("edb"));
                client.setName(rs.getString("name"));
                client.setAddress(rs.getString("address"));
                client.setPostal(rs.getString("postal"));
                client.setCity(rs.getString("city"));
                client.setDdvObvrznik(rs.getBoolean("ddv"));
                client.setAccount(rs.getString("account"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return client;
    }

    /**
     * Runs the same query and mapping as searchSifraClient, so both give the same result for the
     * same code.
     */
    public Client getClientBySifra(String sifra) {
        Client client = new Client("", "", "", "", "", "", false, "");
        String sort = "select * from CLIENT where sifra = ?";
        try (PreparedStatement ps = con.prepareStatement(sort)) {
            ps.setString(1, sifra);
            rs = ps.executeQuery();
            while (rs.next()) {
                client.setSifra(rs.getString("sifra"));
                client.setEdb(rs.getString("edb"));
                client.setName(rs.getString("name"));
                client.setAddress(rs.getString("address"));
                client.setPostal(rs.getString("postal"));
                client.setCity(rs.getString("city"));
                client.setDdvObvrznik(rs.getBoolean("ddv"));
                client.setAccount(rs.getString("account"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return client;
    }

    /**
     * Builds the next client code from the highest numeric code, keeping its width; exceptions
     * propagate to the caller.
     */
    public String getNextSifra() throws SQLException {
        String maxSifra = null;

        // The subquery finds the largest code compared as an integer and the outer query returns
        // its text, so padding such as "007" is kept; if several codes have that value, for
        // example "7" and "007", the first row returned sets the width.
        String query = "SELECT sifra FROM CLIENT " +
                "WHERE CAST(sifra AS INTEGER) = ( " +
                " SELECT MAX(CAST(sifra AS INTEGER)) FROM CLIENT)";
        rs = st.executeQuery(query);
        if (rs.next()) {
            maxSifra = rs.getString("sifra");
        }

        // An empty table makes MAX null, the equality matches nothing, and numbering starts at
        // "1".
        if (maxSifra == null) {
            return "1";
        }

        int length = maxSifra.length();

        int numericValue = Integer.parseInt(maxSifra);

        int nextNumber = numericValue + 1;

        // keeps the leading zeros of the current highest code
        return String.format("%0" + length + "d", nextNumber);
    }
    //endregion

    //region LOYALTY

    public LoyaltyUser getLoyalUser(String barcode) {
        // Defaults returned when no card matches; check is set true only when a row is found, so
        // callers can test it to tell a hit from a miss.
        LoyaltyUser lUser = new LoyaltyUser(0, "", "", 0.0);
        String query = "select * from LOYALTY where barcode = ?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, barcode);
            rs = ps.executeQuery();
            while (rs.next()) {
                lUser.setId(rs.getInt("id"));
                lUser.setBarcode(rs.getString("barcode"));
                lUser.setName(rs.getString("name"));
                lUser.setPoints(rs.getInt("points"));
                lUser.setCheck(true);
            }
            return lUser;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the largest id plus one; on an empty table MAX is null, getInt reads it as 0, and
     * the result is 1.
     */
    public int incrementLoyaltyUserId() {
        int id = 0;
        String query = "select max(id) as maxId from LOYALTY";
        try {
            rs = st.executeQuery(query);
            while (rs.next()) {
                id = rs.getInt("maxId");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return id + 1;
    }

    /**
     * The id of the passed user is ignored and replaced by max id plus one, and payment always
     * starts as false.
     */
    public void insertLoyaltyUser(LoyaltyUser user) {
        String query = "insert into LOYALTY(id, barcode, name, points, payment) values(?,?,?,?,?)";
        try {
            PreparedStatement st = con.prepareStatement(query);
            // incrementLoyaltyUserId runs on st while this prepared statement is open; the two
            // statements are separate objects, so its query does not disturb this insert.
            st.setInt(1, incrementLoyaltyUserId());
            st.setString(2, user.getBarcode());
            st.setString(3, user.getName());
            st.setDouble(4, user.getPoints());
            st.setBoolean(5, false);
            st.addBatch();
            st.executeBatch();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateLoyaltyPoints(LoyaltyUser user, double points) {
        // The new total is computed from the points held in the object, not from the stored value;
        // with user points 10 and points 5.0 the SQL reads "points = 10 + 5.0", storing 15
        // whatever the row held before.
        String query = "update LOYALTY set points =  " + user.getPoints() + " + " + points + " where id = " + user.getId();
        try {
            st.executeUpdate(query);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches by barcode and overwrites name and points; the id is not touched.
     */
    public void updateLoyaltyUser(LoyaltyUser user) {
        String query = "update LOYALTY set name = ?, points = ? where barcode = ?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, user.getName());
            ps.setDouble(2, user.getPoints());
            ps.setString(3, user.getBarcode());
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region CURRENCY AND LANGUAGE CODES
    public String getCurrency() {
        // Returns "" when no currency is selected; if several rows are selected, the last one read
        // wins.
        String symbol = "";
        String query = "select symbol from CURRENCY where selected = true";
        try {
            rs = st.executeQuery(query);
            while (rs.next()) {
                symbol = rs.getString("symbol");
            }
            return symbol;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs select first and then deselects every other id; for an id that does not exist the
     * second update clears every row and nothing is left selected.
     */
    public void setCurrency(int id) {
        String querySelect = "update CURRENCY set selected = true where currencyId = " + id;
        String queryDeselect = "update CURRENCY set selected = false where currencyId != " + id;
        try {
            st.executeUpdate(querySelect);
            st.executeUpdate(queryDeselect);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when no language row is selected; with several selected, the last code read wins.
     */
    public int getSelectedLanguage() throws SQLException {
        int selectedLanguage = 0;
        String query = "select code from JAZIK where selected = true";
        rs = st.executeQuery(query);

        while (rs.next()) {
            selectedLanguage = rs.getInt("code");
        }

        return selectedLanguage;
    }

    /**
     * Same two-step select and deselect as setCurrency, so after it runs at most the given code
     * stays selected.
     */
    public void selectLanguage(int languageCode) {
        String querySelect = "update JAZIK set selected = true where code = " + languageCode;
        String queryDeselect = "update JAZIK set selected = false where code != " + languageCode;
        try {
            st.executeUpdate(querySelect);
            st.executeUpdate(queryDeselect);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //endregion

    //region CATEGORY
    public ArrayList<String> getKategorii() {
        ArrayList<String> list = new ArrayList<>();
        String query = "select ime from KATEGORII";
        try {
            rs = st.executeQuery(query);

            while (rs.next()) {
                String s = rs.getString("ime");
                // Names are trimmed, so padding stored in the column does not reach the list.
                list.add(s.trim());
            }
            return list;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * SQL errors, such as a constraint violation on a duplicate name, reach the caller because
     * this method does not catch them.
     */
    public void insertKategorija(String ime) throws SQLException {
        String query = "insert into KATEGORII(ime) values (?) ";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, ime);
            ps.execute();
        }
    }

    /**
     * Renames every row whose name equals oldName exactly; no match updates nothing and raises no
     * error.
     */
    public void updateKategorija(String name, String oldName) throws SQLException {
        String query = "update KATEGORII set ime = ? where ime = ?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, name);
            ps.setString(2, oldName);
            ps.executeUpdate();
        }
    }
    //endregion

    //region MODULI
    public void updateModule(int i) {
        // selectModule runs while the SQL string is being built, before the update executes, so
        // the WHERE clause holds the currently stored module id.
        String query = "update MODULE set moduleId = " + i + " where moduleId = " + selectModule();
        try {
            embeddedStatement.executeUpdate(query);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads every row and keeps the last moduleId; an empty table or a failure returns 0.
     */
    public int selectModule() {
        int module = 0;
        String query = "select moduleId from MODULE";
        try {
            embeddedResultSet = embeddedStatement.executeQuery(query);
            while (embeddedResultSet.next()) {
                module = embeddedResultSet.getInt("moduleId");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return module;
    }

    public ArrayList<Boolean> selectSubModules() {

        // Each row adds seven flags in column order, so one row gives indices 0 to 6 and every
        // extra row appends seven more.
        ArrayList<Boolean> subModules = new ArrayList<>();

        String query = "select * from SUBMODULES";

        try {
            rs = st.executeQuery(query);
            while (rs.next()) {
                subModules.add(rs.getBoolean("submodule1"));
                subModules.add(rs.getBoolean("submodule2"));
                subModules.add(rs.getBoolean("submodule3"));
                subModules.add(rs.getBoolean("submodule4"));
                subModules.add(rs.getBoolean("submodule5"));
                subModules.add(rs.getBoolean("submodule6"));
                subModules.add(rs.getBoolean("submodule7"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return subModules;
    }

    public void updateSubModules(ArrayList<Boolean> list) {
        // No WHERE clause, so every SUBMODULES row receives the same seven flags.
        String updateData = "update SUBMODULES set submodule1=?, submodule2=?, submodule3=?, submodule4=?, submodule5=?, submodule6=?, submodule7=?";
        try {
            PreparedStatement st = con.prepareStatement(updateData);
            // The list needs at least seven entries; index 0 maps to submodule1 and index 6 to
            // submodule7, the same order selectSubModules produces.
            st.setBoolean(1, list.get(0));
            st.setBoolean(2, list.get(1));
            st.setBoolean(3, list.get(2));
            st.setBoolean(4, list.get(3));
            st.setBoolean(5, list.get(4));
            st.setBoolean(6, list.get(5));
            st.setBoolean(7, list.get(6));

            st.addBatch();
            st.executeBatch();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region TRIAL

    public void insertTrialDate(int date, boolean check, boolean verified) {
        // Overwrites all TRIAL rows with the given values; despite the method name it adds no row,
        // so on an empty table nothing is stored.
        String query = "update TRIAL set trialEndDate = (" + date + "), pass = " + check + ", verified = " + verified;
        try {
            st.execute(query);
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
    }

    /**
     * Returns the largest trialEndDate; an empty table gives a null MAX, which getInt reads as 0.
     */
    public int getTrialDate() {
        int date = 0;
        String query = "select max(trialEndDate) as maxDate from TRIAL";
        try {
            rs = st.executeQuery(query);

            while (rs.next()) {
                date = rs.getInt("maxDate");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Reads only the first TRIAL row; with no rows the result is false.
     */
    public boolean checkTrial() {
        boolean check = false;
        String query = "select pass from TRIAL";
        try {
            rs = st.executeQuery(query);

            if (rs.next())
                check = rs.getBoolean("pass");

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return check;
    }

    /**
     * Same single-row read as checkTrial for the verified column, and the value is also printed to
     * standard output.
     */
    public boolean checkVerification() {
        boolean check = false;
        String query = "select verified from TRIAL";
        try {
            rs = st.executeQuery(query);

            if (rs.next())
                check = rs.getBoolean("verified");

        } catch (SQLException e) {
            e.printStackTrace();
        }
        System.out.println("Verification:" + check);
        return check;
    }

    // Dali ima kartici za godina ("00")
    public boolean checkPocetenPopisZaGodina(int godina) {
        // Dates are stored as yyyymmdd integers, so year Y gives the range Y*10000+101 to
        // Y*10000+1231, covering every day of that year.
        int start = godina * 10000 + 101;  // 1 Jan
        int end = godina * 10000 + 1231;   // 31 Dec
        try (PreparedStatement ps = con.prepareStatement(
                "SELECT COUNT(*) FROM KARTICA " +
                        "WHERE tipDokument = '00' AND dateVnes BETWEEN ? AND ?"
        )) {
            ps.setInt(1, start);
            ps.setInt(2, end);
            // This local rs hides the shared field, so this query leaves the shared cursor alone.
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                // True when at least one row with document type '00' falls in the range; a failure
                // or no result gives false.
                return rs.getInt(1) > 0;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    // Nabavna cena
    public Map<String, Double> getAvgPricesForYear(int year) {
        // Maps sifraArt to a weighted average price taken from rows of type 'n' in the given year;
        // articles with no such rows are absent.
        Map<String, Double> map = new HashMap<>();

        int start = year * 10000 + 101;
        int end = year * 10000 + 1231;

        try (PreparedStatement ps = con.prepareStatement(
                "SELECT sifraArt, SUM(totalCena)/SUM(kolicina) AS avgPrice " +
                        "FROM KARTICA " +
                        "WHERE tipDokument = 'n' " +
                        "AND dateVnes BETWEEN ? AND ? " +
                        "GROUP BY sifraArt"
        )) {

            ps.setInt(1, start);
            ps.setInt(2, end);

            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                map.put(rs.getString("sifraArt"), rs.getDouble("avgPrice"));
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return map;
    }

    // Metoda za kalkulacija nabavna vrednost
    public double calculateTotalPurchaseValue(List<Kartica> list, int year) {
        // Runs the average-price query once per call and looks each entry up in the resulting map.
        Map<String, Double> avgMap = getAvgPricesForYear(year);
        return list.stream().mapToDouble(k -> {
            // Each entry contributes average price times its quantity, so with an average of 13.33
            // and quantity 3 it adds about 40; articles with no purchases that year add 0.
            double avg = avgMap.getOrDefault(k.getSifraArt(), 0.0); // ako nema n → 0
            return avg * k.getKolicina();
        }).sum();
    }

    // Sledno broj na dokument

    public int getNextDocNumberForYear(int year) throws SQLException {
        // The lower bound is year*10000, which is below every real day of the year, and the upper
        // bound is year*10000+1231; a row counts if either its entry date or its production date
        // falls in the year.
        String sql = "SELECT brojDok FROM KARTICA WHERE ((dateVnes BETWEEN ? * 10000 AND (? * 10000 + 1231)) " +
                "   OR (dateProd BETWEEN ? * 10000 AND (? * 10000 + 1231)))";
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setInt(1, year); // za god od 1-ni od dateVnes
            ps.setInt(2, year); // za god od poslednit od dateVnes
            ps.setInt(3, year); // za god od 1-ni od dateProd
            ps.setInt(4, year); // za god od poslednit od dateProd

            ResultSet rs = ps.executeQuery();
            int maxNum = 0;
            while(rs.next()) {
                String brojDok = rs.getString("brojDok");
                // Null values are skipped, and whitespace is trimmed before parsing so padded
                // numbers still count.
                if (brojDok != null) {
                    brojDok = brojDok.trim();
                    try {
                        int num = Integer.parseInt(brojDok);
                        if (num > maxNum) maxNum = num;
                    } catch (NumberFormatException ignored) {
                        // non-numeric document numbers are skipped
                    }
                }
            }
            // The largest numeric document number found plus one; a year with no numeric numbers
            // starts at 1.
            return maxNum + 1;
        }
    }

    // Sledno broj na faktura
    public int getNextFakturaNumberForYear(int year) throws SQLException {
        // Same year filter on either date as getNextDocNumberForYear, but the numbers are read
        // from the fakturaBr column of KARTICA.
        String sql = "SELECT fakturaBr FROM KARTICA WHERE ((dateVnes BETWEEN ? * 10000 AND (? * 10000 + 1231)) " +
                "   OR (dateProd BETWEEN ? * 10000 AND (? * 10000 + 1231)))";
        try (PreparedStatement ps = con.prepareStatement(sql)) {

            ps.setInt(1, year); // za god od 1-ni od dateVnes
            ps.setInt(2, year); // za god od poslednit od dateVnes
            ps.setInt(3, year); // za god od 1-ni od dateProd
            ps.setInt(4, year); // za god od poslednit od dateProd

            ResultSet rs = ps.executeQuery();
            int maxNum = 0;
            while(rs.next()) {
                String fakturaBr = rs.getString("fakturaBr");
                if (fakturaBr != null) {
                    fakturaBr = fakturaBr.trim();
                    try {
                        int num = Integer.parseInt(fakturaBr);
                        if (num > maxNum) maxNum = num;
                    } catch (NumberFormatException ignored) {
                        // non-numeric invoice numbers are skipped
                    }
                }
            }
            // Non-numeric and null invoice numbers are ignored, so the result is the largest
            // numeric value plus one, or 1 if there is none.
            return maxNum + 1;
        }
    }
    //endregion
    /*
     * Builds stock lists and chart totals from the KARTICA ledger table, adding units and prices from
     * ARTIKLI and CENOVNIK_NEW. Most stock methods first read the latest dateVnes among rows that
     * carry a popis value and use it as a cutoff. They then select the distinct articles that have a
     * dateVnes or dateProd at or after that cutoff, and run one SUM query per article to get its saldo
     * and derive values from it. getLager does the same work with a fixed set of queries and in-memory
     * maps. All methods share con and the statement and result-set fields, so calls on one instance
     * must not overlap.
     */

    /**
     * Returns one stock entry per article whose name contains the given text, counting only
     * movements since the last popis.
     */
    public ArrayList<Kartica> getLagerByName(String name) {
        ArrayList<Kartica> list = new ArrayList<>();

        // find nearest date and use that for the required data
        String findNearestDate = "select max(dateVnes) as maxDate from KARTICA where popis is not null and popis != ''";
        try {
            // MAX over no matching rows still returns one row holding SQL NULL, and getInt turns
            // that into 0. With no popis at all, every row dated 0 or later counts, and this loop
            // always runs exactly once.
            rs = st.executeQuery(findNearestDate);
            while (rs.next()) {
                int i = rs.getInt("maxDate");
                // The same %name% pattern is tested against both the lowercased and the uppercased
                // name, so input typed all in lower case or all in upper case matches however the
                // stored name is cased, e.g. "mle" finds "Mleko". An article stored under two
                // different names yields two entries. The cutoff is concatenated as a number; only
                // the name is bound.
                String query = "select distinct sifraArt, name from KARTICA where (dateVnes >= " + i + " or dateProd >= " + i + ") and (lower(name) like ? or upper(name) like ?) ";
                PreparedStatement ps = con.prepareStatement(query);
                ps.setString(1, "%" + name + "%");
                ps.setString(2, "%" + name + "%");
                rs2 = ps.executeQuery();
                while (rs2.next()) {
                    // Fields that are not set below keep the placeholder values given here.
                    Kartica nab = new Kartica(0, "0", "","",0.0,"",
                            0, 0, 0, "", 0, "", 0, 0,
                            "", "", 0, 0, "","",
                            0,false, 0, 0,0, 0,
                            "", 0, 0, 0, "", 0);
                    nab.setSifraArt(rs2.getString("sifraArt"));
                    // The unit lookup that follows calls getMerka, which reassigns rs. From then
                    // on the outer loop's next call reads that lookup's result set.
                    nab.setName(rs2.getString("name"));
                    // take edinica merka
                    nab.setEdinicaMerka(getMerka(nab.getSifraArt()));


                    // An aggregate without GROUP BY always returns exactly one row, so each
                    // article is added once. If none of its rows pass, for example because all of
                    // them are storno'd, the sums are NULL and getDouble gives 0.0. A null or
                    // empty storno counts as not reversed.
                    String finalQuery = "select sum(kolicina - kolicinaProd) as saldo, sum(total) as prodazna, sum(totalCenaDDV) as nabavnaDDV from KARTICA where sifraArt = ? and (dateVnes >=" + i + " or dateProd >=" + i + ") and (storno is null or storno = '')";
                    PreparedStatement ps3 = con.prepareStatement(finalQuery);
                    ps3.setString(1, nab.getSifraArt());
                    rs3 = ps3.executeQuery();
                    while (rs3.next()) {
                        // take edinicna cena Nabavna so DDV
                        nab.setEdCenaDDV(getNabCena(nab.getSifraArt()).getNabCenaInKartica());
                        // Stores getCena's result as the discounted selling price. totalCena below
                        // multiplies saldo by the Kartica's own getCena value.
                        nab.setCenaWithPopustProdazna(getCena(nab.getSifraArt()));
                        nab.setSaldo(rs3.getDouble("saldo"));
                        // Worked example: saldo 10, edCenaDDV 30 and getCena 50 give saldoVrednost
                        // 300, totalCena 500, totalCenaDDV 300 and kolicina 200. In this method
                        // kolicina carries the margin, not a quantity.
                        nab.setSaldoVrednost(nab.getSaldo() * nab.getEdCenaDDV());
                        // take the saldo and the current price for the productka
                        nab.setTotalCena(nab.getSaldo() * nab.getCena());
                        // take the saldo and nabcena with ddv
                        nab.setTotalCenaDDV(nab.getSaldo() * nab.getEdCenaDDV());
                        // prodaznata - nabavnata
                        nab.setKolicina(nab.getTotalCena() - nab.getTotalCenaDDV());
                        // take the cena from db (cena or cena with discount)
                        nab.setCenaWithPopustProdazna(getCena(nab.getSifraArt()));
                        // negative saldo has no value
                        if (nab.getSaldo() < 0) {
                            // A negative saldo zeroes the three totals, but saldoVrednost keeps
                            // the negative product, e.g. saldo −2 at 30 stays −60.
                            nab.setTotalCena(0);
                            nab.setTotalCenaDDV(0);
                            nab.setKolicina(0);
                        }
                        list.add(nab);
                    }
                }
            }
        } catch (SQLException throwables) {
            // Prints the error and returns whatever was collected so far. A RuntimeException from
            // getMerka is not caught here and leaves the method.
            throwables.printStackTrace();
        }
        return list;
    }

    /**
     * Uses the same pipeline as getLagerByName, but selects articles whose code starts with sifra:
     * "12" picks 12, 120 and 12A.
     */
    public ArrayList<Kartica> getLagerBySifra(String sifra) {
        ArrayList<Kartica> list = new ArrayList<>();

        // find nearest date and use that for the required data
        String findNearestDate = "select max(dateVnes) as maxDate from KARTICA where popis is not null and popis != ''";
        try {
            rs = st.executeQuery(findNearestDate);
            while (rs.next()) {
                int i = rs.getInt("maxDate");
                String query = "select distinct sifraArt, name from KARTICA where (dateVnes >= " + i + " or dateProd >= " + i + ") and sifraArt like ? ";
                PreparedStatement ps = con.prepareStatement(query);
                // Only a trailing % is added, so the match is a prefix match. A % or _ inside
                // sifra also acts as a LIKE wildcard.
                ps.setString(1, sifra + "%");
                rs2 = ps.executeQuery();
                while (rs2.next()) {
                    Kartica nab = new Kartica(0, "0", "","",0.0,"",
                            0, 0, 0, "", 0, "", 0, 0,
                            "", "", 0, 0, "", "",
                            0,false, 0, 0,0, 0,
                            "", 0, 0, 0, "", 0);
                    nab.setSifraArt(rs2.getString("sifraArt"));
                    nab.setName(rs2.getString("name"));
                    // take edinica merka
                    nab.setEdinicaMerka(getMerka(nab.getSifraArt()));

                    // Reads only saldo, and a null or empty storno counts as not reversed, as in
                    // getLagerByName.
                    String finalQuery = "select sum(kolicina - kolicinaProd) as saldo  from KARTICA where sifraArt = ? and (dateVnes >=" + i + " or dateProd >=" + i + ") and (storno is null or storno = '')";
                    PreparedStatement ps3 = con.prepareStatement(finalQuery);
                    ps3.setString(1, nab.getSifraArt());
                    rs3 = ps3.executeQuery();
                    while (rs3.next()) {
                        // take edinicna cena Nabavna so DDV
                        nab.setEdCenaDDV(getNabCena(nab.getSifraArt()).getNabCenaInKartica());
                        nab.setCenaWithPopustProdazna(getCena(nab.getSifraArt()));
                        nab.setSaldo(rs3.getDouble("saldo"));
                        nab.setSaldoVrednost(nab.getSaldo() * nab.getEdCenaDDV());
                        // take the saldo and the current price for the productka
                        nab.setTotalCena(nab.getSaldo() * nab.getCena());
                        // take the saldo and nabcena with ddv
                        nab.setTotalCenaDDV(nab.getSaldo() * nab.getEdCenaDDV());
                        // prodaznata - nabavnata
                        nab.setKolicina(nab.getTotalCena() - nab.getTotalCenaDDV());
                        nab.setCenaWithPopustProdazna(getCena(nab.getSifraArt()));
                        if (nab.getSaldo() < 0) {
                            nab.setTotalCena(0);
                            nab.setTotalCenaDDV(0);
                            nab.setKolicina(0);
                        }
                        list.add(nab);
                    }
                }
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return list;
    }

    /**
     * Returns the single entry for an exact article code. If no row matches, the freshly
     * constructed placeholder comes back unchanged.
     */
    public Kartica getLagerByExactSifra(String sifra) {
        Kartica nab = new Kartica(0, "0", "","",0.0,"",
                0, 0, 0, "", 0, "", 0, 0,
                "", "", 0, 0, "", "",
                0,false, 0, 0,0, 0,
                "", 0, 0, 0, "", 0);

        // This cutoff query accepts rows with an empty popis as inventory rows, so it can pick a
        // later date than the other methods.
        String findNearestDate = "select max(dateVnes) as maxDate from KARTICA where popis is not null";
        try {
            rs = st.executeQuery(findNearestDate);
            while (rs.next()) {
                int i = rs.getInt("maxDate");
                // Because rabotnik is part of DISTINCT, an article recorded by several rabotnik
                // values is read several times. Each pass overwrites nab, so the last row read
                // wins.
                String query = "select distinct sifraArt, name, rabotnik from KARTICA where (dateVnes >= " + i + " or dateProd >= " + i + ") and sifraArt = ? ";
                PreparedStatement ps = con.prepareStatement(query);
                ps.setString(1, sifra);
                rs2 = ps.executeQuery();
                while (rs2.next()) {
                    nab.setSifraArt(rs2.getString("sifraArt"));
                    nab.setName(rs2.getString("name"));
                    // take edinica merka
                    nab.setEdinicaMerka(getMerka(nab.getSifraArt()));

                    nab.setRabotnik(rs2.getString("rabotnik"));

                    // Only a NULL storno counts as not reversed here, so rows whose storno is an
                    // empty string are summed too.
                    String finalQuery = "select sum(kolicina - kolicinaProd) as saldo  from KARTICA where sifraArt = ? and (dateVnes >=" + i + " or dateProd >=" + i + ") and storno is null";
                    PreparedStatement ps3 = con.prepareStatement(finalQuery);
                    ps3.setString(1, nab.getSifraArt());
                    rs3 = ps3.executeQuery();
                    while (rs3.next()) {
                        // take saldo
                        nab.setSaldo(rs3.getDouble("saldo"));

                        // edCenaDDV is never assigned in this method, so saldoVrednost and
                        // totalCenaDDV use the value left by the constructor.
                        nab.setSaldoVrednost(nab.getSaldo() * nab.getEdCenaDDV());
                        // take the saldo and the current price for the productka
                        nab.setTotalCena(nab.getSaldo() * nab.getCena());
                        // take the saldo and nabcena with ddv
                        nab.setTotalCenaDDV(nab.getSaldo() * nab.getEdCenaDDV());
                        // prodaznata - nabavnata
                        nab.setKolicina(nab.getTotalCena() - nab.getTotalCenaDDV());
                        nab.setCenaWithPopustProdazna(getCena(nab.getSifraArt()));
                        if (nab.getSaldo() < 0) {
                            nab.setTotalCena(0);
                            nab.setTotalCenaDDV(0);
                            nab.setKolicina(0);
                        }
                    }
                }
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return nab;
    }
    /**
     * Returns the whole stock with five queries in all: three lookup maps are filled first, then
     * one grouped KARTICA query is read. This avoids one query per article.
     */
    public ArrayList<Kartica> getLager() {
        ArrayList<Kartica> list = new ArrayList<>();
        try {
            // This local statement hides the field and is closed at the end of the normal path.
            Statement st = con.createStatement();
            // 1) Prevzemi merka iz ARTIKLI
            HashMap<String,String> merki = new HashMap<>();
            // Keys are trimmed here and at every other map fill and lookup, so codes padded with
            // spaces in any table still match. For a duplicate sifra the last row read wins.
            ResultSet rsMerki = st.executeQuery("SELECT sifra, merka FROM ARTIKLI");
            while (rsMerki.next()) {
                merki.put(rsMerki.getString("sifra").trim(), rsMerki.getString("merka"));
            }

            // 2) Prevzemi nabcena od najnoviot datum vo CENOVNIK_NEW
            HashMap<String,Double> nabCeni = new HashMap<>();
            // The correlated subquery keeps each article's rows at its own latest date. If several
            // rows share that date, the last one read wins in the map.
            String nabCenaQuery =
                    "SELECT c.sifraArt, c.nabcena " +
                            "FROM CENOVNIK_NEW c " +
                            "WHERE c.date = (" +
                            "SELECT MAX(c2.date) FROM CENOVNIK_NEW c2 WHERE c2.sifraArt = c.sifraArt" +
                            ")";
            // Running a new query on the same Statement closes its previous ResultSet. Each map
            // must therefore be fully drained before the next query runs.
            ResultSet rsNabCena = st.executeQuery(nabCenaQuery);
            while (rsNabCena.next()) {
                nabCeni.put(rsNabCena.getString("sifraArt").trim(), rsNabCena.getDouble("nabcena"));
            }

            // 3) Prevzemi NAJNOVIOT prodcena1 za sekoja sifraArt
            HashMap<String,Double> prodCeni = new HashMap<>();
            // Selects the same latest-date rows as nabCenaQuery, but reads prodcena1 from them.
            String prodCenaQuery =
                    "SELECT c.sifraArt, c.prodcena1 " +
                            "FROM CENOVNIK_NEW c " +
                            "WHERE c.date = (" +
                            "SELECT MAX(c2.date) FROM CENOVNIK_NEW c2 WHERE c2.sifraArt = c.sifraArt" +
                            ")";
            ResultSet rsProdCena = st.executeQuery(prodCenaQuery);
            while (rsProdCena.next()) {
                prodCeni.put(rsProdCena.getString("sifraArt").trim(), rsProdCena.getDouble("prodcena1"));
            }

            // 4) Osnovniot upit od KARTICA
            String query =
                    "SELECT k.sifraArt, " +
                            "MAX(k.name) AS name, " +
                            "SUM(k.kolicina - k.kolicinaProd) AS saldo, " +
                            "SUM(k.totalCenaDDV) AS nabavnaDDV " +
                            "FROM KARTICA k " +
                            "WHERE (" +
                            "    (k.dateVnes >= COALESCE((SELECT MAX(dateVnes) FROM KARTICA WHERE popis IS NOT NULL AND popis <> ''), 0)) " +
                            " OR (k.dateProd >= COALESCE((SELECT MAX(dateVnes) FROM KARTICA WHERE popis IS NOT NULL AND popis <> ''), 0))" +
                            ") " +
                            "AND (k.storno IS NULL OR k.storno = '') " +
                            "GROUP BY k.sifraArt " +
                            "ORDER BY LENGTH(k.sifraArt) DESC, k.sifraArt ASC";
            ResultSet rs = st.executeQuery(query);

            while (rs.next()) {
                // Trimmed so the code matches the trimmed map keys.
                String sifra = rs.getString("sifraArt").trim();
                double saldo = rs.getDouble("saldo");

                Kartica k = new Kartica(0, "0", "","",0.0,"",
                        0, 0, 0.0, "", 0, "", 0.0, 0,
                        "", "", 0.0, 0.0, "", "",
                        0,false, 0.0, 0.0,0.0, 0.0,
                        "", 0.0, 0.0, 0.0, "", 0.0);
                k.setSifraArt(sifra);
                k.setName(rs.getString("name"));
                k.setSaldo(saldo);

                // merka
                k.setEdinicaMerka(merki.getOrDefault(sifra, ""));
                // cena so DDV
                double nabCena = nabCeni.getOrDefault(sifra, 0.0);
                // prodajna so DDV
                double prodCena = prodCeni.getOrDefault(sifra, 0.0);

                // nabcena vo edCenaDDV
                k.setEdCenaDDV(nabCena);

                // prodcena1 go smestuvas vo cenaWithPopustProdazna
                k.setCenaWithPopustProdazna(prodCena);

                // saldo * nabcena => saldoVrednost (look for nabCena)
                k.setSaldoVrednost(saldo * nabCena);

                // prodazna vrednost => saldo * prodCena (look for prodCena)
                k.setTotalCena(saldo * prodCena);

                // nabavna vrednost = saldo * nabCena, razlikata vo kolicina
                k.setTotalCenaDDV(saldo * nabCena);
                // Worked example: saldo 4, nabCena 25 and prodCena 40 give saldoVrednost 100,
                // totalCena 160, totalCenaDDV 100 and kolicina 60. An article missing from
                // prodCeni gets 0.0, so its kolicina becomes −100.
                k.setKolicina(k.getTotalCena() - k.getTotalCenaDDV());

                // A negative saldo zeroes the totals but leaves saldoVrednost negative.
                if(saldo < 0) {
                    k.setTotalCena(0);
                    k.setTotalCenaDDV(0);
                    k.setKolicina(0);
                }
                // dodadi go zapisot vo listata
                list.add(k);
            }

            // Closing the statement also closes the result sets it produced.
            rs.close();
            st.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * The punkt filter only decides which articles are listed. The saldo query below has no punkt
     * condition, so saldo totals every punkt.
     */
    public ArrayList<Kartica> getLagerByPunkt(String punkt) {
        ArrayList<Kartica> list = new ArrayList<>();
        // find nearest date and use that for the required data
        String findNearestPopis = "select max(dateVnes) as maxDate from KARTICA where popis is not null and popis != ''";
        try {
            rs = st.executeQuery(findNearestPopis);
            while (rs.next()) {
                int i = rs.getInt("maxDate");
                String query = "select distinct sifraArt, name from KARTICA where (dateVnes >= " + i + " or dateProd >= " + i + ") and punkt = ?";
                PreparedStatement ps = con.prepareStatement(query);
                ps.setString(1, punkt);
                rs2 = ps.executeQuery();
                while (rs2.next()) {
                    Kartica nab = new Kartica(0, "0", "","",0.0,"",
                            0, 0, 0, "", 0, "", 0, 0,
                            "", "", 0, 0, "","",
                            0,false, 0, 0,0, 0,
                            "", 0, 0, 0, "", 0);
                    nab.setSifraArt(rs2.getString("sifraArt"));
                    nab.setName(rs2.getString("name"));
                    // take edinica merka
                    nab.setEdinicaMerka(getMerka(nab.getSifraArt()));
                    // A NULL or empty storno counts as not reversed, so rows with an empty storno
                    // are summed.
                    String finalQuery = "select sum(kolicina - kolicinaProd) as saldo  from KARTICA where sifraArt = ? and (dateVnes >=" + i + " or dateProd >=" + i + ") and (storno is null or storno = '')";
                    PreparedStatement ps3 = con.prepareStatement(finalQuery);
                    ps3.setString(1, nab.getSifraArt());
                    rs3 = ps3.executeQuery();
                    while (rs3.next()) {
                        // take edinicna cena Nabavna so  DDV
                        nab.setEdCenaDDV(getNabCena(nab.getSifraArt()).getNabCenaInKartica());
                        nab.setCenaWithPopustProdazna(getCena(nab.getSifraArt()));
                        // take saldo
                        nab.setSaldo(rs3.getDouble("saldo"));

                        nab.setSaldoVrednost(nab.getSaldo() * nab.getEdCenaDDV());
                        // take the saldo and the current price for the productka
                        nab.setTotalCena(nab.getSaldo() * nab.getCena());
                        // take the saldo and nabcena with ddv
                        nab.setTotalCenaDDV(nab.getSaldo() * nab.getEdCenaDDV());
                        // prodaznata - nabavnata
                        nab.setKolicina(nab.getTotalCena() - nab.getTotalCenaDDV());
                        // take the cena from db (cena or cena with discount)
                        nab.setCenaWithPopustProdazna(getCena(nab.getSifraArt()));
                        // negative saldo has no value
                        if (nab.getSaldo() < 0) {
                            nab.setTotalCena(0);
                            nab.setTotalCenaDDV(0);
                            nab.setKolicina(0);
                        }
                        list.add(nab);
                    }
                }
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return list;
    }

    /**
     * Selects articles through their ARTIKLI category, so codes without an ARTIKLI row never
     * appear. An article seen under several names appears once per name.
     */
    public ArrayList<Kartica> getLagerByCategory(String category) {
        ArrayList<Kartica> list = new ArrayList<>();
        // find nearest date and use that for the required data
        String findNearestPopis = "select max(dateVnes) as maxDate from KARTICA where popis is not null and popis != ''";
        try {
            rs = st.executeQuery(findNearestPopis);
            while (rs.next()) {
                int i = rs.getInt("maxDate");
                // The category is bound as a parameter; the cutoff is concatenated as a number.
                String query = "SELECT DISTINCT k.sifraArt, k.name FROM KARTICA k JOIN ARTIKLI a ON k.sifraArt = a.sifra WHERE (k.dateVnes >= " + i + " OR k.dateProd >= " + i + ") AND a.kategorija = ?";
                PreparedStatement ps = con.prepareStatement(query);
                ps.setString(1, category);
                rs2 = ps.executeQuery();
                while (rs2.next()) {
                    Kartica nab = new Kartica(0, "0", "","",0.0,"",
                            0, 0, 0, "", 0, "", 0, 0,
                            "", "", 0, 0, "","",
                            0,false, 0, 0,0, 0,
                            "", 0, 0, 0, "", 0);
                    nab.setSifraArt(rs2.getString("sifraArt"));
                    nab.setName(rs2.getString("name"));
                    // take edinica merka
                    nab.setEdinicaMerka(getMerka(nab.getSifraArt()));
                    // Counts all of the article's rows regardless of category, and a NULL or empty
                    // storno counts as not reversed.
                    String finalQuery = "select sum(kolicina - kolicinaProd) as saldo  from KARTICA where sifraArt = ? and (dateVnes >=" + i + " or dateProd >=" + i + ") and (storno is null or storno = '')";
                    PreparedStatement ps3 = con.prepareStatement(finalQuery);
                    ps3.setString(1, nab.getSifraArt());
                    rs3 = ps3.executeQuery();
                    while (rs3.next()) {
                        // take edinicna cena Nabavna so  DDV
                        nab.setEdCenaDDV(getNabCena(nab.getSifraArt()).getNabCenaInKartica());
                        nab.setCenaWithPopustProdazna(getCena(nab.getSifraArt()));
                        // take saldo
                        nab.setSaldo(rs3.getDouble("saldo"));

                        nab.setSaldoVrednost(nab.getSaldo() * nab.getEdCenaDDV());
                        // take the saldo and the current price for the productka
                        nab.setTotalCena(nab.getSaldo() * nab.getCena());
                        // take the saldo and nabcena with ddv
                        nab.setTotalCenaDDV(nab.getSaldo() * nab.getEdCenaDDV());
                        // prodaznata - nabavnata
                        nab.setKolicina(nab.getTotalCena() - nab.getTotalCenaDDV());
                        // take the cena from db (cena or cena with discount)
                        nab.setCenaWithPopustProdazna(getCena(nab.getSifraArt()));
                        // negative saldo has no value
                        if (nab.getSaldo() < 0) {
                            nab.setTotalCena(0);
                            nab.setTotalCenaDDV(0);
                            nab.setKolicina(0);
                        }
                        list.add(nab);
                    }
                }
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return list;
    }
    /**
     * Returns the merka of the last matching ARTIKLI row, or "" when none matches. It reassigns
     * the shared rs field, and it wraps SQLException in a RuntimeException that the callers'
     * SQLException catch blocks do not stop.
     */
    public String getMerka(String sifra) {
        String merka = "";
        String query = "select merka from artikli where sifra = ?";
        try {
            PreparedStatement ps = con.prepareStatement(query);
            ps.setString(1, sifra);
            rs = ps.executeQuery();
            while(rs.next()) {
                merka = rs.getString("merka");
            }
            return merka;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    // get the kartica entries for an article since the last popis
    public ArrayList<Kartica> getKarticaPopis(String sifra) {
        // Collects every ledger row of the article since the cutoff, storno'd rows included.
        ArrayList<Kartica> list = new ArrayList<>();
        // find nearest date and use that for the required data
        String findNearestDate = "select max(dateVnes) as maxDate from KARTICA where popis is not null and popis != ''";
        try {
            rs = st.executeQuery(findNearestDate);
            while (rs.next()) {
                int i = rs.getInt("maxDate");
                // Popis rows always come first, then the rest. Within each group rows are sorted
                // by the later of dateProd and dateVnes (both CASE branches compute the same
                // value), then by time, then by larger kolicina. Example: a sale with dateProd 105
                // and dateVnes 0 sorts at 105.
                String query = "SELECT * FROM KARTICA WHERE sifraArt = ? AND (dateVnes >= " + i + " OR dateProd >= " + i + ") ORDER BY     CASE         WHEN popis IS NOT NULL AND popis <> '' THEN 1         ELSE 2     END,     CASE WHEN popis IS NOT NULL AND popis <> '' THEN         CASE             WHEN dateProd > dateVnes THEN dateProd             ELSE dateVnes         END     ELSE         CASE             WHEN dateProd > dateVnes THEN dateProd             ELSE dateVnes         END     END,     time,     kolicina DESC";
                PreparedStatement ps = con.prepareStatement(query);
                ps.setString(1, sifra);
                rs2 = ps.executeQuery();
                while (rs2.next()) {
                    Kartica nab = new Kartica(0, "0", "","",0.0,"",
                            0, 0, 0, "", 0, "", 0, 0,
                            "", "", 0, 0, "","",
                            0,false, 0, 0,0, 0,
                            "", 0, 0, 0, "", 0);
                    nab.setFakturaId(rs2.getInt("id"));
                    nab.setKomitent(rs2.getString("komitent"));
                    nab.setBrojDok(rs2.getString("brojDok"));
                    nab.setSifraArt(rs2.getString("sifraArt"));
                    // trim removes padding, so a NULL name would fail here.
                    nab.setName(rs2.getString("name").trim());
                    // Here kolicina is the raw ledger quantity, unlike the stock methods, where it
                    // holds a margin.
                    nab.setKolicina(rs2.getDouble("kolicina"));
                    nab.setEdinicaMerka(rs2.getString("edinicaMerka"));
                    nab.setDateVnes(rs2.getInt("dateVnes"));
                    nab.setDateProd(rs2.getInt("dateProd"));
                    nab.setKolicinaProd(rs2.getDouble("kolicinaProd"));
                    nab.setOrgEdinica(rs2.getString("orgEdinica"));
                    nab.setStorno(rs2.getString("storno"));
                    nab.setPopis(rs2.getString("popis"));
                    nab.setTotalCenaDDV(rs2.getDouble("totalCenaDDV"));
                    nab.setTotal(rs2.getDouble("total"));
                    // take the cena from db (cena or cena with discount)
                    nab.setCenaWithPopustProdazna(getCena(nab.getSifraArt()));
                    nab.setSmetkaBr(rs2.getInt("smetkaBr"));
                    nab.setTime(rs2.getString("time"));

                    list.add(nab);
                }
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return list;
    }

    // get total for every date between fromDate and toDate
    public ArrayList<Kartica> getTotalByDateForChart(int fromDate, int toDate) {
        ArrayList<Kartica> list = new ArrayList<>();
        // Returns one row per distinct (dateProd, dateVnes) pair. A row counts when either date
        // falls in the inclusive range, so a row with dateProd in range but dateVnes outside still
        // adds its total. Only rows with no storno (NULL or empty) are included.
        String query = "select distinct dateProd, dateVnes, sum(total) as periodTotal from KARTICA where ((dateProd >= " + fromDate + " and dateProd <= " + toDate + ") or (dateVnes >= " + fromDate + " and dateVnes <= " +toDate +")) and (storno is null or storno = '') group by dateProd, dateVnes";

            try {
                // st2 is used so this result set never closes or replaces the one held through st.
                rs2 = st2.executeQuery(query);
                while (rs2.next()) {
                    Kartica nab = new Kartica(0,"0", "","",0.0,"",0,0,0,"",0,"",0,0,"","",0,0, "","",0,false,0, 0,0, 0,
                            "",0,0,0, "", 0);
                    nab.setDateProd(rs2.getInt("dateProd"));
                    nab.setDateVnes(rs2.getInt("dateVnes"));

                    // The check reads the object just built, so its outcome depends on the
                    // constructor values and the two dates set above, not on the rest of the row.
                    if(!nab.isSurovina() || nab.getKolicinaProd() == 0) {
                        double nabavenDanok = 0;
                        if(nab.getTarifa_n() != null){
                           // A percent of 18 gives a factor of 1.18.
                           nabavenDanok = 1 + (nab.getTarifaPercent(nab.getTarifa_n()) / 100.0);
                        }
                        nab.setTotal(roundUp(rs2.getDouble("periodTotal")));
                        nab.setTotalBezDDV();
                        if(nabavenDanok != 0){
                            // Example: totalCenaDDV 118 with factor 1.18 gives DDV 18.00 and
                            // totalCena 100. df rounds to two decimals before the value is parsed
                            // back.
                            nab.setDDVNabavno(Double.parseDouble(df.format(nab.getTotalCenaDDV() - (nab.getTotalCenaDDV() / nabavenDanok))));
                            nab.setTotalCena(nab.getTotalCenaDDV() / nabavenDanok);
                        }

                        list.add(nab);
                    } else {
                        // Rows taking this branch are not added to the list.
                        nab.setDDVPaid(0);
                    }
                }
            } catch (SQLException throwables) {
                throwables.printStackTrace();
            }
        return list;
    }
    /*
     * Reads stock-card rows from the KARTICA table and invoices from the FAKTURA table and turns them
     * into report objects: daily tax totals (KDFI), a dated document ledger (ET), per-article and
     * per-client stock cards (Kartica) and invoices (Faktura). All methods share the static connection
     * `con`, which must be open before any of them is called. Each method builds its SQL, runs it,
     * maps each row into a model object, and returns what it collected. On SQLException each method
     * prints the stack trace and returns whatever it had built so far. Dates are passed and stored as
     * eight-digit yyyyMMdd integers, so ranges can be compared with plain integer BETWEEN and >= / <=
     * tests.
     */

    /**
     * Adds up the fiscal, non-cancelled sales of one sale day by tax code, fills one KDFI with the
     * amount per code and a grand total, and returns it even when the query fails.
     */
    public KDFI getKDFI(LocalDate date) {
        //THE QUERY ONLY USES THE SELL DATE
        final String sql = "SELECT tarifa, SUM(total) as maxtotal FROM KARTICA WHERE dateProd = ? AND (storno = '' or storno is null) AND isFiscal = true GROUP BY tarifa";

        // The display date is set before the query runs, so even a failed or empty query returns a
        // KDFI that carries the requested day.
        final KDFI kdfi = new KDFI();
        kdfi.setDate(date.format(DateTimeFormatter.ofPattern("dd.MM.yyyy")));
        // BASIC_ISO_DATE gives yyyyMMdd, which parses to the same eight-digit integer the table
        // stores in dateProd.
        final int dateInt = Integer.parseInt(date.format(DateTimeFormatter.BASIC_ISO_DATE));

        try (PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setInt(1, dateInt);

            try (ResultSet rs = ps.executeQuery()) {
                // Tracks whether any group came back, so an empty day can be told apart from a day
                // whose amounts add up to 0.
                boolean hasData = false;
                double sum = 0.0d;

                while (rs.next()) {
                    hasData = true;

                    String tarifa = rs.getString("tarifa");
                    double grossAmount = rs.getDouble("maxtotal");

                    // Only four tax codes have their own setter; a row with any other code is left
                    // out of the per-code fields but is still added to the sum below.
                    switch (tarifa) {
                        case "0801":
                            kdfi.setTax18(grossAmount);
                            break;
                        case "0601":
                            kdfi.setTax10(grossAmount);
                            break;
                        case "0701":
                            kdfi.setTax5(grossAmount);
                            break;
                        case "0501":
                            kdfi.setTax0(grossAmount);
                            break;
                    }
                    // The total adds up every grouped row, so it can be larger than the four
                    // per-code amounts together when other codes are present.
                    sum += grossAmount;
                }

                // The total is stored as text, which lets the no-data case below replace it with a
                // message instead of a number.
                kdfi.setTotal(String.valueOf(sum));

                // With no matching rows the total becomes the no-turnover text, overriding the
                // "0.0" set just before.
                if (!hasData) {
                    kdfi.setTotal("НЕМА ПРОМЕТ");
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return kdfi;
    }


    /**
     * Builds a ledger for an inclusive yyyyMMdd range: one row per document (types 03 and 06) with
     * its purchase and sale value, plus one daily financial report row per sale day holding that
     * day's turnover.
     */
    public ArrayList<ET> getEvidencijaET(int startDate, int endDate) {
        ArrayList<ET> list = new ArrayList<>();

        // The first half of the UNION ALL makes document rows and the second half makes daily
        // summary rows. Both halves output the same eight columns in the same order, with NULL or
        // 0 filling the ones that do not apply to them.
        final String sql =
                "SELECT " +
                        "   CAST(dateVnes AS CHAR(20)) AS dateVnes, " +
                        "   CAST(dateProd AS CHAR(20)) AS dateProd, " +
                        "   brojDok, " +
                        "   CAST(MAX(CASE WHEN dateProd > 0 THEN dateProd ELSE dateVnes END) AS CHAR(20)) AS dateDok, " +
                        "   SUM(ABS(kolicina) * edCenaDDV) AS nabavnaVrednost, " +
                        "   CAST( " +
                        "    FLOOR( " +
                        "        SUM(ABS(kolicina) * cena * (1 - (COALESCE(popust, 0) / 100.0))) " +
                        "        + 0.5 " +
                        "    ) \tAS INTEGER) AS prodaznaVrednost, " +
                        "    CAST(NULL AS DOUBLE) AS dnevniPromet, " +
                        "   1 AS sortOrder " +
                        "FROM KARTICA " +
                        "WHERE (kolicina <> 0 OR kolicinaProd > 0) " +
                        "  AND (dateVnes <> 0 OR dateProd <> 0) " +
                        "  AND (storno = '' OR storno IS NULL) " +
                        "  AND ((dateVnes BETWEEN ? AND ?) OR (dateProd BETWEEN ? AND ?)) " +
                        "  AND (tipDokument = '03' OR tipDokument = '06') " +
                        "GROUP BY dateVnes, dateProd, brojDok " +
                        "UNION ALL " +
                        "SELECT " +
                        "   CAST(NULL AS CHAR(20)) AS dateVnes, " +
                        "   CAST(dateProd AS CHAR(20)) AS dateProd, " +
                        "   'Днев. фин. изв.' AS brojDok, " +
                        "   CAST(dateProd AS CHAR(20)) AS dateDok, " +
                        "   0 AS nabavnaVrednost, " +
                        "   0 AS prodaznaVrednost, " +
                        "   CAST( " +
                        "    FLOOR( " +
                        "        SUM(kolicinaProd * cena * (1 - (COALESCE(popust, 0) / 100.0))) " +
                        "        + 0.5 " +
                        "    ) \tAS INTEGER) AS dnevniPromet, " +
                        "   2 AS sortOrder " +
                        "FROM KARTICA " +
                        "WHERE kolicinaProd > 0 " +
                        "  AND storno != 's' " +
                        "  AND (dateVnes <> 0 OR dateProd <> 0) " +
                        "  AND ((dateVnes BETWEEN ? AND ?) OR (dateProd BETWEEN ? AND ?)) " +
                        "GROUP BY dateProd " +
                        "ORDER BY 4 ASC, 8 ASC, 3";

        try (PreparedStatement ps = con.prepareStatement(sql)) {

            // Eight placeholders, four in each half of the UNION: in each half the first pair
            // bounds dateVnes and the second bounds dateProd, always as start then end.
            ps.setInt(1, startDate);
            ps.setInt(2, endDate);
            ps.setInt(3, startDate);
            ps.setInt(4, endDate);
            ps.setInt(5, startDate);
            ps.setInt(6, endDate);
            ps.setInt(7, startDate);
            ps.setInt(8, endDate);

            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    String dateVnes = rs.getString("dateVnes");
                    String dateProd = rs.getString("dateProd");

                    // Summary rows have a NULL dateVnes, so they fall back to dateProd; document
                    // rows use their entry date when they have one.
                    String date =  (dateVnes != null && !dateVnes.trim().isEmpty())
                            ? dateVnes
                            : dateProd;

                    String formattedDate = "";
                    // Only an eight-character yyyyMMdd value is reformatted to dd.MM.yyyy by
                    // cutting the string at fixed positions; anything else, such as "0", leaves
                    // the date blank.
                    if (date != null && date.trim().length() == 8 && !date.equals("0")) {
                        formattedDate = date.substring(6, 8) + "." + date.substring(4, 6) + "." + date.substring(0, 4);
                    }

                    String brojDok = rs.getString("brojDok");
                    double nabavna = rs.getDouble("nabavnaVrednost");
                    double prodazna = rs.getDouble("prodaznaVrednost");
                    // For document rows dnevniPromet is SQL NULL, which getDouble returns as 0.
                    double promet = rs.getDouble("dnevniPromet");

                    // The same formatted date fills both date slots of ET.
                    list.add(new ET(formattedDate, brojDok, formattedDate, nabavna, prodazna, promet));
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Builds one stock-card summary per article whose code starts with `sifra`, totalling
     * purchases, sales and tax over rows whose sale or entry date lies in the inclusive range.
     */
    public ArrayList<Kartica> getKarticaFromDateToDate(int fromDate, int toDate, String sifra) {
        ArrayList<Kartica> list = new ArrayList<>();
        // Unrestricted variant: includes both fiscal and non-fiscal rows. Text columns take MAX
        // because each article collapses to a single group.
        final String queryMETA =        "SELECT sifraArt, " +
                "       MAX(name) AS name, " +
                "       MAX(tarifa) AS tarifa, " +
                "       MAX(tarifa_n) AS tarifa_n, " +
                "       MAX(cena) AS cena, " +
                "       MAX(popis) AS popis, " +
                "       MAX(komitent) AS komitent, " +
                "       SUM(totalCena) AS nabavnaBezDDV, " +
                "       SUM(kolicina) AS nabavnaKolicina, " +
                "       SUM(kolicinaProd) AS totalKolicina, " +
                "       SUM(total) AS periodTotal, " +
                "       SUM(totalCenaDDV) AS rashodTotal " +
                "FROM KARTICA " +
                "WHERE ((dateProd >= " + fromDate + " AND dateProd <= " + toDate + ") " +
                "       OR (dateVnes >= " + fromDate + " AND dateVnes <= " + toDate + ")) " +
                "  AND (storno IS NULL OR storno = '') " +
                "  AND sifraArt LIKE ? " +
                "GROUP BY sifraArt " +
                "ORDER BY LENGTH(sifraArt) DESC, sifraArt ASC";
        // Restricted variant: identical except that it keeps only rows with isFIscal = true.
        final String queryBETA = "SELECT sifraArt, " +
                "       MAX(name) AS name, " +
                "       MAX(tarifa) AS tarifa, " +
                "       MAX(tarifa_n) AS tarifa_n, " +
                "       MAX(cena) AS cena, " +
                "       MAX(popis) AS popis, " +
                "       MAX(komitent) AS komitent, " +
                "       SUM(totalCena) AS nabavnaBezDDV, " +
                "       SUM(kolicina) AS nabavnaKolicina, " +
                "       SUM(kolicinaProd) AS totalKolicina, " +
                "       SUM(total) AS periodTotal, " +
                "       SUM(totalCenaDDV) AS rashodTotal " +
                "FROM KARTICA " +
                "WHERE ((dateProd >= " + fromDate + " AND dateProd <= " + toDate + ") " +
                "       OR (dateVnes >= " + fromDate + " AND dateVnes <= " + toDate + ")) " +
                "  AND (storno IS NULL OR storno = '') " +
                "  AND sifraArt LIKE ? " +
                "AND isFIscal = true " +
                "GROUP BY sifraArt " +
                "ORDER BY LENGTH(sifraArt) DESC, sifraArt ASC";

        try {

            //INITIATE A QUERY THAT WILL SEARCH ACCORDING TO THE USER LEVEL
            String query;
            // Users with prioritet above 7 get the query without the fiscal filter; everyone else
            // sees fiscal rows only. Main.user must be set before the call.
            if (Main.user.prioritet > 7)
                query = queryMETA;
            else
                query = queryBETA;

            try (PreparedStatement ps = con.prepareStatement(query)) {
                // The trailing % makes this a prefix match, so an empty `sifra` matches every
                // article.
                ps.setString(1, sifra + "%");
                // The result set goes into the shared `rs2` field instead of a local variable, so
                // the next query that assigns `rs2` replaces it.
                rs2 = ps.executeQuery();

                while (rs2.next()) {
                    // Every field starts at a neutral default, and only the fields set below get
                    // real values from the row.
                    Kartica nab = new Kartica(
                            0,
                            "0",
                            "",
                            "",
                            0.0,
                            "",
                            0,
                            0,
                            0.0,
                            "",
                            0,
                            "",
                            0.0,
                            0,
                            "",
                            "",
                            0.0,
                            0.0,
                            "",
                            "",
                            0,
                            false,
                            0.0,
                            0.0,
                            0.0,
                            0.0,
                            "",
                            0.0,
                            0.0,
                            0.0,
                            "",
                            0.0
                    );

                    nab.setSifraArt(rs2.getString("sifraArt"));
                    nab.setSurovina(isArtiklSurovinaBySifra(nab.getSifraArt()));

                    // The summed sold quantity is rounded to two decimals through `df` before it
                    // is stored, so the zero test below sees the rounded value.
                    nab.setKolicinaProd(Double.parseDouble(df.format(rs2.getDouble("totalKolicina"))));
                    nab.setCenaRegularProdazna(rs2.getDouble("cena"));
                    nab.setPopis(rs2.getString("popis"));
                    nab.setKomitent(rs2.getString("komitent"));

                    // Skip surovina with nonzero prodaja
                    if (nab.isSurovina() && nab.getKolicinaProd() != 0) {
                        nab.setDDVPaid(0);
                        continue;
                    }

                    // trim() strips the padding of the stored name.
                    nab.setName(rs2.getString("name").trim());

                    nab.setTarifa_n(rs2.getString("tarifa_n"));
                    nab.setTarifa(rs2.getString("tarifa"));

                    // Holds the purchase tax as a multiplier; 0 means no purchase tax code is
                    // known, and the net/tax split below is then skipped.
                    double nabavenDanok = 0;
                    if (nab.getTarifa_n() != null) {
                        nabavenDanok = nab.getTarifaPercent(nab.getTarifa_n());
                        // A percentage p becomes the factor 1 + p/100; for example 18 gives 1.18.
                        nabavenDanok = 1 + nabavenDanok / 100.0;
                    }

                    nab.setKolicina(rs2.getDouble("nabavnaKolicina"));
                    nab.setTotal(roundUp(rs2.getDouble("periodTotal")));
                    nab.setTotalCenaDDV(rs2.getDouble("rashodTotal"));
                    nab.setTotalBezDDV();

                    // Splits the gross purchase total into net and tax: with a factor of 1.18 and
                    // 118.00 gross, the net is 100.00 and the purchase tax is 18.00, the tax
                    // rounded to two decimals through `df`.
                    if (nabavenDanok != 0) {
                        nab.setDDVNabavno(Double.parseDouble(df.format(nab.getTotalCenaDDV() - (nab.getTotalCenaDDV() / nabavenDanok))));
                        // The net purchase amount is stored unrounded, unlike the tax amount
                        // above.
                        nab.setTotalCena(nab.getTotalCenaDDV() / nabavenDanok);
                    }

                    list.add(nab);

                }
            }

        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }

        return list;
    }

    /**
     * Same stock-card summary as getKarticaFromDateToDate, but filtered by client and grouped per
     * client and article, so one article can appear once for each client that matches.
     */
    public ArrayList<Kartica> getKarticaFromDateToDateByKomitent(int fromDate, int toDate, String komitent) {
        ArrayList<Kartica> list = new ArrayList<>();
        // Unrestricted variant, ordered by article code only. The MAX of dates and popust is
        // selected, but the loop below does not read those columns.
        final String queryMETA =         "SELECT komitent, " +
                "       sifraArt, " +
                "       MAX(name) AS name, " +
                "       MAX(tarifa) AS tarifa, " +
                "       MAX(tarifa_n) AS tarifa_n, " +
                "       MAX(dateVnes) AS dateVnes, " +
                "       MAX(dateProd) AS dateProd, " +
                "       MAX(popust) AS popust, " +
                "       MAX(cena) AS cena, " +
                "       MAX(popis) AS popis, " +
                "       SUM(totalCena) AS nabavnaBezDDV, " +
                "       SUM(kolicina) AS nabavnaKolicina, " +
                "       SUM(kolicinaProd) AS totalKolicina, " +
                "       SUM(total) AS periodTotal, " +
                "       SUM(totalCenaDDV) AS rashodTotal " +
                "FROM KARTICA " +
                "WHERE ((dateProd >= " + fromDate + " AND dateProd <= " + toDate + ") " +
                "       OR (dateVnes >= " + fromDate + " AND dateVnes <= " + toDate + ")) " +
                "  AND (storno IS NULL OR storno = '') " +
                "AND komitent LIKE ? " +
                "GROUP BY komitent, sifraArt " +
                "ORDER BY sifraArt ASC";

        // Restricted variant used for prioritet 7 and below; it adds the isFiscal = true filter.
        final String queryBETA = "SELECT komitent, " +
                "       sifraArt, " +
                "       MAX(name) AS name, " +
                "       MAX(tarifa) AS tarifa, " +
                "       MAX(tarifa_n) AS tarifa_n, " +
                "       MAX(dateVnes) AS dateVnes, " +
                "       MAX(dateProd) AS dateProd, " +
                "       MAX(popust) AS popust, " +
                "       MAX(cena) AS cena, " +
                "       MAX(popis) AS popis, " +
                "       SUM(totalCena) AS nabavnaBezDDV, " +
                "       SUM(kolicina) AS nabavnaKolicina, " +
                "       SUM(kolicinaProd) AS totalKolicina, " +
                "       SUM(total) AS periodTotal, " +
                "       SUM(totalCenaDDV) AS rashodTotal " +
                "FROM KARTICA " +
                "WHERE ((dateProd >= " + fromDate + " AND dateProd <= " + toDate + ") " +
                "       OR (dateVnes >= " + fromDate + " AND dateVnes <= " + toDate + ")) " +
                "  AND (storno IS NULL OR storno = '') " +
                "AND komitent LIKE ? " +
                "AND isFiscal = true " +
                "GROUP BY komitent, sifraArt " +
                "ORDER BY sifraArt ASC";

        try {

            //INITIATE A QUERY THAT WILL SEARCH ACCORDING TO THE USER LEVEL
            String query;
            if (Main.user.prioritet > 7)
                query = queryMETA;
            else
                query = queryBETA;

            try (PreparedStatement ps = con.prepareStatement(query)) {
                // Wrapping in % on both sides matches `komitent` anywhere in the client name, and
                // an empty value matches all clients.
                ps.setString(1, "%" + komitent + "%");
                rs2 = ps.executeQuery();

                while (rs2.next()) {

                    Kartica nab = new Kartica(
                            0,
                            "0",
                            "",
                            "",
                            0.0,
                            "",
                            0,
                            0,
                            0.0,
                            "",
                            0,
                            "",
                            0.0,
                            0,
                            "",
                            "",
                            0.0,
                            0.0,
                            "",
                            "",
                            0,
                            false,
                            0.0,
                            0.0,
                            0.0,
                            0.0,
                            "",
                            0.0,
                            0.0,
                            0.0,
                            "",
                            0.0
                    );

                    nab.setSifraArt(rs2.getString("sifraArt"));
                    nab.setSurovina(isArtiklSurovinaBySifra(nab.getSifraArt()));

                    nab.setKolicinaProd(Double.parseDouble(df.format(rs2.getDouble("totalKolicina"))));
                    nab.setCenaRegularProdazna(rs2.getDouble("cena"));
                    nab.setPopis(rs2.getString("popis"));
                    nab.setKomitent(rs2.getString("komitent"));

                    // Skip surovina with nonzero prodaja
                    if (nab.isSurovina() && nab.getKolicinaProd() != 0) {
                        nab.setDDVPaid(0);
                        continue;
                    }

                    nab.setName(rs2.getString("name").trim());

                    nab.setTarifa_n(rs2.getString("tarifa_n"));
                    nab.setTarifa(rs2.getString("tarifa"));

                    double nabavenDanok = 0;
                    if (nab.getTarifa_n() != null) {
                        nabavenDanok = nab.getTarifaPercent(nab.getTarifa_n());
                        nabavenDanok = 1 + nabavenDanok / 100.0;
                    }

                    nab.setKolicina(rs2.getDouble("nabavnaKolicina"));
                    nab.setTotal(roundUp(rs2.getDouble("periodTotal")));
                    nab.setTotalCenaDDV(rs2.getDouble("rashodTotal"));
                    nab.setTotalBezDDV();

                    // A null tarifa_n leaves the factor at 0, so the net total and purchase tax
                    // keep their constructor defaults.
                    if (nabavenDanok != 0) {
                        nab.setDDVNabavno(Double.parseDouble(df.format(nab.getTotalCenaDDV() - (nab.getTotalCenaDDV() / nabavenDanok))));
                        nab.setTotalCena(nab.getTotalCenaDDV() / nabavenDanok);
                    }

                    list.add(nab);

                }
            }

        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }

        return list;
    }

    /**
     * Builds per-article stock cards from non-fiscal rows (isFiscal = false) in the date range,
     * and also works out the sales tax and the net sale value from the sale tax code.
     */
    public ArrayList<Kartica> getFakturaKarticaFromDateToDate(int fromDate, int toDate, String sifra) {
        ArrayList<Kartica> list = new ArrayList<>();
        // Grouping also by name, client, tax codes and both dates gives one row per distinct
        // combination, so one article can return several rows, for example one per date. The
        // article filter uses % on both sides, matching `sifra` anywhere in the code.
        String query = "select distinct sifraArt, name, komitent, tarifa, tarifa_n, dateVnes, dateProd, sum(totalCena) as nabavnaBezDDV, sum(kolicina) as nabavnaKolicina, sum(kolicinaProd) as totalKolicina, sum(total) as periodTotal, sum(totalCenaDDV) as rashodTotal from KARTICA where ((dateProd >= " + fromDate + " and dateProd <= " + toDate + ") or (dateVnes >= " + fromDate + " and dateVnes <= " + toDate + ")) and (storno is null or storno = '') and isFiscal = false and sifraArt like ? group by sifraArt, komitent, tarifa, tarifa_n, name, dateVnes, dateProd order by length(sifraArt) desc, sifraArt asc";

        try (PreparedStatement ps = con.prepareStatement(query)) {

            ps.setString(1, "%" + sifra + "%");
            rs2 = ps.executeQuery();

            while (rs2.next()) {

                Kartica nab = new Kartica(
                        0,
                        "0",
                        "",
                        "",
                        0.0,
                        "",
                        0,
                        0,
                        0.0,
                        "",
                        0,
                        "",
                        0.0,
                        0,
                        "",
                        "",
                        0.0,
                        0.0,
                        "",
                        "",
                        0,
                        false,
                        0.0,
                        0.0,
                        0.0,
                        0.0,
                        "",
                        0.0,
                        0.0,
                        0.0,
                        "",
                        0.0
                );
                nab.setSifraArt(rs2.getString("sifraArt"));
                nab.setKolicinaProd(Double.parseDouble(df.format(rs2.getDouble("totalKolicina"))));
                // Unlike the other stock-card methods, this one copies the row's entry and sale
                // dates onto each Kartica.
                nab.setDateVnes(rs2.getInt("dateVnes"));
                nab.setDateProd(rs2.getInt("dateProd"));
                // Raw-material status is looked up only after the sold quantity is set, because
                // the skip test below needs both values.
                nab.setSurovina(isArtiklSurovinaBySifra(nab.getSifraArt()));

                // Skip surovina with nonzero prodaja
                if (nab.isSurovina() && nab.getKolicinaProd() != 0) {
                    nab.setDDVPaid(0);
                    continue;
                }

                nab.setName(rs2.getString("name").trim());

                nab.setTarifa_n(rs2.getString("tarifa_n"));
                nab.setTarifa(rs2.getString("tarifa"));

                // Two separate multipliers: `danok` comes from the sale tax code and
                // `nabavenDanok` from the purchase tax code. Each stays 0 when its code is null.
                double danok = 0, nabavenDanok = 0;
                if (nab.getTarifa() != null) {
                    danok = nab.getTarifaPercent(nab.getTarifa());
                    danok = 1 + danok / 100.0;
                }

                if (nab.getTarifa_n() != null) {
                    nabavenDanok = nab.getTarifaPercent(nab.getTarifa_n());
                    nabavenDanok = 1 + nabavenDanok / 100.0;
                }

                nab.setKolicina(rs2.getDouble("nabavnaKolicina"));
                nab.setTotal(roundUp(rs2.getDouble("periodTotal")));
                nab.setTotalCenaDDV(rs2.getDouble("rashodTotal"));
                // The client is set only for rows that pass the raw-material skip, since it is
                // read after the `continue`.
                nab.setKomitent(rs2.getString("komitent"));

                // Takes the sales tax out of the gross sale total: with total 110 and a 10% code
                // (factor 1.1), the tax is 110 - 100 = 10.00.
                if (danok != 0) {
                    nab.setDDVPaid(Double.parseDouble(df.format(nab.getTotal() - (nab.getTotal() / danok))));
                    // The net sale value subtracts the value reported by getDDVPaidNormal from the
                    // total, so it has to come after setDDVPaid.
                    nab.setProdaznaBezDDV(Double.parseDouble(df.format(nab.getTotal() - nab.getDDVPaidNormal())));
                }

                if (nabavenDanok != 0) {
                    // The purchase side is split the same way as in the other stock-card methods,
                    // using the purchase tax factor.
                    nab.setDDVNabavno(Double.parseDouble(df.format(nab.getTotalCenaDDV() - (nab.getTotalCenaDDV() / nabavenDanok))));
                    nab.setTotalCena(nab.getTotalCenaDDV() / nabavenDanok);
                }

                list.add(nab);
            }

        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }

        return list;
    }

    /**
     * Loads every invoice whose dateForm falls in the inclusive yyyyMMdd range and maps each row
     * to a Faktura.
     */
    public ArrayList<Faktura> getFakturaFromDateToDate(int fromDate, int toDate) {
        ArrayList<Faktura> list = new ArrayList<>();
        // The bounds are joined into the SQL as ints, so this query takes no parameters.
        String query = "select * from FAKTURA_NEW where ((dateForm >= " + fromDate + " and dateForm <= " + toDate + "))";

        try {

            // Runs on the instance Statement `st` and the shared `rs` field, not on a statement
            // created here.
            rs = st.executeQuery(query);

            while (rs.next()) {

                // Defaults fill every slot, including the JavaFX property arguments; the FAKTURA
                // columns read below then overwrite the fields they set.
                Faktura faktura = new Faktura(
                        0,
                        "0",
                        "",
                        "",
                        0.0,
                        "",
                        0,
                        0,
                        0.0,
                        "",
                        0,
                        "",
                        0.0,
                        0,
                        "",
                        "",
                        0.0,
                        0.0,
                        "",
                        "",
                        0,
                        false,
                        0.0,
                        0.0,
                        0.0,
                        0.0,
                        "",
                        0.0,
                        0.0,
                        0.0,
                        "",
                        0.0,
                        new SimpleIntegerProperty(),
                        new SimpleIntegerProperty(),
                        new SimpleStringProperty(),
                        new SimpleStringProperty(),
                        new SimpleIntegerProperty(),
                        new SimpleIntegerProperty(0)
                );

                faktura.setClientEDB(rs.getString("clientEDB"));
                faktura.setComment(rs.getString("comment"));

                // Both `date` and `dateForm` are read from the row; only dateForm is used by the
                // range filter.
                faktura.setFakturaBr(rs.getInt("fakturaBr"));
                faktura.setFakturaId(rs.getInt("fakturaId"));
                faktura.setGeneralPopust(rs.getInt("popust"));

                faktura.setTotal(rs.getDouble("total"));
                faktura.setDate(rs.getInt("date"));
                faktura.setDateForm(rs.getInt("dateForm"));
                faktura.setStatus(rs.getString("status"));
                // dospevanje is read as an int, like the other date columns.
                faktura.setDospevanje(rs.getInt("dospevanje"));

                list.add(faktura);
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }

        return list;
    }
    /*
     * Reads and writes KARTICA rows, plus single lookups in FAKTURA and SMETKA, over the static JDBC
     * connection con, copying columns into Kartica and Faktura objects through their setters and back.
     * Readers build a query, fill a fresh object per row and return the object or list; a SQLException
     * is printed, and the caller gets whatever had been filled by then. Several methods store their
     * result set in the shared field rs, so each call replaces the previous one. The checkMax methods
     * return the next free number for a date, and two insert methods fall back to updatePopisRecord
     * when the database rejects the insert.
     */

    /**
     * Starts from a Faktura built with the constructor's initial values and overwrites only ten
     * fields from the row, so an unknown id or a SQLException returns that initial object
     * unchanged.
     */
    public Faktura getFakturaByID(int id) {
        Faktura faktura = new Faktura(0, "0", "", "", 0.0, "", 0, 0, 0.0, "",
                0, "", 0.0, 0, "", "", 0.0, 0.0, "", "", 0, false, 0.0, 0.0, 0.0, 0.0, "", 0.0, 0.0, 0.0, "", 0.0, new SimpleIntegerProperty(), new SimpleIntegerProperty(), new SimpleStringProperty(), new SimpleStringProperty(), new SimpleIntegerProperty(), new SimpleIntegerProperty(0));
            String query = "select * from FAKTURA_NEW where fakturaBr = " + id;
            try {
                rs = st.executeQuery(query);
                // fakturaBr is used as the key, so normally at most one row matches; if several
                // did, the last row's values would remain.
                while (rs.next()) {
                    faktura.setClientEDB(rs.getString("clientEDB"));
                    faktura.setComment(rs.getString("comment"));
                    faktura.setFakturaBr(rs.getInt("fakturaBr"));
                    faktura.setFakturaId(rs.getInt("fakturaId"));
                    faktura.setGeneralPopust(rs.getInt("popust"));
                    faktura.setTotal(rs.getDouble("total"));
                    faktura.setDate(rs.getInt("date"));
                    faktura.setDateForm(rs.getInt("dateForm"));
                    faktura.setStatus(rs.getString("status"));
                    faktura.setDospevanje(rs.getInt("dospevanje"));
                }
            } catch (SQLException throwables) {
                throwables.printStackTrace();
            }
        return  faktura;
    }

    /**
     * Groups fiscal, non-cancelled KARTICA rows whose sale date or entry date falls in the
     * inclusive range [fromDate, toDate] and whose sifraArt contains sifra, then derives VAT
     * splits for each group.
     */
    public ArrayList<Kartica> getFiscalKarticaFromDateToDate(int fromDate, int toDate, String sifra) {
        ArrayList<Kartica> list = new ArrayList<>();
        // The LIKE pattern is bound below, but both dates are concatenated into the text; ordering
        // by length(sifraArt) desc puts longer codes first, so "1000" comes before "205", and
        // codes of equal length sort alphabetically.
        String query = "select " +
                "distinct sifraArt, name, komitent, tarifa, tarifa_n, dateVnes, dateProd, sum(totalCena) as nabavnaBezDDV, " +
                "sum(kolicina) as nabavnaKolicina, sum(kolicinaProd) as totalKolicina, " +
                "sum(total) as periodTotal, sum(totalCenaDDV) as rashodTotal from KARTICA where " +
                "((dateProd >= " + fromDate + " and dateProd <= " + toDate + ") " +
                "or (dateVnes >= " + fromDate + " and dateVnes <= " + toDate + ")) " +
                "and (storno is null or storno = '') and isFiscal = true and sifraArt like ?" +
                " group by sifraArt, komitent, tarifa, tarifa_n, name, dateVnes, dateProd order by length(sifraArt) desc, sifraArt asc";
        try {
            PreparedStatement ps = con.prepareStatement(query);
            ps.setString(1, "%" + sifra + "%");
            rs2 = ps.executeQuery();
            while (rs2.next()) {
                Kartica nab = new Kartica(0, "0", "", "", 0.0, "", 0,
                        0, 0.0, "", 0, "", 0.0, 0, "",
                         "", 0.0, 0.0, "", "", 0, false, 0.0, 0.0,
                        0.0, 0.0, "", 0.0, 0.0, 0.0,  "", 0.0);
                nab.setSifraArt(rs2.getString("sifraArt"));
                // The summed sold quantity is rounded to two decimals before the raw-material
                // check below looks at it.
                nab.setKolicinaProd(Double.parseDouble(df.format(rs2.getDouble("totalKolicina"))));
                nab.setDateProd(rs2.getInt("dateProd"));
                nab.setDateVnes(rs2.getInt("dateVnes"));
                nab.setSurovina(isArtiklSurovinaBySifra(nab.getSifraArt()));
                // A raw-material article with a non-zero sold quantity only gets DDVPaid set to 0
                // and is never added to the list; raw materials with zero sold quantity go through
                // the normal branch and are kept.
                if (nab.isSurovina() && (nab.getKolicinaProd() != 0))
                    nab.setDDVPaid(0);
                else {
                    nab.setName(rs2.getString("name").trim());
                    nab.setTarifa_n(rs2.getString("tarifa_n"));
                    nab.setTarifa(rs2.getString("tarifa"));
                    // Both multipliers stay 0 when the matching tariff column is null, which skips
                    // the VAT split below for that side.
                    double danok = 0;
                    double nabavenDanok = 0;
                    if (nab.getTarifa() != null)
                        danok = 1 + (nab.getTarifaPercent(nab.getTarifa()) / 100.0);
                    if (nab.getTarifa_n() != null)
                        nabavenDanok = 1 + (nab.getTarifaPercent(nab.getTarifa_n()) / 100.0);
                    nab.setKolicina(rs2.getDouble("nabavnaKolicina"));
                    nab.setTotal(roundUp(rs2.getDouble("periodTotal")));
                    nab.setTotalCenaDDV(rs2.getDouble("rashodTotal"));
                    nab.setKomitent(rs2.getString("komitent"));
                    if (danok != 0) {
                        // Extracts the VAT contained in a gross total: with total 118 and danok
                        // 1.18, 118 - 118/1.18 = 118 - 100 = 18, and prodaznaBezDDV becomes total
                        // minus getDDVPaidNormal().
                        nab.setDDVPaid(Double.parseDouble(df.format(nab.getTotal() - (nab.getTotal() / danok))));
                        nab.setProdaznaBezDDV(Double.parseDouble(df.format(nab.getTotal() - nab.getDDVPaidNormal())));
                    }
                    if (nabavenDanok != 0) {
                        // The same split for the purchase side: rashodTotal 59 with a 1.18
                        // multiplier gives DDVNabavno 9 and TotalCena 50; TotalCena is not rounded
                        // through df.
                        nab.setDDVNabavno(Double.parseDouble(df.format(nab.getTotalCenaDDV() - (nab.getTotalCenaDDV() / nabavenDanok))));
                        nab.setTotalCena(nab.getTotalCenaDDV() / nabavenDanok);
                    }
                    list.add(nab);
                }
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return list;
    }

    /**
     * Returns every KARTICA row entered on the given date that has a popis value, each paired with
     * a selling price from cenovnik_new.
     */
    public ArrayList<Kartica> sortPopisList(int date) {
        ArrayList<Kartica> list = new ArrayList<>();
            // The join keeps only price rows with a non-zero prodcena1 on the latest such date for
            // the article, comparing dates after CAST to DATE; a KARTICA row with no matching
            // price still appears, and it appears once per price row that shares that latest date.
            String query =
                    "SELECT " +
                            "   k.*, " +
                            "   c.prodcena1 AS cena1" +
                            " FROM KARTICA k" +
                            " LEFT JOIN cenovnik_new c" +
                            "    ON c.sifraArt = k.sifraArt" +
                            "   AND c.prodcena1 IS NOT NULL" +
                            "   AND c.prodcena1 <> 0" +
                            "   AND CAST(c.date AS DATE) =" +
                            "       (" +
                            "           SELECT MAX(CAST(c2.date AS DATE))" +
                            "           FROM cenovnik_new c2" +
                            "           WHERE c2.sifraArt = k.sifraArt" +
                            "             AND c2.prodcena1 IS NOT NULL" +
                            "             AND c2.prodcena1 <> 0" +
                            "       )" +
                            " WHERE k.dateVnes = ?" +
                            "   AND k.popis IS NOT NULL";

            try {
                PreparedStatement ps = con.prepareStatement(query);

                ps.setInt(1, date);

                // This local result set shadows the field rs, so this method leaves the shared
                // field untouched.
                ResultSet rs = ps.executeQuery();

                while (rs.next()) {
                    Kartica nab = new Kartica(0, "0", "", "", 0.0, "", 0,
                            0, 0.0, "", 0, "", 0.0, 0, "",
                            "", 0.0, 0.0, "", "", 0, false, 0.0, 0.0,
                            0.0, 0.0, "", 0.0, 0.0, 0.0,  "", 0.0);

                    nab.setSifraArt(rs.getString("sifraArt"));
                    nab.setName(rs.getString("name"));
                    nab.setKolicina(rs.getDouble("kolicina"));
                    nab.setEdinicaMerka(rs.getString("edinicaMerka"));
                    nab.setDateVnes(rs.getInt("dateVnes"));
                    nab.setKomitent(rs.getString("komitent"));
                    nab.setBrojDok(rs.getString("brojDok"));
                    nab.setOrgEdinica(rs.getString("orgEdinica"));
                    nab.setFakturaId(rs.getInt("id"));
                    nab.setKolicinaProd(rs.getDouble("kolicinaProd"));
                    nab.setDateProd(rs.getInt("dateProd"));
                    nab.setStorno(rs.getString("storno"));
                    nab.setPopis(rs.getString("popis"));
                    nab.setPunkt(rs.getString("punkt"));
                    // When the left join found no price, cena1 is SQL NULL and JDBC getDouble
                    // returns 0.
                    nab.setCenaRegularProdazna(rs.getDouble("cena1"));
                    list.add(nab);
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }
        return list;
    }

    /**
     * Next receipt number for a sale date: with a highest smetkaBr of 7 it returns 8, and with no
     * rows the max is NULL, which getInt reads as 0, so it returns 1.
     */
    public int checkMaxBr(int date) {
        int id = 0;
            String check = "select max(smetkaBr) as maxId from KARTICA where dateProd = " + date;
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
     * Same next-number rule as checkMaxBr, applied to markerBr in SMETKA for the given date.
     */
    public int checkMaxMarker(int date) {
        int id = 0;
        String check = "select max(markerBr) as maxId from SMETKA where date = " + date;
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
     * Next Id within one document: only rows with that entry date and document number count, so
     * each brojDok numbers from 1 independently.
     */
    public int checkMaxId(int date, String brojDok) {
        int id = 0;
            String check = "select max(Id) as maxId from KARTICA where dateVnes = " + date + " and brojDok = ?";
            try {
                PreparedStatement ps = con.prepareStatement(check);
                ps.setString(1, brojDok);
                rs = ps.executeQuery();
                if (rs.next()) {
                    id = rs.getInt("maxId");
                }
            } catch (SQLException throwables) {
                throwables.printStackTrace();
            }
        return id + 1;
    }

    /**
     * Inserts one purchase row. The surovina column comes from isArtiklSurovinaBySifra rather than
     * from the object, and a failure is only printed.
     */
    public void insertNabavka(Kartica nab) {
        String query = "insert into KARTICA(brojDok, sifraArt, name, " +
                "kolicina, edinicaMerka, dateVnes, dateProd, kolicinaProd, " +
                "komitent, orgEdinica, id, edCena, totalCena," +
                " edCenaDDV, totalCenaDDV, punkt, tarifa_n, surovina, tipDokument, brDokOdDob, redenBroj, time, cena, tarifa, popust) " +
                "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            try {
                // This local statement shadows the field st; the batch holds a single row and runs
                // immediately.
                PreparedStatement st = con.prepareStatement(query);

                st.setString(1, nab.getBrojDok());
                st.setString(2, nab.getSifraArt());
                st.setString(3, nab.getName());
                st.setDouble(4, nab.getKolicina());
                st.setString(5, nab.getEdinicaMerka());
                st.setInt(6, nab.getDateVnes());
                st.setInt(7, nab.getDateProd());
                st.setDouble(8, nab.getKolicinaProd());
                st.setString(9, nab.getKomitent());
                st.setString(10, nab.getOrgEdinica());
                st.setInt(11, nab.getFakturaId());
                st.setDouble(12, nab.getEdCena());
                st.setDouble(13, nab.getTotalCena());
                st.setDouble(14, nab.getEdCenaDDV());
                st.setDouble(15, nab.getTotalCenaDDV());
                st.setString(16, nab.getPunkt());
                st.setString(17, nab.getTarifa_n());
                st.setBoolean(18, isArtiklSurovinaBySifra(nab.getSifraArt()));
                st.setString(19, nab.getTipDokument());
                st.setString(20, nab.getBrDokOdDOb());
                st.setInt(21, nab.getRedenBroj());
                st.setString(22, nab.getTime());
                st.setDouble(23, nab.getCena());
                st.setString(24, nab.getTarifa());
                st.setInt(25, nab.getPopust());

                st.addBatch();
                st.executeBatch();
            } catch (SQLException e) {
                e.printStackTrace();
            }
    }

    /**
     * Inserts a row only if no row with popis 'p' exists for the same article and entry date. That
     * check uses the literal 'p' whatever popis is passed, while the insert stores the passed
     * value.
     */
    public void insertKartica(Kartica kar, String popis) {
        try {
            String selectQuery = "select sifraArt from KARTICA where sifraArt = ? and " +
                    "dateVnes = " + kar.getDateVnes() + " and popis = 'p'";
            PreparedStatement selectSt = con.prepareStatement(selectQuery);
            selectSt.setString(1, kar.getSifraArt());
            rs = selectSt.executeQuery();
            // An existing match is only reported on the console; nothing is written or updated in
            // that case.
            boolean check = rs.next();
            if (check)
                System.out.println("Already exists");
            else {
                String query = "insert into KARTICA(brojDok, sifraArt, name, " +
                        "kolicina, edinicaMerka, dateProd, dateVnes, kolicinaProd, " +
                        "komitent, orgEdinica, smetkaBr, total, popis, tarifa, " +
                        "mkProduct, cena, rabotnik, marker, popust, redenBroj, isFiscal, punkt, time, paycard, edCenaDDV, surovina, tipDokument, storno, sector, masaId) " +
                        "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

                PreparedStatement st = con.prepareStatement(query);

                st.setString(1, kar.getBrojDok());
                st.setString(2, kar.getSifraArt());
                st.setString(3, kar.getName());
                st.setDouble(4, kar.getKolicina());
                st.setString(5, kar.getEdinicaMerka());
                st.setInt(6, kar.getDateProd());
                st.setInt(7, kar.getDateVnes());
                st.setDouble(8, kar.getKolicinaProd());
                st.setString(9, kar.getKomitent());
                st.setString(10, kar.getOrgEdinica());
                st.setInt(11, kar.getSmetkaBr());
                st.setDouble(12, kar.getTotal());
                st.setString(13, popis);
                st.setString(14, kar.getTarifa());
                st.setBoolean(15, kar.isMkProduct());
                st.setDouble(16, kar.getCena());
                st.setString(17, kar.getRabotnik());
                st.setBoolean(18, kar.isMarker());
                st.setInt(19, kar.getPopust());
                st.setInt(20, kar.getRedenBroj());
                st.setBoolean(21, kar.isFiscal());
                st.setString(22, kar.getPunkt());
                st.setString(23, kar.getTime());
                st.setBoolean(24, kar.isPaycard());
                st.setDouble(25, kar.getEdCenaDDV());
                // As in insertNabavka, surovina is looked up by article code, not taken from kar.
                st.setBoolean(26, isArtiklSurovinaBySifra(kar.getSifraArt()));
                st.setString(27, kar.getTipDokument());
                st.setString(28, kar.getStorno());
                st.setString(29, kar.getSector());
                st.setInt(30, kar.getMasaID());
                st.addBatch();
                st.executeBatch();
            }
        } catch (SQLException e) {
            // Any SQLException from the check or the insert leads here, overwriting the quantity
            // of existing popis rows for this article and date instead of inserting.
            updatePopisRecord(kar.getSifraArt(), kar.getKolicina(), kar.getDateVnes());
        }
    }

    /**
     * Inserts an invoice line unless a matching one exists. The check compares receipt number,
     * article, sale date and popis, ignoring raw-material, cancelled and tipDokument '23' rows.
     */
    public void insertKarticaForFaktura(Kartica kar, String popis) {
        String selectQuery = "SELECT smetkaBr FROM KARTICA WHERE smetkaBr = ? AND sifraArt = ? AND dateProd = ?  AND popis = ? AND (surovina = false OR surovina is null) AND (storno = '' OR storno is null) AND tipDokument != '23'";
        String insertQuery = "INSERT INTO KARTICA(brojDok, sifraArt, name, kolicina, edinicaMerka, dateProd, dateVnes, kolicinaProd, komitent, orgEdinica, smetkaBr, total, popis, tarifa, mkProduct, cena, rabotnik, marker, popust, redenBroj, isFiscal, punkt, time, paycard, edCenaDDV, surovina, tipDokument, sector, masaId) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        try {
            // Both statements are closed automatically when the block exits, including on
            // exceptions.
            try (PreparedStatement selectSt = con.prepareStatement(selectQuery);
                 PreparedStatement insertSt = con.prepareStatement(insertQuery)) {

                // Първо проверяваме дали вече съществува
                selectSt.setInt(1, kar.getSmetkaBr());
                selectSt.setString(2, kar.getSifraArt());
                selectSt.setInt(3, kar.getDateProd());
                selectSt.setString(4, popis);

                ResultSet rs = selectSt.executeQuery();

                if (rs.next()) {
                    System.out.println("Already exists");
                } else {

                    // Ако не съществува → правим INSERT
                    insertSt.setString(1, kar.getBrojDok());
                    // The insert stores the trimmed code, while the existence check above bound
                    // the untrimmed one, so a code with surrounding spaces is looked up
                    // differently from how it is stored.
                    insertSt.setString(2, kar.getSifraArt().trim());
                    System.out.println("Allowed Sifra: " + kar.getSifraArt());
                    insertSt.setString(3, kar.getName());
                    insertSt.setDouble(4, kar.getKolicina());
                    insertSt.setString(5, kar.getEdinicaMerka());
                    insertSt.setInt(6, kar.getDateProd());
                    insertSt.setInt(7, kar.getDateVnes());
                    insertSt.setDouble(8, kar.getKolicinaProd());
                    insertSt.setString(9, kar.getKomitent());
                    insertSt.setString(10, kar.getOrgEdinica());
                    insertSt.setInt(11, kar.getSmetkaBr());
                    insertSt.setDouble(12, kar.getTotal());
                    insertSt.setString(13, popis);
                    insertSt.setString(14, kar.getTarifa());
                    insertSt.setBoolean(15, kar.isMkProduct());
                    insertSt.setDouble(16, kar.getCena());
                    insertSt.setString(17, kar.getRabotnik());
                    insertSt.setBoolean(18, kar.isMarker());
                    insertSt.setInt(19, kar.getPopust());
                    insertSt.setInt(20, kar.getRedenBroj());
                    // Every row inserted here is marked fiscal regardless of kar.isFiscal(), and
                    // the sector and masaId columns get the fixed values "0" and 0.
                    insertSt.setBoolean(21, true);
                    insertSt.setString(22, kar.getPunkt());
                    insertSt.setString(23, kar.getTime());
                    insertSt.setBoolean(24, kar.isPaycard());
                    insertSt.setDouble(25, kar.getEdCenaDDV());
                    // Unlike the other inserts, surovina here comes from the object itself.
                    insertSt.setBoolean(26, kar.isSurovina());
                    insertSt.setString(27, kar.getTipDokument());
                    insertSt.setString(28, "0");
                    insertSt.setInt(29, 0);

                    insertSt.executeUpdate();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            // On failure the stack trace is printed and then the same popis-quantity fallback as
            // insertKartica runs, keyed by entry date rather than sale date.
            updatePopisRecord(kar.getSifraArt(), kar.getKolicina(), kar.getDateVnes());
        }
    }

    public void updatePopisRecord(String sifra, double kolicina, int date) {
            // Sets the quantity on every popis row for this article and entry date, so several
            // rows can change together; zero matches are not reported.
            String query = "update KARTICA set kolicina = ? where sifraArt = ? and dateVnes = " + date + " and popis is not null";
            try {
                PreparedStatement st = con.prepareStatement(query);

                st.setDouble(1, kolicina);
                st.setString(2, sifra);

                st.addBatch();
                st.executeBatch();
            } catch (SQLException e) {
                e.printStackTrace();
            }
    }

    /**
     * Rows are located by the old document number orgBrDok, the article code and entry date taken
     * from nab, so this can renumber a document, while sifraArt and dateVnes are written back with
     * the same values they were matched on.
     */
    public void updateNabavka(Kartica nab, String orgBrDok) {
        String query = "update KARTICA set name =?, kolicina =?, edinicaMerka =?, dateVnes =?, kolicinaProd =?, sifraArt =?," +
                " komitent =?, brojDok =?, edCenaDDV =?, totalCenaDDV =?, edCena=?, totalCena=?, brDokOdDob = ?, popust =?, cena = ?" +
                "where brojDok = ? and sifraArt = ? and dateVnes = " + nab.getDateVnes();
            try {
                PreparedStatement st = con.prepareStatement(query);
                st.setString(1, nab.getName());
                st.setDouble(2, nab.getKolicina());
                st.setString(3, nab.getEdinicaMerka());
                st.setInt(4, nab.getDateVnes());
                st.setDouble(5, nab.getKolicinaProd());
                st.setString(6, nab.getSifraArt());
                st.setString(7, nab.getKomitent());
                st.setString(8, nab.getBrojDok());
                st.setDouble(9, nab.getEdCenaDDV());
                st.setDouble(10, nab.getTotalCenaDDV());
                st.setDouble(11, nab.getEdCena());
                st.setDouble(12, nab.getTotalCena());
                st.setString(13, nab.getBrDokOdDOb());
                st.setInt(14, nab.getPopust());
                System.out.println(nab.getCena());
                st.setDouble(15, nab.getCena());
                // Parameter 16 is the pre-edit document number; parameter 8 above holds the new
                // one, which is how brojDok gets changed.
                st.setString(16, orgBrDok);
                st.setString(17, nab.getSifraArt());
                st.addBatch();
                st.executeBatch();
            } catch (SQLException e) {
                e.printStackTrace();
            }
    }
    /*
     * Reads and updates the KARTICA and Client tables over one shared JDBC connection, and turns the
     * rows into Kartica, Razliki and Client objects. Each read method builds a query, walks the result
     * set and copies chosen columns onto an object built with default values, so any field not copied
     * keeps its constructor default. Most methods print an SQLException and return whatever they had
     * collected. fakturaToFiscal and selectMaxPopis pass the exception on, and getPopisniRazliki wraps
     * it. Every method dereferences con or st, so both must be set before the first call. The
     * result-set fields are shared, so each call replaces what the previous one left there.
     */

    /**
     * Builds an article's history in two stages: first the dates of its popis rows, then, for each
     * of those dates, every row of the article from that date on. Results for successive dates are
     * appended, so a row after several counts appears several times. With counts at 10 and 20, a
     * row with dateVnes 25 is added twice.
     */
    public ArrayList<Kartica> getKarticaHistory(String sifra) {
        ArrayList<Kartica> list = new ArrayList<>();

        // dates of the stock counts (popis) recorded for this article
        ArrayList<Integer> popisDates = new ArrayList<>();
        // Rows with dateVnes 0 are skipped. The ascending order makes the history begin with the
        // earliest count.
        String findPopisDates = "select dateVnes from KARTICA where sifraArt = ?"
                + " and popis is not null and dateVnes != " + 0 + " order by dateVnes asc";
        try {
            PreparedStatement ps = con.prepareStatement(findPopisDates);
            ps.setString(1, sifra);
            rs = ps.executeQuery();
            while (rs.next()) {
                int i = rs.getInt("dateVnes");
                popisDates.add(i);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        for (Integer integer : popisDates) {
            int i = integer;
            String query = "select * from KARTICA where sifraArt = ?"
                    + " and (dateVnes >= " + i + " or dateProd >= " + i + ") order by dateVnes asc";
            try {
                PreparedStatement ps = con.prepareStatement(query);
                ps.setString(1, sifra);
                rs2 = ps.executeQuery();
                while (rs2.next()) {
                    Kartica nab = new Kartica(0, "0", "", "", 0.0, "", 0, 0, 0.0, "", 0, "", 0.0,
                            0, "", "", 0.0, 0.0, "", "", 0, false, 0.0, 0.0, 0.0, 0.0, "",
                            0.0, 0.0, 0.0, "", 0.0);
                    // fakturaId receives the row's own id column, not a document number.
                    nab.setFakturaId(rs2.getInt("id"));
                    nab.setKomitent(rs2.getString("komitent"));
                    nab.setBrojDok(rs2.getString("brojDok"));
                    nab.setSifraArt(rs2.getString("sifraArt"));
                    nab.setName(rs2.getString("name").trim());
                    nab.setKolicina(rs2.getDouble("kolicina"));
                    nab.setEdinicaMerka(rs2.getString("edinicaMerka"));
                    nab.setDateVnes(rs2.getInt("dateVnes"));
                    nab.setDateProd(rs2.getInt("dateProd"));
                    nab.setKolicinaProd(rs2.getDouble("kolicinaProd"));
                    nab.setOrgEdinica(rs2.getString("orgEdinica"));
                    nab.setStorno(rs2.getString("storno"));
                    nab.setPopis(rs2.getString("popis"));
                    nab.setTarifa(rs2.getString("tarifa"));
                    list.add(nab);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Returns the lines of one receipt, matched by smetkaBr and dateProd, but only once isFiscal
     * is true, which fakturaToFiscal sets.
     */
    public ArrayList<Kartica> getSmetkaById(int smetkaBr, int dateProd) {
        ArrayList<Kartica> list = new ArrayList<>();

        // In SQL, null = false is not true, so the explicit "is null" branch is needed to keep
        // rows whose surovina was never set; only rows with surovina true are dropped.
        String query = "select * from KARTICA where smetkaBr = "
                + smetkaBr + " and isFiscal = true and dateProd = " + dateProd
                + " and (surovina = false or surovina is null)";
        try {
            rs = st.executeQuery(query);
            while (rs.next()) {
                Kartica kartica = new Kartica(0, "0", "", "", 0.0, "", 0, 0, 0.0, "", 0, "", 0.0,
                        0, "", "", 0.0, 0.0, "", "", 0, false, 0.0, 0.0, 0.0, 0.0, "", 0.0, 0.0, 0.0, "", 0.0);

                kartica.setName(rs.getString("name"));
                kartica.setMkProduct(rs.getBoolean("mkProduct"));
                kartica.setTarifa(rs.getString("tarifa"));
                // The stored cena is copied into cenaWithPopustProdazna, next to the separate
                // popust and total columns.
                kartica.setCenaWithPopustProdazna(rs.getDouble("cena"));
                kartica.setKolicinaProd(rs.getDouble("kolicinaProd"));
                kartica.setPopust(rs.getInt("popust"));
                kartica.setTotal(rs.getDouble("total"));
                // paycard is read only here; getFakturaById leaves it at its default.
                kartica.setPaycard(rs.getBoolean("paycard"));
                list.add(kartica);
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }

        return list;
    }

    /**
     * Same selection and mapping as getSmetkaById, but without the isFiscal filter, so it finds
     * the lines both before and after fakturaToFiscal has run.
     */
    public ArrayList<Kartica> getFakturaById(int smetkaBr, int dateProd) {
        ArrayList<Kartica> list = new ArrayList<>();

        String query = "select * from KARTICA where smetkaBr = "
                + smetkaBr + " and dateProd = " + dateProd
                + " and (surovina = false or surovina is null)";
        try {
            rs = st.executeQuery(query);
            while (rs.next()) {
                Kartica kartica = new Kartica(0, "0", "", "", 0.0, "", 0, 0, 0.0, "", 0, "", 0.0,
                        0, "", "", 0.0, 0.0, "", "", 0, false, 0.0, 0.0, 0.0, 0.0, "", 0.0, 0.0, 0.0, "", 0.0);

                kartica.setName(rs.getString("name"));
                kartica.setMkProduct(rs.getBoolean("mkProduct"));
                kartica.setTarifa(rs.getString("tarifa"));
                kartica.setCenaWithPopustProdazna(rs.getDouble("cena"));
                kartica.setKolicinaProd(rs.getDouble("kolicinaProd"));
                kartica.setPopust(rs.getInt("popust"));
                kartica.setTotal(rs.getDouble("total"));
                kartica.setSmetkaBr(rs.getInt("smetkaBr"));
                list.add(kartica);
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }

        return list;
    }

    /**
     * Marks every row sharing the card's smetkaBr and dateProd as fiscal, not just the given line.
     * Errors reach the caller instead of being printed.
     */
    public void fakturaToFiscal(Kartica kart) throws SQLException {
        String query = "update KARTICA set isFiscal = true" +
                " where smetkaBr = " + kart.getSmetkaBr()
                + " and dateProd = " + kart.getDateProd();

        st.execute(query);
    }

    /**
     * Maps the widest set of purchase columns of all the readers, including prices with and
     * without DDV, punkt and the supplier's document number.
     */
    public ArrayList<Kartica> getNabavka() {
        ArrayList<Kartica> list = new ArrayList<>();
        // Newest dateVnes first, then brojDok descending; id ascending keeps the lines of one
        // document in insertion order.
        String query = "select * from KARTICA where dateProd = " + 0 + " and tipDokument = '03' or tipDokument = '06' order by dateVnes desc, brojDok desc, id asc";
        try {
            rs = st.executeQuery(query);
            while (rs.next()) {
                Kartica nab = new Kartica(0, "0", "", "", 0.0, "", 0, 0, 0.0, "", 0, "", 0.0,
                        0, "", "", 0.0, 0.0, "", "", 0, false, 0.0, 0.0, 0.0, 0.0, "", 0.0, 0.0, 0.0, "", 0.0);
                nab.setFakturaId(rs.getInt("id"));
                nab.setKomitent(rs.getString("komitent"));
                nab.setBrojDok(rs.getString("brojDok"));
                nab.setSifraArt(rs.getString("sifraArt"));
                nab.setName(rs.getString("name").trim());
                nab.setKolicina(rs.getDouble("kolicina"));
                nab.setEdinicaMerka(rs.getString("edinicaMerka"));
                nab.setDateVnes(rs.getInt("dateVnes"));
                nab.setOrgEdinica(rs.getString("orgEdinica"));
                nab.setStorno(rs.getString("storno"));
                nab.setPopust(rs.getInt("popust"));
                nab.setPopis(rs.getString("popis"));
                nab.setEdCena(rs.getDouble("edCena"));
                nab.setEdCenaDDV(rs.getDouble("edCenaDDV"));
                nab.setTotalCenaDDV(rs.getDouble("totalCenaDDV"));
                nab.setTotalCena(rs.getDouble("totalCena"));
                nab.setPunkt(rs.getString("punkt"));
                nab.setBrDokOdDOb(rs.getString("brdokoddob"));
                nab.setTipDokument(rs.getString("tipDokument"));
                nab.setTime(rs.getString("time"));
                // The cena column lands in cenaRegularProdazna here, unlike getSmetkaById, which
                // puts it in cenaWithPopustProdazna.
                nab.setCenaRegularProdazna(rs.getDouble("cena"));
                nab.setTarifa(rs.getString("tarifa"));
                nab.setTarifa_n(rs.getString("tarifa_n"));
                list.add(nab);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Loads every line of one document, identified by its entry date and brojDok; brojDok is bound
     * as a parameter, while the int date is spliced into the text.
     */
    public ArrayList<Kartica> getNabavkaByBrDok(int dateVnes, String brojDok) {
        ArrayList<Kartica> list = new ArrayList<>();
        String query = "select * from KARTICA where dateVnes = " + dateVnes
                + " and brojDok = ? order by dateVnes desc, brojDok asc, id asc";
        try {
            PreparedStatement ps = con.prepareStatement(query);
            ps.setString(1, brojDok);
            rs = ps.executeQuery();
            while (rs.next()) {
                Kartica nab = new Kartica(0, "0", "", "", 0.0, "", 0, 0, 0.0, "", 0, "", 0.0,
                        0, "", "", 0.0, 0.0, "", "", 0, false, 0.0, 0.0, 0.0, 0.0, "",
                        0.0, 0.0, 0.0, "", 0.0);
                nab.setFakturaId(rs.getInt("id"));
                nab.setKomitent(rs.getString("komitent"));
                nab.setBrojDok(rs.getString("brojDok"));
                nab.setSifraArt(rs.getString("sifraArt"));
                nab.setName(rs.getString("name").trim());
                nab.setKolicina(rs.getDouble("kolicina"));
                nab.setEdinicaMerka(rs.getString("edinicaMerka"));
                nab.setDateVnes(rs.getInt("dateVnes"));
                nab.setOrgEdinica(rs.getString("orgEdinica"));
                nab.setPopust(rs.getInt("popust"));
                nab.setStorno(rs.getString("storno"));
                nab.setPopis(rs.getString("popis"));
                nab.setEdCena(rs.getDouble("edCena"));
                nab.setEdCenaDDV(rs.getDouble("edCenaDDV"));
                nab.setTotalCenaDDV(rs.getDouble("totalCenaDDV"));
                nab.setTotalCena(rs.getDouble("totalCena"));
                nab.setPunkt(rs.getString("punkt"));
                nab.setTarifa_n(rs.getString("tarifa_n"));
                nab.setCenaRegularProdazna(rs.getDouble("cena"));
                nab.setTarifa(rs.getString("tarifa"));
                // DDVNabavno is the gap between the totals, rounded by df: totalCenaDDV 59.99 and
                // totalCena 50.84 give about 9.150000000000006, which formats as "9.15" and is
                // stored as 9.15.
                nab.setDDVNabavno(Double.parseDouble(df.format(nab.getTotalCenaDDV() - nab.getTotalCena())));
                list.add(nab);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return list;
    }

    //popisni razliki

    public ArrayList<String> getPopisDates() {
        // Lists each distinct dateVnes whose rows have popis exactly 'p', returned as text; no
        // order is requested, so the database decides it.
        ArrayList<String> list = new ArrayList<>();

        String query = "select distinct dateVnes from KARTICA where popis = 'p'";
        try {
            rs = st.executeQuery(query);
            while (rs.next()) {
                String s = rs.getString("dateVnes");
                list.add(s);
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return list;
    }

    /**
     * Returns the latest dateVnes with popis 'p'. With no such row, MAX yields SQL NULL, getInt
     * reads it as 0, and the method returns 0.
     */
    public int selectMaxPopis() throws SQLException {
        int maxDate = 0;
        String query = "select MAX(dateVnes) as maxDate from kartica where popis = 'p' ";
        rs = st.executeQuery(query);
        // An aggregate without GROUP BY returns exactly one row, so this loop runs once.
        while (rs.next()) {
            maxDate = rs.getInt("maxDate");
        }
        return maxDate;
    }

    /**
     * Loads the count lines of one date. Any non-empty popis qualifies here, which is wider than
     * the popis = 'p' test in getPopisDates and selectMaxPopis.
     */
    public ArrayList<Kartica> listOfPopisi(int date) {
        ArrayList<Kartica> list = new ArrayList<>();

        String query = "select * from KARTICA where dateVnes = " + date + " and popis is not null and popis != ''";
        try {
            rs = st.executeQuery(query);
            while (rs.next()) {
                Kartica nab = new Kartica(0, "0", "", "", 0.0, "", 0, 0, 0.0, "", 0, "", 0.0, 0, "",
                        "", 0.0, 0.0, "", "", 0, false, 0.0, 0.0, 0.0, 0.0, "", 0.0, 0.0, 0.0, "", 0.0);
                nab.setFakturaId(rs.getInt("id"));
                nab.setKomitent(rs.getString("komitent"));
                nab.setBrojDok(rs.getString("brojDok"));
                nab.setSifraArt(rs.getString("sifraArt"));
                nab.setName(rs.getString("name").trim());
                nab.setKolicina(rs.getDouble("kolicina"));
                nab.setEdinicaMerka(rs.getString("edinicaMerka"));
                nab.setDateVnes(rs.getInt("dateVnes"));
                nab.setOrgEdinica(rs.getString("orgEdinica"));
                nab.setStorno(rs.getString("storno"));
                nab.setPopis(rs.getString("popis"));
                nab.setCenaRegularProdazna(rs.getDouble("cena"));
                list.add(nab);
            }

        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return list;
    }

    /**
     * Compares the two most recent counts. For each article moved between them, it adds up
     * purchases and sales to get an expected stock, then stores how far the newer count differs
     * from that stock.
     */
    public ArrayList<Razliki> getPopisniRazliki() {
        ArrayList<Razliki> list = new ArrayList<>();

        // Second-latest count date: with popis rows at 100, 200 and 300, the subquery gives 300
        // and this gives 200. With only one count date, MAX finds nothing and prethodenDatum stays
        // 0.
        String findPrethodenPopis = "select max(dateVnes) as prethodenPopis from KARTICA " +
                "where dateVnes < (select max(dateVnes) from KARTICA where popis is not null) " +
                "and popis is not null";
        String findPosledenPopis = "select max(dateVnes) as maxDate from KARTICA where popis is not null";
        int prethodenDatum = 0;
        int novDatum = 0;
        try {
            // listOfPopisi runs its own query on st and overwrites rs, so each date must be fully
            // read from rs before that call.
            rs = st.executeQuery(findPrethodenPopis);
            while (rs.next()) {
                prethodenDatum = rs.getInt("prethodenPopis");
            }
            ArrayList<Kartica> prethodenPopis = listOfPopisi(prethodenDatum);
            rs = st.executeQuery(findPosledenPopis);
            while (rs.next()) {
                novDatum = rs.getInt("maxDate");
            }
            ArrayList<Kartica> novPopis = listOfPopisi(novDatum);

            // Collects distinct sifraArt and name pairs, so an article stored under two spellings
            // of its name yields two Razliki entries.
            String query = "select distinct sifraArt, name from KARTICA where (dateVnes >= "
                    + prethodenDatum + " and dateVnes < " + novDatum +
                    ") or (dateProd >= " + prethodenDatum + " and dateProd < " + novDatum
                    + ") and popis is not null";
            rs = st.executeQuery(query);
            while (rs.next()) {
                Razliki raz = new Razliki("", "", "", 0, 0.0, 0.0, 0.0, 0.0, 0, 0.0, 0.0);
                raz.setSifra(rs.getString("sifraArt"));
                raz.setName(rs.getString("name"));
                raz.setPrethodenDatum(prethodenDatum);
                raz.setNovDatum(novDatum);

                // If an article has several lines in one count, the last match wins. The unit from
                // the newer count overrides the older one.
                for (Kartica k : prethodenPopis) {
                    if (k.getSifraArt().equals(raz.getSifra())) {
                        raz.setPrethodnaKolicina(k.getKolicina());
                        raz.setMerka(k.getEdinicaMerka());
                    }
                }
                for (Kartica k : novPopis) {
                    if (k.getSifraArt().equals(raz.getSifra())) {
                        raz.setNovKolicina(k.getKolicina());
                        raz.setMerka(k.getEdinicaMerka());
                    }
                }

                // The window includes rows dated exactly prethodenDatum, so the earlier count's
                // own kolicina enters sumNabaveno, and excludes rows dated novDatum. It runs on
                // its own prepared statement and rs2, so the open rs of the outer loop is not
                // closed.
                String finalQuery = "select sum(kolicina) as sumNabaveno, sum(kolicinaProd) as sumProdadeno from KARTICA " +
                        "where sifraArt = ?" +
                        " and ((dateVnes >= " + raz.getPrethodenDatum() +
                        " and dateVnes < " + raz.getNovDatum() + ") " +
                        "or (dateProd >= " + prethodenDatum + " and dateProd < " + novDatum + "))";
                PreparedStatement ps = con.prepareStatement(finalQuery);
                ps.setString(1, raz.getSifra());
                rs2 = ps.executeQuery();
                while (rs2.next()) {
                    // SUM over no matching rows is NULL, which getDouble reads as 0, giving 0.0
                    // after rounding. The aggregate returns a single row, so each article is added
                    // once.
                    raz.setNabaveno(Double.parseDouble(df.format(rs2.getDouble("sumNabaveno"))));
                    raz.setProdadeno(Double.parseDouble(df.format(rs2.getDouble("sumProdadeno"))));
                    raz.setProgSostojba(raz.getNabaveno() - raz.getProdadeno());
                    // Example: nabaveno 50 and prodadeno 30 give progSostojba 20; a new count of
                    // 18 gives razlika "-2.00", stored as -2.0.
                    raz.setRazlika(Double.parseDouble(df.format(raz.getNovKolicina() - raz.getProgSostojba())));
                    list.add(raz);
                }
            }
            return list;
        } catch (SQLException e) {
            // Unlike the other readers, a failure here is not swallowed: the caller gets an
            // unchecked exception and no partial list.
            throw new RuntimeException(e);
        }
    }


    //zatvoreni periodi

    public boolean checkZatvoren(int date) {
        // Stays false when no row has this dateProd or when the query fails.
        boolean check = false;
        String query = "select zatvoren from KARTICA where dateProd = "
                + date;
        try {
            rs = st.executeQuery(query);
            while (rs.next()) {
                // Each row overwrites check, so the result comes from whichever row the database
                // returns last; after setZatvoren all rows of that date hold true.
                check = rs.getBoolean("zatvoren");
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return check;
    }

    //komitent

    public ArrayList<Client> getKomitentList() {
        // Only name and sifra are copied from each Client row; the other constructor fields keep
        // their defaults.
        ArrayList<Client> list = new ArrayList<>();
        String query = "select * from Client";
        try {
            rs = st.executeQuery(query);
            while (rs.next()) {
                Client client = new Client("", "", "", "", "", "", false, "");
                client.setName(rs.getString("name"));
                client.setSifra(rs.getString("sifra"));
                list.add(client);
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return list;
    }

    //delivery note

    public ArrayList<Kartica> sortKarticaBySifra(String sifra) {
        // Finds purchase lines whose article code starts with the given text and whose dateProd is
        // 0, newest first.
        ArrayList<Kartica> list = new ArrayList<>();

        String query = "select * from KARTICA where sifraArt like ?" +
                " and dateProd = "
                + 0 + " and (tipDokument = '03' or tipDokument = '06') order by dateVnes desc, " +
                "brojDok asc, id asc";

        try {
            PreparedStatement ps = con.prepareStatement(query);
            // A prefix match: "12" finds "12", "123" and "12A". Since LIKE treats % and _ in the
            // input as wildcards, those characters widen the match.
            ps.setString(1, sifra + "%");
            rs = ps.executeQuery();
            while (rs.next()) {
                Kartica nab = new Kartica(0, "0", "", "", 0.0, "", 0, 0, 0.0, "", 0, "", 0.0,
                        0, "", "", 0.0, 0.0, "", "", 0, false, 0.0, 0.0, 0.0, 0.0, "", 0.0, 0.0, 0.0, "", 0.0);
                nab.setSifraArt(rs.getString("sifraArt"));
                nab.setName(rs.getString("name"));
                nab.setKolicina(rs.getDouble("kolicina"));
                nab.setEdinicaMerka(rs.getString("edinicaMerka"));
                nab.setDateVnes(rs.getInt("dateVnes"));
                nab.setKomitent(rs.getString("komitent"));
                nab.setBrojDok(rs.getString("brojDok"));
                nab.setOrgEdinica(rs.getString("orgEdinica"));
                nab.setFakturaId(rs.getInt("id"));
                nab.setKolicinaProd(rs.getDouble("kolicinaProd"));
                nab.setDateProd(rs.getInt("dateProd"));
                nab.setStorno(rs.getString("storno"));
                nab.setTotalCenaDDV(rs.getDouble("totalCenaDDV"));
                nab.setPopis(rs.getString("popis"));
                nab.setBrDokOdDOb(rs.getString("brDokOdDob"));
                nab.setTipDokument(rs.getString("tipDokument"));
                nab.setTotalCena(rs.getDouble("totalCena"));
                nab.setTarifa(rs.getString("tarifa"));
                nab.setTarifa_n(rs.getString("tarifa_n"));
                nab.setTime(rs.getString("time"));
                list.add(nab);
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return list;
    }

    /**
     * Same mapping as sortKarticaBySifra plus cena, but it matches brojDok exactly. Sorting on
     * brojDok therefore has no effect, and rows order by date and then id.
     */
    public ArrayList<Kartica> sortKarticaByBrDok(String brDok){
        ArrayList<Kartica> list = new ArrayList<>();

        String query = "select * from KARTICA where brojDok = ?" +
                " and dateProd = "
                + 0 + " and (tipDokument = '03' or tipDokument = '06') order by dateVnes desc, " +
                "brojDok desc, id asc";

        try {
            PreparedStatement ps = con.prepareStatement(query);
            ps.setString(1, brDok);
            rs = ps.executeQuery();
            while (rs.next()) {
                Kartica nab = new Kartica(0, "0", "", "", 0.0, "", 0, 0, 0.0, "", 0, "", 0.0,
                        0, "", "", 0.0, 0.0, "", "", 0, false, 0.0, 0.0, 0.0, 0.0, "", 0.0, 0.0, 0.0, "", 0.0);
                nab.setSifraArt(rs.getString("sifraArt"));
                nab.setName(rs.getString("name"));
                nab.setKolicina(rs.getDouble("kolicina"));
                nab.setEdinicaMerka(rs.getString("edinicaMerka"));
                nab.setDateVnes(rs.getInt("dateVnes"));
                nab.setKomitent(rs.getString("komitent"));
                nab.setBrojDok(rs.getString("brojDok"));
                nab.setOrgEdinica(rs.getString("orgEdinica"));
                nab.setFakturaId(rs.getInt("id"));
                nab.setKolicinaProd(rs.getDouble("kolicinaProd"));
                nab.setDateProd(rs.getInt("dateProd"));
                nab.setStorno(rs.getString("storno"));
                nab.setTotalCenaDDV(rs.getDouble("totalCenaDDV"));
                nab.setPopis(rs.getString("popis"));
                nab.setBrDokOdDOb(rs.getString("brDokOdDob"));
                nab.setTipDokument(rs.getString("tipDokument"));
                nab.setTotalCena(rs.getDouble("totalCena"));
                nab.setTarifa(rs.getString("tarifa"));
                nab.setTarifa_n(rs.getString("tarifa_n"));
                nab.setTime(rs.getString("time"));
                nab.setCenaRegularProdazna(rs.getDouble("cena"));
                list.add(nab);
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }

        return list;
    }

    /**
     * Reports whether any row has this dateProd.
     */
    public boolean checkIfDateHasPromet(int date) {
        boolean check = false;
        String query = "select sifraArt from KARTICA where dateprod = "
                + date;
        try {
            rs = st.executeQuery(query);
            // Each row sets the flag again, so the loop only needs to run once; it returns false
            // when there are no rows or the query fails.
            while (rs.next()) {
                check = true;
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return check;
    }

    /**
     * Flags every row of the given dateProd as zatvoren, which checkZatvoren then reads back. A
     * failure is only printed, so the caller cannot tell whether the update happened.
     */
    public void setZatvoren(int date) {
        String query = "update KARTICA set zatvoren = ? where dateProd = " + date;

        try {
            // This local st hides the field st. The batch holds the single parameterised update.
            PreparedStatement st = con.prepareStatement(query);
            st.setBoolean(1, true);
            st.addBatch();
            st.executeBatch();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /*
     * Reads rows of the KARTICA table and turns them into Kartica objects for the sales, storno,
     * fiscal and DBF reports. Each method builds one SQL query, sometimes with a bound parameter,
     * walks the result set, copies chosen columns into a new Kartica through its setters, and returns
     * the list. Most sales queries share one filter: the given dateProd, marker false, no storno,
     * surovina false or null, and tipDokument '20' or '23'. The fiscal variants also require isFiscal
     * true. getDBFAnalitika calls getIzvestajByDateForDBF once for each date it finds in a range.
     */
    /**
     * Returns rows whose brDokOdDob starts with the given text, have dateProd 0, and have
     * tipDokument '03' or '06'. Rows come newest dateVnes first, then by brojDok descending, then
     * by id.
     */
    public ArrayList<Kartica> sortKarticaByBrDokOdDob(String brDokOdDob) {
        ArrayList<Kartica> list = new ArrayList<Kartica>();
        String query = "select * from KARTICA"
                + " where brDokOdDob"
                + " like ?"
                + " and dateProd = " + 0
                + " and (tipDokument = '03' or tipDokument = '06')"
                + " order by dateVnes desc, brojDok desc, id asc";
        try {
            PreparedStatement ps = st.getConnection().prepareStatement(query);
            // The appended % turns LIKE into a prefix match: "12" finds "123" and "12/A". An empty
            // argument matches every non-null brDokOdDob, and any % or _ in the argument also acts
            // as a wildcard.
            ps.setString(1, brDokOdDob + "%");
            rs = ps.executeQuery();
            while (rs.next()) {
                // Fields not set below keep whatever this constructor call gives them.
                Kartica nab = new Kartica(0,"0","","",0.0,"",0,0,0.0,"",0,"",0.0,0,"","",0.0,0.0,"","",0,false,0.0,0.0,0.0,0.0,"",0.0,0.0,0.0,"", 0.00);
                nab.setSifraArt(rs.getString("sifraArt"));
                nab.setName(rs.getString("name"));
                nab.setKolicina(rs.getDouble("kolicina"));
                nab.setEdinicaMerka(rs.getString("edinicaMerka"));
                nab.setDateVnes(rs.getInt("dateVnes"));
                nab.setKomitent(rs.getString("komitent"));
                nab.setBrojDok(rs.getString("brojDok"));
                nab.setOrgEdinica(rs.getString("orgEdinica"));
                // The row's id column is stored as the faktura id.
                nab.setFakturaId(rs.getInt("id"));
                nab.setKolicinaProd(rs.getDouble("kolicinaProd"));
                nab.setDateProd(rs.getInt("dateProd"));
                nab.setStorno(rs.getString("storno"));
                nab.setTotalCenaDDV(rs.getDouble("totalCenaDDV"));
                nab.setPopis(rs.getString("popis"));
                nab.setBrDokOdDOb(rs.getString("brDokOdDob"));
                nab.setTipDokument(rs.getString("tipDokument"));
                nab.setTotalCena(rs.getDouble("totalCena"));
                nab.setTarifa(rs.getString("tarifa"));
                nab.setTarifa_n(rs.getString("tarifa_n"));
                nab.setTime(rs.getString("time"));
                // The cena column fills the regular selling price here, while the report methods
                // below put it into the discounted price.
                nab.setCenaRegularProdazna(rs.getDouble("cena"));
                list.add(nab);
            }
            ps.close();
        } catch (SQLException throwables) {
            // On failure the error is only printed, and the caller gets the rows read so far,
            // which may be none.
            throwables.printStackTrace();
        }
        return list;
    }
    /**
     * Lists every sale line for one dateProd that passes the shared sales filter, ordered by
     * smetkaBr, with the columns a report row needs.
     */
    public ArrayList<Kartica> getIzvestajByDate(int date) {
        ArrayList<Kartica> list = new ArrayList<>();
        // Both a NULL and an empty storno count as "not cancelled" here.
        String query = "select * from KARTICA where dateProd = " + date + " and marker = false and (storno is null or storno = '') and (surovina = false or surovina is null) and (tipDokument = '20' or tipDokument = '23') order by smetkaBr asc";
        try {
            rs = st.executeQuery(query);
            while (rs.next()) {
                Kartica kartica = new Kartica(0, "0","","",0.0,"",0,0,0.0,"",0,"",0.0,0,"","",0.0,0.0,"","",0,false,0.0,0.0,0.0,0.0,"",0.0,0.0,0.0,"", 0.00);
                kartica.setSifraArt(rs.getString("sifraArt"));
                kartica.setName(rs.getString("name"));
                kartica.setPopust(rs.getInt("popust"));
                kartica.setCenaWithPopustProdazna(rs.getDouble("cena"));
                kartica.setKolicinaProd(rs.getDouble("kolicinaProd"));
                kartica.setTotal(rs.getDouble("total"));
                kartica.setDateProd(rs.getInt("dateProd"));
                kartica.setSmetkaBr(rs.getInt("smetkaBr"));
                kartica.setStorno(rs.getString("storno"));
                kartica.setRabotnik(rs.getString("rabotnik"));
                kartica.setFiscal(rs.getBoolean("isFiscal"));
                kartica.setTime(rs.getString("time"));
                kartica.setSurovina(rs.getBoolean("surovina"));
                kartica.setPopis(rs.getString("popis"));
                kartica.setSector(rs.getString("sector"));
                kartica.setMasaID(rs.getInt("masaID"));
                // Called only after sector and masaID have been copied from the row.
                kartica.setSectorIdCombined();

                list.add(kartica);
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return list;
    }
    /**
     * Builds one summary row per article for printing, instead of one row per sale line. Rows pass
     * the same filter as getIzvestajByDate.
     */
    public ArrayList<Kartica> getIzvestajSumForPrint(int date) {
        ArrayList<Kartica> list = new ArrayList<>();
        // Grouping by isFiscal as well as sifraArt and name gives an article sold both fiscally
        // and non-fiscally two rows. AVG(cena) is a plain mean over lines, not weighted by
        // quantity: prices 100 (qty 1) and 80 (qty 3) give 90, not 85. Rows are ordered by
        // revenue, highest first, and ties are broken by name.
        String query = ""
                + "SELECT "
                + "  sifraArt, "
                + "  name, "
                + "  isFiscal, "
                + "  SUM(kolicinaProd) AS kolicinaProd, "
                + "  SUM(total) AS total, "
                + "  AVG(cena) AS cena "
                + "FROM KARTICA "
                + "WHERE dateProd = " + date + " "
                + "  AND marker = false "
                + "  AND (storno IS NULL OR storno = '') "
                + "  AND (surovina = false OR surovina IS NULL) "
                + "  AND (tipDokument = '20' OR tipDokument = '23') "
                + "GROUP BY sifraArt, name, isFiscal "
                + "ORDER BY SUM(total) DESC, name";
        try {
            rs = st.executeQuery(query);
            while (rs.next()) {
                Kartica kartica = new Kartica(0, "0","","",0.0,"",0,0,0.0,"",0,"",0.0,0,"","",0.0,0.0,"","",0,false,0.0,0.0,0.0,0.0,"",0.0,0.0,0.0,"", 0.00);
                kartica.setSifraArt(rs.getString("sifraArt"));
                kartica.setName(rs.getString("name"));
                kartica.setFiscal(rs.getBoolean("isFiscal"));
                kartica.setKolicinaProd(rs.getDouble("kolicinaProd"));
                kartica.setTotal(rs.getDouble("total"));
                // The averaged price goes into the discounted-price field.
                kartica.setCenaWithPopustProdazna(rs.getDouble("cena"));

                list.add(kartica);
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return list;
    }
    /**
     * Builds the per-article DBF rows for one date. It first reads every distinct sifraArt in the
     * whole table, then runs one grouped query per article. Articles with no rows on that date add
     * nothing.
     */
    public ArrayList<Kartica> getIzvestajByDateForDBF(int date) {
        ArrayList<Kartica> list = new ArrayList<>();

        //sifraList:
        ArrayList<String> sifriList = new ArrayList<>();
        String sifraQuery = "select distinct sifraArt from KARTICA";
        try {
            // All article codes are read into a list before the loop, so rs3 is not needed while
            // the per-article queries run.
            rs3 = st3.executeQuery(sifraQuery);
            while ( rs3.next()) {
                String sifra = rs3.getString("sifraArt");
                sifriList.add(sifra);
            }

            //use sifraList:
            for (String s : sifriList) {
                // A row counts if it was sold on the date and is not surovina, or if it was
                // entered (dateVnes) on the date, and has no storno (NULL or empty). The sums
                // merge only rows that agree on every grouped column. For example, two lines
                // differing only in smetkaBr stay separate.
                String query = "select name, tarifa, tarifa_n, cena, popis, popust, tipDokument, edCenaDDV, komitent, brojDok, isFiscal, smetkaBr, redenBroj, " +
                                    "sum(totalCena) as nabavnaBezDDV, " +
                                    "sum(kolicina) as nabavnaKolicina, " +
                                    "sum(kolicinaProd) as totalKolicina, " +
                                    "sum(total) as periodTotal, " +
                                    "sum(totalCenaDDV) as rashodTotal " +
                                "from KARTICA where " +
                                        "((dateProd = " + date + " and (surovina = false or surovina is null)) or dateVnes = " + date + ") " +
                                        "and (storno is null or storno = '') and sifraArt = ? group by brojDok, redenBroj, tarifa, tarifa_n, name, cena, popis, popust, tipDokument, edCenaDDV, komitent, isFiscal, smetkaBr";
                PreparedStatement ps = st.getConnection().prepareStatement(query);
                // A NULL sifraArt from the list binds as NULL, and "sifraArt = NULL" matches no
                // row in SQL.
                ps.setString(1, s);
                rs = ps.executeQuery();
                while (rs.next()) {
                    Kartica kartica = new Kartica(0, "0","","",0.0,"",0,0,0.0,"",0,"",0.0,0,"","",0.0,0.0,"","",0,false,0.0,0.0,0.0,0.0,"",0.0,0.0,0.0,"", 0.00);
                    // The code comes from the loop variable, because sifraArt is not among the
                    // selected columns.
                    kartica.setSifraArt(s);
                    kartica.setRedenBroj(rs.getInt("redenBroj"));
                    kartica.setName(rs.getString("name"));
                    kartica.setPopust(rs.getInt("popust"));
                    kartica.setCenaWithPopustProdazna(rs.getDouble("cena"));
                    // The four sums map as follows: kolicinaProd goes to sold quantity, kolicina
                    // to quantity, total to total, and totalCenaDDV to TotalCenaDDV.
                    kartica.setKolicinaProd(rs.getDouble("totalKolicina"));
                    kartica.setKolicina(rs.getDouble("nabavnaKolicina"));
                    kartica.setTotal(rs.getDouble("periodTotal"));
                    kartica.setTotalCenaDDV(rs.getDouble("rashodTotal"));

                    kartica.setTipDokument(rs.getString("tipDokument"));
                    kartica.setEdCenaDDV(rs.getDouble("edCenaDDV"));

                    kartica.setTarifa(rs.getString("tarifa"));
                    kartica.setTarifa_n(rs.getString("tarifa_n"));

                    kartica.setBrojDok(rs.getString("brojDok"));
                    kartica.setKomitent(rs.getString("komitent"));

                    // Both dates are set to the requested date, whichever of the two conditions
                    // the row actually matched.
                    kartica.setDateVnes(date);
                    kartica.setDateProd(date);
                    kartica.setSmetkaBr(rs.getInt("smetkaBr"));
                    kartica.setFiscal(rs.getBoolean("isFiscal"));
                    kartica.setPopis(rs.getString("popis"));

                    list.add(kartica);

                }
                ps.close();
            }

        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return list;
    }
    /**
     * Returns, for each date in [fromDate, toDate], the DBF rows of getIzvestajByDateForDBF, keyed
     * by that date. Both bounds are inclusive, and dates are compared as plain ints.
     */
    public Map<Integer, ArrayList<Kartica>> getDBFAnalitika(int fromDate, int toDate) {
        List<Integer> datesList = new ArrayList<>();
        Map<Integer, ArrayList<Kartica>> map = new HashMap<>();
        String datesQuery = "select distinct dateVnes, dateProd from KARTICA"
                + " where ((dateProd >= "+ fromDate + " and dateProd <= " + toDate + ") or (dateVnes >= " + fromDate + " and dateVnes <= " + toDate + ")) ";

        try {
            // The date query runs on st2 so it does not disturb the statements that
            // getIzvestajByDateForDBF uses.
            rs2 = st2.executeQuery(datesQuery);
            while (rs2.next()) {
                int dateVnes = rs2.getInt("dateVnes");
                int dateProd = rs2.getInt("dateProd");
                // A date is kept only from rows where the other date is 0. The pair (0, 20240105)
                // yields the dateProd, (20240105, 0) yields the dateVnes, and a pair with both
                // dates non-zero yields nothing. A row with both dates 0 adds 0 twice.
                if (dateVnes == 0) datesList.add(dateProd);
                if (dateProd == 0) datesList.add(dateVnes);
            }

            // The same date can appear more than once, for example from (0, 5) and (5, 0). It is
            // then queried again, and map.put keeps the last list.
            for (int date : datesList) {
                ArrayList<Kartica> list = getIzvestajByDateForDBF(date);
                map.put(date, list);
            }

            return map;
        } catch (SQLException throwables) {
            // Unlike the other methods, a failure here is rethrown unchecked, so the caller gets
            // no partial map.
            throw new RuntimeException(throwables);
        }
    }
    /**
     * Like getIzvestajByDate, but it keeps only isFiscal rows and has no tipDokument condition, so
     * any document type with a dateProd on that day qualifies.
     */
    public ArrayList<Kartica> getFiscalIzvestajByDate(int date) {
        ArrayList<Kartica> list = new ArrayList<>();
        String query = "select * " +
                        "from KARTICA" +
                        " where " +
                        "dateProd = " + date +
                        " and marker = false " +
                        "and (storno is null or storno = '') " +
                        "and isFiscal = true " +
                        "and (surovina = false or surovina is null) " +
                        "order by smetkaBr asc";
        try {
            rs = st.executeQuery(query);
            while (rs.next()) {
                Kartica art = new Kartica(0, "0","","",0.0,"",0,0,0.0,"",0,"",0.0,0,"","",0.0,0.0,"","",0,false,0.0,0.0,0.0,0.0,"",0.0,0.0,0.0,"", 0.00);
                art.setSifraArt(rs.getString("sifraArt"));
                art.setName(rs.getString("name"));
                art.setPopust(rs.getInt("popust"));
                art.setCenaWithPopustProdazna(rs.getDouble("cena"));
                art.setKolicinaProd(rs.getDouble("kolicinaProd"));
                art.setTotal(rs.getDouble("total"));
                art.setDateProd(rs.getInt("dateProd"));
                art.setSmetkaBr(rs.getInt("smetkaBr"));
                art.setStorno(rs.getString("storno"));
                art.setRabotnik(rs.getString("rabotnik"));
                art.setFiscal(rs.getBoolean("isFiscal"));
                art.setTime(rs.getString("time"));
                art.setSector(rs.getString("sector"));
                art.setMasaID(rs.getInt("masaID"));
                art.setSectorIdCombined();

                list.add(art);
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return list;
    }
    /**
     * Lists one worker's (rabotnik) sale lines for a date, with fiscal rows before non-fiscal ones
     * and then by smetkaBr.
     */
    public ArrayList<Kartica> getIzvestajByDateAndKelner(int date, String kelner) {
        ArrayList<Kartica> list = new ArrayList<>();
        // queryMETA uses the full sales filter. queryBETA also requires isFiscal true and accepts
        // tipDokument '20' only.
        String queryMETA = "select * from KARTICA where dateProd = " + date + " and rabotnik = ? and marker = false and (storno is null or storno = '') and (surovina = false or surovina is null) and (tipDokument = '20' or tipDokument = '23') order by isFiscal desc, smetkaBr asc";
        String queryBETA = "select * from KARTICA where dateProd = " + date + " and rabotnik = ? and marker = false and (storno is null or storno = '') and isFiscal = true and (surovina = false or surovina is null) and tipDokument = '20' order by isFiscal desc, smetkaBr asc";
        try {
            PreparedStatement ps;
            // Only users whose prioritet is above 7 get queryMETA. Everyone else sees only fiscal
            // '20' lines.
            if (Main.user.prioritet > 7) ps = st.getConnection().prepareStatement(queryMETA);
            else ps = st.getConnection().prepareStatement(queryBETA);
            // The worker name is bound as a parameter, while the date is written into the query
            // text.
            ps.setString(1, kelner);
            rs = ps.executeQuery();
            while (rs.next()) {
                Kartica kartica = new Kartica(0, "0","","",0.0,"",0,0,0.0,"",0,"",0.0,0,"","",0.0,0.0,"","",0,false,0.0,0.0,0.0,0.0,"",0.0,0.0,0.0,"", 0.00);
                kartica.setSifraArt(rs.getString("sifraArt"));
                kartica.setName(rs.getString("name"));
                kartica.setPopust(rs.getInt("popust"));
                kartica.setCenaWithPopustProdazna(rs.getDouble("cena"));
                // The same cena column fills both the discounted and the regular price.
                kartica.setCenaRegularProdazna(rs.getDouble("cena"));
                kartica.setKolicinaProd(rs.getDouble("kolicinaProd"));
                kartica.setTotal(rs.getDouble("total"));
                kartica.setDateProd(rs.getInt("dateProd"));
                kartica.setSmetkaBr(rs.getInt("smetkaBr"));
                kartica.setStorno(rs.getString("storno"));
                kartica.setRabotnik(rs.getString("rabotnik"));
                kartica.setFiscal(rs.getBoolean("isFiscal"));
                kartica.setTime(rs.getString("time"));
                kartica.setSector(rs.getString("sector"));
                kartica.setMasaID(rs.getInt("masaID"));
                kartica.setSectorIdCombined();

                list.add(kartica);
            }
            ps.close();
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return list;
    }

    /**
     * Always applies the narrower fiscal-only, tipDokument '20' filter, whatever the user's
     * prioritet.
     */
    public ArrayList<Kartica> getFiscalIzvestajByDateAndKelner(int date, String kelner) {
        ArrayList<Kartica> list = new ArrayList<>();
        String query = "select * from KARTICA where dateProd = "
                + date + " and rabotnik = ? and marker = false and isFiscal = true and (storno is null or storno = '') and (surovina = false or surovina is null) and tipDokument = '20' order by isFiscal desc, smetkaBr asc";
        try {
            PreparedStatement ps = st.getConnection().prepareStatement(query);
            ps.setString(1, kelner);
            rs = ps.executeQuery();
            while (rs.next()) {
                Kartica art = new Kartica(0, "0","","",0.0,"",0,0,0.0,"",0,"",0.0,0,"","",0.0,0.0,"","",0,false,0.0,0.0,0.0,0.0,"",0.0,0.0,0.0,"", 0.00);
                art.setSifraArt(rs.getString("sifraArt"));
                art.setName(rs.getString("name"));
                art.setPopust(rs.getInt("popust"));
                art.setCenaWithPopustProdazna(rs.getDouble("cena"));
                art.setCenaRegularProdazna(rs.getDouble("cena"));
                art.setKolicinaProd(rs.getDouble("kolicinaProd"));
                art.setTotal(rs.getDouble("total"));
                art.setDateProd(rs.getInt("dateProd"));
                art.setSmetkaBr(rs.getInt("smetkaBr"));
                art.setStorno(rs.getString("storno"));
                art.setRabotnik(rs.getString("rabotnik"));
                art.setFiscal(rs.getBoolean("isFiscal"));
                art.setTime(rs.getString("time"));
                art.setSector(rs.getString("sector"));
                art.setMasaID(rs.getInt("masaID"));
                art.setSectorIdCombined();

                list.add(art);
            }
            ps.close();
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return list;
    }
    /**
     * Returns the lines of one bill (smetkaBr) on one date, with the same prioritet-based choice
     * between the full and the fiscal-only filter as getIzvestajByDateAndKelner.
     */
    public ArrayList<Kartica> getIzvestajByDateAndSmetkaBr(int date, int smetkaBr) {
        ArrayList<Kartica> list = new ArrayList<>();
        String queryMETA = "select * from KARTICA where dateProd = " + date + " and smetkaBr = " + smetkaBr + " and marker = false and (storno is null or storno = '') and (surovina = false or surovina is null) and (tipDokument = '20' or tipDokument = '23') order by isFiscal desc, smetkaBr asc";
        String queryBETA = "select * from KARTICA where dateProd = " + date + " and smetkaBr = " + smetkaBr + " and marker = false and (storno is null or storno = '') and isFiscal = true and (surovina = false or surovina is null) and tipDokument = '20' order by isFiscal desc, smetkaBr asc";
        try {
            // The threshold 7 and the two queries match those used in getIzvestajByDateAndKelner.
            if (Main.user.prioritet > 7) rs = st.executeQuery(queryMETA);
            else rs = st.executeQuery(queryBETA);
            while (rs.next()) {
                Kartica kartica = new Kartica(0, "0","","",0.0,"",0,0,0.0,"",0,"",0.0,0,"","",0.0,0.0,"","",0,false,0.0,0.0,0.0,0.0,"",0.0,0.0,0.0,"", 0.00);
                kartica.setSifraArt(rs.getString("sifraArt"));
                kartica.setName(rs.getString("name"));
                kartica.setPopust(rs.getInt("popust"));
                kartica.setCenaWithPopustProdazna(rs.getDouble("cena"));
                kartica.setKolicinaProd(rs.getDouble("kolicinaProd"));
                kartica.setTotal(rs.getDouble("total"));
                kartica.setDateProd(rs.getInt("dateProd"));
                kartica.setSmetkaBr(rs.getInt("smetkaBr"));
                kartica.setStorno(rs.getString("storno"));
                kartica.setRabotnik(rs.getString("rabotnik"));
                kartica.setFiscal(rs.getBoolean("isFiscal"));
                kartica.setTime(rs.getString("time"));
                kartica.setSector(rs.getString("sector"));
                kartica.setMasaID(rs.getInt("masaID"));
                kartica.setSectorIdCombined();

                list.add(kartica);
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return list;
    }
    /**
     * Same bill lookup, but always with the fiscal-only '20' filter.
     */
    public ArrayList<Kartica> getFiscalIzvestajByDateAndSmetkaBr(int date, int smetkaBr) {
        ArrayList<Kartica> list = new ArrayList<>();
        String query = "select * from KARTICA where dateProd = " + date + " and smetkaBr = " + smetkaBr + " and marker = false and (storno is null or storno = '') and isFiscal = true and (surovina = false or surovina is null) and tipDokument = '20' order by isFiscal desc, smetkaBr asc";
        try {
            rs = st.executeQuery(query);
            while (rs.next()) {
                Kartica art = new Kartica(0, "0","","",0.0,"",0,0,0.0,"",0,"",0.0,0,"","",0.0,0.0,"","",0,false,0.0,0.0,0.0,0.0,"",0.0,0.0,0.0,"", 0.00);
                art.setSifraArt(rs.getString("sifraArt"));
                art.setName(rs.getString("name"));
                art.setPopust(rs.getInt("popust"));
                art.setCenaWithPopustProdazna(rs.getDouble("cena"));
                art.setKolicinaProd(rs.getDouble("kolicinaProd"));
                art.setTotal(rs.getDouble("total"));
                art.setDateProd(rs.getInt("dateProd"));
                art.setSmetkaBr(rs.getInt("smetkaBr"));
                art.setStorno(rs.getString("storno"));
                art.setRabotnik(rs.getString("rabotnik"));
                art.setFiscal(rs.getBoolean("isFiscal"));
                art.setTime(rs.getString("time"));
                art.setSector(rs.getString("sector"));
                art.setMasaID(rs.getInt("masaID"));
                art.setSectorIdCombined();

                list.add(art);
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return list;
    }
    /**
     * Lists cancelled lines for a date, meaning those with storno exactly 's', across all document
     * types.
     */
    public ArrayList<Kartica> getStornoByDate(int date) {
        ArrayList<Kartica> list = new ArrayList<>();
        // Rows with any other non-empty storno value are left out, as are the rows whose storno is
        // NULL or empty that the sales reports return.
        String query = "select * from KARTICA where dateProd = " + date + " and marker = false and storno = 's' and (surovina = false or surovina is null) order by isFiscal desc, smetkaBr asc";
        try {
            rs = st.executeQuery(query);
            while (rs.next()) {
                Kartica art = new Kartica(0, "0","","",0.0,"",0,0,0.0,"",0,"",0.0,0,"","",0.0,0.0,"","",0,false,0.0,0.0,0.0,0.0,"",0.0,0.0,0.0,"", 0.00);
                art.setName(rs.getString("name"));
                art.setPopust(rs.getInt("popust"));
                art.setCenaWithPopustProdazna(rs.getDouble("cena"));
                art.setKolicinaProd(rs.getDouble("kolicinaProd"));
                art.setTotal(rs.getDouble("total"));
                art.setDateProd(rs.getInt("dateProd"));
                art.setSmetkaBr(rs.getInt("smetkaBr"));
                art.setStorno(rs.getString("storno"));
                art.setRabotnik(rs.getString("rabotnik"));
                // Unlike the sales reports, time, sector and masaID are not copied, and
                // setSectorIdCombined is not called.
                art.setFiscal(rs.getBoolean("isFiscal"));

                list.add(art);
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return list;
    }
    /*
     * Reads daily and date-range sales, discount and staff summaries from the KARTICA and SMETKA
     * tables, plus the ARTIKLI price list. Every method builds SQL from its arguments and runs it
     * through one of three shared Statement fields, or through a PreparedStatement opened on the same
     * connection. It then maps the rows into Kartica, Artikli or Kelner objects, or into a single
     * total. Nested lookups use st for the outer rows, st2 for the inner rows and st3 for a third
     * level, each with its own ResultSet field, so an inner query never replaces the outer cursor.
     * Integer dates and bill numbers are written straight into the SQL text, while names and codes are
     * bound as parameters.
     */

    /**
     * Returns every non-fiscal KARTICA row sold on date whose surovina is false or null, storno
     * rows included, one Kartica per row. On an SQLException the stack trace is printed and the
     * rows already added are returned, so the list may be partial.
     */
    public ArrayList<Kartica> sortIspratniciByDate(int date){
        ArrayList<Kartica> list = new ArrayList<>();
        String sort = "select * from KARTICA where dateProd = "+date+" and (surovina = false or surovina is null) and isFiscal = false";
        try {
            rs = st.executeQuery(sort);
            while (rs.next()){
                // The long constructor only seeds placeholder values; only the fields set below
                // carry data from the row, so other getters return these zeros and empty strings.
                Kartica art = new Kartica(0, "0", "", "", 0.0, "", 0, 0, 0.0, "", 0, "", 0.0, 0, "", "", 0.0, 0.0, "",
                        "", 0, false, 0.0, 0.0, 0.0, 0.0, "", 0.0, 0.0, 0.0, "", 0.0);
                art.setSifraArt(rs.getString("sifraArt"));
                art.setName(rs.getString("name"));
                art.setKolicinaProd(rs.getDouble("kolicinaProd"));
                art.setTotal(rs.getDouble("total"));
                art.setDateProd(rs.getInt("dateProd"));
                art.setSmetkaBr(rs.getInt("smetkaBr"));
                art.setStorno(rs.getString("storno"));
                art.setPopust(rs.getInt("popust"));
                // The row's cena column is stored as cenaWithPopustProdazna, so readers of this
                // list find the price there.
                art.setCenaWithPopustProdazna(rs.getDouble("cena"));
                art.setFiscal(rs.getBoolean("isFiscal"));
                art.setRabotnik(rs.getString("rabotnik"));
                art.setFakturaBr(rs.getInt("fakturaBr"));
                list.add(art);
            }
        }catch (SQLException e){
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Reads SMETKA instead of KARTICA and keeps only rows flagged storno for the date, in id
     * order, one Artikli per row. Errors are printed and a possibly partial list is returned.
     */
    public ArrayList<Artikli> getStornoRecordsByDate(int date){
        ArrayList<Artikli> list = new ArrayList<>();
        String query = "select * from SMETKA where date = "+date+" and storno = true order by id";
        try {
            Artikli art;
            rs = st.executeQuery(query);
            while (rs.next()){
                art = new Artikli(0, "", 0, "", 0, "", 0.0, "", "", 0.0, 0.0, "", "", "", false, "", "", "", 0,
                        "", "");
                art.setName(rs.getString("name"));
                art.setCena(rs.getDouble("cena"));
                art.setKolicina(rs.getDouble("kolicina"));
                art.setKelner(rs.getString("kelner"));
                art.setTotal(rs.getDouble("total"));
                // The integer date becomes its decimal string, e.g. 12345678 turns into
                // "12345678", before it is stored as dateVnes.
                art.setDateVnes(String.valueOf(rs.getInt("date")));
                art.setTime(rs.getString("time"));
                art.setTarifaProdazna(rs.getString("tarifa"));
                art.setCode(rs.getString("sifra"));
                art.setMkProduct(rs.getBoolean("mkProduct"));
                art.setSector(rs.getString("sector"));
                art.setMasaId(rs.getInt("masaId"));
                art.setRedenBr(rs.getInt("redenBr"));
                art.setMarker(rs.getString("marker"));
                art.setPunkt(rs.getString("punkt"));
                list.add(art);
            }
        }catch (SQLException e){e.printStackTrace();}
        return list;
    }
    /**
     * Sums the day's fiscal, non-card totals for rows that are unmarked, not storno (empty or
     * null) and have surovina false or null. With sumFakturi, sumPaycard and sumPaycardFakturi it
     * splits those rows by isFiscal and paycard, a null paycard counting as non-card; rows whose
     * isFiscal is null fall into none of the four. SQLException goes to the caller.
     */
    public double sumRegular(int date) throws SQLException {
        double tot = 0.0;
        String query = "select sum(total) as total from KARTICA where dateProd = "+date+" and marker = false and isFiscal = true and (paycard = false or paycard is null) and (storno = '' or storno is null) and (surovina = false or surovina is null)";
       rs = st.executeQuery(query);
        // SUM over no rows still returns one row holding NULL, which getDouble reads as 0.0. The
        // loop therefore runs exactly once and assigns rather than accumulates, and an empty day
        // yields roundUp of 0.0.
        while (rs.next()){
            tot = roundUp(rs.getDouble("total"));
        }
        return tot;
    }
    /**
     * Same filter as sumRegular for one rabotnik bound as a parameter; try-with-resources closes
     * the PreparedStatement, and with it rs, before returning.
     */
    public double sumRegularByUser(int date, String kelner) throws SQLException {
        double tot = 0.0;
        String query = "select sum(total) as total from KARTICA where dateProd = "+date+" and rabotnik = ? and marker = false and isFiscal = true and (paycard = false or paycard is null) and (storno = '' or storno is null) and (surovina = false or surovina is null)";
        try (PreparedStatement ps = st.getConnection().prepareStatement(query)) {
            ps.setString(1, kelner);
            rs = ps.executeQuery();
            while (rs.next()){
                tot = roundUp(rs.getDouble("total"));
            }
        }
        return tot;
    }
    /**
     * Same as sumRegular restricted to bill smetkaBr = broj on that day.
     */
    public double sumRegularByNumber(int date, int broj) throws SQLException {
        double tot = 0.0;
        String query = "select sum(total) as total from KARTICA where dateProd = "+date+" and smetkaBr = "+broj+" and marker = false and isFiscal = true and (paycard = false or paycard is null) and (storno = '' or storno is null) and (surovina = false or surovina is null)";
        rs = st.executeQuery(query);
        while (rs.next()){
            tot = roundUp(rs.getDouble("total"));
        }
        return tot;
    }
    /**
     * Non-fiscal counterpart of sumRegular: isFiscal = false, paycard false or null.
     */
    public double sumFakturi(int date) throws SQLException {
        double tot = 0.0;
        String query = "select sum(total) as total from KARTICA where dateProd = "+date+" and marker = false and isFiscal = false and (paycard = false or paycard is null) and (storno = '' or storno is null) and (surovina = false or surovina is null)";
        rs = st.executeQuery(query);
        while (rs.next()){
            tot = roundUp(rs.getDouble("total"));
        }
        return tot;
    }
    /**
     * sumFakturi restricted to one rabotnik, bound as a parameter.
     */
    public double sumFakturiByUser(int date, String kelner) throws SQLException {
        double tot = 0.0;
        String query = "select sum(total) as total from KARTICA where dateProd = "+date+" and rabotnik = ? and marker = false and isFiscal = false and (paycard = false or paycard is null) and (storno = '' or storno is null) and (surovina = false or surovina is null)";
        try (PreparedStatement ps = st.getConnection().prepareStatement(query)) {
            ps.setString(1, kelner);
            rs = ps.executeQuery();
            while (rs.next()){
                tot = roundUp(rs.getDouble("total"));
            }
        }
        return tot;
    }
    /**
     * sumFakturi restricted to one bill number.
     */
    public double sumFakturiByNumber(int date, int broj) throws SQLException {
        double tot = 0.0;
        String query = "select sum(total) as total from KARTICA where dateProd = "+date+" and smetkaBr = "+broj+" and marker = false and isFiscal = false and (paycard = false or paycard is null) and (storno = '' or storno is null) and (surovina = false or surovina is null)";
        rs = st.executeQuery(query);
        while (rs.next()){
            tot = roundUp(rs.getDouble("total"));
        }
        return tot;
    }
    /**
     * Card-paid fiscal total: requires paycard = true, so rows with a null paycard never count
     * here.
     */
    public double sumPaycard(int date) throws SQLException {
        double tot = 0.0;
        String query = "select sum(total) as total from KARTICA where dateProd = "+date+" and marker = false and isFiscal = true and paycard = true and (storno = '' or storno is null) and (surovina = false or surovina is null)";
        rs = st.executeQuery(query);
        while (rs.next()){
            tot = roundUp(rs.getDouble("total"));
        }
        return tot;
    }
    /**
     * Card-paid non-fiscal total for the day, same exclusions as the other daily sums.
     */
    public double sumPaycardFakturi(int date) throws SQLException {
        double tot = 0.0;
        String query = "select sum(total) as total from KARTICA where dateProd = "+date+" and marker = false and isFiscal = false and paycard = true and (storno = '' or storno is null) and (surovina = false or surovina is null)";
        rs = st.executeQuery(query);
        while (rs.next()){
            tot = roundUp(rs.getDouble("total"));
        }
        return tot;
    }
    /**
     * sumPaycard restricted to one rabotnik.
     */
    public double sumPaycardByUser(int date, String kelner) throws SQLException {
        double tot = 0.0;
        String query = "select sum(total) as total from KARTICA where dateProd = "+date+" and rabotnik = ? and marker = false and isFiscal = true and paycard = true and (storno = '' or storno is null) and (surovina = false or surovina is null)";
        try (PreparedStatement ps = st.getConnection().prepareStatement(query)) {
            ps.setString(1, kelner);
            rs = ps.executeQuery();
            while (rs.next()){
                tot = roundUp(rs.getDouble("total"));
            }
        }
        return tot;
    }
    /**
     * sumPaycardFakturi restricted to one rabotnik.
     */
    public double sumPaycardFakturiByUser(int date, String kelner) throws SQLException {
        double tot = 0.0;
        String query = "select sum(total) as total from KARTICA where dateProd = "+date+" and rabotnik = ? and marker = false and isFiscal = false and paycard = true and (storno = '' or storno is null) and (surovina = false or surovina is null)";
        try (PreparedStatement ps = st.getConnection().prepareStatement(query)) {
            ps.setString(1, kelner);
            rs = ps.executeQuery();
            while (rs.next()){
                tot = roundUp(rs.getDouble("total"));
            }
        }
        return tot;
    }
    /**
     * sumPaycard restricted to one bill number.
     */
    public double sumPaycardByNumber(int date, int broj) throws SQLException {
        double tot = 0.0;
        String query = "select sum(total) as total from KARTICA where dateProd = "+date+" and smetkaBr = "+broj+" and marker = false and isFiscal = true and paycard = true and (storno = '' or storno is null) and (surovina = false or surovina is null)";
        rs = st.executeQuery(query);
        while (rs.next()){
            tot = roundUp(rs.getDouble("total"));
        }
        return tot;
    }
    /**
     * sumPaycardFakturi restricted to one bill number.
     */
    public double sumPaycardFakturiByNumber(int date, int broj) throws SQLException {
        double tot = 0.0;
        String query = "select sum(total) as total from KARTICA where dateProd = "+date+" and smetkaBr = "+broj+" and marker = false and isFiscal = false and paycard = true and (storno = '' or storno is null) and (surovina = false or surovina is null)";
        rs = st.executeQuery(query);
        while (rs.next()){
            tot = roundUp(rs.getDouble("total"));
        }
        return tot;
    }
    /**
     * Totals the day's discount line by line from KARTICA alone, comparing each line's charged
     * total with its own cena column. Unlike the per-user and per-bill variants it ignores
     * isFiscal and paycard and drops rows whose tipDokument is '06'. Rows with a null tipDokument
     * are dropped too, since the <> comparison is unknown for NULL.
     */
    public double sumPopust(int date) throws SQLException {
        double popustTotal = 0.0;
        // Select the sale lines of the day directly from KARTICA.
        String sifraArtQuery = "SELECT sifraArt, total, kolicinaProd, cena FROM KARTICA WHERE dateProd = " + date + " AND (storno = '' OR storno IS NULL) AND (surovina = FALSE OR surovina IS NULL) AND tipDokument <> '06' ORDER BY smetkaBr";
        rs = st.executeQuery(sifraArtQuery);
        while (rs.next()) {
            rs.getString("sifraArt");
            double total = rs.getDouble("total");
            double kolicina = rs.getDouble("kolicinaProd");
            // Zero-quantity lines are skipped because dividing by zero would give an infinite or
            // NaN unit price that would spoil the whole sum.
            if (kolicina == 0) continue;

            // Actual selling price per unit
            double cenaProd = total / kolicina;

            // Regular price from the same KARTICA row
            double cenaRegular = rs.getDouble("cena");

            // Discount for this line
            double discount = (cenaRegular - cenaProd) * kolicina;
            // Per line this equals cena × kolicina − total; e.g. cena 100, kolicina 3, total 270
            // gives unit price 90 and discount (100 − 90) × 3 = 30. A line sold above cena adds a
            // negative amount.
            popustTotal += discount;
        }
        // Math.round returns a long that is widened back to double, so the result is whole, e.g.
        // 29.6 becomes 30.0; the other discount methods use roundUp instead.
        return Math.round(popustTotal);
    }
    /**
     * Splits the integer's digits into 4-2-2 groups joined by dashes plus a midnight time, e.g.
     * 12345678 becomes "1234-56-78 00:00:00". Fewer than eight digits make substring throw
     * StringIndexOutOfBoundsException, and digits past the eighth are ignored.
     */
    private String convertDateToSQL(int intDate) {
        String s = String.valueOf(intDate);
        return s.substring(0,4)+"-"+s.substring(4,6)+"-"+s.substring(6,8)+" 00:00:00";
    }

    /**
     * Computes one rabotnik's discount for the day from the ARTIKLI price list rather than
     * KARTICA's cena. For each sale line it looks up prodcena11 by sifraArt and adds prodcena11 ×
     * kolicinaProd − total. Here there is no isFiscal, tipDokument or zero-quantity filter.
     */
    public double sumPopustByUser(int date, String kelner) throws SQLException {
        double popustTotal = 0.0;
        String sifraArtQuery = "select sifraArt, total, kolicinaProd from KARTICA where dateProd = "+date+" and rabotnik = ? and (storno = '' or storno is null) and (surovina = false or surovina is null) order by smetkaBr";
        try (PreparedStatement ps = st.getConnection().prepareStatement(sifraArtQuery)) {
            ps.setString(1, kelner);
            rs = ps.executeQuery();
            while (rs.next()){
                String sifraArt = rs.getString("sifraArt");
                double cenaPopust = rs.getDouble("total");
                double kolicina = rs.getDouble("kolicinaProd");
                // Run once per sale line, so a day with n lines costs n extra queries.
                String query = "select prodcena11 from ARTIKLI where sifra = ?";
                // The inner statement comes from st2's connection and writes rs2, leaving the
                // outer rs open while it is walked.
                try (PreparedStatement ps2 = st2.getConnection().prepareStatement(query)) {
                    ps2.setString(1, sifraArt);
                    rs2 = ps2.executeQuery();
                    while (rs2.next()){
                        double cenaRegular = rs2.getDouble("prodcena11");
                        // If no ARTIKLI row has this sifra the line adds nothing; if several
                        // match, the line is counted once per match. E.g. prodcena11 50, kolicina
                        // 2, total 90 adds 10.
                        popustTotal += (cenaRegular * kolicina) - cenaPopust;
                    }
                }
            }
        }
        return roundUp(popustTotal);
    }
    /**
     * Per-bill version of sumPopustByUser: the outer query runs on st directly and each line gets
     * the same ARTIKLI lookup through st2's connection.
     */
    public double sumPopustByNumber(int date, int broj) throws SQLException {
        double popustTotal = 0.0;
        String sifraArtQuery = "select sifraArt, total, kolicinaProd from KARTICA where dateProd = "+date+" and smetkaBr = "+broj+" and (storno = '' or storno is null) and (surovina = false or surovina is null) order by smetkaBr";
        rs = st.executeQuery(sifraArtQuery);
        while (rs.next()){
            String sifraArt = rs.getString("sifraArt");
            double cenaPopust = rs.getDouble("total");
            double kolicina = rs.getDouble("kolicinaProd");
            String query = "select prodcena11 from ARTIKLI where sifra = ?";
            try (PreparedStatement ps2 = st2.getConnection().prepareStatement(query)) {
                ps2.setString(1, sifraArt);
                rs2 = ps2.executeQuery();
                while (rs2.next()){
                    double cenaRegular = rs2.getDouble("prodcena11");
                    popustTotal += (cenaRegular * kolicina) - cenaPopust;
                }
            }
        }
        return roundUp(popustTotal);
    }

    /**
     * Sums fiscal, unmarked, non-storno totals over an inclusive dateProd range for codes
     * containing sifra anywhere, so "12" also matches "112" or "1203". An empty sifra matches
     * every non-null code, and % or _ inside sifra act as wildcards. Unlike the daily sums,
     * surovina rows are not excluded. SQLException is rethrown inside a RuntimeException.
     */
    public double sumFiscalFromTo(int startDate, int toDate, String sifra) {
        double tot = 0.0;
        String query = "select sum(total) as total from KARTICA where dateProd >= "+startDate+" and dateProd <= "+toDate+" and marker = false and isFiscal = true and (storno = '' or storno is null) and sifraArt like ?";
        try (PreparedStatement ps = st.getConnection().prepareStatement(query)) {
            ps.setString(1, "%"+sifra+"%");
            rs = ps.executeQuery();
            while (rs.next()){
                // Also prints the raw, unrounded sum to standard output on every call.
                System.out.println(rs.getDouble("total"));
                // Math.round gives a whole number here, e.g. 1234.5 becomes 1235.0.
                tot = Math.round(rs.getDouble("total"));
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        return tot;
    }

    /**
     * Same inclusive range and fiscal filter, also excluding surovina rows, matched by komitent
     * containing client.
     */
    public double sumFiscalFromToByClient(int startDate, int toDate, String client) {
        double tot = 0.0;
        String query = "select sum(total) as total from KARTICA where dateProd >= "+startDate+" and dateProd <= "+toDate+" and marker = false and isFiscal = true and (storno = '' or storno is null) and (surovina = false or surovina is null) and komitent like ?";
        try (PreparedStatement ps = st.getConnection().prepareStatement(query)) {
            ps.setString(1, "%"+client+"%");
            rs = ps.executeQuery();
            while (rs.next()){
                tot = Math.round(rs.getDouble("total"));
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        return tot;
    }

    /**
     * Sums totalCenaDDV instead of total, filters on dateVnes rather than dateProd, and applies no
     * fiscal, marker or storno condition; sifra is matched as a substring.
     */
    public double sumRashodFromToBySifra(int startDate, int toDate, String sifra) {
        double tot = 0.0;
        String query = "select sum(totalCenaDDV) as total from KARTICA where dateVnes >= "+startDate+" and dateVnes <= "+toDate+" and sifraArt like ?";
        try (PreparedStatement ps = st.getConnection().prepareStatement(query)) {
            ps.setString(1, "%"+sifra+"%");
            rs = ps.executeQuery();
            while (rs.next()){
                tot = Math.round(rs.getDouble("total"));
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        return tot;
    }

    public double sumRashodFromToByClient(int startDate, int toDate, String client) {
        double tot = 0.0;
        String query = "select sum(totalCenaDDV) as total from KARTICA where dateVnes >= "+startDate+" and dateVnes <= "+toDate+" and lower(komitent) like lower(?) or upper(komitent) like upper(?) and dateProd is null";
        // Both placeholders receive the same %client% pattern, one compared in lower case and one
        // in upper case.
        try (PreparedStatement ps = st.getConnection().prepareStatement(query)) {
            ps.setString(1, "%"+client+"%");
            ps.setString(2, "%"+client+"%");
            rs = ps.executeQuery();
            while (rs.next()){
                tot = Math.round(rs.getDouble("total"));
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        return tot;
    }


    /**
     * Non-fiscal counterpart of sumFiscalFromTo that also excludes surovina rows.
     */
    public double sumFakturiFromTo(int startDate, int toDate, String sifra) {
        double tot = 0.0;
        String query = "select sum(total) as total from KARTICA where dateProd >= "+startDate+" and dateProd <= "+toDate+" and marker = false and isFiscal = false and (storno is null or storno = '')and (surovina = false or surovina is null) and sifraArt like ?";
        try (PreparedStatement ps = st.getConnection().prepareStatement(query)) {
            ps.setString(1, "%"+sifra+"%");
            rs = ps.executeQuery();
            while (rs.next()){
                tot = Math.round(rs.getDouble("total"));
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        return tot;
    }

    /**
     * Non-fiscal range total by client; here only a null storno counts as not cancelled, so rows
     * whose storno is an empty string are left out.
     */
    public double sumFakturiFromToByClient(int startDate, int toDate, String client) {
        double tot = 0.0;
        String query = "select sum(total) as total from KARTICA where dateProd >= "+startDate+" and dateProd <= "+toDate+" and marker = false and isFiscal = false and storno is null and (surovina = false or surovina is null) and komitent like ?";
        try (PreparedStatement ps = st.getConnection().prepareStatement(query)) {
            ps.setString(1, "%"+client+"%");
            rs = ps.executeQuery();
            while (rs.next()){
                tot = Math.round(rs.getDouble("total"));
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        return tot;
    }

    /**
     * Builds one Kartica per distinct rabotnik with any row on dateProd = date, holding that
     * user's summed total. Main.user must be set before calling, since its prioritet picks the
     * filter. Errors are printed and a possibly partial list is returned.
     */
    public ArrayList<Kartica> sumByUser(int date){
        ArrayList<Kartica> list = new ArrayList<>();
        String findDistinctUser = "select distinct rabotnik from KARTICA where dateProd = "+date;
        try {
            rs = st.executeQuery(findDistinctUser);
            while (rs.next()){
                Kartica kartica = new Kartica(0, "0", "", "", 0.0, "", 0, 0, 0.0, "", 0, "", 0.0, 0, "", "", 0.0, 0.0,
                        "", "", 0, false, 0.0, 0.0, 0.0, 0.0, "", 0.0, 0.0, 0.0, "", 0.0);
                kartica.setRabotnik(rs.getString("rabotnik"));

                String queryMETA = "select sum(total) as userTotal from KARTICA where rabotnik = ? and dateProd = "+date+" and (storno is null or storno = '') and (surovina = false or surovina is null)";
                String queryBETA = "select sum(total) as userTotal from KARTICA where rabotnik = ? and dateProd = "+date+" and (storno is null or storno = '') and isFiscal = true and (surovina = false or surovina is null)";

                String userQuery;
                // A prioritet of 8 or more sums all non-storno, non-surovina sales; 7 or less sums
                // only the fiscal ones.
                if (Main.user.prioritet > 7) userQuery = queryMETA;
                else userQuery = queryBETA;

                try (PreparedStatement ps2 = st2.getConnection().prepareStatement(userQuery)) {
                    ps2.setString(1, kartica.getRabotnik());
                    rs2 = ps2.executeQuery();
                    // The aggregate always returns one row, so each user is added exactly once. A
                    // user whose rows are all filtered out still appears, because getDouble reads
                    // the NULL sum as 0.
                    while (rs2.next()){
                        kartica.setTotal(rs2.getDouble("userTotal"));
                        list.add(kartica);
                    }
                }
            }
        }catch (SQLException throwables){
            throwables.printStackTrace();
        }
        return list;
    }

    /**
     * Produces one Kelner per distinct rabotnik with rows where dateProd or dateVnes equals date.
     * Each carries a total, a fiscal total and a non-fiscal total, all counted on dateProd. A user
     * with only dateVnes rows that day is still listed, with all three totals at 0.
     */
    public ArrayList<Kelner> sumByUserByDate(int date){
        ArrayList<Kelner> list = new ArrayList<>();
        String findDistinctUser = "select distinct rabotnik from KARTICA where dateProd = "+date+" or dateVnes = "+date;
        try {
            rs = st.executeQuery(findDistinctUser);
            while (rs.next()){
                Kelner kelner = new Kelner("",0.0,0.0,0.0);
                kelner.setName(rs.getString("rabotnik"));

                String query = "select sum(total) as userTotal from KARTICA where rabotnik = ? and dateProd = "+date+" and (storno is null or storno = '') and (surovina = false or surovina is null)";
                String fiscalQuery = "select sum(total) as fiscalTotal from KARTICA where rabotnik = ? and dateProd = "+date+" and (storno is null or storno = '') and (surovina = false or surovina is null) and isFiscal = true";
                String fakturiQuery = "select sum(total) as fakturiTotal from KARTICA where rabotnik = ? and dateProd = "+date+" and (storno is null or storno = '') and (surovina = false or surovina is null) and isFiscal = false";

                // Three cursors are live here: rs walks users on st, rs2 holds the total from
                // st2's connection, and rs3 is reused for the fiscal and fakturi sums on st3's
                // connection, so those two queries must stay sequential.
                try (PreparedStatement ps2 = st2.getConnection().prepareStatement(query)) {
                    ps2.setString(1, kelner.getName());
                    rs2 = ps2.executeQuery();
                    while (rs2.next()){
                        kelner.setTotal(rs2.getDouble("userTotal"));

                        try (PreparedStatement ps3 = st3.getConnection().prepareStatement(fiscalQuery)) {
                            ps3.setString(1, kelner.getName());
                            rs3 = ps3.executeQuery();
                            while (rs3.next()){
                                kelner.setTotalFiscal(rs3.getDouble("fiscalTotal"));
                            }
                            // Closed before rs3 is reassigned by the next query; closing ps3 at
                            // the end of the try would also close it.
                            rs3.close();
                        }
                        try (PreparedStatement ps3 = st3.getConnection().prepareStatement(fakturiQuery)) {
                            ps3.setString(1, kelner.getName());
                            rs3 = ps3.executeQuery();
                            while (rs3.next()){
                                kelner.setTotalFakturi(rs3.getDouble("fakturiTotal"));
                            }
                            rs3.close();
                        }

                        list.add(kelner);
                    }
                }
            }
        }catch (SQLException throwables){
            throwables.printStackTrace();
        }
        return list;
    }

    /**
     * Lists rows entered (dateVnes) on date by one rabotnik. Grouping on all four selected columns
     * merges identical sifraArt/name/time/kolicina rows into one without adding them up.
     * SQLException propagates.
     */
    public ArrayList<Kartica> sumProductionByDateAndKelner(int date, String rabotnik) throws SQLException {
        ArrayList<Kartica> list = new ArrayList<>();
        String query = "select sifraArt, name, time, kolicina from KARTICA where dateVnes = "+date+" and rabotnik = ? group by sifraArt, name, time, kolicina";
        try (PreparedStatement ps = st.getConnection().prepareStatement(query)) {
            ps.setString(1, rabotnik);
            rs = ps.executeQuery();
            while (rs.next()){
                Kartica kartica = new Kartica(0, "0", "", "", 0.0, "", 0, 0, 0.0, "", 0, "", 0.0, 0, "", "", 0.0, 0.0, "",
                        "", 0, false, 0.0, 0.0, 0.0, 0.0, "", 0.0, 0.0, 0.0, "", 0.0);
                kartica.setSifraArt(rs.getString("sifraArt"));
                kartica.setName(rs.getString("name"));
                kartica.setTime(rs.getString("time"));
                kartica.setKolicina(rs.getDouble("kolicina"));
                list.add(kartica);
            }
        }
        return list;
    }
    /**
     * Totals kolicinaProd per article sold by one rabotnik on date, largest first, and stores each
     * total in kolicinaProd. Storno rows are not filtered out here.
     */
    public ArrayList<Kartica> sumSalesByDateAndKelner(int date, String rabotnik) throws SQLException {
        ArrayList<Kartica> list = new ArrayList<>();
        String query = "select distinct sifraArt, name, sum(kolicinaProd) as total from KARTICA where dateProd = "+date+" and rabotnik = ? " +
                "and (surovina = false or surovina is null) group by sifraArt, name order by total desc";
        try (PreparedStatement ps = st.getConnection().prepareStatement(query)) {
            ps.setString(1, rabotnik);
            rs = ps.executeQuery();
            while (rs.next()){
                Kartica kartica = new Kartica(0, "0", "", "", 0.0, "", 0, 0, 0.0, "", 0, "", 0.0, 0, "", "", 0.0, 0.0, "",
                        "", 0, false, 0.0, 0.0, 0.0, 0.0, "", 0.0, 0.0, 0.0, "", 0.0);
                kartica.setSifraArt(rs.getString("sifraArt"));
                kartica.setName(rs.getString("name"));
                kartica.setKolicinaProd(rs.getDouble("total"));
                list.add(kartica);
            }
        }
        return list;
    }
    /**
     * Lists distinct rabotnik names for the date as Kelner objects with zero totals. A prioritet
     * above 7 lists everyone with rows that day, otherwise only users with at least one fiscal
     * row; Main.user must be set.
     */
    public ArrayList<Kelner> selectKelner(int date){
        ArrayList<Kelner> list = new ArrayList<>();
        String findDistinctUserMETA = "select distinct rabotnik from KARTICA where dateProd = "+date;
        String findDistinctUserBETA = "select distinct rabotnik from KARTICA where dateProd = "+date+" and isFiscal = true";
        try {
            if (Main.user.prioritet > 7) rs = st.executeQuery(findDistinctUserMETA);
            else rs = st.executeQuery(findDistinctUserBETA);

            while (rs.next()){
                Kelner kelner = new Kelner("",0.0,0.0,0.0);
                kelner.setName(rs.getString("rabotnik"));
                list.add(kelner);
            }
        }catch (SQLException throwables){
            throwables.printStackTrace();
        }
        return list;
    }
    /*
     * Reads and writes the tables KARTICA, ARTIKLI and CENOVNIK_NEW through the shared JDBC connection
     * con and maps rows into Kartica and Artikli objects. The KARTICA reads pick their query by
     * Main.user.prioritet: above 7 they see every matching row, otherwise only rows with isFiscal =
     * true. Query methods store their result in the instance field rs, so each query replaces the
     * previous one's result set, and a loop over one result must finish before another query method
     * runs. CENOVNIK_NEW keeps a dated price history: insertArtikl and updateArtikl add a row only
     * when the price differs from the newest one, and getLatestPrice and getArtBySifraFromKartica read
     * that newest row. Most methods catch SQLException, print it and return what they had built so
     * far, such as an empty list, false or a placeholder object.
     */

    /**
     * Returns each smetkaBr of the given date once, thanks to distinct, skipping rows whose storno
     * is set; if the query fails, the list is returned empty or partly filled.
     */
    public ArrayList<Integer> selectSmetkaBroj(int date) {
        ArrayList<Integer> lists = new ArrayList<>();
        // The date is pasted into the SQL as a bare number, and only storno values that are empty
        // or null count, so a row marked "s" by storniraj is left out.
        String findDistinctSmetkaBrMETA = "select distinct smetkaBr from KARTICA where dateProd = " + date + " and (storno = '' or storno is null)";
        String findDistinctSmetkaBrBETA = "select distinct smetkaBr from KARTICA where dateProd = " + date + " and (storno = '' or storno is null) and isFiscal = true ";

        try {
            // Users with prioritet above 7 get the unfiltered query; everyone else gets the one
            // that adds isFiscal = true.
            if (Main.user.prioritet > 7) {
                rs = st.executeQuery(findDistinctSmetkaBrMETA);
            } else {
                rs = st.executeQuery(findDistinctSmetkaBrBETA);
            }

            while (rs.next()) {
                int smetkaBr = rs.getInt("smetkaBr");

                lists.add(smetkaBr);
            }

        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }

        return lists;
    }

    /**
     * Returns every non-marker, non-surovina row of one bill on one date, with no ORDER BY and no
     * storno filter, so cancelled rows are included and row order comes from the database.
     */
    public ArrayList<Kartica> sortSmetkaBySifra(int broj, int date) {
        ArrayList<Kartica> list = new ArrayList<>();
        String sortMETA = "select * from KARTICA where smetkaBr = " + broj + " and dateProd = " + date + " and marker = false and (surovina = false or surovina is null)";
        String sortBETA = "select * from KARTICA where smetkaBr = " + broj + " and dateProd = " + date + " and marker = false and isFiscal = true and (surovina = false or surovina is null)";
        try {
            if (Main.user.prioritet > 7) {
                rs = st.executeQuery(sortMETA);
            } else {
                rs = st.executeQuery(sortBETA);
            }

            while (rs.next()) {
                // Only the fields set below are filled from the row; every other field keeps the
                // placeholder value passed to the constructor.
                Kartica kartica = new Kartica(0, "0", "", "", 0, "", 0, 0, 0, "", 0, "", 0, 0, "", "", 0, 0, "", "", 0, false, 0, 0, 0, 0, "", 0, 0, 0, "", 0);
                kartica.setSifraArt(rs.getString("sifraArt"));
                kartica.setName(rs.getString("name"));
                kartica.setKolicinaProd(rs.getDouble("kolicinaProd"));
                kartica.setTotal(rs.getDouble("total"));
                kartica.setDateProd(rs.getInt("dateProd"));
                kartica.setSmetkaBr(rs.getInt("smetkaBr"));
                kartica.setStorno(rs.getString("storno"));
                kartica.setPopust(rs.getInt("popust"));
                // The row's cena column is stored as the discounted selling price, next to the
                // separate popust value.
                kartica.setCenaWithPopustProdazna(rs.getDouble("cena"));
                kartica.setFiscal(rs.getBoolean("isFiscal"));

                list.add(kartica);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Same mapping as sortSmetkaBySifra, but across all bills of one date, limited to tipDokument
     * '20', and it also fills rabotnik.
     */
    public ArrayList<Kartica> sortSmetkaByDate(int date) {
        ArrayList<Kartica> list = new ArrayList<>();
        // tipDokument is compared as text, so it must hold exactly the string 20 to match.
        String sortMETA = "select * from KARTICA where dateProd = " + date + " and marker = false and (surovina = false or surovina is null)and tipDokument = '20'";
        String sortBETA = "select * from KARTICA where dateProd = " + date + " and marker = false and isFiscal = true and (surovina = false or surovina is null)and tipDokument = '20'";
        try {
            if (Main.user.prioritet > 7) {
                rs = st.executeQuery(sortMETA);
            } else {
                rs = st.executeQuery(sortBETA);
            }

            while (rs.next()) {
                Kartica kartica = new Kartica(0, "0", "", "", 0, "", 0, 0, 0, "", 0, "", 0, 0, "", "", 0, 0, "", "", 0, false, 0, 0, 0, 0, "", 0, 0, 0, "", 0);
                kartica.setSifraArt(rs.getString("sifraArt"));
                kartica.setName(rs.getString("name"));
                kartica.setKolicinaProd(rs.getDouble("kolicinaProd"));
                kartica.setTotal(rs.getDouble("total"));
                kartica.setDateProd(rs.getInt("dateProd"));
                kartica.setSmetkaBr(rs.getInt("smetkaBr"));
                kartica.setStorno(rs.getString("storno"));
                kartica.setPopust(rs.getInt("popust"));
                kartica.setCenaWithPopustProdazna(rs.getDouble("cena"));
                kartica.setFiscal(rs.getBoolean("isFiscal"));
                kartica.setRabotnik(rs.getString("rabotnik"));

                list.add(kartica);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns true as soon as any row of the bill on that date has storno exactly "s", though the
     * loop reads all rows; null values are skipped, no rows gives false, and there is no prioritet
     * filter here.
     */
    public boolean checkStorno(int smetkaBr, int dateProd) {
        boolean check = false;
        String query = "select storno from KARTICA where smetkaBr = " + smetkaBr + " and dateProd = " + dateProd;
        try {
            rs = st.executeQuery(query);

            while (rs.next()) {
                String storno = rs.getString("storno");
                if (storno != null) {
                    if (storno.equals("s")) {
                        check = true;
                    }
                }
            }
        } catch (SQLException throwable) {
            throwable.printStackTrace();
        }
        return check;
    }

    /**
     * Marks every row of the bill on that date with the given sifraArt: storno becomes "s",
     * kolicina is set from kolicinaProd, rabotnik becomes user and fakturaBr 0. Afterwards
     * checkStorno returns true for that bill.
     */
    public void storniraj(Kartica k, String user) {
        String s = "s";
        String query = "update KARTICA set storno = ?, kolicina = ?, rabotnik = ?, fakturaBr = 0" + " where smetkaBr = " + k.getSmetkaBr() + " and sifraArt = ? and dateProd = " + k.getDateProd();

        try {
            PreparedStatement st = con.prepareStatement(query);
            st.setString(1, s);
            st.setDouble(2, k.getKolicinaProd());
            st.setString(3, user);
            st.setString(4, k.getSifraArt());
            st.executeUpdate();
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
    }

    /**
     * Deletes only rows where sifraArt, id (from getFakturaId), name, kolicina, dateVnes and
     * brojDok all match; brojDok is bound as its string form, so it is compared as text.
     */
    public void deleteNabavka(Kartica nab) {
        String query = "delete from KARTICA where sifraArt = ? and id = " + nab.getFakturaId() + " and name = ? and kolicina = " + nab.getKolicina() + " and dateVnes = " + nab.getDateVnes() + " and brojDok = ?";

        try {
            PreparedStatement st = con.prepareStatement(query);
            st.setString(1, nab.getSifraArt());
            st.setString(2, nab.getName());
            st.setString(3, String.valueOf(nab.getBrojDok()));
            st.executeUpdate();

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes every popis 'p' row with this sifraArt, kolicina and dateVnes, so identical rows are
     * all deleted together.
     */
    public void deletePopis(Kartica nab) {
        String p = "p";
        String query = "delete from KARTICA where sifraArt = ? and kolicina = " + nab.getKolicina() + " and dateVnes = " + nab.getDateVnes() + " and popis = '" + p + "'";

        try {
            PreparedStatement st = con.prepareStatement(query);
            st.setString(1, nab.getSifraArt());
            st.executeUpdate();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * If several rows match, the last one's value wins, and no match gives false; unlike most
     * methods here, an SQLException is rethrown wrapped in a RuntimeException.
     */
    public boolean isArtiklSurovinaBySifra(String sifra) {
        boolean isSurovina = false;
        String query = "select surovina from ARTIKLI where sifra = ?";
        try {
            PreparedStatement ps = con.prepareStatement(query);
            ps.setString(1, sifra);
            rs = ps.executeQuery();
            while (rs.next()) {
                isSurovina = rs.getBoolean("surovina");
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

        return isSurovina;
    }

    /**
     * Moves every article from category oldName to name in one update; SQLException goes to the
     * caller instead of being caught.
     */
    public void updateArtikliKategorija(String name, String oldName) throws SQLException {
        String query = "update ARTIKLI set kategorija = ? where kategorija = ?";
        PreparedStatement ps = con.prepareStatement(query);
        ps.setString(1, name);
        ps.setString(2, oldName);
        ps.executeUpdate();
    }

    /**
     * Inserts the article, then records its price in CENOVNIK_NEW unless the newest history row
     * already has exactly that price. It leaves auto-commit unchanged, unlike updateArtikl.
     */
    public void insertArtikl(Artikli art) {

        String insertArtiklSQL = "INSERT INTO ARTIKLI(sifra, tarifa, naziv, merka, prodcena11, mkProduct, kategorija, punkt, tarifa_n, barcode, surovina) VALUES(?,?,?,?,?,?,?,?,?,?,?)";
        String selectLastPriceSQL = "SELECT prodcena1 FROM CENOVNIK_NEW WHERE sifraArt = ? ORDER BY date DESC FETCH FIRST ROW ONLY";
        String insertPriceSQL = "INSERT INTO CENOVNIK_NEW(sifraArt, prodcena1, date) VALUES (?, ?, ?)";

        try (PreparedStatement st = con.prepareStatement(insertArtiklSQL); PreparedStatement sel = con.prepareStatement(selectLastPriceSQL); PreparedStatement ins = con.prepareStatement(insertPriceSQL)) {

            // 1. Insert article
            st.setString(1, art.getCode().trim());
            // Only the first four characters of the tariff are stored; a value shorter than four
            // characters throws StringIndexOutOfBoundsException, which the SQLException handler
            // does not catch.
            st.setString(2, art.getTarifaProdazna().substring(0, 4));
            st.setString(3, art.getName());
            st.setString(4, art.getMerka());
            st.setDouble(5, art.getCena());
            st.setBoolean(6, art.isMkProduct());
            st.setString(7, art.getKategorija());
            st.setString(8, art.getPunkt());
            st.setString(9, art.getTarifaNabavna().substring(0, 4));
            st.setString(10, art.getBarcode());
            st.setBoolean(11, art.isSurovina());
            st.executeUpdate();

            // 2. Check last price
            sel.setString(1, art.getCode());
            ResultSet rs = sel.executeQuery();

            boolean shouldInsert = true;
            // A brand-new code usually has no history yet, so no row comes back, shouldInsert
            // stays true and the first price is recorded.
            if (rs.next()) {
                double lastPrice = rs.getDouble("prodcena1");
                // This is exact equality: a last price of 120.0 and a cena of 120.0 skip the
                // insert, while 125.0 adds a new row.
                if (Double.compare(lastPrice, art.getCena()) == 0) {
                    shouldInsert = false; // same price as last → skip insert
                }
            }

            // 3. Insert into CENOVNIK_NEW if price is new
            if (shouldInsert) {
                // The time comes from the client clock, while updateArtikl uses the database's
                // CURRENT_TIMESTAMP; getLatestPrice orders both kinds by date.
                Timestamp now = new Timestamp(System.currentTimeMillis());
                ins.setString(1, art.getCode());
                ins.setDouble(2, art.getCena());
                ins.setTimestamp(3, now);
                ins.executeUpdate();
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The last matching row wins; an unknown sifra or a failed query returns false.
     */
    public boolean checkMkProduct(String sifra) {
        boolean check = false;
        String query = "select mkProduct from ARTIKLI where sifra = ?";
        try {
            PreparedStatement ps = con.prepareStatement(query);
            ps.setString(1, sifra);
            rs = ps.executeQuery();
            while (rs.next()) {
                check = rs.getBoolean("mkProduct");
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }

        return check;
    }

    /**
     * In one transaction it updates the ARTIKLI row found by oldSifra, moves KARTICA rows from
     * oldSifra to the new code, and adds a price row only if the price changed. Existing
     * CENOVNIK_NEW rows are not renamed.
     */
    public void updateArtikl(Artikli art, String oldSifra) {
        String updateArtikli = "UPDATE ARTIKLI SET naziv = ?, sifra = ?, merka = ?, mkProduct = ?, tarifa = ?, " + "kategorija = ?, punkt = ?, tarifa_n = ?, barcode = ?, surovina = ?, prodcena11 = ? WHERE sifra = ?";
        String updateKartica = "UPDATE KARTICA SET name = ?, sifraArt = ?, edinicaMerka = ?, mkProduct = ? WHERE sifraArt = ?";
        String insertCenovnik = "INSERT INTO CENOVNIK_NEW (sifraArt, prodcena1, date) VALUES (?, ?, CURRENT_TIMESTAMP)";

        try {
            con.setAutoCommit(false); // start transaction

            // Get last price before update
            double lastPrice = getLatestPrice(oldSifra);
            // getLatestPrice returns -1 when there is no history, so an article without price rows
            // always counts as changed; for example, -1 against 99.5 leads to an insert.
            boolean priceChanged = Double.compare(lastPrice, art.getCena()) != 0;

            // Update ARTIKLI
            try (PreparedStatement st = con.prepareStatement(updateArtikli)) {
                st.setString(1, art.getName());
                st.setString(2, art.getCode());
                st.setString(3, art.getMerka());
                st.setBoolean(4, art.isMkProduct());
                // The full tariff strings are stored here, whereas insertArtikl keeps only their
                // first four characters.
                st.setString(5, art.getTarifaProdazna());
                st.setString(6, art.getKategorija());

                // Handle punkt null/empty safely
                String punkt = art.getPunkt();
                // Only the first character of punkt is stored, so "AB" becomes "A"; null and empty
                // values are passed through unchanged.
                st.setString(7, punkt != null && !punkt.isEmpty() ? punkt.substring(0, 1) : punkt);

                st.setString(8, art.getTarifaNabavna());
                st.setString(9, art.getBarcode());
                st.setBoolean(10, art.isSurovina());
                st.setDouble(11, art.getCena());
                st.setString(12, oldSifra);

                st.executeUpdate();
            }

            // Update KARTICA
            try (PreparedStatement st2 = con.prepareStatement(updateKartica)) {
                st2.setString(1, art.getName());
                st2.setString(2, art.getCode());
                st2.setString(3, art.getMerka());
                st2.setBoolean(4, art.isMkProduct());
                // KARTICA rows are found by oldSifra, so after a code change the existing rows
                // carry the new sifraArt, name, unit and mkProduct flag.
                st2.setString(5, oldSifra);

                st2.executeUpdate();
            }

            // Insert into CENOVNIK_NEW only if price changed
            if (priceChanged) {
                try (PreparedStatement st3 = con.prepareStatement(insertCenovnik)) {
                    // The new price row is filed under the new code, so from then on
                    // getLatestPrice for that code sees this row.
                    st3.setString(1, art.getCode());
                    st3.setDouble(2, art.getCena());
                    st3.executeUpdate();
                }
            }

            con.commit(); // commit transaction

        } catch (SQLException e) {
            try {
                // Undoes the ARTIKLI, KARTICA and CENOVNIK_NEW changes together when any of them
                // throws SQLException.
                con.rollback(); // rollback if error occurs
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
            e.printStackTrace();
        } finally {
            try {
                // Turns auto-commit back on even after a rollback, so the other methods sharing
                // con commit each statement immediately again.
                con.setAutoCommit(true); // restore default
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the newest prodcena1 for the code by date, or -1 when there is no row or the query
     * fails; callers must read -1 as no price.
     */
    public double getLatestPrice(String sifra) {
        String sql = "SELECT prodcena1 FROM CENOVNIK_NEW WHERE sifraArt = ? ORDER BY date DESC FETCH FIRST 1 ROW ONLY";
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setString(1, sifra);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                return rs.getDouble("prodcena1");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1; // If no price found
    }

    /**
     * Fills a Kartica from the ARTIKLI row, plus the price from the CENOVNIK_NEW row whose date
     * equals that article's latest date. An article with no price rows still matches through the
     * LEFT JOIN, and getDouble turns the NULL price into 0. If no article matches, the placeholder
     * comes back unchanged.
     */
    public Kartica getArtBySifraFromKartica(String sifra) {
        Kartica nab = new Kartica(0, "0", "", "", 0, "", 0, 0, 0, "", 0, "", 0, 0, "", "", 0, 0, "", "", 0, false, 0, 0, 0, 0, "", 0, 0, 0, "", 0);
        String query = "SELECT a.*,        c.prodcena1 " + "FROM ARTIKLI a " + "LEFT JOIN CENOVNIK_NEW c " + "    ON a.sifra = c.sifraArt " + "   AND c.date = ( " + "       SELECT MAX(c2.date) " + "       FROM CENOVNIK_NEW c2 " + "       WHERE c2.sifraArt = a.sifra " + "   ) WHERE a.sifra = ? ";
        try {
            PreparedStatement ps = con.prepareStatement(query);
            ps.setString(1, sifra);
            rs = ps.executeQuery();
            while (rs.next()) {
                nab.setSifraArt(rs.getString("sifra"));
                nab.setName(rs.getString("naziv").trim());
                nab.setEdinicaMerka(rs.getString("merka"));
                nab.setPunkt(rs.getString("punkt"));
                nab.setTarifa(rs.getString("tarifa"));
                nab.setTarifa_n(rs.getString("tarifa_n"));
                nab.setCenaRegularProdazna(rs.getDouble("prodcena1"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return nab;
    }

    /**
     * The price comes from the prodcena11 column of ARTIKLI, which insertArtikl and updateArtikl
     * set from cena, and not from the CENOVNIK_NEW history.
     */
    public Artikli getArtBySifra(String sifra) {
        Artikli art = new Artikli(0, "", 0, "", 0, "", 0.0, "", "", 0.0, 0.0, "", "", "", false, "", "", "", 0, "", "");
        String query = "select * from ARTIKLI where sifra = ?";
        try {
            PreparedStatement ps = con.prepareStatement(query);
            ps.setString(1, sifra);
            rs = ps.executeQuery();

            while (rs.next()) {
                art.setCode(rs.getString("sifra"));
                art.setName(rs.getString("naziv").trim());
                art.setMerka(rs.getString("merka"));
                art.setPunkt(rs.getString("punkt"));
                art.setTarifaProdazna(rs.getString("tarifa"));
                art.setTarifaNabavna(rs.getString("tarifa_n"));
                art.setCena(rs.getDouble("prodcena11"));

            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return art;
    }

    /**
     * Reads the same fields as getArtBySifra but never sets cena, which keeps its placeholder
     * value; an unknown sifra returns the placeholder object untouched.
     */
    public Artikli matchArtBySifra(String sifra) {
        Artikli art = new Artikli(0, "", 0, "", 0, "", 0.0, "", "", 0.0, 0.0, "", "", "", false, "", "", "", 0, "", "");
        String query = "select * from ARTIKLI where sifra = ?";
        try {
            PreparedStatement ps = con.prepareStatement(query);
            ps.setString(1, sifra);
            rs = ps.executeQuery();

            while (rs.next()) {
                art.setCode(rs.getString("sifra"));
                art.setName(rs.getString("naziv").trim());
                art.setMerka(rs.getString("merka"));
                art.setPunkt(rs.getString("punkt"));
                art.setTarifaProdazna(rs.getString("tarifa"));
                art.setTarifaNabavna(rs.getString("tarifa_n"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return art;
    }

    /**
     * Returns the category's articles except those with surovina = true, sorted by sifra as text,
     * so "10" comes before "9"; codes are trimmed but names are not.
     */
    public ArrayList<Artikli> getArtByCategory(String category) {
        ArrayList<Artikli> list = new ArrayList<>();
        String query = "select * from ARTIKLI where kategorija = ? and (surovina = false or surovina is null) order by sifra asc";
        try {
            PreparedStatement ps = con.prepareStatement(query);
            ps.setString(1, category);
            rs = ps.executeQuery();
            while (rs.next()) {
                Artikli art = new Artikli(0, "", 0, "", 0, "", 0.0, "", "", 0.0, 0.0, "", "", "", false, "", "", "", 0, "", "");
                art.setCode(rs.getString("sifra").trim());
                art.setName(rs.getString("naziv"));
                art.setCena(rs.getDouble("prodcena11"));
                art.setTarifaProdazna(rs.getString("tarifa"));
                art.setMerka(rs.getString("merka"));
                art.setMkProduct(rs.getBoolean("mkProduct"));
                art.setKategorija(rs.getString("kategorija"));
                art.setPunkt(rs.getString("punkt"));

                list.add(art);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }
    /*
     * Reads articles from the ARTIKLI table, optionally with prices from CENOVNIK_NEW and stock from
     * getLager(), and maps each row into an Artikli object for the screens that list, search, price or
     * export articles. All methods share the static Connection con. Some also share the instance
     * Statement st and the ResultSet field rs, so each call to those methods replaces the rs left by
     * the previous one. Every list method catches SQLException, prints it and returns whatever rows
     * were collected before the failure, possibly an empty list. getArtPunkt is the only method that
     * passes SQLException to the caller.
     */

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
                art.setKategorija(rs.getString("kategorija"));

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
        String sql = "SELECT a.sifra, a.naziv, a.tarifa, a.tarifa_n, a.punkt, a.surovina, a.merka, a.kategorija, a.mkProduct, c.prodcena1 \n" +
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
                    // A NULL price, when there is no CENOVNIK_NEW row, becomes 0.
                    a.setCena(rs.getDouble("prodcena1"));
                    a.setTarifaProdazna(rs.getString("tarifa"));
                    a.setPunkt(rs.getString("punkt"));
                    a.setMerka(rs.getString("merka"));
                    a.setKategorija(rs.getString("kategorija"));
                    a.setTarifaNabavna(rs.getString("tarifa_n"));
                    a.setMkProduct(rs.getBoolean("mkProduct"));
                    list.add(a);
                }
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return list;
    }
    /*
     * Reads and writes the application's database tables (articles, prices, organisational units,
     * norms, document types, the working day and bill lines) through the single static JDBC Connection
     * in con. Each method prepares its SQL, copies result rows into Artikli, OrgEd, Normativ or Den
     * objects, and returns them. Most methods catch SQLException, print the stack trace and return
     * whatever default they built first, so a caller sees a failure the same way as an empty result.
     * The result-set fields rs, rs2 and rs3 are shared across methods, and nested calls keep their
     * loops on separate fields.
     */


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
                art.setKategorija(rs.getString("kategorija"));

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
            // The new row takes the bill's discount, which getTotalRetail reads per row.
            updatePopustRetail(getPopustRetail());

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
     * Counterpart of updateTotal that uses the table-wide popust and matches each row by its
     * redenBr, as updateSmetkaKolicina does, so each bill line receives the total computed from
     * its own cena and kolicina.
     */
    public void updateTotalRetail(ArrayList<Artikli> list) {
        int popust = getPopustRetail();
        float coefficient = 1 - (float) popust / 100;

        for (Artikli a : list) {
            String query = "update SMETKA"
                    + " set total = ? where redenBr = ?";
            PreparedStatement st;
            try {
                st = con.prepareStatement(query);
                a.setTotal(a.getKolicina() * (a.getCena() * coefficient));
                st.setDouble(1, a.getTotal());
                st.setInt(2, a.getRedenBr());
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
                art.setPopust(popust);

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
    
    
    public void deleteFromSmetkaMesara(String name, double kolicina, int redenBr){
        String query = "delete from SMETKA where name = ? and kolicina = ? and redenBr = ?";
        try {
            PreparedStatement ps = st.getConnection().prepareStatement(query);
            ps.setString(1, name);
            ps.setDouble(2, kolicina);
            ps.setInt(3, redenBr);
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void labelTable(String label, String sector, int id){
        String query = "update SMETKA set client = ? where sector = ? and masaId = ? and storno = false";
        try {
            PreparedStatement st = con.prepareStatement(query);
            st.setString(1,label);
            st.setString(2,sector);
            st.setInt(3,id);
            st.addBatch();
            st.executeBatch();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    public void transferTable(String newSector, int br, String sector, int id, int redenBr, double total){
        String query = "update SMETKA set masaId = ?, sector = ?, redenBr = ?, popust = ?, total = ? where masaId = ? and sector = ? and redenBr = ? and storno != 's'";
        try {
            PreparedStatement st = con.prepareStatement(query);
            st.setInt(1,br);
            st.setString(2,newSector);
            st.setInt(3,checkMaxBrSmetka(newSector,br));
            st.setInt(4,getPopust(newSector, br));
            st.setDouble(5, total);
            st.setInt(6, id);
            st.setString(7, sector);
            st.setInt(8, redenBr);
            st.addBatch();
            st.executeBatch();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    public int getTotal(String sector, int id) {
        String query = "SELECT cena, kolicina FROM SMETKA WHERE sector = ? AND masaId = ? AND storno = false";
        int total = 0;
        int popust = getPopust(sector, id);
        float coefficient = 1 - (float) popust / 100;

        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, sector);
            ps.setInt(2, id);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    double cena = rs.getDouble("cena");
                    double kolicina = rs.getDouble("kolicina");
                    total += (int) Math.round(cena * kolicina);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return Math.round((float) total * coefficient);
    }

    public int getTotalNoDiscount(String sector, int id) {
        String query = "SELECT cena, kolicina FROM SMETKA WHERE sector = ? AND masaId = ? AND storno = false";
        int total = 0;

        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, sector);
            ps.setInt(2, id);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    double cena = rs.getDouble("cena");
                    double kolicina = rs.getDouble("kolicina");
                    total += (int) Math.round(cena * kolicina);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return total;
    }

    public int getTotalRetail() {
        String query = "select * from SMETKA";
        int total = 0;
        try {
            rs = st.executeQuery(query);
            while(rs.next()){
                double popust = rs.getDouble("popust");
                float percentage = 1.0F - (float) popust / 100.0F;
                double cena = rs.getDouble("cena") * rs.getDouble("kolicina") * percentage;
                total = (int)Math.round(total + cena);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return total;
    }

    public String getClient(String sector, int id) {

        String query = "select client from SMETKA where sector = ? and masaId = ? and client is not null and storno = false";

        String client = "";
        try {
            PreparedStatement ps = st.getConnection().prepareStatement(query);
            ps.setString(1, sector);
            ps.setInt(2, id);
            rs = ps.executeQuery();
            while (rs.next()) {
                client = rs.getString("client");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return client;
    }

    public void setGenrealPopust(int popust) throws SQLException {
        String query = "alter table SMETKA alter column popust DEFAULT " + 10;
        st.execute(query);
    }

    public void createUser(User user){
        String query = "insert into USERDATA(username, password, prioritet) values (?,?,?)";
        try {
            PreparedStatement st = con.prepareStatement(query);
            st.setString(1,user.name);
            st.setString(2,user.pass);
            st.setInt(3,user.prioritet);

            st.addBatch();
            st.executeBatch();
        } catch (SQLException e) {
            e.printStackTrace();
            Alert al = new Alert(Alert.AlertType.ERROR);
            al.setTitle("Погрешна операција!");
            al.setHeaderText("Изберете друга лозинка!");
            al.showAndWait();
        }

    }

    public boolean checkCredentials(String pass) {
        try {
            String query = "select * from USERDATA where password = ?";
            PreparedStatement ps = st.getConnection().prepareStatement(query);
            ps.setString(1, pass);
            rs = ps.executeQuery();
            while (rs.next()) {
                if(rs.getString("password").equals(pass)){
                    return  true;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }
    public User getUserdata(String pass){
        User user = new User(0,"",0,null);
        try {
            String query = "select * from USERDATA where password = ?";
            PreparedStatement ps = st.getConnection().prepareStatement(query);
            ps.setString(1, pass);
            rs = ps.executeQuery();
            while (rs.next()) {
                user.setId(rs.getInt("id"));
                user.name = rs.getString("username");
                user.prioritet = rs.getInt("prioritet");
                user.pass = rs.getString("password");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return user;
    }
    public ArrayList<User> getUserDataList(int prioritet){
        ArrayList<User> list = new ArrayList<>();
        String query = "select * from USERDATA where prioritet <= " + prioritet;
        try {
            rs = st.executeQuery(query);
            while (rs.next()) {
                User user = new User(0,"",0,null);
                user.setId(rs.getInt("id"));
                user.setNaziv(rs.getString("username"));
                user.setPrio(rs.getInt("prioritet"));
                list.add(user);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void updateUser(User user){
        System.out.println(user.getId());

        String query = "update USERDATA set username = ?, prioritet = ? where id = " + user.getId();
        try {
            PreparedStatement st = con.prepareStatement(query);
            st.setString(1,user.name);
            st.setInt(2,user.prioritet);

            st.addBatch();
            st.executeBatch();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updatePassword(User user, String newPass){
        String query = "update USERDATA set password = ? where id = " + user.getId();
        try {
            PreparedStatement st = con.prepareStatement(query);
            st.setString(1,newPass);

            st.addBatch();
            st.executeBatch();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteUser(User user){
        String query = "delete from USERDATA where id = " + user.getId();
        try {
            PreparedStatement st = con.prepareStatement(query);
            st.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void setFiscal(String id) throws SQLException {
        String query = "update FISCAL set sifra = ? where potvrda is not null";
        try {
            if (!server){
                PreparedStatement embeddedStatement = localConnect.prepareStatement(query);
                embeddedStatement.setString(1,id);
                embeddedStatement.addBatch();
                embeddedStatement.executeBatch();
            }else {
                PreparedStatement st = con.prepareStatement(query);
                st.setString(1,id);
                st.addBatch();
                st.executeBatch();
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
    }

    public String checkFiscal() throws SQLException {
        String id = "";
        String query = "select * from FISCAL";

        try {
            if (!server){
                embeddedResultSet = embeddedStatement.executeQuery(query);
                while(embeddedResultSet.next()){
                    id = embeddedResultSet.getString("sifra");
                }
            }else{
                rs = st.executeQuery(query);
                while(rs.next()){
                    id = rs.getString("sifra");
                }
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return id;
    }
    public void importArtikliList(File file) throws SQLException, IOException {
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            StringBuilder sb = new StringBuilder();
            String line = br.readLine();

            while (line != null) {
                sb.append(line);
                line = br.readLine();
            }
            String everything = sb.toString();
            String[] sections = everything.split(";");
            for (String s : sections) {
                System.out.println(s);
                st.executeUpdate(s);
            }
        }
    }
    public void exportArtikli(){
        String query = "select * from ARTIKLI";

        try {
            PrintWriter fw = new PrintWriter("Artikli.txt");
            String create = "CREATE TABLE ARTIKLI(SIFRA Character(6) unique, TARIFA Character(4), NAZIV Character(100), PRODCENA11 double, MERKA Character(10), MKPRODUCT boolean, KATEGORIJA varchar(50), BARCODE varchar(13), PUNKT varchar(1), EDCENA double, TOTALCENA double, EDCENADDV double, TOTALCENADDV double, TARIFA_N varchar(4), SUROVINA boolean default false, NABCENA double);";
            fw.println(create);
            rs = st.executeQuery(query);

            while (rs.next()){

                fw.println("INSERT INTO ARTIKLI VALUES('','','',"
                        + 0 + ","
                        + "'',"
                        + rs.getBoolean("MKPRODUCT") + ","
                        + "'',"
                        + "'" + rs.getString("BARCODE").trim() + "',"
                        +  "'',"
                        + 0 + ","
                        + 0 + ","
                        + 0 + ","
                        + 0 + ","
                        + "'',"
                        + false + ","
                        + 0 + ");");
            }
            fw.close();

        } catch (IOException | SQLException e) {
            e.printStackTrace();
        }
    }

    public void markerSmetka(String sifra, String sector, int id, int date, int markerIndex){
        String query = "UPDATE SMETKA SET marker = ?, markerBr = ? WHERE sifra = ? AND sector = ? AND masaId = ? AND (storno = false OR storno IS NULL) AND date = ? AND (marker IS NULL OR marker = '')";

        try (PreparedStatement st = con.prepareStatement(query)) {
            st.setString(1, "m");
            st.setInt(2, markerIndex);
            st.setString(3, sifra);
            st.setString(4, sector);
            st.setInt(5, id);
            st.setInt(6, date);

            // Execute the update directly
            st.executeUpdate();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    public void sqlCommand(String query){
        PreparedStatement st;
        try {
            st = con.prepareStatement(query);
            st.execute();
            Alert al = new Alert(Alert.AlertType.INFORMATION);
            al.setHeaderText("Честито!");
            al.setContentText("Успешна команда");
            al.showAndWait();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

    }
    public void garbageCollector(){
        boolean gotSQLExc = false;
        try {
            con.close();
            DriverManager.getConnection("jdbc:derby:;shutdown=true");
        } catch (SQLException se) {
            // Derby reports a successful shutdown with SQL state XJ015
            if (se.getSQLState().equals("XJ015")) {
                gotSQLExc = true;
            }
        }

        if (!gotSQLExc) {
            System.out.println("Database did not shut down normally");
        } else {
            System.out.println("Database shut down normally");
        }
        System.gc();
    }
    public static void importToArtikli(File file){
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(file);
            XSSFWorkbook workbook = new XSSFWorkbook(fis);
            XSSFSheet sheetAt = workbook.getSheetAt(0);

            PreparedStatement ps = con.prepareStatement("INSERT INTO ARTIKLI (NAME, PRODCENA11, BARCODE) VALUES (?, ?, ?)");

            // Start from row 2 (skip headers in rows 0 and 1)
            for(int i = 2; i <= sheetAt.getLastRowNum(); i++){
                Row row = sheetAt.getRow(i);
                if (row == null) continue;

                // Get cells - columns are: 0: NAME, 1: PRICE, 3: BARCODE
                Cell nameCell = row.getCell(0);
                Cell priceCell = row.getCell(1);
                Cell barcodeCell = row.getCell(3);

                // Check if cells exist
                if (nameCell != null && priceCell != null && barcodeCell != null) {
                    String name = nameCell.getStringCellValue().trim();
                    double price = priceCell.getNumericCellValue();
                    String barcode = barcodeCell.getStringCellValue().trim();

                    // Add to batch instead of immediate update
                    ps.setString(1, name);
                    ps.setDouble(2, price);
                    ps.setString(3, barcode);
                    ps.addBatch();
                }
            }

            // Execute all insertions at once
            ps.executeBatch();
            ps.close();

            System.out.println("Import complete!");

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    public void checkDuplicateBarcodes() {
        String sql = "SELECT BARCODE, COUNT(*) AS cnt " +
                "FROM ARTIKLI " +
                "WHERE BARCODE IS NOT NULL AND BARCODE <> '' " +
                "GROUP BY BARCODE " +
                "HAVING COUNT(*) > 1";

        try (Statement st = con.createStatement();
             ResultSet rs = st.executeQuery(sql)) {

            while (rs.next()) {
                String barcode = rs.getString("BARCODE");
                int count = rs.getInt("cnt");
                System.out.println("Duplicate barcode: " + barcode + " appears " + count + " times");
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void testTimestamp() throws SQLException {
        String query = "select date from CENOVNIK_NEW";
        rs = st.executeQuery(query);
        while(rs.next()){
            System.out.println(rs.getString("date"));
        }
    }
}
