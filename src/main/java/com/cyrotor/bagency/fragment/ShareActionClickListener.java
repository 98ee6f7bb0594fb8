/*
 * Maps action menu positions to the promotional image screen: position 1 shares the image,
 * position 2 offers to save it, and other positions do nothing.
 */
package com.cyrotor.bagency.fragment;

import com.cyrotor.bagency.action.ActionItem;

class ShareActionClickListener extends ActionItem.OnActionItemClickListener {
	
	private final MineForCentaAppADFragment fragment;

	ShareActionClickListener(MineForCentaAppADFragment fragment) {
		this.fragment = fragment;
	}


	@Override
	public void onItemClick(int position) {
		
		switch (position) {
		case 1:
			fragment.toShare();
			break;
		case 2:
			fragment.toSave();
			break;
			
		default:
			break;
		}
		
	}

}
