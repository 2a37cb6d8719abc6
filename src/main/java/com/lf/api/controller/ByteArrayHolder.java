/*
 * Plain mutable holder pairing a byte array with a separate int size.
 */
package com.lf.api.controller;

public class ByteArrayHolder {
	public byte[] bytes;
	public int size;
}
