/*
 * Activity that exercises a CacheUtil round trip on a button tap: it reads a User cached under the
 * key {"1","2","3"}, logs when none is found, then stores a new User under the same key and logs
 * whether the write succeeded. User is a Serializable bean holding a name, an age and a city.
 */
package com.mivanix.maiche.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.mivanix.eputils.Logger;
import com.mivanix.maiche.R;
import com.mivanix.maiche.utils.CacheUtil;

import java.io.Serializable;

public class TestCacheUtil extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_cacheutil);
		findViewById(R.id.btn_testcache).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				testCacheUtil();
			}
		});
	} 
	
	private void testCacheUtil(){
		// CacheUtil turns this array into the key ",1,2,3" and pairs it with User's class name.
		User user = CacheUtil.getCache(this, new String[]{"1","2","3"}, User.class);
		if(user==null){
			Logger.d("testCacheUtil", "user is null");
		}
		User u=new User();
		u.setAge(59);
		u.setCity("beijing");
		u.setuName("张三");
		boolean b = CacheUtil.newCache(this, new String[]{"1","2","3"}, u);
		Logger.d("testCacheUtil", b?"成功":"失败");
		
	}

	
	 public static class User implements Serializable{
		private String uName;
		private int age;
		private String city;
		
		public String getuName() {
			return uName;
		}
		public void setuName(String uName) {
			this.uName = uName;
		}
		public int getAge() {
			return age;
		}
		public void setAge(int age) {
			this.age = age;
		}
		public String getCity() {
			return city;
		}
		public void setCity(String city) {
			this.city = city;
		}
		
	}

}
