/*
 * Wraps a request body, storing null as empty, and reads it as ampersand-separated name=value
 * pairs.
 */
package pl.com.rennemex.android.http.socket;

public class HttpMessage
{
  private final String content;

  public HttpMessage(String content)
  {
    this.content = (content == null ? "" : content);
  }

  public String getContent()
  {
    return content;
  }

  /**
   * Returns the raw text after the first '=' of the last pair that starts with tag plus '=', or
   * null; for "a=1&b=2=3", tag "b" gives "2=3".
   */
  public String getValue(String tag)
  {
    String[] params = getContent().split("&");

    String result = null;
    for (String param : params)
    {
      if(param.startsWith(tag + "="))
      {
        result = param.substring(param.indexOf("=") + 1);
      }
    }

    return result;
  }

  public String toString()
  {
    return getContent();
  }
}
