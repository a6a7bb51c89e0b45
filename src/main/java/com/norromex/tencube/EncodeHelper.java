/*
 * Converts fields of a loosely typed message map: the decode methods return a field only when it
 * is of the wanted class, and otherwise null or the given default. Encode stores supported values
 * and writes dates as seconds since the epoch, so decodeDate can read them back.
 */
package com.norromex.tencube;

import android.util.Log;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class EncodeHelper
{
  public static Object decode(Map msg , String field , Class type){
    Object obj = msg.get(field);
    // A missing field gives null for every type, Date included.
    if(type == Date.class && obj != null){
      String ds = obj.toString();
      Date d = new Date();
      // Seconds may be fractional: "1.5" gives 1500 ms, and a non-numeric value throws
      // NumberFormatException.
      d.setTime((long)(Double.parseDouble(ds)*1000));
      obj = d;
    }else{
      if(obj!=null){
        if(type.isInstance(obj) == false){
          obj = null;
        }
      }
    }
    return obj;
  }
  public static int decodeInt(Map msg , String field, int defaultValue){
    Integer tt = (Integer)decode(msg,field , Integer.class);
    if (tt != null){
      defaultValue = tt.intValue();
    }
    return defaultValue;
  }
  public static double decodeDouble(Map msg , String field ,double defaultValue){
    Double dd = (Double)decode(msg,field ,Double.class);
    if (dd != null){
      defaultValue = dd.doubleValue();
    }else{
      // A whole number stored as an Integer also counts, so 3 gives 3.0.
      Integer tt = (Integer)decode(msg,field ,Integer.class);
      if (tt != null){
        defaultValue = tt.intValue();
      }
    }
    return defaultValue;
  }
  public static String decodeString(Map msg , String field){
    return (String)decode(msg,field ,String.class);
  }
  public static List decodeList(Map msg , String field){
    return (List)decode(msg,field,List.class);
  }
  public static Map decodeMap(Map msg , String field){
    return (Map)decode(msg,field, Map.class);
  }
  public static Date decodeDate(Map msg , String field){
    return (Date)decode(msg,field , Date.class);
  }

  public static void encode(Map msg , String field , Object obj){
    // A null value leaves any existing entry for the field in place.
    if(obj ==null){
      return;
    }
    if(obj instanceof Date){
      msg.put(field,((Date)obj).getTime()/1000.0);
    }else if(obj instanceof Integer || obj instanceof Double ||
            obj instanceof Float ||obj instanceof String ||
            obj instanceof Map ||
            obj instanceof List
            ){
      msg.put(field , obj);
    }else{
      // Other types, such as Long or Boolean, are only logged, and the map is left unchanged.
      Log.i("ERROR!!!" , "EncodeHelper encode(): invalid type" );
    }
  }

}
