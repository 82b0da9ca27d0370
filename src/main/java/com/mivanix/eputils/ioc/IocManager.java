/*
 * Binds the View fields of an object to views in a layout by reflection. A lazily created
 * singleton reads the app's generated R$id class once and keeps a map from each id name to its
 * integer id. If that class is missing, it falls back to a package named in the IOC_PACKAGENAME
 * manifest meta-data. autowireView then walks the container's View fields, reads each one's
 * ViewComponent settings, finds the view under an Activity or a View, and assigns it. It then
 * applies the click listener, text, visibility, focus, image and background defaults; a helper
 * also creates a non-cancellable progress dialog.
 */
package com.mivanix.eputils.ioc;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.ioc.annotation.AnnotationManager;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.util.ConfigUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class IocManager {
	public static final int MESSAGE_TYPE_SETDATA = -10000;
	
	private static IocManager Instance;
	
	/**
	 * Maps each R$id field name to its integer id; it stays null when no R$id class was found, and
	 * then autowireView returns without doing anything.
	 */
	private Map<String , Integer> idMap;
	
	private IocManager(Context context){
		String packageName = ConfigUtils.getPackageName(context);
		
		Class<?> r_id_class = null;
		
		try
		{
			// The package name comes from ConfigUtils; if the class is not found, r_id_class stays
			// null and the manifest lookup below is tried.
			r_id_class = Class.forName(packageName + ".R$id");
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		
		if(r_id_class == null){
			try
			{
				String ioc_packagename = null;
				PackageManager packageManager = context.getPackageManager();
				ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			    // metaData is null when the manifest declares no meta-data, so it is checked
			    // before the key is read.
			    ioc_packagename = appInfo.metaData == null ? null : appInfo.metaData.getString("IOC_PACKAGENAME");
			    
			    if(ioc_packagename != null){
			    	r_id_class = Class.forName(ioc_packagename + ".R$id");
			    }
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (ClassNotFoundException e)
			{
				e.printStackTrace();
			}
		}
		
		if(r_id_class != null){
			Field[] r_fields = r_id_class.getDeclaredFields();
			
			idMap = new HashMap<String , Integer>();
			if(r_fields != null){
				for (int i = 0; i < r_fields.length; i++)
				{
					Field f = r_fields[i];
					// Access is forced so that non-public fields can be read as well.
					f.setAccessible(true);
					String field_name = f.getName();

					try
					{
						// For a static field the argument to get is ignored, so passing the name
						// still reads the id; a non-static field would reject it and end up in the
						// IllegalArgumentException branch.
						Object fid_object = f.get(field_name);
						
						if(fid_object != null && (fid_object instanceof Integer)){
							idMap.put(field_name, (Integer)fid_object);
						}else{
							Logger.w("IocManager" , "@@ field = " + field_name + ", get=" + fid_object);
						}
					}
					catch (IllegalArgumentException e)
					{
						Logger.e("IocManager" , "@@ field = " + field_name + ", " + f.getDeclaringClass().getName());
						
						e.printStackTrace();
					}
					catch (IllegalAccessException e)
					{
						Logger.e("IocManager" , "@@ field = " + field_name + ", " + f.getDeclaringClass().getName());
						
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Only the first call uses its Context to build the map; later calls get that same instance
	 * whatever context they pass.
	 */
	public static IocManager getInstance(Context context){
		if(Instance == null){
			Instance = new IocManager(context);
		}
		
		return Instance;
	}
	
	
	public Map<String , Integer> getIdMap(){
		return idMap;
	}
	
	/**
	 * container owns the fields to fill, viewFinder is the Activity or View that is searched, and
	 * the listener is attached to fields marked as click sources; a viewFinder of any other type
	 * leaves every field untouched.
	 */
	public void  autowireView(Context context , Object container , Object viewFinder , Object onClickEventSourceListener){
		// Reads the map through the singleton, which builds it on first use with this context.
		Map<String , Integer> idMap = getInstance(context).getIdMap();
		
		if(idMap == null || idMap.isEmpty()){
			return;
		}
		
		// Only fields declared on the container's own class are visited, not inherited ones.
		Field[] fields = container.getClass().getDeclaredFields();

		if(fields != null){
			for(int i = 0 ; i < fields.length ; i ++){
				Field f =  fields[i];
				Class<?> fType = f.getType();
				
				//沿父类向上查找，直到View、Object或接口类型
				while(!(fType.equals(View.class) || fType.equals(Object.class) || fType.isInterface())
						&& fType.getSuperclass() != null){
					fType = fType.getSuperclass();
				}
                //过滤掉非View类型
				if(!fType.equals(View.class)){
					// Example: a Button field climbs through TextView to View and is kept, while a
					// String field climbs to Object and is skipped.
					continue;
				}
				
				String name = f.getName();
				boolean isAutowire = true;
				// An id of 0 means no explicit id, so the lookup falls back to the name in idMap.
				int id = 0; 
				boolean clickEventSource = false;
				
				String defaultTextValue = null;
				int defaultTextValueResId = 0;
		        ViewComponent.VisibilityState defaultVisibility = ViewComponent.VisibilityState.KEEP;
		        ViewComponent.KeyboardState defaultKeyboardState = ViewComponent.KeyboardState.KEEP;
                
		        // -1 is View.NO_ID, for which findViewById returns null, so without a parentViewId
		        // the search covers the whole Activity or the given View.
		        int parentViewId = -1;
		        
		        int imageResource = 0;
		        int backgroundResource = 0;
		        // -1 means unset, so a colour whose int value is -1 (0xFFFFFFFF) counts as no
		        // colour.
		        int backgroundColor = -1;
		        int backgroundColorResId = 0;
		        
				try
				{
					// A null map leaves every default above in place, and each key below overrides
					// its default only when present.
					Map<String, Object> annoMap = AnnotationManager.loadViewComponentAnnotationVlaue(f);
					
					if(annoMap != null){
						//流程控制
						if(annoMap.containsKey("isAutowire")){
							// A false value skips the field before any lookup.
							isAutowire = (Boolean)annoMap.get("isAutowire");
							if(!isAutowire){
								continue;
							}
						}
						
						// An empty annotation name keeps the field name as the lookup key.
						if(annoMap.containsKey("name") && !TextUtils.isEmpty((String)annoMap.get("name"))){
							name = (String)annoMap.get("name");
						}
						
						if(annoMap.containsKey("id")){
							id = (Integer)annoMap.get("id");
						}
						
						if(annoMap.containsKey("clickEventSource")){
							clickEventSource = (Boolean)annoMap.get("clickEventSource");
						}
						
						if(annoMap.containsKey("defaultTextValue")){
							defaultTextValue = (String)annoMap.get("defaultTextValue");
						}
						if(annoMap.containsKey("defaultTextValueResId")){
							defaultTextValueResId = (Integer)annoMap.get("defaultTextValueResId");
						}
						
						if(annoMap.containsKey("defaultVisibility")){
							defaultVisibility = (ViewComponent.VisibilityState)annoMap.get("defaultVisibility");
						}
						
						if(annoMap.containsKey("defaultKeyboardState")){
							defaultKeyboardState = (ViewComponent.KeyboardState)annoMap.get("defaultKeyboardState");
						}
						
						if(annoMap.containsKey("parentViewId")){
							parentViewId = (Integer)annoMap.get("parentViewId");
						}
						
						if(annoMap.containsKey("imageResource")){
							imageResource = (Integer)annoMap.get("imageResource");
						}
						
						if(annoMap.containsKey("backgroundResource")){
							backgroundResource = (Integer)annoMap.get("backgroundResource");
						}
						
						if(annoMap.containsKey("backgroundColor")){
							backgroundColor = (Integer)annoMap.get("backgroundColor");
						}
						if(annoMap.containsKey("backgroundColorResId")){
							backgroundColorResId = (Integer)annoMap.get("backgroundColorResId");
						}
					}
				}
				catch (Exception e1)
				{
					// A failure while reading the annotation, such as a bad cast, is printed, and
					// the values read so far are still used.
					e1.printStackTrace();
				}
				
				f.setAccessible(true);
				
				View v = null;
				
				// A field is looked up only if it has a positive explicit id or its name matches a
				// generated id.
				if(id > 0 || idMap.containsKey(name) ){

					View parentView = null;
					
					if(viewFinder instanceof Activity){
						// A parent that is found narrows the search to its subtree. In either
						// branch the explicit id is tried first, and the name only if that found
						// nothing.
						parentView = ((Activity)viewFinder).findViewById(parentViewId);
						
						if(parentView == null){
							if(id > 0){
								v = ((Activity)viewFinder).findViewById(id);
							}
							if(v == null && idMap.containsKey(name)){
								v = ((Activity)viewFinder).findViewById(idMap.get(name));
							}
						}else{
							
							if(id > 0){
								v = parentView.findViewById(id);
							}
							if(v == null && idMap.containsKey(name)){
								v = parentView.findViewById(idMap.get(name));
							}
						}
					}else if(viewFinder instanceof View){
						// The same order applies here: the parent is searched when it is found,
						// and the given View otherwise.
						parentView = ((View)viewFinder).findViewById(parentViewId);
						
						View temp = (View)viewFinder;
						if(parentView != null){
							temp = parentView;
						}
						
						if(id > 0){
							v = temp.findViewById(id);
						}
						if(v == null && idMap.containsKey(name)){
							v = temp.findViewById(idMap.get(name));
						}
					}
					
					if(v != null){
						try {
							f.set(container, v);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}
						
						if(clickEventSource && onClickEventSourceListener != null){
							try {
								// fType is View.class after the climb above, so the method is
								// found on View and works for every matched view.
								Method mt = fType.getMethod("setOnClickListener", View.OnClickListener.class);
								if(mt != null){
									mt.invoke(v, onClickEventSourceListener);
								}
							} catch (NoSuchMethodException e) {
								e.printStackTrace();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							} catch (InvocationTargetException e) {
								e.printStackTrace();
							}
						}
						
						try{
							if(v instanceof TextView){
								// The value \@ counts as no text; when both a text and a resource
								// id are set, the resource id is applied second and wins.
								if(defaultTextValue != null && !defaultTextValue.equals("\\@")){
									((TextView)v).setText(defaultTextValue);
								}
								if(defaultTextValueResId != 0){
									((TextView)v).setText(defaultTextValueResId);
								}
							}
						}catch(Exception e){
							e.printStackTrace();
						}
						
						// KEEP has no case, so the visibility from the layout stays.
						switch (defaultVisibility) {
						case VISIBLE:
							v.setVisibility(View.VISIBLE);
							break;
							
						case GONE:
							v.setVisibility(View.GONE);
							break;
							
						case INVISIBLE:
							v.setVisibility(View.INVISIBLE);
							break;
						}
						
						try{
							if(v instanceof EditText){
								// OPEN gives the EditText focus; CLOSE makes the parent view
								// focusable instead and does nothing when there is no parent view.
								switch (defaultKeyboardState) {
								case OPEN:
									v.setFocusable(true);  
									v.setFocusableInTouchMode(true);
									v.requestFocus();
									break;
									
								case CLOSE:
									if(parentView != null){
										parentView.setFocusable(true);  
										parentView.setFocusableInTouchMode(true);
									}
									break;
								}
							}
						}catch(Exception e){
							e.printStackTrace();
						}
						
						try{
							if(v instanceof ImageView){
								if(imageResource != 0){
									((ImageView)v).setImageResource(imageResource);
				            	}
							}
						}catch(Exception e){
							e.printStackTrace();
						}
						
						// Only one background is applied, in this order: drawable resource, then
						// direct colour, then colour resource. Example: with backgroundResource 0
						// and backgroundColor 0xFF00FF00, the colour is used and any
						// backgroundColorResId is ignored.
						if(backgroundResource != 0)
			            {
							v.setBackgroundResource(backgroundResource);
			            }else if(backgroundColor != -1)
			            {
			            	v.setBackgroundColor(backgroundColor);
			            }else if(backgroundColorResId != 0)
			            {
			            	v.setBackgroundColor(context.getResources().getColor(backgroundColorResId));
			            }
						
					}
					
				}
				
			}
		}
	}
	
	/**
	 * 显示加载框
	 */
	protected static Dialog createInitingDialog(Context context)
	{
		// Shows an indeterminate progress dialog with an empty title that cannot be cancelled, and
		// returns it so the caller can dismiss it.
		ProgressDialog progressDialog = ProgressDialog.show(context, "", "请稍候...", true , false);
				
		return progressDialog;
	}
}
