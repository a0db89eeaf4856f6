/*
 * Public-field holder pairing a user id and a source id with a float version.
 */
package com.mellevia.sdk.moduel.init;

/**
 * 渠道资源,服务器返回数据对应的类
 *
 */
public class SourceInfo {
	public int 	userId;
	public int 	sourceId;
	public float  version;
}
