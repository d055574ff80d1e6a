/*
 * Stand-in for the DBF writing library ru.smartflex.tools.dbf, which no registry serves: only the
 * members that sample.Interfaces.ConversionToDBFAdapter calls. The files are written by the served
 * library com.github.albfernandez:javadbf.
 */
package ru.smartflex.tools.dbf;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFWriter;

/**
 * Collects the columns and the rows of one DBF file and writes the file at the end.
 */
public class DbfAppender {
    private final File file;
    private final Charset charset;
    final List<DbfColumn> columns = new ArrayList<>();
    final List<Object[]> rows = new ArrayList<>();
    private final DbfStatement statement = new DbfStatement(this);

    DbfAppender(File file, Charset charset) {
        this.file = file;
        this.charset = charset;
    }

    public void defineColumns(DbfColumn... columns) {
        this.columns.addAll(List.of(columns));
    }

    public DbfStatement getStatement() {
        return statement;
    }

    public void writeDbfAndClose() {
        file.delete();
        DBFWriter writer = new DBFWriter(file, charset);
        writer.setFields(columns.stream().map(c -> c.field).toArray(DBFField[]::new));
        for (Object[] row : rows) {
            writer.addRecord(row);
        }
        writer.close();
    }
}
