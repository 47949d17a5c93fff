/*
 * Sends one HTTP request per call and packs the outcome into a JSON string. Every public connect
 * overload leads to the seven-argument connect, which checks connectivity, encodes the URL, and
 * builds a GET or a body-carrying POST, PUT or DELETE with headers and either a form or a JSON
 * body. It then executes the request with a fresh client from getNewHttpClient. Status code,
 * reason phrase and body text go under the OUTPUT_ keys, and some exceptions become an
 * OUTPUT_ERROR entry. The client's redirect handler stores each response it inspects in the
 * request's HttpContext, and the ClientProtocolException handler reads it back from there.
 */
package com.belrifen.dev.utilities;

import android.content.Context;

import com.belrifen.dev.wrappers.DebugLog;
import com.belrifen.dev.wrappers.PrintException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for connecting to an HTTP host using HTTP client.
 */
public class HttpClientUtility {
  /**
   * Selects the request branch in connect: METHOD_GET builds an HttpGet, and every other value
   * goes to the branch that builds a request able to carry a body.
   */
  public static final int METHOD_GET = 0;
  public static final int METHOD_POST = 1;
  public static final int METHOD_PUT = 2;
  public static final int METHOD_DELETE = 3;
  /**
   * Keys of the JSON string connect returns, for example
   * {"statusCode":200,"statusMessage":"OK","result":"<body>"} on a normal response.
   */
  public static final String OUTPUT_ERROR = "error";
  public static final String OUTPUT_RESULT = "result";
  public static final String OUTPUT_STATUS_CODE = "statusCode";
  public static final String OUTPUT_STATUS_MESSAGE = "statusMessage";
  private static HttpResponse outputResponse = null;
  /**
   * Attribute key in the per-call HttpContext; since connect creates a new BasicHttpContext for
   * each call, the stored response belongs to that call alone.
   */
  private static final String REDIRECT_RESPONSE_ATTRIBUTE = "HttpClientUtility.redirectResponse";

