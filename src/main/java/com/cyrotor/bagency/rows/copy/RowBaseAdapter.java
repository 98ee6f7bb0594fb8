/*
 * An abstract list adapter that turns a list of Record field descriptors into the rows of an
 * editable form, one RowView per Record. getView builds each row once through getRowView, which
 * picks a view class from the record's "dt" code, and caches it in viewMap. The refresh,
 * visibility and validation methods all read that cache, so they expect getView to have run for
 * every record first. showFieldMap keeps the current value of each field, keyed by its "fd1" name,
 * and drives the conditional hide and must rules of other rows. Selections made through
 * getPullMenuAdapter write "v1"/"v2", clear dependent rows and refresh; getCheckRecord then
 * collects all values, and checkDatas validates the visible rows.
 */
package com.cyrotor.bagency.rows.copy;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotor.ablum.act.LocalAlbum;
import com.cyrotor.ablum.common.LocalImageHelper;
import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.action.ActionItem;
import com.cyrotor.bagency.action.PullUpMenuForListSearch;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment._CustomerContactFragment;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.BaseFragment;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.lazyloader.FileManager;
import com.alvafen.utils.ActivityUtils;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.MyUtils;
import com.alvafen.utils.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class RowBaseAdapter extends BaseAdapter {
	/**
	 * Codes stored in each Record's "dt" field; getRowView, checkDatas and getCheckRecord branch
	 * on them. Date and d hold the same value, so a test against either matches both.
	 */
	public static interface FieldType {
		public static final String Password = "pwd";
		public static final String Button = "btn";
		public static final String LableTwo = "lt";
		public static final String Label = "l";
		public static final String Text = "t";
		public static final String MultiText = "mt";
		public static final String MultiText2 = "mt2";
		public static final String Select = "so";
		public static final String SearchCanEdit = "soe";
		public static final String SelectCanSearch = "sos";
		public static final String DateToDate = "dTd";
		public static final String DateTime = "dt";
		public static final String Date = "d";
		public static final String NumberToNumber = "iTi";
		public static final String Number = "i";
		public static final String YesOrNo = "yn";
		public static final String Sex = "sex";
		public static final String Segment = "seg";
		public static final String Group = "gp";
		public static final String GroupMore = "gm";
		public static final String GroupSeparate = "gs";
		public static final String HiddenField = "hd";
		public static final String Table = "ls";
		public static final String Photo = "photo";
		public static final String Tags = "tags";
		public static final String d = "d";
	}

	/**
	 * Taken from the fragment's activity in the constructor; getImportPhotoList casts it to
	 * Activity.
	 */
	protected Context context;
	protected BaseFragment fragment;

	/**
	 * Table descriptors looked up by their "Name" field; each holds a "Rows" list, whose entry 0
	 * is not a data row, and an optional "_DelRows" list.
	 */
	protected List<Record> tableList;

	// 存储数据
	protected List<Record> list;

	/**
	 * Callback that receives the row to point at and the message; the constructor installs a toast
	 * as the default.
	 */
	public static interface Warn {
		public void warn(Record r, String msg);
	}

	private Warn warn;

	// 记录输入框是可以有所输入就可以检索
	private HashMap<String, Void> selectCanInFirstMap = new HashMap<String, Void>();

	public boolean selectCanInFirst(String fieldName) {
		if (fieldName == null)
			return false;
		return selectCanInFirstMap.containsKey(fieldName);
	}

	public void setSelectCanInFirst(String fdName) {
		selectCanInFirstMap.put(fdName, null);
	}

	/**
	 * 获取指定字段的Record
	 * 
	 * @param fdName
	 */
	public Record getDataRecordByFieldName(String fdName) {
		if (!MyUtils.isEmpty(fdName)) {
			for (int i = 0, size = list.size(); i < size; i++) {
				if (fdName.equals(list.get(i).getField("fd1"))) {
					return list.get(i);
				}
			}
		}
		return null;
	}

	/**
	 * 获取指定字段的Record
	 * 
	 * @param fdName
	 */
	public Record getTableRecordByFieldName(String fdName) {
		if (!MyUtils.isEmpty(fdName)) {
			for (int i = 0, size = list.size(); i < size; i++) {
				if (FieldType.Table.equals(list.get(i).getField("dt")) && fdName.equals(list.get(i).getField("fd1"))) {
					return list.get(i);
				}
			}
		}
		return null;
	}

	/**
	 * 获取指定字段的值
	 * 
	 * @param fdName
	 */
	public String getDataValueByFieldName(String fdName, String valueName) {
		if (!MyUtils.isEmpty(fdName)) {
			for (int i = 0, size = list.size(); i < size; i++) {
				if (fdName.equals(list.get(i).getField("fd1"))) {
					return list.get(i).getField(valueName);
				}
			}
		}
		return null;
	}

	/**
	 * 获取指定字段的Record
	 * 
	 * @param list
	 * @param fdName
	 */
	public static Record getDataRecordByFieldName(List<Record> list, String fdName) {
		if (!MyUtils.isEmpty(fdName) && list != null) {
			for (int i = 0, size = list.size(); i < size; i++) {
				if (fdName.equals(list.get(i).getField("fd1"))) {
					return list.get(i);
				}
			}
		}
		return null;
	}

	/**
	 * Maps a field's "fd1" name to its current shown value, which the hide and must rules of other
	 * rows compare against. It changes only through setShowField, clearDatas and the pull-menu
	 * callbacks.
	 */
	protected Record showFieldMap;
	/**
	 * Re-entrancy guard for onAfterTextChanged.
	 */
	private boolean ifInOption;

	/**
	 * The fragment must be non-null, because getActivity is called on it at once. Null lists are
	 * replaced by empty ones, so later loops need no null checks.
	 */
	public RowBaseAdapter(BaseFragment fragment, List<Record> list, List<Record> tableList) {
		this.fragment = fragment;
		this.context = this.fragment.getActivity();

		showFieldMap = new Record();
		this.list = list;
		if (this.list == null)
			this.list = new ArrayList<Record>();
		this.tableList = tableList;
		if (this.tableList == null)
			this.tableList = new ArrayList<Record>();
		setWarn(new Warn() {
			@Override
			public void warn(Record r, String msg) {
				DialogUtils.showToast(context, msg);
			}
		});
	}

	/**
	 * If afterTextChanged changes another row and that change calls back here, the nested call
	 * returns at once instead of recursing.
	 */
	public final void onAfterTextChanged(Record r) {
		if (ifInOption)
			return;
		ifInOption = true;
		afterTextChanged(r);
		ifInOption = false;
	}

	/**
	 * Tags rows are cleared with clearDataV1, hidden-field rows keep their data, and every row's
	 * shown value is reset to "". The absolute refresh then needs the cached views.
	 */
	public void clearAllData() {
		for (int i = 0, size = list.size(); i < size; i++) {
			Record r = list.get(i);
			String type = r.getField("dt");
			if (FieldType.Tags.equals(type)) {
				MyUtils.clearDataV1(r);
			} else if (!FieldType.HiddenField.equals(type)) {
				MyUtils.clearData(r);
			}
			setShowField(r, "");
		}
		refreshListViewAbsulote();
	}

	/**
	 * Unlike clearAllData, this blanks "v1" and "v2" on every row, hidden fields included, and
	 * sets each shown value to the now empty "v1".
	 */
	public void clearDatas() {
		for (int i = 0, size = list.size(); i < size; i++) {
			Record r = list.get(i);
			r.setField("v1", "");
			r.setField("v2", "");
			showFieldMap.setField(r.getField("fd1"), r.getField("v1"));
		}
		refreshListViewAbsulote();
	}

	public void setShowField(Record r, String s) {
		showFieldMap.setField(r.getField("fd1"), s);
	}

	/**
	 * 检查隐藏的字段
	 * 
	 * @param rv
	 * @param r
	 * @return true ---- 隐藏 false ---- 显示
	 */
	public boolean checkHiddenField(RowView rv, Record r) {
		boolean result = false;
		if (r.isYes("ih")) {
			hiddenRowView(rv);
			return true;
		} else {
			String rfName = r.getField("hrf");
			String rfValue = r.getField("hrv");
			if (rfName != null && rfValue != null && rfValue.length() > 0) {
				if (rfValue.indexOf(',') >= 0) {
					String temp = showFieldMap.getField(rfName);
					if (temp == null)
						temp = "";
					String str = "," + rfValue + ",";
					result = (str.indexOf("," + temp + ",") < 0 ? false : true);
				} else {
					result = rfValue.equals(showFieldMap.getField(rfName));
				}
			} else {
				return false;
			}
			if (result) {
				hiddenRowView(rv);
			} else {
				showRowView(rv);
			}
		}
		return result;
	}

	/**
	 * Sets visibility only when it differs from the current one.
	 */
	public static final void hiddenRowView(RowView rv) {
		if (rv.getVisibility() != View.GONE)
			rv.setVisibility(View.GONE);
	}

	public static final void showRowView(RowView rv) {
		if (rv.getVisibility() != View.VISIBLE)
			rv.setVisibility(View.VISIBLE);
	}

	/**
	 * 检测是否为必须字段 如果有关联条件则设置RowView的必填状态，并返回true 否则不处理，并返回false
	 * 
	 * @param rv
	 * @param r
	 */
	public boolean checkMustField(RowView rv, Record r) {
		String rfName = r.getField("mrf");
		String rfValue = r.getField("mrv");
		if (rfName != null && rfValue != null && rfValue.length() > 0) {
			if (rfValue.indexOf(',') >= 0) {
				String temp = showFieldMap.getField(rfName);
				if (temp == null)
					temp = "";
				String str = "," + rfValue + ",";
				rv.changeMustStatus(str.indexOf("," + temp + ",") < 0 ? false : true);
			} else {
				rv.changeMustStatus(rfValue.equals(showFieldMap.getField(rfName)));
			}
		} else {
			return false;
		}
		return true;
	}

	public void loadImage(ImageView iv, Record r, final int w, final int h) {
	}

	/**
	 * Overridable hooks with default answers: allow, no record, no interception.
	 */
	public boolean beforeSelect(Record r) {
		return true;
	}

	public Record beforeShowSelect(Record r) {
		return null;
	}

	public boolean interceptSegmentOnClick(Record selectedRecord, String code) {
		return false;
	}

	/**
	 * Returns the first table whose "Name" equals tableName, or null if none does.
	 */
	public Record getTableData(String tableName) {
		for (int i = 0, size = tableList.size(); i < size; i++) {
			if (tableList.get(i).getFieldNotEmpty("Name").equals(tableName)) {
				return tableList.get(i);
			}
		}
		return null;
	}

	/**
	 * Only rows whose "rf" names this field are cleared, one level deep: rows that depend on those
	 * rows are not touched. Tags and "seg" rows keep "v2". showFieldMap is not updated here.
	 */
	public void clearLinkedData(Record r) {
		String fd1 = r.getField("fd1");
		if (!MyUtils.isEmpty(fd1)) {
			for (int i = 0, size = list.size(); i < size; i++) {
				if (fd1.equals(list.get(i).getField("rf"))) {
					list.get(i).setField("v1", "");
					String type = list.get(i).getField("dt");
					if (!FieldType.Tags.equals(type) && !"seg".equals(type)) {
						list.get(i).setField("v2", "");
					}
					refreshRowView(list.get(i));
				}
			}
		}
	}

	public View photoToCreateView(final Record r) {
		return null;
	}

	/**
	 * Requires the fragment to be a MainFragment, since it is cast unconditionally. It opens a
	 * pull-up list of photo categories fetched under the parameter name from
	 * photoToLongClick_vParamName; a choice writes "ImageType" to r and to the row's inner_text
	 * label. It always reports the long click as handled.
	 */
	public boolean photoToLongClick(final View rowView, List<Record> imageList, final Record r) {

		((MainFragment) this.fragment).showPullMenuForListSearch(new PullUpMenuForListSearch.MyAdapter() {
			@SuppressWarnings("unchecked")
			@Override
			public boolean compare(Record item, Record selectRecord) {
				if (selectRecord == null)
					return false;
				// An item counts as selected when its "Name" equals the record's current
				// "ImageType".
				return selectRecord.getFieldNotEmpty("ImageType").equals(item.getField("Name"));
			}

			@Override
			public List<Record> onPostExecute(Context c, WebResult result) {
				List<Record> list = null;
				// A failure to read the content list yields a null list.
				try {
					list = result.getContentList();
				} catch (Exception e) {
				}
				return list;
			}

			@SuppressWarnings("unchecked")
			@Override
			public WebResult doInBackground(MyAsyncTask task, String vTag) {
				return App.webClient.SystemReference_GetParamList(task, photoToLongClick_vParamName(), "", vTag, "");
			}

			@Override
			public void success(int position, Record item) {
				r.setField("ImageType", item.getField("Name"));
				((TextView) rowView.findViewById(R.id.inner_text)).setText(r.getField("ImageType"));
			}

			@Override
			public void clearData() {
			}

			@Override
			public String getTitleStr() {
				return "请选择照片的类别";
			}

			@Override
			public boolean showSearchBar() {
				return false;
			}
		});
		return true;
	}

	/**
	 * Overridable name of the reference parameter used to fetch photo categories.
	 */
	public String photoToLongClick_vParamName() {
		return "CustLookPhotoType";
	}

	public void photoToClick(List<Record> imageList, Record r) {
	}

	// 由图片选择选取即可
	public List<Record> getImportPhotoList(String imageType) {
		List<Record> list = new ArrayList<Record>();
		if (LocalImageHelper.getInstance().isResultOk()) {
			LocalImageHelper.getInstance().setResultOk(false);
			// 获得选中的图片
			List<LocalImageHelper.LocalFile> imagePathList = LocalImageHelper.getInstance().getCheckedItems();
			Activity target = (Activity) context;
			for (int i = 0; i < imagePathList.size(); i++) {
				Record r = new Record();
				r.setField("ImageType", imageType);
				r.setField("ImageID", MyUtils.getUUID());
				String path = ActivityUtils.getFilePath(target, Uri.parse(imagePathList.get(i).getOriginalUri()));
				r.setField("ImagePath", path);
				list.add(r);
			}
			imagePathList.clear();
		}
		LocalImageHelper.getInstance().getCheckedItems().clear();
		return list;
	}

	// 由图片选择选取即可
	public List<Record> getImportPhotoList() {
		return getImportPhotoList("");
	}

	private Record accessoryRecord;

	/**
	 * Prepares accessoryRecord with a new id and an empty type, then starts LocalAlbum with
	 * request code 2001.
	 */
	public void importingPhoto(Activity context) {
		String aID = MyUtils.getUUID();
		accessoryRecord = new Record();
		accessoryRecord.setField("ImageType", "");
		accessoryRecord.setField("ImageID", aID);

		ActivityUtils.forResult(context, LocalAlbum.class, 2001);
	}

	/**
	 * The record's "ImagePath" is set to the accessory file for the new id before the camera
	 * starts, so it already names the file the photo is written to.
	 */
	public void takePhotos(Activity context) {
		String aID = MyUtils.getUUID();
		accessoryRecord = new Record();
		accessoryRecord.setField("ImageType", "");
		accessoryRecord.setField("ImageID", aID);

		accessoryRecord.setField("ImagePath", FileManager.getAccessoryFile(aID).getAbsolutePath());
		ActivityUtils.takePhotos(context, FileManager.getAccessoryFile(aID));
	}

	public Record getAccessoryRecord() {
		return accessoryRecord;
	}

	public void setAccessoryRecord(Record accessoryRecord) {
		this.accessoryRecord = accessoryRecord;
	}

	/**
	 * One view per Record, created in getView and never removed; every lookup by record or field
	 * name goes through this map.
	 */
	protected HashMap<Record, RowView> viewMap = new HashMap<Record, RowView>();

	/**
	 * 返回存储的所有数据项
	 */
	public List<Record> getList() {
		return list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	/**
	 * The item id is just the position.
	 */
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * Creates a new view on every call, so callers should go through getView's cache. Codes with
	 * no case here, including a missing "dt" and the searchable-edit code, fall back to a label
	 * view. Segment, Sex and YesOrNo share one view class, told apart by the int argument.
	 */
	public RowView getRowView(int position) {
		Record m = list.get(position);
		String dt = m.getField("dt");
		if (FieldType.Label.equals(dt)) {
			return new RowLableView(this, m);
		}
		if (FieldType.LableTwo.equals(dt)) {
			return new RowLableTwoView(this, m);
		}
		if (FieldType.Text.equals(dt)) {
			return new RowTextView(this, m);
		}

		if (FieldType.MultiText.equals(dt)) {
			return new RowTextMultiLineView(this, m);
		}
		if (FieldType.MultiText2.equals(dt)) {
			return new RowTextMultiLineView2(this, m);
		}
		if (FieldType.Select.equals(dt)) {
			return new RowSelectView(this, m);
		}
		if (FieldType.SelectCanSearch.equals(dt)) {
			return new RowSelectCanSearchView(this, m);
		}
		if (FieldType.Number.equals(dt)) {
			return new RowNumberView(this, m);
		}
		if (FieldType.NumberToNumber.equals(dt)) {
			return new RowNumberToNumberView(this, m);
		}
		if (FieldType.DateTime.equals(dt)) {
			return new RowDateTimeView(this, m);
		}
		if (FieldType.Date.equals(dt)) {
			return new RowDateView(this, m);
		}
		if (FieldType.DateToDate.equals(dt)) {
			return new RowDateToDateView(this, m);
		}
		if (FieldType.Segment.equals(dt)) {
			return new RowEitherOrView(this, m, 3);
		}
		if (FieldType.Sex.equals(dt)) {
			return new RowEitherOrView(this, m, 1);
		}
		if (FieldType.YesOrNo.equals(dt)) {
			return new RowEitherOrView(this, m, 0);
		}
		if (FieldType.Group.equals(dt)) {
			return new RowGroupView(this, m);
		}
		if (FieldType.HiddenField.equals(dt)) {
			RowLableView rlv = new RowLableView(this, m);
			rlv.setVisibility(View.GONE);
			return rlv;
		}
		if (FieldType.Table.equals(dt)) {
			return new RowTableView(this, m);
		}
		if (FieldType.Photo.equals(dt)) {
			return new RowPhotoView(this, m);
		}
		if (FieldType.Tags.equals(dt)) {
			return new RowTagsView(this, m);
		}
		if (FieldType.GroupMore.equals(dt)) {
			return new RowGroupMoreView(this, m);
		}
		if (FieldType.GroupSeparate.equals(dt)) {
			return new RowGroupSeparatorView(this, m);
		}
		if (FieldType.Button.equals(dt)) {
			return new RowButtonView(this, m);
		}
		if (FieldType.Password.equals(dt)) {
			return new RowPasswordView(this, m);
		}
		return new RowLableView(this, m);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Record r = list.get(position);
		RowView rv = viewMap.get(r);
		if (rv == null) {
			rv = getRowView(position);
			checkHiddenField(rv, r);
			viewMap.put(r, rv);
		}
		return rv;
	}

	/**
	 * Drops dataRecord and asks the list to redraw.
	 */
	public void hiddenIme() {
		dataRecord = null;
		notifyDataSetChanged();
	}

	public Record dataRecord;

	public Record getDataAtPosition(int i) {
		return list.get(i);
	}

	/**
	 * Expects every record to have a cached view already. A matching hide rule wins; otherwise
	 * hidden-field rows are forced GONE, rows with a must rule keep their visibility, and all
	 * other rows are made visible if not shown.
	 */
	public void refreshListView() {
		for (int i = 0, size = list.size(); i < size; i++) {
			Record r = list.get(i);
			RowView rv = getRowViewInViewMap(r);
			if (checkHiddenField(rv, r)) {
			} else {
				if (FieldType.HiddenField.equals(r.getField("dt"))) {
					if (rv.getVisibility() != View.GONE)
						rv.setVisibility(View.GONE);
				} else {
					if (checkMustField(rv, r)) {
					} else {
						if (!rv.isShown()) {
							rv.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	}

	/**
	 * Like refreshListView, but it also redraws the content of rows with no hidden rule; a must
	 * rule leaves only the row's visibility alone. It needs the same cached views.
	 */
	public void refreshListViewAbsulote() {
		for (int i = 0, size = list.size(); i < size; i++) {
			Record r = list.get(i);
			RowView rv = getRowViewInViewMap(r);
			if (checkHiddenField(rv, r)) {
			} else {
				if (FieldType.HiddenField.equals(r.getField("dt"))) {
					if (rv.getVisibility() != View.GONE)
						rv.setVisibility(View.GONE);
				} else {
					if (!checkMustField(rv, r)) {
						if (!rv.isShown()) {
							rv.setVisibility(View.VISIBLE);
						}
					}
					// Redraws every row that checkHiddenField left visible and that is not a
					// hidden-field row, including rows whose hide rule exists but did not match.
					rv.refreshMyself();
				}
			}
		}
	}

	/**
	 * Only rows flagged "fr" trigger a pass over all rows, since a change to them may alter the
	 * hide and must rules of others.
	 */
	public void refreshForce(Record r) {
		if (r.isYes("fr")) {
			refreshListView();
		}
	}

	/**
	 * Adapter for the pull-up selection list of row r. The search bar is shown only for searchable
	 * selects and tags.
	 */
	public PullUpMenuForListSearch.MyAdapter getPullMenuAdapter(final Record r, final Record other) {
		return new PullUpMenuForListSearch.MyAdapter() {
			@SuppressWarnings("unchecked")
			@Override
			public String getTitleStr() {
				return "请选择" + r.getField("dn");
			}

			public Record getSelectRecord() {
				return r;
			}

			public String getSearchStr(String str) {
				return super.getSearchStr(str);
			}

			@Override
			public boolean showSearchBar() {
				return FieldType.SelectCanSearch.equals(r.getField("dt")) || FieldType.Tags.equals(r.getField("dt"));
			}

			@Override
			public boolean compare(Record item, Record selectRecord) {
				if (selectRecord == null)
					return false;
				// The current choice is the item whose "Code" equals the row's "v1".
				return selectRecord.getFieldNotEmpty("v1").equals(item.getField("Code"));
			}

			@Override
			public void success(int position, Record item) {
				String type = r.getField("dt");
				// The code is split on "-": "10-20" gives "v1" "10" and "v2" "20". "10", "1-2-3"
				// and "5-" (a trailing empty part is dropped) give "0" and "0"; "-5" gives "" and
				// "5".
				if (FieldType.NumberToNumber.equals(type)) {
					String temp = item.getFieldNotEmpty("Code");
					String[] data;
					if (temp.indexOf("-") >= 0) {
						data = temp.split("-");
						if (data.length != 2)
							data = new String[] { "0", "0" };
					} else {
						data = new String[] { "0", "0" };
					}
					r.setField("v1", data[0]);
					r.setField("v2", data[1]);
				} else if (FieldType.Tags.equals(type)) {
					// 不应该是此处作为界面处理
					RowTagsView rtv = (RowTagsView) getRowViewInViewMap(r);
					rtv.addATag(item);
				} else {
					// Dependent rows are cleared only when the code actually changes, so picking
					// the current item again keeps them.
					if (!item.getFieldNotEmpty("Code").equals(r.getField("v1"))) {
						clearLinkedData(r);
					}
					r.setField("v1", item.getField("Code"));
					r.setField("v2", item.getFieldNotEmpty("Name").trim());
				}

				// The order is: redraw the row, store its shown value, re-evaluate all rows if it
				// is flagged "fr", then call the hook directly rather than through the
				// onAfterTextChanged guard.
				refreshRowView(r);
				setShowField(r, r.getField("v1"));
				refreshForce(r);
				afterTextChanged(r);
			}

			@SuppressWarnings("unchecked")
			@Override
			public List<Record> onPostExecute(Context c, WebResult result) {
				List<Record> rList = null;
				if (result.isSuccess()) {
					rList = result.getContentList();
				}
				return rList;
			}

			@Override
			public WebResult doInBackground(MyAsyncTask task, String vTag) {
				// When the row names a parent field in "rf", the parent's "v1" is sent along, so
				// the options depend on the parent's choice; "pn" names the list to fetch.
				String vParam = "";
				if (!r.isEmpty("rf")) {
					vParam = getDataValueByFieldName(r.getField("rf"), "v1");
				}
				return App.webClient.SystemReference_GetParamList(task, r.getField("pn"), vParam, vTag, "");
			}

			@Override
			public void clearData() {
				String type = r.getField("dt");
				// Clearing stores null rather than "", so the shown value becomes null. Hide rules
				// treat it as "" in comma lists and as no match for a single value.
				r.setField("v1", null);
				r.setField("v2", null);
				clearLinkedData(r);
				refreshRowView(r);
				setShowField(r, r.getField("v1"));
				refreshForce(r);
				afterTextChanged(r);
			}

			@Override
			public boolean canSearchInFirst() {
				return true;
			}
		};
	}

	/**
	 * Requires the fragment to be a MainFragment.
	 */
	public void showQuickActionForButton(View v, List<ActionItem> list, ActionItem.OnActionItemClickListener ocl) {
		((MainFragment) this.fragment).showPullMenuForButton("请选择您要执行的操作", list, ocl);
	}

	public void selectCallback(String code, Record r) {

	}

	public static final String getShowName(Record r) {
		return "";
	}

	public void refreshRowView(String fieldName) {
		Record r = getDataRecordByFieldName(fieldName);
		if (r != null) {
			refreshRowView(r);
		}
	}

	/**
	 * Sets the values and redraws, but leaves showFieldMap unchanged, so hide and must rules do
	 * not see the new value.
	 */
	public void refreshRowView(String fieldName, String v1, String v2) {
		Record r = getDataRecordByFieldName(fieldName);
		if (r != null) {
			r.setField("v1", v1);
			r.setField("v2", v2);
			refreshRowView(r);
		}
	}
	/**
	 * Does nothing for a record whose view has not been built yet.
	 */
	public void refreshRowView(Record r) {
		RowView rv = viewMap.get(r);
		if (rv != null) {
			rv.refreshMyself();
		}
	}

	public RowView getRowViewInViewMap(Record r) {
		return viewMap.get(r);
	}

	/**
	 * An unknown name gives a null record and therefore a null view.
	 */
	public RowView getRowViewInViewMap(String fieldName) {
		Record r = getDataRecordByFieldName(fieldName);
		return viewMap.get(r);
	}

	/**
	 * Only the "lstContact" field is handled; it opens that table in new-row mode.
	 */
	public void toGroupClick(Record r) {
		String fd1 = r.getField("fd1");
		if ("lstContact".equals(fd1)) {
			toTableClick(getTableRecordByFieldName(fd1), getTableData(fd1), -1);
		}
	}

	/**
	 * Positions past the end of "Rows" are ignored. Rows flagged "_IsNew" can always be deleted;
	 * existing rows only when the table sets "ShowDelMenu".
	 */
	public void toTableLongClick(final RowTableView rtv, final View rowView, final Record r, final Record table, final int pos) {
		List<Record> list = table.getRecords("Rows");
		if (list.size() > pos) {
			if (list.get(pos).isYes("_IsNew")) {
				rtv.toDelRow(rowView, pos);
			} else {
				if (table.isYes("ShowDelMenu")) {
					rtv.toDelRow(rowView, pos);
				}
			}
		}
		return;
	}

	@SuppressWarnings("unchecked")
	public final void toTableClick(Record dataRecord, Record table, int pos) {
		if (this.fragment instanceof MainFragment) {
			((MainFragment) this.fragment).setMyTag(this);
			MyStack.MyData my = _CustomerContactFragment.newInstance(((MainFragment) this.fragment), pos == -1, table, table.getRecords("Rows").get(pos == -1 ? 0 : pos), getOtherRecord(dataRecord));
			((MainFragment) this.fragment).toFragment(_CustomerContactFragment.class, my);
		}
	}

	public Record getOtherRecord(Record beforeNode) {
		return null;
	}

	/**
	 * Example: a DateTime cell with "v1" "A" and "v2" "B" shows "A B", and a NumberToNumber cell
	 * with "1" and "5" shows "1-5". Selects show "v2", their name, rather than the code.
	 */
	public static final String getTableCellShowValue(Record r) {
		String dataType = r.getField("dt");
		if (FieldType.Select.equals(dataType) || FieldType.SelectCanSearch.equals(dataType))
			return r.getFieldNotEmpty("v2");
		if (FieldType.DateTime.equals(dataType))
			return r.getFieldNotEmpty("v1") + " " + r.getFieldNotEmpty("v2");
		if (FieldType.NumberToNumber.equals(dataType))
			return r.getFieldNotEmpty("v1") + "-" + r.getFieldNotEmpty("v2");
		return r.getFieldNotEmpty("v1");
	}

	// 将各行的值及表格数据（含已删除的行）写入checkRecord
	public void getCheckRecord(Record checkRecord) {
		// NumberToNumber writes two keys, "fd1" and "fd2". DateTime is joined with a space, and
		// DateToDate with "^", so "x" and "y" become "x^y". Group and Table rows write nothing.
		for (int i = 0, size = list.size(); i < size; i++) {
			Record r = list.get(i);
			String type = r.getField("dt");
			if (FieldType.NumberToNumber.equals(type)) {
				checkRecord.setField(r.getField("fd1"), r.getField("v1"));
				checkRecord.setField(r.getField("fd2"), r.getField("v2"));
			} else if (FieldType.DateTime.equals(type)) {
				checkRecord.setField(r.getField("fd1"), r.getField("v1") + " " + r.getField("v2"));
			} else if (FieldType.DateToDate.equals(type)) {
				checkRecord.setField(r.getField("fd1"), r.getField("v1") + "^" + r.getField("v2"));
			} else if (!FieldType.Group.equals(type) && !FieldType.Table.equals(type)) {
				checkRecord.setField(r.getField("fd1"), r.getField("v1"));
			}
		}
		if (!MyUtils.isEmpty(tableList)) {
			for (int i = 0, size = tableList.size(); i < size; i++) {
				Record table = tableList.get(i);
				List<Record> rows = table.getRecords("Rows");
				// 第0行不是数据行
				if (rows.size() > 1) {
					// Each data row's "Row" cells are flattened into one item marked FlagDeleted
					// "0" and added under the table's "Name". A DateToDate cell here falls to the
					// default and writes only "v1".
					for (int j = 1, rowSize = rows.size(); j < rowSize; j++) {
						Record row = rows.get(j);
						Record item = new Record();
						List<Record> cells = row.getRecords("Row");
						item.setField("FlagDeleted", "0");
						for (int k = 0, cellSize = cells.size(); k < cellSize; k++) {
							Record cell = cells.get(k);
							String type = cell.getField("dt");
							if (FieldType.NumberToNumber.equals(type)) {
								item.setField(cell.getField("fd1"), cell.getField("v1"));
								item.setField(cell.getField("fd2"), cell.getField("v2"));
							} else if (FieldType.DateTime.equals(type)) {
								item.setField(cell.getField("fd1"), cell.getField("v1") + " " + cell.getField("v2"));
							} else if (!FieldType.Group.equals(type) && !FieldType.Table.equals(type)) {
								item.setField(cell.getField("fd1"), cell.getField("v1"));
							}
						}
						checkRecord.addRecords(table.getField("Name"), item);
					}
				}
				// Deleted rows are added under the same table name, all of them from index 0,
				// marked FlagDeleted "1", so the receiver can tell them apart.
				List<Record> delRows = tableList.get(i).getRecords("_DelRows");
				if (!MyUtils.isEmpty(delRows)) {
					for (int j = 0, delSize = delRows.size(); j < delSize; j++) {
						Record row = delRows.get(j);
						Record item = new Record();
						List<Record> cells = row.getRecords("Row");
						item.setField("FlagDeleted", "1");
						for (int k = 0, cellSize = cells.size(); k < cellSize; k++) {
							Record cell = cells.get(k);
							String type = cell.getField("dt");
							if (FieldType.NumberToNumber.equals(type)) {
								item.setField(cell.getField("fd1"), cell.getField("v1"));
								item.setField(cell.getField("fd2"), cell.getField("v2"));
							} else if (FieldType.DateTime.equals(type)) {
								item.setField(cell.getField("fd1"), cell.getField("v1") + " " + cell.getField("v2"));
							} else if (!FieldType.Group.equals(type) && !FieldType.Table.equals(type)) {
								item.setField(cell.getField("fd1"), cell.getField("v1"));
							}
						}
						checkRecord.addRecords(table.getField("Name"), item);
					}
				}
			}
		}
	}

	/**
	 * Hook run after a row's value changes; it does nothing by default.
	 */
	public void afterTextChanged(Record iRecord) {
	}

	public void btnClick(Record r) {

	}

	/**
	 * This overload always shows a toast and bypasses the Warn hook.
	 */
	public void warn(String msg) {
		DialogUtils.showToast(this.context, msg);
	}

	public void setWarn(Warn warn) {
		this.warn = warn;
	}

	public void warn(int pos, String error) {
		warn(list.get(pos), error);
	}

	public void warn(Record r, String msg) {
		if (warn != null)
			warn.warn(r, msg);
	}

	/**
	 * directionMove points the warning at a neighbouring row. If the target index would be
	 * negative, the row itself is used: position 0 with move -1 warns row 0. The caller must keep
	 * position + directionMove below the list size.
	 */
	public void warn(int position, String error, int directionMove) {
		if (warn != null) {
			if (position + directionMove >= 0) {
				warn.warn(list.get(position + directionMove), error);
			} else {
				warn.warn(list.get(position), error);
			}
		}
	}

	public void warn(Record item, String error, int directionMove) {
		if (warn != null) {
			int position = MyUtils.getSelectPos(list, item);
			if (position + directionMove >= 0) {
				warn.warn(list.get(position + directionMove), error);
			} else {
				warn.warn(item, error);
			}
		}
	}

	/**
	 * Uses "ph1" for a required field and "ph2" otherwise; if that is empty, the row's "dn" plus a
	 * fixed suffix is used.
	 */
	public void warnToPosition(int pos, boolean isNecessary) {
		String error;
		if (isNecessary) {
			error = list.get(pos).getField("ph1");
		} else {
			error = list.get(pos).getField("ph2");
		}
		if (MyUtils.isEmpty(error)) {
			error = list.get(pos).getField("dn") + "不能为空！";
		}
		warn(pos, error);
	}

	public void warnToPositionByCheckError(int pos) {
		// error starts as null, so the "dn"-based message is always used.
		String error = null;
		if (MyUtils.isEmpty(error)) {
			error = list.get(pos).getField("dn") + "有误！";
		}
		warn(pos, error);
	}

	public void warnToPositionByTableError(int pos) {
		warn(pos, "请添加表格数据！");
	}

	public void warnToPositionByDateSectionError(int pos) {
		warn(pos, "选择的时间有误，请重新选择！");
	}
	
	public void warnToPositionByDateTimeError(int pos) {
		warn(pos, "选择的时间有误，请重新选择！");
	}

	public void warnToPositionByNumberSectionError(int pos) {
		warn(pos, "输入的区间值有误，请重新选择！");
	}

	/**
	 * Stops at the first file without an "ImageType" and warns at the row above tempRecord.
	 */
	public boolean checkFiles(Record tempRecord, List<Record> files) {
		for (int i = 0, size = files.size(); i < size; i++) {
			if (MyUtils.isEmpty(files.get(i).getField("ImageType"))) {
				warn(tempRecord, "还有照片没有分类，请分类后再提交！", -1);
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks the visible rows in list order and stops at the first failure, warning at that row;
	 * it needs the cached views. For "mf" rows: NumberToNumber needs both ends, with "v1" not
	 * greater than "v2" as doubles; DateTime needs "v1"; Table needs more than one row, since row
	 * 0 is not data; Group is skipped; any other type needs "v1".
	 */
	public boolean checkDatas() {
		for (int i = 0, size = list.size(); i < size; i++) {
			Record r = list.get(i);
			String dt = r.getField("dt");
			String v1 = r.getFieldNotEmpty("v1");
			RowView rv = getRowViewInViewMap(r);
			boolean visible = rv.getVisibility() == View.VISIBLE;
			if (visible) {
				if (r.isYes("mf")) {
					if (FieldType.NumberToNumber.equals(dt)) {
						if (MyUtils.isEmpty(v1) || MyUtils.isEmpty(r.getField("v2"))) {
							warn(i, getWarnStr(r));
							return false;
						}
						if (NumberUtils.parseToDouble(v1) > NumberUtils.parseToDouble(r.getField("v2"))) {
							warn(i, getWarnNumberToNumberStr(r));
							return false;
						}
					} else if (FieldType.DateTime.equals(dt)) {
						if (MyUtils.isEmpty(v1)) {
							warn(i, getWarnDateStr(r));
							return false;
						}
					} else if (FieldType.Table.equals(dt)) {
						Record table = getTableData(r.getField("fd1"));
						List<Record> rows = table.getRecords("Rows");
						if (rows == null || rows.size() <= 1) {
							// The table warning points at the row above when there is one.
							warn(i - 1 >= 0 ? i - 1 : i, getWarnTableStr(r));
							return false;
						}
					} else if (FieldType.Group.equals(dt)) {
					} else {
						if (MyUtils.isEmpty(v1)) {
							warn(i, getWarnStr(r));
							return false;
						}
					}
				} else {
					// Non-required rows are checked only as number ranges, and only when either
					// end is filled in. Because d has the same value as Date, Date rows also fail
					// this test.
					if (!FieldType.d.equals(dt)) {
						if (FieldType.NumberToNumber.equals(dt)) {
							if (v1.length() > 0 || r.getFieldNotEmpty("v2").length() > 0) {
								if (NumberUtils.parseToDouble(v1) > NumberUtils.parseToDouble(r.getField("v2"))) {
									warn(i, getWarnNumberToNumberStr(r));
									return false;
								}
							}
						}
					}
				}
			}
		}
		return true;
	}

	private String getWarnStr(Record r) {
		return "[" + r.getField("dn") + "]" + "为必填项，请填写！";
	}

	private String getWarnDateStr(Record r) {
		return "您必须填写[" + r.getField("dn") + "]的日期部分，请填写！";
	}

	private String getWarnNumberToNumberStr(Record r) {
		return "[" + r.getField("dn") + "]" + "起始值[" + r.getFieldNotEmpty("v1") + "]大于结束值[" + r.getFieldNotEmpty("v2") + "]，请重新填写！";
	}

	private String getWarnTableStr(Record r) {
		return "(" + r.getField("dn") + ")" + "为必填项，请填写！";
	}

	/**
	 * An empty expression or an empty value passes. Otherwise String.matches needs the whole value
	 * to match: "\\d+" accepts "12" but not "12a", and an invalid pattern throws
	 * PatternSyntaxException.
	 */
	public final static boolean checkExpression(String value, String expression) {
		if (MyUtils.isEmpty(expression))
			return true;
		if (MyUtils.isEmpty(value))
			return true;// 由是否必填判断
		return value.matches(expression);
	}
}
