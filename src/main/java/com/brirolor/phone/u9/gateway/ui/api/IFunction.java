/*
 * Contract for a page hosted by Main: numeric ids for itself and its parent menu, a title, a view,
 * data returned from sub-pages, and release of static state.
 */
package com.brirolor.phone.u9.gateway.ui.api;

import android.os.Bundle;
import android.view.View;

public abstract interface IFunction {

	/**
	 * 获取父层菜单类型
	 */
	public abstract int getParentType();
	
	/**
	 * 获取功能类型，每个功能一个固定的ID
	 */
	public abstract int getFunctionType();
	
	/**
	 * 获取下级页面的返回数据
	 * @param data
	 */
	public abstract void callBack(Bundle data);
	
	/**
	 * 是否有下级页面的返回数据
	 */
	public abstract boolean hasCallback();
	
	/**
	 * 获取显示的标题
	 */
	public abstract String getTitle();
	
	/**
	 * 释放静态变量
	 */
	public abstract void release();
	
	/**
	 * 获取该页面的View
	 */
	public abstract View getView();

}
