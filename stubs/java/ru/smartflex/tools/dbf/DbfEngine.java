/*
 * Stand-in for the DBF writing library ru.smartflex.tools.dbf, which no registry serves: only the
 * members that sample.Interfaces.ConversionToDBFAdapter calls. The files are written by the served
 * library com.github.albfernandez:javadbf.
 */
package ru.smartflex.tools.dbf;

import java.io.File;
import java.nio.charset.Charset;

public class DbfEngine {

    /**
     * A writer of the file in the folder, in the given code page.
     */
    public static DbfAppender getWriter(String folder, String file, DbfCodePages codePage) {
        return new DbfAppender(new File(folder, file), Charset.forName(codePage.charset));
    }
}
