/*
 * Stand-in for the DBF writing library ru.smartflex.tools.dbf, which no registry serves: only the
 * members that sample.Interfaces.ConversionToDBFAdapter calls. The files are written by the served
 * library com.github.albfernandez:javadbf.
 */
package ru.smartflex.tools.dbf;

import java.math.BigDecimal;

/**
 * The row being filled: values are set by column name, and insertStatement adds the row.
 */
public class DbfStatement {
    private final DbfAppender appender;
    private Object[] row;

    DbfStatement(DbfAppender appender) {
        this.appender = appender;
    }

    public void setString(String column, String value) {
        set(column, value);
    }

    public void setBigDecimal(String column, BigDecimal value) {
        set(column, value);
    }

    private void set(String column, Object value) {
        if (row == null) row = new Object[appender.columns.size()];
        for (int i = 0; i < appender.columns.size(); i++) {
            if (appender.columns.get(i).name.equals(column)) {
                row[i] = value;
                return;
            }
        }
        throw new IllegalArgumentException("No DBF column " + column);
    }

    public void insertStatement() {
        appender.rows.add(row == null ? new Object[appender.columns.size()] : row);
        row = null;
    }
}
