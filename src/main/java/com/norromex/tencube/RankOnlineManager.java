/*
 * Sends the leaderboard requests to the ranking service, each as an AsyncTask whose doInBackground
 * does a plain GET and returns the response body, and whose onPostExecute runs on the UI thread,
 * parses the body with JsonHelper.toMap and reads fields with EncodeHelper. Outcomes are not
 * returned to the caller but posted as a "response" notification through
 * NotificationCenter.defaultCenter(), with a userInfo map whose marker key (topList, showSpot,
 * topRank, bottomRank, notiRank, updateList or showRank) tells listeners which case it is. Errors
 * are printed and swallowed, so a failed request may post nothing at all. makeList turns the three
 * decoded JSON arrays into ScoreItem lists for both the topList and notiRank replies.
 */
package com.norromex.tencube;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankOnlineManager {
    /**
     * Every endpoint below is appended to this prefix with String.format, so it has to end with a
     * slash.
     */
    final static String SERVICE_URL_PREFIX = "http://rank.example/online/2048_manage/";

    /**
     * Fetches the week, day and jiong lists for one level and posts them with marker key topList;
     * isTop only travels through to the listener unchanged.
     */
    public static void topListRequest(final boolean isTop,final int level) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>(){
            @Override
            protected String doInBackground(Void... params) {
                // A failed request leaves the body as the empty string rather than null, so
                // onPostExecute still goes on to parse it instead of posting a separate failure
                // case.
                String body = "";

                HttpURLConnection conn = null;
                try {
                    //拼装请求的url
                    String urlStr = String.format("%stopList.php?p=2048_%d",SERVICE_URL_PREFIX,level);

                    // The level goes into the product tag, e.g. level 0 requests
                    // topList.php?p=2048_0.
                    URL url = new URL(urlStr);

                    //创建连接对象
                    conn = (HttpURLConnection) url.openConnection();
                    // The 5000 ms limit covers waiting for data on reads; no connect timeout is
                    // set here.
                    conn.setReadTimeout(5000);//设置超时时间
                    conn.setRequestMethod("GET");//设置发送请求的方式

                    //获取返回的结果
                    InputStream inStream = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
                    StringBuffer sb = new StringBuffer();
                    String inputLine = null;
                    // readLine drops line breaks, so each line gets a "\n" appended; the JSON
                    // parser sees the body as sent apart from line-ending style.
                    while((inputLine = reader.readLine()) != null) {
                        sb.append(inputLine).append("\n");
                    }

                    body = sb.toString();//我们得到的字符串
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    //断开连接，同时关闭返回流
                    if (conn != null) conn.disconnect();
                }

                return body;
            }

            // Runs on the UI thread, so the notification and anything its listeners do happen
            // there too.
            protected void onPostExecute(String response) {
                if(response != null) {
                    try{
                        Map<String, Object> json = JsonHelper.toMap(response);
                        if(json != null) {
                            // The week list arrives under the plain key "items"; the day and jiong
                            // lists have their own keys.
                            List<?> items = EncodeHelper.decodeList(json, "items");
                            List<?> itemsDay = EncodeHelper.decodeList(json, "itemsDay");
                            List<?> itemsJiong = EncodeHelper.decodeList(json, "itemsJiong");

                            ArrayList<ScoreItem> weekItems = new ArrayList<ScoreItem>();
                            ArrayList<ScoreItem> dayItems = new ArrayList<ScoreItem>();
                            ArrayList<ScoreItem> jiongItems = new ArrayList<ScoreItem>();

                            // If any of the three arrays is missing, makeList adds nothing, and
                            // three empty lists are still posted.
                            makeList(items, itemsDay, itemsJiong, weekItems, dayItems, jiongItems);

                            HashMap<String, Object> userInfo = new HashMap<String, Object>();
                            // The marker key doubles as its own value; listeners test for the
                            // key's presence to tell topList replies from the others sharing the
                            // "response" name.
                            userInfo.put("topList", "topList");
                            userInfo.put("weekItems", weekItems);
                            userInfo.put("dayItems", dayItems);
                            userInfo.put("jiongItems", jiongItems);
                            userInfo.put("isTop", isTop);
                            NotificationCenter.defaultCenter().postNotification("response", userInfo);
                        }
                    }catch(Throwable t){
                        t.printStackTrace();
                    }
                }
            }
        };

        task.execute();//启动异步任务
    }

    /**
     * Asks the server whether myScore qualifies for a ranking and posts one of showSpot, topRank,
     * bottomRank or notiRank depending on the reply.
     */
    public static void submitableRequest(final int myScore,final int level) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>(){
            @Override
            protected String doInBackground(Void... params) {
                // Unlike the other requests, failure leaves null here, which onPostExecute turns
                // into a showSpot notification.
                String body = null;//请求失败时为null
                HttpURLConnection conn = null;
                try {
                    //拼装请求的url
                    String curTime = "" + System.currentTimeMillis();
                    // The signature nests Const.MD5 over the time string and then over that result
                    // followed by the score in decimal, e.g. score 512 appends "512"; the server
                    // receives the same time string as str.
                    String sign = Const.MD5(Const.MD5(curTime) + myScore);
                    String urlStr = String.format("%scanSubmit0710.php?score=%d&str=%s&sign=%s&p=2048_%d",SERVICE_URL_PREFIX
                            ,myScore, curTime, sign,level);

                    URL url = new URL(urlStr);

                    //创建连接对象
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setReadTimeout(5000);//设置超时时间
                    conn.setRequestMethod("GET");//设置发送请求的方式

                    //获取返回的结果
                    InputStream inStream = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
                    StringBuffer sb = new StringBuffer();
                    String inputLine = null;
                    while((inputLine = reader.readLine()) != null) {
                        sb.append(inputLine).append("\n");
                    }

                    body = sb.toString();//我们得到的字符串
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    //断开连接，同时关闭返回流
                    if (conn != null) conn.disconnect();
                }

                return body;
            }

            protected void onPostExecute(String response) {
                try{
                    // A network failure is reported exactly like a "false" result, as showSpot.
                    if(response == null) {
                        HashMap<String, String> userInfo = new HashMap<String, String>();
                        userInfo.put("showSpot", "showSpot");
                        NotificationCenter.defaultCenter().postNotification("response", userInfo);

                        return;
                    }

                    Map<String, Object> json = JsonHelper.toMap(response);
                    if(json != null) {
                        String result = EncodeHelper.decodeString(json, "result");

                        // A missing result field counts as "false"; a result value not tested
                        // below posts no notification, and a null json posts none either.
                        if(result == null || result.equals("false") == true)
                        {
                            HashMap<String, String> userInfo = new HashMap<String, String>();
                            userInfo.put("showSpot", "showSpot");
                            NotificationCenter.defaultCenter().postNotification("response", userInfo);
                        }
                        else if(result.equals("topRank") == true) {
                            // topRank and bottomRank replies carry only the submitted score; no
                            // lists are decoded for them.
                            HashMap<String, Object> userInfo = new HashMap<String, Object>();
                            userInfo.put("topRank", "topRank");
                            userInfo.put("score", myScore);
                            NotificationCenter.defaultCenter().postNotification("response", userInfo);
                        }
                        else if(result.equals("bottomRank") == true) {
                            HashMap<String, Object> userInfo = new HashMap<String, Object>();
                            userInfo.put("bottomRank", "bottomRank");
                            userInfo.put("score", myScore);
                            NotificationCenter.defaultCenter().postNotification("response", userInfo);
                        }
                        else if(result.equals("notiRank") == true) {
                            // Missing curRank or gameTimes default to 0 here, so a notiRank reply
                            // without them reads as first place with no games.
                            int curRank = EncodeHelper.decodeInt(json, "curRank", 0);
                            int gameTimes = EncodeHelper.decodeInt(json, "gameTimes", 0);
                            List<?> items = EncodeHelper.decodeList(json, "items");
                            List<?> itemsDay = EncodeHelper.decodeList(json, "itemsDay");
                            List<?> itemsJiong = EncodeHelper.decodeList(json, "itemsJiong");
                            ArrayList<ScoreItem> weekItems = new ArrayList<ScoreItem>();
                            ArrayList<ScoreItem> dayItems = new ArrayList<ScoreItem>();
                            ArrayList<ScoreItem> jiongItems = new ArrayList<ScoreItem>();
                            makeList(items, itemsDay, itemsJiong, weekItems, dayItems, jiongItems);
                            // The six-argument constructor sets gameover, which makes RankDialog
                            // show the player's row under the day list.
                            RankElements rankElements = new RankElements(weekItems, dayItems, jiongItems, curRank, myScore, gameTimes);

                            HashMap<String, Object> userInfo = new HashMap<String, Object>();
                            userInfo.put("notiRank", "notiRank");
                            userInfo.put("rankElements", rankElements);
                            NotificationCenter.defaultCenter().postNotification("response", userInfo);
                        }
                    }
                }catch(Throwable t){
                    t.printStackTrace();
                }
            }
        };

        task.execute();//启动异步任务
    }

    /**
     * Submits a named score for one level and posts updateList, carrying isTop through, only when
     * the server answers "true".
     */
    public static void updateRequest(final String name,final int score,final boolean isTop,final int level) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>(){
            @Override
            protected String doInBackground(Void... params) {
                String body = "";

                HttpURLConnection conn = null;
                try {
                    //拼装请求的url
                    String curTime = "" + System.currentTimeMillis();
                    // The signature is taken over the raw name, before URL encoding, e.g. name
                    // "abc", score 2048, level 1 signs Const.MD5(time) + "abc20482048_1".
                    String sign = Const.MD5(Const.MD5(curTime) + name + score + "2048_" + level);

                    String encodeName = name;
                    try {
                        // If UTF-8 encoding is unavailable the name is sent as given; the
                        // signature is unaffected either way.
                        encodeName = URLEncoder.encode(encodeName, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    String urlStr = String.format("%supdateListNew.php?name=%s&score=%d&str=%s&sign=%s&p=2048_%d",SERVICE_URL_PREFIX,
                            encodeName, score, curTime, sign, level);

                    URL url = new URL(urlStr);

                    //创建连接对象
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setReadTimeout(5000);//设置超时时间
                    conn.setRequestMethod("GET");//设置发送请求的方式

                    //获取返回的结果
                    InputStream inStream = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
                    StringBuffer sb = new StringBuffer();
                    String inputLine = null;
                    while((inputLine = reader.readLine()) != null) {
                        sb.append(inputLine).append("\n");
                    }

                    body = sb.toString();//我们得到的字符串
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    //断开连接，同时关闭返回流
                    if (conn != null) conn.disconnect();
                }

                return body;
            }

            protected void onPostExecute(String response) {
                if(response != null) {
                    try {
                        Map<String, Object> json = JsonHelper.toMap(response);
                        if(json != null) {
                            String result = EncodeHelper.decodeString(json, "result");

                            boolean updateResult = false;
                            // Anything other than the exact string "true", including a missing
                            // field or an unparsable body, posts nothing.
                            if(result != null && result.equals("true") == true) {
                                updateResult = true;
                            }

                            if(updateResult == true) {
                                HashMap<String, Object> userInfo = new HashMap<String, Object>();
                                userInfo.put("updateList", "updateList");
                                userInfo.put("isTop", isTop);
                                NotificationCenter.defaultCenter().postNotification("response", userInfo);
                            }
                        }
                    } catch(Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        task.execute();//启动异步任务
    }

    /**
     * Asks where myScore would place for a level and posts showRank with curRank, gameTimes and
     * gap when the reply passes the checks below.
     */
    public static void curRankRequest(final int myScore,final int level) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>(){
            @Override
            protected String doInBackground(Void... params) {
                String body = "";

                HttpURLConnection conn = null;
                try {
                    //拼装请求的url
                    String urlStr = String.format("%scurRank.php?score=%d&p=2048_%d",SERVICE_URL_PREFIX,myScore,level);

                    URL url = new URL(urlStr);

                    //创建连接对象
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setReadTimeout(5000);//设置超时时间
                    conn.setRequestMethod("GET");//设置发送请求的方式

                    //获取返回的结果
                    InputStream inStream = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
                    StringBuffer sb = new StringBuffer();
                    String inputLine = null;
                    while((inputLine = reader.readLine()) != null) {
                        sb.append(inputLine).append("\n");
                    }

                    body = sb.toString();//我们得到的字符串
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    //断开连接，同时关闭返回流
                    if (conn != null) conn.disconnect();
                }

                return body;
            }

            protected void onPostExecute(String response) {
                if(response != null) {
                    try {
                        Map<String, Object> json = JsonHelper.toMap(response);
                        if(json != null) {
                            // The -1 defaults make a missing curRank or gameTimes fail the check
                            // below instead of passing as zero.
                            int curRank = EncodeHelper.decodeInt(json, "curRank", -1);
                            int gameTimes = EncodeHelper.decodeInt(json, "gameTimes", -1);
                            int gap = EncodeHelper.decodeInt(json, "gap", 0);

                            // All three must hold; e.g. curRank 0, gameTimes 5, gap 0 posts
                            // nothing, because gap must be strictly positive.
                            if(curRank >= 0 && gameTimes >= 0 && gap > 0) {
                                HashMap<String, Object> userInfo = new HashMap<String, Object>();
                                userInfo.put("showRank", "showRank");
                                userInfo.put("curRank", curRank);
                                userInfo.put("gameTimes", gameTimes);
                                userInfo.put("gap", gap);
                                NotificationCenter.defaultCenter().postNotification("response", userInfo);
                            }
                        }
                    } catch(Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        task.execute();//启动异步任务
    }

    /**
     * Fills the three caller-owned lists from decoded JSON arrays: items goes to weekItems,
     * itemsDay to dayItems, itemsJiong to jiongItems, keeping server order so index 0 is shown as
     * first place.
     */
    public static void makeList(List<?> items,List<?> itemsDay,List<?> itemsJiong,ArrayList<ScoreItem> weekItems,
                         ArrayList<ScoreItem> dayItems,ArrayList<ScoreItem> jiongItems) {
        // All three arrays must be present; if one is null none of the lists is filled, even the
        // ones that were sent.
        if (items == null || itemsDay == null || itemsJiong == null) {
            return;
        }
        for(int i = 0;i < items.size();i++) {
            // Each entry must be a map with string name and score values; null entries are
            // skipped.
            Map<?, ?> item = (Map) items.get(i);
            if(item != null) {
                String name = (String)item.get("name");
                String scoreStr = (String) item.get("score");
                // A missing or non-numeric score string throws here; the callers' catch blocks
                // swallow it, so lists left partly filled are never posted.
                int score = Integer.parseInt(scoreStr);
                ScoreItem scoreItem = new ScoreItem(name, score);
                weekItems.add(scoreItem);
            }
        }

        for(int i = 0;i < itemsDay.size();i++) {
            Map<?, ?> item = (Map) itemsDay.get(i);
            if(item != null) {
                String name = (String)item.get("name");
                String scoreStr = (String) item.get("score");
                int score = Integer.parseInt(scoreStr);
                ScoreItem scoreItem = new ScoreItem(name, score);
                dayItems.add(scoreItem);
            }
        }

        for(int i = 0;i < itemsJiong.size();i++) {
            Map<?, ?> item = (Map) itemsJiong.get(i);
            if(item != null) {
                String name = (String)item.get("name");
                String scoreStr = (String) item.get("score");
                int score = Integer.parseInt(scoreStr);
                ScoreItem scoreItem = new ScoreItem(name, score);
                jiongItems.add(scoreItem);
            }
        }
    }
}
