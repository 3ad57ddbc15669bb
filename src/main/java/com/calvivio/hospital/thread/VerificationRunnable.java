/*
 * Logs a user in, choosing one of three flows by category. Categories 1 and 3 post the login form
 * at once. Every other category first checks the card id with idPerson_new, and category 2 also
 * checks phone and password with yzpass before the same login post. Results reach the handler as
 * code 0 with the parsed reply map, code 1 when the login post returns null, or code -1 with a
 * message string.
 */
package com.calvivio.hospital.thread;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calbedor.tools.android.BaseRunnable;
import com.calbedor.tools.android.CommonHelper;
import com.calvivio.hospital.utils.HttpHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证登录
 */
public class VerificationRunnable extends BaseRunnable{
	String phone;
	String pass;
	String card;
	String type;
	int category;
	Context mct;
	String name;
	String cid;
	public VerificationRunnable(Handler mHandler,Context ct,String phone, String pass,
			String cardid,String type, int category,String cid,String name) {
		super(mHandler);
		this.phone=phone;
		this.pass=pass;
		this.card=cardid;
		this.type=type;
		this.category=category;
		this.mct=ct;
		this.name=name;
		this.cid=cid;
	}

	@Override
	public void run() {
		// The single | is a non-short-circuit boolean OR, and with two plain comparisons it gives
		// the same result as ||. Category 1 is caught here, so it never reaches the card check
		// below.
		if (category==3|category==1){
			List<NameValuePair> postData = new ArrayList<NameValuePair>();
			postData.add(new BasicNameValuePair("phone", phone));
			postData.add(new BasicNameValuePair("password", pass));
			postData.add(new BasicNameValuePair("cardid", card));
			postData.add(new BasicNameValuePair("type", type));
			// category is sent as its decimal string, so 3 becomes "3"; imei comes from
			// CommonHelper.getMid for the given context.
			postData.add(new BasicNameValuePair("category",new Integer(category).toString()));
			postData.add(new BasicNameValuePair("imei",CommonHelper.getMid(mct)));
			// 请求登录方法
			JSONObject jsonObject = HttpHelper.Verification(postData);
			System.out.println("-----JSONObject-->>>>"+jsonObject);
			if (jsonObject != null) {
				// 请求登录成功，发送handler消息
				 Gson gson = new Gson();
				 // Gson turns the reply into a generic Map, so JSON numbers arrive as Double
				 // values and nested objects arrive as maps.
				 Map<String, Object> datalist = gson.fromJson(jsonObject.toString(),
							new TypeToken<Map<String, Object>>() {
							}.getType());
				sendMessage(0, datalist);
			} else {
				// 登录失败
				sendMessage(1, null);

			}
		}else{
			Gson gson = new Gson();
			// A null or empty card id skips every network call and goes straight to the -1 message
			// at the end.
			if (cid!=null&&!cid.equals("")){
					List<NameValuePair> postDatas = new ArrayList<NameValuePair>();
					postDatas.add(new BasicNameValuePair("chk", cid));
					postDatas.add(new BasicNameValuePair("type", "MZ"));
					postDatas.add(new BasicNameValuePair("name", name));
					String result = HttpHelper.idPerson_new(postDatas);
					JSONObject jsonResult=null;
					// A reply that is not valid JSON is only printed. jsonResult stays null,
					// resultMap becomes null, and the user gets the -1 card id message.
					try {
						jsonResult = new JSONObject(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Map<String, Object> resultMap = jsonResult == null ? null : gson.fromJson(jsonResult.toString(), new TypeToken<Map<String, Object>>() {
						}.getType());
					
					if (resultMap!=null&&resultMap.size()>0){
						// Only a code equal to the string "0" goes on toward login; any other code
						// forwards the server's msg value as the -1 payload.
						if (resultMap.get("code").equals("0")){
							// Category 1 was handled above, so this branch is reached only for
							// category 2.
							if (category==1||category==2){
								List<NameValuePair> passwordData = new ArrayList<NameValuePair>();
								passwordData.add(new BasicNameValuePair("phone", phone));
								passwordData.add(new BasicNameValuePair("password", pass));
								
								String r = HttpHelper.yzpass(passwordData);
								// A null or empty yzpass reply is treated as a wrong phone or
								// password and stops before the login post.
								if (r!=null&&!r.equals("")) {

									List<NameValuePair> postData = new ArrayList<NameValuePair>();
									postData.add(new BasicNameValuePair("phone", phone));
									postData.add(new BasicNameValuePair("password", pass));
									postData.add(new BasicNameValuePair("cardid", card));
									postData.add(new BasicNameValuePair("type", type));
									postData.add(new BasicNameValuePair("category",new Integer(category).toString()));
									postData.add(new BasicNameValuePair("imei",CommonHelper.getMid(mct)));
									// 请求登录方法
									JSONObject jsonObject = HttpHelper.Verification(postData);
									if (jsonObject != null) {
										// 请求登录成功，发送handler消息
										 Map<String, Object> datalist = gson.fromJson(jsonObject.toString(),
													new TypeToken<Map<String, Object>>() {
													}.getType());
										sendMessage(0, datalist);
									} else {
										// 登录失败
											
										sendMessage(1, null);

									}
								 } else {
									// 提交失败
									 sendMessage(-1, "账号或密码填写错误，请检查！");

								}
							}else {
								// Categories other than 1, 2 and 3 skip the password check and log
								// in straight after the card check.
								List<NameValuePair> postData = new ArrayList<NameValuePair>();
								postData.add(new BasicNameValuePair("phone", phone));
								postData.add(new BasicNameValuePair("password", pass));
								postData.add(new BasicNameValuePair("cardid", card));
								postData.add(new BasicNameValuePair("type", type));
								postData.add(new BasicNameValuePair("category",new Integer(category).toString()));
								postData.add(new BasicNameValuePair("imei",CommonHelper.getMid(mct)));
								// 请求登录方法
								JSONObject jsonObject = HttpHelper.Verification(postData);
								if (jsonObject != null) {
									// 请求登录成功，发送handler消息
									 Map<String, Object> datalist = gson.fromJson(jsonObject.toString(),
												new TypeToken<Map<String, Object>>() {
												}.getType());
									sendMessage(0, datalist);
								} else {
									// 登录失败
									sendMessage(1, null);

								}
							}
					}else{	                    
						sendMessage(-1, resultMap.get("msg"));
					}

				}
				else {
					sendMessage(-1, "请输入正确就诊卡id");
				}
			
			}else{
				sendMessage(-1, "就诊卡号不可以为空！");
			}
			
		}
		
	}
	
	

}
