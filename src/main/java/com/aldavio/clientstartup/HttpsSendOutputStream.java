package com.aldavio.clientstartup;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Whenever no stream is held, the next non-empty write asks the owner to open the HTTPS
 * connection.
 */
public class HttpsSendOutputStream extends FilterOutputStream
{
  private HttpsSendSocket owner;

  public HttpsSendOutputStream(OutputStream outputStream, HttpsSendSocket socket)
    throws IOException
  {
    super(outputStream);
    this.owner = socket;
  }

  public void deactivate() {
    this.out = null;
  }

  public void write(int b) throws IOException {
    if (this.out == null)
      this.out = this.owner.writeNotify();
    this.out.write(b);
  }

  public void write(byte buffer[], int offset, int length) throws IOException {
    if (length == 0)
      return;
    if (this.out == null)
      this.out = this.owner.writeNotify();
    this.out.write(buffer, offset, length);
  }

  /**
   * Flushing never opens a connection; with no stream held there is nothing to flush.
   */
  public void flush() throws IOException {
    if (this.out != null)
      this.out.flush();
  }

  public void close() throws IOException
  {
    flush();
    this.owner.close();
  }
}
