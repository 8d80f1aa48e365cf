/*
 * writeFile opens a stream for a name, and returnFile gives that name's File.
 */
package com.cyririx.helpers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Where InitTask writes its pictures.
 */
public interface FileIO {
    OutputStream writeFile(String fileName) throws IOException;

    File returnFile(String fileName);
}
