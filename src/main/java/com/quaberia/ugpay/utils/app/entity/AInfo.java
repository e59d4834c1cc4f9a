/*
 * Holds app fields that are serialized to JSON. The apk and cpk setters store AES-encrypted
 * lowercase hex made with the caller's key rather than the given text. toAESString encrypts the
 * whole JSON form, so those two fields end up encrypted twice.
 */
package com.quaberia.ugpay.utils.app.entity;

import com.quaberia.ugpay.utils.crypto.AesCipher;
import com.quaberia.ugpay.utils.json.JsonSerializer;

public class AInfo {
	private String apk;
	private int c;
	private String cpk;
	private String l;
	private String pk;
	/**
	 * Defaults to the object's creation time in epoch milliseconds; setR overwrites it.
	 */
	private Long r = System.currentTimeMillis();
	private String v;

	public String getApk()
	{
		return apk;
	}

	public int getC()
	{
		return c;
	}

	public String getCpk() {
		return cpk;
	}

	public String getL()
	{
		return l;
	}

	public String getPk()
	{
		return pk;
	}

	public Long getR()
	{
		return r;
	}

	public String getV() {
		return v;
	}

	public void setApk(String apk,String key)
	{
		// Stores null when AesCipher refuses its input, such as a blank value or a key that is not
		// 16 chars.
		this.apk = AesCipher.encrypt(apk,key);
	}

	public void setC(int c)
	{
		this.c = c;
	}

	public void setCpk(String cpk,String key) {
		this.cpk = AesCipher.encrypt(cpk, key);
	}

	public void setL(String l)
	{
		this.l = l;
	}

	public void setPk(String pk)
	{
		this.pk = pk;
	}

	public void setR(Long r)
	{
		this.r = r;
	}

	public void setV(String v) {
		this.v = v;
	}

	public String toAESString(String key) {
		return AesCipher.encrypt(this.toString(), key);
	}

	@Override
	public String toString() {
		return JsonSerializer.toJson(this);
	}

}
