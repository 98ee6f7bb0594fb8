// Stand-in for the agency's back-end service: its tables, kept in memory and seeded from the JSON files
// under stubs/server/data (one array of records per table), and the answers computed from them.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Store {

	static final int PAGE_SIZE = 20;
	// Arguments that steer a call rather than name a record.
	private static final Set<String> NOT_KEYS = new HashSet<>(Arrays.asList("vActionType", "vFlagMenu", "vKeyword",
			"vSearchKey", "vParentValue", "vExtValue", "vDeviceToken", "vFlagBrowse", "vPageAttribute", "vSearchFields", "vFiles"));

	private final File dataDir;
	private final Map<String, List<JSONObject>> tables = new HashMap<>();	// lower-case table name -> records
	private final JSONObject definitions;	// tables.json: per table its "Key" and the "Defaults" of a new record
	private int nextId = 1;
	private final Map<String, JSONObject> calls = new HashMap<>();	// call-centre session -> the call so far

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
		// a key that names no column (vCustID on CallLog) filters by the column that holds it: some field has its value
		Map<String, String> held = fieldArgs(args, null);
		held.keySet().removeIf(k -> columns.contains(k) || !k.endsWith("ID") || k.equals(skipField));
		String keyword = args.optString("vKeyword", args.optString("vSearchKey"));
		JSONObject vSearchFields = args.optJSONObject("vSearchFields");
		JSONArray fields = vSearchFields == null ? null : vSearchFields.optJSONArray("Fields");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject r : table(table)) {
			boolean ok = matchesAll(r, keys) && (keyword.isEmpty() || containsAnywhere(r, keyword));
			for (String v : held.values()) ok &= holds(r, v);
			for (int i = 0; ok && fields != null && i < fields.length(); i++) {
				JSONObject f = fields.optJSONObject(i);
				String name = f.optString("FieldName1", f.optString("GroupName"));
				name = name.substring(name.lastIndexOf('.') + 1);	// "p.EstateID" -> "EstateID"
				String value = f.optString("SearchValue");
				if (value.isEmpty() || !columns.contains(name) || name.equals(skipField)) continue;
				ok = matches(r.optString(name), value, f.optString("Operation")) || name.equals("Trade") && ofTrade(r.optString(name), value);
			}
			if (ok) rows.add(r);
		}
		return rows;
	}

	// A 租售 property is of both trades.
	private static boolean ofTrade(String have, String want) {
		return have.equals(want) || "租售".equals(have) && (want.equals("出售") || want.equals("出租"));
	}

	private static boolean holds(JSONObject r, String value) {
		for (String k : StandInServer.keys(r)) if (r.optString(k).equals(value)) return true;
		return false;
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

	// A sort's order: texts that begin with different numbers by those numbers (a price range "1050-1250万" by its lower end), else as compare does.
	private static final Pattern LEADING_NUMBER = Pattern.compile("^\\d+(\\.\\d+)?");
	private static int byValue(String a, String b) {
		Matcher x = LEADING_NUMBER.matcher(a), y = LEADING_NUMBER.matcher(b);
		int d = x.find() && y.find() ? Double.compare(Double.parseDouble(x.group()), Double.parseDouble(y.group())) : 0;
		return d != 0 ? d : compare(a, b);
	}

	JSONObject list(String controller, String action, JSONObject args, JSONObject layout) throws JSONException {
		long start = System.currentTimeMillis();
		// Estate/ReadBuildingList lists the table EstateBuilding, when it has one.
		String sub = action.matches("Read\\w+List") ? tableName(controller) + action.substring(4, action.length() - 4) : "";
		List<JSONObject> rows = filter(!sub.isEmpty() && !table(sub).isEmpty() ? sub : tableName(controller), args, null);
		// the list's sort choice comes as a search field named …OrderBy (CustomerListOrderBy, …) whose value names the field
		JSONObject searched = args.optJSONObject("vSearchFields");
		JSONArray sent = searched == null ? null : searched.optJSONArray("Fields");
		for (int i = 0; sent != null && i < sent.length(); i++) {
			String by = sent.getJSONObject(i).optString("SearchValue").replaceFirst(" desc$", "");
			int order = sent.getJSONObject(i).optString("SearchValue").endsWith(" desc") ? -1 : 1;	// "LastFollowTime desc": the latest first
			if (sent.getJSONObject(i).optString("FieldName1").endsWith("OrderBy") && !by.isEmpty()) rows.sort((a, b) -> order * byValue(a.optString(by), b.optString(by)));
		}
		JSONObject answer = paged(rows, args, start);
		// a layout whose content is an object (a generic list's FormTitle, ActionRouters, …) carries the rows as its "Rows"
		JSONObject form = layout == null ? null : layout.optJSONObject("content");
		return (layout == null ? new JSONObject() : layout).put("flag", "200").put("description", "")
				.put("content", form != null ? form.put("Rows", answer.get("content")) : answer.get("content")).put("Page", answer.get("Page"));
	}

	/** A list answer: the page of the rows that vPageAttribute's PageIndex asks for, and its Page (QueryTime: ms since start). */
	static JSONObject paged(List<JSONObject> rows, JSONObject args, long start) throws JSONException {
		JSONObject vPageAttribute = args.optJSONObject("vPageAttribute");
		int page = Math.max(1, toInt(vPageAttribute == null ? "1" : vPageAttribute.optString("PageIndex")));
		JSONArray content = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.size(), page * PAGE_SIZE); i++) content.put(rows.get(i));
		JSONObject pageObject = new JSONObject().put("PageIndex", "" + page).put("FlagMoreData", page * PAGE_SIZE < rows.size() ? "1" : "0")
				.put("Rows", "" + rows.size()).put("QueryTime", "" + (System.currentTimeMillis() - start));	// the app reads ms
		return result("200", "").put("content", content).put("Page", pageObject);
	}

	/** A list answer that holds all its rows on one page. */
	static JSONObject onePage(JSONArray content) throws JSONException {
		JSONObject page = new JSONObject().put("PageIndex", "1").put("FlagMoreData", "0").put("Rows", "" + content.length()).put("QueryTime", "0");
		return result("200", "").put("content", content).put("Page", page);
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
	// (…, vFlagAction) FlagFavorite; SetDefault(vRowID) FlagDefault "1" (and "0" on the other rows of its employee).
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
		// "<Flag>Desc" follows its flag: the text tables.json "Descs" names for the value, else the one rows with the same value show.
		Map<String, String> descs = new HashMap<>();
		for (JSONObject o : table(table)) if (o.has(field + "Desc")) descs.put(o.optString(field), o.optString(field + "Desc"));
		JSONObject named = definition(table).optJSONObject("Descs");
		named = named == null ? null : named.optJSONObject(field);
		if (named != null) for (String v : StandInServer.keys(named)) descs.put(v, named.optString(v));
		if (field.startsWith("FlagDefault") && "1".equals(value)) for (JSONObject o : table(table)) if (o.optString("EmpID").equals(r.optString("EmpID"))) o.put(field, "0");
		r.put(field, value);
		// The rights the menus read follow the flag: FlagRecommendSet/FlagRecommendCancel, …
		if (r.has(field + "Set")) r.put(field + "Set", "1".equals(value) ? "0" : "1");
		if (r.has(field + "Cancel")) r.put(field + "Cancel", "1".equals(value) ? "1" : "0");
		for (JSONObject o : table(table)) if (o.has(field + "Desc") && descs.containsKey(o.optString(field))) o.put(field + "Desc", descs.get(o.optString(field)));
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
		filePhotos(table, r, args, emp);
		if (isNew) fileApplication(table, r, emp);
		return result("200", "保存成功！").put("content", new JSONArray().put(r)).put("Notification", "Notification" + table + (isNew ? "New" : "Edit"));
	}

	// tables.json "Defaults" fill a new record's empty fields: "@Key" its key, "@Now" the time, "@EmpName" …
	// the logged-in employee's field, "$OwnerRowID" … another field of the record, "$Customer.CustName" … a field
	// of the record of that table that the new one names by that table's key, anything else as written.
	private void fillDefaults(String table, JSONObject r, JSONObject emp) throws JSONException {
		JSONObject defaults = definition(table).optJSONObject("Defaults");
		if (defaults == null) return;
		for (String k : StandInServer.keys(defaults)) {
			if (!r.optString(k).isEmpty()) continue;
			String v = defaults.optString(k);
			if (v.equals("@Key")) v = r.optString(key(table));
			else if (v.equals("@Now")) v = now();
			else if (v.startsWith("@")) v = emp.optString(v.substring(1));
			else if (v.startsWith("$") && v.contains(".")) v = named(r, v.substring(1, v.indexOf('.')), v.substring(v.indexOf('.') + 1));
			else if (v.startsWith("$")) v = r.optString(v.substring(1));
			r.put(k, v);
		}
	}

	// The field of the record of the table that r names by the table's key (a follow-up's OwnerRowID names its Customer).
	private String named(JSONObject r, String table, String field) {
		String key = key(table), id = r.optString(key);
		for (JSONObject o : table(table)) if (!id.isEmpty() && o.optString(key).equals(id)) return o.optString(field);
		return "";
	}

	// The photos a save sends (vFiles, each uploaded before: MediaUrl is its stored file) go where the screens that show
	// them read: an ad's first is its imgUrl (the ad list, the home popup), an estate real-look's join its estate's Pics
	// (the estate's carousel); a property's filings keep theirs in fileForProperty.
	private void filePhotos(String table, JSONObject r, JSONObject args, JSONObject emp) throws JSONException {
		JSONArray files = args.optJSONArray("vFiles");
		JSONObject estate = table.equals("EstateRealLook") ? find("Estate", new JSONObject().put("vEstateID", r.optString("EstateID"))) : null;
		for (int i = 0; files != null && i < files.length(); i++) {
			JSONObject f = files.getJSONObject(i);
			String url = f.optString("MediaUrl"), type = f.optString("ImageType"), pics = estate == null ? "" : estate.optString("Pics");
			if (url.isEmpty()) continue;
			if (table.equals("AD") && i == 0) r.put("imgUrl", url);
			if (estate != null) estate.put("Pics", new JSONArray(pics.isEmpty() ? "[]" : pics).put(new JSONObject().put("imgUrl", url).put("Name", type)
					.put("EmpName", emp.optString("EmpName")).put("MediaUrl", "")).toString());
		}
	}

	// The records filed as applications: table -> ActionType, the word its to-do says, and the message action that opens its photos. A
	// trust or sign-back is always one; a real look, 踩盘, report (举报盘源) or photo report (RealLookReportApply) one with photos.
	private static final String[][] APPLICATIONS = {{"PropertyTrust", "房源委托申请", "委托", ""}, {"PropertySignBack", "房源反签申请", "", ""},
			{"RealLook", "房源实勘申请", "实勘", "LinkToPropertyRealLook"}, {"PropertyKnownByEmployee", "房源踩盘申请", "踩盘", "LinkToPropertyKnown"},
			{"PropertyPropertyReport", "房源举报申请", "举报", "LinkToPropertyReport"}, {"PropertyRealLookReport", "房源实勘照片举报申请", "照片举报", "LinkToScreenShot"}};

	// A new application waits in the applicant's 我的申请 and in the to-dos of his department's 店长, naming its record (ActionObjID and
	// InstanceID: the saved record's key, a photo report's photo), whose photos its image button opens (a real look's: its title, by RefID).
	// A real look's is also in 实勘委托 (PropertyRealLookApply), whose buttons open its photos and approve it. The property's agent, when
	// another employee filed it, is told of one with photos by a message whose button 浏览照片 opens them.
	private void fileApplication(String table, JSONObject r, JSONObject emp) throws JSONException {
		String[] kind = null;
		for (String[] k : APPLICATIONS) if (k[0].equals(table)) kind = k;
		if (kind == null || !kind[3].isEmpty() && !r.optString("Files").matches("\\[.+\\]") && r.optString("PhotoID").isEmpty()) return;
		JSONObject property = find("Property", new JSONObject().put("vPropertyID", r.optString("PropertyID")));
		String auditor = "", id = "N" + nextId++, objField = table.equals("PropertyRealLookReport") ? "PhotoID" : key(table), obj = r.optString(objField);
		String desc = (property == null ? "" : property.optString("Caption") + " ") + (table.equals("PropertyTrust") ? r.optString("TrustType") + "委托"
				: (kind[2] + " " + first(r, "RealLookRemark", "KnownContent", "ReportContent", "ReportReason", "Remark")).trim());
		for (JSONObject e : table("Employee")) if ("店长".equals(e.optString("RoleName")) && e.optString("DeptName").equals(emp.optString("DeptName"))) auditor = e.optString("EmpID");
		boolean look = table.equals("RealLook");
		table("Workflow").add(new JSONObject().put("WorkflowID", id).put("RowID", id).put("ActionType", kind[1]).put("ApplyDesc", desc)
				.put("ApplyTimeDesc", new SimpleDateFormat("MM-dd HH:mm").format(new Date())).put("ApplyEmpID", emp.optString("EmpID")).put("ApplyEmpName", emp.optString("EmpName"))
				.put("AuditEmpID", auditor).put("FlagAudit", "0").put("FlagQuestionApply", "0").put("RefTable", look ? "PropertyRealLook" : "Property")
				.put("RefID", look ? obj : r.optString("PropertyID")).put("ActionObjID", obj).put("InstanceID", obj));
		if (property == null || kind[3].isEmpty()) return;
		JSONObject link = new JSONObject().put("TextColor", "#1E88E5").put("LinkTo", "Client").put("NavToNewPage", "1");
		JSONObject toProperty = new JSONObject(link.toString()).put("Text", "浏览房源").put("Action", "LinkToProperty").put("LinkObjFeild", "PropertyID")
				.put("LinkObjValue", property.optString("PropertyID"));
		if (look) table("PropertyRealLookApply").add(new JSONObject().put("RowID", id).put("RealLookID", obj).put("PropertyID", property.optString("PropertyID"))
				.put("Caption", property.optString("Caption") + " 实勘申请").put("PropertyDesc", property.optString("SubCaption") + " " + property.optString("Trade"))
				.put("ApplyTimeDesc", now()).put("ApplyEmpID", emp.optString("EmpID")).put("ApplyEmpName", emp.optString("EmpName")).put("Status", "待审").put("FlagAudit", "0")
				.put("ImgUrl", "").put("ButtonActions", new JSONArray().put(toProperty).put(new JSONObject(link.toString()).put("Text", "浏览实勘照片")
						.put("Action", "LinkToRealLookPhoto").put("LinkObjFeild", "RealLookID").put("LinkObjValue", obj)).put(new JSONObject().put("Text", "审核通过")
						.put("TextColor", "#43A047").put("Action", "PropertyRealLookApply/SetAudit").put("ActionType", "Audit").put("LinkTo", "Server").put("LinkObjFeild", "RowID")
						.put("LinkObjValue", id).put("NavToNewPage", "0").put("FlagAlert", "1")).toString()));
		if (property.optString("EmpID").equals(emp.optString("EmpID"))) return;
		JSONArray buttons = new JSONArray().put(toProperty).put(link.put("Text", "浏览照片").put("Action", kind[3]).put("LinkObjFeild", objField).put("LinkObjValue", obj));
		message(property, emp, property.optString("PropertyID"), desc, emp.optString("EmpName") + "提交了" + kind[1], buttons);
	}

	// vJsonData (an object, or its JSON text) or else the v-named arguments; nested values are kept as JSON
	// text, the way the app reads them back (JSONToRecords.toRecordList(getField(…))).
	static JSONObject data(JSONObject args) throws JSONException {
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
		JSONObject layout = layout(controller, "ReadDetail", new JSONObject().put("vActionType", "New"), emp);
		return result("200", "").put("Action", "PropertyNew").put("content", form(table, controller + "/SetEntity", data, layout, true));
	}

	// Workflow/Audit(vWorkflowID, vFlagAudit "1" agree or "2" to a questionable property, vAuditDesc), the refuse
	// form's SaveAudit (vJsonData: WorkflowID, AuditDesc) and AssignTo(vWorkflowID, vEmpID, vEmpName). Turned into a
	// questionable property, the to-do's property becomes one (PropertyCategory 质疑盘). Handed over, the to-do goes on to
	// the employee it went to (his to-do; the applicant's 我的申请 follows it to its decision), and its sender keeps a copy as
	// handed over (-2, HandedOver), under the same RowID, which his list reloads the row by. The answer is the row its list
	// shows; the refuse form's list takes it as an edit of the row (Notification, the list's NotiActionEdit).
	JSONObject audit(String action, JSONObject args) throws JSONException {
		JSONObject data = data(args), r = null;
		for (JSONObject o : table("Workflow")) if (o.optString("WorkflowID").equals(data.optString("WorkflowID"))) r = o;
		if (r == null) return result("0", "记录不存在或已被删除！");
		if (!"0".equals(r.optString("FlagAudit"))) return result("0", "该事项已处理！");
		if (action.equals("AssignTo")) {
			JSONObject to = find("Employee", new JSONObject().put("vEmpID", data.optString("EmpID")));
			if (to == null) return result("0", "请选择转交给谁！");
			String id = "N" + nextId++;
			JSONObject kept = new JSONObject(r.toString()).put("WorkflowID", id).put("FlagAudit", "-2").put("HandedOver", "1")
					.put("AssignEmpID", to.optString("EmpID")).put("AssignEmpName", to.optString("EmpName"));
			table("Workflow").add(kept);
			r.put("AuditEmpID", to.optString("EmpID")).put("AssignEmpID", to.optString("EmpID")).put("AssignEmpName", to.optString("EmpName"));
			r = kept;
		} else if (action.equals("Audit")) {
			boolean question = "2".equals(data.optString("FlagAudit"));
			r.put("FlagAudit", question ? "2" : "1").put("AuditDesc", data.optString("AuditDesc"));
			if (question && "Property".equals(r.optString("RefTable"))) {
				update("Property", new JSONObject().put("vPropertyID", r.optString("RefID")), "PropertyCategory", "质疑盘");
			}
		} else r.put("FlagAudit", "-1").put("AuditDesc", data.optString("AuditDesc"));
		if (!action.equals("AssignTo")) trustDecided(r);
		if (!action.equals("AssignTo") && "房源实勘申请".equals(r.optString("ActionType"))) realLookDecided(r.optString("ActionObjID"), "1".equals(r.optString("FlagAudit")));
		return result("200", action.equals("AssignTo") ? "已转交！" : "审核成功！").put("content", new JSONArray().put(r)).put("Notification", "NotificationWorkflowEdit");
	}

	// Workflow/ReadListOfMyApply: the logged-in employee's applications, each once: the copy that a to-do handed over leaves with
	// its sender (HandedOver "1") is his, not the applicant's. A search field of the list keeps the rows whose HandedOver is ""
	// or "0" (Operation "1": one of ",0").
	static void applicationsOf(JSONObject emp, JSONObject args) throws JSONException {
		JSONObject searched = args.optJSONObject("vSearchFields") == null ? new JSONObject() : args.getJSONObject("vSearchFields");
		JSONArray fields = searched.optJSONArray("Fields") == null ? new JSONArray() : searched.getJSONArray("Fields");
		fields.put(new JSONObject().put("FieldName1", "HandedOver").put("SearchValue", ",0").put("Operation", "1"));
		args.put("vApplyEmpID", emp.optString("EmpID")).put("vSearchFields", searched.put("Fields", fields));
	}

	// SystemReference/GetParamList("AuditAssignTo", vKeyword): whom a to-do may be handed to: the other employees in service whose
	// name or number holds what was typed, as Code/Name.
	JSONObject assignees(JSONObject args, JSONObject emp) throws JSONException {
		JSONArray content = new JSONArray();
		String keyword = args.optString("vKeyword");
		for (JSONObject e : table("Employee")) {
			if (e.optString("EmpID").equals(emp.optString("EmpID")) || "离职".equals(e.optString("Status"))) continue;
			if (e.optString("EmpName").contains(keyword) || e.optString("EmpNo").contains(keyword)) content.put(new JSONObject().put("Code", e.optString("EmpID")).put("Name", e.optString("EmpName")));
		}
		return result("200", "").put("content", content);
	}

	// A trust application (房源委托申请) decided in the to-dos: its trust (ActionObjID) says so, and an agreed one dates the
	// property's trust (TrustDate, 委托日期).
	private void trustDecided(JSONObject w) throws JSONException {
		JSONObject t = "房源委托申请".equals(w.optString("ActionType")) ? find("PropertyTrust", new JSONObject().put("vTrustID", w.optString("ActionObjID"))) : null;
		if (t == null) return;
		boolean agreed = "1".equals(w.optString("FlagAudit"));
		t.put("Remark", agreed ? "委托已生效" : "委托未通过" + (w.optString("AuditDesc").isEmpty() ? "" : "：" + w.optString("AuditDesc")));
		if (agreed) update("Property", new JSONObject().put("vPropertyID", t.optString("PropertyID")), "TrustDate", t.optString("TrustDateDesc").split(" ")[0]);
	}

	// A real look decided, in the to-dos (房源实勘申请, ActionObjID) or in 实勘委托: it and its photos (FlagAudit) take the decision, and
	// its application still open in the other list is decided with it.
	private void realLookDecided(String realLookID, boolean agreed) throws JSONException {
		JSONObject look = find("RealLook", new JSONObject().put("vRealLookID", realLookID));
		if (look == null) return;
		look.put("Status", agreed ? "已通过" : "未通过").put("StatusColor", agreed ? "#43A047" : "#E53935");
		for (JSONObject o : table("PropertyRealLook")) if (o.optString("RealLookID").equals(realLookID)) o.put("FlagAudit", agreed ? "1" : "-1");
		for (JSONObject w : table("Workflow")) if ("房源实勘申请".equals(w.optString("ActionType")) && w.optString("ActionObjID").equals(realLookID) && "0".equals(w.optString("FlagAudit"))) w.put("FlagAudit", agreed ? "1" : "-1");
		for (JSONObject a : table("PropertyRealLookApply")) {
			if (!a.optString("RealLookID").equals(realLookID) || !"0".equals(a.optString("FlagAudit"))) continue;
			JSONArray buttons = new JSONArray(a.optString("ButtonActions", "[]")), left = new JSONArray();
			for (int i = 0; i < buttons.length(); i++) if (!"Server".equals(buttons.getJSONObject(i).optString("LinkTo"))) left.put(buttons.get(i));
			a.put("FlagAudit", agreed ? "1" : "-1").put("Status", agreed ? "已通过" : "未通过").put("ButtonActions", left.toString());
		}
	}

	// PropertyRealLookApply/SetAudit (a server button of the application's row: vActionType "Audit", vRowID): the application
	// is approved (FlagAudit 1, the Status that approved ones show) and loses the buttons of that action.
	JSONObject auditApplication(String action, JSONObject args) throws JSONException {
		JSONObject r = find("PropertyRealLookApply", new JSONObject().put("vRowID", args.optString("vRowID")));
		if (r == null) return result("0", "记录不存在或已被删除！");
		if (!"0".equals(r.optString("FlagAudit"))) return result("0", "该申请已审核！");
		JSONArray buttons = new JSONArray(r.optString("ButtonActions", "[]")), left = new JSONArray();
		for (int i = 0; i < buttons.length(); i++) if (!action.equals(buttons.getJSONObject(i).optString("Action"))) left.put(buttons.get(i));
		r.put("FlagAudit", "1").put("Status", "已通过").put("ButtonActions", left.toString());
		realLookDecided(r.optString("RealLookID"), true);
		return result("200", "审核通过！").put("content", new JSONArray().put(r));
	}

	// Employee/SetEntity (the employee form: EmpName, EmpNo, DeptName, Mobile): stored as save() does (a new one in service, in the
	// department of who adds him unless the form names one, with the rights tables.json gives); the number his card shows and
	// calls (EmpTelMask, EmpTel) is his Mobile.
	JSONObject saveEmployee(JSONObject args, JSONObject emp) throws JSONException {
		JSONObject answer = save("Employee", args, emp, false), r = answer.getJSONArray("content").getJSONObject(0);
		String mobile = r.optString("Mobile");
		if (!mobile.isEmpty()) r.put("EmpTel", mobile).put("EmpTelMask", mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile);
		return answer;
	}

	// AD/SetEntity(vActionType, vJsonData, vFiles): the ad is stored (its owner and time from tables.json, its picture by
	// save). The form's date-range row sends DateFromDesc as "from^to": the range's ends are DateFromDesc and DateToDesc.
	JSONObject saveAd(JSONObject args, JSONObject emp) throws JSONException {
		JSONObject answer = save("AD", args, emp, false), r = answer.getJSONArray("content").getJSONObject(0);
		String[] range = r.optString("DateFromDesc").split("\\^", -1);
		if (range.length == 2) r.put("DateFromDesc", range[0].replace("null", "")).put("DateToDesc", range[1].replace("null", ""));	// an end left empty comes as "null"
		return answer;
	}

	// CallTask/AddCustomerToTask(vOwnerRowID), AddPropertyToTask(vPropertyID): the customer, or the property's owner, goes
	// into the call-centre pool: marked FlagInCallTask and filed as a task that nobody holds yet (领取任务 hands it out),
	// to be called on the customer's numbers or the property's contacts.
	JSONObject addToTask(String action, JSONObject args, JSONObject emp) throws JSONException {
		boolean isCustomer = action.equals("AddCustomerToTask");
		String table = isCustomer ? "Customer" : "Property";
		JSONObject r = find(table, args);
		if (r == null) return result("0", "记录不存在或已被删除！");
		if ("1".equals(r.optString("FlagInCallTask"))) return result("0", isCustomer ? "该客户已在客户中心！" : "该房源已在客户中心！");
		String id = r.optString(key(table)), name = r.optString("CustName");
		JSONArray tels = isCustomer && r.optString("CustTel").startsWith("[") ? new JSONArray(r.optString("CustTel")) : new JSONArray();
		for (JSONObject c : isCustomer ? new ArrayList<JSONObject>() : table("PropertyContact")) {
			if (!c.optString("PropertyID").equals(id)) continue;
			if (name.isEmpty()) name = c.optString("ContactName");
			tels.put(new JSONObject().put("RefTable", table).put("RefID", id).put("RowID", c.optString("RowID")).put("CustName", c.optString("ContactName"))
					.put("Code", c.optString("ContactNo")).put("Name", c.optString("ContactName") + " " + c.optString("ContactNo")));
		}
		JSONObject task = new JSONObject().put("TaskID", "N" + nextId++).put("EmpID", "").put("EmpName", "").put("CustName", name.isEmpty() ? r.optString("Caption") : name)
				.put("OwnerRowID", isCustomer ? id : "").put("RefTable", table).put("RefID", id).put("CustTel", tels.toString())
				.put("ExpiredTime", LocalDate.now().plusDays(7).toString()).put("SourceType", isCustomer ? "客户" : "房源")
				.put("SourceFrom", emp.optString("EmpName") + "转入").put("TaskType", "洗客").put("NextCallTime", "")
				.put("FlagOpenCallCenter", emp.optString("FlagOpenCallCenter", "0"));
		table("CallTask").add(task);
		r.put("FlagInCallTask", "1");
		return result("200", "已转入客户中心！").put("content", new JSONArray().put(r));
	}

	// CallTask/CallTaskPickup(vJsonData: PickupCount): up to that many tasks that nobody holds become the employee's, to be called
	// through the call centre when his account has it (FlagOpenCallCenter: the process page's dialing panel).
	JSONObject pickupTasks(JSONObject args, JSONObject emp) throws JSONException {
		int count = toInt(data(args).optString("PickupCount")), n = 0;
		for (JSONObject r : table("CallTask")) {
			if (n >= count || !r.optString("EmpID").isEmpty()) continue;
			r.put("EmpID", emp.optString("EmpID")).put("EmpName", emp.optString("EmpName")).put("FlagOpenCallCenter", emp.optString("FlagOpenCallCenter", "0"));
			n++;
		}
		return result(n > 0 ? "200" : "0", n > 0 ? "成功领取" + n + "个任务！" : "没有可领取的任务！");
	}

	//Calls

	// PhoneCall/Dial, GetCallState, Dialout (the call-centre panel), HuaweiBuyFeePointsForAll; CallLog/ReDownloadVoice.
	JSONObject phoneCall(String action, JSONObject args, JSONObject emp) throws JSONException {
		switch (action) {
			case "Dial": return dial(args, emp);
			case "GetCallState": return callState(calls.get(args.optString("vSessionID")));
			case "Dialout": return dialout(calls.remove(args.optString("vSessionID")));
			case "HuaweiBuyFeePointsForAll":
				int bought = 0;	// the numbers that had none
				for (JSONObject r : table("HuaweiChargeNumber")) {
					if ("1".equals(r.optString("FlagBuyPointsSpId"))) continue;
					r.put("FlagBuyPointsSpId", "1");
					bought++;
				}
				if (bought == 0) return result("0", "所有号码都已购买套餐！");
				return result("200", "已为" + bought + "个号码购买套餐！").put("content", new JSONArray(table("HuaweiChargeNumber")));
		}
		JSONObject log = null;	// ReDownloadVoice(vSessionID)
		for (JSONObject r : table("CallLog")) if (!args.optString("vSessionID").isEmpty() && r.optString("SessionID").equals(args.optString("vSessionID"))) log = r;
		if (log == null) return result("0", "通话记录不存在！");
		if (toInt(log.optString("CallSeconds")) == 0) return result("0", "该通话未接通，没有录音！");
		log.put("VoiceID", recording(log.optString("CallID")));
		return result("200", "录音已重新下载！").put("content", new JSONArray().put(log));
	}

	// Dial(vRefTable, vRefID, vTelRowID, vTel) goes by the default telephone supplier: on Huawei's lines the app dials a charge
	// number that has a package (Action DialLocal, TelX) itself; the others call back: the call centre rings the employee's
	// answering seat, then the number. The answer is the session the panel polls (GetCallState) and hangs up (Dialout).
	private JSONObject dial(JSONObject args, JSONObject emp) throws JSONException {
		if (args.optString("vTel").isEmpty()) return result("0", "没有可拨打的号码！");
		JSONObject supplier = find("TelSupplier", new JSONObject().put("vFlagDefault", "1"));
		if (supplier != null && "huawei".equals(supplier.optString("Code"))) {
			JSONObject number = find("HuaweiChargeNumber", new JSONObject().put("vFlagBuyPointsSpId", "1"));
			if (number == null) return result("0", "没有已购买套餐的华为计费号码！");
			return result("200", "").put("Action", "DialLocal").put("content", new JSONObject().put("TelX", number.optString("Ims")));
		}
		JSONObject seat = find("EmployeeSeatTel", new JSONObject().put("vEmpID", emp.optString("EmpID")).put("vFlagDefault", "1"));
		if (seat == null) return result("0", "请先设置接听坐席！");
		// whom it calls: the property contact the number's row is, else the one the task on vRefID calls, else the record that holds
		// vRefID (a customer; an employee's own name only when an employee is called, not a property's agent)
		String session = "S" + nextId++, name = "", ref = args.optString("vRefID"), refTable = args.optString("vRefTable");
		for (JSONObject c : table("PropertyContact")) if (name.isEmpty() && c.optString("RowID").equals(args.optString("vTelRowID"))) name = c.optString("ContactName");
		for (JSONObject r : table("CallTask")) if (name.isEmpty() && r.optString("RefID").equals(ref)) name = r.optString("CustName");
		for (JSONObject r : table(refTable)) if (name.isEmpty() && holds(r, ref)) name = first(r, "CustName", "ContactName", refTable.equals("Employee") ? "EmpName" : "CustName");
		calls.put(session, new JSONObject().put("SessionID", session).put("EmpID", emp.optString("EmpID")).put("EmpName", emp.optString("EmpName"))
				.put("DeptName", emp.optString("DeptName")).put("CustName", name).put("RefTable", args.optString("vRefTable")).put("RefID", args.optString("vRefID"))
				.put("Tel", args.optString("vTel")).put("CallTel", args.optString("vTel")).put("SeatTel", seat.optString("SeatTel")).put("CallTimeDesc", now()));
		return result("200", "正在呼叫！").put("content", session);
	}

	// GetCallState(vSessionID): the first poll finds the seat answered and the number ringing, later ones the call going on
	// (its time from when it was answered); a session that has ended is reset.
	private static JSONObject callState(JSONObject call) throws JSONException {
		JSONObject state = new JSONObject().put("StatusAction", "ShowMessage");
		if (call == null) state.put("StatusAction", "reset").put("StatusDesc", "通话已结束");
		else if (!call.has("Answered")) {
			call.put("Answered", System.currentTimeMillis());
			state.put("StatusDesc", "坐席" + call.optString("SeatTel") + "已接听，正在呼叫" + call.optString("CustName") + " " + call.optString("Tel") + "…");
		} else state.put("StatusDesc", "通话中 " + clock((int) ((System.currentTimeMillis() - call.optLong("Answered")) / 1000)));
		return result("200", "").put("content", state);
	}

	// Dialout(vSessionID): the call ends and is logged (CallLog), with the number called (CallTel, which the call tabs show), its
	// length and, when it was answered, its recording.
	private JSONObject dialout(JSONObject call) throws JSONException {
		if (call == null) return result("200", "通话已结束！");
		int seconds = call.has("Answered") ? (int) Math.max(1, (System.currentTimeMillis() - call.optLong("Answered")) / 1000) : 0;
		String id = "N" + nextId++, refTable = call.optString("RefTable");
		JSONObject log = new JSONObject(call.toString()).put("CallID", id).put("CallSeconds", "" + seconds).put("CallHours", clock(seconds))
				.put("SourceType", "Property".equals(refTable) ? "业主" : "Employee".equals(refTable) ? "员工" : "客户").put("CallType", "呼出")
				.put("VoiceID", seconds > 0 ? recording(id) : "").put("RightDownloadVoice", "1").put("CallTel", call.optString("Tel"));
		log.remove("Answered");
		table("CallLog").add(log);
		return result("200", "已挂断！").put("content", new JSONArray().put(log));
	}

	// A call's recording: the sample the data files hold, at the address files are served at.
	private static String recording(String callID) {
		return "http://127.0.0.1:18089" + StandInServer.DOWNLOAD + "?File=recording.wav&CallID=" + callID;
	}

	private static String clock(int seconds) {
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	// Utility/ValidateContact(vJsonData: a contact row of a form's table): its numbers (the fields named …Tel, …Mobile,
	// …Phone, ContactNo) must be a mobile or a fixed-line number.
	static JSONObject validateContact(JSONObject args) throws JSONException {
		JSONObject row = data(args);
		for (String k : StandInServer.keys(row)) {
			String v = row.optString(k).replaceAll("[\\s-]", "");
			if (!k.matches("(?!Flag).*(Tel|Mobile|Phone|ContactNo)") || v.isEmpty() || v.startsWith("[")) continue;
			if (!v.matches("1[3-9]\\d{9}|0\\d{9,11}|\\d{7,8}")) return result("0", "电话号码“" + row.optString(k) + "”格式不正确！");
		}
		return result("200", "校验通过！").put("content", new JSONArray().put(row));
	}

	// CallTask/SaveProcess(vJsonData of the process form): files the process, ends the task and names the
	// employee's next one (NextTaskID empty when none is left).
	JSONObject processTask(JSONObject args, JSONObject emp) throws JSONException {
		String taskID = data(args).optString("TaskID");
		save("CallTaskProcess", args, emp, true);
		for (JSONObject r : table("CallTask")) {	// the task's customer or property is in no task now
			if (!r.optString("TaskID").equals(taskID)) continue;
			JSONObject of = find(r.optString("RefTable"), new JSONObject().put("v" + key(r.optString("RefTable")), r.optString("RefID")));
			if (of != null && of.has("FlagInCallTask")) of.put("FlagInCallTask", "0");
		}
		table("CallTask").removeIf(r -> r.optString("TaskID").equals(taskID));
		JSONObject next = new JSONObject().put("NextTaskID", "").put("NextRefTable", "").put("NextRefID", "");
		for (JSONObject r : table("CallTask")) {
			if (!r.optString("EmpID").equals(emp.optString("EmpID"))) continue;
			next.put("NextTaskID", r.optString("TaskID")).put("NextRefTable", r.optString("RefTable")).put("NextRefID", r.optString("RefID"));
			break;
		}
		return result("200", "保存成功！").put("content", next);
	}

	// SystemReference/GetParamList("BuildingName", vParentValue = EstateID, vKeyword): the estate's buildings as Code/Name.
	JSONObject buildingNames(JSONObject args) throws JSONException {
		JSONArray content = new JSONArray();
		String keyword = args.optString("vKeyword");
		for (JSONObject b : table("EstateBuilding")) {
			if (!b.optString("EstateID").equals(args.optString("vParentValue")) || !b.optString("BuildingName").contains(keyword)) continue;
			content.put(new JSONObject().put("Code", b.optString("BuildingID")).put("Name", b.optString("BuildingName")));
		}
		return result("200", "").put("content", content);
	}

	// PropertySaleControl/GetTenantsOfEstate(vEstateID, vBuildingID, vSearchFields): the building's properties, one row of
	// rooms ("_null") per floor (RoomNo without its last two digits), with the counts per Status; no building = the estate's
	// own BuildingID, else its first one. The layout file gives the menus.
	JSONObject saleControl(JSONObject args, JSONObject layout) throws JSONException {
		JSONObject estate = null;
		for (JSONObject e : table("Estate")) if (e.optString("EstateID").equals(args.optString("vEstateID"))) estate = e;
		if (estate == null) return result("0", "记录不存在或已被删除！");
		if (args.optString("vBuildingID").isEmpty()) args.put("vBuildingID", estate.optString("BuildingID"));
		// an estate without a building of its own (a new one) opens on the first of its buildings
		for (JSONObject b : table("EstateBuilding")) if (args.optString("vBuildingID").isEmpty() && b.optString("EstateID").equals(estate.optString("EstateID"))) args.put("vBuildingID", b.optString("BuildingID"));
		String buildingName = "";
		for (JSONObject b : table("EstateBuilding")) if (b.optString("BuildingID").equals(args.optString("vBuildingID"))) buildingName = b.optString("BuildingName");
		Map<String, JSONArray> floors = new java.util.TreeMap<>((a, b) -> toInt(b) - toInt(a));	// top floor first
		int rowMaxCount = 0;
		for (JSONObject p : filter("Property", args, null)) {
			String room = p.optString("RoomNo"), floor = room.length() > 2 ? room.substring(0, room.length() - 2) : "0";
			JSONObject cell = new JSONObject().put("PropertyID", p.optString("PropertyID")).put("RoomNo", room)
					.put("RoomDesc", p.optString("Trade") + " " + p.optString("Status")).put("FlagTrashed", "0")
					.put("RoomColor", "有效".equals(p.optString("Status")) ? "#43A047" : "#FB8C00").put("RoomTColor", "#FFFFFF");
			JSONArray row = floors.computeIfAbsent(floor, k -> new JSONArray()).put(cell);
			rowMaxCount = Math.max(rowMaxCount, row.length());
		}
		JSONArray rooms = new JSONArray();
		for (JSONArray row : floors.values()) rooms.put(new JSONObject().put("_null", row));
		JSONObject content = new JSONObject().put("Title", estate.optString("EstateName") + "销控表").put("BuildingID", args.optString("vBuildingID"))
				.put("BuildingName", buildingName).put("RowMaxCount", "" + rowMaxCount).put("CellWidth", "80").put("CellHeight", "48")
				.put("Rooms", rooms).put("StatusStats", statusStats("Property", args).getJSONArray("content"));
		return (layout == null ? new JSONObject() : layout).put("flag", "200").put("description", "").put("content", content);
	}

	/** …ReadDetail: the record as a form (or the empty form of a new one, filled with the arguments). */
	JSONObject detail(String controller, JSONObject args, JSONObject layout) throws JSONException {
		String table = tableName(controller);
		boolean isNew = "New".equals(args.optString("vActionType"));
		JSONObject record = isNew ? null : find(table, args);
		if (!isNew && record == null) return result("0", "记录不存在或已被删除！");
		if (isNew) record = newRecord(table, args);
		JSONObject form = form(table, controller + "/SetEntity", record, layout, isNew);
		if (table.equals("Customer")) contactRows(form, record);
		return result("200", "").put("content", form);
	}

	// The customer form's contact table (lstContact) holds his numbers (CustTel) as rows after its template row; its field, which the
	// browse page shows as a label, their names.
	private static void contactRows(JSONObject form, JSONObject customer) throws JSONException {
		JSONArray lists = form.optJSONArray("List"), tels = new JSONArray(customer.optString("CustTel").startsWith("[") ? customer.optString("CustTel") : "[]");
		List<String> names = new ArrayList<>();
		for (int j = 0; j < tels.length(); j++) names.add(tels.getJSONObject(j).optString("Name"));
		JSONArray fields = form.getJSONArray("Fields");
		for (int i = 0; i < fields.length(); i++) if ("ls".equals(fields.getJSONObject(i).optString("dt"))) fields.getJSONObject(i).put("v1", String.join("，", names));
		for (int i = 0; i < lists.length(); i++) {
			JSONArray rows = lists.getJSONObject(i).optJSONArray("Rows");
			if (!"lstContact".equals(lists.getJSONObject(i).optString("Name")) || rows == null) continue;
			for (int j = 0; j < tels.length(); j++) {
				JSONArray row = new JSONArray(rows.getJSONObject(0).getJSONArray("Row").toString());
				for (int k = 0; k < row.length(); k++) {
					String fd1 = row.getJSONObject(k).optString("fd1");
					row.getJSONObject(k).put("v1", tels.getJSONObject(j).optString(fd1.equals("ContactName") ? "CustName" : fd1.equals("Tel") ? "Code" : fd1));
				}
				rows.put(new JSONObject().put("Row", row));
			}
		}
	}

	// Customer/SetEntity: the rows of the form's contact table (lstContact: ContactName, Tel, RowID; FlagDeleted "1" for one
	// removed) become the customer's CustTel, the numbers his row, page, SMS, blacklist and call-centre task read; a form
	// that sends no table leaves them as they are.
	JSONObject saveCustomer(JSONObject args, JSONObject emp) throws JSONException {
		JSONObject answer = save("Customer", args, emp, false), r = answer.getJSONArray("content").getJSONObject(0);
		Object sent = r.remove("lstContact");
		if (sent == null) return answer;
		JSONArray rows = new JSONArray(sent.toString()), tels = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject c = rows.getJSONObject(i);
			if ("1".equals(c.optString("FlagDeleted"))) continue;
			String no = c.optString("Tel").trim(), id = c.optString("RowID").isEmpty() ? "T" + nextId++ : c.optString("RowID");
			tels.put(new JSONObject().put("RefTable", "Customer").put("RefID", r.optString("OwnerRowID")).put("RowID", id)
					.put("CustName", c.optString("ContactName")).put("Code", no).put("Name", (no.matches("1\\d{10}") ? "手机 " : "电话 ") + no));
		}
		r.put("CustTel", tels.length() == 0 ? "" : tels.toString());
		return answer;
	}

	// The empty record of a new form: the arguments' fields. A key sent that names no record of the table but one of
	// another table is the parent's (EstateBuilding/ReadDetail("New", vBuildingID = the estate's EstateID)): it fills
	// the field of the record that holds that table's key, so the new record is saved under its parent.
	private JSONObject newRecord(String table, JSONObject args) throws JSONException {
		JSONObject record = data(args);
		String key = key(table), id = record.optString(key);
		if (id.isEmpty() || find(table, new JSONObject().put("v" + key, id)) != null) return record;
		for (String other : new ArrayList<>(tables.keySet())) {
			String parentKey = key(other);
			if (parentKey.equals(key) || !columns(table).contains(parentKey)) continue;
			for (JSONObject r : table(other)) {
				if (!r.optString(parentKey).equals(id)) continue;
				record.remove(key);
				return record.put(parentKey, id);
			}
		}
		return record;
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

	/** Sets the fields (name, value, …) of the record the arguments name. */
	JSONObject update(String table, JSONObject args, String... fields) throws JSONException {
		JSONObject r = find(table, args);
		if (r == null) return result("0", "记录不存在或已被删除！");
		for (int i = 0; i < fields.length; i += 2) r.put(fields[i], fields[i + 1]);
		return result("200", "操作成功！").put("content", new JSONArray().put(r));
	}

	// CustomerReferralConfirm/ReferralConfirm(vJsonData: ReferralID, FlagComfirm "1" agreed or "-1" refused, ComfirmMemo).
	JSONObject confirmReferral(JSONObject args) throws JSONException {
		JSONObject data = data(args), r = null;
		for (JSONObject o : table("CustomerReferral")) if (o.optString("ReferralID").equals(data.optString("ReferralID"))) r = o;
		if (r == null) return result("0", "记录不存在或已被删除！");
		if (!"0".equals(r.optString("FlagComfirm"))) return result("0", "该转介已处理！");
		boolean agreed = "1".equals(data.optString("FlagComfirm"));
		r.put("FlagComfirm", agreed ? "1" : "-1").put("ReferralStatus", agreed ? "已确认" : "已拒绝").put("ComfirmMemo", data.optString("ComfirmMemo"));
		if (agreed) update("Customer", new JSONObject().put("vOwnerRowID", r.optString("OwnerRowID")), "EmpID", r.optString("EmpIDTo"), "EmpName", r.optString("EmpNameTo"));
		return result("200", "确认成功！").put("content", new JSONArray().put(r));
	}

	// Customer/SaveAssignSingleCustomer (vJsonData: OwnerRowID, EmpID) gives that customer to the employee;
	// Customer/CustomerTran (vJsonData: EmpIDFrom, EmpIDTo) gives him every customer of EmpIDFrom. The forms send
	// the employee's code only: his name is the Employee table's.
	JSONObject assignCustomers(JSONObject args) throws JSONException {
		JSONObject data = data(args);
		String id = data.optString("OwnerRowID"), to = data.optString("EmpIDTo", data.optString("EmpID")), name = null;
		for (JSONObject e : table("Employee")) if (e.optString("EmpID").equals(to)) name = e.optString("EmpName");
		if (name == null) return result("0", "请选择指派给谁！");
		JSONArray content = new JSONArray();
		for (JSONObject r : table("Customer")) {
			if (id.isEmpty() ? r.optString("EmpID").equals(data.optString("EmpIDFrom")) : r.optString("OwnerRowID").equals(id)) content.put(r.put("EmpID", to).put("EmpName", name));
		}
		if (content.length() == 0) return result("0", "没有可指派的客户！");
		return result("200", "成功指派" + content.length() + "个客户！").put("content", content);
	}

	/** The value sent for the search field (vSearchFields) of that name; "" when none is. */
	static String searchValue(JSONObject args, String field) {
		JSONObject searched = args.optJSONObject("vSearchFields");
		JSONArray sent = searched == null ? null : searched.optJSONArray("Fields");
		for (int i = 0; sent != null && i < sent.length(); i++) {
			if (field.equals(sent.optJSONObject(i).optString("FieldName1"))) return sent.optJSONObject(i).optString("SearchValue");
		}
		return "";
	}

	// CustomerRecommendEstate/RecommendEstateAdd(vOwnerRowID, vEstateID): the estate is recommended to the customer (of
	// interest to him until he says otherwise), once; his row shows it in RecommendEstateName.
	JSONObject recommendEstate(JSONObject args, JSONObject emp) throws JSONException {
		JSONObject estate = null;
		for (JSONObject e : table("Estate")) if (e.optString("EstateID").equals(args.optString("vEstateID"))) estate = e;
		if (estate == null) return result("0", "楼盘不存在！");
		if (find("Customer", args) == null) return result("0", "记录不存在或已被删除！");
		for (JSONObject o : table("CustomerRecommendEstate")) {
			if (o.optString("OwnerRowID").equals(args.optString("vOwnerRowID")) && o.optString("EstateID").equals(estate.optString("EstateID"))) return result("0", "已向该客户推荐过" + estate.optString("EstateName") + "！");
		}
		JSONObject r = new JSONObject().put("RecommendID", "N" + nextId++).put("OwnerRowID", args.optString("vOwnerRowID")).put("EstateID", estate.optString("EstateID"))
				.put("EstateName", estate.optString("EstateName")).put("EmpID", emp.optString("EmpID")).put("EmpName", emp.optString("EmpName"))
				.put("EstateNameDesc", estateDesc(estate)).put("RecommendTimeDesc", now())
				.put("FlagInterest", "1").put("FlagEdit", "1");
		table("CustomerRecommendEstate").add(r);
		estatesOfInterest(r.optString("OwnerRowID"));
		return result("200", "推荐成功！").put("content", new JSONArray().put(r));
	}

	// CustomerRecommendEstate/RecommendEstateInterest, …InterestNot, …Delete (vOwnerRowID, vRecommendID): the customer is
	// still interested in the recommended estate (FlagInterest "1"), no longer ("0"), or the recommendation goes.
	JSONObject recommendInterest(String action, JSONObject args) throws JSONException {
		JSONObject r = null;
		for (JSONObject o : table("CustomerRecommendEstate")) {
			if (o.optString("RecommendID").equals(args.optString("vRecommendID")) && o.optString("OwnerRowID").equals(args.optString("vOwnerRowID"))) r = o;
		}
		if (r == null) return result("0", "记录不存在或已被删除！");
		if (action.endsWith("Delete")) table("CustomerRecommendEstate").remove(r);
		else r.put("FlagInterest", action.endsWith("Not") ? "0" : "1");
		estatesOfInterest(r.optString("OwnerRowID"));
		String done = action.endsWith("Delete") ? "已删除该推荐项目！" : action.endsWith("Not") ? "已记下客户对" + r.optString("EstateName") + "不感兴趣！"
				: "已记下客户仍对" + r.optString("EstateName") + "有兴趣！";
		return result("200", done).put("content", new JSONArray().put(r));
	}

	// The customer row's RecommendEstateName: the recommended estates he is interested in.
	private void estatesOfInterest(String ownerRowID) throws JSONException {
		List<String> names = new ArrayList<>();
		for (JSONObject o : table("CustomerRecommendEstate")) {
			if (o.optString("OwnerRowID").equals(ownerRowID) && "1".equals(o.optString("FlagInterest"))) names.add(o.optString("EstateName"));
		}
		update("Customer", new JSONObject().put("vOwnerRowID", ownerRowID), "RecommendEstateName", String.join(" ", names));
	}

	private static String estateDesc(JSONObject estate) {
		return estate.optString("DistrictName") + " " + estate.optString("Address") + " 均价" + estate.optString("AvgPrice") + "元/㎡";
	}

	// CustomerFollow/SetEntity (vJsonData: the follow form, with the customer's OwnerRowID): the follow-up is stored and
	// becomes the customer's last one (LastFollowTime, which the list's 最近跟进 sort reads, and its text and content). The
	// customer list takes the answer as the customer's row: the answer is that row.
	JSONObject saveFollow(JSONObject args, JSONObject emp) throws JSONException {
		JSONObject answer = save("CustomerFollow", args, emp, false);
		JSONObject f = answer.getJSONArray("content").getJSONObject(0);
		JSONObject row = update("Customer", new JSONObject().put("vOwnerRowID", f.optString("OwnerRowID")), "LastFollowTime", f.optString("FollowTime"),
				"LastFollowTimeDesc", f.optString("FollowTime"), "LastFollowContent", f.optString("FollowContent"));
		return "200".equals(row.optString("flag")) ? answer.put("content", row.get("content")) : answer;
	}

	// CustomerLook/SetEntity (vJsonData: OwnerRowID, Feedback, Properties [{Code: PropertyID, Name}], FlagLook; vFiles: the
	// uploaded photos, MediaLabelName their category): the viewing, its properties as the rows 我的带看 shows (List), its
	// photo count (ListCount), and each photo a CustomerLookPhoto row of it.
	JSONObject saveLook(JSONObject args, JSONObject emp) throws JSONException {
		JSONObject answer = save("CustomerLook", args, emp, false);
		JSONObject look = answer.getJSONArray("content").getJSONObject(0);
		JSONArray tags = new JSONArray(look.optString("Properties").isEmpty() ? "[]" : look.optString("Properties")), list = new JSONArray();
		JSONArray files = new JSONArray(look.optString("Files").isEmpty() ? "[]" : look.optString("Files"));
		Set<String> estates = new LinkedHashSet<>();
		for (int i = 0; i < tags.length(); i++) {
			JSONObject p = find("Property", new JSONObject().put("vPropertyID", tags.getJSONObject(i).optString("Code")));
			if (p == null) continue;
			list.put(new JSONObject().put("PropertyID", p.optString("PropertyID")).put("EstateName", p.optString("EstateName")).put("BuildingName", p.optString("BuildingName"))
					.put("RoomNo", p.optString("RoomNo")).put("CountF", p.optString("RoomType")).put("Area", p.optString("AreaDesc"))
					.put("Price", p.optString("PriceDesc") + p.optString("PriceUnitDesc")).put("LookType", "二手房").put("imgUrl", p.optString("imgUrl")));
			estates.add(p.optString("EstateName"));
		}
		for (int i = 0; i < files.length(); i++) {
			JSONObject f = files.getJSONObject(i);
			table("CustomerLookPhoto").add(new JSONObject().put("PhotoID", "N" + nextId++).put("LookID", look.optString("LookID"))
					.put("UrlPhoto", f.optString("MediaUrl")).put("PhotoType", f.optString("MediaLabelName")).put("EmpName", emp.optString("EmpName")));
		}
		int photos = 0;
		for (JSONObject o : table("CustomerLookPhoto")) if (o.optString("LookID").equals(look.optString("LookID"))) photos++;
		look.put("List", list).put("ListCount", "" + photos).put("CountPhoto", "" + photos).put("LookEstateNames", String.join(" ", estates));
		return answer;
	}

	// CustomerReferral/Referral (vJsonData: OwnerRowID, EmpIDTo the colleague picked, ReferralReason): a referral from the
	// logged-in employee to that colleague, 待确认 until he confirms it in his 转介确认. The customer list takes the answer as
	// the customer's row: the answer is that row.
	JSONObject referral(JSONObject args, JSONObject emp) throws JSONException {
		JSONObject data = data(args);
		JSONObject to = find("Employee", new JSONObject().put("vEmpID", data.optString("EmpIDTo")));
		if (to == null) return result("0", "请选择转介给哪位同事！");
		if (to.optString("EmpID").equals(emp.optString("EmpID"))) return result("0", "不能转介给自己！");
		JSONObject customer = find("Customer", new JSONObject().put("vOwnerRowID", data.optString("OwnerRowID")));
		if (customer == null) return result("0", "记录不存在或已被删除！");
		for (JSONObject o : table("CustomerReferral")) {
			if (o.optString("OwnerRowID").equals(data.optString("OwnerRowID")) && "0".equals(o.optString("FlagComfirm"))) return result("0", "该客户已有待确认的转介！");
		}
		args.put("vJsonData", data.put("EmpNameTo", to.optString("EmpName")).put("DeptNameTo", to.optString("DeptName")));
		return save("CustomerReferral", args, emp, true).put("content", new JSONArray().put(customer));
	}

	// Customer/MatchToProperty(vOwnerRowID): the properties that suit the customer; Property/MatchToCustomer(vPropertyID):
	// the customers the property suits, those that have an agent (the row pushes a cooperation message to him).
	JSONObject match(String controller, JSONObject args) throws JSONException {
		boolean toProperty = "Customer".equals(controller);
		JSONObject self = find(controller, args);
		if (self == null) return result("0", "记录不存在或已被删除！");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject o : table(toProperty ? "Property" : "Customer")) {
			if (suits(toProperty ? self : o, toProperty ? o : self) && (toProperty || !o.optString("EmpID").isEmpty())) rows.add(o);
		}
		return paged(rows, args, System.currentTimeMillis());
	}

	// A customer suits a property of his trade (求购: 出售, 求租: 出租) whose price and area lie in the ranges he gives
	// ("400-550万", "80-100㎡"; one figure is a ceiling of the price and a floor of the area). A 租售 property's price is its sale price.
	private static boolean suits(JSONObject customer, JSONObject property) {
		String trade = customer.optString("Trade").replace("求购", "出售").replace("求租", "出租");
		String of = property.optString("Trade");
		return (of.equals(trade) || "租售".equals(of) && trade.equals("出售")) && within(property.optString("Price"), customer.optString("Price"), true)
				&& within(property.optString("Area"), customer.optString("Area"), false);
	}

	private static boolean within(String value, String range, boolean ceiling) {
		List<Double> ends = new ArrayList<>();
		for (Matcher m = Pattern.compile("\\d+(\\.\\d+)?").matcher(range); m.find(); ) ends.add(Double.parseDouble(m.group()));
		if (ends.isEmpty()) return true;
		double v;
		try {
			v = Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return false;
		}
		if (ends.size() == 1) return ceiling ? v <= ends.get(0) : v >= ends.get(0);
		return v >= ends.get(0) && v <= ends.get(1);
	}

	// Customer/ReadListForCustomerBehavior(vCustID) (客户行为): what the customer did with the listings (CustomerBehavior: BrowseType
	// 浏览房源/收藏房源, PropertyID, BrowseTime), the latest first, each row showing that property as it is now, its button opening it.
	JSONObject behaviours(JSONObject args) throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject b : table("CustomerBehavior")) {
			JSONObject p = find("Property", new JSONObject().put("vPropertyID", b.optString("PropertyID")));
			if (p == null || !b.optString("CustID").equals(args.optString("vCustID"))) continue;
			rows.add(new JSONObject(b.toString()).put("BrowseCaption", b.optString("BrowseType") + "：" + p.optString("Caption") + " " + p.optString("PropertyNo"))
					.put("BrowseInfoDesc", p.optString("EstateName")).put("DistrictDesc", p.optString("DistrictNameDesc")).put("BrowseArea", p.optString("AreaDesc"))
					.put("BrowsePrice", p.optString("PriceDesc") + p.optString("PriceUnitDesc")).put("ActionText", "查看房源").put("Action", "LinkToProperty")
					.put("ActionObjID", p.optString("PropertyID")));
		}
		rows.sort((a, b) -> b.optString("BrowseTime").compareTo(a.optString("BrowseTime")));
		return paged(rows, args, System.currentTimeMillis());
	}

	// Property/ReadListForLook(vSearchFields): the properties found, as the tags of a viewing form take them (Code, Name).
	JSONObject propertiesForLook(JSONObject args) throws JSONException {
		JSONArray rows = new JSONArray();
		for (JSONObject p : filter("Property", args, null)) {
			rows.put(new JSONObject().put("Code", p.optString("PropertyID")).put("Name", p.optString("Caption")).put("PropertyID", p.optString("PropertyID")));
		}
		return result("200", "").put("content", new JSONObject().put("Rows", rows));
	}

	// Property/ReadListOfOwner(vPropertyID, vContactRowID): the properties that have a contact with that row's
	// number; without a row, those that have a contact of the same name as the property's own contacts.
	JSONObject listOfOwner(JSONObject args) throws JSONException {
		String row = args.optString("vContactRowID"), field = row.isEmpty() ? "ContactName" : "ContactNo";
		Set<String> wanted = new HashSet<>(), ids = new HashSet<>();
		for (JSONObject c : table("PropertyContact")) {
			if (row.isEmpty() ? c.optString("PropertyID").equals(args.optString("vPropertyID")) : c.optString("RowID").equals(row)) wanted.add(c.optString(field));
		}
		for (JSONObject c : table("PropertyContact")) if (wanted.contains(c.optString(field))) ids.add(c.optString("PropertyID"));
		JSONArray content = new JSONArray();
		for (JSONObject r : table("Property")) if (ids.contains(r.optString("PropertyID"))) content.put(r);
		return onePage(content);
	}

	// Property/ReadListForMerge(vPropertyID): the properties of the same estate, the ones to merge it with.
	JSONObject listForMerge(String controller, String action, JSONObject args, JSONObject layout) throws JSONException {
		JSONObject self = find(tableName(controller), args);
		JSONObject byEstate = new JSONObject().put("vEstateID", self == null ? "-" : self.optString("EstateID")).put("vPageAttribute", args.opt("vPageAttribute"));
		return list(controller, action, byEstate, layout);
	}

	// Property/ReadListForCrossLayerMerge(vPropertyID) (跨层合并): the rooms of its building to pick across floors, one row ("_null")
	// per floor (RoomNo without its last two digits), top floor first; the rooms merged with it are shaded.
	JSONObject crossLayerRooms(JSONObject args) throws JSONException {
		JSONObject self = find("Property", new JSONObject().put("vPropertyID", args.optString("vPropertyID")));
		if (self == null) return result("0", "记录不存在或已被删除！");
		String group = self.optString("MergeGroup");
		Map<String, JSONArray> floors = new java.util.TreeMap<>((a, b) -> toInt(b) - toInt(a));
		int rowMaxCount = 0;
		for (JSONObject p : table("Property")) {
			if (!p.optString("EstateID").equals(self.optString("EstateID")) || !p.optString("BuildingName").equals(self.optString("BuildingName"))) continue;
			String room = p.optString("RoomNo"), floor = room.length() > 2 ? room.substring(0, room.length() - 2) : "0";
			boolean merged = !group.isEmpty() && group.equals(p.optString("MergeGroup"));
			JSONObject cell = new JSONObject().put("PropertyID", p.optString("PropertyID")).put("RoomNo", room).put("Area", p.optString("AreaDesc"))
					.put("FlagSelected", "0").put("FlagTrashed", "0").put("RoomColor", merged ? "#BBDEFB" : "#FFFFFF").put("RoomTColor", "#333333");
			JSONArray row = floors.computeIfAbsent(floor, k -> new JSONArray()).put(cell);
			rowMaxCount = Math.max(rowMaxCount, row.length());
		}
		JSONArray rooms = new JSONArray();
		for (JSONArray row : floors.values()) rooms.put(new JSONObject().put("_null", row));
		return result("200", "").put("content", new JSONObject().put("RowMaxCount", "" + rowMaxCount).put("CellWidth", "80").put("CellHeight", "64").put("Rooms", rooms));
	}

	// Property/PropertyMerge(vPropertyIDs "'P1','P2'", vFlagAction): FlagMerged "1" (merged) or "0" on each. Merged ones are one group
	// (MergeGroup; with the groups they were in); a cancelled one leaves its group, and one left alone in a group is merged no more.
	JSONObject merge(JSONObject args) throws JSONException {
		List<String> ids = Arrays.asList(args.optString("vPropertyIDs").replace("'", "").split(","));
		boolean merged = "1".equals(args.optString("vFlagAction"));
		Set<String> joined = new HashSet<>();
		for (JSONObject r : table("Property")) if (ids.contains(r.optString("PropertyID")) && !r.optString("MergeGroup").isEmpty()) joined.add(r.optString("MergeGroup"));
		String group = "M" + nextId++;
		JSONArray content = new JSONArray();
		Map<String, Integer> sizes = new HashMap<>();
		for (JSONObject r : table("Property")) {
			boolean chosen = ids.contains(r.optString("PropertyID"));
			if (merged && (chosen || joined.contains(r.optString("MergeGroup")))) r.put("MergeGroup", group);
			if (chosen && !merged) r.put("MergeGroup", "");
			if (chosen) content.put(r.put("FlagMerged", args.optString("vFlagAction")));
			if (!r.optString("MergeGroup").isEmpty()) sizes.merge(r.optString("MergeGroup"), 1, Integer::sum);
		}
		for (JSONObject r : table("Property")) if (sizes.getOrDefault(r.optString("MergeGroup"), 0) == 1) r.put("MergeGroup", "").put("FlagMerged", "0");
		return result("200", content.length() == 0 ? "没有选中的房源！" : "操作成功！").put("content", content);
	}

	// Property/ReadMergeList(vPropertyID) (合并房源): the properties merged with it, as the property list shows them.
	JSONObject mergeList(JSONObject args) throws JSONException {
		return paged(mergedWith(args.optString("vPropertyID")), args, System.currentTimeMillis());
	}

	// The other properties of the property's MergeGroup.
	private List<JSONObject> mergedWith(String propertyID) throws JSONException {
		JSONObject self = find("Property", new JSONObject().put("vPropertyID", propertyID));
		String group = self == null ? "" : self.optString("MergeGroup");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject r : table("Property")) if (!group.isEmpty() && r != self && group.equals(r.optString("MergeGroup"))) rows.add(r);
		return rows;
	}

	// Property/PropertyTran(vJsonData {FromEmpID, ToEmpID}): every property of the one agent goes to the other.
	JSONObject tran(JSONObject args) throws JSONException {
		JSONObject data = data(args), to = find("Employee", new JSONObject().put("vEmpID", data.optString("ToEmpID")));
		if (to == null) return result("0", "新经纪人不存在！");
		int n = 0;
		for (JSONObject r : table("Property")) {
			if (!r.optString("EmpID").equals(data.optString("FromEmpID"))) continue;
			r.put("EmpID", to.optString("EmpID")).put("EmpName", to.optString("EmpName"));
			n++;
		}
		return result("200", "指派成功！").put("content", "已将 " + n + " 套房源指派给" + to.optString("EmpName"));
	}

	// A record filed for a property (a follow-up, real look, 踩盘, trust, sign-back, commission, report, a contact's edit, a
	// listing): stored as save() does, with what its lists read of the property (PropertyDesc, Trade, …) and its photos (vFiles)
	// where its screens look for them; the property's own fields follow it (last follow-up, photos, contacts, Published).
	// asRow: it was saved from the property's row in a list, which takes the answer as the row: the answer is the property's row.
	JSONObject fileForProperty(String table, boolean asRow, JSONObject args, JSONObject emp) throws JSONException {
		JSONObject before = table.equals("PropertyContact") ? find(table, new JSONObject().put("vRowID", data(args).optString("RowID"))) : null;
		before = before == null ? null : new JSONObject(before.toString());	// the contact as it was, for its 联系人记录
		JSONObject answer = save(table, args, emp, false);
		JSONObject r = answer.getJSONArray("content").getJSONObject(0);
		JSONObject p = find("Property", new JSONObject().put("vPropertyID", r.optString("PropertyID")));
		if (p == null) return answer;
		List<JSONObject> photos = new ArrayList<>();
		JSONArray files = r.optString("Files").startsWith("[") ? new JSONArray(r.optString("Files")) : new JSONArray();
		for (int i = 0; i < files.length(); i++) {
			JSONObject f = files.getJSONObject(i);
			photos.add(new JSONObject().put("UrlPhoto", f.optString("MediaUrl")).put("PhotoType", f.optString("MediaLabelName")).put("ImageType", f.optString("MediaLabelName"))
					.put("MediaTypeID", f.optString("MediaTypeID")).put("EmpName", emp.optString("EmpName")));
		}
		if (!photos.isEmpty()) r.put("PhotoCountDesc", photos.size() + "张");
		if (table.equals("PropertyPublish")) {
			orElse(r, "PropertyDesc", p.optString("SubCaption"));
			String unit = "出租".equals(r.optString("Trade")) ? "元/月" : "万";	// its trade's (a 租售 property's price is its sale price)
			orElse(r, "PriceDesc", r.optString("PublishPrice").isEmpty() && unit.equals(p.optString("PriceUnitDesc")) ? p.optString("PriceDesc") : r.optString("PublishPrice"));
			orElse(r, "PriceUnitDesc", unit);
			for (String k : new String[]{"EstateName", "DistrictNameDesc", "Tags", "Trade"}) orElse(r, k, p.optString(k));
		}
		orElse(r, "PropertyDesc", p.optString("Caption"));
		switch (table) {
			case "PropertyFollow":	// a new one first, as the follow-up lists show them (the newest first)
				if (answer.optString("Notification").endsWith("New") && table(table).remove(r)) table(table).add(0, r);
				p.put("LastFollowContent", r.optString("FollowContent")).put("LastFollowDateDesc", r.optString("FollowDateDesc")).put("LastFollowDate", r.optString("FollowTime"));
				break;
			case "RealLook":	// each photo of a real look is a photo of the property, to audit (the first one, its default when it has none)
				boolean hasDefault = false;
				for (JSONObject o : table("PropertyRealLook")) hasDefault |= o.optString("PropertyID").equals(p.optString("PropertyID")) && "1".equals(o.optString("FlagDefault"));
				for (JSONObject photo : photos) {
					table("PropertyRealLook").add(photo.put("PhotoID", "N" + nextId++).put("RealLookID", r.optString("RealLookID")).put("PropertyID", p.optString("PropertyID"))
							.put("EmpID", emp.optString("EmpID")).put("PhotoSourceFrom", "Property").put("RightDelete", "1").put("FlagDefault", hasDefault ? "0" : "1").put("FlagAudit", "0"));
					hasDefault = true;
				}
				r.put("RealLookCategoryAndDateDesc", r.optString("RealLookCategory") + " " + r.optString("RealLookTime"));
				if (photos.isEmpty()) r.put("Status", "无照片").put("StatusColor", "#9E9E9E");
				refreshPhotos();
				break;
			case "PropertyKnownByEmployee": case "PropertyPropertyReport":	// a 踩盘 or report keeps its photos, as its photo page shows them
				r.put("Pics", new JSONArray(photos).toString().replace("\\/", "/"));
				break;
			case "PropertyTrust": case "PropertySignBack":	// their photos are listed by ReadPhotoList(vTrustID) from <table>Photo
				for (JSONObject photo : photos) table(table + "Photo").add(photo.put("PhotoID", "N" + nextId++).put("TrustID", r.optString(key(table))));
				orElse(r, "Trade", p.optString("Trade"));
				orElse(r, "AreaDesc", p.optString("AreaDesc"));
				orElse(r, "PriceDesc", p.optString("PriceDesc") + p.optString("PriceUnitDesc"));
				if (table.equals("PropertyTrust") && !r.optString("TrustEndDate").isEmpty()) r.put("DateFromDesc", r.optString("TrustDateDesc").split(" ")[0] + "至" + r.optString("TrustEndDate"));
				break;
			case "PropertyCommission":
				r.put("CommissionTypeDesc", r.optString("CommissionType") + " " + r.optString("Ratio") + "%");
				orElse(r, "Trade", p.optString("Trade"));
				break;
			case "PropertyContact":
				contactsChanged(p);
				contactLogged(p.optString("PropertyID"), before, r, emp);
				break;
			case "PropertyPublish":	// the photos picked (vFiles: ImageName, ImageType, FlagDefault, …) fill its photo row; the default one is its row's picture
				JSONArray picked = args.optJSONArray("vFiles") == null ? new JSONArray() : args.getJSONArray("vFiles");
				r.put("photo", picked.toString().replace("\\/", "/")).put("PhotoCountDesc", picked.length() == 0 ? "" : picked.length() + "张").put("DefaultPhotoUrl", "");
				for (int i = 0; i < picked.length(); i++) if ("1".equals(picked.getJSONObject(i).optString("FlagDefault"))) r.put("DefaultPhotoUrl", picked.getJSONObject(i).optString("ImageName"));
				published(p.optString("PropertyID"));
				break;
		}
		return asRow ? result("200", answer.optString("description")).put("content", new JSONArray().put(p)) : answer;
	}

	// Sets the field of the record when it is empty (a form sends every field of its table, most of them empty).
	private static void orElse(JSONObject r, String field, String value) throws JSONException {
		if (r.optString(field).isEmpty()) r.put(field, value);
	}

	// A property's photo fields follow its photos (PropertyRealLook): Pics, the detail page's carousel (the default photo first),
	// PhotoCountDesc and imgUrl, the default photo that its list row shows. Addresses in JSON text keep their "/" unescaped, as
	// the data files write them, so that answers name the port in use.
	void refreshPhotos() throws JSONException {
		for (JSONObject p : table("Property")) {
			List<JSONObject> pics = new ArrayList<>();
			String img = "";
			for (JSONObject photo : table("PropertyRealLook")) {
				if (!photo.optString("PropertyID").equals(p.optString("PropertyID")) || photo.optString("UrlPhoto").isEmpty() && photo.optString("MediaUrl").isEmpty()) continue;
				JSONObject pic = new JSONObject().put("imgUrl", photo.optString("UrlPhoto")).put("ImageType", photo.optString("PhotoType"))
						.put("MediaTypeID", photo.optString("MediaTypeID")).put("MediaUrl", photo.optString("MediaUrl")).put("EmpName", photo.optString("EmpName"));
				boolean isDefault = "1".equals(photo.optString("FlagDefault"));
				if (isDefault) img = photo.optString("UrlPhoto");
				pics.add(isDefault ? 0 : pics.size(), pic);
			}
			p.put("Pics", new JSONArray(pics).toString().replace("\\/", "/")).put("PhotoCountDesc", pics.size() + "张").put("imgUrl", img);
		}
	}

	// The flags of a property that follow from it and from the employee asking: FlagSaleAndRent its trade 租售, which one that may be
	// published (RightPublish) may also be published for sale or for rent at once (RightPS, RightPR); FlagFollowRange its merge with
	// other listings (MergeGroup), whose follow-ups its 全部盘源跟进 lists; a 总经理's 总经理推荐 or its cancel (FlagRecommendByGMSet,
	// FlagRecommendByGMCancel), by whether it is recommended so now (FlagRecommendByGM).
	void refreshFlags(JSONObject emp) throws JSONException {
		JSONObject e = find("Employee", new JSONObject().put("vEmpID", emp.optString("EmpID")));
		boolean gm = e != null && "总经理".equals(e.optString("RoleName"));
		for (JSONObject p : table("Property")) {
			boolean both = "租售".equals(p.optString("Trade")), publish = both && "1".equals(p.optString("RightPublish")), byGM = "1".equals(p.optString("FlagRecommendByGM"));
			p.put("FlagSaleAndRent", both ? "1" : "0").put("RightPS", publish ? "1" : "0").put("RightPR", publish ? "1" : "0")
					.put("FlagFollowRange", p.optString("MergeGroup").isEmpty() ? "0" : "1")
					.put("FlagRecommendByGMSet", gm && !byGM ? "1" : "0").put("FlagRecommendByGMCancel", gm && byGM ? "1" : "0");
		}
	}

	// PropertyFollow/ReadListForSpecialProperty(vPropertyID, vFilterPropertyID): 本盘跟进 (vFilterPropertyID) the follow-ups of that
	// property; 全部盘源跟进 (none) those of the listings merged with it (its MergeGroup) too.
	JSONObject followsOfListings(JSONObject args) throws JSONException {
		Set<String> ids = new HashSet<>(Arrays.asList(args.optString("vPropertyID")));
		for (JSONObject p : mergedWith(args.optString("vPropertyID"))) ids.add(p.optString("PropertyID"));
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject f : filter("PropertyFollow", args, "PropertyID")) if (ids.contains(f.optString("PropertyID"))) rows.add(f);
		return paged(rows, args, System.currentTimeMillis());
	}

	// PropertyRealLook/ReadPhotoListForPublish(vPropertyID) (放盘's 选择照片): its photos that are pictures, not a VR tour, video or
	// panorama page (MediaUrl), which has none to go with a listing.
	JSONObject picturesForPublish(JSONObject args) throws JSONException {
		List<JSONObject> rows = filter("PropertyRealLook", args, null);
		rows.removeIf(r -> r.optString("UrlPhoto").isEmpty() || !r.optString("MediaUrl").isEmpty());
		return paged(rows, args, System.currentTimeMillis());
	}

	// PropertyRealLook/SetDefaultPhoto(vPropertyID, vPhotoID): that photo is the property's default (FlagDefault), its other photos not.
	JSONObject setDefaultPhoto(JSONObject args) throws JSONException {
		JSONObject photo = find("PropertyRealLook", new JSONObject().put("vPhotoID", args.optString("vPhotoID")));
		if (photo == null) return result("0", "记录不存在或已被删除！");
		for (JSONObject o : table("PropertyRealLook")) if (o.optString("PropertyID").equals(photo.optString("PropertyID"))) o.put("FlagDefault", o == photo ? "1" : "0");
		refreshPhotos();
		return result("200", "已设为默认图片！").put("content", new JSONArray().put(photo));
	}

	// The photo pages: a form (layout) whose photo field Pics lists the photos of the record the call names, with its property (PropertyDesc).
	// PropertyRealLook/GetLayoutOfPhotoBrowse and GetLayoutOfCommonBrowse (vLinkID): the photo it names (vFlagRealLook "1": it names a
	// real look), else the real look's; GetLayoutOfAudit (vRealLookID): the real look's, with their audit states (FlagAudit);
	// Property/GetLayoutOfPhotoBrowse (vSourceID): the report's.
	JSONObject photoPage(String controller, JSONObject args, JSONObject layout) throws JSONException {
		JSONObject record;
		JSONArray pics = new JSONArray();
		if (controller.equals("Property")) {
			record = find("PropertyPropertyReport", new JSONObject().put("vRowID", args.optString("vSourceID")));
			if (record != null && record.optString("Pics").startsWith("[")) pics = new JSONArray(record.optString("Pics"));
		} else {
			String id = args.optString("vRealLookID", args.optString("vLinkID"));
			record = "1".equals(args.optString("vFlagRealLook")) ? null : find("PropertyRealLook", new JSONObject().put("vPhotoID", id));
			if (record != null) pics.put(new JSONObject(record.toString()).put("ImageType", record.optString("PhotoType")));
			else record = find("RealLook", new JSONObject().put("vRealLookID", id));
			for (JSONObject o : table("PropertyRealLook")) {
				if (record != null && !id.isEmpty() && o.optString("RealLookID").equals(id)) pics.put(new JSONObject(o.toString()).put("ImageType", o.optString("PhotoType")));
			}
		}
		if (record == null) return result("0", "记录不存在或已被删除！");
		JSONObject shown = new JSONObject(record.toString()).put("Pics", pics.toString().replace("\\/", "/"));
		orElse(shown, "PropertyDesc", named(record, "Property", "Caption"));
		return result("200", "").put("content", form(tableName(controller), "", shown, layout, false));
	}

	// Property/SetEntity (the edit form, 交易调整, a new property's form): stored as save() does; the texts its row shows follow what was
	// saved (Caption, PriceDesc, …, its estate's EstateID and district), and a new property or a changed Status goes to its 状态记录
	// (PropertyStatusHistory). A new property's owner (业主, 业主电话: OwnerName, OwnerTel) is its first contact; a number that is
	// none is refused.
	JSONObject saveProperty(JSONObject args, JSONObject emp) throws JSONException {
		JSONObject data = data(args);
		String id = data.optString("PropertyID");
		JSONObject old = id.isEmpty() ? null : find("Property", new JSONObject().put("vPropertyID", id));
		String oldStatus = old == null ? "" : old.optString("Status"), oldCategory = old == null ? "" : old.optString("PropertyCategory");
		JSONObject checked = old == null ? validateContact(args) : null;
		if (checked != null && !"200".equals(checked.optString("flag"))) return checked;
		JSONObject answer = save("Property", args, emp, false);
		JSONObject p = answer.getJSONArray("content").getJSONObject(0);
		for (JSONObject e : table("Estate")) {
			if (!e.optString("EstateName").equals(p.optString("EstateName"))) continue;
			p.put("EstateID", e.optString("EstateID")).put("DistrictName", e.optString("DistrictName")).put("DistrictNameDesc", e.optString("DistrictName") + " " + e.optString("AreaName"));
			for (JSONObject b : table("EstateBuilding")) if (b.optString("EstateID").equals(e.optString("EstateID")) && b.optString("BuildingName").equals(p.optString("BuildingName"))) p.put("BuildingID", b.optString("BuildingID"));
		}
		String area = p.optString("Area").isEmpty() ? "" : p.optString("Area") + "㎡";
		p.put("Caption", p.optString("EstateName") + " " + p.optString("BuildingName") + p.optString("RoomNo")).put("SubCaption", (p.optString("RoomType") + " " + area).trim())
				.put("EstateNameDesc", (p.optString("EstateName") + " " + p.optString("RoomType")).trim()).put("PriceDesc", p.optString("Price"))
				.put("PriceUnitDesc", "出租".equals(p.optString("Trade")) ? "元/月" : "万").put("AreaDesc", area);
		if (old == null || !oldStatus.equals(p.optString("Status"))) {
			String tran = old == null ? "新增" : ("潜在盘".equals(oldCategory) ? "潜在" : "活跃") + "转" + ("潜在盘".equals(p.optString("PropertyCategory")) ? "潜在" : "活跃");
			table("PropertyStatusHistory").add(new JSONObject().put("RowID", "N" + nextId++).put("PropertyID", p.optString("PropertyID")).put("TranDesc", tran)
					.put("StatusNameOld", oldStatus).put("StatusNameNew", p.optString("Status")).put("Remark", old == null ? "新增房源" : data.optString("StatusAdjustRemark"))
					.put("ModDateDesc", now()).put("EmpID", emp.optString("EmpID")).put("EmpName", emp.optString("EmpName")));
		}
		if (old == null && !p.optString("OwnerTel").isEmpty()) {
			String no = p.optString("OwnerTel");
			table("PropertyContact").add(new JSONObject().put("RowID", "N" + nextId++).put("PropertyID", p.optString("PropertyID")).put("ContactName", p.optString("OwnerName"))
					.put("ContactNo", no).put("ContactNoDesc", masked(no)).put("ModDateDesc", now())
					.put("PropertyDesc", p.optString("Caption")).put("FlagPhone", "1").put("FlagChoiceDialType", "1").put("FlagDisplay", "1"));
			contactsChanged(p);
			contactLogged(p.optString("PropertyID"), null, table("PropertyContact").get(table("PropertyContact").size() - 1), emp);
		}
		return answer;
	}

	// PropertyKey/KeyBorrow, KeyReturn, KeyRecycle, KeyRecycleForce (vKeyID) move the key between 钥匙箱, 借出 (to the employee) and
	// 已回收; the flags its menu reads follow. Propertykey/KeyDelete removes it, answering no row (the list reloads).
	JSONObject keyAction(String action, JSONObject args, JSONObject emp) throws JSONException {
		JSONObject k = find("PropertyKey", new JSONObject().put("vKeyID", args.optString("vKeyID")));
		if (k == null) return result("0", "记录不存在或已被删除！");
		if (!"1".equals(k.optString("Flag" + action.substring(3)))) return result("0", "该钥匙当前不能" + (action.equals("KeyDelete") ? "删除" : "办理此操作") + "！");
		if (action.equals("KeyDelete")) {
			table("PropertyKey").remove(k);
			return result("200", "删除成功！").put("content", new JSONArray());
		}
		String now = now();
		boolean borrowed = action.equals("KeyBorrow"), inBox = action.equals("KeyReturn");
		if (borrowed) k.put("Status", "借出").put("StatusDesc", "借出：" + emp.optString("EmpName")).put("BorrowEmpID", emp.optString("EmpID")).put("BorrowTimeDesc", now);
		else if (inBox) k.put("Status", "钥匙箱").put("StatusDesc", "在钥匙箱").put("BorrowEmpID", "").put("BorrowTimeDesc", "");
		else k.put("Status", "已回收").put("StatusDesc", "已回收（业主取回）").put("RecycleTimeDesc", now);
		k.put("FlagBorrow", inBox ? "1" : "0").put("FlagReturn", borrowed ? "1" : "0").put("FlagRecycle", inBox ? "1" : "0")
				.put("FlagRecycleForce", borrowed ? "1" : "0").put("FlagDelete", borrowed ? "0" : "1");
		return result("200", (borrowed ? "借钥" : inBox ? "还钥" : "回收") + "成功！").put("content", new JSONArray().put(k));
	}

	// An action done once on a record (租户已搬走, 撤销 of a commission): update() of its fields (name, value, …), refused when the
	// record has the first one's value already.
	JSONObject updateOnce(String table, JSONObject args, String refusal, String... fields) throws JSONException {
		JSONObject r = find(table, args);
		if (r != null && r.optString(fields[0]).equals(fields[1])) return result("0", refusal);
		return update(table, args, fields);
	}

	// PropertyContact/BrowseContact(vPropertyID) (查看号码): the property's numbers are shown in full in the contact list of the employee
	// who asked (logged in PropertyContactBrowseLog, newest first, with the contacts looked at: 联系人查看); the records, and so the forms
	// and everyone else, keep them masked.
	JSONObject browseContacts(JSONObject args, JSONObject emp) throws JSONException {
		JSONArray content = new JSONArray();
		List<String> seen = new ArrayList<>();
		for (JSONObject c : table("PropertyContact")) {
			if (!c.optString("PropertyID").equals(args.optString("vPropertyID"))) continue;
			content.put(new JSONObject(c.toString()).put("ContactNoDesc", c.optString("ContactNo")));
			seen.add(c.optString("ContactName") + " " + masked(c.optString("ContactNo")));
		}
		if (content.length() == 0) return result("0", "该房源没有联系方式！");
		String now = now();
		table("PropertyContactBrowseLog").add(0, new JSONObject().put("RowID", "N" + nextId++).put("PropertyID", args.optString("vPropertyID")).put("EmpID", emp.optString("EmpID"))
				.put("EmpName", emp.optString("EmpName")).put("BrowseTimeDesc", now).put("LogTimeDesc", now).put("LogContent", "查看号码：" + String.join("，", seen)));
		return result("200", "已显示完整号码！").put("content", content);
	}

	// A contact added or edited leaves a row in PropertyContactHistory (联系人记录, newest first): when, what changed (联系人：林先生→林老板,
	// the numbers masked) and who.
	private void contactLogged(String propertyID, JSONObject was, JSONObject c, JSONObject emp) throws JSONException {
		List<String> changes = new ArrayList<>();
		for (String[] f : new String[][]{{"ContactName", "联系人"}, {"ContactNo", "电话"}}) {
			String from = was == null ? "" : was.optString(f[0]), to = c.optString(f[0]);
			if (f[0].equals("ContactNo")) {
				from = masked(from);
				to = masked(to);
			}
			if (was == null) changes.add(f[1] + "：" + to);
			else if (!from.equals(to)) changes.add((changes.isEmpty() && f[0].equals("ContactNo") ? c.optString("ContactName") + " " : "") + f[1] + "：" + from + "→" + to);
		}
		if (changes.isEmpty()) return;
		table("PropertyContactHistory").add(0, new JSONObject().put("RowID", "N" + nextId++).put("PropertyID", propertyID).put("ContactRowID", c.optString("RowID"))
				.put("LogType", was == null ? "新增联系人" : "修改联系人").put("LogTimeDesc", now()).put("LogContent", String.join("，", changes))
				.put("EmpID", emp.optString("EmpID")).put("EmpName", emp.optString("EmpName")));
	}

	// PropertyContact/ReadListForPropertyTelLog(vPropertyID) (操作日志): what was done with the property's numbers, the latest first: looked
	// at (PropertyContactBrowseLog), called (its calls in CallLog) and added or edited (PropertyContactHistory).
	JSONObject telLog(JSONObject args) throws JSONException {
		String id = args.optString("vPropertyID");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject r : table("PropertyContactBrowseLog")) if (r.optString("PropertyID").equals(id)) rows.add(telLogRow(r, "查看号码", r.optString("LogTimeDesc"), r.optString("LogContent").replaceFirst("^查看号码：", "")));
		for (JSONObject r : table("CallLog")) {
			if ("Property".equals(r.optString("RefTable")) && r.optString("RefID").equals(id)) rows.add(telLogRow(r, "拨打电话", r.optString("CallTimeDesc"),
					r.optString("CustName") + " " + masked(r.optString("CallTel")) + " 通话" + r.optString("CallHours")));
		}
		for (JSONObject r : table("PropertyContactHistory")) if (r.optString("PropertyID").equals(id)) rows.add(telLogRow(r, r.optString("LogType"), r.optString("LogTimeDesc"), r.optString("LogContent")));
		rows.sort((a, b) -> a.optString("OptTimeDesc").equals(b.optString("OptTimeDesc")) ? b.optInt("Seq") - a.optInt("Seq") : b.optString("OptTimeDesc").compareTo(a.optString("OptTimeDesc")));
		return paged(rows, args, System.currentTimeMillis());
	}

	// A row of 操作日志; Seq, the number of its record's key, orders the ones of the same minute as they were made.
	private JSONObject telLogRow(JSONObject r, String type, String time, String content) throws JSONException {
		return new JSONObject().put("RowID", "N" + nextId++).put("OptType", type).put("OptTimeDesc", time).put("OptContent", content)
				.put("EmpID", r.optString("EmpID")).put("EmpName", r.optString("EmpName")).put("Seq", toInt(first(r, "RowID", "CallID").replaceAll("\\D", "")));
	}

	// PropertyMaintaintorList/ReadListForSpecialProperty(vPropertyID) (维护人): the people its records name: its agent (维护人), who got its
	// key that is not taken back (钥匙人), took its trust (委托人) or its photos (实勘人), each once a role, with that record's date (a
	// photo's: its real look's). The list's form (content) carries them as its Rows.
	JSONObject maintainers(JSONObject args) throws JSONException {
		JSONObject p = find("Property", new JSONObject().put("vPropertyID", args.optString("vPropertyID")));
		Map<String, JSONObject> rows = new LinkedHashMap<>();
		String id = p == null ? "-" : p.optString("PropertyID");
		if (p != null) maintainer(rows, p, "维护人", p.optString("EmpID"), p.optString("EmpName"), p.optString("LastFollowDate"));
		for (JSONObject k : table("PropertyKey")) {
			if (k.optString("PropertyID").equals(id) && !"已回收".equals(k.optString("Status"))) maintainer(rows, p, "钥匙人", k.optString("EmpID"), first(k, "EmpName", "EmpNameDesc"), k.optString("GetKeyDate"));
		}
		for (JSONObject t : table("PropertyTrust")) if (t.optString("PropertyID").equals(id)) maintainer(rows, p, "委托人", t.optString("EmpID"), t.optString("EmpName"), t.optString("TrustDateDesc"));
		for (JSONObject r : table("PropertyRealLook")) if (r.optString("PropertyID").equals(id)) maintainer(rows, p, "实勘人", r.optString("EmpID"), r.optString("EmpName"), r.optString("ModDateDesc", named(r, "RealLook", "RealLookTime")));
		JSONObject answer = paged(new ArrayList<>(rows.values()), args, System.currentTimeMillis());
		return answer.put("content", new JSONObject().put("FormTitle", "维护人").put("ActionRouters", new JSONArray()).put("Rows", answer.get("content")));
	}

	private static void maintainer(Map<String, JSONObject> rows, JSONObject p, String type, String empID, String empName, String date) throws JSONException {
		if (empName.isEmpty() || rows.containsKey(type + empName)) return;
		rows.put(type + empName, new JSONObject().put("RowID", p.optString("PropertyID") + "-" + rows.size()).put("PropertyID", p.optString("PropertyID"))
				.put("MaintaintorType", type).put("EmpID", empID).put("EmpName", empName).put("Trade", p.optString("Trade")).put("ModDateDesc", date));
	}

	// PropertyContact/ReadListForSpecialProperty: the contact list as list() answers it, the numbers in full for an employee who has
	// asked for them (查看号码).
	JSONObject contactList(JSONObject answer, JSONObject args, JSONObject emp) throws JSONException {
		boolean shown = false;
		for (JSONObject r : table("PropertyContactBrowseLog")) shown |= r.optString("PropertyID").equals(args.optString("vPropertyID")) && r.optString("EmpID").equals(emp.optString("EmpID"));
		JSONArray rows = answer.optJSONArray("content");
		for (int i = 0; shown && rows != null && i < rows.length(); i++) {
			JSONObject c = rows.getJSONObject(i);
			rows.put(i, new JSONObject(c.toString()).put("ContactNoDesc", c.optString("ContactNo")));
		}
		return answer;
	}

	// A property's ContactNo (the numbers its call button offers) and ContactNoDisp (its row's first contact, masked) follow its contacts.
	private void contactsChanged(JSONObject p) throws JSONException {
		JSONArray numbers = new JSONArray();
		String shown = "";
		for (JSONObject c : table("PropertyContact")) {
			if (!c.optString("PropertyID").equals(p.optString("PropertyID"))) continue;
			String no = c.optString("ContactNo");
			numbers.put(new JSONObject().put("RefTable", "Property").put("RefID", p.optString("PropertyID")).put("RowID", c.optString("RowID"))
					.put("CustName", c.optString("ContactName")).put("Code", no).put("Name", c.optString("ContactName") + " " + no));
			if (shown.isEmpty()) shown = c.optString("ContactName") + " " + masked(no);
		}
		p.put("ContactNo", numbers.toString()).put("ContactNoDisp", shown);
	}

	// A number as lists show it before 查看号码: 137****0001.
	private static String masked(String no) {
		return no.length() > 7 ? no.substring(0, 3) + "****" + no.substring(no.length() - 4) : no;
	}

	// Property/GetLayoutOfTelReport(vPropertyID, vRowID): the report form of that contact row, naming the row and its number
	// (ContactRowID, ContactNo, shown masked); it is filed by Property/TelReportApply.
	JSONObject telReportForm(JSONObject args, JSONObject layout) throws JSONException {
		JSONObject c = find("PropertyContact", new JSONObject().put("vRowID", args.optString("vRowID")));
		if (c == null) return result("0", "记录不存在或已被删除！");
		JSONObject record = new JSONObject().put("PropertyID", c.optString("PropertyID")).put("ContactRowID", c.optString("RowID")).put("ContactName", c.optString("ContactName"))
				.put("ContactNo", c.optString("ContactNo")).put("ContactNoDesc", c.optString("ContactNoDesc"));
		return result("200", "").put("content", form("PropertyTelReport", "Property/TelReportApply", record, layout, true));
	}

	// Property/ReadListOfEstate(vPropertyID, vTrade "全部", "出售" or "出租"): the properties of its estate (小区房源), of that trade
	// (a 租售 one is of both).
	JSONObject listOfEstate(JSONObject args) throws JSONException {
		JSONObject self = find("Property", args);
		String trade = args.optString("vTrade");
		JSONObject byEstate = new JSONObject().put("vEstateID", self == null ? "-" : self.optString("EstateID")).put("vPageAttribute", args.opt("vPageAttribute"));
		JSONObject answer = list("Property", "ReadList", byEstate, null);
		JSONArray rows = answer.getJSONArray("content"), content = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			String t = rows.getJSONObject(i).optString("Trade");
			if (trade.isEmpty() || trade.equals("全部") || ofTrade(t, trade)) content.put(rows.get(i));
		}
		answer.getJSONObject("Page").put("Rows", "" + content.length());
		return answer.put("content", content);
	}

	// PropertyList/ReadList of the 潜在盘 list (search field FlagAvailable "0"): its 类别 menu starts on 潜在盘, the list's own
	// category, not on the 有效盘 of the layout file.
	void potentialMenus(JSONObject layout, JSONObject args) throws JSONException {
		JSONObject searched = args.optJSONObject("vSearchFields");
		JSONArray fields = searched == null ? null : searched.optJSONArray("Fields");
		boolean potential = false;
		for (int i = 0; fields != null && i < fields.length(); i++) {
			potential |= "FlagAvailable".equals(fields.getJSONObject(i).optString("FieldName1")) && "0".equals(fields.getJSONObject(i).optString("SearchValue"));
		}
		JSONArray menus = layout == null ? null : layout.optJSONArray("menus");
		for (int i = 0; potential && menus != null && i < menus.length(); i++) {
			JSONArray items = menus.getJSONObject(i).optJSONArray("menuItems");
			if (!"PropertyCategory".equals(menus.getJSONObject(i).optString("MenuID")) || items == null) continue;
			for (int j = 0; j < items.length(); j++) if ("潜在盘".equals(items.getJSONObject(j).optString("v1"))) menus.getJSONObject(i).put("DefaultIndex", "" + j);
		}
	}

	// Property/PushCooperationToCustomer(vPropertyID, vOwnerRowID): a message (table Message, newest first, for the customer's agent:
	// EmpID) that offers him the property for his customer, with buttons to both; the answer is the customer's row.
	JSONObject pushCooperation(JSONObject args, JSONObject emp) throws JSONException {
		JSONObject p = find("Property", new JSONObject().put("vPropertyID", args.optString("vPropertyID")));
		JSONObject c = find("Customer", new JSONObject().put("vOwnerRowID", args.optString("vOwnerRowID")));
		if (p == null || c == null) return result("0", "记录不存在或已被删除！");
		if (c.optString("EmpID").isEmpty()) return result("0", "该客户没有经纪人，无法推送！");
		String title = emp.optString("EmpName") + "向您推送合作房源：" + p.optString("Caption");
		String body = "匹配您的客户" + c.optString("CustName") + "：" + p.optString("SubCaption") + " " + p.optString("PriceDesc") + p.optString("PriceUnitDesc");
		JSONArray buttons = new JSONArray()
				.put(new JSONObject().put("Text", "浏览房源").put("TextColor", "#1E88E5").put("Action", "LinkToProperty").put("LinkTo", "Client")
						.put("LinkObjFeild", "PropertyID").put("LinkObjValue", p.optString("PropertyID")).put("NavToNewPage", "1"))
				.put(new JSONObject().put("Text", "浏览客户").put("TextColor", "#43A047").put("Action", "LinkToCustomer").put("LinkTo", "Client")
						.put("LinkObjFeild", "OwnerRowID").put("LinkObjValue", c.optString("OwnerRowID")).put("NavToNewPage", "1"));
		message(c, emp, p.optString("PropertyID"), title, body, buttons);
		return result("200", "已推送合作消息给" + c.optString("EmpName") + "！").put("content", new JSONArray().put(c));
	}

	// A system message (table Message, newest first) from the employee `from` to the agent of `to` (its EmpID, EmpName) about the
	// property, with these buttons.
	private void message(JSONObject to, JSONObject from, String propertyID, String title, String body, JSONArray buttons) throws JSONException {
		String now = now();
		table("Message").add(0, new JSONObject().put("MsgID", "N" + nextId++).put("MsgType", "系统消息").put("Title", title).put("MsgDesc", body).put("Subject", title)
				.put("MsgBody", body).put("LastTime", now).put("DisplayTimeDesc", now).put("FlagRead", "0").put("LinkTo", "P").put("LinkObjValue", propertyID)
				.put("LinkID", propertyID).put("ActionObjID", propertyID).put("EmpID", to.optString("EmpID")).put("EmpName", to.optString("EmpName"))
				.put("SendEmpID", from.optString("EmpID")).put("SendEmpName", from.optString("EmpName")).put("ButtonActions", buttons.toString()));
	}

	// A property is Published (its share is the mini-program one) while one of its listings is on the portals (FlagPublish "1").
	private void published(String propertyID) throws JSONException {
		boolean on = false;
		for (JSONObject r : table("PropertyPublish")) on |= r.optString("PropertyID").equals(propertyID) && "1".equals(r.optString("FlagPublish"));
		for (JSONObject p : table("Property")) if (p.optString("PropertyID").equals(propertyID)) p.put("Published", on ? "1" : "0");
	}

	// PropertyPublish/PublishAll (vPublishIDs "'PB001','PB002'", vFlagPublish "1" on the portals, "0" off), PublishRefresh
	// (vPublishIDs), PublishRefreshAll (every listing on the portals), PublishDeleteAll (vPublishIDs); each is logged in PropertyPublishLog.
	JSONObject publish(String action, JSONObject args, JSONObject emp) throws JSONException {
		List<String> ids = Arrays.asList(args.optString("vPublishIDs").replace("'", "").split(","));
		String now = now();
		String opt = action.equals("PublishAll") ? ("1".equals(args.optString("vFlagPublish")) ? "上架" : "下架") : action.startsWith("PublishRefresh") ? "刷新" : "删除";
		JSONArray content = new JSONArray();
		for (JSONObject r : new ArrayList<>(table("PropertyPublish"))) {
			if (action.equals("PublishRefreshAll") ? !"1".equals(r.optString("FlagPublish")) : !ids.contains(r.optString("PublishID"))) continue;
			if (action.equals("PublishAll")) r.put("FlagPublish", args.optString("vFlagPublish"));
			else if (opt.equals("刷新")) r.put("RefreshTime", now);
			else table("PropertyPublish").remove(r);
			content.put(r);
			table("PropertyPublishLog").add(new JSONObject().put("LogID", "N" + nextId++).put("PublishID", r.optString("PublishID")).put("OptType", opt)
					.put("OptTimeDesc", now).put("OptContent", r.optString("PublishTitle") + " 已" + opt).put("EmpID", emp.optString("EmpID")).put("EmpName", emp.optString("EmpName")));
			published(r.optString("PropertyID"));
		}
		if (content.length() == 0) return result("0", "没有可操作的盘源！");
		return result("200", "已" + opt + content.length() + "套盘源！").put("content", content);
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
	// over the table as it is now; a Value "@EmpID" is that field of the logged-in employee, "from^to" a range.
	// In any other text "{@EmpID}" is that field of the logged-in employee ("UrlParm": "EmpID={@EmpID}").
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
					ok &= matches(r.optString(kv[0].trim()), want, "1");	// a Value "from^to" is a range
				}
				if (ok) total += sum ? toInt(r.optString(p[1].trim())) : 1;
			}
			return "" + total;
		} else if (v instanceof String && ((String) v).contains("{@")) {
			String text = (String) v;
			for (String k : StandInServer.keys(emp)) text = text.replace("{@" + k + "}", emp.optString(k));
			return text;
		}
		return v;
	}

	//Reports

	// ReportOfMy/HomePageWorkCount(vWorkType, vReportDimension 今日/昨日/本周/上周/本月/上月, or 自定义 with vDateFrom,
	// vDateTo): the work type's counts (layout ReportOfMy_HomePageWorkCount_<vWorkType>) over the records of that
	// period, which the counts name as "@Period".
	JSONObject workCount(JSONObject args, JSONObject emp) throws Exception {
		JSONObject asked = new JSONObject(emp.toString()).put("Period", period(args.optString("vReportDimension"), args.optString("vDateFrom"), args.optString("vDateTo")));
		JSONObject layout = layout("ReportOfMy", "HomePageWorkCount", args, asked);
		if (layout == null) return result("0", "没有该类工作的统计！");
		return layout.put("flag", "200").put("description", "");
	}

	// The report page of the home's work counts (/Report/frmMobileHomePage.aspx?WorkType&key&ReportDimension[&DateFrom&DateTo]):
	// each count of the work type (all of them for key ALL) with its number in the period. A tap runs the page's script,
	// BAgency.showEmployeeWorkDetail, on the count's records: EmployeeWorkReport/<Table>List, the count's conditions as SearchItems.
	String workReport(String workType, String key, String dimension, String from, String to, JSONObject emp) throws Exception {
		String period = period(dimension, from, to);
		JSONObject asked = new JSONObject(emp.toString()).put("Period", period);
		File file = new File(dataDir, "layouts/ReportOfMy_HomePageWorkCount_" + workType + ".json");
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"UTF-8\"></head><body><h3>").append(dimension).append(" ")
				.append(period.replace("^", " ~ ")).append("</h3><ul>");
		JSONArray items = workType.matches("\\w+") && file.exists() ? new JSONObject(StandInServer.readText(file)).getJSONArray("content") : new JSONArray();
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			String expr = item.optString("Count");
			if (!"ALL".equals(key) && !item.optString("Key").equals(key) || !expr.startsWith("=count(")) continue;
			String[] p = expr.substring(7, expr.length() - 1).split(",");
			JSONArray searchItems = new JSONArray();
			for (int k = 1; k < p.length; k++) {
				String[] kv = p[k].split("=", 2);
				String v = kv[1].trim().startsWith("@") ? asked.optString(kv[1].trim().substring(1)) : kv[1].trim();
				JSONObject f = new JSONObject().put("fd1", kv[0].trim()).put("dn", kv[0].trim()).put("op", "1");
				searchItems.put(v.contains("^") ? f.put("dt", "dTd").put("v1", v.split("\\^", -1)[0]).put("v2", v.split("\\^", -1)[1]) : f.put("v1", v));
			}
			JSONObject detail = new JSONObject().put("Title", item.optString("CountDesc")).put("MvcMethodName", p[0].trim() + "List").put("SearchItems", searchItems);
			html.append("<li><a href=\"javascript:void(0)\" onclick='BAgency.showEmployeeWorkDetail(").append(detail.toString().replace("'", "&#39;"))
					.append(")'>").append(item.optString("CountDesc")).append("：").append(counted(expr, asked)).append("</a></li>");
		}
		return html.append("</ul></body></html>").toString();
	}

	// EmployeeWorkReport/<Table>List(vSearchFields: a report page's SearchItems): the table's records that the count
	// counted, with what the drill-down rows show. PropertyFollowList: the follow with its property (PropertyDesc, FollowDate);
	// CustomerLookList: the viewings as they are; any other: Caption (who), SubCaption (what), OptTimeDesc (the date the
	// period is of), the record the caption opens (CaptionLinkAction), a call's recording to play (LinkToPlayVoice).
	JSONObject workDetail(String method, JSONObject args) throws JSONException {
		String table = tableName(method), dateField = "";
		JSONObject searched = args.optJSONObject("vSearchFields");
		JSONArray fields = searched == null ? new JSONArray() : searched.optJSONArray("Fields");
		for (int i = 0; fields != null && i < fields.length(); i++) {
			if (fields.getJSONObject(i).optString("SearchValue").contains("^")) dateField = fields.getJSONObject(i).optString("FieldName1");
		}
		JSONArray content = new JSONArray();
		for (JSONObject o : filter(table, args, null)) {
			JSONObject r = new JSONObject(o.toString());
			JSONObject property = find("Property", new JSONObject().put("vPropertyID", r.optString("PropertyID", "-")));
			JSONObject employee = find("Employee", new JSONObject().put("vEmpName", r.optString("EmpName", "-")));
			if (employee != null && r.optString("EmpID").isEmpty()) r.put("EmpID", employee.optString("EmpID"));
			if (property != null) r.put("PropertyDesc", property.optString("Caption"));
			r.put("FollowDate", r.optString("FollowTime")).put("OptTimeDesc", r.optString(dateField));
			r.put("Caption", first(r, "CustName", "PropertyDesc", "KeyNo", "Caption")).put("SubCaption", first(r, "FollowContent", "Feedback", "ReferralReason",
					"PriceChangedDesc", "ProcessContent", "CallHours"));
			if (property != null) r.put("CaptionLinkAction", "LinkToProperty").put("CaptionLinkID", property.optString("PropertyID"));
			else if (!r.optString("OwnerRowID").isEmpty()) r.put("CaptionLinkAction", "LinkToCustomer").put("CaptionLinkID", r.optString("OwnerRowID"));
			else if (!r.optString("RefTable").isEmpty()) r.put("CaptionLinkAction", "LinkTo" + r.optString("RefTable")).put("CaptionLinkID", r.optString("RefID"));
			if (!r.optString("VoiceID").isEmpty()) r.put("LinkAction", "LinkToPlayVoice").put("LinkID", r.optString("VoiceID"));
			content.put(r);
		}
		return onePage(content);
	}

	private static String first(JSONObject r, String... names) {
		for (String n : names) if (!r.optString(n).isEmpty()) return r.optString(n);
		return "";
	}

	// The dates of a report dimension as a range "from^to" (to the end of its last day).
	static String period(String dimension, String from, String to) {
		LocalDate today = LocalDate.now(), monday = today.minusDays(today.getDayOfWeek().getValue() - 1), start = today, end = today;
		switch (dimension) {
			case "昨日": start = end = today.minusDays(1); break;
			case "本周": start = monday; end = monday.plusDays(6); break;
			case "上周": start = monday.minusDays(7); end = monday.minusDays(1); break;
			case "本月": start = today.withDayOfMonth(1); end = start.plusMonths(1).minusDays(1); break;
			case "上月": start = today.withDayOfMonth(1).minusMonths(1); end = today.withDayOfMonth(1).minusDays(1); break;
			case "自定义": return from + "^" + (to.isEmpty() ? "" : to + " 24:00");
		}
		return start + "^" + end + " 24:00";
	}

	/** The time now, as the records write it. */
	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
