/*
 * Flattens an object graph into a map of dotted string keys to string values. bean2Map reads each
 * declared field by reflection: scalar and enum values become entries, arrays and Lists go to
 * array2Map, and com.taldabex objects are walked again under a longer prefix. The identity map
 * holds only the beans on the current path, so a cycle stops but a shared object is written under
 * each path that reaches it.
 */
package com.taldabex.shield.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class QDBeanUtils {

	public static void bean2Map(Object bean, Map<String,String> result, String path) throws IllegalAccessException{
		// The prefix is put before every key, for example "" or "order.".
		bean2Map(bean, result, path, new IdentityHashMap<Object, String>());
	}

	private static void bean2Map(Object bean, Map<String,String> result, String path, Map<Object, String> parents) throws IllegalAccessException{
		// Null, a JDK value (String, number) and a bean inside itself give no key.
		if(bean==null || bean.getClass().getName().startsWith("java.") || parents.put(bean, path)!=null){
			return;
		}
		Class<?> cls = bean.getClass();
		Field[] fields = cls.getDeclaredFields();
		for(Field field:fields){
			field.setAccessible(true);
			// With path "order." and field "id" the key is "order.id".
			String fieldName = path+field.getName();
			Object obj = field.get(bean);
			if(obj==null){
				continue;
			}else{
				if(obj instanceof Integer || obj instanceof Long || obj instanceof String || obj instanceof Byte ||
                        obj instanceof Short  || obj instanceof Boolean  || obj instanceof Character ||
                        obj instanceof Float  || obj instanceof Double   || obj instanceof Enum){
					result.put(fieldName,String.valueOf(obj));
				}else if (obj.getClass().isArray() || obj instanceof List) {
					// The trailing dot yields keys such as "order.items.length" and
					// "order.items.0".
					array2Map(obj,result,path+field.getName()+".");
                }else{
					if(obj.getClass().getPackage()!=null){
						String packageName = obj.getClass().getPackage().getName();
						// Only com.taldabex types are recursed; any other object is left out with no
						// key.
						if(packageName.startsWith("com.taldabex")){
							bean2Map(obj,result,path+field.getName()+".",parents);
						}else{
							//只处理内部类
						}
					}
				}
			}
		}
		// Removing the bean on exit keeps only ancestors in the map, so a sibling field pointing
		// at the same object is still flattened.
		parents.remove(bean);
	}
	
	public static void array2Map(Object obj,Map<String,String> result,String path) throws IllegalAccessException{
		if(obj instanceof List){
			obj = ((List<?>)obj).toArray();
		}
		
		int len = Array.getLength(obj);
		result.put(path+"length", String.valueOf(len));
		if(len >0 ){
			Object tempObj = Array.get(obj, 0);
			// Element 0 alone decides how every element is written.
			if(tempObj instanceof Integer || tempObj instanceof Long || tempObj instanceof String || tempObj instanceof Byte ||
                tempObj instanceof Short  || tempObj instanceof Boolean  || tempObj instanceof Character ||
                tempObj instanceof Float  || tempObj instanceof Double   || tempObj instanceof Enum){
				for(int i=0;i<len;i++){
					tempObj = Array.get(obj, i);
					if(tempObj==null)
						continue;
					result.put(path + i,tempObj.toString());
				}
			}else{
				Field[] fields = null;
				Field field = null;
				String fieldName = null;
				for(int i=0;i<len;i++){
					tempObj = Array.get(obj, i);
					if(tempObj==null)
						continue;
					// Other elements go one level deep: each non-null field gives "items.2.name"
					// from its toString, with no further recursion.
					fields = tempObj.getClass().getDeclaredFields();
					for(int j=0;j<fields.length;j++){
						field = fields[j];
						field.setAccessible(true);
						if(field.get(tempObj)==null){
							continue;
						}else{
							fieldName = path+i+"."+field.getName();
							result.put(fieldName,field.get(tempObj).toString());
						}
					}
				}
			}
		}
	}
}
