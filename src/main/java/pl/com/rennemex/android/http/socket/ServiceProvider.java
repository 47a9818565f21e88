/*
 * Declares the single per-request callback that hands a request's header main, header lines and
 * message to caller-supplied code.
 */
package pl.com.rennemex.android.http.socket;

import java.util.ArrayList;

/**
 * Answers one request of HttpSocketServerThread; the caller of the library hands it in. A null
 * answer is sent as 400 Bad Request.
 */
public interface ServiceProvider
{
  HttpRespond handle(HttpHeaderMain headerMain, ArrayList<HttpHeaderLines> headerLines, HttpMessage message);
}
