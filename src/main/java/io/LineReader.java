package io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Reads '\n'-terminated lines from a byte stream and decodes them as UTF-8. The bytes from pos up
 * to end are the unread part of buf.
 */
class LineReader implements Closeable {
    private final InputStream in;
    private final Charset charset;
    private byte[] buf;
    private int pos;
    private int end;

    /**
     * Constructs a new {@code LineReader} with the specified capacity and the
     * specified charset.
     * 
     * @param in
     *            the input stream from which to read characters.
     * @param capacity
     *            the capacity of the intermediate buffer used to read
     *            characters.
     * @param charset
     *            the charset used to decode bytes.
     */
    public LineReader(final InputStream in, final int capacity, final Charset charset) {
        if (in == null || charset == null) {
            throw new NullPointerException();
        }

        // Only negative capacities are rejected here.
        if (capacity < 0) {
            throw new IllegalArgumentException("capacity <= 0");
        }

        // Only UTF-8 is accepted. In UTF-8 the byte 0x0A never appears inside a multibyte
        // sequence, so scanning raw bytes for '\n' cannot split a character.
        if (!charset.equals(StandardCharsets.UTF_8)) {
            throw new IllegalArgumentException("Unsupported encoding");
        }

        this.in = in;
        this.charset = charset;
        this.buf = new byte[capacity];
    }

    /**
     * Constructs a new {@code LineReader} with the default capacity and the
     * specified charset.
     * 
     * @param in
     *            the input stream from which to read characters.
     * @param charset
     *            the charset used to decode bytes.
     */
    public LineReader(final InputStream in, final Charset charset) {
        this(in, 8192, charset);
    }

    /**
     * Fills the intermediate buffer with more data.
     * 
     * @throws IOException
     *             if the end of the input stream is reached.
     */
    private void fill() throws IOException {
        // Overwrites buf from index 0, so any unread bytes must be copied out before calling. At
        // end of stream it throws instead of returning, and pos and end stay unchanged.
        int result = in.read(buf, 0, buf.length);

        if (result == -1) {
            throw new EOFException();
        }

        pos = 0;
        end = result;
    }

    /**
     * Returns whether this {@code LineReader} has read to the end of the input
     * stream.
     * 
     * @return {@code true} if this {@code LineReader} has read to the end of
     *         the input stream, {@code false} otherwise.
     */
    public boolean isEof() {
        // end is -1 only after readLine set it before a refill and that refill threw.
        return this.end == -1;
    }

    /**
     * Reads a {@code '\n'} terminated line from this {@code LineReader}. The
     * termination character is not returned as part of the {@code String}
     * result.
     * 
     * @return the contents of the line.
     * @throws IOException
     *             if the end of the input stream is reached, an I/O error
     *             occurs while reading from this reader or this reader is
     *             closed.
     */
    public String readLine() throws IOException {
        // Locking on the stream makes readLine and close on the same reader run one at a time.
        synchronized (in) {
            if (this.buf == null) {
                throw new IOException("LineReader is closed");
            }

            // Read more data if we are at the end of the buffered data
            if (pos >= end) {
                fill();
            }

            // Try to find LF in the buffered data and return the line if we
            // find it
            for (int i = pos; i != end; ++i) {
                byte b = buf[i];

                if (b == '\n') {
                    String res;
                    // Drops a CR just before the LF so CRLF lines come back without it. The i !=
                    // pos guard keeps the index inside the line. Example: "ab\r\n" with pos 0
                    // gives i 3, lineEnd 2, result "ab".
                    int lineEnd = (i != pos && buf[i - 1] == '\r') ? i - 1
                            : i;

                    res = new String(buf, pos, lineEnd - pos, charset.name());

                    pos = i + 1;

                    return res;
                }
            }

            // Let's anticipate up to 80 characters on top of those already read
            ByteArrayOutputStream out = new ByteArrayOutputStream(end - pos + 80) {
                @Override
                public String toString() {
                    // Strips a trailing CR. This also covers a CRLF split across two refills,
                    // because nothing is written when the LF is the first byte of the new chunk.
                    final int length = (count > 0 && buf[count - 1] == '\r') ? count - 1 : count;
                    try {
                        return new String(buf, 0, length, charset.name());
                    } catch (UnsupportedEncodingException e) {
                        throw new AssertionError(e); // Since we control the
                                                     // charset this will never
                                                     // happen
                    }
                }
            };

            while (true) {
                // Copy everything unread before fill overwrites buf.
                out.write(buf, pos, end - pos);
                // Mark unterminated line in case fill throws EOFException or
                // IOException
                end = -1;
                fill();

                for (int i = pos; i != end; ++i) {
                    if (buf[i] == '\n') {
                        if (i != pos) {
                            out.write(buf, pos, i - pos);
                        }
                        pos = i + 1;
                        return out.toString();
                    }
                }
            }
        }
    }

    /**
     * Closes this {@link LineReader}. This implementation closes the target
     * {@link InputStream}.
     * 
     * @throws IOException
     *             if an error occurs while closing the target.
     */
    @Override
    public void close() throws IOException {
        synchronized (in) {
            if (this.buf != null) {
                // A null buf marks the reader closed. A second close does nothing, and a later
                // readLine throws IOException.
                this.buf = null;
                in.close();
            }
        }
    }
}
