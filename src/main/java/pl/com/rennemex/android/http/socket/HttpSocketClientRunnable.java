/*
 * Performs one HTTP request per run and hands the result to subclass callbacks. run opens the
 * connection and lets setupRequest configure it and supply a body, which is sent if non-empty. It
 * then passes the error stream text to consumeException or the normal response text to
 * consumeResponse. Any thrown failure, including one from a callback, also ends in
 * consumeException with its message.
 */
package pl.com.rennemex.android.http.socket;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public abstract class HttpSocketClientRunnable implements Runnable
{
  private static final String TAG = HttpSocketClientRunnable.class.getSimpleName();

  private URL url;

  /**
   * A malformed url is only logged and leaves url null, after which run does nothing and no
   * callback fires.
   */
  public HttpSocketClientRunnable(String url)
  {
    try
    {
      this.url = new URL(url);
    }
    catch (MalformedURLException e)
    {
      Log.e(TAG, e.toString());
    }
  }

  /**
   * Joins the lines without their line breaks, so "a\nb" becomes "ab"; a read failure discards
   * everything read so far and returns an empty string.
   */
  private String getInput(InputStream is)
  {
    StringBuilder sb;

    try
    {
      BufferedReader reader = new BufferedReader(new InputStreamReader(is));
      sb = new StringBuilder();

      String line;
      while ((line = reader.readLine()) != null)
      {
        sb.append(line);
      }
    }
    catch (Exception e)
    {
      sb = new StringBuilder();
    }

    return sb.toString();
  }

  public void run()
  {
    if(this.url != null)
    {
      try
      {
        HttpURLConnection conn = (HttpURLConnection) this.url.openConnection();

        try
        {
          conn.setConnectTimeout(10000);

          // setupRequest must not connect the connection, because setDoInput and setDoOutput throw
          // once it is connected.
          String data = setupRequest(conn);

          conn.setDoInput(true);

          if(data != null && !data.isEmpty())
          {
            conn.setDoOutput(true);

            OutputStream os = conn.getOutputStream();
            os.write(data.getBytes());
            os.flush();
          }

          // Forces the request to complete so that getErrorStream reflects the status; it gives a
          // stream only for an error status that carries a body.
          conn.getResponseCode();

          if(conn.getErrorStream() != null)
          {
            consumeException(getInput(conn.getErrorStream()));
          }
          else
          {
            consumeResponse(getInput(conn.getInputStream()));
          }
        }
        catch(Exception e)
        {
          consumeException(e.getLocalizedMessage());
        }

        conn.disconnect();
      }
      catch (Exception e)
      {
        consumeException(e.getLocalizedMessage());
      }
    }
  }

  public String toString()
  {
    if(url == null)
    {
      return "";
    }

    return url.toString();
  }

  public abstract String setupRequest(HttpURLConnection conn);

  public abstract void consumeResponse(String response);

  public abstract void consumeException(String exception);
}
