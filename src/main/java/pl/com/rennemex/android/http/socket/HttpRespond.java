/*
 * Builds the raw bytes a server writes back for one request: an optional text part followed by an
 * optional byte part. The Builder fills only the text part, with a complete status line, headers,
 * blank line and body. setBytes can add binary content after that text, and toBytes produces what
 * the server writes to the socket.
 */
package pl.com.rennemex.android.http.socket;

import android.util.Log;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

import pl.com.rennemex.android.Android;

public class HttpRespond
{
  private static final String TAG = HttpRespond.class.getSimpleName();

  private String text;

  private byte[] bytes;

  public HttpRespond()
  {
    this.text = null;
    this.bytes = null;
  }

  public HttpRespond(String data)
  {
    this.text = data;
    this.bytes = null;
  }

  public HttpRespond(byte[] data)
  {
    this.text = null;
    this.bytes = data;
  }

  /**
   * Text is encoded with the platform default charset and written before the bytes. Null or empty
   * parts are skipped, so a blank response gives an empty array, and any exception gives null.
   */
  public synchronized byte[] toBytes()
  {
    byte[] result = null;

    try (ByteArrayOutputStream os = new ByteArrayOutputStream())
    {
      if ((this.text != null) && (!this.text.isEmpty()))
      {
        os.write(this.text.getBytes());
      }

      if ((this.bytes != null) && (this.bytes.length > 0))
      {
        os.write(this.bytes);
      }

      result = os.toByteArray();
    }
    catch (Exception e)
    {
      Log.e(TAG, e.toString());
    }

    return result;
  }

  public void setText(String data)
  {
    text = data;
  }

  public void setBytes(byte[] data)
  {
    bytes = data;
  }

  public String toString()
  {
    return Android.lineSeparator() + new String(toBytes());
  }

  public static final class Builder
  {
    private final HttpRespond respond;

    public HttpRespond build()
    {
      return this.respond;
    }

    public Builder()
    {
      this.respond = new HttpRespond();
    }

    /**
     * Each setter replaces the whole text, so only the last one called on a Builder takes effect.
     */
    public Builder setRespond(JSONObject json)
    {
      this.respond.setText(
              "HTTP/1.1 200 OK" + Android.lineSeparator() +
              "Content-Type: text/json" + Android.lineSeparator() +
              Android.lineSeparator() +
              json.toString() + Android.lineSeparator()
      );

      return this;
    }

    /**
     * The blank line after the status ends the header section, so the response has no headers and
     * no body.
     */
    public Builder setEmptyRespond(String status)
    {
      this.respond.setText(
              status + Android.lineSeparator() +
              Android.lineSeparator()
      );

      return this;
    }

    public Builder setErrorRespond(JSONObject json)
    {
      this.respond.setText(
              "HTTP/1.1 500 Internal Server Error" + Android.lineSeparator() +
              "Content-Type: text/json" + Android.lineSeparator() +
              Android.lineSeparator() +
              json.toString() + Android.lineSeparator());

      return this;
    }
  }
}
