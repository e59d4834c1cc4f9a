/*
 * Kinds of red-dot notices, each paired with a fixed integer code.
 */
package com.belrevex.sdk.floatwindow;

public enum RedDotType {

	/**
	 * 我的账号
	 */
	AccountManage(0),
	
	/**
	 * 在线客服
	 */
	CustomerService(1),
	
	/**
	 * 社区论坛
	 */
	Community(2);
	
	int value;
	
	RedDotType(int value) {
		this.value = value;
	}
}
