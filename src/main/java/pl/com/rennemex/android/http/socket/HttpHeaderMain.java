/*
 * Holds the three parts of an HTTP request line, normalised so that no getter ever returns null.
 */
package pl.com.rennemex.android.http.socket;

import pl.com.rennemex.android.Android;

public class HttpHeaderMain
{
  private final String method;

  private final String uri;

  private final String version;

  /**
   * Gives three empty strings; the server keeps this value when the first line does not split into
   * exactly three tokens.
   */
  public HttpHeaderMain()
  {
    this(null, null, null);
  }

  public HttpHeaderMain(String method, String uri, String version)
  {
    // The method is upper-cased before trimming, so " get " is stored as "GET"; uri and version
    // are only trimmed.
    this.method = (method == null ? "" : method.toUpperCase().trim());
    this.uri = (uri == null ? "" : uri.trim());
    this.version = (version == null ? "" : version.trim());
  }

  public String getMethod()
  {
    return this.method;
  }

  public String getUri()
  {
    return this.uri;
  }

  public String getVersion()
  {
    return this.version;
  }

  public String toString()
  {
    return "Method: " + getMethod() + Android.lineSeparator() +
            "uri: " + getUri() + Android.lineSeparator() +
            "version: " + getVersion();
  }
}