  public static String connect(Context context, String urlString) {
    // GET with no parameters, body or headers; the six-argument overload then passes a null
    // contentType.
    return connect(context, urlString, METHOD_GET, null, null, null);
  }
  /**
   * Although its parameter shape resembles the POST overloads, this one sends a GET, and
   * contentType is not used on the GET path.
   */
  public static String connect(Context context, String urlString, ArrayList<NameValuePair> headers, String contentType) {
    return connect(context, urlString, METHOD_GET, null, null, headers, contentType);
  }
  /**
   * Two lists mean a form POST: the first list becomes the url-encoded body and the second the
   * request headers.
   */
  public static String connect(Context context, String urlString, ArrayList<NameValuePair> parameters, ArrayList<NameValuePair> headers) {
    return connect(context, urlString, METHOD_POST, parameters, null, headers, null);
  }
  public static String connect(Context context, String urlString, ArrayList<NameValuePair> parameters, ArrayList<NameValuePair> headers, String contentType) {
    return connect(context, urlString, METHOD_POST, parameters, null, headers, contentType);
  }
  /**
   * JSON POST; the object is sent as a UTF-8 string body, with application/json as the default
   * content type.
   */
  public static String connect(Context context, String urlString, JSONObject jsonObject, ArrayList<NameValuePair> headers) {
    return connect(context, urlString, METHOD_POST, null, jsonObject, headers);
  }
  public static String connect(Context context, String urlString, JSONObject jsonObject, ArrayList<NameValuePair> headers, String contentType) {
    return connect(context, urlString, METHOD_POST, null, jsonObject, headers, contentType);
  }
  public static String connect(Context context, String urlString, int connectionMethod, ArrayList<NameValuePair> parameters, JSONObject jsonObject, ArrayList<NameValuePair> headers) {
    return connect(context, urlString, connectionMethod, parameters, jsonObject, headers, null);
  }
  @SuppressWarnings("deprecation")
  public static String connect(Context context, String urlString, int connectionMethod, ArrayList<NameValuePair> parameters, JSONObject jsonObject, ArrayList<NameValuePair> headers, String contentType) {
    // Without connectivity this returns null before any client is built, so callers must handle
    // null as well as the JSON string.
    if (!HardwareUtility.isInternetAvailable(context))
      return null;
    JSONObject data = new JSONObject();
    HttpContext httpContext = new BasicHttpContext();
    HttpClient httpClient = null;
    try {
      // The encoded URL is used both for the request and for the log lines.
      urlString = FormatUtility.getEncodedUrl(urlString);
      String connectionMethodString = "";
      DebugLog.w(context, "Executing HTTP request... encodedUrl:"+urlString+"***");
      HttpResponse httpResponse = null;
      switch (connectionMethod) {
        case METHOD_GET: {
          connectionMethodString = "GET method";
          HttpGet httpGet = new HttpGet(urlString);
          // Headers
          DebugLog.w(context, "headersSize:"+(headers==null?"NULL":headers.size())+"***");
          if (headers != null && headers.size() > 0) {
            for (NameValuePair curNameValuePair : headers) {
              String name = curNameValuePair.getName();
              String value = curNameValuePair.getValue();
              DebugLog.w(context, "headerName:"+name+"|headerValue:"+value+"***");
              httpGet.addHeader(name, value);
            }
          }
          // The client is created only after the request object exists, so a malformed URL that
          // fails in the HttpGet constructor leaves httpClient null and the finally block skips
          // the shutdown.
          httpClient = getNewHttpClient();
          httpResponse = httpClient.execute(httpGet, httpContext);
          break;
        }
        default: {
          HttpEntityEnclosingRequestBase httpEntityEnclosingRequestBase = null;
          switch (connectionMethod) {
            case METHOD_POST: {
              connectionMethodString = "POST method";
              httpEntityEnclosingRequestBase = new HttpPost(urlString);
              break;
            }
            case METHOD_PUT: {
              connectionMethodString = "PUT method";
              httpEntityEnclosingRequestBase = new HttpPut(urlString);
              break;
            }
            case METHOD_DELETE: {
              connectionMethodString = "DELETE method";
              httpEntityEnclosingRequestBase = new HttpDeleteWithBody(urlString);
              break;
            }
          }
          // Headers
          DebugLog.w(context, "headersSize:"+(headers==null?"NULL":headers.size())+"***");
          if (headers != null && headers.size() > 0) {
            for (NameValuePair curNameValuePair : headers) {
              String HEADER_NAME = curNameValuePair.getName();
              String HEADER_VALUE = curNameValuePair.getValue();
              DebugLog.w(context, "headerName:"+HEADER_NAME+"|headerValue:"+HEADER_VALUE+"***");
              httpEntityEnclosingRequestBase.addHeader(HEADER_NAME, HEADER_VALUE);
            }
          }
          // Parameters
          DebugLog.w(context, "nameValuePairsSize:"+(parameters==null?"NULL":parameters.size())+"***");
          // A non-empty parameter list takes precedence: when both parameters and jsonObject are
          // given, only the form is sent and the JSON object is ignored.
          if (parameters != null && parameters.size() > 0) {
            for (NameValuePair curNameValuePair : parameters) {
              String name = curNameValuePair.getName();
              String value = curNameValuePair.getValue();
              DebugLog.w(context, "parameterName:"+name+"|parameterValue:"+value+"***");
            }
            // Encoding with the UTF-8 charset can throw UnsupportedEncodingException, which is
            // caught below and reported as an OUTPUT_ERROR.
            UrlEncodedFormEntity httpEntity = new UrlEncodedFormEntity(parameters, "UTF-8");
            // Only a null contentType receives the form default; a non-null value that
            // FormatUtility.isValidTrim rejects leaves the entity with whatever content type its
            // constructor set.
            if (contentType == null) {
              contentType = "application/x-www-form-urlencoded";
            }
            if (FormatUtility.isValidTrim(contentType)) {
              httpEntity.setContentType(contentType);
            }
            DebugLog.w(context, "contentType:"+contentType+"***");
            httpEntityEnclosingRequestBase.setEntity(httpEntity);
          }
          else {
            // With no parameters and no JSON object, the request goes out without a body.
            if (jsonObject != null) {
              DebugLog.w(context, "stringEntity:"+jsonObject.toString()+"***");
              StringEntity stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");
              // Same rule as the form branch: null gets application/json, and any other value must
              // pass isValidTrim before it replaces the entity's own type.
              if (contentType == null) {
                contentType = "application/json";
              }
              if (FormatUtility.isValidTrim(contentType)) {
                stringEntity.setContentType(contentType);
              }
              DebugLog.w(context, "contentType:"+contentType+"***");
              httpEntityEnclosingRequestBase.setEntity(stringEntity);
            }
          }
          httpClient = getNewHttpClient();
          httpResponse = httpClient.execute(httpEntityEnclosingRequestBase, httpContext);
          break;
        }
      }
      // Validate the HTTP response.
      DebugLog.w(context, "Done executing HTTP request method:"+connectionMethodString+"|encodedUrl:"+urlString+"***");

      //======================================================================
      // This is the actual HTTP return code from the website that we called.
      //======================================================================
      int statusCode = httpResponse.getStatusLine().getStatusCode();
      String reason = httpResponse.getStatusLine().getReasonPhrase();
      DebugLog.i(context, "Connection statusCode:"+statusCode+"|reason:"+reason+"***");
      // The status is recorded whatever it is, so a 404 or 500 still produces statusCode and
      // result, and callers must check the code themselves.
      data.put(OUTPUT_STATUS_CODE, statusCode);
      data.put(OUTPUT_STATUS_MESSAGE, reason);
      // Process the entity
      HttpEntity httpEntity = httpResponse.getEntity();
      DebugLog.i(context, "Getting HTTP entity...");
      if (httpEntity != null) {
        InputStream inputStream = httpEntity.getContent();
        // The body is read here, before the finally block shuts down the connection manager,
        // because the stream would be unusable after that shutdown.
        String result = Utilities.readBufferedReader(context, new InputStreamReader(inputStream));
        DebugLog.i(context, "Connection result:"+result+"***");
        data.put(OUTPUT_RESULT, result);
      }
      else {
        // Reached when the response has no entity; statusCode and statusMessage are already set,
        // so the caller gets both together with this error.
        data.put(OUTPUT_ERROR, "HTTP Entity is null. -- Samplesoft");
      }
      return data.toString();
    }
    catch (OutOfMemoryError e) {
      // Catching the error lets a body too large to hold in memory still return the status fields
      // already stored in data, plus an error entry.
      DebugLog.e(context, "Exception e:"+e.getMessage()+"***");
      try {
        data.put(OUTPUT_ERROR, "OutOfMemoryError encountered.");
      }
      catch (JSONException jsonException) {
        PrintException.print(context, jsonException);
      }
      return data.toString();
    }
    catch (IllegalArgumentException e) {
      PrintException.print(context, e);
      try {
        data.put(OUTPUT_ERROR, "IllegalArgumentException encountered.");
      }
      catch (JSONException jsonException) {
        PrintException.print(context, jsonException);
      }
      return data.toString();
    }
    catch (UnsupportedEncodingException e) {
      PrintException.print(context, e);
      try {
        data.put(OUTPUT_ERROR, "UnsupportedEncodingException encountered.");
      }
      catch (JSONException jsonException) {
        PrintException.print(context, jsonException);
      }
      return data.toString();
    }
    // When redirecting:
    catch (ClientProtocolException e) {
      // HttpHostConnectException and IOException are caught after this block, and
      // ClientProtocolException comes before IOException, so each subtype is caught before its
      // parent.
      PrintException.print(context, e);
      // The response recorded by the redirect handler for this request is used; when none was
      // seen, -1 and the exception message are reported instead.
      HttpResponse redirectResponse = (HttpResponse) httpContext.getAttribute(REDIRECT_RESPONSE_ATTRIBUTE);
      // Example: a 302 that the client could not follow yields statusCode 302 and its reason
      // phrase, while a failure before any response was inspected yields -1.
      int statusCode = redirectResponse == null ? -1 : redirectResponse.getStatusLine().getStatusCode();
      String reason = redirectResponse == null ? e.getMessage() : redirectResponse.getStatusLine().getReasonPhrase();
      try {
        JSONObject newJSONObject = new JSONObject();
        newJSONObject.put(OUTPUT_STATUS_CODE, statusCode);
        newJSONObject.put(OUTPUT_STATUS_MESSAGE, reason);
        newJSONObject.put(OUTPUT_ERROR, "ClientProtocolException encountered.");
        return newJSONObject.toString();
      }
      catch (JSONException jsonException) {
        // If building this JSON fails, control falls out of the catch to the final return null.
        PrintException.print(context, jsonException);
      }
    }
    catch (HttpHostConnectException e) {
      PrintException.print(context, e);
      try {
        JSONObject newJSONObject = new JSONObject();
        // No response exists when the host refuses the connection, so -1 stands in for the status
        // code.
        newJSONObject.put(OUTPUT_STATUS_CODE, -1);
        newJSONObject.put(OUTPUT_STATUS_MESSAGE, e.getMessage());
        newJSONObject.put(OUTPUT_ERROR, "HttpHostConnectException encountered.");
        return newJSONObject.toString();
      }
      catch (JSONException jsonException) {
        PrintException.print(context, jsonException);
      }
      // Reached only if building the JSON above failed; data then holds only what was stored
      // before the failure.
      return data.toString();
    }
    catch (IOException e) {
      PrintException.print(context, e);
    }
    catch (JSONException e) {
      PrintException.print(context, e);
    }
    catch (Exception e) {
      PrintException.print(context, e);
    }
    finally {
      if (httpClient != null) {
        // Each call has its own client, so this shutdown closes only the connections that this
        // call opened.
        httpClient.getConnectionManager().shutdown();
      }
    }
    // Reached after IOException, JSONException, any other Exception, or a failed JSON build in the
    // ClientProtocolException handler.
    return null;
  }

