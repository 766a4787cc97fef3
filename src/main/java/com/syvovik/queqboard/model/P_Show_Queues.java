/*
 * Serializable board snapshot with two lists of called queue entries. Each entry pairs a queue
 * number string with a counter number.
 */
package com.syvovik.queqboard.model;

import java.io.Serializable;
import java.util.ArrayList;

public class P_Show_Queues implements Serializable {

	/**
	 * Both lists stay null until a setter or deserializer fills them, because no constructor
	 * creates them.
	 */
	private ArrayList<QueueCalled> queue_called_list;
	private ArrayList<QueueCalled> queue_latest_called_list;

	public ArrayList<QueueCalled> getQueue_called_list() {
		return queue_called_list;
	}

	public void setQueue_called_list(ArrayList<QueueCalled> queue_called_list) {
		this.queue_called_list = queue_called_list;
	}

	public ArrayList<QueueCalled> getQueue_latest_called_list() {
		return queue_latest_called_list;
	}

	public void setQueue_latest_called_list(ArrayList<QueueCalled> queue_latest_called_list) {
		this.queue_latest_called_list = queue_latest_called_list;
	}

	/**
	 * This is an inner class, not a static one, so each QueueCalled keeps a reference to an
	 * enclosing P_Show_Queues and can only be created through an outer instance.
	 */
	public class QueueCalled implements Serializable{
		private String q_no;
		private int c_no;
		
		public String getQ_no() {
			return q_no;
		}
		public void setQ_no(String q_no) {
			this.q_no = q_no;
		}
		public int getC_no() {
			return c_no;
		}
		public void setC_no(int c_no) {
			this.c_no = c_no;
		}
	}
}
