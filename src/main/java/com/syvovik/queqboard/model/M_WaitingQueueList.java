/*
 * Holds four waiting counts, labelled A to D, as plain ints with getters and setters.
 */
package com.syvovik.queqboard.model;

public class M_WaitingQueueList {

	private int count_A;
	private int count_B;
	private int count_C;
	private int count_D;
	/**
	 * Sets every count to zero, which is already the int default, so a new instance reads as
	 * nobody waiting.
	 */
	public M_WaitingQueueList(){
		count_A = 0;
		count_B = 0;
		count_C = 0;
		count_D = 0;
	}
	public int getCount_A() {
		return count_A;
	}
	public void setCount_A(int count_A) {
		this.count_A = count_A;
	}
	public int getCount_B() {
		return count_B;
	}
	public void setCount_B(int count_B) {
		this.count_B = count_B;
	}
	public int getCount_C() {
		return count_C;
	}
	public void setCount_C(int count_C) {
		this.count_C = count_C;
	}
	public int getCount_D() {
		return count_D;
	}
	public void setCount_D(int count_D) {
		this.count_D = count_D;
	}
}
