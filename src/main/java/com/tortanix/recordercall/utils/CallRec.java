package com.tortanix.recordercall.utils;

import java.io.File;

/**
 * One recording. MainActivity and CallDetailActivity pass it between them as JSON.
 */
public class CallRec {

	public File file;
	public String title;
	public CallDet callDet;

	public static class CallDet {
		public int _id;
		public String callNumber;
		/** Call start in ms. */
		public long callDate;
		/** In seconds. */
		public long callDuration;
	}
}
