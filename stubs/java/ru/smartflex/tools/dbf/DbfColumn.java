/*
 * Stand-in for the DBF writing library ru.smartflex.tools.dbf, which no registry serves: only the
 * members that sample.Interfaces.ConversionToDBFAdapter calls. The files are written by the served
 * library com.github.albfernandez:javadbf.
 */
package ru.smartflex.tools.dbf;

import com.linuxense.javadbf.DBFField;

public class DbfColumn {
    final String name;
    final DBFField field;

    public DbfColumn(String name, DbfColumnTypes type, int length, int decimals) {
        this.name = name;
        this.field = new DBFField(name, type.type, length, decimals);
    }
}
