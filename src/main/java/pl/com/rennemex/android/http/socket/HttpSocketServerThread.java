/*
 * Runs a blocking HTTP server on a fixed port, with one thread per connection. The accept loop
 * hands each socket to a HandleSocketThread. That thread parses the request line, headers and body
 * into HttpHeaderMain, HttpHeaderLines and HttpMessage, passes them to the ServiceProvider and
 * writes back its HttpRespond. With no provider set, connections are closed without a reply.
 * Stopping goes through interrupt, which also closes the listening socket.
 */
package pl.com.rennemex.android.http.socket;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class HttpSocketServerThread extends Thread
{
  private static final String TAG = HttpSocketServerThread.class.getSimpleName();

  private final int httpServerPort;

  private ServiceProvider serviceProvider;

  /**
   * volatile so that interrupt, called from another thread, sees the socket created in run.
   */
  private volatile ServerSocket serverSocket;

  public HttpSocketServerThread(int port)
  {
    this.httpServerPort = port;
    this.serviceProvider = null;
  }

  public void setServiceProvider(ServiceProvider sp)
  {
    this.serviceProvider = sp;
  }

  /**
   * Also closes the server socket, because accept does not wake on an interrupt.
   */
  @Override
  public void interrupt()
  {
    super.interrupt();
    try
    {
      if(this.serverSocket != null)
      {
        this.serverSocket.close();
      }
    }
    catch (IOException e) { }
  }

  @Override
  public void run()
  {
    super.run();

    try
    {
      this.serverSocket = new ServerSocket(this.httpServerPort);

      // The interrupt flag is checked only between connections; a blocked accept is ended by
      // interrupt closing the socket, which makes accept throw and leaves through the catch.
      while(!isInterrupted())
      {
        new HandleSocketThread(serverSocket.accept()).start();
      }
    }
    catch (IOException e)
    {
      // Also reached when the port cannot be bound, which ends the thread.
      Log.e(TAG, e.toString());
    }
    finally
    {
      if(serverSocket != null)
      {
        try
        {
          serverSocket.close();
        }
        catch (Exception e) { }
      }
    }

  }

  private class HandleSocketThread extends Thread
  {
    private final Socket socket;

    HandleSocketThread(Socket socket)
    {
      this.socket = socket;
    }

    @Override
    public void run()
    {
      try
      {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(this.socket.getInputStream()));

        HttpHeaderMain headerMain = new HttpHeaderMain();
        ArrayList<HttpHeaderLines> headerLines = new ArrayList<>();
        HttpMessage message = new HttpMessage(null);

        String line = bufferedReader.readLine();
        // The loop body runs at most once because of the final break, so only the first line is
        // examined as a request line.
        while (line != null)
        {
          StringTokenizer token = new StringTokenizer(line, " ");
          if(token.countTokens() == 3)
          {
            headerMain = new HttpHeaderMain(token.nextToken(), token.nextToken(), token.nextToken());

            int contentLength = 0;

            String header = bufferedReader.readLine();
            // Headers are read up to the blank line that ends them or the end of the stream.
            while ((header != null) && (!header.isEmpty()))
            {
              // The match is case-sensitive and a later Content-Length line overrides an earlier
              // one; an unparsable value counts as zero, so no body is read.
              if (header.startsWith("Content-Length"))
              {
                try
                {
                  contentLength = Integer.parseInt(header.substring(header.indexOf(':') + 1).trim());
                }
                catch (Exception e)
                {
                  contentLength = 0;
                }
              }

              headerLines.add(new HttpHeaderLines(header));

              header = bufferedReader.readLine();
            }

            if(contentLength > 0)
            {
              StringBuilder buffer = new StringBuilder();

              int byteCount = 0;
              int counted = 0;

              int c = bufferedReader.read();

              // Characters are decoded and then re-encoded with the default charset to count
              // bytes; a high surrogate is held until its pair arrives, so the pair is encoded
              // together. With UTF-8 and Content-Length 4, reading "a=ż" counts 1, 1 and 2 bytes
              // and stops after the fourth.
              while (c != -1)
              {
                buffer.append((char) c);

                if(!Character.isHighSurrogate((char) c))
                {
                  byteCount += buffer.substring(counted).getBytes().length;
                  counted = buffer.length();
                }

                if(byteCount >= contentLength)
                {
                  break;
                }

                c = bufferedReader.read();
              }

              message = new HttpMessage(buffer.toString());
            }
          }

          break;
        }

        OutputStream outputStream = this.socket.getOutputStream();

        if(HttpSocketServerThread.this.serviceProvider != null)
        {
          HttpRespond respond = HttpSocketServerThread.this.serviceProvider.handle(headerMain, headerLines, message);

          // A null from the provider is answered with a bare 400 status line.
          if(respond == null)
          {
            respond = new HttpRespond.Builder()
                  .setEmptyRespond("HTTP/1.1 400 Bad Request")
                  .build();
          }

          outputStream.write(respond.toBytes());
        }
      }
      catch (IOException e)
      {
        Log.e(TAG, e.toString());
      }
      finally
      {
        try
        {
          this.socket.close();
        }
        catch (IOException e) { }
      }
    }
  }
}
