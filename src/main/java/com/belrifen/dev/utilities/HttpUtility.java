/*
 * Sends HTTP requests and packs each reply into a JSON string with statusCode, statusMessage and
 * result keys, or returns null when an exception is caught. An instance holds the request
 * settings: authorization, method, content type, body object and progress listener. Constructors
 * and setters fill these settings, and connect and connectOkHttp read them, so they must be set
 * before a call. connect goes through HttpURLConnection, while connectOkHttp hands the same
 * settings to OkHttpUtility. The static uploadFile and downloadFile need no instance: one posts a
 * file as a single multipart part, the other streams a 200 reply into a file and reports the
 * outcome as a boolean.
 */
package com.belrifen.dev.utilities;

import android.content.Context;

import com.belrifen.dev.listeners.ProgressListener;
import com.belrifen.dev.wrappers.DebugLog;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.belrifen.dev.wrappers.PrintException;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.MediaType;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtility
{
	/**
	 * Both connect paths compare these names with contentEquals, so any other method string
	 * matches none of their branches.
	 */
	public static final String REQUEST_METHOD_GET = "GET";
	public static final String REQUEST_METHOD_POST = "POST";
	public static final String REQUEST_METHOD_DELETE = "DELETE";
	public static final String REQUEST_METHOD_PUT = "PUT";

	public static final String REQUEST_PROPERTY_AUTHORIZATION = "Authorization";
	public static final String REQUEST_PROPERTY_CONTENT_TYPE = "Content-Type";
	public static final String CONTENT_TYPE_APP_JSON = "application/json";
	public static final String CONTENT_TYPE_APP_WWWFORM_URLENCODED = "application/x-www-form-urlencoded";
	public static final String CONTENT_TYPE_TEXT_HTML = "text/html";

	public static final String OUTPUT_ERROR = "error";
	/**
	 * OUTPUT_STATUS_CODE, OUTPUT_STATUS_MESSAGE and OUTPUT_RESULT are the three keys of the JSON
	 * reply built by connect, connectOkHttp and uploadFile.
	 */
	public static final String OUTPUT_STATUS_CODE = "statusCode";
	public static final String OUTPUT_STATUS_MESSAGE = "statusMessage";
	public static final String OUTPUT_RESULT = "result";

	/**
	 * The short connect and connectOkHttp overloads pass this per-instance state on. In connect,
	 * authorization and content type become headers only when FormatUtility.isValidTrim accepts
	 * them.
	 */
	private ProgressListener listener;
	private String authorization = null;
	private String requestMethod = null;
	private String requestContentType = null;
	/**
	 * connect writes the body only when JSONObjectWrapper.isValid accepts it. connectOkHttp passes
	 * it for POST, PUT and DELETE but not GET.
	 */
	private JSONObjectWrapper requestObject = null;

	/**
	 * Defaults to a GET with a form-urlencoded content type, and no body or authorization.
	 */
	public HttpUtility()
	{
		setRequestMethod(REQUEST_METHOD_GET);
		setRequestContentType(CONTENT_TYPE_APP_WWWFORM_URLENCODED);
	}

	/**
	 * No body object is set here; setRequestObject must follow for a request that carries one.
	 */
	public HttpUtility(String authorization, String requestMethod, String requestContentType)
	{
		setAuthorization(authorization);
		setRequestMethod(requestMethod);
		setRequestContentType(requestContentType);
	}

	/**
	 * Only the listener is set, so method and content type stay null. setRequestMethod must be
	 * called before either connect path, because both call contentEquals on the method.
	 */
	public HttpUtility(ProgressListener listener)
	{
		setProgressListener(listener);
	}

	/**
	 * Uses the given method with form-urlencoded content type; a body needs a later
	 * setRequestObject.
	 */
	public HttpUtility(String requestMethod)
	{
		setRequestMethod(requestMethod);
		setRequestContentType(CONTENT_TYPE_APP_WWWFORM_URLENCODED);
	}

	/**
	 * POST with JSON content type and the map as body. A JSONException from the conversion is
	 * swallowed, leaving requestObject null.
	 */
	public HttpUtility(HashMap<String, String> map)
	{
		setRequestMethod(REQUEST_METHOD_POST);
		setRequestContentType(CONTENT_TYPE_APP_JSON);
		try
		{
			setRequestObject(map);
		}
		catch(JSONException ex) {}
	}

	/**
	 * POST with JSON content type and the wrapper as body.
	 */
	public HttpUtility(JSONObjectWrapper object)
	{
		setRequestMethod(REQUEST_METHOD_POST);
		setRequestContentType(CONTENT_TYPE_APP_JSON);
		setRequestObject(object);
	}

	/**
	 * Same as the wrapper constructor but with a caller-chosen method, for example PUT or DELETE.
	 */
	public HttpUtility(JSONObjectWrapper object, String requestMethod)
	{
		setRequestMethod(requestMethod);
		setRequestContentType(CONTENT_TYPE_APP_JSON);
		setRequestObject(object);
	}

	public void setAuthorization(String authorization)
	{
		this.authorization = authorization;
	}

	public void setRequestMethod(String method)
	{
		this.requestMethod = method;
	}

	public void setRequestContentType(String contentType)
	{
		this.requestContentType = contentType;
	}

	public void setRequestObject(JSONObjectWrapper object)
	{
		this.requestObject = object;
	}

	/**
	 * Wraps the plain JSONObject so both connect paths work with a JSONObjectWrapper.
	 */
	public void setRequestObject(JSONObject object) throws JSONException
	{
		this.requestObject = new JSONObjectWrapper(object);
	}

	/**
	 * Each map entry becomes a string-valued key of a new JSONObject, so a body set from a map
	 * holds no nested JSONObject values.
	 */
	public void setRequestObject(HashMap<String, String> map) throws JSONException
	{
		JSONObject object = new JSONObject(map);
		this.requestObject = new JSONObjectWrapper(object);
	}

	public JSONObjectWrapper getRequestObject()
	{
		return this.requestObject;
	}

	/**
	 * Returns the text FormatUtility.getKeyValuePairs builds from the current request object.
	 * connect sends it when no top-level value is a JSONObject.
	 */
	public String getRequestBody()
	{
		return FormatUtility.getKeyValuePairs(this.requestObject);
	}

	public void setProgressListener(ProgressListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Runs connect with the instance's stored settings and listener.
	 */
	public String connect(Context context, int requestCode, String urlRequest)
	{
		return connect(context, requestCode, urlRequest, this.authorization, this.requestMethod,
				this.requestContentType, this.listener);
	}

	/**
	 * Runs connectOkHttp with the stored settings; the listener is not used on this path.
	 */
	public String connectOkHttp(Context context, int requestCode, String urlRequest)
	{
		return connectOkHttp(context, requestCode, urlRequest, this.authorization,
				this.requestMethod, this.requestContentType);
	}

	/**
	 * Builds an OkHttpUtility from the content type and authorization, dispatches on the method
	 * and returns the reply as JSON text. It returns null only if a JSONException or IOException
	 * is caught.
	 */
	public String connectOkHttp(Context context, int requestCode, String urlRequest,
			String authorization, String requestMethod, String requestContentType)
	{
		DebugLog.w(context,
				"connectOkHttp requestCode:" + requestCode + "|requestMethod:"
						+ (requestMethod != null ? requestMethod : "NULL") + "|requestContentType:"
						+ (requestContentType != null ? requestContentType : "NULL") + "|url:"
						+ (urlRequest != null ? urlRequest : "NULL") + "***");
		try
		{
			JSONObjectWrapper requestObject = getRequestObject();
			DebugLog.w(context,
					"connectOkHttp requestObject:" + (requestObject != null ? requestObject.toString() : "NULL")
							+ "***");

			MediaType contentType;
			// Falls back to OkHttpUtility.FORM_DATA_TYPE when FormatUtility.isValid rejects the
			// content type.
			if(FormatUtility.isValid(requestContentType))
			{
				contentType = MediaType.parse(requestContentType);
			}
			else
			{
				contentType = OkHttpUtility.FORM_DATA_TYPE;
			}
			OkHttpUtility oktil = new OkHttpUtility(contentType, authorization);
			Response response = null;
			// GET sends no body. POST, PUT and DELETE send the instance's requestObject, not a
			// parameter.
			if(requestMethod.contentEquals(HttpUtility.REQUEST_METHOD_GET))
			{
				response = oktil.getData(urlRequest);
			}
			else if(requestMethod.contentEquals(HttpUtility.REQUEST_METHOD_POST))
			{
				response = oktil.postData(urlRequest, requestObject);
			}
			else if(requestMethod.contentEquals(HttpUtility.REQUEST_METHOD_PUT))
			{
				response = oktil.putData(urlRequest, requestObject);
			}
			else if(requestMethod.contentEquals(HttpUtility.REQUEST_METHOD_DELETE))
			{
				response = oktil.deleteData(urlRequest, requestObject);
			}

			// If the method matched no branch, response stays null. For example, "HEAD" gives
			// {"statusCode":-1,"statusMessage":"","result":""}.
			JSONObject responseObject = new JSONObject();
			responseObject.put(HttpUtility.OUTPUT_STATUS_CODE, (response != null ? response.code() : -1));
			responseObject.put(HttpUtility.OUTPUT_STATUS_MESSAGE, (response != null ? response.message() : ""));
			// OkHttp's string() reads the whole body into memory at once.
			responseObject.put(HttpUtility.OUTPUT_RESULT, (response != null ? response.body().string() : ""));
			DebugLog.w(context, "connectOkHttp responseObject:" + responseObject.toString() + "***");
			return responseObject.toString();
		}
		catch(JSONException ex)
		{
			PrintException.print(context, ex);
		}
		catch(IOException ex)
		{
			PrintException.print(context, ex);
		}

		return null;
	}

	/**
	 * Sets headers, writes the instance's requestObject when valid, then reads the reply. It
	 * returns JSON text with statusCode, statusMessage and result, or null after any caught
	 * exception.
	 */
	public String connect(Context context, int requestCode, String urlRequest, String authorization,
			String requestMethod, String requestContentType, ProgressListener listener)
	{
		DebugLog.w(context,
				"connect requestCode:" + requestCode + "|requestMethod:"
						+ (requestMethod != null ? requestMethod : "NULL") + "|requestContentType:"
						+ (requestContentType != null ? requestContentType : "NULL") + "|url:"
						+ (urlRequest != null ? urlRequest : "NULL") + "***");
		// Stays empty when no branch below reads a body. Two examples: a 200 reply to DELETE, or a
		// non-200 reply with no error stream.
		String result = "";
		HttpURLConnection connection = null;
		try
		{
			URL url = new URL(urlRequest);
			connection = (HttpURLConnection) url.openConnection();

			connection.setRequestMethod(requestMethod);
			if(FormatUtility.isValidTrim(authorization))
			{
				connection.setRequestProperty(REQUEST_PROPERTY_AUTHORIZATION, authorization);
			}
			if(FormatUtility.isValidTrim(requestContentType))
			{
				connection.setRequestProperty(REQUEST_PROPERTY_CONTENT_TYPE, requestContentType);
			}

			connection.setDoInput(true);
			// Output is enabled only for POST and PUT.
			connection.setDoOutput(
					requestMethod.contentEquals(HttpUtility.REQUEST_METHOD_POST) || requestMethod
							.contentEquals(HttpUtility.REQUEST_METHOD_PUT));
			connection.setUseCaches(false);
			// Both timeouts are 60000 ms, so one minute to connect and one minute per read.
			connection.setConnectTimeout(60000);
			connection.setReadTimeout(60000);

			connection.connect();

			if(JSONObjectWrapper.isValid(requestObject))
			{

				// Nested objects cannot be sent as key/value pairs, so the raw JSON is sent instead
				boolean useKeyValuePairs = true;
				JSONObjectWrapper postObject = requestObject;
				// Only top-level values are checked, and only JSONObject values count. For
				// example, {"a":"1","b":{"c":2}} switches to raw JSON at key b, while
				// {"a":"1","b":[1]} stays in pair format.
				Iterator<?> keys = requestObject.keys();

				while(keys.hasNext())
				{
					String key = (String) keys.next();
					// The check looks up each key under the same name it was iterated with.
					if(postObject.get(key) instanceof JSONObject)
					{
						useKeyValuePairs = false;
						break;
					}
				}

				// The pair text is built even when raw JSON is chosen; in that case it is only
				// logged.
				String requestBody = getRequestBody();
				DebugLog.w(context, "connect useKeyValuePairs:" + useKeyValuePairs + "***");
				DebugLog.w(context,
						"connect requestObject:" + (requestObject != null ? requestObject.toString() : "NULL")
								+ "***");
				DebugLog.w(context, "connect requestBody:" + requestBody + "***");

				OutputStream stream = connection.getOutputStream();
				// Pair text is encoded with getBytes() in the platform default charset; raw JSON
				// is encoded explicitly as UTF-8.
				stream.write(useKeyValuePairs ? requestBody.getBytes() : requestObject.toString().getBytes("UTF-8"));
				stream.flush();
				stream.close();
			}

			// getResponseCode waits for the reply; the header values read after it are only
			// logged.
			int responseCode = connection.getResponseCode();
			String responseMessage = connection.getResponseMessage();
			String disposition = connection.getHeaderField("Content-Disposition");
			String contentType = connection.getContentType();
			int contentLength = connection.getContentLength();
			DebugLog.w(context,
					"connect disposition:" + disposition + "|contentType:" + contentType + "|contentLength:"
							+ contentLength + "***");

			// Only a 200 reads the success stream. Any other code, including 201, goes to the
			// error-stream check instead.
			if(responseCode == HttpURLConnection.HTTP_OK)
			{
				InputStream inStream = connection.getInputStream();
				if(requestMethod.contentEquals(HttpUtility.REQUEST_METHOD_GET))
				{
					InputStreamReader inreader = new InputStreamReader(inStream);
					// GET replies are read as text.
					result = Utilities.readBufferedReader(context, inreader);
				}
				else if(requestMethod.contentEquals(HttpUtility.REQUEST_METHOD_POST) || requestMethod
						.contentEquals(HttpUtility.REQUEST_METHOD_PUT))
				{
					BufferedInputStream reader = new BufferedInputStream(inStream);
					// POST and PUT replies go through readStreamString, which also receives the
					// listener.
					result = Utilities.readStreamString(context, reader, listener);
				}
			}
			else if(connection.getErrorStream() != null)
			{
				InputStream errorStream = connection.getErrorStream();
				InputStreamReader inreader = new InputStreamReader(errorStream);
				result = Utilities.readBufferedReader(context, inreader);
			}
			// The finally block disconnects as well, covering the exception paths that skip this
			// line.
			connection.disconnect();
			DebugLog.w(context,
					"connect responseCode:" + responseCode + "|responseMessage:" + responseMessage + "|resultString:"
							+ result + "***");
			JSONObject responseObject = new JSONObject();
			responseObject.put(HttpUtility.OUTPUT_STATUS_CODE, responseCode);
			responseObject.put(HttpUtility.OUTPUT_STATUS_MESSAGE, responseMessage);
			responseObject.put(HttpUtility.OUTPUT_RESULT, result);
			DebugLog.w(context, "connect responseObject:" + responseObject.toString() + "***");
			return responseObject.toString();
		}
		catch(MalformedURLException ex)
		{
			PrintException.print(context, ex);
		}
		catch(IOException ex)
		{
			PrintException.print(context, ex);
		}
		catch(Exception ex)
		{
			PrintException.print(context, ex);
		}
		finally
		{
			if(connection != null)
			{
				connection.disconnect();
			}
		}

		return null;
	}

	/**
	 * Posts the file as one multipart/form-data part named "file", streaming it through
	 * Utilities.copyStreams with the listener. The listener gets onComplete(context, true) after
	 * the reply is packed, or onComplete(context, false) after a caught exception. The return
	 * value has the same JSON form as connect, or is null.
	 */
	public static String uploadFile(Context context, String urlRequest, File file, ProgressListener listener)
	{
		DebugLog.w(context,
				"uploadFile url:" + (urlRequest != null ? urlRequest : "NULL") + "|file:" + (file != null ? file
						.getAbsolutePath() : "NULL") + "***");
		HttpURLConnection connection = null;
		DataOutputStream outputStream;
		FileInputStream fileInputStream = null;
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		String boundary = "*****";
		try
		{
			URL url = new URL(urlRequest);
			//Create connection
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");

			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("ENCTYPE", "multipart/form-data");
			// The boundary in this header must match the one that frames the body written below.
			connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
			connection.setRequestProperty("file", file.getAbsolutePath());

			fileInputStream = new FileInputStream(file.getAbsolutePath());
			outputStream = new DataOutputStream(connection.getOutputStream());
			// The body is framed as --boundary CRLF, the part header, a blank line, the file
			// bytes, CRLF, then --boundary-- CRLF.
			outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			outputStream.writeBytes(
					"Content-Disposition: form-data; name=\"file\";filename=\"" + file.getAbsolutePath() + "\"" + lineEnd);
			outputStream.writeBytes(lineEnd);

			Utilities.copyStreams(context, fileInputStream, outputStream, listener, false);

			outputStream.writeBytes(lineEnd);
			outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

			// Close stream
			fileInputStream.close();
			outputStream.flush();
			outputStream.close();

			// Reading the response code sends the finished body and waits for the reply.
			int responseCode = connection.getResponseCode();
			String responseMessage = connection.getResponseMessage();
			String disposition = connection.getHeaderField("Content-Disposition");
			String contentType = connection.getContentType();
			int contentLength = connection.getContentLength();

			DebugLog.w(context,
					"connect disposition:" + disposition + "|contentType:" + contentType + "|contentLength:"
							+ contentLength + "***");

			String resultString = "";
			// A 200 reads the success stream, while other codes read the error stream when there
			// is one. A 201 with no error stream leaves resultString empty.
			if(responseCode == HttpURLConnection.HTTP_OK)
			{
				InputStream inStream = connection.getInputStream();
				InputStreamReader inreader = new InputStreamReader(inStream);
				resultString = Utilities.readBufferedReader(context, inreader);
			}
			else if(connection.getErrorStream() != null)
			{
				InputStream errorStream = connection.getErrorStream();
				InputStreamReader inreader = new InputStreamReader(errorStream);
				resultString = Utilities.readBufferedReader(context, inreader);
			}
			connection.disconnect();

			DebugLog.w(context,
					"uploadFile responseCode:" + responseCode + "|responseMessage:" + responseMessage + "|resultString:"
							+ resultString + "***");
			JSONObject responseObject = new JSONObject();
			responseObject.put(HttpUtility.OUTPUT_STATUS_CODE, responseCode);
			responseObject.put(HttpUtility.OUTPUT_STATUS_MESSAGE, responseMessage);
			responseObject.put(HttpUtility.OUTPUT_RESULT, resultString);
			DebugLog.w(context, "uploadFile responseObject:" + responseObject.toString() + "***");
			// Success is reported only after the reply has been packed as JSON.
			if(listener != null)
			{
				listener.onComplete(context, true);
			}
			return responseObject.toString();

		}
		catch(MalformedURLException ex)
		{
			PrintException.print(context, ex);
		}
		catch(FileNotFoundException ex)
		{
			PrintException.print(context, ex);
		}
		catch(IOException ex)
		{
			PrintException.print(context, ex);
		}
		catch(JSONException ex)
		{
			PrintException.print(context, ex);
		}
		catch(Exception ex)
		{
			PrintException.print(context, ex);
		}
		finally
		{
			if(connection != null)
			{
				connection.disconnect();
			}
			if(fileInputStream != null)
			{
				try
				{
					fileInputStream.close();
				}
				catch(IOException ex)
				{
					PrintException.print(context, ex);
				}
			}
		}

		// Reached only after a caught exception, since the success path returns from inside try.
		if(listener != null)
		{
			listener.onComplete(context, false);
		}
		return null;
	}

	/**
	 * Downloads with a default GET request and returns what Utilities.copyStreams reports for the
	 * copy into destinationFile. It returns false on any non-200 code or caught exception.
	 */
	public static boolean downloadFile(Context context, String urlRequest, File destinationFile,
			ProgressListener listener)
	{
		DebugLog.w(context,
				"downloadFile url:" + (urlRequest != null ? urlRequest : "NULL") + "|destinationFile:" + (destinationFile != null ? destinationFile
						.getAbsolutePath() : "NULL") + "***");
		URL url;
		HttpURLConnection connection = null;
		InputStream inputStream;
		OutputStream outputStream;
		try
		{
			url = new URL(urlRequest);
			connection = (HttpURLConnection) url.openConnection();
			connection.connect();
			int responseCode = connection.getResponseCode();
			String responseMessage = connection.getResponseMessage();
			String disposition = connection.getHeaderField("Content-Disposition");
			String contentType = connection.getContentType();
			int contentLength = connection.getContentLength();
			DebugLog.w(context,
					"uploadFile responseCode:" + responseCode + "|responseMessage:" + responseMessage + "|disposition:" + disposition + "|contentType:" + contentType + "|contentLength:" + contentLength + "***");

			if(responseCode == HttpURLConnection.HTTP_OK)
			{
				inputStream = connection.getInputStream();

				BufferedInputStream reader = new BufferedInputStream(inputStream);

				// FileOutputStream creates or truncates destinationFile; a missing parent
				// directory throws FileNotFoundException, caught below.
				outputStream = new FileOutputStream(destinationFile);

				DebugLog.w(context,
						"downloadFile inputStream:" + (inputStream != null ? inputStream.available() + "" : "NULL")
								+ "|bufferedInputStream:" + reader.available() + "***");

				return Utilities.copyStreams(context, reader, outputStream, listener);
			}
			else if(connection.getErrorStream() != null)
			{
				InputStream errorStream = connection.getErrorStream();
				InputStreamReader inreader = new InputStreamReader(errorStream);
				String resultString = Utilities.readBufferedReader(context, inreader);
				DebugLog.w(context, "downloadFile resultString:" + resultString + "***");
			}
		}
		catch(MalformedURLException ex)
		{
			PrintException.print(context, ex);
		}
		catch(FileNotFoundException ex)
		{
			PrintException.print(context, ex);
		}
		catch(IOException ex)
		{
			PrintException.print(context, ex);
		}
		finally
		{
			// The copy finishes before the return leaves the method, so this disconnect runs after
			// copyStreams.
			if(connection != null)
			{
				connection.disconnect();
			}
		}
		return false;
	}
}
