/*
 * Sends HTTP POST and GET requests over HttpURLConnection and turns each reply into a HttpResult
 * holding the status code, status message and body text. Both request methods use getParamsString
 * to build a key-sorted, URL-encoded query from the parameter map, and readFromStream to drain a
 * response stream into a UTF-8 string. POST writes that query as the request body, while GET
 * appends it to the URL. When the body read fails with EOFException or FileNotFoundException, the
 * error stream is read instead, so the caller still gets a result rather than an exception.
 */
package com.wa.sdk.common.http;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

public final class HttpRequest{

    private static final String DEFAULT_CHARSET = "UTF-8";
    /**
     * Connect and read timeouts are in milliseconds, so each is 10 seconds.
     */
    private static final int CONNECTION_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 10 * 1000;
    /**
     * Chunk size that readFromStream reads per call; it does not limit the total body length.
     */
    private static final int HTTP_BUFFER_SIZE = 8192;

    /** httpPostRequest post请求。 */
    @SuppressWarnings("resource")
    public static HttpResult<String> httpPostRequest(String tag, String url,
                                                     Map<String, Object> parameters) throws IOException{

        // A null or empty tag falls back to a fixed default, so every log line has a tag.
        if(StringUtil.isEmpty(tag)){
            tag = "WA_INTERFACE_3.7.0.1";
        }
        LogUtil.d(tag, "HttpRequest-POST-url: " + url);

        URL requestUrl = new URL(url);
        HttpURLConnection urlConnection = null;
        OutputStream out = null;
        HttpResult<String> httpResult = null;
        try{
            urlConnection = (HttpURLConnection)requestUrl.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
            urlConnection.setReadTimeout(READ_TIMEOUT);
            //设置可输入或者输出
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            // The body is written after connect(); with no parameters, no body is sent and the
            // request goes out empty.
            urlConnection.connect();
            if(parameters != null && !parameters.isEmpty()){
                final String paramString = getParamsString(parameters, true, true);
                LogUtil.d(tag, "HttpRequest-POST-Params: " + paramString);
                out = urlConnection.getOutputStream();
                // The encoded query is sent as raw UTF-8 bytes, for example "a=1&b=x+y".
                out.write(paramString.getBytes(DEFAULT_CHARSET));
                out.flush();
            }

            // Reading the input stream is what raises FileNotFoundException or EOFException when
            // the server answers with an error, which sends control to the catch blocks below.
            final String responseData = readFromStream(urlConnection.getInputStream());
            LogUtil.d(tag, "HttpRequest-POST-Resp data:" + responseData);

            httpResult = new HttpResult<>(urlConnection.getResponseCode(), urlConnection.getResponseMessage());
            httpResult.setResponseData(responseData);
        }catch(EOFException e){
            LogUtil.e(tag, "HttpRequest-POST-Exception:" + LogUtil.getStackTrace(e));
            if(urlConnection != null){
                // The error stream can be null; readFromStream then returns "", so the result has
                // an empty body but keeps the real status code.
                final String errorData = readFromStream(urlConnection.getErrorStream());
                httpResult = new HttpResult<>(urlConnection.getResponseCode(), urlConnection.getResponseMessage());
                httpResult.setResponseData(errorData);
            }else{
                // When no connection object exists, there is no real status to report, so a fixed
                // 500 code stands in.
                httpResult = new HttpResult<>(HttpURLConnection.HTTP_INTERNAL_ERROR, "Internal server error:" + e.getMessage());
            }
        }catch(FileNotFoundException e){
            LogUtil.e(tag, "HttpRequest-POST-Exception:" + LogUtil.getStackTrace(e));
            if(urlConnection != null){
                final String errorData = readFromStream(urlConnection.getErrorStream());
                httpResult = new HttpResult<>(urlConnection.getResponseCode(), urlConnection.getResponseMessage());
                httpResult.setResponseData(errorData);
            }else{
                // Same fallback as the EOF case, but with a fixed 404 code.
                httpResult = new HttpResult<>(HttpURLConnection.HTTP_NOT_FOUND, "Page not found:" + e.getMessage());
            }
        }finally{
            if(out != null){
                out.close();
            }
            if(urlConnection != null){
                urlConnection.disconnect();
            }
        }
        // After a normal return this is always set; the failure paths either assign it or throw.
        return httpResult;
    }