  /**
   * Builds an HTTP client that handles http and https requests and
   * remembers the last redirect response.
   */
  private static HttpClient getNewHttpClient() {
    try {
      SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

      HttpParams params = new BasicHttpParams();
      HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
      HttpProtocolParams.setContentCharset(params, "UTF-8");
      // The same limits as HttpUtility's, so a server that never answers does not block the caller.
      HttpConnectionParams.setConnectionTimeout(params, 60000);
      HttpConnectionParams.setSoTimeout(params, 60000);

      SchemeRegistry registry = new SchemeRegistry();
      // Maps the http and https schemes to their standard ports, 80 and 443, for URLs that do not
      // name a port.
      registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
      registry.register(new Scheme("https", sf, 443));

      ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

      DefaultHttpClient client = new DefaultHttpClient(ccm, params);
      // The override only records the response and then defers to the default decision, so which
      // redirects get followed is unchanged.
      client.setRedirectHandler(new DefaultRedirectHandler() {
        @Override
        public boolean isRedirectRequested(final HttpResponse response, final HttpContext context) {
          // Stored in a static field shared by every call, so concurrent requests overwrite each
          // other's last redirect response; the ClientProtocolException handler reads the copy
          // kept in this request's own context.
          outputResponse = response;
          context.setAttribute(REDIRECT_RESPONSE_ATTRIBUTE, response);
          return super.isRedirectRequested(response, context);
        }
      });
      return client;
    }
    catch (Exception e) {
      // The fallback client has none of the timeouts or the redirect handler, so no redirect
      // response is ever stored and the ClientProtocolException handler reports -1.
      return new DefaultHttpClient();
    }
  }
}
