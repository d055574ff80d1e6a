/*
 * Brings the database schema up to the layout the program expects, all within one call to
 * createTables. The method reads metadata from the shared static connection and looks up each
 * table, column and index by its upper-case name. It then creates or alters only what is missing,
 * and gives each newly created table its starting rows. Every step runs in a fixed order inside
 * one try block, so the first SQLException stops all later steps and is only printed. Repeat calls
 * mostly do nothing, because starting rows are inserted only when a table is created, never into a
 * table that already exists.
 */
package sample.Database;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Holds the connection shared by the program. For createTables it also holds the statement and the
 * latest metadata cursor used while checking the schema.
 */
public class DBConnect {
    /**
     * Static, so every instance shares one connection. createTables reads its metadata and opens
     * an extra Statement on it, so it must be open before that call.
     */
    public static Connection con;
    /**
     * Runs nearly every CREATE, ALTER and INSERT in createTables, so it must refer to an open
     * Statement before the call. If it is null, the NullPointerException is not caught by the
     * SQLException handler.
     */
    private Statement st;
    /**
     * Reassigned by every metadata lookup, so only its latest value matters. Most checks read only
     * its first row; the index scans read all rows.
     */
    private ResultSet rs;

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
}
