package com.alvafen.buildin;

import java.util.HashMap;

/**
 * Activity that keeps one back stack of pages per tag (tab) in its MyStack.
 */
public class BaseStackAct extends BaseAct {

	private MyStack myStack = new MyStack();

	public BaseStackAct() {
		super();
	}

	public void push(String tag, BaseStackFragment fragment) {
		myStack.push(tag, fragment);
	}

	public void push(String tag, MyStack.MyBackup backup) {
		myStack.push(tag, backup);
	}

	public BaseStackFragment pop(String tag) {
		return myStack.pop(tag);
	}

	public BaseStackFragment peek(String tag) {
		return myStack.peek(tag);
	}

	public boolean isEmpty(String tag) {
		return myStack.isEmpty(tag);
	}

	public void removeAll(String tag) {
		myStack.removeAll(tag);
	}

	// 通知目标页面
	public void traversalCallback(BaseStackFragment target, String noti, HashMap<String, Object> data) {
		myStack.traversalCallback(target, noti, data);
	}

	// 通知所有堆栈中的页面
	public void traversalAllCallback(String noti, HashMap<String, Object> data) {
		myStack.traversalAllCallback(this, noti, data);
	}

	// 通知指定堆栈中的页面
	public void traversalAllCallback(String tag, String noti, HashMap<String, Object> data) {
		myStack.traversalAllCallback(this, tag, noti, data);
	}
}
