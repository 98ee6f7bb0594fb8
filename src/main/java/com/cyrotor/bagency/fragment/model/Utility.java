/*
 * Static helpers that open PropertyPublishFragment or CommonEditFragment from a MainFragment. Each
 * builds request data with the target's newInstance and pushes it with toFragment. In two helpers
 * isRent selects fragment id "1" or "3"; the other two pass "0" and ignore isRent.
 */
package com.cyrotor.bagency.fragment.model;

import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.fragment.property.PropertyPublishFragment;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;

public class Utility {

	/**
	 *  判断出售还是租售
	 * @param mainFragment
	 * @param id
	 * @param tradetype
	 * @param isRent
	 */
	public static void PropertyPublish(MainFragment mainFragment,String id,String tradetype,boolean isRent){
		// The trade type is passed as vTrade in the extra record, loaded with layout
		// "PropertyPublish/ReadDetail", mode "New" and key PropertyID.
		Record record=new Record();
		record.setField("vTrade",tradetype);
		String fragmentId=isRent?"1":"3";
		mainFragment.toFragment(PropertyPublishFragment.class,PropertyPublishFragment.newInstance(
				mainFragment,"PropertyPublish/ReadDetail","New",
				 "PropertyID", id, record,fragmentId));
	}
	
	public static void PropertyPublish(MainFragment mainFragment,String layoutUrl, String layoutName,
									   String key, String value, boolean isRent) {
		mainFragment.toFragment(PropertyPublishFragment.class,PropertyPublishFragment.newInstance(
				mainFragment,layoutUrl,layoutName,key,value,null,"0"));
	}

	public static void CommonEdit(MainFragment mainFragment,String layoutUrl, String layoutName,
										 String key, String value, boolean canSendNoti, boolean isRent) {
		MyStack.MyData myData = PropertyPublishFragment.newInstance(mainFragment,layoutUrl,layoutName,
				key,value,null,"0");
		// The notification flag is stored as the string "1" or "0".
		myData.setRequestData("_CanSendNotiAction", canSendNoti?"1":"0");
		mainFragment.toFragment(PropertyPublishFragment.class,myData);
	}

	/**
	 * 指派给其他经纪人
	 */
	public static void toAssignToOther(MainFragment mainFragment, String key,
			String value, boolean isRent) {
		// Uses the same rent-to-id mapping as the first PropertyPublish.
		String fragmentId = isRent?"1":"3";
		mainFragment.toFragment(CommonEditFragment.class, CommonEditFragment.newInstance(
				mainFragment, "Customer/GetLayoutOfOfAssignSingleCustomer", "New", key, value, null,fragmentId));
	}

}
