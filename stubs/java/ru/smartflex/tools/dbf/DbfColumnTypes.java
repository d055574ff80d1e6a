/*
 * Stand-in for the DBF writing library ru.smartflex.tools.dbf, which no registry serves: only the
 * members that sample.Interfaces.ConversionToDBFAdapter calls. The files are written by the served
 * library com.github.albfernandez:javadbf.
 */
package ru.smartflex.tools.dbf;

import com.linuxense.javadbf.DBFDataType;

public enum DbfColumnTypes {
    Character(DBFDataType.CHARACTER),
    Numeric(DBFDataType.NUMERIC);

    final DBFDataType type;

    DbfColumnTypes(DBFDataType type) {
        this.type = type;
    }
}
