package app.core;

import com.badlogic.gdx.files.FileHandle;
import com.taltavik.newgameproject.AssetBundleCache;
import lombok.SneakyThrows;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.zip.Inflater;

/**
 * Reads lines from a deflate stream placed after a 15-byte header.
 */
public class CompressedTextReader extends TextReader {
    public final int bufferSize = 2048;
    public InputStream stream;
    public Inflater inflater = new Inflater();
    public String pending = "";
    private final CharsetDecoder decoder = Charset.forName("utf-8").newDecoder()
            .onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
    private ByteBuffer undecoded = ByteBuffer.allocate(0);

    /**
     * Creates and initializes a CompressedTextReader and reads its header content.
     *
     * @param path - Path to the text file which holds the text we'll be loading.
     * @throws IOException - When we attempt to read the header content.
     */
    public CompressedTextReader(String path) throws IOException {
        // When this returns true, stream stays null and reading will fail.
        if (AssetBundleCache.ensureAssetAvailable(path)) {
            return;
        }

        //The File Handler to read the text file through.
        FileHandle fin = AssetBundleCache.resolveAssetFile(path);

        //The actual InputStream. Provides the read() method.
        this.stream = fin.read();


        //Skip the 15-byte header.
        byte[] tmpmap = new byte[15];
        // A single read may return fewer than 15 bytes; the count is not checked.
        this.stream.read(tmpmap);
    }


    /**
     * Closes the CompressedTextReader's InputStream.
     */
    @Override
    @SneakyThrows
    public void close() {
        this.stream.close();
    }


    /**
     * Reads a line from the text file.
     *
     * @return The line of text read from the file, or null for EOF.
     */
    @Override
    public String readLine() {
        // Keeps inflating until a full line is buffered; pending becomes null once input is done
        // and only whitespace remains.
        while (this.pending != null && this.pending.indexOf('\n') == -1) {
            //while there isn't a newline character in the pending string.
            this.inflateChunk(this.stream);
        }

        //if the pending (unprocessed) text piece isn't null (i.e. we still have some text to process)
        if (this.pending != null) {
            String line = this.pending.substring(0, this.pending.indexOf('\n'));
            this.pending = this.pending.substring(this.pending.indexOf('\n') + 1);


            if (line != null) {
                line += "\n";
            }

            return line;
        } else {
            return null;
        }
    }


    @SneakyThrows
    public final void inflateChunk(InputStream stream) {

        //if there is more decompressed data to read...
        if (!this.inflater.finished()) {

            //If further input is required for decompression...
            if (this.inflater.needsInput()) {
                byte[] buffer = new byte[2048];
                // Only the bytes actually read are given to the inflater.
                int read = stream.read(buffer);
                if (read < 0) throw new IOException("Compressed text ends before its data");
                this.inflater.setInput(buffer, 0, read);
            }


            byte[] buffer = new byte[2048];

            //The inflated (decompressed) size of this iteration of the decompression.
            int inflatedSize = this.inflater.inflate(buffer);

            //Append the decompressed text.
            ByteBuffer in = ByteBuffer.allocate(this.undecoded.remaining() + inflatedSize);
            in.put(this.undecoded).put(buffer, 0, inflatedSize);
            in.flip();
            CharBuffer out = CharBuffer.allocate(in.remaining());
            this.decoder.decode(in, out, false);
            out.flip();
            this.pending = this.pending + out.toString();
            this.undecoded = in;

            //If there are no more inputs to decompress...
        } else if (this.pending.trim().equals("")) {
            this.pending = null;
        } else {
            // A last line with no newline ends where the text ends.
            this.pending += "\n";
        }
    }
}
