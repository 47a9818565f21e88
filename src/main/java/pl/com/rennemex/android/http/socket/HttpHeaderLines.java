/*
 * Holds one raw header line of a request, storing null as empty; toString appends
 * Android.lineSeparator() after it.
 */
package pl.com.rennemex.android.http.socket;

import pl.com.rennemex.android.Android;

public class HttpHeaderLines
{
  public final String header;

  public HttpHeaderLines(String header)
  {
    this.header = (header == null ? "" : header);
  }

  public String getHeader()
  {
    return header;
  }

  public String toString()
  {
    return getHeader() + Android.lineSeparator();
  }
}
