/*
 * Sends HTTP requests to the app's server endpoints and returns the whole response body as one
 * string. get_post and get_list both go through result, which opens an HttpURLConnection with
 * 10-second connect and read timeouts. For POST it first writes the form body as UTF-8, then reads
 * the reply line by line. A failed write or read gives back the literal string "error" instead of
 * throwing, so callers must check for that value.
 */
package com.torbetor.app.android.ifa.net;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 데이터 가중처리하여 보내주는 객체
 */
public class CommonDataHelper {

    /**
     * Base address for every endpoint constant except URL_SHAKE_JSON, so changing it moves those
     * five URLs together.
     */
    public static final String URL_HOST             = "https://m.service.example";

    public static final String URL_SET_PUSH         = URL_HOST + "/mobile/mpush.ashx"; // PUSH 설정
    public static final String URL_PUSH_MOVE        = URL_HOST + "/mobile/malarm.aspx"; // PUSH 이동
    public static final String URL_LOGIN            = URL_HOST + "/mobile/mlogin.ashx"; // 로그인
    public static final String URL_LOGOUT           = URL_HOST + "/mobile/mlogout.ashx"; // 로그아웃

    public static final String URL_SHAKE            = URL_HOST + "/mobile/mshake.aspx"; // 쉐이크
    /**
     * Points at a separate host, so a change to URL_HOST does not reach it.
     */
    public static final String URL_SHAKE_JSON       = "https://ws.service.example/data/json/shake.json"; // 쉐이크 데이터

    private Context _context = null;

    public CommonDataHelper() {
    }

    public CommonDataHelper(Context context) {
        this();
        _context = context;
    }


    /**
     * param is written exactly as given under a form-urlencoded content type, so the caller must
     * already have encoded it, e.g. "a=1&b=2"; a null param sends an empty POST body.
     */
    public String get_post(String strUrl, StringBuffer param) {
       return result(strUrl, param, true);
    }

    /**
     * Sends a GET with no body, so any query string must already be part of strUrl.
     */
    public String get_list(String strUrl) {
        return result(strUrl, null, false);
    }


    /**
     * HttpServer 와 인터넷 연결하고 결과값 가져오는 메서드.
     *
     * @param strUrl : 연결을 진행할 HttpServer주소
     * @param param : 보내줄 Param의 값
     * @return String값으로 결과 반환, error인 경우 errer 로그 확인 필수.
     */
    private String result(String strUrl, StringBuffer param, Boolean isPost) {
        BufferedReader reader;
        String jsonStr;
        URL urlObj = null;
        PrintWriter writer = null;

        try {
            urlObj = new URL(strUrl);

        } catch (MalformedURLException e1) {

            e1.printStackTrace();
        }

        HttpURLConnection con = null;

        try {
            con = (HttpURLConnection) urlObj.openConnection();
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            con.setDefaultUseCaches(false);

            if (isPost) {
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setRequestMethod("POST");

            } else {
                con.setRequestMethod("GET");
            }

            // Set for GET as well, even though a GET here carries no body.
            con.setRequestProperty("content-type", "application/x-www-form-urlencoded");

        } catch (IOException e1) {

            e1.printStackTrace();
        }

        // The body has to be written before getInputStream is called, because reading the response
        // sends the request.
        if (isPost) {
            try {
                writer = new PrintWriter(new OutputStreamWriter(con.getOutputStream(),"UTF-8"));
                if (param != null) {
                    writer.write(param.toString());
                }
                writer.flush();
                // Closing the writer also closes the connection's output stream, which ends the
                // request body.
                writer.close();
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
                return "error";

            } catch (IOException e) {
                e.printStackTrace();
                return "error";

            }
        }


        try {
            // HttpURLConnection throws IOException here for 4xx/5xx statuses, so server error
            // replies also come back as "error".
            reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
        } catch (UnsupportedEncodingException e1) {

            e1.printStackTrace();
            return "error";

        } catch (IOException e) {

            Log.e("error: ",  e.toString() );
            con.disconnect();
            return "error";
        }

        StringBuilder result = new StringBuilder();
        try {
            // readLine drops line breaks, so a reply of "{", "\"a\":1", "}" on three lines becomes
            // "{\"a\":1}".
            while ((jsonStr = reader.readLine()) != null) {
                result.append(jsonStr);
            }

        } catch (IOException e1) {

            e1.printStackTrace();
            return "error";
        } finally {
            // Runs after both a full read and a failed one, so the connection is released on
            // either path.
            con.disconnect();
        }

        return result.toString();
    }


}
