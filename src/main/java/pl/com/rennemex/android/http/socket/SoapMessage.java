/*
 * Builds SOAP 1.2 envelope strings around a single service element, and extracts the content of
 * the Body element from a received envelope. getBody rebuilds the tree of elements inside Body
 * with AndroidXml.asTag, keeping only local names and text, so namespace prefixes and attributes
 * are dropped.
 */
package pl.com.rennemex.android.http.socket;

import android.util.Log;

import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import pl.com.rennemex.android.AndroidXml;

public final class SoapMessage
{
  private static final String TAG = SoapMessage.class.getSimpleName();

  public static class Builder
  {
    private String body;

    private String service;

    private final String domain;

    /**
     * The domain becomes an xmlns attribute that build adds to the service element; null or empty
     * means none is added.
     */
    public Builder(String domain)
    {
      if((domain != null) && (!domain.isEmpty()))
      {
        this.domain = ("xmlns='" + domain + '\'');
      }
      else
      {
        this.domain = null;
      }
    }

    public String build()
    {
      StringBuilder result = new StringBuilder();

      result.append("<?xml version='1.0' encoding='utf-8'?>");
      result.append("<soap:Envelope xmlns:soap='http://www.w3.org/2003/05/soap-envelope'>");
      // Without a service the Body is empty and any body set is ignored.
      result.append(this.service == null ? "<soap:Body />" : "<soap:Body>" + AndroidXml.asTag(this.service, this.body) + "</soap:Body>");
      result.append("</soap:Envelope>");

      String response = result.toString();
      if((this.service != null) && (this.domain != null))
      {
        // String.replace rewrites every occurrence of '<' plus the service name, including any
        // inside body.
        response = response.replace("<" + this.service, "<" + this.service + " " + this.domain);
      }

      return response;
    }

    public Builder setService(String service)
    {
      this.service = service;

      return this;
    }

    public Builder setBody(String body)
    {
      this.body = body;

      return this;
    }
  }

  /**
   * Returns null when parsing fails or when no Body element is closed.
   */
  public static String getBody(String xmlMessage)
  {
    String xml = null;

    StringBuilder buffer = new StringBuilder();

    XmlPullParser parser = null;

    try
    {
      XmlPullParserFactory pf = XmlPullParserFactory.newInstance();
      pf.setNamespaceAware(true);
      parser = pf.newPullParser();
      parser.setInput(new StringReader(xmlMessage));
      int eventType = parser.getEventType();

      String lastText = null;
      // Where each open element's content starts in the buffer.
      Deque<Integer> starts = new ArrayDeque<>();

      while(eventType != XmlPullParser.END_DOCUMENT)
      {
        if(eventType == XmlPullParser.START_TAG)
        {
          if(parser.getName().trim().equals("Body"))
          {
            // Anything collected before Body, such as header content, is discarded here.
            buffer = new StringBuilder();
          }
          starts.push(buffer.length());
        }
        else if(eventType == XmlPullParser.END_TAG)
        {
          String tag = parser.getName().trim();
          if("Body".equals(tag))
          {
            // A Body holding only text returns that text; otherwise it returns the rebuilt child
            // elements.
            if(lastText == null)
            {
              lastText = buffer.toString();
            }
            xml = lastText;
            break;
          }

          // Content collected since the matching start tag is cut out and rewrapped, so children
          // nest inside their parent. For <X><a>1</a><b/></X>, a gets its text "1", b gets null
          // content, and X wraps both.
          int start = starts.pop();
          if(lastText == null)
          {
            String content = buffer.substring(start);
            buffer.setLength(start);
            buffer.append(AndroidXml.asTag(tag, content.isEmpty() ? null : content));
          }
          else
          {
            buffer.append(AndroidXml.asTag(tag, lastText));
            lastText = null;
          }
        }
        else if(eventType == XmlPullParser.TEXT && !parser.isWhitespace())
        {
          // Only the last non-blank text seen before the next end tag is kept, trimmed.
          lastText = parser.getText().trim();
        }

        eventType = parser.next();
      }
    }
    catch (Exception e)
    {
      Log.e(TAG, e.toString());

      xml = null;
    }
    finally
    {
      try
      {
        if (parser != null)
        {
          parser.setInput(null);
        }
      }
      catch (Exception e)
      {
        Log.e(TAG, e.toString());

        xml = null;
      }
    }

    return xml;
  }
}
