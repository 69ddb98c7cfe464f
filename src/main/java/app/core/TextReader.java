/*
 * Common base for the line readers over plain and compressed text, which PlainTextReader and
 * CompressedTextReader extend.
 */
package app.core;

import java.io.IOException;

public abstract class TextReader {

    public abstract String readLine() throws IOException;

    public abstract void close() throws IOException;
}
