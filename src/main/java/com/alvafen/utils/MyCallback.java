/*
 * A callback base whose two myCallback methods do nothing; any effect comes from a subclass that
 * overrides them.
 */
package com.alvafen.utils;

public class MyCallback
{
	public static final String _key_succeed = "_succeed";
	public static final String _key_failed = "_failed";

	/**
	 * 
	 * @param callbackKey
	 * @param objects
	 *            可传入Runnable作为第二个参数
	 */
	public void myCallback(String callbackKey, Object... objects)
	{
	}

	public void myCallback(String callbackKey, Runnable runnable)
	{
	}

}
