/*
 * Shows a form for creating a customer look record and submits it. newInstance packs FlagLook as
 * "1" or "0" plus vOwnerRowID. onActivityCreated reads them back together with any row definitions
 * cached in the bundle. If no definitions are cached, onEnterAnimationEnd calls loadData, which
 * fetches them and hands them to refreshMyself to build one row view per field. The right title
 * button runs save(true), which validates, may upload attachments through a dialog whose OK
 * re-enters save(false), and then posts the rows' data to CustomerLook/SetEntity.
 */
package com.cyrotor.bagency.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.JSONToRecords;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.dialog.MyDialogForUploadFileFragment;
import com.cyrotor.bagency.fragment.model.ImageDownLoader;
import com.cyrotor.bagency.rows.RowBaseAdapter;
import com.cyrotor.bagency.rows.RowTagsView;
import com.cyrotor.bagency.rows.RowView;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.MyUtils;
import com.alvafen.views.MyScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomerLookEditFragment extends MainFragment
{
	private LinearLayout layoutParent;
	private LinearLayout layoutContent;
	/**
	 * Wraps layoutParent; used to jump to the top on a title tap and to scroll to a row that fails
	 * validation.
	 */
	private MyScrollView scrollView;
	private MyBaseAdapter baseAdapter;
	/**
	 * Row definitions from the server, cached in the bundle under "Fields"; null means they were
	 * never loaded, which is what triggers loadData after the entry animation.
	 */
	private List<Record> fields;
	private List<Record> tableList;		// 带看得指定楼盘
	private List<Record> propertyList;	// 带看得房源列表
	/**
	 * At most one request is tracked; every new request first removes the previous one through
	 * removeTask.
	 */
	private MyAsyncTask task;
	/**
	 * Only ever "New" in this class; it is sent with both the detail read and the save.
	 */
	private String vActionType;
	private String FlagLook;
	private String vOwnerRowID;
	
	/**
	 * The boolean is stored as the string "1" or "0" because later code compares FlagLook with "1"
	 * and sends it to the server as text.
	 */
	public static MyStack.MyData newInstance(MainFragment main,boolean FlagLook,String vOwnerRowID)
	{
		HashMap<String, Object> hash = new HashMap<String, Object>();
		hash.put("FlagLook", FlagLook ? "1" : "0");
		hash.put("vOwnerRowID", vOwnerRowID);
		return newInstanceData(main, 1002, hash);
	}
	
	@Override
	public void onActivityCreated(int index, HashMap<String, Object> paramsHash)
	{
		// Parameters and cached lists are assigned before the super call, so a recreated fragment
		// reuses the cached Fields and List without a new request.
		vActionType = "New";
		FlagLook = (String) paramsHash.get("FlagLook");
		vOwnerRowID = (String) paramsHash.get("vOwnerRowID");
		
		// 从缓存(bundle)中读取相关字段的信息。
		fields = (List<Record>) bundle.getResponseData("Fields");
		tableList = (List<Record>) bundle.getResponseData("List");
		propertyList = (List<Record>) bundle.getResponseData("_dataList");
		// An empty list is created and stored under "_dataList" so later reads of the bundle get
		// the same list instance.
		if (propertyList == null)
		{
			propertyList = new ArrayList<Record>();
			bundle.setResponseData("_dataList", propertyList);
		}
		
		super.onActivityCreated(index, paramsHash);
		
		// 只有在第一次创建时才加载
		if (ifCreateView())
		{
			// Any value other than "1", including null, gives the second title.
			if ("1".equals(FlagLook))
			{
				setTitle("新带看");
			}
			else
			{
				setTitle("新约看");
			}
			setTitleLeftBtn(R.drawable.btn_back);
			setTitleRightBtn("保存");
			
			initViews();
			refreshMyself();
		}
	}
	
	private void initViews()
	{
		// 布局的方向为纵向
		layoutParent = addLinearLayoutParent(true);
		// The cast requires layoutParent's direct parent to be a MyScrollView; that scroll view is
		// kept for the title tap and the validation warnings.
		scrollView = (MyScrollView) layoutParent.getParent();
		
		layoutContent = new LinearLayout(context);
		layoutContent.setOrientation(LinearLayout.VERTICAL);
		layoutParent.addView(layoutContent);
	}
	
	@Override
	protected void titleOnClick()
	{
		scrollView.scrollTo(0, 0);
	}
	
	@Override
	protected void titleOnDoubleClick()
	{
		// Before the rows exist, a double tap reloads the definitions; after that, it clears the
		// values in every row.
		if (baseAdapter == null)
		{
			loadData();
		}
		else
		{
			baseAdapter.clearAllData();
		}
	}
	
	@Override
	protected void titleRightOnClick()
	{
		save(true);
	}
	
	private void refreshMyself()
	{
		// 数据为空就不再刷新了
		if (MyUtils.isEmpty(fields))
		{
			return;
		}
		
		// The adapter and all row views are created only on the first call; later calls refresh
		// the existing rows, so nothing is appended to layoutContent twice.
		if (baseAdapter == null)
		{
			// 数据初始化
			baseAdapter = new MyBaseAdapter(this, fields, tableList);
			
			// 验证消息弹框口
			baseAdapter.setWarn(new RowBaseAdapter.Warn()
			{
				// Called for a row that fails validation: scrolls to that row, focuses it, and
				// anchors the error toast to the row's first child.
				@Override
				public void warn(Record fieldInfo, String errMsg)
				{
					// 先拿到该行的RowView
					RowView rowView = baseAdapter.getRowViewInViewMap(fieldInfo);
					
					// 滚动到指定的行
					scrollView.mScrollTo(0, rowView.getTop());
					rowView.focusMyself();
					
					// 提示错误信息
					DialogUtils.showToastByView(context, rowView.getChildAt(0), errMsg);
				}
			});
			
			// 一次性生产所有的View
			int size = fields.size();
			// Every row view is built eagerly with no recycling, so 12 field definitions give 12
			// children of layoutContent.
			for (int i = 0; i < size; i++)
			{
				layoutContent.addView(baseAdapter.getView(i, null, null));
			}
		}
		else
		{
			baseAdapter.refreshListViewAbsulote();
		}
	}
	
	@Override
	public void onEnterAnimationEnd()
	{
		super.onEnterAnimationEnd();
		if (fields == null)
		{
			loadData();
		}
	}
	
	// 加载带看详情
	private void loadData()
	{
		this.removeTask(task);
		task = new MyAsyncTask(context)
				{
					@Override
					public void onPostExecute(WebResult result)
					{
						if (result.isSuccess())
						{
							// Both lists are also written to the bundle so the view can be
							// recreated without reloading.
							fields = result.getContent().getRecords("Fields");
							tableList = result.getContent().getRecords("List");
							
							bundle.setResponseData("Fields", fields);
							bundle.setResponseData("List", tableList);
							refreshMyself();
						}
						else
						{
							result.handleException(this.context);
						}
					};
					
					@Override
					public WebResult doInBackground(Void... params)
					{
						return App.webClient.CustomerLook_ReadDetail(this, vActionType, vOwnerRowID, FlagLook);
					}
				};
		task.setProgressDialog("正在加载数据！");
		task.execute();
	}
	
	private void save(boolean checkFile)
	{
		// The checks run in a fixed order: row data, required files, cropping, upload, and finally
		// the request. Any failing step stops the save.
		if (baseAdapter == null)
			return;
		
		// 检查所有的行中的数据是否可以保存，如必填的字段是否已经有填写，邮箱是否可用等。
		if (baseAdapter.checkDatas())
		{
			// 先将记录分开
			Record picFile = baseAdapter.getDataRecordByFieldName("Pics");
			// Stays null when no row is named "Pics"; the file checks and the upload test receive
			// that null.
			List<Record> photoFiles = null;
			if (picFile != null)
			{
				photoFiles = picFile.getRecords("List");
			}
			
			// 检查是否填了必填的项
			if (!baseAdapter.checkFiles(picFile, photoFiles))
			{
				return;
			}
			
			// 检查附件　是否已经裁剪
			if (!baseAdapter.checkFilesIsCrop(picFile, photoFiles))
			{
				return;
			}
			
			// 检查附件　是上传到文件服务器
			if (checkFile && MyDialogForUploadFileFragment.isCanUpload(picFile, photoFiles))
			{
				MyDialogForUploadFileFragment.showDialog(getFragmentManager(), "上传文件", photoFiles, new MyDialogForUploadFileFragment.MyDialogCallBack() {
					@Override
					public void onDialogOK(Object data)
					{
						save(false);
					}
				});
				// Submission continues only through onDialogOK.
				return;
			}

			// 获得用户的数据请求参数
			final Record jsonDataRecord = new Record();
			baseAdapter.getCheckRecord(jsonDataRecord);
			
			this.removeTask(task);
			
			{
				// Copies photoFiles into a final local so the anonymous task can read it.
				final List<Record> photoFiles_ = photoFiles;
				task = new MyAsyncTask(context)
						{
							@Override
							public void onPostExecute(WebResult result)
							{
								if (result.isSuccess())
								{
									// On success, the server's description text is shown as a
									// toast and the form is closed.
									DialogUtils.showToast(context, result.getErrorDesc());
									back();
								}
								else
								{
									result.handleException(context);
								}
							}
							
							@Override
							public WebResult doInBackground(Void... params)
							{
								// FlagLook is added to the record that getCheckRecord filled from
								// the rows, just before that record is serialised into vJsonData.
								jsonDataRecord.setField("FlagLook", FlagLook);
								
								Record webParams = new Record();
								
								webParams.setRecords("vFiles", MyDialogForUploadFileFragment.changeToFileParams(photoFiles_));
								webParams.setField("vActionType", vActionType);
								webParams.setField("vJsonData", jsonDataRecord.toJson());
								
								return App.webClient.Common(this, "CustomerLook/SetEntity", webParams);
							}
						};
				task.setProgressDialog("正在保存中...");
				task.execute();
			}
		}
	}
	
	@Override
	public void onDestroy()
	{
		removeTask(task);
		super.onDestroy();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, HashMap<String, Object> params)
	{
		// Result code 999 carries picked items in "content". Only the first item is used, and only
		// when the cached "_DataModel" row is a "tags" row. The cache entry is cleared either way,
		// so a stale row is not reused.
		if (resultCode == 999)
		{
			List<Record> dataList = (List<Record>) params.get("content");
			// 只会有一个数据
			Record rowData = (Record) this.bundle.getCacheData("_DataModel");
			this.bundle.setCacheData("_DataModel", null);
			// 只会处理标签的
			if (rowData != null && "tags".equals(rowData.getFieldNotEmpty("dt")))
			{
				// If the rows are built, the tag goes straight into the live RowTagsView.
				// Otherwise it is appended to the JSON in the row's "v1" field, so it appears when
				// the rows are built: v1 holding [A] plus picked B becomes [A, B].
				if (baseAdapter != null)
				{
					RowTagsView rowView = (RowTagsView) baseAdapter.getRowViewInViewMap(rowData);
					rowView.addATag(dataList.get(0));
				}
				else
				{
					// 先将rowData中原有的添加进来
					List<Record> dataList_ = JSONToRecords.toRecordList(rowData.getFieldNotEmpty("v1"));
					// 添加要加入的房产
					dataList_.add(dataList.get(0));
					rowData.setField("v1", Record.toJson(dataList_));
				}
			}
			return;
		}
		super.onActivityResult(requestCode, resultCode, params);
	}
	
	// 有自己的实现方法的BaseAdapter
	public static class MyBaseAdapter extends RowBaseAdapter
	{
		private CustomerLookEditFragment fragment;
		
		public MyBaseAdapter(CustomerLookEditFragment fragment, List<Record> fieldMap, List<Record> dataList)
		{
			super(fragment, fieldMap, dataList);
			this.fragment = fragment;
		}
		
		@Override
		public void loadImage(ImageView image, Record record, int width, int height)
		{
			ImageDownLoader.loadImageWithPicasso(image, record.getField("ImagePath"), 0, 0, width, height, null);
		}
		
		@Override
		public void photoNameToClick(View nameText, List<Record> allPhotos, Record photo)
		{
			// A tap on a photo name is routed to the long-press handler, so both gestures behave
			// the same.
			super.photoToLongClick(nameText, allPhotos, photo);
		}
		
		@Override
		public String photoToLongClick_vParamName()
		{
			return "CustLookPhotoType";
		}
	}
}
