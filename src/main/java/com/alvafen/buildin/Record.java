/*
 * Holds a map of string fields plus a second map, created on first use, that stores nested
 * records, record lists, string arrays and other objects. It can render the whole tree as XML or
 * JSON, or deep-copy it. Nested records and lists go into the second map under the key with the
 * prefix "__r_" or "__l_", so each kind of accessor reads back only its own entries. The prefixes
 * are removed again from the rendered text. toXML, changeToJson and copyRecordAbsolutely each walk
 * the same two maps, with separate handling for Record values, List values and all other values.
 */
package com.alvafen.buildin;

import com.alvafen.utils.MyUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class Record implements Serializable {

	public static final String DEFAULT_Key = "_null";
	public static final String DEFAULT_ROOT_NAME = "r";
	
	private static final long serialVersionUID = -7895808858899176351L;
	/**
	 * String-valued entries; never null, since the constructor creates it and replaceFields and
	 * replaceAll put an empty map in place of null.
	 */
	private HashMap<String, String> fields;
	/**
	 * Stays null until something is first stored or read through an accessor; toXML, changeToJson
	 * and removeAll test it for null, and getRecordAndRecordsMap returns it as is, possibly null.
	 */
	private HashMap<String, Object> objs;
	
	private static final float default_threshold_for_field = 1f;
	private static final int default_capacity_for_field = 8;
	
	private static final float default_threshold_for_objs = 1f;
	private static final int default_capacity_for_objs = 4;
	
	/**
	 * toXML and toJson strip this prefix with replaceAll, which takes a regex; that works because
	 * the prefix holds only letters and underscores.
	 */
	private static final String objsOfRecord = "__r_"; //存放对象的key前缀
	private static final String objsOfList = "__l_";   //存放列表的key前缀

	private String rootName;    //XML根节点名称
	
	public Record(){
		this.fields = new HashMap<String, String>(8,1f);
	}
	
	/**
	 * 设置指定[字段],[字或词或句],如果存在，则覆盖
	 * @param key
	 * @param value
	 */
	public void setField(String key,String value){
		fields.put(key, value);
	}
	/**
	 * 获取指定[字段]的值,字段不存在，返回null
	 * @param key
	 */
	public String getField(String key){
		return fields.get(key);
	}
	
	public boolean containsField(String key){
		return fields.containsKey(key);
	}
	
	/**
	 * This checks the list prefix, so it is true for keys set through setRecords or addRecords,
	 * not for keys set through setRecord.
	 */
	public boolean containsRecord(String key){
		checkObjsIfExist();
		return objs.containsKey(objsOfList+key);
	}
	
	/**
	 * Returns the live map, not a copy: changes made through it change this record.
	 */
	public HashMap<String,String> getFields(){
		return fields;
	}

	public HashMap<String, Object> getRecordAndRecordsMap(){
		return objs;
	}
	/**
	 * 获取包装后的字段值
	 * @param key
	 * @return
	 */
	public String getFieldNotEmpty(String key){
		String s=fields.get(key);
		if(s==null){
			return "";
		}
		return s;
	}
	/**
	 * 删除键值对
	 * @param key
	 */
	public void removeField(String key){
		fields.remove(key);
	}
	public void removeAllField(){
		fields.clear();
	}
	
	public void removeAll(){
		fields.clear();
		if(objs!=null){
			objs.clear();
		}
	}

	/**
	 * 替换Field对应的HashMap
	 * @param fs
	 */
	public void replaceFields(HashMap<String,String> fs){
		if(fs==null){
			this.fields = new HashMap<String, String>();
		}else{
			this.fields = fs;
		}
	}
	/**
	 * Shares r's maps instead of copying them, so afterwards a change to either record's fields or
	 * objects shows in both; a null r leaves an empty field map and no object map.
	 */
	public void replaceAll(Record r){
		if(r==null){
			this.fields = new HashMap<String, String>();
			this.objs = null;
		}else{
			this.fields = r.fields;
			this.objs = r.objs;
		}
	}
	/**
	 * 添加所有给定的字段,数据类型是HashMap或Record，当键值对有相同时，替换
	 * @param newFields
	 */
	public void addAllFields(HashMap<String,String> newFields){
		fields.putAll(newFields);
	}
	public void addAllFields(Record r){
		if(r==null){
			return;
		}
		fields.putAll(r.fields);
	}
	/**
	 * 字段数
	 * @return
	 */
	public int getFieldCount(){
		return fields.size();
	}
	
	/**
	 * Every typed accessor calls this first, so the getters on a fresh record return null instead
	 * of throwing.
	 */
	private void checkObjsIfExist(){
		if(objs==null){
			objs = new HashMap<String,Object>(default_capacity_for_objs,default_threshold_for_objs);
		}
	}
	
	public void setRecord(String key,Record record){
		checkObjsIfExist();
		objs.put(objsOfRecord+key, record);
	}
	
	public Record getRecord(String key){
		checkObjsIfExist();
		Object r = objs.get(objsOfRecord+key);
		return (Record)r;
	}
	
	public void removeRecord(String key){
		checkObjsIfExist();
		objs.remove(objsOfRecord+key);
	}
	
	public void setRecords(String key, List<Record> records){
		checkObjsIfExist();
		objs.put(objsOfList+key, records);
	}

	/**
	 * Appends to the list stored under key, first storing a new ArrayList when none exists, so
	 * repeated calls accumulate; a list stored by setRecords is extended in place.
	 */
	public void addRecords(String key, List<Record> records){
		checkObjsIfExist();
		List list = (List)objs.get(objsOfList+key);
		if(list==null){
			list = new ArrayList<Record>();
			objs.put(objsOfList+key, list);
		}
		list.addAll(records);
	}

	public void addRecords(String key, Record record){
		checkObjsIfExist();
		List list = (List)objs.get(objsOfList+key);
		if(list==null){
			list = new ArrayList<Record>();
			objs.put(objsOfList+key, list);
		}
		list.add(record);
	}
	/**
	 * 若key不存在Record列表，返回null
	 * @param key
	 * @return
	 */
	public List<Record> getRecords(String key){
		checkObjsIfExist();
		Object r = objs.get(objsOfList+key);
		return (List<Record>)r;
	}

	/**
	 * String arrays and plain objects use the unprefixed key, so they never clash with records or
	 * lists of the same name, but they do share one key space with each other.
	 */
	public void setStringArr(String key, String[] records){
		checkObjsIfExist();
		objs.put(key, records);
	}


	/**
	 * 若key不存在StringArr，返回null
	 * @param key
	 * @return
	 */
	public String[] getStringArr(String key){
		checkObjsIfExist();
		return (String[])objs.get(key);
	}

	public void setObject(String key, Object object){
		checkObjsIfExist();
		objs.put(key, object);
	}


	/**
	 * 若key不存在Object，返回null
	 * @param key
	 * @return
	 */
	public Object getObject(String key){
		checkObjsIfExist();
		return objs.get(key);
	}

	public void removeRecords(String key){
		checkObjsIfExist();
		objs.remove(objsOfList+key);
	}

	public  String getRootName(){
		return rootName;
	}
	public void setRootName(String rootName){
		this.rootName = rootName;
	}

	public String toXML(){
		return toXML(rootName);
	}

	/**
	 * 将数据转换为XML字符串
	 * @param rootName 根节点元素名字
	 * @return
	 */
	public String toXML(String rootName){
		// A null name falls back to "r"; an empty name writes no wrapper element, which is how
		// nested records are rendered inside the element named by their key.
		if(rootName==null) {
			rootName = DEFAULT_ROOT_NAME;
		}
		StringBuilder sb = new StringBuilder();
		if(!"".equals(rootName)){
			sb.append("<");
			sb.append(rootName);
			sb.append(">");
		}
		// Each field becomes <key>value</key>; element order follows HashMap iteration, not
		// insertion order.
		for(Entry<String,String> entry:fields.entrySet()){
			sb.append("<");
			sb.append(entry.getKey());
			sb.append(">");
			sb.append(entry.getValue());
			sb.append("</");
			sb.append(entry.getKey());
			sb.append(">");
		}
		if(objs!=null){
			for(Entry<String,Object> entry:objs.entrySet()){
				if(entry.getValue() instanceof Record){
					sb.append("<");
					sb.append(entry.getKey());
					sb.append(">");
					sb.append(((Record)entry.getValue()).toXML(""));
					sb.append("</");
					sb.append(entry.getKey());
					sb.append(">");
				}else if(entry.getValue() instanceof List){
					// Example: a list under "items" holding two records with a=1 and a=2 gives
					// <__l_items><a>1</a><a>2</a></__l_items>, later <items>…</items>; the items
					// get no element of their own.
					List<Record> list = (List<Record>)entry.getValue();
					sb.append("<");
					sb.append(entry.getKey());
					sb.append(">");
					int size = list.size();
					for(int i=0; i<size; i++){
						sb.append(list.get(i).toXML(""));
					}
					sb.append("</");
					sb.append(entry.getKey());
					sb.append(">");
				}else{
					sb.append("<");
					sb.append(entry.getKey());
					sb.append(">");
					sb.append(entry.getValue());
					sb.append("</");
					sb.append(entry.getKey());
					sb.append(">");
				}
			}
		}
		if(!"".equals(rootName)){
			sb.append("</");
			sb.append(rootName);
			sb.append(">");
		}

		// Prefix removal runs over the finished text, so the key "__r_addr" ends up as <addr>, and
		// any field value that contains a prefix loses it too.
		return sb
				.toString()
				.replaceAll(objsOfRecord, "")   //将前缀去除
				.replaceAll(objsOfList,"");
	}
	
	/**
	 * Any exception while building the JSON is printed and gives "{}".
	 */
	public String toJson(){
		try {
			return changeToJson().toString()
					.replaceAll(objsOfRecord, "")   //将前缀去除
					.replaceAll(objsOfList,"");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "{}";
	}
	
	private JSONObject changeToJson() throws Exception{
		JSONObject json = new JSONObject();
		Set<Entry<String, String>> fieldIterator = fields.entrySet();
		for(Entry<String,String> entry:fieldIterator){
			if(entry.getKey()==null)continue;
			json.put(entry.getKey(), entry.getValue());
		}
		if(objs!=null){
			Set<Entry<String,Object>> objIterator = objs.entrySet();
			for(Entry<String,Object> entry:objIterator){
				if(entry.getKey()==null)continue;
				if(entry.getValue() instanceof Record){
					json.put(entry.getKey(), ((Record)entry.getValue()).changeToJson());
				}else if(entry.getValue() instanceof List){
					List<Record> list = (List<Record>)entry.getValue();
					JSONArray jsonArray = new JSONArray();
					int size = list.size();
					for(int i=0; i<size; i++){
						jsonArray.put(i, list.get(i).changeToJson());
					}
					json.put(entry.getKey(), jsonArray);
				}else{
					// Null objects are left out; every other value that is neither a Record nor a
					// List is handed to JSONObject unchanged.
					if(entry.getValue()!=null)
						json.put(entry.getKey(),entry.getValue());
				}
			}
		}
		return json;
	}

	/**
	 * On any exception, including a null list or a null element, this returns the array built so
	 * far, so a null list gives "[]". Unlike the instance toJson, it does not strip the prefixes.
	 */
	public static String toJson(List<Record> records){
		JSONArray jsonArray = new JSONArray();
		try {
			int size = records.size();
			for(int i=0; i<size; i++){
				jsonArray.put(i, records.get(i).changeToJson());
			}
			return jsonArray.toString();
		} catch (Exception e) {
		}
		return jsonArray.toString();
	}

	/**
	 * A missing field makes both isYes and isNo return false.
	 */
	public boolean isYes(String key){
		return "1".equals(getField(key));
	}
	
	public boolean isNo(String key){
		return "0".equals(getField(key));
	}
	
	public boolean isEmpty(String key){
		return MyUtils.isEmpty(getField(key));
	}
	
	/**
	 * Maps the value "不限" to an empty string; every other value, including null for a missing key,
	 * passes through unchanged.
	 */
	public String getFieldWithFilter(String key){
		String value = fields.get(key);
		if("不限".equals(value)){
			return "";
		}else{
			return value;
		}
	}
	
	/**
	 * Only the fields are copied; objects and rootName are not carried over. Strings are
	 * immutable, so the two field maps are fully independent.
	 */
	public final Record copyFields(){
		Record r = new Record();
		r.fields.putAll(this.fields);
		return r;
	}
	
	public final static List<Record> copyRecordList(List<Record> list){
		if(list==null){
			return null;
		}
		List<Record> records = new ArrayList<Record>();
		int size = list.size();
		for(int i=0; i<size; i++){
			records.add(copyRecordAbsolutely(list.get(i)));
		}
		return records;
	}
	
	/**
	 * Deep copy: fields via copyFields, nested records and lists by recursion, and string arrays
	 * element by element. Values of any other type, such as those stored by setObject, are not put
	 * into the new record.
	 */
	public final static Record copyRecordAbsolutely(Record record){
		if(record==null){
			return null;
		}
		Record newRecord = record.copyFields();
		if(record.objs!=null){
			newRecord.checkObjsIfExist();
			for(Entry<String,Object> entry:record.objs.entrySet()){
				if(entry.getValue() instanceof Record){
					newRecord.objs.put(entry.getKey(), copyRecordAbsolutely((Record)entry.getValue()));
				}else if(entry.getValue() instanceof List){
					newRecord.objs.put(entry.getKey(), copyRecordListAbsolutely((List<Record>)entry.getValue()));
				}else if(entry.getValue() instanceof String[]){
					newRecord.objs.put(entry.getKey(), copyRecordStringArr((String[])entry.getValue()));
				}
			}
		}
		return newRecord;
	}
	
	private final static String[] copyRecordStringArr(String[] stringArr){
		// Null and empty input both give a new empty array; elements are copied by reference,
		// which is enough because strings are immutable.
		if(stringArr==null||stringArr.length==0){
			return new String[0];
		}
		String[] newStringArr = new String[stringArr.length];
		for(int i=0,size=newStringArr.length; i<size; i++){
			newStringArr[i] = stringArr[i];
		}
		return newStringArr;
	}
	
	/**
	 * Behaves like copyRecordList: null gives null, each element is deep-copied, and a null
	 * element stays null.
	 */
	public final static List<Record> copyRecordListAbsolutely(List<Record> list){
		if(list==null){
			return null;
		}
		List<Record> records = new ArrayList<Record>();
		int size = list.size();
		for(int i=0; i<size; i++){
			records.add(copyRecordAbsolutely(list.get(i)));
		}
		return records;
	}
}
