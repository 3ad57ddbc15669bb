/*
 * Sends a type and tn pair through HttpHelper.upPay and discards the reply. Unlike the other
 * runnables here, it has no handler, so the caller learns nothing about the outcome.
 */
package com.calvivio.hospital.thread;

import com.calvivio.hospital.utils.HttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UppayRunnable implements Runnable{
	private String tn;
	private String type;
	public UppayRunnable(String tn,String type) {
		this.tn=tn;
		this.type=type;
		
	}
	@Override
	public void run() {
				
		List<NameValuePair> postDatas = new ArrayList<NameValuePair>();
		postDatas.add(new BasicNameValuePair("type", type));
		postDatas.add(new BasicNameValuePair("tn", tn));
		
	
		HttpHelper.upPay(postDatas);
			
			
		}
		 }
