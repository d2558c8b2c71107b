/*
 * Helpers for reading a file stream as UTF-8 text, plus one shared Random.
 */
package util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Random;

public final class
    StreamUtils
{
    public static final Charset utf8Charset = Charset.forName("UTF-8");

    /**
     * Appends lines with their terminators removed, so a file holding "a", a newline and "b"
     * returns "ab". An empty file returns "". The stream is not closed here.
     */
    public static String readAll(final FileInputStream inputStream) throws IOException {
        final StringBuilder output = new StringBuilder();
        final InputStreamReader inputStreamReader = new InputStreamReader(inputStream, utf8Charset);
        final BufferedReader reader = new BufferedReader(inputStreamReader);

        String line;
        while ((line = reader.readLine()) != null) {
            output.append(line);
        }

        return output.toString();
    }

    public static final Random random = new Random();

}
