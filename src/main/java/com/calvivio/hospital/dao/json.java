/*
 * Turns server JSON strings into Gson-built maps: a notice array into a list of maps, and a
 * patient reply into a flat map of five fields.
 */
package com.calvivio.hospital.dao;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class json {

	/**
	 * 获取通知
	 */
	public static List<Map<String,Object>> noticeJson(String jsonData){
		Gson gson=new Gson();
		
		List<Map<String,Object>> list=null;
		// Any parse failure is printed and the method returns null rather than throwing.
		try {
			JSONArray arr=new JSONArray(jsonData);
			
			list=gson.fromJson(arr.toString(),
					new TypeToken<List<Map<String,Object>>>(){}.getType());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;	
	}
	
	public static Map<String,Object> js(String jsonData)
	{
		Gson gson=new Gson();
		Map<String,Object> map = new HashMap<String,Object>();
		// Fields are put in order, so a missing one stops the rest: if paper has no paperNo, the
		// map keeps patientName and phone but lacks paperNo, patientId and kind.
		try{
			JSONObject resultdata = new JSONObject(jsonData);
			JSONObject inhospPatientdata = resultdata.getJSONObject("inhospPatient");
			JSONObject paperdata = inhospPatientdata.getJSONObject("paper");
			
			Map<String,Object> patientMap=gson.fromJson(inhospPatientdata.toString(),
					new TypeToken<Map<String,Object>>(){}.getType());
			Map<String,Object> paperMap = gson.fromJson(paperdata.toString(),
					new TypeToken<Map<String,Object>>(){}.getType());
			
			
			// Only kind is optional, and it becomes an empty string when absent.
			String hz = "";
			if(patientMap.get("kind")!=null)
				hz=patientMap.get("kind").toString();
			map.put("patientName", patientMap.get("patientName").toString());
			map.put("phone", patientMap.get("phone").toString());
			map.put("paperNo", paperMap.get("paperNo").toString());
			map.put("patientId", patientMap.get("patientId").toString());
			map.put("kind", hz);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		
		return map;
	}
	
	
}
