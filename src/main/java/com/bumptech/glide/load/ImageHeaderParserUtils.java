/*
 * These helpers ask a list of header parsers for an image's orientation or type. The image can
 * come from a rewindable file descriptor, an InputStream or a ByteBuffer. Each public method wraps
 * its source in a small callback that returns the source to its start after every parser. It then
 * hands the callback to one of two shared loops: d for orientation, h for type. Each loop tries
 * the parsers in list order and stops at the first one that gives an answer. If no parser answers,
 * or the source is null, the result is -1 for orientation or UNKNOWN for type.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import util.ByteBufferUtils;
import settings.Options;
import stream.BufferedStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public abstract class ImageHeaderParserUtils {
  /**
   * Each parser gets a fresh BufferedStream opened on the current descriptor from rewindAndGet.
   * The finally block releases that stream and rewinds the descriptor, even when the parser
   * throws.
   */
  public static int a(
      List<ImageHeaderParser> parsers,
      final ParcelFileDescriptorRewinder rewinder,
      final Options options)
      throws IOException {
    return d(
        parsers,
        new g_2() {
          @Override
          public int a(ImageHeaderParser parser) throws IOException {
            BufferedStream is = null;
            try {
              is = new BufferedStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), options);
              return parser.getOrientation(is, options);
            } finally {
              if (is != null) {
                is.release();
              }
              // Rewind the descriptor for the next parser.
              rewinder.rewindAndGet();
            }
          }
        });
  }

  public static int b(
      List<ImageHeaderParser> parsers, InputStream stream, Options options) throws IOException {
    // A null stream gives -1, the same value d returns when no parser finds an orientation.
    if (stream == null) {
      return -1;
    }
    // mark/reset lets every parser read from the same starting byte. A stream that cannot mark is
    // wrapped in a BufferedStream, which the code assumes supports marking.
    if (!stream.markSupported()) {
      stream = new BufferedStream(stream, options);
    }
    final InputStream markedStream = stream;
    // Each parser may read up to 5 MB before the stream is reset.
    markedStream.mark(5 * 1024 * 1024);
    return d(
        parsers,
        new g_2() {
          @Override
          public int a(ImageHeaderParser parser) throws IOException {
            try {
              return parser.getOrientation(markedStream, options);
            } finally {
              // Resetting in finally returns the stream to the mark before the next parser runs.
              // Under the InputStream contract, reading past the 5 MB mark limit can make this
              // reset throw IOException.
              markedStream.reset();
            }
          }
        });
  }

  public static int c(
      List<ImageHeaderParser> parsers, final ByteBuffer buffer, final Options options)
      throws IOException {
    if (buffer == null) {
      return -1;
    }
    return d(
        parsers,
        new g_2() {
          @Override
          public int a(ImageHeaderParser parser) throws IOException {
            try {
              return parser.getOrientation(buffer, options);
            } finally {
              // The buffer is rewound after every parser, and the next parser is handed the same
              // buffer object.
              buffer.rewind();
            }
          }
        });
  }

  /**
   * Orientation loop. It returns the first result that is not -1. For example, if the parsers
   * return [-1, 6, …], the result is 6 and the third parser is never called. An empty list gives
   * -1. An IOException from any parser ends the loop and propagates.
   */
  private static int d(
      List<ImageHeaderParser> parsers, g_2 extractor) throws IOException {
    final int size = parsers.size();
    for (int i = 0, orientation = -1; i < size; i++) {
      orientation = extractor.a(parsers.get(i));
      if (orientation != -1) return orientation;
    }
    return -1;
  }

  /**
   * Same descriptor handling as method a, but it asks each parser for its ImageType, and getType
   * takes no options.
   */
  public static ImageType e(
      List<ImageHeaderParser> parsers, final ParcelFileDescriptorRewinder rewinder, final Options options)
      throws IOException {

    return h(
        parsers,
        new h_2() {
          @Override
          public ImageType a(ImageHeaderParser parser) throws IOException {
            BufferedStream is = null;
            try {
              is = new BufferedStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), options);
              return parser.getType(is);
            } finally {
              if (is != null) {
                is.release();
              }
              // Rewind the descriptor for the next parser.
              rewinder.rewindAndGet();
            }
          }
        });
  }

  public static ImageType f(
      List<ImageHeaderParser> parsers, InputStream stream, Options options) throws IOException {
    if (stream == null) {
      // A null stream maps to UNKNOWN, which is also the result when every parser returns UNKNOWN.
      return ImageType.UNKNOWN;
    }
    if (!stream.markSupported()) {
      stream = new BufferedStream(stream, options);
    }
    final InputStream markedStream = stream;
    // Each parser may read up to 5 MB before the stream is reset.
    markedStream.mark(5 * 1024 * 1024);

    return h(
        parsers,
        new h_2() {
          @Override
          public ImageType a(ImageHeaderParser parser) throws IOException {
            try {
              return parser.getType(markedStream);
            } finally {
              markedStream.reset();
            }
          }
        });
  }

  public static ImageType g(List<ImageHeaderParser> parsers, final ByteBuffer buffer)
      throws IOException {
    if (buffer == null) {
      return ImageType.UNKNOWN;
    }

    return h(
        parsers,
        new h_2() {
          @Override
          public ImageType a(ImageHeaderParser parser) throws IOException {
            try {
              return parser.getType(buffer);
            } finally {
              // Rewinding resets only the position. The same buffer object is reused by the next
              // parser.
              buffer.rewind();
            }
          }
        });
  }

  /**
   * Type loop. It returns the first result that is not UNKNOWN, so list order decides which parser
   * wins. An empty list yields UNKNOWN.
   */
  private static ImageType h(
      List<ImageHeaderParser> parsers, h_2 parser) throws IOException {
    final int size = parsers.size();
    for (int i = 0; i < size; i++) {
      final ImageType type = parser.a(parsers.get(i));
      if (type != ImageType.UNKNOWN) return type;
    }
    return ImageType.UNKNOWN;
  }

  /**
   * Adapts one source to a single parser call, so d can stay unaware of whether it reads a
   * descriptor, stream or buffer.
   */
  private interface g_2 {
    int a(ImageHeaderParser parser) throws IOException;
  }

  private interface h_2 {
    ImageType a(ImageHeaderParser parser) throws IOException;
  }
}
