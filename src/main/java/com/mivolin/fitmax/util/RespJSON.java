/*
 * Wraps a parsed API response as a fastjson JSONObject by copying the top-level entries of the
 * given JSON text. Its accessors substitute defaults for missing result, message and list fields.
 */
package com.mivolin.fitmax.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.Map;

public class RespJSON extends JSONObject {
	
	public RespJSON(String jsonString){
        JSONObject jsonObject = JSONObject.parseObject(jsonString);
        for(Map.Entry<String, Object> entry : jsonObject.entrySet()){
        	this.put(entry.getKey(), entry.getValue());
        }
    }
	
	public Date getDateValue(String key){
    	return Util.getJsonDate(this, key);
    }
	
	public int apiResult(){
		Integer result = getInteger("result");
		// 999 stands for a response with no result field.
		if(result != null) return result;
		return 999;
	}
	
	public String apiMessage(){
		String message = getString("message");
		if(message == null) return "";
		return message;
	}

	public JSONArray apiList(){
		JSONArray list = getJSONArray("list");
		if(list == null) return new JSONArray();
		return list;
	}
}