    /** httpGetRequest get 请求。 */
    public static HttpResult<String> httpGetRequest(String tag, String url,
                                                    Map<String, Object> parameters) throws IOException{
        if(StringUtil.isEmpty(tag)){
            tag = "WA_INTERFACE_3.7.0.1";
        }
        LogUtil.d(tag, "HttpRequest-GET-url: " + url);

        if(parameters != null && !parameters.isEmpty()){
            final String paramString = getParamsString(parameters, true, true);
            LogUtil.d(tag, "Http request parameter: " + paramString);
            // Parameters join an existing query with "&", otherwise they start one with "?", for
            // example "/api?x=1" plus {a=2} gives "/api?x=1&a=2".
            url += url.contains("?") ? ("&" + paramString) : ("?" + paramString);
        }

        URL requestUrl = new URL(url);
        HttpURLConnection urlConnection = null;
        HttpResult<String> httpResult = null;
        try{
            urlConnection = (HttpURLConnection)requestUrl.openConnection();
            urlConnection.setRequestMethod("GET");

            urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
            urlConnection.setReadTimeout(READ_TIMEOUT);
            //设置可输入；GET 不输出（输出会使请求变为 POST）
            urlConnection.setDoInput(true);
            // Enabling output would make HttpURLConnection switch the request to POST.
            urlConnection.setDoOutput(false);
            urlConnection.connect();

            final String responseData = readFromStream(urlConnection.getInputStream());
            LogUtil.d(tag, "HttpRequest--response data:" + responseData);

            httpResult = new HttpResult<>(urlConnection.getResponseCode(), urlConnection.getResponseMessage());
            httpResult.setResponseData(responseData);
        }catch(EOFException e){
            // The catch handling matches httpPostRequest, including the same "POST" wording in the
            // log text.
            LogUtil.e(tag, "HttpRequest-POST-Exception:" + LogUtil.getStackTrace(e));
            if(urlConnection != null){
                final String errorData = readFromStream(urlConnection.getErrorStream());
                httpResult = new HttpResult<>(urlConnection.getResponseCode(), urlConnection.getResponseMessage());
                httpResult.setResponseData(errorData);
            }else{
                httpResult = new HttpResult<>(HttpURLConnection.HTTP_INTERNAL_ERROR, "Internal server error:" + e.getMessage());
            }
        }catch(FileNotFoundException e){
            LogUtil.e(tag, "HttpRequest-POST-Exception:" + LogUtil.getStackTrace(e));
            if(urlConnection != null){
                final String errorData = readFromStream(urlConnection.getErrorStream());
                httpResult = new HttpResult<>(urlConnection.getResponseCode(), urlConnection.getResponseMessage());
                httpResult.setResponseData(errorData);
            }else{
                httpResult = new HttpResult<>(HttpURLConnection.HTTP_NOT_FOUND, "Page not found:" + e.getMessage());

            }
        }finally{
            if(urlConnection != null){
                urlConnection.disconnect();
            }
        }
        return httpResult;
    }

    /**
     * 获取参数字符串（按键排序）.
     *
     * @param params     参数键值对
     * @param encode     是否编码
     * @param keepEmpty  是否保留空值参数
     */
    public static String getParamsString(Map<String, Object> params, boolean encode, boolean keepEmpty) throws UnsupportedEncodingException {
        // For null or empty input this returns null rather than "", so callers must check before
        // using the result.
        if(params == null || params.isEmpty()){
            return null;
        }
        final StringBuilder paramsBuilder = new StringBuilder();
        // Copying into a TreeMap sorts the keys in natural String order, so output does not depend
        // on the map's own order. A null key would make TreeMap throw.
        for(String key : new TreeMap<>(params).keySet()){
            Object rawValue = params.get(key);
            // When keepEmpty is true, a null value is kept and String.valueOf renders it as the
            // text "null".
            if(rawValue == null && !keepEmpty){
                continue;
            }
            String value = String.valueOf(rawValue);
            if((value == null || value.length() < 1) && !keepEmpty){
                continue;
            }
            if(paramsBuilder.length() > 0){
                paramsBuilder.append("&");
            }
            // Only values are encoded; keys are appended as given. For example {b="x y", a=1} with
            // encode on gives "a=1&b=x+y".
            paramsBuilder.append(key).append("=");
            if(encode){
                value = URLEncoder.encode(value, DEFAULT_CHARSET);
            }
            paramsBuilder.append(value);
        }
        return paramsBuilder.toString();
    }

    private static String readFromStream(InputStream is) throws IOException{
        // A null stream yields an empty string instead of failing, which lets the error paths pass
        // getErrorStream() straight in.
        if(is == null){
            return "";
        }
        ByteArrayOutputStream byteArrayOutputStream = null;
        try{
            byte[] readBuf = new byte[HTTP_BUFFER_SIZE];
            // Starts tiny and grows as bytes arrive, so memory follows the actual body size.
            byteArrayOutputStream = new ByteArrayOutputStream(1);
            do{
                // Reads up to 8192 bytes per call and stops only at end of stream (-1). A read
                // timeout surfaces as an exception from here.
                int read = is.read(readBuf);
                if(-1 == read){
                    break;
                }
                byteArrayOutputStream.write(readBuf, 0, read);
            }while(true);
            byteArrayOutputStream.flush();
            final byte[] bytes = byteArrayOutputStream.toByteArray();
            // The whole body is decoded as UTF-8 in one step, so a multi-byte character split
            // across two reads is still decoded correctly.
            return new String(bytes, DEFAULT_CHARSET);
        }finally{
            if(byteArrayOutputStream != null){
                byteArrayOutputStream.close();
            }
        }
    }
}
