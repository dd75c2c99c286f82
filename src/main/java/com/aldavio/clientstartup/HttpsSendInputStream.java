package com.aldavio.clientstartup;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Defers the response until the first read-side call. The owner's readNotify sends the request and
 * supplies the response stream.
 */
public class HttpsSendInputStream extends FilterInputStream
{
  private HttpsSendSocket owner;

  public HttpsSendInputStream(InputStream inputStream, HttpsSendSocket socket)
    throws IOException
  {
    super(inputStream);
    this.owner = socket;
  }
  /**
   * After this, the next read-side call asks the owner for the response stream again.
   */
  public void deactivate() {
    this.in = null;
  }

  public int read() throws IOException
  {
    if (this.in == null)
      this.in = this.owner.readNotify();
    return this.in.read();
  }

  public int read(byte buffer[], int offset, int length) throws IOException {
    // A zero-length read returns without sending the request.
    if (length == 0)
      return 0;
    if (this.in == null)
      this.in = this.owner.readNotify();
    return this.in.read(buffer, offset, length);
  }

  public long skip(long count) throws IOException {
    if (count == 0L)
      return 0L;
    if (this.in == null)
      this.in = this.owner.readNotify();
    return this.in.skip(count);
  }

  public int available() throws IOException {
    if (this.in == null)
      this.in = this.owner.readNotify();
    return this.in.available();
  }

  public void close() throws IOException {
    this.owner.close();
  }

  /**
   * mark cannot throw, so a failed request is ignored here.
   */
  public synchronized void mark(int readLimit)
  {
    if (this.in == null)
      try {
        this.in = this.owner.readNotify(); } catch (IOException e) {
        return;
      }
    this.in.mark(readLimit);
  }

  public synchronized void reset() throws IOException {
    if (this.in == null)
      this.in = this.owner.readNotify();
    this.in.reset();
  }

  public boolean markSupported()
  {
    if (this.in == null)
      try {
        this.in = this.owner.readNotify(); } catch (IOException e) {
        return false;
      }
    return this.in.markSupported();
  }
}
