/*
 * Stand-in for the DBF writing library ru.smartflex.tools.dbf, which no registry serves: only the
 * members that sample.Interfaces.ConversionToDBFAdapter calls. The files are written by the served
 * library com.github.albfernandez:javadbf.
 */
package ru.smartflex.tools.dbf;

public enum DbfCodePages {
    Cp866("IBM866");

    final String charset;

    DbfCodePages(String charset) {
        this.charset = charset;
    }
}
