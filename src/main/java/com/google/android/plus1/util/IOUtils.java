package com.google.android.plus1.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * General I/O stream manipulation utilities.
 * <p/>
 * This class provides static utility methods for input/output operations:
 * <ul>
 * <li>toByteArray - reads all data from a stream into a byte array</li>
 * <li>copy - these methods copy all the data from one stream to another</li>
 * </ul>
 * <p/>
 * All the methods in this class require only one source parameter, and will
 * completely consume the input source.
 * <p/>
 * All the methods in this class that read a stream are buffered internally.
 * This means that there is no cause to use a <code>BufferedInputStream</code>.
 * <p/>
 * The copy methods move the data from the input to the output, they
 * do not transform the data in any way.
 * <p/>
 * Origins: These methods are based on the methods of the same name provided by
 * org.apache.commons.io.IOUtils of Jakarta Commons IO.
 */
public class IOUtils {

  private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;

  /**
   * Returns a byte array from an InputStream.
   * 
   * @param input
   *            where to read data
   * @return byte[]
   * @throws IOException
   *             if an I/O error occurs
   */
  public static byte[] toByteArray(InputStream input) throws IOException {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    copy(input, output);
    return output.toByteArray();
  }

  /**
   * Copy bytes from a InputStream to an OutputStream.
   * <p/>
   * This method buffers the input internally, so there is no need to use a
   * <code>BufferedInputStream</code>.
   * <p/>
   * Large streams (over 2GB) will return a bytes copied value of
   * <code>-1</code> after the copy has completed since the correct number of
   * bytes cannot be returned as an int. For large streams use the
   * <code>copyLarge(InputStream, OutputStream)</code> method.
   * 
   * @param input
   *            the <code>InputStream</code> to read from
   * @param output
   *            the <code>OutputStream</code> to write to
   * @return the number of bytes copied, or -1 if it exceeds Integer.MAX_VALUE
   * @throws NullPointerException
   *             if the input or output is null
   * @throws IOException
   *             if an I/O error occurs
   */
  public static int copy(InputStream input, OutputStream output) throws IOException {
    long count = copyLarge(input, output);
    if (count > Integer.MAX_VALUE) {
      return -1;
    }
    return (int) count;
  }

  /**
   * Copy bytes from an InputStream to an OutputStream.
   * <p/>
   * This method buffers the input internally, so there is no need to use a
   * <code>BufferedInputStream</code>.
   * 
   * @param input
   *            the <code>InputStream</code> to read from
   * @param output
   *            the <code>OutputStream</code> to write to
   * @return the number of bytes copied
   * @throws NullPointerException
   *             if the input or output is null
   * @throws IOException
   *             if an I/O error occurs
   */

  public static long copyLarge(InputStream input, OutputStream output) throws IOException {
    byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
    long count = 0;
    int n = 0;
    while (-1 != (n = input.read(buffer))) {
      output.write(buffer, 0, n);
      count += n;
    }
    return count;
  }}
