// Stand-in for the agency's back-end service: its tables, kept in memory and seeded from the JSON files
// under stubs/server/data (one array of records per table), and the answers computed from them.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Store {

	static final int PAGE_SIZE = 20;
	// Arguments that steer a call rather than name a record.
	private static final Set<String> NOT_KEYS = new HashSet<>(Arrays.asList("vActionType", "vFlagMenu", "vKeyword",
			"vSearchKey", "vParentValue", "vExtValue", "vDeviceToken", "vFlagBrowse", "vPageAttribute", "vSearchFields", "vFiles"));

	private final File dataDir;
	private final Map<String, List<JSONObject>> tables = new HashMap<>();	// lower-case table name -> records
	private final JSONObject definitions;	// tables.json: per table its "Key" and the "Defaults" of a new record
	private int nextId = 1;

	Store(File dataDir) throws IOException {
		this.dataDir = dataDir;
		try {
			File[] files = dataDir.listFiles();
			if (files != null) for (File f : files) {
				String name = f.getName();
				if (!name.endsWith(".json") || name.equals("tables.json")) continue;
				JSONArray rows = new JSONArray(StandInServer.readText(f));
				for (int i = 0; i < rows.length(); i++) table(name.substring(0, name.length() - 5)).add(rows.getJSONObject(i));
			}
			File defs = new File(dataDir, "tables.json");
			definitions = defs.exists() ? new JSONObject(StandInServer.readText(defs)) : new JSONObject();
		} catch (JSONException e) {
			throw new IOException("bad data file under " + dataDir, e);
		}
	}

	//Tables

	List<JSONObject> table(String name) {
		return tables.computeIfAbsent(name.toLowerCase(), k -> new ArrayList<>());
	}

	/** Controller -> table: the controller's name, without a trailing "List" (PropertyList -> Property). */
	static String tableName(String controller) {
		return controller.endsWith("List") && controller.length() > 4 ? controller.substring(0, controller.length() - 4) : controller;
	}

	private JSONObject definition(String table) {
		for (String k : StandInServer.keys(definitions)) if (k.equalsIgnoreCase(table)) return definitions.optJSONObject(k);
		return new JSONObject();
	}

	String key(String table) {
		String key = definition(table).optString("Key");
		if (!key.isEmpty()) return key;
		Set<String> columns = columns(table);
		if (columns.contains(table + "ID")) return table + "ID";
		for (String c : columns) if (c.endsWith("ID")) return c;
		return "RowID";
	}

	private Set<String> columns(String table) {
		Set<String> columns = new LinkedHashSet<>();
		for (JSONObject r : table(table)) for (String k : StandInServer.keys(r)) columns.add(k);
		return columns;
	}

	/** The v-named string arguments that name fields of the table: vCustID -> CustID, … */
	private static Map<String, String> fieldArgs(JSONObject args, Set<String> columns) {
		Map<String, String> fields = new LinkedHashMap<>();
		for (String name : StandInServer.keys(args)) {
			Object v = args.opt(name);
			if (!name.startsWith("v") || NOT_KEYS.contains(name) || !(v instanceof String) || ((String) v).isEmpty()) continue;
			if (columns == null || columns.contains(name.substring(1))) fields.put(name.substring(1), (String) v);
		}
		return fields;
	}

	/** The record the arguments name: by the table's key when it is sent, else by every field argument. */
	private JSONObject find(String table, JSONObject args) {
		Map<String, String> fields = fieldArgs(args, columns(table));
		String key = key(table);
		if (fields.containsKey(key)) fields.keySet().retainAll(Arrays.asList(key));
		if (fields.isEmpty()) return null;
		for (JSONObject r : table(table)) if (matchesAll(r, fields)) return r;
		return null;
	}

	private static boolean matchesAll(JSONObject r, Map<String, String> fields) {
		for (Map.Entry<String, String> e : fields.entrySet()) if (!r.optString(e.getKey()).equals(e.getValue())) return false;
		return true;
	}

	// Favorite/FavoriteSet(vRefTable, vRefID, …): the record vRefID of table vRefTable.
	private String refTable(String controller, JSONObject args) throws JSONException {
		if (args.optString("vRefTable").isEmpty()) return tableName(controller);
		String table = args.optString("vRefTable");
		args.put("v" + key(table), args.optString("vRefID"));
		return table;
	}

	//Kinds

	static JSONObject result(String flag, String description) throws JSONException {
		return new JSONObject().put("flag", flag).put("description", description);
	}

	/** Rows that match the foreign keys, the keyword and the search fields sent; skipField is left out. */
	private List<JSONObject> filter(String table, JSONObject args, String skipField) {
		Set<String> columns = columns(table);
		Map<String, String> keys = fieldArgs(args, columns);
		keys.remove(skipField);
		String keyword = args.optString("vKeyword", args.optString("vSearchKey"));
		JSONObject vSearchFields = args.optJSONObject("vSearchFields");
		JSONArray fields = vSearchFields == null ? null : vSearchFields.optJSONArray("Fields");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject r : table(table)) {
			boolean ok = matchesAll(r, keys) && (keyword.isEmpty() || containsAnywhere(r, keyword));
			for (int i = 0; ok && fields != null && i < fields.length(); i++) {
				JSONObject f = fields.optJSONObject(i);
				String name = f.optString("FieldName1", f.optString("GroupName"));
				name = name.substring(name.lastIndexOf('.') + 1);	// "p.EstateID" -> "EstateID"
				String value = f.optString("SearchValue");
				if (value.isEmpty() || !columns.contains(name) || name.equals(skipField)) continue;
				ok = matches(r.optString(name), value, f.optString("Operation"));
			}
			if (ok) rows.add(r);
		}
		return rows;
	}

	private static boolean containsAnywhere(JSONObject r, String keyword) {
		for (String k : StandInServer.keys(r)) if (r.optString(k).contains(keyword)) return true;
		return false;
	}

	// "from^to" is a range (either end may be empty); Operation "1" or "=" asks for equality (one of
	// "a,b"); anything else for containment.
	private static boolean matches(String have, String want, String op) {
		if (want.contains("^")) {
			String[] ends = want.split("\\^", -1);
			return (ends[0].isEmpty() || compare(have, ends[0]) >= 0) && (ends[1].isEmpty() || compare(have, ends[1]) <= 0);
		}
		if ("1".equals(op) || "=".equals(op)) return Arrays.asList(want.split(",")).contains(have);
		return have.contains(want);
	}

	private static int compare(String a, String b) {
		try {
			return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		} catch (NumberFormatException e) {
			return a.compareTo(b);
		}
	}

	JSONObject list(String controller, String action, JSONObject args, JSONObject layout) throws JSONException {
		long start = System.currentTimeMillis();
		// Customer/MatchToProperty lists properties, Property/MatchToCustomer customers.
		List<JSONObject> rows = filter(action.startsWith("MatchTo") ? action.substring(7) : tableName(controller), args, null);
		JSONObject vPageAttribute = args.optJSONObject("vPageAttribute");
		int page = Math.max(1, toInt(vPageAttribute == null ? "1" : vPageAttribute.optString("PageIndex")));
		JSONArray content = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.size(), page * PAGE_SIZE); i++) content.put(rows.get(i));
		JSONObject pageObject = new JSONObject().put("PageIndex", "" + page).put("FlagMoreData", page * PAGE_SIZE < rows.size() ? "1" : "0")
				.put("Rows", "" + rows.size()).put("QueryTime", "" + (System.currentTimeMillis() - start));	// the app reads ms
		return (layout == null ? new JSONObject() : layout).put("flag", "200").put("description", "").put("content", content).put("Page", pageObject);
	}

	// A parameter list from a layout file (SystemReference/GetParamList…): the items containing vKeyword.
	JSONObject filterLayoutList(JSONObject layout, JSONObject args) throws JSONException {
		JSONArray items = layout.getJSONArray("content"), content = new JSONArray();
		String keyword = args.optString("vKeyword", args.optString("vSearchKey"));
		for (int i = 0; i < items.length(); i++) {
			if (keyword.isEmpty() || containsAnywhere(items.getJSONObject(i), keyword)) content.put(items.get(i));
		}
		return layout.put("flag", "200").put("description", "").put("content", content);
	}

	// The tabs above a list: "全部(n)", then one per Status value with its count, each a search field.
	JSONObject statusStats(String controller, JSONObject args) throws JSONException {
		List<JSONObject> rows = filter(tableName(controller), args, "Status");
		Map<String, Integer> counts = new LinkedHashMap<>();
		for (JSONObject r : rows) if (!r.optString("Status").isEmpty()) counts.merge(r.optString("Status"), 1, Integer::sum);
		JSONArray content = new JSONArray().put(new JSONObject().put("dn", "全部(" + rows.size() + ")").put("fd1", "").put("v1", ""));
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			content.put(new JSONObject().put("dn", e.getKey() + "(" + e.getValue() + ")").put("fd1", "Status").put("v1", e.getKey()).put("sdt", "0").put("op", "1"));
		}
		return result("200", "").put("content", content);
	}

	JSONObject delete(String controller, JSONObject args) throws JSONException {
		String table = refTable(controller, args);
		JSONObject r = find(table, args);
		if (r == null) return result("0", "记录不存在或已被删除！");
		table(table).remove(r);
		return result("200", "删除成功！").put("content", new JSONArray().put(r));
	}

	// SetVIP(vOwnerRowID, vFlagVIP) sets FlagVIP; RecommendSet(vPropertyID, vFlag) FlagRecommend; FavoriteSet
	// (…, vFlagAction) FlagFavorite; SetDefault(vRowID) FlagDefault "1" (and "0" on the other rows).
	JSONObject setFlag(String controller, String action, JSONObject args) throws JSONException {
		String table = refTable(controller, args);
		String stem = action.replaceFirst("^Set", "").replaceFirst("Set$", "").replaceFirst("V2$", "");
		String field = stem.startsWith("Flag") ? stem : "Flag" + stem, value = "1";
		JSONObject ids = new JSONObject();
		for (String name : StandInServer.keys(args)) {
			if (!name.startsWith("vFlag")) {
				ids.put(name, args.get(name));
				continue;
			}
			if (name.length() > 5 && !name.equals("vFlagAction")) field = name.substring(1);
			value = args.optString(name);
		}
		JSONObject r = find(table, ids);
		if (r == null) return result("0", "记录不存在或已被删除！");
		if (field.startsWith("FlagDefault") && "1".equals(value)) for (JSONObject o : table(table)) o.put(field, "0");
		r.put(field, value);
		return result("200", "设置成功！").put("content", new JSONArray().put(r));
	}

	/** Stores what was sent: updates the record its key names, else adds a new one (always when alwaysNew). */
	JSONObject save(String table, JSONObject args, JSONObject emp, boolean alwaysNew) throws JSONException {
		JSONObject data = data(args);
		String key = key(table);
		JSONObject r = null;
		if (!alwaysNew && !data.optString(key).isEmpty()) {
			for (JSONObject o : table(table)) if (o.optString(key).equals(data.optString(key))) r = o;
		}
		boolean isNew = r == null;
		if (isNew) {
			r = new JSONObject().put(key, "N" + nextId++);
			table(table).add(r);
		}
		for (String k : StandInServer.keys(data)) if (!(isNew && k.equals(key))) r.put(k, data.get(k));
		if (isNew) fillDefaults(table, r, emp);
		return result("200", "保存成功！").put("content", new JSONArray().put(r)).put("Notification", "Notification" + table + (isNew ? "New" : "Edit"));
	}

	// tables.json "Defaults" fill a new record's empty fields: "@Key" its key, "@Now" the time, "@EmpName" …
	// the logged-in employee's field, "$OwnerRowID" … another field of the record, anything else as written.
	private void fillDefaults(String table, JSONObject r, JSONObject emp) throws JSONException {
		JSONObject defaults = definition(table).optJSONObject("Defaults");
		if (defaults == null) return;
		for (String k : StandInServer.keys(defaults)) {
			if (!r.optString(k).isEmpty()) continue;
			String v = defaults.optString(k);
			if (v.equals("@Key")) v = r.optString(key(table));
			else if (v.equals("@Now")) v = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
			else if (v.startsWith("@")) v = emp.optString(v.substring(1));
			else if (v.startsWith("$")) v = r.optString(v.substring(1));
			r.put(k, v);
		}
	}

	// vJsonData (an object, or its JSON text) or else the v-named arguments; nested values are kept as JSON
	// text, the way the app reads them back (JSONToRecords.toRecordList(getField(…))).
	private static JSONObject data(JSONObject args) throws JSONException {
		Object d = args.opt("vJsonData");
		JSONObject data = new JSONObject();
		if (d instanceof JSONObject || d instanceof String && ((String) d).trim().startsWith("{")) {
			data = new JSONObject(d.toString());
		} else {
			for (Map.Entry<String, String> e : fieldArgs(args, null).entrySet()) data.put(e.getKey(), e.getValue());
		}
		for (String k : StandInServer.keys(data)) {
			if (data.opt(k) instanceof JSONArray || data.opt(k) instanceof JSONObject) data.put(k, data.get(k).toString());
		}
		if (args.opt("vFiles") instanceof JSONArray) data.put("Files", args.get("vFiles").toString());
		return data;
	}

	// Step 1 of a new property: the one that already has every sent field is opened (FlagActive), else the
	// full form of a new one follows, filled with what was sent (PropertyNew).
	JSONObject step1Save(String controller, JSONObject args, JSONObject emp) throws Exception {
		String table = tableName(controller);
		JSONObject data = data(args);
		Map<String, String> fields = new LinkedHashMap<>();
		for (String k : StandInServer.keys(data)) if (!data.optString(k).isEmpty() && columns(table).contains(k)) fields.put(k, data.optString(k));
		for (JSONObject r : table(table)) {
			if (!fields.isEmpty() && matchesAll(r, fields)) return result("200", "该房源已存在！").put("Action", "FlagActive").put("content", r.optString(key(table)));
		}
		JSONObject layout = layout(controller, "ReadDetail", new JSONObject(), emp);
		return result("200", "").put("Action", "PropertyNew").put("content", form(table, controller + "/SetEntity", data, layout, true));
	}

	/** …ReadDetail: the record as a form (or the empty form of a new one, filled with the arguments). */
	JSONObject detail(String controller, JSONObject args, JSONObject layout) throws JSONException {
		String table = tableName(controller);
		boolean isNew = "New".equals(args.optString("vActionType"));
		JSONObject record = isNew ? null : find(table, args);
		if (!isNew && record == null) return result("0", "记录不存在或已被删除！");
		if (isNew) record = data(args);
		return result("200", "").put("content", form(table, controller + "/SetEntity", record, layout, isNew));
	}

	/** GetLayoutOf… and other form requests: the layout file's form, or one of the table's fields; saved by Save<X>. */
	JSONObject form(String controller, String action, JSONObject args, JSONObject layout) throws JSONException {
		String table = tableName(controller);
		JSONObject record = "New".equals(args.optString("vActionType")) ? null : find(table, args);
		String stem = action.replaceFirst("^GetLayout[Oo]f(Of)?", "");
		String save = controller + (stem.isEmpty() || stem.equals("New") ? "/SetEntity" : "/Save" + stem);
		return result("200", "").put("content", form(table, save, record == null ? data(args) : record, layout, record == null));
	}

	// content = {FormTitle, Fields, List, SaveButtonAction, SaveButtonTitle}. Fields are the layout's (fd1, dn, dt, …)
	// with v1/v2 taken from the record; every other field of the record follows hidden ("hd"), so browse pages
	// and saves see the whole record. Without a layout the fields are the table's, as text rows.
	private JSONObject form(String table, String save, JSONObject record, JSONObject layout, boolean isNew) throws JSONException {
		JSONObject content = layout != null && layout.optJSONObject("content") != null ? layout.getJSONObject("content") : new JSONObject();
		JSONArray template = content.optJSONArray("Fields"), fields = new JSONArray();
		Set<String> done = new HashSet<>();
		for (int i = 0; template != null && i < template.length(); i++) {
			JSONObject f = new JSONObject(template.getJSONObject(i).toString());
			String fd1 = f.optString("fd1"), fd2 = f.optString("fd2");
			if (record.has(fd1)) f.put("v1", record.optString(fd1));
			if (!fd2.isEmpty() && record.has(fd2)) f.put("v2", record.optString(fd2));
			done.addAll(Arrays.asList(fd1, fd2));
			fields.put(f);
		}
		String key = key(table);
		Set<String> names = new LinkedHashSet<>(Arrays.asList(key));
		names.addAll(columns(table));
		names.addAll(StandInServer.keys(record));
		for (String n : names) {
			if (done.contains(n)) continue;
			String v = record.optString(n);
			boolean shown = template == null && !n.equals(key) && !n.matches("(Flag|Right).*|Edit|Tabs") && !v.startsWith("[");
			fields.put(new JSONObject().put("fd1", n).put("dn", n).put("dt", shown ? "t" : "hd").put("v1", v));
		}
		content.put("Fields", fields);
		if (!content.has("List")) content.put("List", new JSONArray());
		if (!content.has("FormTitle")) content.put("FormTitle", (isNew ? "新增" : "编辑") + table);
		if (!content.has("SaveButtonAction")) content.put("SaveButtonAction", save);
		if (!content.has("SaveButtonTitle")) content.put("SaveButtonTitle", "保存");
		return content;
	}

	// Any other action: a command on the record its key names (KeyBorrow, ChangeToQuestionProperty, …) answers
	// that record; one that names none an empty content.
	JSONObject command(String controller, JSONObject args) throws JSONException {
		String table = tableName(controller), key = key(table), id = args.optString("v" + key);
		for (JSONObject r : table(table)) {
			if (!id.isEmpty() && r.optString(key).equals(id)) return result("200", "操作成功！").put("content", new JSONArray().put(r));
		}
		return result("200", "操作成功！").put("content", new JSONObject());
	}

	//Layouts

	/**
	 * data/layouts/<Controller>_<Action>_<argument value>.json (e.g. SystemReference_GetParamList_CustomerListOrderBy)
	 * or <Controller>_<Action>.json: the answer's members, with its count expressions worked out; null when none.
	 */
	JSONObject layout(String controller, String action, JSONObject args, JSONObject emp) throws Exception {
		File dir = new File(dataDir, "layouts"), file = new File(dir, controller + "_" + action + ".json");
		for (String name : StandInServer.keys(args)) {
			Object v = args.opt(name);
			File f = new File(dir, controller + "_" + action + "_" + v + ".json");
			if (v instanceof String && ((String) v).matches("\\w+") && f.exists()) file = f;
		}
		return file.exists() ? (JSONObject) counted(new JSONObject(StandInServer.readText(file)), emp) : null;
	}

	// "=count(Table)", "=count(Table,Field=Value,…)" and "=sum(Table,Field,Field=Value,…)" become the number
	// over the table as it is now; a Value "@EmpID" is that field of the logged-in employee.
	private Object counted(Object v, JSONObject emp) throws JSONException {
		if (v instanceof JSONObject) {
			for (String k : StandInServer.keys((JSONObject) v)) ((JSONObject) v).put(k, counted(((JSONObject) v).get(k), emp));
		} else if (v instanceof JSONArray) {
			for (int i = 0; i < ((JSONArray) v).length(); i++) ((JSONArray) v).put(i, counted(((JSONArray) v).get(i), emp));
		} else if (v instanceof String && ((String) v).matches("=(count|sum)\\(.*\\)")) {
			String s = (String) v;
			boolean sum = s.startsWith("=sum");
			String[] p = s.substring(s.indexOf('(') + 1, s.length() - 1).split(",");
			long total = 0;
			for (JSONObject r : table(p[0].trim())) {
				boolean ok = true;
				for (int i = sum ? 2 : 1; i < p.length; i++) {
					String[] kv = p[i].split("=", 2);
					String want = kv[1].trim().startsWith("@") ? emp.optString(kv[1].trim().substring(1)) : kv[1].trim();
					ok &= r.optString(kv[0].trim()).equals(want);
				}
				if (ok) total += sum ? toInt(r.optString(p[1].trim())) : 1;
			}
			return "" + total;
		}
		return v;
	}

	static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
