/*
 * Turns raw byte response bodies into text before subclasses see them: the byte-array success and
 * failure callbacks decode with the handler's charset, UTF-8 unless the second constructor sets
 * another, and pass the string to the abstract string callbacks.
 */
package com.loopj.android.http;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

public abstract class TextHttpResponseHandler
  extends AsyncHttpResponseHandler
{
  public TextHttpResponseHandler()
  {
    this("UTF-8");
  }
  
  public TextHttpResponseHandler(String encoding)
  {
    setCharset(encoding);
  }
  
  /**
   * Null bytes give null, and an encoding the platform doesn't support is logged and also gives
   * null. For example, UTF-8 bytes EF BB BF 41 decode to a byte order mark followed by "A", and
   * the mark is cut off to leave "A".
   */
  public static String decodeBytes(byte[] bytes, String encoding)
  {
    try
    {
      String str = bytes == null ? null : new String(bytes, encoding);
      // strip a leading byte order mark
      if ((str != null) && (str.startsWith("\ufeff"))) {
        str = str.substring(1);
      }
      return str;
    }
    catch (UnsupportedEncodingException e)
    {
      AsyncHttpClient.log.e("TextHttpRH", "Encoding response into string failed", e);
    }
    return null;
  }
  
  @Override
  public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
  {
    onSuccess(statusCode, headers, decodeBytes(responseBody, getCharset()));
  }
  
  @Override
  public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
  {
    onFailure(statusCode, headers, decodeBytes(responseBody, getCharset()), error);
  }
  
  public abstract void onFailure(int statusCode, Header[] headers, String responseString, Throwable error);
  
  public abstract void onSuccess(int statusCode, Header[] headers, String responseString);
}
