package com.aldavio.clientstartup;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketImpl;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import sun.rmi.transport.proxy.RMISocketInfo;

/**
 * Carries one HTTPS request and its response with no real socket behind it. Writes form the
 * request body, and the first read sends it. It is never reused because conn is set only once.
 */
public class HttpsSendSocket extends Socket
  implements RMISocketInfo
{
  protected String host;
  protected int port;
  protected URL url;
  protected HttpsURLConnection conn = null;
  protected InputStream in = null;
  protected OutputStream out = null;
  protected HttpsSendInputStream inNotifier;
  protected HttpsSendOutputStream outNotifier;
  // the notifier streams close their owner, so close() must not run twice
  private boolean closed = false;

  public HttpsSendSocket(String host, int port, URL url)
    throws IOException
  {
    super((SocketImpl)null);
    this.host = host;
    this.port = port;
    this.url = url;
    // inNotifier must exist before writeNotify runs, because writeNotify deactivates it.
    this.inNotifier = new HttpsSendInputStream(null, this);
    this.outNotifier = new HttpsSendOutputStream(writeNotify(), this);
  }

  public HttpsSendSocket(String host, int port)
    throws IOException
  {
    this(host, port, new URL("https", host, port, "/"));
  }

  public HttpsSendSocket(InetAddress host, int port)
    throws IOException
  {
    this(host.getHostName(), port);
  }

  public boolean isReusable()
  {
    return false;
  }

  public synchronized OutputStream writeNotify() throws IOException
  {
    // The constructor already opens the one connection, so any later call fails.
    if (this.conn != null)
      throw new IOException("attempt to write " +
        "on HttpSendSocket after request has been sent");
    this.conn = (HttpsURLConnection)this.url.openConnection();
    this.conn.setDoOutput(true);
    this.conn.setUseCaches(false);
    this.conn.setRequestProperty("Content-type", "application/octet-stream");

    this.inNotifier.deactivate();
    this.in = null;

    return this.out = this.conn.getOutputStream();
  }

  public synchronized InputStream readNotify()
    throws IOException
  {
    this.outNotifier.deactivate();
    // Closing the request body completes the request before the response is read.
    this.out.close();
    this.out = null;
    try {
      this.in = this.conn.getInputStream();
    } catch (IOException e) {
      throw new IOException("HTTPS request failed"); }
    // The content type must be exactly application/octet-stream. Null, another type, or one with
    // parameters such as a charset fails.
    String contentType = this.conn.getContentType();
    if ((contentType == null) || 
      (!contentType.equals("application/octet-stream"))) {
      throw new IOException("HTTPS request failed");
    }
    return this.in;
  }

  public InetAddress getInetAddress()
  {
    try {
      return InetAddress.getByName(this.host); } catch (Throwable t) {
    }
    return null;
  }

  public InetAddress getLocalAddress()
  {
    try {
      return InetAddress.getLocalHost(); } catch (Throwable t) {
    }
    return null;
  }

  public int getPort() {
    return this.port;
  }

  /**
   * There is no local socket, so -1. The option methods below are no-ops or return fixed values.
   */
  public int getLocalPort() {
    return -1;
  }

  public InputStream getInputStream()
    throws IOException
  {
    return this.inNotifier;
  }

  public OutputStream getOutputStream()
    throws IOException
  {
    return this.outNotifier;
  }

  public void setTcpNoDelay(boolean flag)
    throws SocketException
  {
  }

  public boolean getTcpNoDelay()
    throws SocketException
  {
    return false;
  }

  public void setSoLinger(boolean flag, int linger)
    throws SocketException
  {
  }

  public int getSoLinger()
    throws SocketException
  {
    return -1;
  }

  public synchronized void setSoTimeout(int timeout)
    throws SocketException
  {
  }

  public synchronized int getSoTimeout()
    throws SocketException
  {
    return 0;
  }

  /**
   * The notifier closes call back into close() and return at once because closed is already set.
   */
  public synchronized void close()
    throws IOException
  {
    if (this.closed)
      return;
    this.closed = true;
    if (this.out != null) {
      try {
        this.out.close(); } catch (Exception e) {
        e.printStackTrace();
      }
    }
    if (this.in != null) {
      try {
        this.in.close(); } catch (Exception e) {
        e.printStackTrace();
      }
    }
    if (this.inNotifier != null) {
      try {
        this.inNotifier.close(); } catch (Exception e) {
        e.printStackTrace();
      }
    }
    if (this.outNotifier != null)
      try {
        this.outNotifier.close(); } catch (Exception e) {
        e.printStackTrace();
      }
  }

  public String toString()
  {
    return "HttpsSendSocket[host=" + this.host + 
      ",port=" + this.port + 
      ",url=" + this.url + "]";
  }
}
